/*
 * Fetches an advertisement for a user, city and position on a background thread and reports it
 * through the SNSListener4Data given at construction. The request parameters go into the URL as
 * encoded JSON, and getDataFromSer reads the reply. On success, the banner image is downloaded and
 * decoded into an SNSData4Ad. Listener callbacks therefore run on that background thread.
 */
package com.valvaria.sns;

import android.graphics.BitmapFactory;

import com.valvaria.util.MyJSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告画面获取的服务类.
 * 
 */
public class SNSService4Ad  extends SNSService{

	public SNSService4Ad(SNSListener4Data snsListener) {
		super(snsListener);
	}
	
	/**
	 * 获取广告画面的信息
	 * 
	 * @param snsUser
	 * @param cityCode
	 * @param position
	 * @param type
	 */
	public void requireAd(final SNSData4User snsUser, final String cityCode,
			final int position, final String type) {
		// Returns at once; every network step and every listener call happens on this new thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// CONSTANT_URL() is appended before the JSON, so the encoded parameters always
					// end the query string.
					String url = "http://mapi.sample-host.example//?REQ=A_1_AD" + CONSTANT_URL();

					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("nUid", snsUser.getId());
					jsonUrl.put("sCityCode", cityCode);
					jsonUrl.put("nPostion", position);
					// The type argument is sent as the client version field.
					jsonUrl.put("sClientVersion", type);

					try {
						// Every Java platform supports UTF-8, so the catch below is not expected
						// to run; if it did, the URL would go out without the parameters.
						url += URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Set before the request and checked after it; if the inherited flag is false
					// once getDataFromSer returns, the reply is ignored and the listener hears
					// nothing.
					flag = true;
					// 请求服务器数据，获取'广告banner'信息
					MyJSONObject data = getDataFromSer(url);

					// 请求数据并且解释完毕,返回类型调用服务接口
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							// Code 1 with status 1 yields an ad and status 0 an error; any other
							// status sends no callback at all.
							if (code == 1) {
								int status = data.getInt("status");
								if (status == 1) {
									SNSData4Ad snsAd = new SNSData4Ad();
									snsAd.setCompanyId(data.getInt("nCid"));
									snsAd.setWebUri(data.getString("sUrl"));
									
									String uri = data.getString("imageFilePath");

									// 获取网络资源对象InputStream
									InputStream is = null;
									HttpURLConnection hc = null;
									try {
										// If the image URL is malformed or the connection fails,
										// is stays null; decodeStream(null) then returns null, so
										// the ad is still reported, without a bitmap.
										URL mUrl = new URL(uri);
										hc = (HttpURLConnection) mUrl
												.openConnection();
										is = hc.getInputStream();
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// 根据网络资源对象InputStream实例化一个Bitmap对象用于ImageView的显示
									snsAd.setBitmap(BitmapFactory
											.decodeStream(is));
									// The stream and connection are released after decoding; a
									// failed close is only logged.
									if (is != null) {
										try {
											is.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if (hc != null) {
										hc.disconnect();
									}
									// A missing nType throws JSONException here, after the
									// download, and ends in the parse error below instead of a
									// result.
									snsAd.setJumpType(data.getInt("nType"));

									SNSData4Ad[] snsAdlist = { snsAd };
									snsListener
											.onSNSDataFinished(
													SNSListener4Data.ACTION_DONE_GET_AD_PICTURE,
													snsAdlist, null);
								} else if (status == 0) {
									snsListener
											.onSNSDataError(
													SNSListener4Data.STATE_ERROR_GET_AD_PICTURE,
													"获取广告失败");
								}
							} else if (code == -2) {
								// Code -2 first calls requireSafeKey with the same user, then
								// reports a timeout error; the ad request itself is not retried.
								requireSafeKey(snsUser);
								snsListener
										.onSNSDataError(
												SNSListener4Data.STATE_ERROR_GET_AD_PICTURE,
												"登录已超时,请重新尝试...");
							} else {
								// Any other code passes the server's codeMsg straight to the
								// listener.
								snsListener.onSNSDataError(
										SNSListener4Data.STATE_ERROR_GET_AD_PICTURE,
										data.getString("codeMsg"));
							}
						} else {
							// A null reply from getDataFromSer is reported as a connection
							// failure.
							snsListener
									.onSNSDataError(
											SNSListener4Data.STATE_ERROR_GET_AD_PICTURE,
											"连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					// A missing or mistyped field in the reply lands here and is reported as a
					// parse error.
					e.printStackTrace();
					snsListener.onSNSDataError(
							SNSListener4Data.STATE_ERROR_GET_AD_PICTURE,
							"数据解析出错,请重试...");
				}
			}
		}.start();
	}
	
}
