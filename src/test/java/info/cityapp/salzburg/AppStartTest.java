package info.cityapp.salzburg;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melrebex.projects.cityapp.ui.Rootmenu;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The start, and the README's start command: the launcher opens Rootmenu, the home menu shows the
 * seed database's items, and once the app has synced with the content-server stand-in, the
 * server's menu too. It prints the home menu's titles and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void launcherOpensTheHomeMenu() throws Exception {
		Rootmenu root = TestApp.start();
		View screen = root.getWindow().getDecorView();
		assertTrue(TestApp.texts(screen).containsAll(List.of("Sehenswürdigkeiten", "Favoriten", "Routenplaner", "Webseite")));

		// the sync ends with the database-ready broadcast that carries <package>.webapiparse.ready
		String ready = root.getPackageName() + ".webapiparse.ready";
		assertTrue("the sync did not end", TestApp.idleUntil(120000, () -> Shadows.shadowOf(root.getApplication())
				.getBroadcastIntents().stream().anyMatch(intent -> intent.getIntExtra(ready, 0) == 1)));
		TestApp.idle(1000);
		List<String> titles = TestApp.texts(screen);
		System.out.println("Home menu: " + titles);
		assertTrue(titles.toString(), titles.contains("Schlösser und Kirchen"));

		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
