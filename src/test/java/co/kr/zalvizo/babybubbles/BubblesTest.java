/*
 * Checks that bubbles rise and that touches pop them. The tests run under Robolectric, with
 * DisplayShadow as the display and native graphics so drawn pixels can be read. Each test launches
 * the app, takes its GameView and that view's stepped surface holder, then advances frames with
 * step() and inspects the bitmaps it returns, the bubble list, the vibrator and the sound pool.
 * The helpers revive chosen bubbles at known spots, send touches to their centres and scan frames
 * for colours.
 */
package co.kr.zalvizo.babybubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubblesTest {
	/**
	 * Two sounds per character kind, at 2 * kind and 2 * kind + 1; the tests expect a bubble's
	 * first pop to play the odd one and its next pop the even one.
	 */
	private static final int[] VOICES = { R.raw.a0, R.raw.a1, R.raw.b0, R.raw.b1, R.raw.c0, R.raw.c1,
			R.raw.d0, R.raw.d1, R.raw.e0, R.raw.e1, R.raw.f0, R.raw.f1 };
	private MainActivity activity;
	private GameView view;
	private DisplayShadow.Surface surface;
	private int size;

	@Before
	public void launch() throws Exception {
		activity = DisplayShadow.launch().get();
		view = DisplayShadow.gameView(activity);
		surface = (DisplayShadow.Surface) view.getHolder();
		// The scaled bubble width, used for touch offsets and for sampling bitmap centres.
		size = MainActivity.bubbleBitmaps[0].getWidth();
	}

	@Test
	public void bubblesRiseFromTheBottomUntilTheSurfaceGoes() throws Exception {
		// A stepped surface posts no frame until step() lets one through, so frame counts below
		// are exact.
		surface.create(MainActivity.screenWidth, MainActivity.screenHeight, true);
		// The background's top-left pixel gives the sea colour; any other colour in a frame counts
		// as something drawn over it.
		int sea = view.background.getPixel(0, 0);
		// After 60 frames the highest drawn row is still in the lower half; 30 more frames must
		// move it up.
		int early = topRow(surface.step(60), pixel -> pixel != sea);
		int later = topRow(surface.step(30), pixel -> pixel != sea);
		assertTrue(early > MainActivity.screenHeight / 2);
		assertTrue(later < early);
		assertTrue(alive() >= 2);

		// destroy() lifts the step limit and wakes the render thread, so it is not left waiting
		// inside lockCanvas.
		surface.destroy();
		Thread.sleep(600); // a timer tick already running ends by itself
		// Once the surface is gone, the posted-frame count and the live-bubble count must both
		// stay fixed through the next 1.5 seconds.
		int frames = surface.posted(), alive = alive();
		Thread.sleep(1500);
		assertEquals(frames, surface.posted());
		assertEquals(alive, alive());
	}

	@Test
	public void fingerPopsBubbleWithSoundVibrationEffectAndCharacterSounds() {
		surface.create(MainActivity.screenWidth, MainActivity.screenHeight, true);
		Bubble bubble = place(14, 200, true);
		int kind = kind(bubble);
		touchAt(bubble);

		assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		// soundPool is private, so reflection reads it.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(view, "soundPool"));
		assertTrue(sounds.wasResourcePlayed(R.raw.touch));
		assertTrue(sounds.wasResourcePlayed(VOICES[2 * kind + 1]));

		// Colours are sampled at the bitmaps' centres and later matched exactly, pixel by pixel,
		// in each frame.
		int effect = MainActivity.effectBitmap.getPixel(size / 2, size / 2);
		int character = MainActivity.charBitmaps[kind].getPixel(size / 2, size / 2);
		int[] tops = new int[50];
		for (int frame = 1; frame <= tops.length; frame++) {
			Bitmap shown = surface.step(1);
			tops[frame - 1] = topRow(shown, pixel -> pixel == character);
			// The effect still shows on frame 10, and by frame 11 the bubble is dead.
			if (frame == 10)
				assertTrue(bubble.isAlive() && topRow(shown, pixel -> pixel == effect) >= 0);
			if (frame == 11)
				assertFalse(bubble.isAlive());
		}
		int peak = Arrays.stream(tops).filter(top -> top >= 0).min().getAsInt();
		// The character should rise 70 pixels above the bubble's top at 200, offset by its own
		// first coloured row: if that row is 20, the peak is near 150, give or take 3.
		assertEquals(200 - 70 + topRow(MainActivity.charBitmaps[kind], pixel -> pixel == character), peak, 3);
		assertTrue(tops[0] > peak + 10);
		assertEquals(-1, tops[tops.length - 1]);

		// The next pop of the same bubble plays the other sound of its character's pair.
		place(14, 200, true);
		// place() resets the bubble, so its kind may change and must be read again.
		int next = kind(bubble);
		touchAt(bubble);
		assertTrue(sounds.wasResourcePlayed(VOICES[2 * next]));
	}

	@Test
	public void fingerPopsOnlyTheTopmostBubbleAndNothingBesideBubbles() {
		// Both bubbles sit at the same spot; the later index, 14, is the one expected on top.
		Bubble lower = place(13, 100, false), upper = place(14, 100, false);
		// This touch lands half a bubble below them, so nothing pops and there is no vibration.
		touch(MotionEvent.ACTION_DOWN, size / 2f, 100 + size * 1.5f);
		assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		assertNotSame(MainActivity.effectBitmap, upper.getBitmap());

		touch(MotionEvent.ACTION_DOWN, size / 2f, 100 + size / 2f);
		assertSame(MainActivity.effectBitmap, upper.getBitmap());
		assertNotSame(MainActivity.effectBitmap, lower.getBitmap());
	}

	@Test
	public void secondFingerPopsTheBubbleUnderIt() {
		Bubble first = place(13, 50, false), second = place(14, 250, false);
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = size / 2f;
			points[i].y = 50 + 200 * i + size / 2f;
		}
		// POINTER_DOWN with index 1 in the pointer-index bits marks the second finger, at y = 250
		// + size / 2, as the one going down.
		int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));

		assertSame(MainActivity.effectBitmap, second.getBitmap());
		assertNotSame(MainActivity.effectBitmap, first.getBitmap());
	}

	/** Revives bubble index at the left edge and height y, with or without a character. */
	private Bubble place(int index, int y, boolean character) {
		Bubble bubble = view.bubbles.get(index);
		bubble.setBounds(size, y);
		// reset() is repeated until the kind matches the request: kinds 0 to 5 carry a character.
		// The loop condition parses as (kind < 6) != character.
		do
			bubble.reset();
		while (kind(bubble) < 6 != character);
		return bubble;
	}

	private static int kind(Bubble bubble) {
		// Index of the bubble's bitmap in bubbleBitmaps, or -1 when it shows another bitmap such
		// as the effect.
		return Arrays.asList(MainActivity.bubbleBitmaps).indexOf(bubble.getBitmap());
	}

	private void touchAt(Bubble bubble) {
		float[] values = new float[9];
		// The matrix translation is the bubble's current top-left corner; adding half its size
		// aims at its centre.
		bubble.updateMatrix().getValues(values);
		touch(MotionEvent.ACTION_DOWN, values[Matrix.MTRANS_X] + size / 2f, values[Matrix.MTRANS_Y] + size / 2f);
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private int alive() {
		int alive = 0;
		for (Bubble bubble : view.bubbles)
			alive += bubble.isAlive() ? 1 : 0;
		return alive;
	}

	/** The first row, from the top, with a pixel that matches, or -1. */
	private static int topRow(Bitmap frame, IntPredicate matches) {
		// Scans row by row, so the result is the highest matching row.
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (matches.test(frame.getPixel(x, y)))
					return y;
		return -1;
	}
}
