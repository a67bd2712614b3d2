/*
 * Hosts the bubble game on a SurfaceView whose surface callbacks drive its lifecycle. The
 * constructor builds a fixed list of bubbles and a background scaled to the screen. surfaceCreated
 * starts a GameThread that keeps calling onDraw, and loads a SoundPool that it hands to every
 * bubble. surfaceChanged passes the surface size to the bubbles and starts a Timer whose
 * BubbleTimerTask revives dead bubbles, sharing the bubbles, currentBubble, bubbleCount and timer
 * fields. surfaceDestroyed stops the thread, the timer and the sounds, in that order.
 */
package co.kr.zalvizo.babybubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class GameView extends SurfaceView implements SurfaceHolder.Callback 
{
    private SoundPool soundPool;
    private int bubbleSound;
    private GameThread gameThread;
    private Vibrator vibrator;
    private Paint paint;
    private Rect srcRect, dstRect;
    ArrayList<Bubble> bubbles;
    /**
     * Round-robin cursor moved by the timer task, which wraps it to 0 at bubbleCount, so it stays
     * a valid list index.
     */
    int currentBubble = 0;
    /**
     * The constructor adds exactly this many bubbles, so every loop bounded by it indexes the list
     * safely.
     */
    int bubbleCount = 15;
    private int minChannel = 0;
    private int fadeInIndex = 0, fadeOutIndex = 1;        // 0:red 1:green 2:blue
    /**
     * All channels start at minChannel, so the fade begins from black.
     */
    private int[] bgChannels = new int[] { minChannel, minChannel, minChannel };

    /**
     * Volatile because the timer thread reads it in BubbleTimerTask's loop while surfaceDestroyed
     * clears it; null means no schedule is running.
     */
    volatile Timer timer = null;
    public static int[] sounds;
    private int unitSize, upperBound, lowerBound;
    Bitmap background;

    public GameView(Context context) 
    {
        super(context);
        getHolder().addCallback(this);
        // Only created here; it is started in surfaceCreated, which replaces it with a new thread
        // if this one is not alive.
        gameThread = new GameThread(this, getHolder());
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        sounds = new int[12];
        // 거품 생성!
        bubbles = new ArrayList<>();
        for ( int i = 0; i < bubbleCount; i ++ )
        {
            bubbles.add(new Bubble(getContext(), vibrator));
        }
        // 배경그림 그래프객체 초기화
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // Source and destination are the same screen-sized rectangle, so the scaled background is
        // copied 1:1; MainActivity's screen size must be set before this view is built.
        srcRect = new Rect(0, 0, MainActivity.screenWidth, MainActivity.screenHeight );
        dstRect = new Rect(0, 0, MainActivity.screenWidth, MainActivity.screenHeight );
        background = BitmapFactory.decodeResource(getResources(), R.drawable.sea_bg);
        background = Bitmap.createScaledBitmap(background, MainActivity.screenWidth, MainActivity.screenHeight , true);
        
        Log.i("GameView", "GameView");
    }

    /**
     * Each call moves one step: first it dims the fade-out channel to minChannel, then it
     * brightens the fade-in channel to 255, then it rotates both indices. From black, with fadeIn
     * 0 and fadeOut 1, green is already 0, so red climbs one per call for 255 calls. The next call
     * moves the indices to 1 and 2, and green climbs.
     */
    private int getBgColor()
    {
        // 2색 100프로 -> 1색 어두워짐 -> 반대쪽 1색 밝아짐
        if(bgChannels[fadeOutIndex] > minChannel)
        {
            bgChannels[fadeOutIndex]--;
        }
        else if(bgChannels[fadeInIndex] < 255)
        {
            bgChannels[fadeInIndex]++;
        }        
        else
        {
            fadeOutIndex += 1;
            fadeInIndex += 1;
            if(fadeOutIndex > 2) { fadeOutIndex = 0; }
            if(fadeInIndex > 2) { fadeInIndex = 0; }
        }
        
        return  Color.argb(0xff, bgChannels[0], bgChannels[1], bgChannels[2]);
    }
    
    /**
     * Called from GameThread with the locked canvas. Bubbles are drawn in list order, so higher
     * indices land on top, which is why touches are checked from the last index down.
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        //1. 배경
        canvas.drawBitmap(background, srcRect, dstRect, null);
        
        //2. 거품
        for ( int i = 0; i < bubbleCount; i ++ )
        {
            Bubble bubble = bubbles.get(i);
            if ( bubble.isAlive()) 
            {
                canvas.drawBitmap(bubble.getBitmap(), bubble.updateMatrix(), null);
            }
            bubble.draw(canvas);
        }

        super.onDraw(canvas);
    }

    // 화면 터치면 
    @Override
    public boolean onTouchEvent(MotionEvent e) 
    {
        int action = e.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
     
        switch(actionCode)
        {
        case MotionEvent.ACTION_DOWN:
            // Checks bubbles from the topmost down and stops at the first that reports a hit, so
            // one touch affects at most one bubble.
            for ( int i = bubbleCount - 1; i > -1; --i )
            {
                if (bubbles.get(i).onTouch(e.getX(), e.getY())) { break; }
            }
            break;
            
        case MotionEvent.ACTION_POINTER_DOWN:
            // The bits above the action code hold the pointer index; for action 0x0105 the masked
            // code is 5 (ACTION_POINTER_DOWN) and the index is 1.
            int index = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            //멀티터치로 처리하므로...
            e.findPointerIndex(index);
            for ( int i = bubbleCount - 1; i > -1; --i )
            {
                if (bubbles.get(i).onTouch(e.getX(index), e.getY(index))) { break; }
            }
            break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) 
    {
        for ( int i = 0; i < bubbleCount; i ++ )
        {
            bubbles.get(i).setBounds(width, height);
        }

        // For a width of 1000, unitSize is 200, lowerBound is 160 and upperBound is 40.
        unitSize = width / 5;
        lowerBound = (int)(unitSize * 0.8);
        upperBound = (int)(unitSize * 0.2);

        // Started once the bubbles have their bounds, so the first bubble rises from the bottom.
        // Any earlier timer is cancelled so only one schedule revives bubbles.
        if ( timer instanceof Timer) { timer.cancel(); }
        timer = new Timer();
        // The new Date() start runs the first revival at once, then every 700 ms at a fixed rate.
        timer.scheduleAtFixedRate(new BubbleTimerTask(this), new Date(), 700);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        // A Java thread cannot be started twice, so the one joined in surfaceDestroyed is replaced
        // when the surface comes back.
        if (gameThread.isAlive() == false)
            gameThread = new GameThread(this, getHolder());

        gameThread.setRunning(true);
        gameThread.start();
                
        // Rebuilt on every surfaceCreated because surfaceDestroyed releases the previous pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        bubbleSound = soundPool.load(getContext(), R.raw.touch, 1);
        sounds[0] = soundPool.load(getContext(), R.raw.a0, 1);
        sounds[1] = soundPool.load(getContext(), R.raw.a1, 1);
        sounds[2] = soundPool.load(getContext(), R.raw.b0, 1);
        sounds[3] = soundPool.load(getContext(), R.raw.b1, 1);
        sounds[4] = soundPool.load(getContext(), R.raw.c0, 1);
        sounds[5] = soundPool.load(getContext(), R.raw.c1, 1);
        sounds[6] = soundPool.load(getContext(), R.raw.d0, 1);
        sounds[7] = soundPool.load(getContext(), R.raw.d1, 1);
        sounds[8] = soundPool.load(getContext(), R.raw.e0, 1);
        sounds[9] = soundPool.load(getContext(), R.raw.e1, 1);
        sounds[10] = soundPool.load(getContext(), R.raw.f0, 1);
        sounds[11] = soundPool.load(getContext(), R.raw.f1, 1);
        for ( int i = 0; i < bubbleCount; i ++ )
        {
            // Must be redone on each creation so no bubble keeps a reference to a released pool.
            bubbles.get(i).setSound(soundPool, bubbleSound);
        }
        Log.i("GameView", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        boolean retry = true;
        // The flag is cleared first so join can return; the join is retried on interruption, so no
        // frame is drawn after the surface is gone.
        gameThread.setRunning(false);
        while (retry) 
        {
            try 
            {
                gameThread.join();
                retry = false;
            } 
            catch (InterruptedException e) {
            }
        }
        
        if ( timer instanceof Timer ) 
        { 
            timer.cancel();
            // Clearing the field ends BubbleTimerTask's loop, which runs only while view.timer is
            // not null.
            timer = null;
        }
        soundPool.release();
        soundPool = null;
        Log.i("GameView", "surfaceDestroyed");
    }    
}
