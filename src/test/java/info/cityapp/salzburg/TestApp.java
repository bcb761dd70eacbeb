package info.cityapp.salzburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.projects.cityapp.webapi.CityAppWebApi;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts the app as Android does (launcher intent to AppWrapper, which starts
 * Rootmenu), runs the main looper while the app's background tasks work, and finds views by text.
 */
public final class TestApp {

	/** The content-server stand-in on the port that res/values/settings.xml names. */
	public static final int SERVER_PORT = 8089;
	private static HttpServer server;
	/** The apps started in this JVM that have not been ended yet. */
	private static final List<ActivityController<Rootmenu>> started = new ArrayList<ActivityController<Rootmenu>>();

	private TestApp() {
	}

	/** Starts the content-server stand-in once per test JVM, with its sample data. */
	public static synchronized void startServer() throws Exception {
		if (server == null) {
			server = ContentServer.start(SERVER_PORT, new File("stubs/contentserver/data"));
		}
	}

	/**
	 * A fresh start of the app process: the services that Config creates once per process are
	 * dropped, so that they are made again for this test's application.
	 */
	public static void resetProcess() {
		CityAppConfig.database = null;
		CityAppConfig.webApiService = null;
		CityAppConfig.downloadManager = null;
		CityAppConfig.favorites = null;
		CityAppConfig.searchList = null;
		CityAppConfig.marketingList = null;
		CityAppConfig.routeplannerList = null;
		CityAppWebApi.stopAfterLogin = false;
	}

	/** Starts the app from its launcher and waits until the home menu shows the database. */
	public static ActivityController<Rootmenu> launch() {
		endTheAppsStartedBefore();
		resetProcess();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("info.cityapp.salzburg", AppWrapper.class.getName());
		Activity wrapper = Robolectric.buildActivity(AppWrapper.class, main).setup().get();
		Intent next = Shadows.shadowOf(wrapper).getNextStartedActivity();
		assertNotNull("the launcher starts no activity", next);
		assertEquals(Rootmenu.class.getName(), next.getComponent().getClassName());
		ActivityController<Rootmenu> controller = Robolectric.buildActivity(Rootmenu.class, next).setup();
		started.add(controller);
		idleUntil(10000, () -> CityAppConfig.database.isReady());
		idle(1000);
		return controller;
	}

	/**
	 * Starts the app, gives it this theme as a server's login does (the config's "theme", taken
	 * by DataHandlerConfig.ConfigFromWebApi and saved), and starts it again with that theme.
	 */
	public static ActivityController<Rootmenu> launchWithTheme(String theme) throws Exception {
		ActivityController<Rootmenu> first = launch();
		CityAppConfig.database.getConfigHandler().ConfigFromWebApi(new JSONObject().put("theme", theme));
		first.pause().stop().destroy();
		return launch();
	}

	/**
	 * Ends the apps started earlier in this JVM as their process ends: those of this test are
	 * destroyed (those of an earlier test live on its application, whose windows Robolectric has
	 * dropped), then the background work of all of them ends and the answers it posts run, and
	 * what they posted for later goes, so that none of it reaches the next app or finds the
	 * process's services dropped.
	 */
	private static void endTheAppsStartedBefore() {
		for (ActivityController<Rootmenu> app : started) {
			if (app.get().getApplication() == RuntimeEnvironment.getApplication()) {
				app.close();
			}
		}
		started.clear();
		letTheBackgroundWorkEnd();
		dropTheAppsPostedWork();
	}

	/**
	 * Drops what the app's code has posted to the main thread for later (e.g. a delayed login),
	 * as the end of its process would: it would otherwise run in the next app's process.
	 */
	private static void dropTheAppsPostedWork() {
		List<Message> posted = new ArrayList<Message>();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				posted.add(m);
			}
		}
		for (Message m : posted) {
			if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("com.melrebex.")) {
				m.getTarget().removeCallbacks(m.getCallback());
			} else if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith("com.melrebex.")) {
				m.getTarget().removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * Waits until the app's background tasks have ended, at most 30 s of real time, and runs the
	 * answers that they post.
	 */
	public static void letTheBackgroundWorkEnd() {
		ThreadPoolExecutor taskPool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowLooper.idleMainLooper();
		} while ((tasksPending() || taskPool.getActiveCount() > 0 || !ShadowLooper.getShadowMainLooper().isIdle())
				&& System.currentTimeMillis() < end);
	}

	/**
	 * Whether a background task of the app runs or waits: they run one after another (AsyncTask's
	 * serial executor), which hands the next to a worker only after the one before has posted.
	 */
	private static boolean tasksPending() {
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null
					|| !((ArrayDeque<?>) ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mTasks")).isEmpty();
		}
	}

	/** Starts the content-server stand-in and the app from its launcher; the home menu shows. */
	public static Rootmenu start() throws Exception {
		startServer();
		return launch().get();
	}

	/**
	 * The back key, with the next frame drawn at once as a device draws it: the page change starts
	 * with its animation before the background work of the page left (e.g. a badge recount) reports.
	 */
	public static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		idle(1000);
	}

	/** Runs the main looper for ms of its clock, giving the app's background threads real time. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds, at most until both ms of its clock and ms of
	 * real time have passed: on a busy machine the looper's clock runs ahead of the real time that
	 * the app's background work takes.
	 */
	public static boolean idleUntil(long ms, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		for (long t = 0; (t < ms || System.currentTimeMillis() < end) && !condition.getAsBoolean(); t += 100) {
			idle(100);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Runs action with each background task that the app starts run to its end at once, on its
	 * own worker thread, before the task's execute returns; what the task posts runs later.
	 */
	public static void runTasksAtOnce(Runnable action) {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread worker = new Thread(task);
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		try {
			action.run();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** The texts of the shown TextViews below v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replaceAll("-\\r?\\n", "").replaceAll("\\s*\\r?\\n", " ").trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The shown view below root whose text is text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown()
				&& ((TextView) root).getText().toString().replaceAll("-\\r?\\n", "").replaceAll("\\s*\\r?\\n", " ").trim().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown button of the toolbar that shows this picture (R.drawable.toolbarbutt_*), or null. */
	public static ImageButton toolbarButton(Activity activity, int picture) {
		return findButton(activity.findViewById(R.id.toolbar), picture);
	}

	private static ImageButton findButton(View v, int picture) {
		if (v instanceof ImageButton && v.isShown() && ((ImageButton) v).getDrawable() != null
				&& Shadows.shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == picture) {
			return (ImageButton) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageButton found = findButton(((ViewGroup) v).getChildAt(i), picture);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the toolbar's button that shows this picture, as a user would. */
	public static void tapToolbarButton(Activity activity, int picture) {
		ImageButton button = toolbarButton(activity, picture);
		assertNotNull("the toolbar shows no such button", button);
		button.performClick();
		idle(1000);
	}

	/**
	 * Taps the shown item with this text as a user would (the row or tile that holds it), once the
	 * app shows it: the page may still be built by the app's background work.
	 */
	public static void tap(Activity activity, String text) {
		idleUntil(10000, () -> findText(activity.getWindow().getDecorView(), text) != null);
		View v = findText(activity.getWindow().getDecorView(), text);
		assertNotNull("nothing shows \"" + text + "\"", v);
		while (v != null && !v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertNotNull("\"" + text + "\" can't be tapped", v);
		if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		idle(1000);
	}
}
