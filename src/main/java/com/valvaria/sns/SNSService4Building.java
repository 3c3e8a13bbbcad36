/*
 * Sends a check-in and fetches the list of check-ins for a place, each request on its own new
 * thread, and reports back only through the listener given to the constructor. Each method puts
 * its parameters into a JSONObject, URL-encodes it onto the request URL plus CONSTANT_URL(), sets
 * the inherited flag to true and calls getDataFromSer. It goes on only if flag is still true after
 * that call. Results reach onSNSDataFinished and failures reach onSNSDataError, both called on the
 * worker thread.
 */
package com.valvaria.sns;

import android.os.Bundle;

import com.valvaria.util.MyJSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSService4Building extends SNSService{

	public SNSService4Building(SNSListener4Data snsListener) {
		super(snsListener);
	}

	/**
	 * 签到请求
	 * @param snsUser 用户信息
	 * @param sCityCode 所属城市编码
	 * @param oID 签到位置的或签到对象。相当于bID
	 * @param cID 发用户微博时，签到的企业ID 
	 * @param msg 签到时说的一两句话
	 * @param checkType 签到类型[自动签0,手动签1]
	 * @param is_syn 是否需要同步到微博[1同步|0不同步]
	 */
	public void buildCheckIn(final SNSData4User snsUser,final String sCityCode,
			final int oID,final int cID,final String msg,final int checkType,final int is_syn){
		new Thread(){
			public void run(){
				try {
					String url = "http://sns.example//?REQ=U_L_CheckIn"+CONSTANT_URL();
					JSONObject jsonUrl=new JSONObject();
					jsonUrl.put("uID", snsUser.getId());
					jsonUrl.put("sCityCode", sCityCode);
					// A value of -1 for oID or cID leaves that key out of the request entirely.
					if(oID!=-1){
						jsonUrl.put("oID", oID);
					}
					if(cID!=-1){
						jsonUrl.put("cID", cID);
					}
					jsonUrl.put("msg", msg);
					jsonUrl.put("type", checkType);
					jsonUrl.put("flag", is_syn);
					
					// If UTF-8 encoding throws, url keeps only the base part and the request still
					// goes out without its parameters.
					try {
						url+= URLEncoder.encode(jsonUrl.toString(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Set before the call so that, if flag is false once getDataFromSer returns,
					// no callback fires at all.
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if(flag){
						if(data!=null){
							// Code 1 means the server handled the request, -2 is a login timeout,
							// and any other code passes the server's codeMsg to the listener.
							int code = data.getInt("code");
							if (code == 1 ) {
								int status = data.getInt("status");
								// On success the listener gets a one-element array whose check
								// holds only a building with the returned oID and the prompt text.
								// Status -1, -2 and -3 map to fixed messages, and any other status
								// reports nothing.
								if (status == 1) {
									String prompt = data.getString("prompt");
									// This local oID is the id the server returned and hides the
									// oID parameter.
									int oID = data.getInt("oID");
									SNSData4Check[] d=new SNSData4Check[1];
									
									SNSData4Check check = new SNSData4Check();
									SNSData4Building build = new SNSData4Building();
									build.setId(oID);
									check.setBuild(build);
									check.setMessage(prompt);
									d[0] =check;
									snsListener.onSNSDataFinished(SNSListener4Data.ACTION_DONE_BUILD_CHECK,d, null);
								} else {
									String error;
									if(status==-1){
										error="该签到位置不存在（无该实体或者企业）";
										snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK,  error);
									}else if(status==-2){
										error="签到语有有非法字符";
										snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK, error);
									}else if(status==-3){
										error="签到过快";
										snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK,error);
									}
								}
							} else if (code == -2) {
								// requireSafeKey runs before the timeout error is reported.
								requireSafeKey(snsUser);
								snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK, "登录已超时,请重新尝试...");
							} else {
								String codeMsg = data.getString("codeMsg");
								snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK, codeMsg);
							}
						}else{
							snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_BUILD_CHECK, "数据解析出错,请重试...");
				}
			}
		}.start();
	}
	
	/**
	 * 获取签到列表
	 * @param entityId 实体ID
	 * @param companyId 企业ID
	 * @param cityCode 所属城市编码
	 */
	public void requireCheckList(final int entityId,final int companyId,final String cityCode,
			final int pageNum,final int pageSize){
		new Thread(){
			public void run(){
				try {
					String url = "http://sns.example//?REQ=U_L_WHOCOMEPASS"+CONSTANT_URL();
					JSONObject jsonUrl=new JSONObject();
					jsonUrl.put("sCityCode", cityCode);
					// Only ids above zero are sent, so 0 and negative values both leave the key
					// out.
					if(entityId>0){
						jsonUrl.put("nOid", entityId);
					}
					if(companyId>0){
						jsonUrl.put("nCid", companyId);
					}
					jsonUrl.put("pageIndex", pageNum);
					jsonUrl.put("pageSize", pageSize);
					
					
					try {
						url+= URLEncoder.encode(jsonUrl.toString(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if(flag){
						if(data!=null){
							int code = data.getInt("code");
							if (code == 1) {
								int nums = data.getInt("nums");
								
								// A zero count goes through onSNSDataFinished as
								// STATE_CHECK_LIST_NULL with no array, not as an error.
								if(nums>0){
									JSONArray list = data.getJSONArray("list");
									final int len = list.length();
									final SNSData4Check[] checkList = new SNSData4Check[len];
									for(int i=0;i<len;i++){
										// Each list element is cast to MyJSONObject, and the array
										// is filled in the server's order.
										MyJSONObject checkJO = (MyJSONObject) list.get(i);
										SNSData4Check check = new SNSData4Check();
										check.setName(checkJO.getString("U_UserName"));
										check.setMessage(checkJO.getString("CCM_Content"));
										check.setTime(checkJO.getString("SUBACTL_DATE"));
										check.setType(checkJO.getInt("SUBACTL_Type"));
										checkList[i] = check;
									}
									
									// TotalNum is the server's nums, read separately from the
									// array length, along with the sName and sContent fields.
									Bundle extra = new Bundle();
									extra.putInt("TotalNum",nums);
									String lordName = data.getString("sName");
									extra.putString("LordName",lordName);
									String lordContent = data.getString("sContent");
									extra.putString("LordContent",lordContent);
									
									snsListener.onSNSDataFinished(SNSListener4Data.ACTION_DONE_CHECK_LIST, checkList,extra);
								}else{
									snsListener.onSNSDataFinished(SNSListener4Data.STATE_CHECK_LIST_NULL,null,null);
								}
								
							} else {
								String codeMsg = data.getString("codeMsg");
								snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_CHECKLIST, codeMsg);
							}
						}else{
							snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_CHECKLIST, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					snsListener.onSNSDataError(SNSListener4Data.STATE_ERROR_CHECKLIST, "数据解析出错,请重试...");
				}
			}
		}.start();
	}
}
