/*
 * Shared base for the SNS screens' logic: it holds the context, view, data and bundle that it
 * exposes through SNSView, and it receives service results through SNSListener4Data. Results can
 * arrive on a service worker thread. For that reason, outcomes are posted to mHandler, which shows
 * error text as a Toast and forwards action codes to the registered SNSCallBack4Action. The
 * progress dialog is dismissed whenever a result or an error arrives. Pressing a button on the
 * dialog cancels the pending display through the service.
 */
package com.valvaria.sns;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

public abstract class SNSLogic4Base implements SNSView, SNSListener4Data,
		DialogInterface.OnClickListener {

	public static final int ID_RESEND_BUTTON = 900;

	protected Context context;
	protected AlertDialog aDialog;
	protected SNSData sData;
	protected Bundle bundle;
	protected View mView;
	protected SNSService service;
	protected ProgressDialog mProgress;
	/**
	 * Starts in view mode; showByDialog switches it to dialog mode, and nothing here switches it
	 * back.
	 */
	protected int showType = SHOW_TYPE_VIEW;

	protected SNSCallBack4Action callBack4Action;

	public SNSLogic4Base(Context context) {
		super();
		this.context = context;
	}

	public SNSLogic4Base(Context context, SNSData sData) {
		super();
		this.context = context;
		this.sData = sData;
	}

	public SNSLogic4Base(Context context, View mView, SNSData sData) {
		super();
		this.context = context;
		this.mView = mView;
		this.sData = sData;
	}

	public SNSLogic4Base(Context context, View mView) {
		super();
		this.context = context;
		this.mView = mView;
	}

	public void setCallBack4Action(SNSCallBack4Action callBack4Action) {
		this.callBack4Action = callBack4Action;
	}

	/**
	 * Does nothing when no callback is set; otherwise mHandler delivers the code later, so
	 * onActionDone runs on the handler's thread, not the caller's.
	 */
	protected void actionDone(int actionType) {
		if (callBack4Action != null) {
			mHandler.sendMessage(mHandler.obtainMessage(
					WHAT_ACTION_CALLBACK, actionType, 0));
		}
	}

	/**
	 * 将SNS的界面模块设为对话框显示方式
	 * 
	 */
	@Override
	public void showByDialog() {
		showType = SHOW_TYPE_DIALOG;
	}

	// 正常的消息流程
	private static final int WHAT_ACTION_CALLBACK = 1;
	// 错误的消息流程
	protected static final int WHAT_SEND_MSG2UI = 2;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * that thread must have a Looper; the Toast and the callbacks run there.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_ACTION_CALLBACK) {
				// Reads callBack4Action at delivery time and passes this logic object as the
				// SNSView.
				callBack4Action.onActionDone(msg.arg1, SNSLogic4Base.this);
			} else if (msg.what == WHAT_SEND_MSG2UI) {
				// The text travels under the key MSG, set by sendMsgToMainUIFromSubThread.
				Bundle b = msg.peekData();
				if (b != null)
					Toast.makeText(context, b.getString("MSG"),
							Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void sendMsgToMainUIFromSubThread(int handleWhat, String msg) {
		// A null message is dropped, so an error that has no text only dismisses the progress
		// dialog.
		if (msg != null) {
			Message m = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("MSG", msg);
			m.setData(bundle);
			m.what = handleWhat;
			mHandler.sendMessage(m);
		}
	}

	@Override
	public SNSData getData() {
		return this.sData;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public void onSNSDataError(int erroType, String msg) {
		// A subclass override of either callback that skips super leaves the progress dialog open.
		dismissProgress();
		sendMsgToMainUIFromSubThread(WHAT_SEND_MSG2UI, msg);
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		dismissProgress();
	}

	protected void dismissProgress() {
		// Setting the field to null makes repeated calls harmless, since later results find no
		// dialog to dismiss.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * 这里处理当正在请求数据的时候,若按退出键,则做进度框的处理
	 * 
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only buttons of the progress dialog are handled; clicks from other dialogs that share
		// this listener are ignored.
		if (dialog == mProgress) {
			dialog.dismiss();
			// Without a service, the dialog is still dismissed and nothing else happens.
			if (this.service != null)
				this.service.unShowData();
		}
	}

}
