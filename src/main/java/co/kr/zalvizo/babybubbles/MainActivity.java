/*
 * Sets up the game screen. It computes a width-based scale, then loads and scales every bubble,
 * character and effect bitmap into static fields that Bubble reads. After that it attaches the
 * game view, the banner ad and a looping background track. Back presses go to ExitHandler, and the
 * music pauses with the activity and restarts when the window regains focus.
 */
package co.kr.zalvizo.babybubbles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	public static AssetManager assets;
	public static float scale = 1.0f;
	public static int screenWidth,screenHeight;
	LinearLayout bubbleView;
	private MediaPlayer effectPlayer;
	private MediaPlayer bgmPlayer;
	private ExitHandler exitHandler;
	private float bgmVolume = 0.25f;
	public static Bitmap[] bubbleBitmaps;
	public static Bitmap[] charBitmaps;
	public static Bitmap effectBitmap;
	private AdView adView;
	
	private long lastTime=0;
	private long lastTick=0;
	
	/**
	 * Returns null if decoding or scaling throws, so callers never see an exception from here.
	 */
	private Bitmap loadScaledBitmap(int resId,int w,int h) {
		Bitmap src,bm = null;
		try {
			src = BitmapFactory.decodeResource(getResources(), resId);
			bm = Bitmap.createScaledBitmap(src,w,h,true);
		}
		catch(Exception e) { }
		return bm;
	}
	
	@Override
	public void onBackPressed() {
		exitHandler.handleBack();
	}
	
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		assets = getAssets();

		// Volume keys then adjust the music stream used by the background track.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Width over 480, capped at 1: a 360-pixel screen gives 0.75 and bubbles of 108 pixels,
		// while wider screens keep the full size.
		scale = getWindowManager().getDefaultDisplay().getWidth()/480.0f;
		// 최대 1.0f까지
		if(scale>1.0f)scale=1.0f;
		
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
		
		effectBitmap = loadScaledBitmap(R.drawable.effect,(int)(201*scale),(int)(205*scale));

		// Bubbles and characters share one square size, so Bubble.setBounds can use whichever
		// bubble bitmap it holds.
		int size = (int)(144*scale);
		bubbleBitmaps = new Bitmap[9];
		bubbleBitmaps[0] = loadScaledBitmap(R.drawable.bubble0,size,size);
		bubbleBitmaps[1] = loadScaledBitmap(R.drawable.bubble1,size,size);
		bubbleBitmaps[2] = loadScaledBitmap(R.drawable.bubble2,size,size);
		bubbleBitmaps[3] = loadScaledBitmap(R.drawable.bubble3,size,size);
		bubbleBitmaps[4] = loadScaledBitmap(R.drawable.bubble4,size,size);
		bubbleBitmaps[5] = loadScaledBitmap(R.drawable.bubble5,size,size);
		bubbleBitmaps[6] = loadScaledBitmap(R.drawable.bubble6,size,size);
		bubbleBitmaps[7] = loadScaledBitmap(R.drawable.bubble7,size,size);
		bubbleBitmaps[8] = loadScaledBitmap(R.drawable.bubble8,size,size);
		
		charBitmaps = new Bitmap[6];
		charBitmaps[0] = loadScaledBitmap(R.drawable.char0,size,size);
		charBitmaps[1] = loadScaledBitmap(R.drawable.char1,size,size);
		charBitmaps[2] = loadScaledBitmap(R.drawable.char2,size,size);
		charBitmaps[3] = loadScaledBitmap(R.drawable.char3,size,size);
		charBitmaps[4] = loadScaledBitmap(R.drawable.char4,size,size);
		charBitmaps[5] = loadScaledBitmap(R.drawable.char5,size,size);
		
		setContentView(R.layout.activity_main);

		// Built only after all bitmaps exist, since bubbles read them from the static fields.
		GameView gameView = new GameView(MainActivity.this);
		bubbleView = findViewById(R.id.bubbleView);
		bubbleView.addView(gameView);
		
		adView = this.findViewById(R.id.ADMob);
 	    AdRequest adRequest = new AdRequest.Builder()
 	       .build();
 	    adView.loadAd(adRequest);


		exitHandler=new ExitHandler(this);
		
		// 배경음악 관련
		bgmPlayer = new MediaPlayer();
    	AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.gamebgloop);
    	try {
			bgmPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getDeclaredLength());
			// Prepared here but not started; playback begins in onWindowFocusChanged.
			bgmPlayer.prepare();
			bgmPlayer.setVolume(bgmVolume, bgmVolume);
			bgmPlayer.setLooping(true);
			afd.close();
		}
		catch(Exception e) { }
	}

	@Override
	protected void onDestroy()
	{
		for(int i = 0; i < bubbleBitmaps.length; ++i)
			bubbleBitmaps[i].recycle();
		for(int i = 0; i < charBitmaps.length; ++i)
			charBitmaps[i].recycle();
		effectBitmap.recycle();
		
		super.onDestroy();
		if (adView != null)
			adView.destroy();
		// Ends the whole process so the recycled static bitmaps and the scale are not reused by a
		// later launch.
		System.exit(0);
	}
	
	@Override
	protected void onPause()
	{
		if (effectPlayer instanceof MediaPlayer)
		{
			effectPlayer.release();
			effectPlayer = null;
		}
		// Pausing keeps the position, so start on regaining focus continues the track rather than
		// restarting it.
		if(bgmPlayer.isPlaying())bgmPlayer.pause();	// 배경음악 중지
		if(null != adView){
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		if(null != adView){
			adView.resume();
		}
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			if(effectPlayer == null) {	// pause() 했다가 복귀할 때는 bgm 계속 연주
				bgmPlayer.start();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
