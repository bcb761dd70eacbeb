/*
 * Robolectric tests that start the app, reach an image page through taps, and check which asset it
 * shows by comparing the top-left pixel of the displayed bitmap with the same asset decoded from
 * the app's assets. openPoi takes each POI test from the home menu to a POI page. shown and
 * collect walk the window's view tree to find the visible views with an id. The static
 * Config.POIVIEW_HEADER_PHOTO_GALLERY is shared by all tests: one test switches it off, and
 * restoreGallery sets it back after each test.
 */
package info.cityapp.salzburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.melrebex.projects.cityapp.ui.NavigationBase.CURRENTVIEW_SOURCEID;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.projects.cityapp.ui.forms.YoutubeFragment;
import com.melrebex.wds.views.GifAnimationDrawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The image jobs from the app's start: the full image from a menu item, a POI's photo and
 * the POI's header gallery; a story's YouTube player; a GIF header image that animates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageJobsTest {

	/**
	 * Runs after every test because the flag is a static field that lives for the whole test run;
	 * a test that changed it would otherwise change the pages that later tests see.
	 */
	@After
	public void restoreGallery() {
		com.melrebex.projects.cityapp.ui.Config.POIVIEW_HEADER_PHOTO_GALLERY = true;
	}

	@Test
	public void menuItemOpensTheFullImageAndBackReturnsHome() throws Exception {
		Rootmenu root = TestApp.start();
		TestApp.tap(root, "Panorama");
		assertEquals(CURRENTVIEW_SOURCEID.IMAGEVIEW, root.getCurrentViewSourceID());
		assertShows(root, "sbg_panorama.png");
		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.ROOTMENU, root.getCurrentViewSourceID());
		assertTrue(TestApp.texts(root.getWindow().getDecorView()).contains("Panorama"));
	}

	@Test
	public void longTapOnAPoiPhotoOpensItFullScreen() throws Exception {
		// Off for this test only, so the POI page is built without its header gallery before its
		// Photos tab is opened.
		com.melrebex.projects.cityapp.ui.Config.POIVIEW_HEADER_PHOTO_GALLERY = false;
		Rootmenu root = openPoi("Festung Hohensalzburg");
		TestApp.tap(root, "Photos");
		// Results come in layout order, so the three photos are ordered and index 1 below is the
		// second, which must be sbg_festung_2.png.
		List<View> photos = shown(root, R.id.poiview_photo_item_image);
		assertEquals(3, photos.size());
		photos.get(1).performLongClick();
		// Gives the long tap's switch to the image page time to finish before the page id is read.
		TestApp.idle(1000);
		assertEquals(CURRENTVIEW_SOURCEID.IMAGEVIEW, root.getCurrentViewSourceID());
		assertShows(root, "sbg_festung_2.png");
		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.POIVIEW, root.getCurrentViewSourceID());
		assertTrue(TestApp.texts(root.getWindow().getDecorView()).contains("Festung Hohensalzburg"));
	}

	@Test
	public void longTapOnThePoiHeaderOpensTheGallery() throws Exception {
		Rootmenu root = openPoi("Festung Hohensalzburg");
		View header = shown(root, R.id.poiview_headerimage).get(0);
		long t = SystemClock.uptimeMillis();
		// A long tap from raw events: ACTION_DOWN now, 1000 ms of idle for the long-press delay to
		// pass, then ACTION_UP with the same down time t, both at (10, 10) inside the header.
		header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		TestApp.idle(1000);
		header.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		TestApp.idle(1000);
		assertEquals(CURRENTVIEW_SOURCEID.IMAGEVIEW, root.getCurrentViewSourceID());
		// The visible image's grandparent is the gallery's ViewAnimator, which holds one child per
		// photo: 3 for this POI.
		ViewAnimator gallery = (ViewAnimator) shown(root, R.id.imageview_image).get(0).getParent().getParent();
		assertEquals(3, gallery.getChildCount());
		// The gallery opens on its first photo.
		assertShows(root, "sbg_festung_1.png");
		TestApp.back(root);
		assertEquals(CURRENTVIEW_SOURCEID.POIVIEW, root.getCurrentViewSourceID());
	}

	@Test
	public void storyWithAYoutubeLinkOpensItsPlayer() throws Exception {
		Rootmenu root = openPoi("Mozarts Geburtshaus");
		TestApp.tap(root, "Info");
		assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.poiview_story_layout) instanceof YoutubeFragment);
		WebView player = (WebView) shown(root, R.id.youTubePlayerFragment).get(0);
		// Robolectric's WebView shadow keeps the last page given to loadDataWithBaseURL; the
		// player page must embed the video's URL.
		String page = Shadows.shadowOf(player).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("https://www.youtube.com/embed/Sbg9Mozart1"));
	}

	@Test
	public void gifHeaderImageAnimates() throws Exception {
		Rootmenu root = openPoi("Mozarts Geburtshaus");
		Drawable d = ((ImageView) shown(root, R.id.poiview_headerimage).get(0)).getDrawable();
		assertTrue(String.valueOf(d), d instanceof GifAnimationDrawable);
		AnimationDrawable gif = (AnimationDrawable) d;
		assertTrue(gif.getNumberOfFrames() > 1);
		assertTrue(gif.isRunning());
		Drawable frame = gif.getCurrent();
		// 600 ms on the test clock must move the animation past the frame taken before it.
		TestApp.idle(600);
		assertNotEquals(frame, gif.getCurrent());
	}

	// -------------------------------------------------------------------------------------

	private static Rootmenu openPoi(String title) throws Exception {
		Rootmenu root = TestApp.start();
		TestApp.tap(root, "Sehenswürdigkeiten");
		TestApp.tap(root, title);
		// Lets the POI page finish loading before its page id is checked.
		TestApp.idle(1000);
		assertEquals(CURRENTVIEW_SOURCEID.POIVIEW, root.getCurrentViewSourceID());
		return root;
	}

	/** The shown image of the image page holds the picture of this asset. */
	private static void assertShows(Rootmenu root, String asset) throws Exception {
		List<View> images = shown(root, R.id.imageview_image);
		// Exactly one image must be visible; gallery pages off screen fail isShown and are not
		// counted.
		assertEquals(1, images.size());
		Drawable d = ((ImageView) images.get(0)).getDrawable();
		assertTrue(String.valueOf(d), d instanceof BitmapDrawable);
		Bitmap shownBitmap = ((BitmapDrawable) d).getBitmap();
		try (InputStream in = root.getAssets().open(asset)) {
			Bitmap expected = BitmapFactory.decodeStream(in);
			// Only pixel (0, 0) is compared, so the check tells assets apart only where that pixel
			// differs; the asset name is the failure message.
			assertEquals(asset, expected.getPixel(0, 0), shownBitmap.getPixel(0, 0));
		}
	}

	/** The shown views with this id, in layout order. */
	private static List<View> shown(Rootmenu root, int id) {
		List<View> out = new ArrayList<View>();
		collect(root.getWindow().getDecorView(), id, out);
		return out;
	}

	/**
	 * Walks parent before children and children by index, which gives layout order; isShown also
	 * requires every ancestor to be visible.
	 */
	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id && v.isShown()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
