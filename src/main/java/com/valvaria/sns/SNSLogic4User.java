/*
 * Base for user-related SNS logic; it adds only constructors that forward the context and optional
 * data to SNSLogic4Base.
 */
package com.valvaria.sns;

import android.content.Context;

/**
 * SNS的用户的抽象类,通过这个类来完成用户相关的操作.而任意的用户逻辑类需要继承此类,完成自己特定的操作.
 * 
 */
public abstract class SNSLogic4User extends SNSLogic4Base {

	public SNSLogic4User(Context context, SNSData sData) {
		super(context, sData);
	}

	public SNSLogic4User(Context context) {
		super(context);
	}
}
