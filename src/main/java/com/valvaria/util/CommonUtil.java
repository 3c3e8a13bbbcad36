/*
 * Static helpers with no shared state, used across the app. The first group sets up mobile
 * networking: it detects the APN type and opens an HTTP connection through the carrier's WAP
 * proxy. Then come little-endian int and byte conversion, a UTF-16 BOM prefix, an alphanumeric
 * character transform and MD5 hex digests. A segment-and-rectangle test and screen metric helpers
 * follow. The last group builds and shows progress, confirm and choice dialogs, returning each one
 * already on screen so the caller can dismiss it later.
 */
package com.valvaria.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 通用工具:接入点类型,WAP连接,字节转换,加密,几何判断,屏幕和对话框
 */
public class CommonUtil {

	/** 接入点类型,只有CMWAP和UNIWAP走运营商网关 */
	public enum ConnectType {
		CMNET, CMWAP, UNIWAP
	}

	/**
	 * The 62-character output alphabet of Encode. Its length is the modulus applied to every
	 * character.
	 */
	private static final String ALPHANUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/** 由当前网络的APN名判断接入点类型,wifi,无网络及其他都按CMNET */
	public static ConnectType getCurrentUsedAPNType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// With no connectivity service, no active network, a non-mobile network such as wifi, or
		// no APN name, the answer falls back to CMNET.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null)
			return ConnectType.CMNET;
		// The name is lower-cased so "CMWAP" and "cmwap" both match. "3gwap" is grouped with
		// "uniwap" as UNIWAP.
		String apn = info.getExtraInfo().toLowerCase();
		if (apn.equals("cmwap"))
			return ConnectType.CMWAP;
		if (apn.equals("uniwap") || apn.equals("3gwap"))
			return ConnectType.UNIWAP;
		return ConnectType.CMNET;
	}

	/** 经运营商WAP网关(与CityMapService同一代理)的连接,未连接 */
	public static HttpURLConnection requestHttpByWap(String url) throws IOException {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		return (HttpURLConnection) new URL(url).openConnection(proxy);
	}

	/** 小端序 */
	public static byte[] Int2Byte(int v) {
		// Lowest byte first. 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, which byteArray4ToInt
		// turns back into the same int.
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** 小端序,读b[0..3] */
	public static int byteArray4ToInt(byte[] b) {
		// Each byte is masked with 0xFF so a negative byte does not sign-extend. Without it, a
		// byte of -1 would spread 0xFFFFFFFF over the higher bytes. Only b[0] to b[3] are read, so
		// b needs at least 4 bytes.
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	/** 加上UTF-16LE的BOM,以便new String(..., "UTF-16")解码 */
	public static byte[] bytesToUTF16Bytes_addHead(byte[] raw) {
		// The result is always two bytes longer than raw. raw must hold little-endian UTF-16 code
		// units: {0x41, 0x00} becomes {0xFF, 0xFE, 0x41, 0x00}, which decodes to "A".
		byte[] result = new byte[raw.length + 2];
		result[0] = (byte) 0xFF;
		result[1] = (byte) 0xFE;
		System.arraycopy(raw, 0, result, 2, raw.length);
		return result;
	}

	/** 以key变换data(原地,长度不变),结果只含字母和数字 */
	public static void Encode(char[] key, char[] data) {
		// An empty key leaves data untouched. This return also keeps i % key.length from dividing
		// by zero.
		if (key.length == 0)
			return;
		// The key repeats over data through i % key.length. For key {'a'} (97) and data {'0'}
		// (48), (48 + 97) % 62 = 21, which gives 'L'.
		for (int i = 0; i < data.length; i++)
			data[i] = ALPHANUM.charAt((data[i] + key[i % key.length]) % ALPHANUM.length());
	}

	/** 32位小写十六进制 */
	public static String MD5Encryption(String s) {
		try {
			// The string is hashed as UTF-8 bytes, so the same text gives the same digest on any
			// default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run; it is
			// rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isENOrDigit(String s) {
		// Null and the empty string both give false, because the pattern needs at least one
		// character. Only ASCII letters and digits match.
		return s != null && s.matches("[A-Za-z0-9]+");
	}

	/** 线段是否与矩形相交(Liang-Barsky) */
	public static boolean isLineCrossRect(int x1, int y1, int x2, int y2, int left, int top, int right, int bottom) {
		// p holds the segment's direction against each of the four edges, and q holds the start
		// point's distance to that edge.
		double[] p = { x1 - x2, x2 - x1, y1 - y2, y2 - y1 };
		double[] q = { x1 - left, right - x1, y1 - top, bottom - y1 };
		// t0 and t1 bound the part of the segment, between 0 (start) and 1 (end), that lies inside
		// the rectangle. For (0,0)-(10,0) with left 5, right 8, top -1 and bottom 1, they narrow
		// to 0.5 and 0.8, so the result is true.
		double t0 = 0, t1 = 1;
		for (int i = 0; i < 4; i++) {
			// A zero p means the segment runs parallel to that edge. A negative q then puts it
			// wholly outside, so it cannot cross.
			if (p[i] == 0) {
				if (q[i] < 0)
					return false;
			} else {
				double t = q[i] / p[i];
				if (p[i] < 0)
					t0 = Math.max(t0, t);
				else
					t1 = Math.min(t1, t);
				// Once the entering bound passes the leaving bound, no part of the segment is
				// inside.
				if (t0 > t1)
					return false;
			}
		}
		return true;
	}

	public static float convertDip2Pixel(Context ctx, int dip) {
		// Multiplies by the display density: 10 dip at density 1.5 gives 15.0 pixels. The result
		// is not rounded.
		return dip * ctx.getResources().getDisplayMetrics().density;
	}

	/** {宽, 高}像素 */
	public static int[] getScreenSize(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the default display's metrics through the activity's window manager, so the size
		// is the one the display reports, not the size of the window.
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static ProgressDialog showWaitingDialg(Context ctx, String title, String msg) {
		// Indeterminate and already shown on return; the caller keeps the dialog and must dismiss
		// it.
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setTitle(title);
		pd.setMessage(msg);
		pd.setIndeterminate(true);
		pd.show();
		return pd;
	}

	/** 取消按钮回调l,dialog即返回的对话框 */
	public static ProgressDialog showDownLoadingDailog(Context ctx, int titleRes, int msgRes,
			DialogInterface.OnClickListener l) {
		// The title is a resource id and the message is resolved from its resource before it is
		// set. The only button is the negative one, and l receives its clicks.
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setTitle(titleRes);
		pd.setMessage(ctx.getString(msgRes));
		pd.setIndeterminate(true);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", l);
		pd.show();
		return pd;
	}

	public static AlertDialog showConfirmDialg(Context ctx, String title, String msg,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// Shown before it is returned; both buttons have fixed labels and the given listeners.
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
	}

	/** 各部分非空时才设置 */
	public static AlertDialog showChooiceDialg(Context ctx, String title, String msg, String posText,
			String negText, View view, DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
		// Each part is added only when it is non-null. A listener whose button text is null is
		// dropped, so that button does not appear.
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		if (title != null)
			b.setTitle(title);
		if (msg != null)
			b.setMessage(msg);
		if (view != null)
			b.setView(view);
		if (posText != null)
			b.setPositiveButton(posText, pos);
		if (negText != null)
			b.setNegativeButton(negText, neg);
		return b.show();
	}
}
