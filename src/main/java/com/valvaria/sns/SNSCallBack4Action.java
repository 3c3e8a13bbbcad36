package com.valvaria.sns;

/**
 * SNS callback interface class, used to return the handle result.
 * 
 */
public abstract interface SNSCallBack4Action {
	
	/* 登录失败 */
	static final int ERROR_USER_LOGIN = -8000;
	
	/* 登录或注册完毕 */
	static final int ACTION_DONE_USER_REG_OR_LOGIN = 8000;
	
	/* 点击未登录，转向注册登录画面 */
	static final int ACTION_DONE_SHOW_REG_LOGIN_PAGE = 8001;
	
	/* 留影完毕画面 */
	static final int ACTION_DONE_CHECKIN = 8002;
	
	/**
	 * Called through SNSLogic4Base's handler; view is the logic object whose action finished.
	 */
	public void onActionDone(int actionType, SNSView view);
}
