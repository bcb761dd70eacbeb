package info.cityapp.salzburg;

import android.speech.tts.TextToSpeech;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows for every test (robolectric.properties names them), so that all tests share one sandbox.
 * Robolectric's own shadows of ViewAnimator, TabHost and TabSpec skip the page animations (whose
 * start sets the app's current page) and build the tab contents differently from a device: these
 * empty shadows run the real framework code instead.
 */
public final class AsOnDevice {

	private AsOnDevice() {
	}

	@Implements(ViewAnimator.class)
	public static class ViewAnimatorAsOnDevice extends ShadowViewGroup {
	}

	@Implements(TabHost.class)
	public static class TabHostAsOnDevice extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecAsOnDevice {
	}

	/** An engine that is speaking from speak() until stop(). */
	@Implements(TextToSpeech.class)
	public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
		@Implementation
		protected boolean isSpeaking() {
			return getLastSpokenText() != null && !isStopped();
		}
	}
}
