package co.kr.zalvizo.babybubbles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, not a test: launches the game as the launcher does, with DisplayShadow as the screen,
 * lets bubbles rise, puts a finger on the highest one, writes the last frame to
 * target/bubbles.png, ends the surface and presses back twice. Run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = DisplayShadow.launch().windowFocusChanged(true);
		MainActivity activity = controller.get();
		MediaPlayer music = ReflectionHelpers.getField(activity, "bgmPlayer");
		say("music playing: " + music.isPlaying() + ", looping: " + music.isLooping());

		GameView view = DisplayShadow.gameView(activity);
		DisplayShadow.Surface surface = (DisplayShadow.Surface) view.getHolder();
		surface.create(MainActivity.screenWidth, MainActivity.screenHeight, false);
		Thread.sleep(4000);

		// The first pixel, from the top, below the sea is the top edge of the highest whole bubble.
		Bitmap frame = surface.lastFrame();
		int sea = view.background.getPixel(0, 0), half = MainActivity.bubbleBitmaps[0].getHeight() / 2;
		for (int i = frame.getWidth(); i < frame.getWidth() * frame.getHeight(); i++) {
			int x = i % frame.getWidth(), y = i / frame.getWidth();
			if (frame.getPixel(x, y) != sea && frame.getPixel(x, y - 1) == sea) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y + half, 0));
				say("finger at " + x + "," + (y + half));
				break;
			}
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		say("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
		Thread.sleep(150);

		File png = new File("target/bubbles.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			surface.lastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say(surface.posted() + " frames posted; the last one is in " + png.getAbsolutePath());
		surface.destroy();

		activity.onBackPressed();
		say("back: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		activity.onBackPressed();
		say("back again: rating dialog shown: " + ShadowDialog.getLatestDialog().isShowing());
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}
