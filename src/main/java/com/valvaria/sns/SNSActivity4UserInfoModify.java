/*
 * Edits one profile field of the signed-in user, chosen by the "Action" extra, and saves it
 * through SNSService4User. renderView hides every other row and pre-fills all inputs from the
 * current user. The save button validates only the visible field and sends the whole profile with
 * just that value replaced. The service answers through onSNSDataFinished, which either stores a
 * changed password in preferences or sets RESULT_CODE_SAVE_USER_INFO_FINISH so the caller redraws,
 * and then closes the screen.
 */
package com.valvaria.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.R;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.WindowProgress;

public class SNSActivity4UserInfoModify extends SNSActivity implements View.OnClickListener{
	private SNSData4User user;
	
	private EditText nickEt,oldPwdEt,newPwdEt,ageEt,cityEt,mailEt,qqEt;
	private RadioGroup sexRg;
	private int action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_modify);
		user = SNSData4User.getSNSSelfUser();
		// Without the extra, the nickname editor is shown.
		action = this.getIntent().getIntExtra("Action",R.id.userNickLay);
		this.findViewById(R.id.save).setOnClickListener(this);
		TextView title = (TextView)this.findViewById(R.id.title);
		title.setText(this.getIntent().getStringExtra("Title"));
		wProgress = new WindowProgress(this);
		renderView();
	}
	
	private void renderView(){
		LinearLayout userInfoLay = (LinearLayout)this.findViewById(R.id.userInfoLay);
		// Only direct children of userInfoLay are compared with action, so each field's row must
		// be a direct child carrying the matching id.
		for(int i = 0;i < userInfoLay.getChildCount();i ++){
			View child = userInfoLay.getChildAt(i);
			if(child.getId() != action){
				child.setVisibility(View.GONE);
			}
		}
		
		sexRg = (RadioGroup)this.findViewById(R.id.userSexGroup);
		nickEt = (EditText)this.findViewById(R.id.userNick);
		oldPwdEt = (EditText)this.findViewById(R.id.userOldPWD);
		newPwdEt = (EditText)this.findViewById(R.id.userPWD);
		ageEt = (EditText)this.findViewById(R.id.userAge);
		cityEt = (EditText)this.findViewById(R.id.userCity);
		mailEt = (EditText)this.findViewById(R.id.userMail);
		qqEt = (EditText)this.findViewById(R.id.userQQ);
		nickEt.setText("" + user.getNickName());
		ageEt.setText("" + user.getAge());
		cityEt.setText("" + user.getCity());
		mailEt.setText("" + user.getEmail());
		qqEt.setText("" + user.getQq());
		if(user.getSex() == SNSData4User.USER_SEX_BOY){
			((RadioButton)this.findViewById(R.id.userSexBoy)).setChecked(true);
		}else{
			((RadioButton)this.findViewById(R.id.userSexGirl)).setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.save){
			// The service is created on the first save and reused for later taps.
			if(service == null){
				service = new SNSService4User(this);
			}
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard before any request or toast.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			switch(action){
			case R.id.userNickLay:
				String name = nickEt.getEditableText().toString().trim();
				// Blank or whitespace-only nicknames are refused, because trim leaves them empty.
				if(!"".equals(name)){
					wProgress.showProgress();
					((SNSService4User)service).saveSNSUserDetail(user, user.getSex(), user.getAge(), name, user.getQq(), user.getEmail(), user.getCity());
				}else{
					Toast.makeText(this, "昵称不能为空...", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.userPWDLay:
				String oldPwd = oldPwdEt.getText().toString().trim();
				if(oldPwd.equals("")){
					Toast.makeText(this, "请输入原始密码...", Toast.LENGTH_SHORT).show();
				}else{
					// The typed old password is hashed with CommonUtil.MD5Encryption and compared
					// with the stored password, so it matches only when the stored value is that
					// same hash.
					String encryptionOldPwd = CommonUtil.MD5Encryption(oldPwd);
					if(!encryptionOldPwd.equals(SNSData4User.getSNSSelfUser().getPassword())){
						Toast.makeText(this, "原始密码错误,请重试...", Toast.LENGTH_SHORT).show();
					}else{
						String newPwd = newPwdEt.getText().toString().trim();
						if(newPwd.equals("")){
							Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
						}else if(!CommonUtil.isENOrDigit(newPwd)){
							Toast.makeText(this, "新密码不能含有中文和特殊符号!", Toast.LENGTH_SHORT).show();
						}else if(newPwd.length() < 3){
							Toast.makeText(this, "新密码必须大于3位!", Toast.LENGTH_SHORT).show();
						}else{
							// Both the old and the new password go to the service hashed; the
							// plain text is not passed on.
							wProgress.showProgress();
							((SNSService4User)service).modifyPwdSNSUserDetail(SNSData4User.getSNSSelfUser(), encryptionOldPwd, CommonUtil.MD5Encryption(newPwd));
						}
					}
				}
				break;
			case R.id.userSexLay:
				// Any checked button other than userSexGirl counts as USER_SEX_BOY.
				int sex = SNSData4User.USER_SEX_BOY;
				if(sexRg.getCheckedRadioButtonId() == R.id.userSexGirl){
					sex = SNSData4User.USER_SEX_GIRL;
				}
				wProgress.showProgress();
				((SNSService4User)service).saveSNSUserDetail(user, sex, user.getAge(), user.getNickName(), user.getQq(), user.getEmail(), user.getCity());
				break;
			case R.id.userAgeLay:
				int age;
				String s = ageEt.getEditableText().toString().trim();
				try{
					// Integer.valueOf throws for empty or non-numeric text such as "2a"; the break
					// then leaves the switch without sending a request.
					age = Integer.valueOf(s);
				}catch(NumberFormatException e){
					Toast.makeText(this, "年龄必须是数字...", Toast.LENGTH_SHORT).show();
					break;
				}
				wProgress.showProgress();
				((SNSService4User)service).saveSNSUserDetail(user, user.getSex(), age, user.getNickName(), user.getQq(), user.getEmail(), user.getCity());
				break;
			case R.id.userCityLay:
				// City and mail are sent as typed after trimming, and empty text is accepted.
				String city = cityEt.getEditableText().toString().trim();
				wProgress.showProgress();
				((SNSService4User)service).saveSNSUserDetail(user, user.getSex(), user.getAge(), user.getNickName(), user.getQq(), user.getEmail(), city);
				break;
			case R.id.userMailLay:
				String mail = mailEt.getEditableText().toString().trim();
				wProgress.showProgress();
				((SNSService4User)service).saveSNSUserDetail(user, user.getSex(), user.getAge(), user.getNickName(), user.getQq(), mail, user.getCity());
				break;
			case R.id.userQQLay:
				String qqStr = qqEt.getEditableText().toString().trim();
				try{
					// Parsed only to check that it is a whole number fitting in a long; the
					// trimmed string itself is what gets saved.
					Long.valueOf(qqStr);
				}catch(NumberFormatException e){
					Toast.makeText(this, "QQ必须是数字...", Toast.LENGTH_SHORT).show();
					break;
				}
				wProgress.showProgress();
				((SNSService4User)service).saveSNSUserDetail(user, user.getSex(), user.getAge(), user.getNickName(), qqStr, user.getEmail(), user.getCity());
				break;
			}
		}
		
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] data, Bundle extra) {
		super.onSNSDataFinished(dataType, data, extra);
		if(dataType == ACTION_DONE_MODIFY_PWD){
			sendMsgToMainUIFromSubThread("密码修改成功...");
			// Copies the password now held by the self user into the "userconfig" preferences,
			// keeping the saved copy in step with the change.
			SharedPreferences sp = getSharedPreferences("userconfig", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("password", SNSData4User.getSNSSelfUser().getPassword());
			editor.commit();
			this.finish();
		}else if(dataType == ACTION_DONE_USER_DETAIL_SAVE){
			sendMsgToMainUIFromSubThread("修改个人信息成功...");
			// SNSActivity4UserInfo checks this result code to redraw its fields.
			this.setResult(Constant.RESULT_CODE_SAVE_USER_INFO_FINISH);
			this.finish();
		}
	}
}
