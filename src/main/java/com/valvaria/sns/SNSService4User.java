/*
 * Client calls for account and per-user features of a map service: recovering an account, login,
 * registration, password and profile changes, digging for gifts, footprints, the gift list,
 * favorites, and binding or unbinding a third-party blog account. Almost every method starts a new
 * thread that builds a JSON parameter object, sends it to getDataFromSer from the base SNSService,
 * and reads the parsed reply. The JSON travels either URL-encoded in the query string or as a POST
 * field named p. Replies are read by one ladder: a null reply is a connection failure, code 1
 * means handled and status then picks success or a specific failure, code -2 calls requireSafeKey
 * before reporting a timeout, and any other code reports the server's codeMsg. Results reach the
 * caller only through the shared snsListener, except getNewRandomUserName and sysInit, which block
 * and return values. Login and registration fill the passed SNSData4User and run sysInit before
 * marking it logged in.
 */
package com.valvaria.sns;

import android.os.Bundle;

import com.valvaria.util.MyJSONObject;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.BusinessGiftData;
import com.valvaria.vo.LoginConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络服务接口, 涉及用户操作的具体实现
 * 
 */
public class SNSService4User extends SNSService {

	/** 签到工资验证方式:金币 */
	public static final int SALARY_CHECK_MONEY = 1; // 金币
	/** 签到工资验证方式:礼物 */
	public static final int SALARY_CHECK_GIFT = 2; // 礼物

	// -------------------------- 登录方式 --------------------------
	public static final int LOGIN_FROM_NORMAL = 100;

	/**
	 * 构造函数
	 * 
	 * @param listener
	 *            监听器,监听数据返回
	 */
	public SNSService4User(SNSListener4Data listener) {
		// Every callback below goes through the inherited snsListener and is fired on the method's
		// own worker thread, so a listener that updates UI must move results to the UI thread
		// itself.
		super(listener);
	}

	/**
	 * 找回账户(忘记密码)
	 * 
	 * @param user
	 *            存放账户的用户
	 */
	public void findBackUser(final SNSData4User user) {
		// The request runs on a new thread so the caller never blocks; the outcome arrives only
		// through snsListener.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//?REQ=U_P_FindUser&operation=Aladdin2009AD&version=3.2&p=";
					JSONObject jsonUrl = new JSONObject();
					// The device IMEI is the only thing sent to identify the account; the JSON is
					// URL-encoded and appended after the trailing p= of the query.
					jsonUrl.put("imei", WindowParams.IMEI);
					// UTF-8 is a charset every Java platform must support, so this catch is not
					// expected to run; if it did, the request would go out with an empty p value.
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A null reply is treated as a network failure and reported below with a null
					// message.
					MyJSONObject data = getDataFromSer(url);

					if (data != null) {
						int code = data.getInt("code");
						if (code == 1) { // 返回正常
							int status = data.getInt("status");
							// Status 1 copies the returned name and password into the caller's
							// user and fires ACTION_DONE_USER_FIND_BACK_OLD; any other status
							// fires ACTION_DONE_USER_FIND_BACK_NEW, and both go through
							// onSNSDataFinished, not the error callback.
							if (status == 1) { // 可以找回
								MyJSONObject uJO = data.getJSONObject("user");
								user.setName(uJO.getString("uName"));
								user.setPassword(uJO.getString("pwd"));
								snsListener.onSNSDataFinished(SNSListener4Data.ACTION_DONE_USER_FIND_BACK_OLD,
										null, null);
							} else { // 不可提供服务
								snsListener.onSNSDataFinished(
										SNSListener4Data.ACTION_DONE_USER_FIND_BACK_NEW, null, null);
							}
						} else { // 非法请求
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_USER_FIND_BACK,
									data.getString("codeMsg"));
						}
					} else { // 数据有问题
						snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_USER_FIND_BACK,
								null);
					}
				} catch (JSONException e) {
					// If the JSONException comes after setName has run, the user object keeps that
					// new name even though the listener is told the lookup failed.
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_USER_FIND_BACK,
							null);
				}
			}
		}.start();
	}

	/**
	 * 获取新的随机用户账号
	 * 
	 * @return 有效用户账号
	 */
	public String getNewRandomUserName() {
		// Unlike the other methods this blocks the calling thread on the network and returns null
		// on every failure path: no reply, a code or status other than 1, or any exception, which
		// is only printed, so it must not be called from a thread that may not block.
		String userName = null;
		try {
			String url = "http://api.mapservice.example//?REQ=U_P_NewUserName&operation=Aladdin2009AD&version=3.2";
			MyJSONObject data = getDataFromSer(url);

			if (data != null) {
				int code = data.getInt("code");

				if (code == 1) { // 返回正常
					int status = data.getInt("status");
					if (status == 1) { // 可以注册
						userName = data.getString("userName");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * 普通用户登录链接线程方法
	 */
	public void userLogin(final String uName, final String pwd,
			final SNSData4User user) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//?REQ=U_P_Login&operation=Aladdin2009AD&version=3.2";

					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("uName", uName);
					jsonUrl.put("pwd", pwd);
					jsonUrl.put("imei", WindowParams.IMEI);
					// The credentials and IMEI go as the POST field p through the two-argument
					// getDataFromSer instead of being URL-encoded into the query string.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p", jsonUrl.toString()));
					MyJSONObject data = getDataFromSer(url, params);

					if (data != null) {
						int code = data.getInt("code");
						if (code == 1) { // 返回正常
							// Login reads the key userStatus where other replies use status: 1
							// succeeds, 0 is a wrong password and -1 an unknown user; only these
							// three values produce a callback.
							int status = data.getInt("userStatus");
							if (status == 1) { // 登陆成功
								// The typed name is stored first but is overwritten by the
								// server's uName a few steps later, while the password kept is
								// always the one the caller supplied.
								user.setName(uName);
								user.setPassword(pwd);
								// sKey is kept on user as its key; later requests that answer code
								// -2 pass this same user to requireSafeKey.
								user.setKey(data.getString("sKey"));

								MyJSONObject userJSON = data
										.getJSONObject("user");
								user.setId(userJSON.getInt("uID"));
								user.setAge(userJSON.getInt("age"));
								user.setCity(userJSON.getString("city"));
								user.setEmail(userJSON.getString("email"));
								user.setExp(userJSON.getInt("exp"));
								user.setNickName(userJSON
										.getString("nickName"));
								user.setQq(userJSON.getString("qq"));
								user.setSex(userJSON.getInt("sex"));
								user.setName(userJSON.getString("uName"));
								user.setLevel(userJSON.getInt("userLevel"));
								user.setIntegral(userJSON.getInt("score"));
								user.setLastLoginTime(userJSON
										.getString("lastLoginDate"));

								// Every thirdBind entry overwrites the same two fields, so only
								// the last binding survives: entries with nType 1 then 2 leave syn
								// at 2 with the second entry's account, and an empty array leaves
								// both untouched.
								JSONArray tbJSArray = userJSON
										.getJSONArray("thirdBind");
								for (int i = 0; i < tbJSArray.length(); i++) {
									JSONObject tbJS = tbJSArray
											.getJSONObject(i);
									user.setSyn(tbJS.getInt("nType"));
									user.setSynAccount(tbJS.getString("sTuserName"));
								}

								/**
								 * 初始化系统
								 */
								sysInit(user.getLastCityCode(), user.getId());

								// sysInit has already run synchronously on this thread and updated
								// LoginConfig.LOGIN_CONFIG if it could; its false result is
								// ignored, so login still completes when initialization fails.
								user.setLogin(true);

								snsListener.onSNSDataFinished(
										SNSListener4Data.ACTION_DONE_USER_LOGIN, null, null);
							} else if (status == 0) { // 用户密码不匹配
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_LOGIN_NAME_PWD, null);
							} else if (status == -1) { // 用户不存在
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_UNLEGAL, null);
							}
						} else { // 非法请求,系统维护中
							// Codes other than 1, such as maintenance, are reported with the
							// server's codeMsg.
							String codeMsg = data.getString("codeMsg");
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_USER_LOGIN, codeMsg);
						}
					} else { // 联网错误
						snsListener.onSNSDataError(
								SNSListener4Data.STATE_ERROR_USER_LOGIN, null);
					}
				} catch (JSONException e) {
					// A parse failure after some setters ran leaves user partly filled but not
					// marked logged in, because setLogin(true) is the last step of the success
					// path.
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_USER_LOGIN,
							null);
				}
			}
		}.start();
	}

	/**
	 * 普通用户注册
	 * 
	 * @param uName
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param nickName
	 *            昵称
	 * @param user
	 *            用于存放登录成功后服务器返回的用户信息的用户
	 */
	public void userRegister(final String uName, final String pwd,
			final String nickName, final SNSData4User user) {
		// Same thread-and-POST pattern as userLogin; here status 1 is success, -1 a rejected name
		// and -2 a name already taken, and no other status gets a callback.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//?REQ=U_P_Reg&operation=Aladdin2009AD&version=3.2";
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("uName", uName);
					jsonUrl.put("pwd", pwd);
					jsonUrl.put("imei", WindowParams.IMEI);
					jsonUrl.put("nickName", nickName);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p", jsonUrl.toString()));
					MyJSONObject data = getDataFromSer(url, params);
					if (data != null) {
						int code = data.getInt("code");
						if (code == 1) { // 返回正常
							int status = data.getInt("status");
							if (status == 1) { // 注册成功
								// Only the password comes from the caller; name, id and the rest
								// come from the server's user object, and unlike login no
								// thirdBind list is read.
								user.setPassword(pwd);
								user.setKey(data.getString("sKey"));
								MyJSONObject userJSON = data
										.getJSONObject("user");
								user.setId(userJSON.getInt("uID"));
								user.setAge(userJSON.getInt("age"));
								user.setCity(userJSON.getString("city"));
								user.setEmail(userJSON.getString("email"));
								user.setExp(userJSON.getInt("exp"));
								user.setNickName(userJSON
										.getString("nickName"));
								user.setQq(userJSON.getString("qq"));
								user.setSex(userJSON.getInt("sex"));
								user.setName(userJSON.getString("uName"));
								user.setLevel(userJSON.getInt("userLevel"));
								user.setIntegral(userJSON.getInt("score"));
								user.setLastLoginTime(userJSON
										.getString("lastLoginDate"));

								/**
								 * 初始化系统
								 */
								sysInit(user.getLastCityCode(), user.getId());
								// As in userLogin, the user is marked logged in only after sysInit
								// returns, so a successful registration leaves user ready without
								// a separate login call.
								user.setLogin(true);
								snsListener.onSNSDataFinished(
										SNSListener4Data.ACTION_DONE_USER_REG, null, null);
							} else if (status == -1) { // 注册失败
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_USER_REG_NAME_WRONG, null);
							} else if (status == -2) { // 用户名已存在
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_USER_REG_NAME_REPEAT, null);
							}
						} else { // 非法请求,系统维护中
							snsListener
									.onSNSDataError(
											SNSListener4Data.STATE_ERROR_USER_REGISTER,
											data.getString("codeMsg"));
						}
					} else { // 联网错误
						snsListener.onSNSDataError(
								SNSListener4Data.STATE_ERROR_USER_REGISTER, null);
					}
				} catch (JSONException e) {
					// As in login, a parse failure after some setters ran leaves user partly
					// updated but not logged in.
					e.printStackTrace();
					snsListener.onSNSDataError(
							SNSListener4Data.STATE_ERROR_USER_REGISTER, null);
				}
			}
		}.start();
	}

	/**
	 * 修改用户密码
	 * 
	 * @param snsUser
	 *            用户
	 * @param oldPwd
	 *            老密码
	 * @param newPwd
	 *            新密码
	 */
	public void modifyPwdSNSUserDetail(final SNSData4User snsUser,
			final String oldPwd, final String newPwd) {
		// The old and new passwords travel with the user id in the POST field p, using
		// CONSTANT_URL_POST instead of the query-string form.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//?REQ=U_P_ChangePwd" + CONSTANT_URL_POST();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("uID", snsUser.getId());
					jsonUrl.put("oldPwd", oldPwd);
					jsonUrl.put("pwd", newPwd);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p", jsonUrl.toString()));

					// flag is raised just before the request and read again after it returns; if
					// it is false by then, none of the branches run and the listener is never
					// called, a guard every later request method repeats.
					flag = true;
					MyJSONObject data = getDataFromSer(url, params);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) {
								int status = data.getInt("status");

								if (status == 1) { // 成功修改密码
									// The local password changes only after status 1; status 0
									// means the old password was wrong, and any other status
									// produces no callback.
									snsUser.setPassword(newPwd);
									snsListener.onSNSDataFinished(
												SNSListener4Data.ACTION_DONE_MODIFY_PWD,
												null, null);
								} else if (status == 0) { // 原密码错误
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_USER_DETAIL_MODIFY_PWD, "原密码错误,请重试...");
								}
							} else if (code == -2) { // safekey错误
								// Code -2 means the session key was rejected: requireSafeKey runs
								// with the same user before the timeout error is reported, and the
								// password change itself is not retried.
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_DETAIL_MODIFY_PWD, "登录已超时,请重新尝试...");
							} else {
								String codeMsg = data.getString("codeMsg");
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_DETAIL_MODIFY_PWD, codeMsg);
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_USER_DETAIL_MODIFY_PWD, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_USER_DETAIL_MODIFY_PWD,
							"数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * 用户修改信息
	 * 
	 * @param snsUser
	 *            目标用户
	 * @param sex
	 *            性别
	 * @param age
	 *            年龄
	 * @param nick
	 *            昵称
	 * @param qq
	 *            qq
	 * @param email
	 *            邮箱
	 * @param city
	 *            所在城市
	 */
	public void saveSNSUserDetail(final SNSData4User snsUser, final int sex,
			final int age, final String nick, final String qq,
			final String email, final String city) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Profile text goes in the query string, URL-encoded as UTF-8 and appended
					// directly after whatever CONSTANT_URL() returns.
					String url = "http://api.mapservice.example//?REQ=U_P_SetUserInfo" + CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("uID", snsUser.getId());
					jsonUrl.put("sex", sex);
					jsonUrl.put("age", age);
					jsonUrl.put("qq", qq);
					jsonUrl.put("email", email);
					jsonUrl.put("city", city);
					jsonUrl.put("nickName", nick);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							// codeMsg is read before code is checked because both the status-0
							// branch and the other-code branch report it.
							String codeMsg = data.getString("codeMsg");
							if (code == 1) { // 执行了
								int status = data.getInt("status");

								if (status == 1) { // 成功修改信息
									// The passed values are written into snsUser only after status
									// 1, so a failed save leaves the local profile unchanged.
									snsUser.setSex(sex);
									snsUser.setAge(age);
									snsUser.setQq(qq);
									snsUser.setEmail(email);
									snsUser.setCity(city);
									snsUser.setNickName(nick);
									snsListener.onSNSDataFinished(
												SNSListener4Data.ACTION_DONE_USER_DETAIL_SAVE,
												null, null);
								} else if (status == 0) { // 修改失败，有其他错误
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_USER_DETAIL_SAVE, codeMsg);
								}
							} else if (code == -2) { // safekey错误
								// As in every authenticated call here, requireSafeKey runs before
								// the timeout error so the listener hears of the failure after the
								// key request has been made.
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_DETAIL_SAVE, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_DETAIL_SAVE, codeMsg);
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_USER_DETAIL_SAVE, "连接服务器失败,请重试...");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_USER_DETAIL_SAVE,
							"数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * 挖乌鸦获取礼物,将挖掘位置发送给服务器
	 * 
	 * @param snsUser
	 *            用户
	 * @param cityCode
	 *            乌鸦所在城市的ID
	 * @param digX
	 *            挖乌鸦所在的X坐标
	 * @param digY
	 *            挖乌鸦所在的Y坐标
	 */
	public void getGift(final SNSData4User snsUser, final String cityCode,
			final int digX, final int digY) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//?REQ=U_L_DigCrowy"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					// The dig position and city go to the server exactly as given; nothing here
					// converts or range-checks the coordinates.
					jsonUrl.put("nUId", snsUser.getId());
					jsonUrl.put("nX", digX);
					jsonUrl.put("nY", digY);
					jsonUrl.put("sCityCode", cityCode);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int status = data.getInt("status");
								if (status == 1) { // 挖到礼物
									// A found prize is built from prizeInfo, but its message comes
									// from the top-level msg field; it is delivered as a
									// one-element BusinessGiftData array.
									BusinessGiftData gift = new BusinessGiftData();
									JSONObject jsonObj = data
											.getJSONObject("prizeInfo");
									gift.setId(jsonObj.getInt("W_ID"));
									gift.setName(jsonObj
											.getString("W_PrizeName"));
									gift.setProvider(jsonObj
											.getString("W_OfferCompany"));
									gift.setMsg(data.getString("msg"));

									BusinessGiftData[] gifts = { gift };
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_GET_GIFT, gifts, null);
								} else if (status == 0) { // 挖乌鸦失败
									// Status 0, nothing dug, and status -1, a server-side failure,
									// both report STATE_ERROR_DIG with the server's msg, so the
									// state alone does not tell them apart.
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_DIG,
											data.getString("msg"));
								} else if (status == -1) { // 系统处理错误
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_DIG,
											data.getString("msg"));
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_DIG, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_DIG,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_DIG, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_DIG,
							"数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * 系统初始化
	 * 
	 * @param cityCode
	 *            用户上一次登录的城市
	 * @param userId
	 *            用户的id
	 * @return 是否初始化成功
	 */
	public boolean sysInit(String cityCode, int userId) {
		// Runs synchronously on whatever thread calls it; userLogin and userRegister call it from
		// their worker threads. cityCode and userId are sent twice, as raw query parameters and
		// again inside the encoded p JSON, and the raw cityCode is concatenated without encoding.
		try {
			String url = "http://api.mapservice.example//?REQ=S_0_Init&operation=Aladdin2009AD&version=3.2"
					+ "&SCityCode=" + cityCode + "&uID=" + userId + "&p=";
			JSONObject jsonUrl = new JSONObject();
			jsonUrl.put("operation", "Aladdin2009AD");
			jsonUrl.put("uID", userId);
			jsonUrl.put("sCityCode", cityCode);
			try {
				url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			MyJSONObject data = getDataFromSer(url);
			// Returns false on a null reply, a code other than 1, or a JSONException; in all three
			// cases LoginConfig.LOGIN_CONFIG keeps its previous value.
			if (data != null) {
				int code = data.getInt("code");
				if (code == 1) { // 执行成功
					// A fresh LoginConfig is filled completely and only then published to the
					// static LOGIN_CONFIG, so a parse failure part way never exposes a half-built
					// config.
					LoginConfig lc = new LoginConfig();
					lc.setNeedShow(true);
					lc.setSystemInfo(data.getString("mSG"));

					int type = data.getInt("type");
					lc.setPromptBoxType(type);
					// Only prompt type 2 carries a jump target with name, target type, id, X and
					// Y; other types leave those fields at LoginConfig's defaults.
					if (type == 2) {
						MyJSONObject target = data.getJSONObject("target");
						if (target != null) {
							lc.setName(target.getString("TargetName"));
							lc.setJumpAimType(target.getInt("TargetType"));
							lc.setId(target.getInt("TargetId"));
							lc.setX(target.getInt("X"));
							lc.setY(target.getInt("Y"));
						}
					}

					// 获取系统的Tips
					int tipsNum = data.getInt("checkInTipNums");
					// With zero tips no array is allocated and getTips() is never indexed, though
					// checkInTips is still read. The count drives the loop, so checkInTipNums 3
					// with only two entries fails at index 2 and sysInit returns false.
					if (tipsNum > 0) {
						lc.setTips(new String[tipsNum]);
					}
					JSONArray tipsArray = null;
					tipsArray = data.getJSONArray("checkInTips");
					for (int i = 0; i < tipsNum; i++) {
						JSONObject tipJSON = tipsArray.getJSONObject(i);
						lc.getTips()[i] = tipJSON.getString("tip");
					}
					LoginConfig.LOGIN_CONFIG = lc;
					return true;
				} else { // 提供数据有问题
					return false;
				}
			} else { // 连接失败
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 请求足迹
	 * 
	 * @param snsUser
	 *            用户
	 * @param cityCode
	 *            城市ID
	 * @param usid
	 *            用户ID
	 * @param pageIndex
	 *            操作页面
	 * @param pageSize
	 *            页面大小
	 */
	public void requireFootPrint(final SNSData4User snsUser,
			final String cityCode, final int usid, final int pageIndex,
			final int pageSize) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The request names usid, which may differ from snsUser's id; snsUser is used
					// only for requireSafeKey when the key is rejected, and mark is always sent as
					// 1.
					String url = "http://api.mapservice.example//API.ashx?REQ=U_L_Foots"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", usid);
					jsonUrl.put("sCityCode", cityCode);
					jsonUrl.put("pageIndex", pageIndex);
					jsonUrl.put("pageSize", pageSize);
					jsonUrl.put("mark", 1);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code"); // 返回数据
							if (code == 1) { // 连接了服务器
								// nRecordCount is the total across all pages and is passed on as
								// TotalNum, while the array holds only this page's list, so 45
								// records returned in a list of 20 give 20 entries and TotalNum
								// 45.
								int totalNums = data.getInt("nRecordCount"); // 数据个数
								if (totalNums > 0) { // 有数据
									JSONArray cList = data.getJSONArray("list");
									int curNums = cList.length();
									SNSData4Check[] checkList = new SNSData4Check[curNums];

									for (int i = 0; i < curNums; i++) {
										checkList[i] = new SNSData4Check();
										JSONObject obj = cList.getJSONObject(i);
										SNSData4Building checkBuild = new SNSData4Building();
										int companyId = obj.getInt("nCid");

										// A zero nCid makes the id come from nOid with building
										// type 1; otherwise nCid is the id with type 2. So nCid 0
										// with nOid 37 gives id 37, type 1, and nCid 12 gives id
										// 12, type 2.
										if (companyId == 0) { // 确定是商家还是名胜的ID
											checkBuild.setId(obj.getInt("nOid"));
											checkBuild
													.setType(1);
										} else {
											checkBuild.setId(obj.getInt("nCid"));
											checkBuild
													.setType(2);
										}

										checkBuild.setX(obj.getInt("X"));
										checkBuild.setY(obj.getInt("Y"));
										checkBuild.setName(obj
												.getString("sName"));
										checkBuild.setCityCode(obj
												.getString("sCityCode"));
										checkBuild.setCityName(obj
												.getString("sCityName"));

										checkList[i].setName(obj
												.getString("sNickName"));
										checkList[i].setBuild(checkBuild);
										checkList[i].setMessage(obj.getString("sContent"));
										checkList[i].setTime(obj.getString("sDate"));
										checkList[i].setType(obj.getInt("nType"));
									}

									Bundle extra = new Bundle();
									extra.putInt("TotalNum", totalNums);
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_FOOT_PRINT, checkList,
											extra);
									return;
								} else { // 没有数据
									// Zero records are a normal outcome, so STATE_FOOT_PRINT_NULL
									// goes to onSNSDataFinished with no data rather than to
									// onSNSDataError.
									snsListener.onSNSDataFinished(
											SNSListener4Data.STATE_FOOT_PRINT_NULL, null, null);
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FOOT_PRINT, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FOOT_PRINT,
										data.getString("codeMsg")); // 服务拒绝，系统维护之类的
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_FOOT_PRINT, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					// A parse failure in any single list entry discards the whole page; here the
					// listener is told before the stack trace is printed.
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_FOOT_PRINT,
							"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取自己所有的乌鸦列表
	 * 
	 */
	public void requireGiftList(final SNSData4User snsUser,
			final int pageIndex, final int pageSize) {
		new Thread() {
			@Override
			public void run() {
				try {
					// nums is the total count passed back as TotalNum, while the array length
					// comes from the list returned for this page.
					String url = "http://api.mapservice.example//API.ashx?REQ=U_L_DigCrowyList"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", snsUser.getId());
					jsonUrl.put("pageIndex", pageIndex);
					jsonUrl.put("pageSize", pageSize);
					try {
						url = url + URLEncoder.encode(jsonUrl.toString(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int totalNums = data.getInt("nums"); // 数据个数
								if (totalNums > 0) { // 有数据
									SNSData4Gift[] giftList = null;

									JSONArray jArray = null;
									int curLen = 0;
									jArray = data.getJSONArray("list");
									curLen = jArray.length();
									giftList = new SNSData4Gift[curLen];

									for (int i = 0; i < curLen; i++) {
										SNSData4Gift gift = new SNSData4Gift();
										// Each element is cast to MyJSONObject, so this relies on
										// the parsed reply holding MyJSONObject elements inside
										// arrays; any other element type throws
										// ClassCastException, which the JSONException catch below
										// does not cover.
										MyJSONObject jOb = (MyJSONObject) jArray
												.get(i);
										gift.setId(jOb.getInt("sDid"));
										gift.setName(jOb.getString("sName"));
										gift.setMessage(jOb.getString("sContent"));
										gift.setTime(jOb.getString("sTime"));
										giftList[i] = gift;
									}

									Bundle extra = new Bundle();
									extra.putInt("TotalNum", totalNums);
									snsListener.onSNSDataFinished(SNSListener4Data.ACTION_DONE_GIFT_LIST,
													giftList, extra);
									return;
								} else {
									// An empty list is a normal finish reported with
									// STATE_GIFT_LIST_NULL and no data.
									snsListener.onSNSDataFinished(
											SNSListener4Data.STATE_GIFT_LIST_NULL, null, null);
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_GIFT_LIST, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_GIFT_LIST,
										data.getString("codeMsg")); // 服务拒绝，系统维护之类的
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_GIFT_LIST, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_GIFT_LIST,
							"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Deletes gifts by the id string given, sent unchanged as sDid; nothing here splits, checks or
	 * reformats it, so its format is whatever the server accepts.
	 */
	public void deleteGift(final SNSData4User snsUser, final String deleteIds) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//API.ashx?REQ=U_L_DigCrowyDelete"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", snsUser.getId());
					jsonUrl.put("sDid", deleteIds);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");

							// Success needs code 1 and status 1; status is read only when code is
							// 1, and code 1 with any other status falls to the last branch and
							// reports codeMsg as the error.
							if (code == 1 && data.getInt("status") == 1) { // 删除成功
								snsListener.onSNSDataFinished(
										SNSListener4Data.ACTION_DONE_GIFT_DELETE,
										null, null);
							} else if (code == -2) { // safekey错误
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_GIFT_DELETE,
										"登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_GIFT_DELETE,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_GIFT_DELETE,
									"连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_GIFT_DELETE,
							"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 请求个人中心的其他信息,调用的是PersonInfo
	 * 
	 * @param user
	 *            用户
	 * @param cityCode
	 *            城市ID
	 */
	public void requireUserCenterExtra(final SNSData4User user,
			final String cityCode) {

		new Thread() {
			@Override
			public void run() {
				try {
					// Refreshes score and level on the user and gathers counts and the newest
					// footprint into one Bundle; no data array is passed to the listener.
					String url = "http://api.mapservice.example//API.ashx?REQ=U_P_PersonInfo"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", user.getId());
					jsonUrl.put("sCityCode", cityCode);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code"); // 返回数据
							if (code == 1) { // 连接了服务器
								// Score and level are written into user before the Bundle is
								// built, so they stay updated even if a later field fails to
								// parse.
								int score = data.getInt("nScore");
								user.setIntegral(score);
								int level = data.getInt("nLevel");
								user.setLevel(level);

								/** 处理服务器返回的其他信息 */
								Bundle extra = new Bundle();
								// FootNum and DigNum are always present in the extra; NewestCheck
								// and City are added only when there is a newest footprint.
								extra.putInt("FootNum", data.getInt("Fnums"));
								extra.putInt("DigNum", data.getInt("Dnums"));
								String name = data.getString("sContent");
								// An empty sContent means no newest footprint. nType 0 builds a
								// BusinessEntityData and any other value a BusinessCompanyData;
								// either is stored with putSerializable, which requires
								// BusinessData to be Serializable.
								if (!"".equals(name)) { // 不为空,有最新的足迹
									BusinessData bd = null;
									if (data.getInt("nType") == 0) { // 实体店
										bd = new BusinessEntityData();
									} else {
										bd = new BusinessCompanyData();
									}
									bd.setName(name);
									bd.setId(data.getInt("ID"));
									bd.setX(data.getInt("X"));
									bd.setY(data.getInt("Y"));
									extra.putSerializable("NewestCheck", bd);
									extra.putString("City",
											data.getString("sCityCode"));
								}
								snsListener
										.onSNSDataFinished(
												SNSListener4Data.ACTION_DONE_USER_CENTER_EXTRA,
												null, extra);
								return;
							} else if (code == -2) { // safekey错误
								requireSafeKey(user);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_CENTER_EXTRA,
										"登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_USER_CENTER_EXTRA,
										data.getString("codeMsg")); // 服务拒绝，系统维护之类的
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_USER_CENTER_EXTRA,
									"连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					snsListener
							.onSNSDataError(
									SNSListener4Data.STATE_ERROR_USER_CENTER_EXTRA,
									"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 添加一个收藏
	 * 
	 * @param user
	 *            用户
	 * @param cityCode
	 *            城市ID
	 * @param title
	 *            目标标题
	 * @param x
	 *            X坐标,没有就传2147483647,此时不发送坐标
	 * @param y
	 *            Y坐标,没有就传2147483647,此时不发送坐标
	 * @param id
	 *            目标ID,为0时不发送
	 * @param type
	 *            收藏类型
	 * @param content
	 *            描述内容
	 */
	public void favAdd(final SNSData4User user, final String cityCode,
			final String title, final int x, final int y, final int id,
			final int type, final String content) {
		new Thread() {
			@Override
			public void run() {
				try {
					// flag is raised before either branch builds its request. A non-null content
					// switches to POST with CONSTANT_URL_POST and sends sContent in field p; a
					// null content sends everything URL-encoded in the query and omits sContent.
					flag = true;
					MyJSONObject data;
					if (content != null) {
						String url = "http://api.mapservice.example//API.ashx?REQ=U_L_FavCollectAdd" + CONSTANT_URL_POST();
						JSONObject jsonUrl = new JSONObject();
						jsonUrl.put("nUid", user.getId());
						jsonUrl.put("sCityCode", cityCode);
						jsonUrl.put("nType", type);
						jsonUrl.put("sContent", content);
						if (title != null) {
							jsonUrl.put("sTitle", title);
						}
						// An id of 0 means no target, so nTypeID is left out of the request.
						if (id != 0) {
							jsonUrl.put("nTypeID", id);
						}
						// Integer.MAX_VALUE marks a missing coordinate: X and Y are sent only when
						// both differ from it, so x 100 with y MAX_VALUE sends neither.
						if ((x != Integer.MAX_VALUE && y != Integer.MAX_VALUE)) {
							jsonUrl.put("X", x);
							jsonUrl.put("Y", y);
						}
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("p", jsonUrl
								.toString()));
						data = getDataFromSer(url, params);
					} else {
						String url = "http://api.mapservice.example//API.ashx?REQ=U_L_FavCollectAdd"
								+ CONSTANT_URL();
						JSONObject jsonUrl = new JSONObject();
						jsonUrl.put("nUid", user.getId());
						jsonUrl.put("sCityCode", cityCode);
						jsonUrl.put("nType", type);
						if (title != null) {
							jsonUrl.put("sTitle", title);
						}
						if (id != 0) {
							jsonUrl.put("nTypeID", id);
						}
						if ((x != Integer.MAX_VALUE && y != Integer.MAX_VALUE)) {
							jsonUrl.put("X", x);
							jsonUrl.put("Y", y);
						}
						try {
							url = url
									+ URLEncoder.encode(jsonUrl.toString(),
											"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						data = getDataFromSer(url);
					}

					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int status = data.getInt("status");
								if (status == 1) { // 收藏成功
									// 收藏返回的id放入extra中
									int favId = data.getInt("nFid");
									Bundle extra = new Bundle();
									extra.putInt("FavId", favId);
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_FAV_ADD, null,
											extra);
								} else if (status == -1) {
									// Status -1 reports a duplicate, and every other status but 1
									// a generic failure.
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_FAV_ADD,
											"收藏添加重复...");
								} else { // 收藏失败
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_FAV_ADD,
											"添加到收藏失败...");
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(user);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FAV_ADD, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FAV_ADD,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_FAV_ADD, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_FAV_ADD,
							"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 删除一条收藏信息
	 * 
	 * @param user
	 *            用户
	 * @param favId
	 *            收藏id
	 */
	public void delFav(final SNSData4User user, final int favId) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Deletes one favorite by its id, as returned by favAdd or reported by isFaved
					// and requireFavList; any status other than 1 is reported as a failure.
					String url = "http://api.mapservice.example//API.ashx?REQ=U_L_FavCollectDelete"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", user.getId());
					jsonUrl.put("nFid", favId);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int status = data.getInt("status");
								if (status == 1) { // 删除收藏成功
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_FAV_DEL, null,
											null);
								} else { // 删除失败
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_FAV_DEL,
											"删除收藏失败...");
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(user);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FAV_DEL, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FAV_DEL,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_FAV_DEL, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_FAV_DEL,
							"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 判断是否已收藏
	 * 
	 * @param user
	 *            用户
	 * @param belongId
	 *            所属商家/景点的ID
	 * @param favType
	 *            收藏类型
	 * @param cityCode
	 *            城市ID
	 */
	public void isFaved(final SNSData4User user, final int belongId,
			final int favType, final String cityCode) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Both outcomes use ACTION_DONE_FAV_CHECK: an extra holding FavId means
					// already saved, a null extra means not. Only code 1 produces a callback; a
					// null reply, any other code including -2, or a parse error ends with no
					// callback, and requireSafeKey is never called here.
					String url = "http://api.mapservice.example//API.ashx?REQ=U_L_ISFAVCOLLECT"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", user.getId());
					jsonUrl.put("nTypeId", belongId);
					jsonUrl.put("nType", favType);
					jsonUrl.put("sCityCode", cityCode);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int status = data.getInt("status");
								if (status == 1) { // 是已收藏
									Bundle extra = new Bundle();
									extra.putInt("FavId", data.getInt("nFid"));
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_FAV_CHECK, null, extra);
								} else { // 还未收藏
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_FAV_CHECK, null,
											null);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取用户的所有收藏
	 * 
	 * @param user
	 *            针对的用户
	 */
	public void requireFavList(final SNSData4User user,
			final String cityCode) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.mapservice.example//API.ashx?REQ=U_L_FavCollectList"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", user.getId());
					// nType and pageIndex are fixed at 0 here, so only that page is ever
					// requested.
					jsonUrl.put("nType", 0);
					jsonUrl.put("pageIndex", 0);
					jsonUrl.put("sCityCode", cityCode);
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int nums = data.getInt("nums");
								if (nums > 0) { // 有收藏
									// The array is sized by nums and the loop reads nums entries,
									// so a nums larger than the returned list makes getJSONObject
									// fail and the whole request is reported as a parse error.
									// Coordinates here use lowercase x and y, unlike the X and Y
									// that favAdd sends.
									SNSData4Fav[] favs = new SNSData4Fav[nums];
									JSONArray jArray = data.getJSONArray("list");
									for (int i = 0; i < nums; i++) {
										JSONObject jOb = jArray.getJSONObject(i);
										SNSData4Fav singleFav = new SNSData4Fav();
										singleFav.setId(jOb.getInt("nFid"));
										singleFav.setBelongId(jOb.getInt("nTypeId"));
										singleFav.setCityCode(jOb.getString("sCityCode"));
										singleFav.setCityName(jOb.getString("sCityName"));
										singleFav.setName(jOb.getString("sTitle"));
										singleFav.setContent(jOb.getString("sContent"));
										singleFav.setType(jOb.getInt("nType"));
										singleFav.setX(jOb.getInt("x"));
										singleFav.setY(jOb.getInt("y"));
										favs[i] = singleFav;
									}
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_FAV_LIST, favs, null);
									return;
								}
								// Reached only when nums is not positive, since the success path
								// returns first; an empty list is a normal finish.
								snsListener.onSNSDataFinished(SNSListener4Data.STATE_FAV_LIST_NULL, null, null);
							} else if (code == -2) { // safekey错误
								requireSafeKey(user);
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FAV_LIST, "登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_FAV_LIST,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_FAV_LIST,
									"连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_FAV_LIST,
							"数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		}.start();
	}

	// /////////////////////////////////////////第三方同步
	/**
	 * 同步第三方博客(新浪)
	 * 
	 * @param req
	 *            未使用
	 * @param type
	 *            未使用
	 * @param name
	 *            用户名
	 * @param pwd
	 *            密码
	 */

	public void blogSyn(final SNSData4User snsUser, final int req,
			final int type, final String name, final String pwd) {
		new Thread() {
			@Override
			public void run() {
				// req and type are never read. The shared error text is reused for status 0, a
				// null reply and parse failures, status -1 means a wrong account or password, and
				// other statuses produce no callback.
				String error = "同步帐号失败,请重试...";
				try {
					String url = "http://api.mapservice.example//API.ashx?REQ=T_Sina_Bind"
							+ CONSTANT_URL_POST();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", snsUser.getId());
					jsonUrl.put("sUserName", name);
					// Name and password travel in the POST field p with the user id, not in the
					// query string.
					jsonUrl.put("sUserPwd", pwd);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p", jsonUrl.toString()));
					flag = true;
					MyJSONObject data = getDataFromSer(url, params);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int status = data.getInt("status");
								if (status == 1) { // 验证成功
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_SINA_SYN, null, null);
								} else if (status == 0) { // 发送失败
									snsListener
											.onSNSDataError(
													SNSListener4Data.STATE_ERROR_BLOG_SYN,
													error);
								} else if (status == -1) { // 用户名和密码不匹配
									snsListener
											.onSNSDataError(
													SNSListener4Data.STATE_ERROR_BLOG_SYN,
													"帐户或密码错误,请重试...");
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(snsUser);
								snsListener
										.onSNSDataError(
												SNSListener4Data.STATE_ERROR_BLOG_SYN,
												"登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_BLOG_SYN,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_BLOG_SYN, error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BLOG_SYN,
							error);
				}
			}
		}.start();
	}

	/**
	 * 解除和第三方账户的同步
	 * 
	 * @param snsUser
	 *            目标用户
	 * @param req
	 *            未使用
	 * @param type
	 *            未使用
	 */
	public void cancelSyn(final SNSData4User snsUser, final int req,
			final int type) {
		new Thread() {
			@Override
			public void run() {
				// Unbinds with only the user id, sent in the query string. Failures reuse
				// STATE_ERROR_BLOG_SYN, so a listener tells a failed unbind from a failed bind
				// only by which call it made; status -1 means no account was bound, and other
				// statuses produce no callback.
				String error = "解绑失败,请重试...";
				try {
					String url = "http://api.mapservice.example//API.ashx?REQ=T_Sina_UnBind"
							+ CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", snsUser.getId());
					try {
						url = url
								+ URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) { // 执行了
								int status = data.getInt("status");
								if (status == 1) { // 删除成功
									snsListener.onSNSDataFinished(
											SNSListener4Data.ACTION_DONE_CANCEL_SYN_SINA, null, null);
								} else if (status == 0) { // 删除失败
									snsListener
											.onSNSDataError(
													SNSListener4Data.STATE_ERROR_BLOG_SYN,
													error);
								} else if (status == -1) { // 用户未绑定
									snsListener.onSNSDataError(
											SNSListener4Data.STATE_ERROR_BLOG_SYN,
											"该用户未绑定!");
								}
							} else if (code == -2) { // safekey错误
								requireSafeKey(snsUser);
								snsListener
										.onSNSDataError(
												SNSListener4Data.STATE_ERROR_BLOG_SYN,
												"登录已超时,请重新尝试...");
							} else {
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_BLOG_SYN,
										data.getString("codeMsg"));
							}
						} else {
							snsListener.onSNSDataError(
									SNSListener4Data.STATE_ERROR_BLOG_SYN, error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BLOG_SYN,
							error);
				}
			}
		}.start();
	}
}
