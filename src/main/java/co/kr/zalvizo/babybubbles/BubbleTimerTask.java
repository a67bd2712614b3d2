package co.kr.zalvizo.babybubbles;

import java.util.TimerTask;

class BubbleTimerTask extends TimerTask 
     {
            final GameView view;
            BubbleTimerTask(GameView gameView) 
            {
                this.view = gameView;   //타이머 객체가 생성되면서 자신을 담고있는 그리기View 객체를 입력 
            }

            @Override
           public void run() {
                // Starting at currentBubble, goes round-robin, resets the first dead bubble and
                // returns. While every bubble is alive it keeps looping, sleeping 500 ms per step,
                // which holds up later timer ticks, until surfaceDestroyed clears the view's timer.
                while( view.timer != null ) 
                {
                    Bubble bubble = view.bubbles.get(view.currentBubble);
                    
                     if ( bubble.isAlive() == false )
                     {
                         bubble.reset();
                         return;
                     }
                    
                    view.currentBubble++;

                    // Wraps the index back to the first bubble.
                    if ( view.currentBubble >= view.bubbleCount ) 
                    {
                        view.currentBubble = 0;
                    }

                    try 
                    {
                        Thread.sleep(500);
                    } 
                    catch (InterruptedException e) 
                    {
                        e.printStackTrace();
                    }
                }
           }
        };
