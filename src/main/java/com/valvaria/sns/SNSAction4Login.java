/*
 * Handles login and registration, both from a dialog and by automatic login at startup. Automatic
 * login either logs in with the name and password already held in SNSData4User, or first asks the
 * service to find the user back. A returning user then gets a normal login. A new user causes a
 * request to show the login page, which loginHandler sends only if the page has not been inflated
 * yet. When login or registration succeeds, the name and password are saved in the "userconfig"
 * preferences, the dialog closes, and ACTION_DONE_USER_REG_OR_LOGIN is reported. Errors are shown
 * as messages through the main UI.
 */
package com.valvaria.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.R;
import com.valvaria.util.CommonUtil;

/**
 * 用户登录注册动作
 *
 */
public class  SNSAction4Login extends SNSLogic4User
					implements View.OnClickListener
					{
						private Button loginBt,regBt,switchBt;
						private TextView autoll,title;
						private EditText userNameInput,pwdInput ,nickNameInput;
						/**
						 * Set to true by inflateView. Until then, a request to show the page
						 * becomes an actionDone callback so the caller can open it.
						 */
						private boolean showPage;
						private DialogInterface.OnDismissListener dialogDismissListener;
						
						private static final int WHAT_MSG_SHOW_LOADING_VIEW = 1;
						
						
						public SNSAction4Login(Context context)
						{
							super(context);
						}
						
						private Handler loginHandler = new Handler()
						{
							@Override
							public void handleMessage(Message msg) {
								// Runs on the creating thread. The service callbacks that post
								// this message may come from another thread.
								if(msg.what==WHAT_MSG_SHOW_LOADING_VIEW)
								{
									if(!showPage){
										actionDone(SNSCallBack4Action.ACTION_DONE_SHOW_REG_LOGIN_PAGE);
									}
								}
								
							}
							
						};
						
						@Override
						public View inflateView() {
							// Marks the page as built, so later requests to show it from
							// loginHandler are ignored.
							showPage = true;
							
							View v = LayoutInflater.from(context).inflate(R.layout.sns_view_user_login, null);
							
							loginBt = (Button)v.findViewById(R.id.login);
							loginBt.setOnClickListener(this);
							
							regBt = (Button)v.findViewById(R.id.register);
							regBt.setOnClickListener(this);
							
							autoll = (TextView)v.findViewById(R.id.autoUserName);
							autoll.setOnClickListener(this);
							
							//设置文字显示成下划线格式
							TextPaint tp = autoll.getPaint();
							tp.setUnderlineText(true);
							
							autoll.setOnTouchListener(new View.OnTouchListener()
							{

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									
									if(event.getAction()==MotionEvent.ACTION_DOWN)
									{
										autoll.setBackgroundResource(R.drawable.gray);
									}
									else if((event.getAction()==MotionEvent.ACTION_UP)
											||(event.getAction()==MotionEvent.ACTION_CANCEL)
											||(event.getAction()==MotionEvent.ACTION_OUTSIDE))
									{
										autoll.setBackgroundResource(R.drawable.white);
									}
									
									// Returning false lets the click listener still receive the
									// tap after the pressed and released backgrounds are swapped.
									return false;
								}
								
							});
							
							switchBt = (Button)v.findViewById(R.id.statusSwitch);
							
							switchBt.setOnClickListener(this);
							// The tag holds the mode the next tap on the switch button moves to.
							// "toLogin" at first means the first tap shows the login layout.
							switchBt.setTag("toLogin");
							
							userNameInput = (EditText)v.findViewById(R.id.snsUserName);
							pwdInput =  (EditText)v.findViewById(R.id.snsUserPwd);
							nickNameInput = (EditText)v.findViewById(R.id.snsUserNickNameInput);
							title = (TextView)v.findViewById(R.id.title);
							return v;
						}
						
						@SuppressWarnings("deprecation")
						@Override
						public void showByDialog() {
							
							super.showByDialog();
							
							// The dialog is made once and reused. Later calls only reattach the
							// dismiss listener and show it again if it is hidden.
							if(aDialog==null)
							{
								aDialog = new AlertDialog
												   .Builder(context)
												   .setView(inflateView())
												   .show();
							}
							
							if(dialogDismissListener!=null)
							{
								aDialog.setOnDismissListener(dialogDismissListener); 
							}
							
							if(!aDialog.isShowing())
							{
								aDialog.show();
							}
						}
						
						public void setDialogDismissListener(DialogInterface.OnDismissListener dialogDismissListener)
						{
							this.dialogDismissListener = dialogDismissListener;
						}
						
						@SuppressWarnings("deprecation")
						private SNSService4User userSer = new SNSService4User(this);
						
						public void autotUserLogin(boolean showProgress)
						{
							if (showProgress) {
								mProgress = CommonUtil.showWaitingDialg(
										context, context.getString(R.string.account_loging),
										context.getString(R.string.wait));
							}
							
							// A stored login is used if either name or password is non-empty. Only
							// when both are empty does it ask the service to find the user back.
							if(!("".equals(SNSData4User.getSNSSelfUser().getPassword()))
									||!("".equals(SNSData4User.getSNSSelfUser().getName())))
							{//该用户曾经登录过此系统
								// The stored password is passed as held, without MD5Encryption,
								// unlike the manual login in onClick.
								userSer.userLogin(SNSData4User.getSNSSelfUser().getName(), 
										SNSData4User.getSNSSelfUser().getPassword(),
										  SNSData4User.getSNSSelfUser());
							}else{
								userSer.findBackUser(SNSData4User.getSNSSelfUser());
							}
						}
						
						@Override
						public void onSNSDataFinished(int dataType,
								SNSData[] snsData, Bundle extra) {
							super.onSNSDataFinished(dataType, snsData, extra);
							
							// An old user found back is logged in right away with the name and
							// password the find-back left in SNSData4User.
							if(dataType==ACTION_DONE_USER_FIND_BACK_OLD)
							{
								userSer.userLogin(SNSData4User.getSNSSelfUser().getName(), 
										SNSData4User.getSNSSelfUser().getPassword(),
										  SNSData4User.getSNSSelfUser());
							}
							else if(dataType==ACTION_DONE_USER_FIND_BACK_NEW)
							{
								loginHandler.sendEmptyMessage(WHAT_MSG_SHOW_LOADING_VIEW);
							}
							else if(dataType==ACTION_DONE_USER_LOGIN)
							{
								// The same block runs for login and registration. It saves
								// whatever name and password SNSData4User holds at that point,
								// then closes the dialog if one was ever made.
								SharedPreferences sp = context.getSharedPreferences("userconfig",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("username", SNSData4User.getSNSSelfUser().getName());
								editor.putString("password", SNSData4User.getSNSSelfUser().getPassword());
								editor.commit();
								
								if(aDialog!=null)
								{
									aDialog.dismiss();
								}
								
								
								actionDone(SNSCallBack4Action.ACTION_DONE_USER_REG_OR_LOGIN);
							}
							else if(dataType==ACTION_DONE_USER_REG)
							{
								SharedPreferences sp = context.getSharedPreferences("userconfig",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("username", SNSData4User.getSNSSelfUser().getName());
								editor.putString("password", SNSData4User.getSNSSelfUser().getPassword());
								editor.commit();
								
								if(aDialog!=null)
								{
									aDialog.dismiss();
								}
								
								
								actionDone(SNSCallBack4Action.ACTION_DONE_USER_REG_OR_LOGIN);
							}
						}

						@Override
						public void onSNSDataError(int erroType, String msg) {
							super.onSNSDataError(erroType, msg);
							
							// Login and find-back failures end the action with ERROR_USER_LOGIN.
							// The cases below only report a message and, where needed, ask for the
							// page, so the user can try again.
							if(erroType==STATE_ERROR_USER_LOGIN || erroType==STATE_ERROR_USER_FIND_BACK)
							{
								sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, "帐户登录失败...");
								actionDone(SNSCallBack4Action.ERROR_USER_LOGIN);
							}
							else if(erroType==STATE_ERROR_USER_LOGIN_NAME_PWD)
							{
								loginHandler.sendEmptyMessage(WHAT_MSG_SHOW_LOADING_VIEW);
								sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, "帐户或密码错误...");
							}
							else if(erroType==STATE_ERROR_USER_UNLEGAL)
							{
								// Marks the self user as not legal before asking for the login
								// page.
								SNSData4User.getSNSSelfUser().setLegalUser(false);
								loginHandler.sendEmptyMessage(WHAT_MSG_SHOW_LOADING_VIEW);
								sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, "帐户被禁止...");
							}
							else if(erroType==STATE_ERROR_USER_REGISTER)
							{
								sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, "帐户注册失败...");
							}
							else if(erroType==STATE_USER_REG_NAME_REPEAT)
							{
								sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, "用户名已被他人使用...");
							}
							else if(erroType==STATE_USER_REG_NAME_WRONG)
							{
								sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, "用户名存在非法字符...");
							}
						}
						
						@Override
						public void onClick(View v) {
							
							int id = v.getId();
							if(id==R.id.login)
							{//登录
								String uName = userNameInput.getText().toString().trim();
								String uPwd = pwdInput.getText().toString().trim();
								
								// The login check only requires non-empty trimmed fields; the
								// stricter format rules apply only to registration.
								if(uName.equals("")){
									Toast.makeText(context, "请输入用户名!", Toast.LENGTH_SHORT).show();
									return;
								}
								if(uPwd.equals("")){
									Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
									return;
								}
								
								mProgress = CommonUtil.showWaitingDialg(
										context, context.getString(R.string.login),
										context.getString(R.string.wait));
								
								// The entered password is sent as its MD5Encryption result, not as
								// plain text.
								userSer.userLogin(uName, CommonUtil.MD5Encryption(uPwd), SNSData4User.getSNSSelfUser());
								
							}
							else if (id==R.id.autoUserName)
							{//自动生成用户
								// Clicks are blocked while getNewRandomUserName runs on this
								// thread. A null result leaves both fields unchanged and shows a
								// toast instead.
								autoll.setClickable(false);
								
								String autoName = userSer.getNewRandomUserName();
								if(autoName!=null)
								{
									userNameInput.setText(autoName);
									pwdInput.setText("123456");
								}
								else
								{
									Toast.makeText(context, "暂时无法获取到随机用户名...", Toast.LENGTH_SHORT).show();
								}
								
								autoll.setClickable(true);
							}
							else if(id==R.id.register)
							{//注册
								String uName = userNameInput.getText().toString().trim();
								String uPwd = pwdInput.getText().toString().trim();
								String nickName = nickNameInput.getText().toString().trim();
								
								if(uName.equals("")){
									Toast.makeText(context, "请输入用户名!", Toast.LENGTH_SHORT).show();
									return;
								}
								if(uPwd.equals("")){
									Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
									return;
								}
								
								// The checks run in order: empty fields, character set, name
								// length above 12, password length below 3, then name length below
								// 2. For example, "ab" with "123" passes; "a", a 13-letter name,
								// or password "12" is rejected.
								if (!CommonUtil.isENOrDigit(uName)) {
									Toast.makeText(context, "用户名不能含有中文和特殊符号!", Toast.LENGTH_SHORT).show();
									return;
								}
								
								if (!CommonUtil.isENOrDigit(uPwd)) {
									Toast.makeText(context, "密码不能含有中文和特殊符号!", Toast.LENGTH_SHORT).show();
									return;
								}
								
								if (uName.length() > 12) {
									Toast.makeText(context, "用户名必须少于12个字母!", Toast.LENGTH_SHORT).show();
									return;
								}
								
								if (uPwd.length() < 3) {
									Toast.makeText(context, "密码必须大于3位!", Toast.LENGTH_SHORT).show();
									return;
								}
					
								if (uName.length() < 2) {
									Toast.makeText(context, "用户名必须多于2个字母!", Toast.LENGTH_SHORT).show();
									return;
								}
								
								mProgress = CommonUtil.showWaitingDialg(
										context, context.getString(R.string.account_reging),
										context.getString(R.string.wait));
								
								userSer.userRegister(uName, CommonUtil.MD5Encryption(uPwd),nickName, SNSData4User.getSNSSelfUser());
								
							}else if(id==R.id.statusSwitch)
							{//点击切换用户状态
								// Each branch flips the tag, so taps alternate between the login
								// layout and the register layout. Both clear the name and password
								// fields.
								String status = (String)v.getTag();
								if("toLogin".equals(status))
								{//去登录
									loginBt.setVisibility(View.VISIBLE);
									regBt.setVisibility(View.GONE);
									autoll.setVisibility(View.INVISIBLE);
									nickNameInput.setVisibility(View.GONE);
									v.setBackgroundResource(R.drawable.reg_switch_sel);
									v.setTag("toReg");
									title.setText("登录页面");
								}else{
									//去注册
									loginBt.setVisibility(View.GONE);
									regBt.setVisibility(View.VISIBLE);
									autoll.setVisibility(View.VISIBLE);
									nickNameInput.setVisibility(View.VISIBLE);
									v.setBackgroundResource(R.drawable.login_switch_sel);
									v.setTag("toLogin");
									title.setText("注册页面");
								}
								
								userNameInput.setText(""); 
								pwdInput.setText("");
							}
							
						}
					
					}
