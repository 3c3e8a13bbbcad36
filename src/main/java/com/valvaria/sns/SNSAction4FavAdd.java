/*
 * Adds a named favourite point from a dialog. The constructor stores x and y, which are later
 * passed unchanged to the service. The OK button checks that the trimmed name is not empty. It
 * then shows the progress bar and calls favAdd on a new SNSService4User with the fixed values 0, 6
 * and null. Results come back through onSNSDataFinished or onSNSDataError, and favAddHandler
 * replays them on the thread that built this action. On error the bar hides and the dialog stays
 * open for a retry; on success a toast shows and the dialog closes.
 */
package com.valvaria.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvaria.activity.R;
import com.valvaria.vo.CityConfig;

public class SNSAction4FavAdd extends SNSLogic4User
{
	private int x,y;
	private ProgressBar pb;
	
	public SNSAction4FavAdd(Context context ,int x,int y)
	{
		super(context);
		
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Field initializers run before the constructor body, so this handler exists before any
	 * service call can reach it.
	 */
	private Handler favAddHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == STATE_ERROR_FAV_ADD)
			{
				pb.setVisibility(View.INVISIBLE);
			}
			else if(msg.what == ACTION_DONE_FAV_ADD)
			{
				Toast.makeText(context, "添加收藏成功...",Toast.LENGTH_SHORT).show();
				aDialog.dismiss();
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public View inflateView() 
	{
		// A new view is inflated on every call, so pb always points at the bar in the dialog
		// currently shown.
		mView = LayoutInflater.from(context).inflate(R.layout.user_fav_add_dialog, null);
		
		final EditText favNameInput = (EditText)mView.findViewById(R.id.favName);
		Button ok = (Button)mView.findViewById(R.id.ok);
		Button cancel = (Button)mView.findViewById(R.id.cancel);
		pb = (ProgressBar)mView.findViewById(R.id.progressBar);
		
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String favName = favNameInput.getText().toString().trim();
				// Only whitespace was entered if trim leaves an empty string, so "  " is rejected
				// here and no request is sent.
				if("".equals(favName))
				{
					Toast.makeText(context, "请输入收藏点的备注名称...",Toast.LENGTH_SHORT).show();
				}
				else
				{
					pb.setVisibility(View.VISIBLE);
					
					// A new service is made per tap; double-tapping OK sends two requests, since
					// nothing disables the button.
					service = new SNSService4User(SNSAction4FavAdd.this);
					((SNSService4User)service).favAdd(SNSData4User.getSNSSelfUser()
													,CityConfig.CITY_CONFIG.cityCode
													,favName
													,x
													,y
													,0
													,6
													,null);
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				aDialog.dismiss();
			}
		});
		
		return mView;
	}

	@Override
	public void showByDialog() 
	{
		aDialog = new AlertDialog.Builder(context).setView(inflateView())
												  .setInverseBackgroundForced(true)
												  .show();
	}
	
	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) 
	{
		super.onSNSDataFinished(dataType, snsData, extra);
		if(dataType == ACTION_DONE_FAV_ADD)
		{
			favAddHandler.sendEmptyMessage(dataType);
		}
	}

	@Override
	public void onSNSDataError(int erroType, String msg) {
		super.onSNSDataError(erroType, msg);
		if(erroType == STATE_ERROR_FAV_ADD)
		{
			favAddHandler.sendEmptyMessage(erroType);
		}
	}

}
