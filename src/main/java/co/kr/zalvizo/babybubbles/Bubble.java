/*
 * Models one rising bubble that the game loop moves with updateMatrix, hit-tests with onTouch and
 * draws from getBitmap. It also animates, in draw, the character that springs out when the bubble
 * is popped. Bitmaps come from MainActivity's static arrays, so instances must be built after
 * those are loaded, and setBounds must run before reset because reset reads maxX and startY. A
 * popped bubble shows the effect bitmap for popFrames frames, after which isAlive turns false so
 * the caller can reset and reuse it.
 */
package co.kr.zalvizo.babybubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.SoundPool;
import android.os.Vibrator;

public class Bubble {
	private boolean alive = false, popped = false, animating = false, pastPeak = false;
	private float x, y, posX = 0, posY = 0, riseSpeed, targetY;
	private int bubbleIndex, charIndex, maxX, startY, rightEdge, bottom = 0;
	private int popFrames = 10, frameCount = 0;
	private float fallSpeed = 1;
	private Bitmap bitmap = MainActivity.bubbleBitmaps[0], charBitmap = null;
	private Matrix transform = new Matrix(), matrix;
	private Vibrator vibrator;
	public static boolean soundEnabled = true;
	private SoundPool soundPool;
	private int popSoundId;
	private boolean soundToggle = false;

	// 생성자
	public Bubble(Context context, Vibrator vib) {
		vibrator = vib;
		matrix = new Matrix();
	}

	// 캐릭터를 띄우고 캐릭터 소리 재생
	private void pop() {
		posY = y;
		targetY = y - 70;
		charIndex = bubbleIndex;
		charBitmap = MainActivity.charBitmaps[charIndex];
		posX = x;
		
		// 캐릭터마다 두 가지 소리를 번갈아 재생
		charIndex *= 2;
		if (soundEnabled) try {
			if(soundToggle)
				soundPool.play(GameView.sounds[charIndex], 1.0f, 1.0f, 0, 0, 1.0f);
			else
				soundPool.play(GameView.sounds[charIndex + 1], 1.0f, 1.0f, 0, 0, 1.0f);
		} catch (Exception e) {
		}
		soundToggle = !soundToggle;
		
		
		animating = true;
		pastPeak = false;
	}

	// 버블 경계 설정
	public void setBounds(int w, int s) {
		maxX = w - bitmap.getWidth();
		startY = s;
	}

	public synchronized void draw(Canvas canvas) {
		if (popped && animating) {
			matrix.setTranslate(posX, posY);
			if (pastPeak) // 정점에 도달한 뒤 낙하
			{
				posY += fallSpeed;
				fallSpeed += 0.5;
				if (posY > startY)
					animating = false;
			} else // 정점까지 상승
			{
				// Eases 20% of the remaining gap per frame, e.g. from 500 toward 430 it goes 486,
				// then 474.8, until it is within one pixel of the peak.
				posY += 0.2 * (targetY - posY);
				if (targetY + 1 > posY) {
					pastPeak = true;
					fallSpeed = 1;
				}
			}
			canvas.drawBitmap(charBitmap, matrix, null);
		}
	}

	// 팝업 사운드효과 설정
	public void setSound(SoundPool s, int i) {
		soundPool = s;
		popSoundId = i;
	}

	// 터치되었을 때
	public synchronized boolean onTouch(float ex, float ey) {
		boolean ret = false;
		if (popped == false && ex > x && ex < rightEdge && ey > y && ey < bottom) {
			popped = true;
			if (soundEnabled) try {
				soundPool.play(popSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
			} catch (Exception e) {
			}
			bitmap = MainActivity.effectBitmap;
			if (soundEnabled)
				vibrator.vibrate(100);

			// Only indexes below the character count (6, against 9 bubble images) release a
			// character; the rest just show the effect.
			if (bubbleIndex < MainActivity.charBitmaps.length)
				pop();
			ret = true;
		}
		return ret;
	}

	// 좌표행렬 업데이트
	public Matrix updateMatrix() {
		if (!popped) {
			y -= riseSpeed;
			transform.setTranslate(x, y);
			if (y < -bitmap.getHeight())
				alive = false;
			bottom = (int) (y + bitmap.getHeight());
		}
		return transform;
	}

	public synchronized boolean isAlive() {
		return alive;
	}

	// 속성값 초기화
	public synchronized void reset() {
		animating = false;
		frameCount = 0;
		popped = false;
		// Speed ranges from 1.5 to 3.5 pixels per frame, multiplied by scale.
		riseSpeed = (float) (1.5 + 2 * Math.random()) * MainActivity.scale;
		x = (float) (Math.random() * maxX);
		y = startY;
		bubbleIndex = (int) Math.floor(Math.random() * MainActivity.bubbleBitmaps.length);
		bitmap = MainActivity.bubbleBitmaps[bubbleIndex];
		rightEdge = (int) (x + bitmap.getWidth());
		bottom = (int) (y + bitmap.getHeight());

		alive = true;
	}

	public Bitmap getBitmap() {
		if (popped) {
			frameCount++;
			// 프레임 카운트가 초과되면
			if (frameCount > popFrames)
				alive = false;
		}
		return bitmap;
	}
}
