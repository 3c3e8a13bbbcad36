/*
 * Draws the shared big map bitmap at offset MapUtil.ME_X/ME_Y and turns touch input into map
 * movement. Drags shift the offset directly, a short fast swipe starts a decaying fling on a
 * worker thread, and taps, long presses and ends of movement go to the MapViewOnTouchListener.
 * Shifts go through dragMoveMapToNewPos, which asks MapSwitcher whether the bitmap has left the
 * center position and, if so, recenters and redraws it. The static isMapMoveing flag lets a new
 * drag stop a running fling. The touch listener and mapViewSizeChangeListener are used without
 * null checks, so they must be set before touch or sizing happens.
 */
package com.valvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvaria.listener.ComponentOnTouchListener;
import com.valvaria.listener.MapViewOnTouchListener;
import com.valvaria.util.Constant;
import com.valvaria.util.MapSwitcher;
import com.valvaria.util.MapUtil;
import com.valvaria.vo.MapObject;

import java.util.concurrent.locks.ReentrantLock;

public class MapView extends View implements View.OnLongClickListener{
	public static boolean isMapMoveing = false;	
	public int down_x=0;
	public int down_y=0;
	private int up_x=0;
	private int up_y=0;
	private int move_x=0;
	private int move_y=0;
	private MapViewOnTouchListener mvOnTouchListenr;
	boolean isSmooth = false;//是否滑动
	public boolean longClick;//是否长按后抬起
	/**
	 * Pixel slop: moves within 10 pixels of the down point count as no drag, and ups within it
	 * count as a tap.
	 */
	private int ignoreDistance = 10;
    private final ReentrantLock lock = new ReentrantLock();
    long timeOnTouchDown;
    
  	
    public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor wires up long-press handling.
		setOnLongClickListener(this);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// Same monitor as the synchronized dragMoveMapToNewPos, so drawing does not interleave
		// with offset updates from fling threads.
		synchronized(this) {	
		canvas.drawBitmap(MapUtil.getBigMapCache(), MapUtil.ME_X, MapUtil.ME_Y, null);
		}
	}
	

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public interface MapViewSizeChangeListener{
		public void mapViewSizeChanged(int w,int h,int oldw,int oldh);
	}
	
	public MapViewSizeChangeListener mapViewSizeChangeListener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mapViewSizeChangeListener.mapViewSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag=false;//默认为事件未被消费
		int point_x=(int)event.getX();
		int point_y=(int)event.getY();
		int action=event.getAction();
		if(action==MotionEvent.ACTION_DOWN){
			timeOnTouchDown = System.currentTimeMillis();
			down_x=(int)event.getX();
			down_y=(int)event.getY();
			move_x=down_x;
			move_y=down_y;
			mvOnTouchListenr.onMyTouchDown(down_x, down_y,this);
			// Passing down to View lets it start long-press timing, which ends in onLongClick.
			flag = super.onTouchEvent(event);
		}else if(action==MotionEvent.ACTION_MOVE){
			if(Math.abs(point_x-down_x)<=ignoreDistance && Math.abs(point_y-down_y)<=ignoreDistance){
				isMapMoveing = false;
			}else {
				isMapMoveing = true;
				// Deltas run from the last move point, not the down point: move_x 100 and point
				// 112 shift the map by 12.
				mvOnTouchListenr.onMyTouchMove(point_x-move_x, point_y-move_y,this);
				dragMoveMapToNewPos(point_x-move_x, point_y-move_y,true);
				move_x=point_x;
				move_y=point_y;
			}
		}else {
			if(action==MotionEvent.ACTION_UP){
				// The long press was already reported, so this release only clears the flag.
				if(longClick){//如果是长按完后释放,则该类不接收
					longClick = false;
					return super.onTouchEvent(event);
				}
				up_x=(int)event.getX();
				up_y=(int)event.getY();
				isMapMoveing = false;
				long timeDistance = System.currentTimeMillis()-timeOnTouchDown;
				// A swipe of at least 30 pixels within 500 ms with no fling running starts a
				// fling; down 300 and up 200 give dx 100.
				if(Math.abs(down_x-up_x)>=30 || Math.abs(down_y-up_y)>=30){//橡皮筋效果
					if(timeDistance <= 500 && !isSmooth){ //smooth move		
						smoothMove(down_x-up_x, down_y-up_y);
						return super.onTouchEvent(event);
					}
				}
				
				if(!isSmooth){
					// A slow drag past the slop asks for a reload; otherwise the release is
					// treated as a tap at the up point.
					if((Math.abs(up_x - down_x) > ignoreDistance || Math.abs(up_y - down_y) > ignoreDistance)){
						mvOnTouchListenr.onMapNeedReLoadFromLocal();
					}else {
						mvOnTouchListenr.onMyTouchUp(up_x, up_y,this);
					}
					return super.onTouchEvent(event);
				}
			}
			// Reached for actions other than down, move and up, and for an up that arrives while a
			// fling runs.
			flag = true;
		}
		
		return flag;
	}


	private void smoothMove(final int dx, final int dy) {
		new Thread(){
			   public void run() {
				   isSmooth = true;//设置正在滑动			   
				   // Each step moves -_x/(2(i+1)): dx 100 gives _x 66, then -33, -16, -11, -8, and
				   // so on, opposite to dx since dx is down minus up.
				   int _x = (int)(dx/1.5);
	        	   int _y = (int)(dy/1.5);
				   for(int i=0 ; i<20 ;i++){
					   // A new drag aborts the fling without the reload at the end.
					   if(MapView.isMapMoveing){
						   isSmooth = false;
						   return;
					   }
					   int movedX = -(_x)/((i + 1)*2);
					   int movedY = -(_y)/((i + 1)*2);
					   dragMoveMapToNewPos(movedX,movedY,false);
					   try {
						   Thread.sleep(20);
					   } catch(InterruptedException ex){
						   ex.printStackTrace();
					   }
				   }
				   mvOnTouchListenr.onMapNeedReLoadFromLocal();
				   isSmooth = false;
			 }
		}.start();//线程开始
	}
	/**
	 * 将地图按给定的偏移量移动
	 */
	private  synchronized void dragMoveMapToNewPos(int x,int y,boolean onMain) {
		// 获取新的位置BigMap应该在的屏幕方位
		int orientation = MapSwitcher.checkOrientation(MapUtil.ME_X + x, MapUtil.ME_Y + y);
		// 如果不在屏幕的中间（8表示中间）
		if (orientation != Constant.ORIENTATION_CENTER) {
			// With no new center the offset stays put and mapInScreen is skipped too.
			MapObject center = MapSwitcher.getInstance().resetMapCenter(orientation);
			if (center == null)
				return;
			// 设置当前mapView位置为新的位置
			MapUtil.ME_X += x;
			MapUtil.ME_Y += y;
			// 更新大的bitmap图片（各滑动方向）
			repaint(onMain);
		} else {// 如果在屏幕的中间
				// 设置当前mapView位置为新的位置
			MapUtil.ME_X += x;
			MapUtil.ME_Y += y;
			// Still inside the center position, so only an invalidate is needed and the bitmap is
			// not redrawn.
			repaint(false,onMain);
		}
		MapUtil.mapInScreen();
	}
		
	
	/**
	 * Animates the view so absolute map pixel (x,y) moves to the screen center, in equal steps 20
	 * ms apart on a worker thread, then reloads.
	 */
	public void postMoveScreenToNewCenterPos (final int x ,final int y) {
		new Thread() {
			public void run() {
				int[] centerXY = MapUtil.getScreenCenterPixelInAbsMap();
				int disX = x-centerXY[0];
				int disY = y-centerXY[1];
				int account = 10;//分account次移动到该位置
				int distance = 256; //每次移动的像素差小于256
				// Adds 10 steps at a time until each step is under 256 pixels: disX 3000 needs 20
				// steps of 150.
				while(Math.abs(disX)/account >= distance || Math.abs(disY)/account >= distance) {
					account +=10;
				}
				//求余数
				int spareX = Math.abs(disX) % account;
				int spareY = Math.abs(disY) % account;
				for(int i=0; i< account ;i++){
					dragMoveMapToNewPos(-disX/account,-disY/account,false);
					try{
						Thread.sleep(20);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Integer division leaves a remainder, applied in the step direction: disX 1005
				// gives ten steps of -100 and a final -5.
				dragMoveMapToNewPos(disX > 0 ? -spareX : spareX,disY > 0 ? -spareY : spareY,false);
				
				mvOnTouchListenr.onMapNeedReLoadFromLocal();
				mvOnTouchListenr.afterMapReLoadDo();
			}
		}.start();
	}

	
	public void setMvOnTouchListenr(MapViewOnTouchListener mvOnTouchListenr) {
		this.mvOnTouchListenr = mvOnTouchListenr;
	}

	public ComponentOnTouchListener getMvOnTouchListenr() {
		return mvOnTouchListenr;
	}

	public void repaint(boolean onMain) {
		repaint(true,onMain);
	}

	private void repaint(boolean needDrawBitmap, boolean onMain) {
		// If another thread holds the lock, this repaint is dropped, not queued; onMain chooses
		// invalidate for the UI thread and postInvalidate for worker threads.
		if(!lock.isLocked()){
			lock.lock();
            if(needDrawBitmap) {
            	MapUtil.reDrawBigBitMap();
            }
            if(onMain) {
            	invalidate();
            }else {
            	postInvalidate();
            }
			lock.unlock();
		}
	}
	

	/* 当设定为longClickable时，长按不松开，不想系统会发出move事件
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) {
		// A long press during a drag is declined so the drag continues.
		if(isMapMoveing)//ifMove
		 return false;
		// The next ACTION_UP reads this flag and ignores the release.
		longClick = true;
		mvOnTouchListenr.onMyTouchLongClick(down_x, down_y, this);
		return true;
	}

}
