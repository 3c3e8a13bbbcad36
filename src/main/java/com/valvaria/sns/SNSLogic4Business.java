/*
 * Base for merchant-related SNS logic; its two constructors forward the context and optional data
 * to SNSLogic4Base and add nothing else.
 */
package com.valvaria.sns;

import android.content.Context;

/**
 * SNS的商家的抽象类,通过这个类来完成商家数据的相关操作.而任意的商家数据逻辑类需要继承此类,
 * 完成自己特定的操作.
 * 
 * 
 */
public abstract class SNSLogic4Business extends SNSLogic4Base{

	public SNSLogic4Business(Context context) {
		super(context);
	}

	public SNSLogic4Business(Context context, SNSData snsData) {
		super(context, snsData);
	}

	
}
