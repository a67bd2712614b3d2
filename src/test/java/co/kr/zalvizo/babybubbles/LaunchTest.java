/*
 * Checks what launching sets up: the GameView as the last child of bubbleView, bitmaps scaled to
 * the screen, a banner that loads an ad, and looping music. It also checks that the music follows
 * window focus and pauses with the activity, and that the banner follows pause and resume. AdCalls
 * replaces AdView's methods so that each call is recorded in order.
 */
package co.kr.zalvizo.babybubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchTest.AdCalls.class)
public class LaunchTest {
	/** Records what the activity asks of its banner. */
	@Implements(AdView.class)
	public static class AdCalls extends ShadowView {
		/**
		 * Calls in the order made, so the tests can compare whole sequences.
		 */
		final List<String> calls = new ArrayList<>();

		@Implementation
		protected void loadAd(AdRequest request) {
			calls.add("loadAd");
		}

		@Implementation
		protected void pause() {
			calls.add("pause");
		}

		@Implementation
		protected void resume() {
			calls.add("resume");
		}
	}

	@Test
	public void launcherOpensGameWithScaledImagesBannerAndMusic() throws Exception {
		MainActivity activity = DisplayShadow.launch().get();

		ViewGroup bubbleView = activity.findViewById(R.id.bubbleView);
		assertTrue(bubbleView.getChildAt(bubbleView.getChildCount() - 1) instanceof GameView);
		// Scale is the screen width over 480, capped at 1: a 360-pixel screen gives 0.75, so
		// bubbles are 108 and the effect is 150.
		float scale = Math.min(1f, MainActivity.screenWidth / 480f);
		int size = (int) (144 * scale);
		assertEquals(scale, MainActivity.scale, 0f);
		assertEquals(size, MainActivity.bubbleBitmaps[8].getWidth());
		assertEquals(size, MainActivity.charBitmaps[5].getHeight());
		assertEquals((int) (201 * scale), MainActivity.effectBitmap.getWidth());

		AdCalls banner = Shadow.extract(activity.findViewById(R.id.ADMob));
		assertEquals("loadAd", banner.calls.get(0));
		MediaPlayer music = ReflectionHelpers.getField(activity, "bgmPlayer");
		// After launch the music is prepared but not playing; it starts only once the window gains
		// focus.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(music).getState());
		assertTrue(music.isLooping());
	}

	@Test
	public void musicPlaysWithFocusAndPausesWithTheActivity() throws Exception {
		ActivityController<MainActivity> controller = DisplayShadow.launch();
		MediaPlayer music = ReflectionHelpers.getField(controller.get(), "bgmPlayer");
		assertFalse(music.isPlaying());
		controller.windowFocusChanged(true);
		assertTrue(music.isPlaying());
		// The music plays at a quarter of full volume.
		assertEquals(0.25f, shadowOf(music).getLeftVolume(), 0f);
		assertEquals(AudioManager.STREAM_MUSIC, controller.get().getVolumeControlStream());

		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume().windowFocusChanged(true);
		assertTrue(music.isPlaying());
	}

	@Test
	public void bannerPausesAndResumesWithTheActivity() throws Exception {
		ActivityController<MainActivity> controller = DisplayShadow.launch();
		AdCalls banner = Shadow.extract(controller.get().findViewById(R.id.ADMob));
		controller.pause().resume();
		// setup() in launch() already resumes the activity once after loadAd, which gives the
		// first "resume".
		assertEquals(Arrays.asList("loadAd", "resume", "pause", "resume"), banner.calls);
	}
}
