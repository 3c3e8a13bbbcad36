/*
 * Hosts the login view built by SNSAction4Login and reports to the caller whether sign-in
 * completed. The result is set to RESULT_CODE_REG_LOGIN_CANCEL up front, so leaving by any other
 * path reports a cancel. onActionDone replaces it with RESULT_CODE_REG_LOGIN_FINISH when
 * ACTION_DONE_USER_REG_OR_LOGIN arrives.
 */
package com.valvaria.sns;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvaria.activity.R;
import com.valvaria.util.Constant;

public class SNSActivity4UserRegOrLogin extends SNSActivity implements SNSCallBack4Action{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_layout_user_reg);
		SNSAction4Login login = new SNSAction4Login(this);
		login.setCallBack4Action(this);
		View mView = login.inflateView();
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.snsUserRegOrLoginRootLay);
		mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		ll.addView(mView);
		
		this.setResult(Constant.RESULT_CODE_REG_LOGIN_CANCEL);
	}

	@Override
	public void onActionDone(int actionType, SNSView snsView) {
		if(actionType == ACTION_DONE_USER_REG_OR_LOGIN){
			Toast.makeText(this, "验证用户成功，欢迎使用E都市地图!", Toast.LENGTH_SHORT).show();
			this.setResult(Constant.RESULT_CODE_REG_LOGIN_FINISH);
			this.finish();
		}
	}
	
	
}
