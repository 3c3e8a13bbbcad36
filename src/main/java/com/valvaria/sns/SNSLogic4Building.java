/*
 * Base for building-related SNS logic; it adds only constructors that pass the context and
 * optional data to SNSLogic4Base.
 */
package com.valvaria.sns;

import android.content.Context;

/**
 * SNS的建筑物的抽象类,通过这个类来完成建筑物相关的操作.而任意的建筑物逻辑类需要继承此类,完成自己特定的操作.
 * 
 */
public abstract class SNSLogic4Building extends SNSLogic4Base {

	public SNSLogic4Building(Context context, SNSData sData) {
		super(context, sData);
	}

	public SNSLogic4Building(Context context) {
		super(context);
	}

}
