/*
 * Base for the app's HTTP services: it sends requests to the city-map server and returns replies
 * as parsed JSON or raw bytes. The byte variant uses HttpURLConnection, and the JSON variants POST
 * through a fresh DefaultHttpClient per call. Both take the WAP route when the static apnType asks
 * for it. CONSTANT_URL supplies the shared query parameters that end in p=, and subclasses append
 * their encoded JSON after it. requireSafeKey logs a user in and stores the key that later feeds
 * vkey.
 */
package com.valvaria.service;

import android.os.Build;

import com.valvaria.sns.SNSData4User;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MyJSONObject;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.GPSInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CityMapService {

	/**
	 * Messages subclasses hand to listeners: ERROR_DATA for an unparsable reply, ERROR_NET when no
	 * reply object came back, and ERROR_NULL when zero rows were found.
	 */
	protected static final String ERROR_DATA = "数据解析出错,请重试...";
	protected static final String ERROR_NET = "连接服务器失败,请重试...";
	protected static final String ERROR_NULL = "没有查询到你所需要的结果...";
	protected static final String ERROR_SAFE_KEY = "登录已超时,请重新尝试...";
	
	/**
	 * Static, so one setting applies to every service; CMWAP and UNIWAP switch both request paths
	 * to the WAP route.
	 */
	public static CommonUtil.ConnectType apnType = CommonUtil.ConnectType.CMNET;
	
	/**
	 * Volatile because unShowData runs on a different thread from the worker that reads the flag
	 * after its request.
	 */
	public volatile boolean flag = true;
	
	/**
	 * Sent as the start of vkey and also decoded with the user's key to form the rest of it.
	 */
	protected String resKey = "RES_KEY_PLACEHOLDER";
	
	/**
	 * Returns the whole body only when it starts with the expected marker; a non-200 status, an
	 * empty body, a mismatch or an IOException all give null.
	 */
	protected byte[] getDataFromSer(String urlStr, int streamBufferSize, int bufferSize) {
		URL url = null;
		HttpURLConnection hc = null;
		InputStream is = null;
		BufferedInputStream input = null;
		try {
			if (CityMapService.apnType == CommonUtil.ConnectType.CMWAP
					|| CityMapService.apnType == CommonUtil.ConnectType.UNIWAP) {
				hc = CommonUtil.requestHttpByWap(urlStr);
			} else {
				url = new URL(urlStr);
				hc = (HttpURLConnection) url.openConnection();
			}
			if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int nLength = hc.getContentLength();
				// A Content-Length of 0 counts as no data and falls through to null.
				if (nLength != 0) {
					is = hc.getInputStream();
					input = new BufferedInputStream(is, streamBufferSize);
					// a chunked reply has no length (-1): the bytes are gathered as they come
					ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(nLength > 0 ? nLength : bufferSize);
					byte[] temp = new byte[bufferSize];
					while (true) {
						int readLen = input.read(temp);
						if (readLen == -1) {
							break;
						}
						bytesOut.write(temp, 0, readLen);
					}
					byte[] bytes = bytesOut.toByteArray();
					// valid payloads start with the UTF-16 marker "aladdin"
					byte[] key = new byte[Constant.STREAM_HEAD_BYTES_LEN];
					// Math.min keeps a body shorter than the header length from throwing in
					// arraycopy.
					System.arraycopy(bytes, 0, key, 0, Math.min(Constant.STREAM_HEAD_BYTES_LEN, bytes.length));
					if (new String(CommonUtil.bytesToUTF16Bytes_addHead(key), "UTF-16").equals("aladdin")) {
						return bytes;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Picks the route the same way as the byte variant of getDataFromSer and returns the
	 * connection unread; the caller owns it.
	 */
	protected HttpURLConnection openMyConnection(String cUrl) throws IOException {
		URL url = null;
		HttpURLConnection hc = null;
		if (CityMapService.apnType == CommonUtil.ConnectType.CMWAP
				|| CityMapService.apnType == CommonUtil.ConnectType.UNIWAP) {
			hc = CommonUtil.requestHttpByWap(cUrl);
		} else {
			url = new URL(cUrl);
			hc = (HttpURLConnection) url.openConnection();
		}
		return hc;
	}

	// WAP access points need the carrier gateway as proxy
	protected void chooseAPNType(DefaultHttpClient client) {
		if (CityMapService.apnType == CommonUtil.ConnectType.CMWAP
				|| CityMapService.apnType == CommonUtil.ConnectType.UNIWAP) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}
	
	/**
	 * Each request gets its own client with a 5 s connect timeout and a 15 s read timeout, plus
	 * the WAP proxy when needed.
	 */
	private DefaultHttpClient httpConnection() {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		chooseAPNType(httpclient);
		return httpclient;
	}

	/**
	 * Joins the lines without their line breaks and decodes them with the platform default
	 * charset.
	 */
	private MyJSONObject readData(HttpEntity entity) throws IOException, JSONException {
		InputStreamReader isReader = new InputStreamReader(entity.getContent());
		BufferedReader bufferReader = new BufferedReader(isReader, 2048);
		StringBuffer sb = new StringBuffer();
		String result = bufferReader.readLine();
		while (result != null) {
			sb.append(result);
			result = bufferReader.readLine();
		}
		return new MyJSONObject(sb.toString());
	}
	
	/**
	 * POSTs with no body, so all parameters ride in the query string, and returns parsed JSON. Any
	 * IO or JSON failure yields null, and the client is shut down in every case.
	 */
	protected MyJSONObject getDataFromSer(String url) {
		MyJSONObject data = null;
		InputStreamReader isReader = null;
		BufferedReader bufferReader = null;
		DefaultHttpClient httpclient = null;
		try {
			httpclient = httpConnection();
			HttpPost httpPost = new HttpPost(url);
			StringBuilder sb = new StringBuilder();
			// The User-Agent value is the product name and SDK level joined by a comma, so SDK 19
			// gives name,19.
			sb.append(Build.PRODUCT).append(",").append(String.valueOf(Build.VERSION.SDK_INT));
			httpPost.setHeader("User-Agent", sb.toString());
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			data = readData(entity);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (isReader != null) {
					isReader.close();
				}
				if (bufferReader != null) {
					bufferReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return data;
	}
	
	/**
	 * Same as the one-argument form, but it also sends postData as a UTF-8 form body.
	 */
	protected MyJSONObject getDataFromSer(String url, List<NameValuePair> postData) {
		MyJSONObject data = null;
		InputStreamReader isReader = null;
		BufferedReader bufferReader = null;
		DefaultHttpClient httpclient = null;
		try {
			httpclient = httpConnection();
			HttpPost httpPost = new HttpPost(url);
			StringBuilder sb = new StringBuilder();
			sb.append(Build.PRODUCT).append(",").append(String.valueOf(Build.VERSION.SDK_INT));
			httpPost.setHeader("User-Agent", sb.toString());
			httpPost.setEntity(new UrlEncodedFormEntity(postData,HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			data = readData(entity);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (isReader != null) {
					isReader.close();
				}
				if (bufferReader != null) {
					bufferReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return data;
	}

	/**
	 * Copies resStr into a char array, transforms it in place with CommonUtil.Encode and key, and
	 * returns it; a null key returns null.
	 */
	public final String getDecodedStr(String resStr, String key) {
		String str = null;
		if (key != null) {
			char[] desChar = new String(resStr).toCharArray();
			CommonUtil.Encode(key.toCharArray(), desChar);
			str = String.valueOf(desChar);
		}
		return str;
	}
	
	/**
	 * Works only while a request is in flight, since each search sets flag back to true before
	 * sending.
	 */
	public void unShowData(){
		flag = false;
	}
	
	/**
	 * vkey is resKey followed by the decoded key. A user with no key makes desKey null, and
	 * StringBuilder then writes the text null there.
	 */
	protected String CONSTANT_URL() {
		String desKey = getDecodedStr(resKey, SNSData4User.getSNSSelfUser().getKey());
		StringBuilder builder = new StringBuilder();
		builder.append("&operation=").append("OPERATION_KEY_PLACEHOLDER").append("&version=").append("3.2");
		builder.append("&vkey=").append(resKey).append(desKey);
		builder.append("&lng=").append(GPSInfo.getGPSInfo().getLng());
		builder.append("&lat=").append(GPSInfo.getGPSInfo().getLat());
		builder.append("&uid=").append(SNSData4User.getSNSSelfUser().getId()).append("&imei=").append(WindowParams.IMEI);
		builder.append("&p=");
		return builder.toString();
	}
	
	/**
	 * Same parameters without the trailing p=, for requests that carry p in a form body.
	 */
	protected String CONSTANT_URL_POST() {
		String desKey = getDecodedStr(resKey, SNSData4User.getSNSSelfUser().getKey());
		StringBuilder builder = new StringBuilder();
		builder.append("&operation=").append("OPERATION_KEY_PLACEHOLDER").append("&version=").append("3.2");
		builder.append("&vkey=").append(resKey).append(desKey);
		builder.append("&lng=").append(GPSInfo.getGPSInfo().getLng());
		builder.append("&lat=").append(GPSInfo.getGPSInfo().getLat());
		builder.append("&uid=").append(SNSData4User.getSNSSelfUser().getId()).append("&imei=").append(WindowParams.IMEI);
		return builder.toString();
	}
	
	/**
	 * Logs snsUser in on a new thread; when code and userStatus are both 1, it stores sKey and
	 * marks the user logged in. Any other reply, a null reply or a JSON error changes nothing and
	 * reports nothing to the caller.
	 */
	protected final void requireSafeKey(final SNSData4User snsUser) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.citymap.example//?REQ=U_P_Login" + "&operation="
							+ "OPERATION_KEY_PLACEHOLDER" + "&version=" + "3.2";
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("uName", snsUser.getName());
					jsonUrl.put("pwd", snsUser.getPassword());
					jsonUrl.put("imei", WindowParams.IMEI);
					// the password goes in the form body, not in the URL
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p", jsonUrl.toString()));
					MyJSONObject data = getDataFromSer(url, params);
					if (data != null) {
						int code = data.getInt("code");
						if (code == 1) {
							int status = data.getInt("userStatus");
							if (status == 1) {
								snsUser.setKey(data.getString("sKey"));
								snsUser.setLogin(true);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
