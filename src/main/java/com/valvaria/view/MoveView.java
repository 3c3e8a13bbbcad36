/*
 * Slides a two-page screenshot sideways under the finger, then animates it to whichever page the
 * swipe chose. Callers set the left and right bitmaps and call snapShot with the page now showing.
 * Touch moves then shift the offset x that onDraw uses. On release, animationBitmap picks a target
 * and scrollToView steps x there on a worker thread. On arrival, mHandler reports the page to the
 * listener and drops all three bitmaps, so both must be set again before the next snapShot.
 */
package com.valvaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MoveView extends View {

	private MoveViewListener moveViewListener;
	// 存放屏幕的截图
	private Bitmap mBitMap;
	private Bitmap leftBitMap;
	private Bitmap rightBitMap;
	// 绘图的起始坐标
	private int x;
	// 点下去时的x坐标和每产生一次时间时的x坐标
	private int down_x, move_x, point_x;
	// 截图的宽度
	private int mWidth;
	// 划动开始时显示的页面
	private int startView;

	public void setMoveViewListener(MoveViewListener moveViewListener) {
		this.moveViewListener = moveViewListener;
	}

	public MoveView(Context context) {
		super(context);
	}

	public MoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitMap != null) {
			canvas.drawBitmap(mBitMap, x, 0, null);// 把bitmap画入canvans中以达到走动的效果
		}
	}

	/**
	 * Needs both page bitmaps set. The joined image is as wide as both pages and as tall as the
	 * left one, and it is allocated only while mBitMap is null. Starting on the right page shifts
	 * the offset by half the width, e.g. two 480px pages give x = -480.
	 */
	public void snapShot(int currentView) {
		// 创建两张图片组成的截图
		if (mBitMap == null) {
			mBitMap = Bitmap.createBitmap(leftBitMap.getWidth() + rightBitMap.getWidth(), leftBitMap.getHeight(),
					Bitmap.Config.RGB_565);// 获得位图
		}
		Canvas canvas = new Canvas(mBitMap);// 获取canvas
		// 分别将左右两张截取的图片画入同一张大图中
		canvas.drawBitmap(leftBitMap, 0, 0, null);
		canvas.drawBitmap(rightBitMap, leftBitMap.getWidth(), 0, null);
		mWidth = mBitMap.getWidth();
		startView = currentView;
		if (currentView == MoveViewListener.LEFT_VIEW) {// 确定从左边页面还是右边页面开始划动
			x = 0;
		} else if (currentView == MoveViewListener.RIGHT_VIEW) {
			x = -mWidth / 2;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		point_x = (int) event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			down_x = (int) event.getX();
			move_x = down_x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored until the finger is more than 10px from where it went down. An
			// offset outside 0 to -mWidth/2 is dropped without updating move_x, so neither page
			// edge is overrun.
			if (Math.abs(point_x - down_x) > 10) {
				int tx = x + point_x - move_x;
				if (tx > 0 || tx < -mWidth / 2) {
					return true;
				} else {
					x = tx;
					move_x = point_x;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int up_x = (int) event.getX();
			int dis = up_x - down_x;
			animationBitmap(dis);// 位移超过宽度的六分之一则划走
			break;
		}
		return true;
	}

	/**
	 * 根据x位移滚动截图
	 * 
	 * @param dis x方向的位移
	 */
	private void animationBitmap(int dis) {
		int maxX = -mBitMap.getWidth();
		if (dis > 0) {// 像右划动
			// With mWidth 960 the threshold is 160px: a 150px swipe returns to the starting page,
			// while a 200px swipe switches.
			if (Math.abs(dis) <= (mWidth / 6)) {// 判断划动的位移是否在宽度六分之一以内
				scrollToView(startView == MoveViewListener.LEFT_VIEW ? 0 : maxX / 2, startView);
			} else {
				scrollToView(0, MoveViewListener.LEFT_VIEW);
			}
		} else {
			if (Math.abs(dis) <= (mWidth / 6)) {// 判断划动的位移是否在宽度六分之一以内
				scrollToView(startView == MoveViewListener.LEFT_VIEW ? 0 : maxX / 2, startView);
			} else {
				scrollToView(maxX / 2, MoveViewListener.RIGHT_VIEW);// 像左划动
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the view, so the listener, which must already be
			// set, is called there before the bitmaps are released.
			moveViewListener.onSwitchedView(msg.what);
			leftBitMap = null;
			rightBitMap = null;
			mBitMap = null;
		}
	};

	/**
	 * 根据 x 和which 调用线程来实现滚屏
	 * 
	 * @param desX
	 * @param whichView 标示是回谁
	 */
	private void scrollToView(final int desX, final int whichView) {
		new Thread() {
			@Override
			public void run() {
				// The step count comes from the distance, but the direction comes from whichView.
				// From x = -300 to desX 0 gives 60 steps of +5px, 5ms apart. x is then set to desX
				// exactly to absorb any remainder.
				int distance = desX - x;
				int overPx = 5;// 每次移动5个单位
				int step = Math.abs(distance / overPx);
				for (int i = 0; i < step; i++) {
					if (whichView == MoveViewListener.LEFT_VIEW) {
						x += overPx;
					} else if (whichView == MoveViewListener.RIGHT_VIEW) {
						x -= overPx;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						x = desX;
					}
					postInvalidate();// 重绘，和invalidate()不同，这个方法是在线程中使用
				}
				x = desX;
				postInvalidate();
				mHandler.sendEmptyMessage(whichView);
			}
		}.start();
	}

	public interface MoveViewListener {
		// 1显示左边View，2显示右边View
		int LEFT_VIEW = 1;
		int RIGHT_VIEW = 2;

		void onSwitchedView(int which);
	}

	public Bitmap getLeftBitMap() {
		return leftBitMap;
	}

	public void setLeftBitMap(Bitmap leftBitMap) {
		this.leftBitMap = leftBitMap;
	}

	public Bitmap getRightBitMap() {
		return rightBitMap;
	}

	public void setRightBitMap(Bitmap rightBitMap) {
		this.rightBitMap = rightBitMap;
	}
}
