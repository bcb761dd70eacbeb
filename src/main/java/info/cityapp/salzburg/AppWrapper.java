/*
 * Starts the Salzburg app from the launcher: after the base class's onCreate it sets Rootmenu as
 * the application's main intent class, then calls init.
 */
package info.cityapp.salzburg;

import android.os.Bundle;

import com.melrebex.projects.cityapp.application.AppWrapperBase;
import com.melrebex.projects.cityapp.application.CityAppApplication;
import com.melrebex.projects.cityapp.ui.Rootmenu;

/**
 * Launcher of the Salzburg city app: starts the root menu.
 */
public class AppWrapper extends AppWrapperBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CityAppApplication.classMainIntent = Rootmenu.class;
        init();
    }
}
