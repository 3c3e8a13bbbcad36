/*
 * Drives one map pop-up bubble holding a name label and a check-in button. showText stores the map
 * item and its anchor pixel, then sorts the item by class into a business type that decides
 * whether check-in shows. setVisibility(VISIBLE) registers a one-shot layout listener that, once
 * the bubble has a measured size, places it so its bottom center sits on the anchor. A tap on
 * either child tags the bubble with TAG_SHOW_DETAIL or TAG_SHOW_CHECK and passes the whole bubble
 * to the map touch listener.
 */
package com.valvaria.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.listener.MapViewOnTouchListener;
import com.valvaria.sns.SNSData4EShop;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.CityMapDataOnMap;
import com.valvaria.vo.HotBus;
import com.valvaria.vo.HotEntity;
import com.valvaria.vo.LoginConfig;
import com.valvaria.vo.StationInLine;

public class Bubble implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{

	public static final int TAG_SHOW_DETAIL = 1;//点击气泡上文字，去到详情页
	public static final int TAG_SHOW_CHECK = 2;//点击检入
	
	private TextView bubbleNameBt;
	private Button checkInBt;
	private CityMapDataOnMap data;
	private View bubleView;
	private int posX,posY,type;
	private MapViewOnTouchListener myOnTouchListener;
	private int paddingRight;
	
	public Bubble (Context context,MapViewOnTouchListener myOnTouchListener){
		this.myOnTouchListener = myOnTouchListener;
		bubleView = LayoutInflater.from(context).inflate(com.valvaria.activity.R.layout.bubble, null);
		bubbleNameBt = (TextView)bubleView.findViewById(com.valvaria.activity.R.id.bubbleName);
		checkInBt = (Button)bubleView.findViewById(com.valvaria.activity.R.id.checkIn);
		checkInBt.setOnClickListener(this);
		bubbleNameBt.setOnClickListener(this);
		// Keeps the layout's original right padding so showText can restore it after a
		// hidden-check-in bubble had its right padding set equal to the left.
		paddingRight = bubbleNameBt.getPaddingRight();
	}
	
	public void setVisibility(int v){
		if(v == View.VISIBLE){
			// Registered on each show, and onGlobalLayout unregisters it after its first run.
			bubleView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}else{
			// 隐藏时去除布局监听器
			bubleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		bubleView.setVisibility(v);
	}
	public View getBubbleView(){
		return bubleView;
	}
	
	public int getType() {
		return type;
	}
	
	public CityMapDataOnMap getCityMapData(){
		return data;
	}

	/**
	 * 显示气泡
	 */
	public void showText(CityMapDataOnMap data, int posX, int posY) {
		this.data = data;
		this.posX = posX;
		this.posY = posY;
		bubbleNameBt.setText(data.getName());
		
		// The else-if chain means the first matching class wins when a type could match more than
		// one test.
		if(data instanceof HotEntity || data instanceof BusinessEntityData){
			type = BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY;
		}else if(data instanceof HotBus||data instanceof StationInLine|| data instanceof BusinessBusStationData){
			type = BusinessDataListener.BUS_SEARCH_STATION;
		}else if(data instanceof BusinessCompanyData|| data instanceof SNSData4EShop){
			type = BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY;
		}else if(data instanceof LoginConfig) {
			LoginConfig login = (LoginConfig)data;
			// Jump type 1 maps to entity and any other value to company; the blur-search branch
			// below uses the same rule.
			if(login.getJumpAimType() == 1) {
				type=BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY;
			} else {
				type=BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY;
			}
		}else if(data instanceof BusinessBlurSearchData){
			int b_type = ((BusinessBlurSearchData) data).getType();
			if (b_type==1)
				type=BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY;
			else
				type=BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY;
		}else {
			type =  BusinessDataListener.BUSINESS_DATA_TYPE_UNDEFINED;
		}
		
		
		// Entity and company bubbles show check-in with the original right padding; other types
		// hide it with INVISIBLE and get symmetric padding on the name.
		if(type == BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY || type == BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY){
			checkInBt.setVisibility(View.VISIBLE);
			checkInBt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			bubbleNameBt.setPadding(bubbleNameBt.getPaddingLeft(),bubbleNameBt.getPaddingTop(),paddingRight,bubbleNameBt.getPaddingBottom());
		}else{
			checkInBt.setVisibility(View.INVISIBLE);
			checkInBt.setGravity(Gravity.CENTER);
			bubbleNameBt.setPadding(bubbleNameBt.getPaddingLeft(),bubbleNameBt.getPaddingTop(),bubbleNameBt.getPaddingLeft(),bubbleNameBt.getPaddingBottom());
		}
	}


	@Override
	public void onClick(View v) {
		// The tag tells the listener which child was tapped, since it receives the bubble view
		// itself and coordinates 0,0.
		if(v.getId() == com.valvaria.activity.R.id.bubbleName){
			bubleView.setTag(TAG_SHOW_DETAIL);
			myOnTouchListener.onMyTouchUp(0,0,bubleView);
		}else if(v.getId() == com.valvaria.activity.R.id.checkIn){
				bubleView.setTag(TAG_SHOW_CHECK);
				myOnTouchListener.onMyTouchUp(0,0,bubleView);
		}
	}


	@Override
	public void onGlobalLayout() {
		// Uses the measured size, which is why this runs in a layout callback: anchor (200,300)
		// with a 120x60 bubble gives x 140, y 240.
		bubleView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				(posX-bubleView.getWidth()/2), 
				(posY-bubleView.getHeight())));
		

		// setLayoutParams requests another layout, so removing the listener keeps the bubble from
		// being repositioned on every pass.
		bubleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
}
