/*
 * Shows one gift's name, content and time, taken from the launching intent. The delete button asks
 * the service to delete the gift by id. On ACTION_DONE_GIFT_DELETE, the screen returns the deleted
 * GiftId with RESULT_CODE_GIFT_LIST_CHANGED and closes.
 */
package com.valvaria.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvaria.activity.R;
import com.valvaria.util.Constant;
import com.valvaria.util.WindowProgress;

/**
 * 宝贝明细页
 */
public class SNSActivity4UserGiftDetail extends SNSActivity implements View.OnClickListener
{
	private int giftId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_gift_detail);
		TextView giftNameTv = (TextView) this.findViewById(R.id.giftName);
		TextView giftContentTv = (TextView) this.findViewById(R.id.giftContent);
		TextView timeTv = (TextView) this.findViewById(R.id.time);
		this.findViewById(R.id.del).setOnClickListener(this);
		Intent intent = this.getIntent();
		String giftName = intent.getStringExtra("GiftName");
		String giftContent = intent.getStringExtra("GiftContent");
		String time = intent.getStringExtra("Time");
		// Defaults to 0 when the intent has no GiftId extra.
		giftId = intent.getIntExtra("GiftId", 0);
		giftNameTv.setText(giftName);
		giftContentTv.setText(giftContent);
		timeTv.setText(time);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.del)
		{
			// The progress window and the service are created on first use, because onCreate does
			// not set them.
			if(wProgress == null)
			{
				wProgress = new WindowProgress(this);
			}
			wProgress.showProgress();
			if(service == null)
			{
				service = new SNSService4User(this);
			}
			((SNSService4User) service).deleteGift(SNSData4User.getSNSSelfUser(),giftId+"");
		}
	}
	
	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) 
	{
		super.onSNSDataFinished(dataType, snsData, extra);
		// The returned GiftId and result code let the calling list react to the deletion.
		if(dataType == ACTION_DONE_GIFT_DELETE)
		{
			this.sendMsgToMainUIFromSubThread("删除宝贝成功...");
			Intent intent = new Intent();
			intent.putExtra("GiftId", giftId);
			setResult(Constant.RESULT_CODE_GIFT_LIST_CHANGED, intent);
			finish();
		}
	}
}
