/*
 * Shows a progress spinner as a separate overlay window over the app and removes it on request.
 * The window manager and background layout are created lazily and kept, so the same overlay is
 * reused across repeated shows and dismissals.
 */
package com.valvaria.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.valvaria.activity.R;

/**
 * 以浮层的方式显示进度条
 */
public class WindowProgress {
	
	private LinearLayout progressLay;
	private WindowManager mWindowManager;
	private Context mContext;

	public WindowProgress(Context context) {
		this.mContext = context;
	}
	
	
	public void showProgress(){
		if(mWindowManager==null){
			mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		}
		
		if(progressLay==null){
			progressLay = new LinearLayout(mContext);
			progressLay.setBackgroundResource(R.drawable.window_progress_bg);
		}
		
		// A view added to the window manager has a parent, so a second show while visible adds
		// nothing.
		if (progressLay.getParent() == null) {
			// Not focusable and not touchable, so input keeps reaching the screen underneath.
			WindowManager.LayoutParams lp =new WindowManager.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						LayoutParams.TYPE_APPLICATION,
						LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
			// Drops the previous spinner before inflating a fresh one into the reused layout.
			progressLay.removeAllViews();
			View pb = LayoutInflater.from(mContext).inflate(R.layout.progress_bar, null);
			progressLay.setGravity(Gravity.CENTER);
			progressLay.addView(pb);

			mWindowManager.addView(progressLay, lp);
		}
	}
	
	public void dissmissProgress(){
		// Skips removal when never shown or already dismissed.
		if(progressLay != null && progressLay.getParent()!=null){
			mWindowManager.removeView(progressLay);
		}
	}
}
