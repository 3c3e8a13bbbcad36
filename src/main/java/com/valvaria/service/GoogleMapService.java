/*
 * Asks a remote JSON location service for the coordinates of one cell tower or one Wi-Fi access
 * point, and does it on a new background thread so the call returns at once. The request body is
 * one JSON object that holds either cell-tower fields or a Wi-Fi MAC address. When
 * CityMapService.apnType is CMWAP or UNIWAP, the HTTP client is routed through a fixed proxy. The
 * reply's location latitude and longitude go to the listener's onGPSReceived, and any exception
 * goes to onErrorOccured, both called on the worker thread.
 */
package com.valvaria.service;

import com.valvaria.listener.GoogleMapListener;
import com.valvaria.util.CommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapService {

	/**
	 * Must be non-null, because both the success path and the catch block call it without a check.
	 */
	private GoogleMapListener gmListener = null;
	
	public GoogleMapService(GoogleMapListener gmListener){		
		this.gmListener = gmListener;
	}
	
	/**
	 * The lock is held only while the thread is created and started, so calls made in quick
	 * succession run their requests at the same time and their callbacks can arrive in any order.
	 */
	public void requireLocaitonFromGoogleAPI(final int cid, final int lac,final int mcc,final int mnc,final String macAddress){
		synchronized (this) {
			new Thread(){
				public void run() {
					DefaultHttpClient client = null;
					InputStreamReader in = null;
					BufferedReader br = null;
					try {
						client = new DefaultHttpClient();
						HttpPost post = null;
						
						// Both branches post to the same URL, and only the route differs: the WAP
						// APN types add a default proxy to the client parameters.
						if(CityMapService.apnType == CommonUtil.ConnectType.CMWAP ||
								CityMapService.apnType == CommonUtil.ConnectType.UNIWAP){
							post = new HttpPost("http://www.google.com/loc/json");
							HttpHost proxy = new HttpHost("10.0.0.172",80);
							client.getParams().setParameter("http.route.default-proxy", proxy);
						}else{
							post = new HttpPost("http://www.google.com/loc/json");
						}
						post.setHeader("Content-Type", "application/json");
						
						JSONObject holder = new JSONObject();
						holder.put("version", "1.1.0");
						holder.put("host", "maps.google.com");
						holder.put("home_mobile_country_code", mcc);
						holder.put("home_mobile_network_code", mnc);
						holder.put("request_address", true);
						holder.put("address_language", "en-us");
					
						JSONObject tower = new JSONObject();
						JSONArray towerArray = new JSONArray();
						// A null macAddress selects a cell-tower lookup built from cid, lac, mcc
						// and mnc, and a non-null one selects a Wi-Fi lookup. Each sends a
						// one-element array.
						if(macAddress == null){
							tower.put("cell_id", cid);
							System.out.println("CID=="+cid);
							System.out.println("lac=="+lac);
							tower.put("location_area_code", lac);
							tower.put("mobile_country_code", mcc);
							tower.put("mobile_network_code", mnc);
							tower.put("age", 0);
							towerArray.put(tower);
							holder.put("cell_towers", towerArray);
						}else{
							// Colons become hyphens, so "00:1a:2b:3c:4d:5e" is sent as
							// "00-1a-2b-3c-4d-5e".
							String rightAddress = macAddress.replaceAll(":", "-");
							tower.put("mac_address", rightAddress);
							tower.put("age", 0);
							towerArray.put(tower);
							holder.put("wifi_towers", towerArray);
						}
						
						
						StringEntity se = new StringEntity(holder.toString());
						post.setEntity(se);
						HttpResponse resp = client.execute(post);
						HttpEntity entity = resp.getEntity();
						in=new InputStreamReader(entity.getContent());
						br=new BufferedReader(in);
						// Lines are joined without separators, which keeps the JSON text intact.
						StringBuffer sb = new StringBuffer();
						String result = br.readLine();
						while(result != null){
							sb.append(result);
							result = br.readLine();
						}
						
						//远程通讯外网，则解析具体信息
						JSONObject logJson = new JSONObject(sb.toString());
						JSONObject locationJson = (JSONObject) logJson.get("location");
						// A missing location key, or a value that is not a Double, throws here,
						// and the catch below reports that as a failure.
						double latitude = (Double) locationJson.get("latitude");
						double longitude = (Double) locationJson.get("longitude");
						gmListener.onGPSReceived(latitude, longitude);
					} catch (Exception e) {
						e.printStackTrace();
						// Error code 0 is the only code this class sends.
						gmListener.onErrorOccured(0, "获取定位信息失败!");
					} finally{
						try {
							if(in!=null)in.close();
							if(br!=null)br.close();
						} catch (IOException e) {
							
						}
						// Each thread builds its own client, so shutting down its connection
						// manager releases that request's connections.
						if(client!=null)client.getConnectionManager().shutdown();
					}
				}
			}.start();
		}
	}
	
}
