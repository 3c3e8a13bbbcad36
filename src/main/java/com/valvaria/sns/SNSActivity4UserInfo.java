/*
 * Shows the signed-in user's profile and opens SNSActivity4UserInfoModify for whichever row is
 * tapped, passing that row's layout id as "Action" along with a title. When the editor returns
 * RESULT_CODE_SAVE_USER_INFO_FINISH, the fields are redrawn from the user object held in the user
 * field.
 */
package com.valvaria.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvaria.activity.R;
import com.valvaria.util.Constant;

public class SNSActivity4UserInfo extends SNSActivity implements View.OnClickListener{
	/**
	 * Taken once from SNSData4User.getSNSSelfUser() in onCreate and read again on every redraw.
	 */
	private SNSData4User user;
	
	private TextView userNickTv,userPwdTv,userAgeTv,userSexTv,userCityTv,userMailTv,userQQTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_detail);
		user = SNSData4User.getSNSSelfUser();
		TextView userName = (TextView)this.findViewById(R.id.userName);
		userName.setText("" + user.getName());
		
		userNickTv = (TextView)this.findViewById(R.id.userNick);
		userPwdTv = (TextView)this.findViewById(R.id.userPWD);
		userAgeTv = (TextView)this.findViewById(R.id.userAge);
		userSexTv = (TextView)this.findViewById(R.id.userSex);
		userCityTv = (TextView)this.findViewById(R.id.userCity);
		userMailTv = (TextView)this.findViewById(R.id.userMail);
		userQQTv = (TextView)this.findViewById(R.id.userQQ);
		
		setUserInfo();
		
		this.findViewById(R.id.userNickLay).setOnClickListener(this);
		this.findViewById(R.id.userPWDLay).setOnClickListener(this);
		this.findViewById(R.id.userSexLay).setOnClickListener(this);
		this.findViewById(R.id.userAgeLay).setOnClickListener(this);
		this.findViewById(R.id.userCityLay).setOnClickListener(this);
		this.findViewById(R.id.userMailLay).setOnClickListener(this);
		this.findViewById(R.id.userQQLay).setOnClickListener(this);
	}
	
	private void setUserInfo(){
		userNickTv.setText("" + user.getNickName());
		// The password itself is never displayed, only six asterisks.
		userPwdTv.setText("******");
		userAgeTv.setText("" + user.getAge());
		// Any sex value other than USER_SEX_BOY is shown as 女.
		String s = "女";
		if(user.getSex() == SNSData4User.USER_SEX_BOY){
			s = "男";
		}
		userSexTv.setText(s);
		userCityTv.setText(user.getCity());
		userMailTv.setText(user.getEmail());
		userQQTv.setText(user.getQq());
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		Intent intent = new Intent(this,SNSActivity4UserInfoModify.class);
		switch(vId){
		case R.id.userNickLay:
			// The editor hides every row whose id differs from Action, so each case passes the id
			// that the editor's rows are compared against.
			intent.putExtra("Action",R.id.userNickLay);
			intent.putExtra("Title", "昵称设置");
			break;
		case R.id.userPWDLay:
			intent.putExtra("Action",R.id.userPWDLay);
			intent.putExtra("Title", "密码设置");
			break;
		case R.id.userSexLay:
			intent.putExtra("Action",R.id.userSexLay);
			intent.putExtra("Title", "性别设置");
			break;
		case R.id.userAgeLay:
			intent.putExtra("Action",R.id.userAgeLay);
			intent.putExtra("Title", "年龄设置");
			break;
		case R.id.userCityLay:
			intent.putExtra("Action",R.id.userCityLay);
			intent.putExtra("Title", "城市设置");
			break;
		case R.id.userMailLay:
			intent.putExtra("Action",R.id.userMailLay);
			intent.putExtra("Title", "邮箱设置");
			break;
		case R.id.userQQLay:
			intent.putExtra("Action",R.id.userQQLay);
			intent.putExtra("Title", "QQ设置");
			break;
		}
		// Only the seven rows above register this listener, so every click matches one of the
		// cases.
		startActivityForResult(intent,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Constant.RESULT_CODE_SAVE_USER_INFO_FINISH){
			setUserInfo();
		}
	}
	
	
}
