/*
 * Callbacks for touch down, move, up and long click on a view, each given the touch's x and y and
 * the view.
 */
package com.valvaria.listener;

import android.view.View;

public interface ComponentOnTouchListener {

	public void onMyTouchLongClick(int x, int y, View view);

	public void onMyTouchDown(int x, int y, View view);

	public void onMyTouchUp(int x, int y, View view);

	public void onMyTouchMove(int x, int y, View view);

}
