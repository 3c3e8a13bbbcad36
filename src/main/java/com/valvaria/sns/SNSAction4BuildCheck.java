/*
 * Runs the confirm-then-send flow for checking in at, or watching, a building. inflateView builds
 * the prompt, and showByDialog puts it in aDialog. The confirm button calls check(), which shows a
 * progress row and sends the request through a SNSService4Building. The service reports back
 * through onSNSDataFinished or onSNSDataError. Both forward to checkHandler, so widget updates run
 * on the Looper thread that created this object. On success a second dialog shows the returned
 * message.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaria.activity.R;
import com.valvaria.listener.BusinessDataListener;
import com.valvaria.vo.CityConfig;

public class  SNSAction4BuildCheck extends SNSLogic4Building
implements View.OnClickListener{

	private int checkType;
	private int placeType;
	private EditText input;
	private SNSData4Building checkedBuild;
	private  Button confirm;
	private Context context;
	
	/**
	 * Built with the no-argument Handler, so it binds to the Looper of the thread that constructs
	 * this action; results that arrive from the service are replayed there.
	 */
	private Handler checkHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) 
		{
			// On failure the prompt stays open: confirm is made clickable again and the progress
			// row is removed, so the user can retry.
			if(msg.what==STATE_ERROR_BUILD_CHECK)
			{
				confirm.setClickable(true);
				LinearLayout loadLay = (LinearLayout)mView.findViewById(R.id.snsBuildCheckLoadLay);
				loadLay.removeAllViews();
			}
			else if(msg.what== ACTION_DONE_BUILD_CHECK)
			{
				// The prompt dialog closes first, then a separate success dialog opens, because
				// the two use different layouts.
				aDialog.dismiss();
				String returnMsg = msg.peekData().getString("MSG");
				
				View successView = LayoutInflater.from(context)
										.inflate(R.layout.sns_view_build_check_success, null);
				String remind = context.getString(R.string.build_look_success);
				// A checkType of 7 swaps in the check-in success string and the check tag image;
				// every other type keeps the onlooker string.
				if(checkType==7)
				{
					remind = context.getString(R.string.build_check_success);
					ImageView checkImg = (ImageView)successView.findViewById(R.id.snsBuildCheckImg);
					checkImg.setImageResource(R.drawable.tag_check_no_title);

				}
				((TextView)successView.findViewById(R.id.snsBuildCheckHint))
													.setText(remind);
				((TextView)successView.findViewById(R.id.snsBuildCheckMsg)).setText(returnMsg);
				
				final AlertDialog sd = new AlertDialog.Builder(context)
								.setView(successView)
								.setInverseBackgroundForced(true)
								.show();
				
				successView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sd.dismiss();

					}
				});
				
				// Runs as soon as the success dialog is shown, not when the user closes it, and
				// uses the same action code for both check types.
				actionDone(SNSCallBack4Action.ACTION_DONE_CHECKIN);
			}
		}
	};
	
	public SNSAction4BuildCheck(Context context,SNSData sData,int checkType , int placeType) 
	{
		super(context,sData);
		this.context = context;
		this.checkType = checkType;
		this.placeType = placeType;
		// The cast means sData must be a SNSData4Building, or construction throws
		// ClassCastException.
		checkedBuild = (SNSData4Building)sData;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View inflateView() 
	{
		// The view is inflated only once and reused. The hint, image and listeners below are
		// reapplied on every call, so the confirm and input fields always point at this view.
		if(mView==null)
		{
			mView = LayoutInflater.from(context)
					.inflate(
							R.layout.sns_view_build_check, null);
		}
		TextView tv = (TextView)mView.findViewById(R.id.snsBuildCheckHint);
		
		// The prompt reads "check in at <name>?" for type 7 and "watch <name>?" for any other
		// type.
		if(checkType==7)
		{
			tv.setText("你想在"+checkedBuild.getName()+"签到吗?");
			ImageView tagImg = (ImageView)mView.findViewById(R.id.snsBuildCheckImg);
			tagImg.setImageResource(R.drawable.tag_check_no_title);
		}
		else
		{
			tv.setText("你想在"+checkedBuild.getName()+"强势围观吗?");
		}
		
		confirm = (Button)mView.findViewById(R.id.snsBuildCheckOk);
		confirm.setOnClickListener(this);
		
		mView.findViewById(R.id.snsBuildCheckCancel).setOnClickListener(this);
		
		input = (EditText)mView.findViewById(R.id.snsBuildCheckMsg);
		return mView;
	}
	
	@Override
	public void showByDialog() 
	{
		super.showByDialog();
		aDialog = new AlertDialog.Builder(context)
					.setView(inflateView())
					.setInverseBackgroundForced(true)
					.show();

	}
	
	private void check()
	{
		// Disabled until the error path re-enables it, so repeated taps cannot send duplicate
		// requests while one is in flight.
		confirm.setClickable(false);
		int title = R.string.build_checking;
		if(checkType==8)
		{
			title = R.string.build_looking;
		}
		
		// A new service is made on each confirm and kept in the inherited field, so the cancel
		// button can call unShowData on the latest one.
		service = new SNSService4Building(this);
		
		View pb = LayoutInflater.from(context).inflate(R.layout.sns_cell_progress_bar, null);
		TextView hint = (TextView)pb.findViewById(R.id.progressBarHint);
		hint.setText(title);
		
		LinearLayout loadLay = (LinearLayout)mView.findViewById(R.id.snsBuildCheckLoadLay);
		// The old progress row is cleared before the new one is added, so a retry never stacks two
		// rows.
		loadLay.removeAllViews();
		
		loadLay.addView(pb);
		
		String message = input.getText().toString().trim();
		// The building id goes into the third argument for an entity and the fourth for a company,
		// with the other slot 0. For example, company id 42 is sent as (…, 0, 42, message,
		// checkType, 0). Any other placeType sends nothing.
		if(placeType == BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY)
		{
			((SNSService4Building)service).buildCheckIn(SNSData4User.getSNSSelfUser()
												 ,CityConfig.CITY_CONFIG.cityCode
												 ,checkedBuild.getId()
												 ,0
												 ,message
												 ,checkType
												 ,0);
		}
		else if(placeType==BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY)
		{
			((SNSService4Building)service).buildCheckIn(SNSData4User.getSNSSelfUser()
					 ,CityConfig.CITY_CONFIG.cityCode
					 ,0
					 ,checkedBuild.getId()
					 ,message
					 ,checkType
					 ,0);
		}
	}

	@Override
	public void onClick(View view) 
	{
		final int vId = view.getId();
		if(vId==R.id.snsBuildCheckOk)
		{
			check();
		}
		else if(vId==R.id.snsBuildCheckCancel)
		{
			if(service!=null)
			{
				service.unShowData();
			}
			aDialog.dismiss();
		}
	}
	
	@Override
	public void onSNSDataFinished(int dataType, final SNSData[] snsData, Bundle extra)
	{
		super.onSNSDataFinished(dataType, snsData, extra);
		if(dataType == ACTION_DONE_BUILD_CHECK)
		{
			// Only the first element is read, so the service must return at least one
			// SNSData4Check for this data type.
			SNSData4Check check = (SNSData4Check)snsData[0];
			
			Message message = new Message();
			message.what = ACTION_DONE_BUILD_CHECK;
			
			Bundle bundle = new Bundle();
			bundle.putString("MSG", check.getMessage());
			bundle.putInt("DATA", check.getBuild().getId());
			message.setData(bundle);
			
			checkHandler.sendMessage(message);
		}
	}

	@Override
	public void onSNSDataError(int erroType, String msg) 
	{
		super.onSNSDataError(erroType, msg);
		if(erroType==STATE_ERROR_BUILD_CHECK)
		{
			checkHandler.sendEmptyMessage(STATE_ERROR_BUILD_CHECK);
		}
	}
}
