/*
 * Runs the drawing loop on its own thread: while the running flag is set, it locks the holder's
 * whole canvas, has the owning view draw into it while holding a lock on the holder, and posts the
 * result. Failures in a frame are logged and the loop goes on. Calling setRunning(false) ends the
 * loop after the current frame, and the caller can then join the thread.
 */
package co.kr.zalvizo.babybubbles;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

class GameThread extends Thread 
{
        // 자신을 컨테인하고있는 View 객체
        final GameView view;
        private boolean running = false;        //loop running flag
        private SurfaceHolder holder;

        public GameThread(GameView view, SurfaceHolder holder) 
        {
            this.view = view;
            this.holder = holder;
        }

        public void setRunning(boolean run) 
        {
            running = run;
        }

        @SuppressLint("WrongCall")
        @Override
        public void run() 
        {
            while ( running ) 
            {
                Canvas c = null;
                try 
                {
                    // A null canvas makes the onDraw call throw; the catch logs it, and finally
                    // skips unlocking.
                    c = holder.lockCanvas(null);
                    synchronized (holder) 
                    {
                        view.onDraw(c);
                    }
                } 
                catch(Exception e) 
                {
                    Log.d("GameView", e.toString());
                } 
                finally 
                {
                    // Only a canvas that was actually locked is unlocked, which also posts the
                    // frame to the screen.
                    if (c != null) { holder.unlockCanvasAndPost(c); }
                }
            }
        }
    }
