/*
 * Downloads a new client package from the URL in the launching intent, shows progress, and then
 * opens the system installer on the saved file. ClientDownLoadTask does the network and file work
 * off the main thread and publishes a percentage to the progress bar. It returns the length on
 * success or null on any failure. A null result, or a confirmed cancel, sets the failed result
 * code and finishes. The back key and the cancel button both open the same confirmation dialog,
 * whose wording depends on the UPDATE_MUST flag.
 */
package com.valvaria.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.service.CityMapService;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ClientUpdateActivity extends BusinessActivity {
	private ProgressBar progressBar;
	private ClientDownLoadTask task;
	private boolean mustUpdateClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setContentView(R.layout.client_download);
		Intent intent = getIntent();
		final String clientURL = intent.getStringExtra("CLIENT_URL");
		// Tips are appended as a numbered list, so two tips give "1.first" and "2.second" on
		// separate lines.
		String[] tips = intent.getStringArrayExtra("CLIENT_TIP");
		if(tips != null){
			TextView tipsView = (TextView)findViewById(R.id.tips);
			for(int i=0;i<tips.length;i++){
				String st = (i+1)+"."+tips[i]+"\n";
				tipsView.setText(tipsView.getText() + st);
			}
		}
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelHint();
			}

		});
		// Only chooses which cancel warning is shown.
		mustUpdateClient = intent.getBooleanExtra("UPDATE_MUST", false);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		task = new ClientDownLoadTask();
		task.execute(clientURL);
	}
	
	private void downloadClientFailed(){
		setResult(Constant.RESULT_CODE_CLIENT_DOWNLOAD_FAILED);
		Toast.makeText(this, "新版本更新失败...", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private void downloadClientCanceled(){
		setResult(Constant.RESULT_CODE_CLIENT_DOWNLOAD_FAILED);
		// cancel(true) may interrupt the download thread. A cancelled AsyncTask does not call
		// onPostExecute, so this finish is the only exit on that path.
		task.cancel(true);
		finish();
	}
	
	private void downloadClientSuccess(){
		//安装下载好的新客户端
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// Points the installer at the same path the task wrote to, with the package-archive MIME
		// type.
		intent.setDataAndType(Uri.fromFile(new File(MapUtil.getSoftewarePath())), "application/vnd.android.package-archive");  
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first press of a held back key opens the dialog; repeats fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			cancelHint();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void cancelHint() {
		String hint = "你确定要取消版本更新下载吗?";
		if(mustUpdateClient){
			hint = "确定取消更新下载吗?这样会导致程序也退出...";
		}
		CommonUtil.showConfirmDialg(ClientUpdateActivity.this,
				"取消版本更新",
				hint,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface arg0, int arg1) {
						downloadClientCanceled();
					}
				}, null);
	}
	
	class ClientDownLoadTask extends AsyncTask<String,Integer,Long>{
		private ClientDownLoadHttpService service = new ClientDownLoadHttpService();
		@Override
		protected Long doInBackground(String... params) {
			// A null connection skips straight to returning null, which is reported as failure.
			HttpURLConnection hc = service.download(params[0]);
			if (hc != null) {
				InputStream update_is = null;
				BufferedInputStream update_bis = null;
				FileOutputStream update_os = null;
				BufferedOutputStream update_bos = null;
				try {
					if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						int contentLen = hc.getContentLength();
						// An empty body counts as failure, and the finally block still closes the
						// streams and disconnects.
						if (contentLen == 0) {
							return (null);
						}
						update_is = hc
								.getInputStream();
						update_bis = new BufferedInputStream(update_is,
								2048);
						File cityMapFile = new File(
								MapUtil.getSoftewarePath());
						// Any earlier file is deleted and recreated, so the append-mode stream
						// starts on an empty file.
						if (cityMapFile.exists()) {
							cityMapFile.delete();
						}
						cityMapFile.createNewFile();
						update_os = new FileOutputStream(
								cityMapFile, true);
						update_bos = new BufferedOutputStream(
								update_os, 2048);
						byte byteInfo[] = new byte[2048];
						int i = 0;
						int readLen = 0;
						int tempPrecent = 0;
						while ((readLen = update_bis
								.read(byteInfo)) != -1) {
							i += readLen;
							update_bos
									.write(byteInfo, 0,
											readLen);
							update_bos.flush();
							// Percent of contentLen read so far; for example, 2048 of 10240 bytes
							// gives 20.
							tempPrecent = (int) (((float)i / (float)contentLen) * 100);
							publishProgress(tempPrecent);
						}
						// The length serves only as a non-null success marker for onPostExecute.
						return (long)contentLen;
					}
				} catch (IOException e) {
				} finally {
					// Runs on every exit from the try, including the early returns, so streams are
					// closed and the connection is dropped.
					try {
						if (update_bis != null) {
							update_bis.close();
						}
						if (update_is != null) {
							update_is.close();
						}
						if (update_bos != null) {
							update_bos.close();
						}
						if (update_os != null) {
							update_os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					hc.disconnect();
				}
			}
			// Reached for non-200 responses and after an IOException, and both are reported as
			// failure.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
		}
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if(result != null){
				downloadClientSuccess();
			} else {
				downloadClientFailed();
			}
		}
	}
	
	class ClientDownLoadHttpService extends CityMapService{
		/**
		 * Reuses openMyConnection from CityMapService and returns null if opening throws.
		 */
		HttpURLConnection download(String url){
			HttpURLConnection connection = null;
			try {
				connection = openMyConnection(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return connection;
		}
	}
}
