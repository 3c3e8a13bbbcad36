package com.valvaria.sns;

import android.os.Bundle;

/**
 * Callback contract for network services: each request ends either in onSNSDataError, with a
 * negative code and a message, or in onSNSDataFinished, with a positive code and the parsed data.
 * The constants below name those codes. SNSService4Ad calls both methods from its worker thread,
 * not the UI thread.
 */
public interface SNSListener4Data
{
	/**
	 * 网络请求返回的错误信息,错误较为基础.
	 * 
	 * @param erroType 错误类型
	 * @param msg 错误消息
	 */
	public abstract void onSNSDataError(int erroType, String msg);

	/**
	 * 网络请求返回成功,这时候可以通过下面两个参数进行具体的数据处理.
	 * 
	 * @param dataType 请求的数据类型
	 * @param snsData 返回的数据体
	 * @param extra 附带的其他请求
	 */
	public abstract void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra);
	
	// 用户回调的错误信息代码
	public static final int STATE_ERROR_USER_UNLEGAL = -3000;
	/**
	 * Error codes run from -3000 to -3020 and arrive as erroType in onSNSDataError; a receiver
	 * tells failures apart by comparing against these values.
	 */
	public static final int STATE_ERROR_USER_LOGIN = -3001;
	public static final int STATE_ERROR_USER_DETAIL_SAVE = -3002;
	public static final int STATE_ERROR_DIG = -3003;
	public static final int STATE_ERROR_BUILD_CHECK = -3004;
	public static final int STATE_ERROR_FOOT_PRINT = -3005;
	public static final int STATE_ERROR_BLOG_SYN = -3006;
	public static final int STATE_ERROR_GET_AD_PICTURE = -3007;
	public static final int STATE_ERROR_USER_DETAIL_MODIFY_PWD = -3008;
	public static final int STATE_ERROR_USER_FIND_BACK = -3009;
	public static final int STATE_ERROR_USER_LOGIN_NAME_PWD = -3010;
	public static final int STATE_ERROR_USER_REGISTER = -3011;
	public static final int STATE_USER_REG_NAME_WRONG = -3012;
	public static final int STATE_USER_REG_NAME_REPEAT = -3013;
	public static final int STATE_ERROR_CHECKLIST = -3014;
	public static final int STATE_ERROR_GIFT_LIST = -3015;
	public static final int STATE_ERROR_USER_CENTER_EXTRA = -3016;
	public static final int STATE_ERROR_GIFT_DELETE = -3016;
	public static final int STATE_ERROR_FAV_ADD = -3017;
	public static final int STATE_ERROR_FAV_DEL = -3018;
	public static final int STATE_ERROR_FAV_LIST = -3019;
	public static final int STATE_ERROR_FAV_CHECK = -3020;
	
	// 用户回调的正确信息代码
	public static final int ACTION_DONE_USER_LOGIN = 3000;
	/**
	 * Result codes run from 3000 to 3023 and arrive as dataType in onSNSDataFinished.
	 */
	public static final int ACTION_DONE_USER_REG = 3001;
	public static final int ACTION_DONE_USER_DETAIL_SAVE = 3002;
	public static final int ACTION_DONE_GET_GIFT = 3003;
	public static final int ACTION_DONE_BUILD_CHECK = 3004;
	public static final int ACTION_DONE_FOOT_PRINT = 3005;
	public static final int ACTION_DONE_SINA_SYN = 3007;
	/**
	 * SNSService4Ad reports a loaded ad with this code and a one-element SNSData4Ad array.
	 */
	public static final int ACTION_DONE_GET_AD_PICTURE = 3009;
	public static final int ACTION_DONE_MODIFY_PWD = 3010;
	public static final int ACTION_DONE_USER_FIND_BACK_OLD = 3011;
	public static final int ACTION_DONE_USER_FIND_BACK_NEW = 3012;
	public static final int ACTION_DONE_CHECK_LIST = 3013;
	/**
	 * The positive STATE_ codes share the result range, so a receiver that only tests for a
	 * positive value treats them as results too.
	 */
	public static final int STATE_CHECK_LIST_NULL = 3014;
	public static final int ACTION_DONE_GIFT_LIST = 3015;
	public static final int STATE_GIFT_LIST_NULL = 3016;
	public static final int ACTION_DONE_USER_CENTER_EXTRA = 3018;
	public static final int ACTION_DONE_GIFT_DELETE = 3017;
	public static final int ACTION_DONE_FAV_ADD = 3019;
	public static final int ACTION_DONE_FAV_DEL = 3020;
	public static final int ACTION_DONE_FAV_LIST = 3021;
	public static final int STATE_FAV_LIST_NULL = 3022;
	public static final int ACTION_DONE_FAV_CHECK = 3023;
	/**
	 * These two fill 3006 and 3008, the gaps in the sequence above, so a new code has to be
	 * checked against the whole list, not just its neighbours.
	 */
	public static final int STATE_FOOT_PRINT_NULL = 3006;
	public static final int ACTION_DONE_CANCEL_SYN_SINA = 3008;
	
}
