package co.kr.zalvizo.babybubbles;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the display's part of the host, which Robolectric lacks; not the game's code. Its
 * holder creates, sizes and destroys the surface for the view's callbacks, and hands the render
 * thread a canvas on a bitmap of the surface's size once per frame, about 60 a second. A stepped
 * surface holds each frame until the test lets it through. launch() starts the app as the launcher
 * does, with the music's length known to the media player, as Android's media framework reads it.
 */
@Implements(SurfaceView.class)
public class DisplayShadow extends ShadowSurfaceView {
	private final Surface surface = new Surface();

	@Implementation
	protected SurfaceHolder getHolder() {
		return surface;
	}

	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		AudioFileFormat music = AudioSystem.getAudioFileFormat(new BufferedInputStream(res.openRawResource(R.raw.gamebgloop)));
		int millis = (int) (music.getFrameLength() * 1000 / music.getFormat().getFrameRate());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("co.kr.zalvizo.babybubbles");
		Class<MainActivity> activity = (Class<MainActivity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(activity, launcher).setup();
	}

	static GameView gameView(MainActivity activity) {
		ViewGroup bubbleView = activity.findViewById(R.id.bubbleView);
		return (GameView) bubbleView.getChildAt(bubbleView.getChildCount() - 1);
	}

	public static class Surface extends FakeSurfaceHolder {
		private int width, height, posted, allowed = Integer.MAX_VALUE;
		private Bitmap drawing, lastFrame;

		/** Creates the surface, stepped or running free, and sizes it. */
		public void create(int width, int height, boolean stepped) {
			this.width = width;
			this.height = height;
			allowed = stepped ? 0 : Integer.MAX_VALUE;
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceCreated(this);
			emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		}

		public void destroy() {
			synchronized (this) {
				allowed = Integer.MAX_VALUE;
				notifyAll();
			}
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceDestroyed(this);
		}

		/** Waits for the display's next frame, and on a stepped surface for the test's leave. */
		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			do
				await(16);
			while (posted >= allowed);
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = drawing;
			posted++;
			notifyAll();
		}

		/** Lets count more frames through on a stepped surface and returns the last one posted. */
		public synchronized Bitmap step(int count) {
			allowed = posted + count;
			notifyAll();
			while (posted < allowed)
				await(0);
			return lastFrame;
		}

		private void await(long millis) {
			try {
				wait(millis);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}

		public synchronized Bitmap lastFrame() {
			return lastFrame;
		}

		public synchronized int posted() {
			return posted;
		}
	}
}
