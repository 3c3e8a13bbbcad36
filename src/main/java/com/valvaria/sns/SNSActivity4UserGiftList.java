/*
 * Shows the signed-in user's gifts as a paged list, ten per request through SNSService4User, and
 * lets the user open one gift or mark several for deletion. Service replies arrive in
 * onSNSDataFinished, which appends rows to dataList and then posts a message to
 * userGiftListHandler. The first reply creates the adapter and IdelListView; later replies only
 * tell IdelListView that a page has loaded. dataList is shared by the adapter, the click handlers
 * and the delete flow, and each row's checked flag decides which gift ids are sent for deletion.
 */
package com.valvaria.sns;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.R;
import com.valvaria.util.Constant;
import com.valvaria.util.IdelListView;
import com.valvaria.util.WindowProgress;

import java.util.ArrayList;

public class SNSActivity4UserGiftList extends SNSActivity implements AdapterView.OnItemClickListener,IdelListView.IdelListViewCallBack,View.OnClickListener {
	private ListView mListView;
	
	private Button editBt;
	
	private IdelListView mIdelListView;
	/**
	 * Page number handed to IdelListView; page 1 is requested in onCreate, so initListView moves
	 * it to 2 first.
	 */
	private int startPageNum = 1;
	/**
	 * Total reported with the first page, lowered by one for each gift removed here and pushed
	 * back into mIdelListView.
	 */
	private int totalNum;
	
	private ArrayList<ViewHolder> dataList;
	
	private GiftListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_gift_list);
		
		mListView = (ListView)this.findViewById(R.id.digList);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		
		editBt = (Button) this.findViewById(R.id.edit);
		editBt.setOnClickListener(this);
		// The tag, not the button image, is what onClick compares to choose between entering edit
		// mode ("Edit") and deleting ("Del").
		editBt.setTag("Edit");
		wProgress = new WindowProgress(this);
		wProgress.showProgress();
		dataList = new ArrayList<ViewHolder>();
		service = new SNSService4User(this);
		((SNSService4User)service).requireGiftList(SNSData4User.getSNSSelfUser(),startPageNum,10);
		
	}

	private Handler userGiftListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_DONE_GIFT_LIST){
				Bundle data = (Bundle)msg.obj;
				// mIdelListView is still null only for the first page, so only that reply's
				// TotalNum sizes the list.
				if(mIdelListView == null){
					totalNum = data.getInt("TotalNum");
					initListView(totalNum);
				}else{
					mIdelListView.dataLoaded();
				}
			}else if(msg.what == ACTION_DONE_GIFT_DELETE){
				SNSActivity4UserGiftList.this.setResult(Constant.RESULT_CODE_GIFT_LIST_CHANGED);
				Toast.makeText(SNSActivity4UserGiftList.this, "宝贝删除成功...", Toast.LENGTH_SHORT).show();
				// Removing shifts later rows down, so the index restarts at 0 after each removal:
				// with A(checked), B, C(checked) it removes A, rescans B, reaches C, removes it
				// and ends with only B.
				for(int i = 0;i < dataList.size();){
					if(dataList.get(i).isChecked()){
						dataList.remove(i);
						totalNum --;
						i = 0;
					}else{
						i ++;
					}
					
				}
				mIdelListView.resetTotalNum(totalNum);
				editBt.setTag("Edit");
				editBt.setBackgroundResource(R.drawable.head_edit_sel);
				// Leaving edit mode redraws the rows, and setData clears the checked flag of every
				// row it binds while edit is false.
				mAdapter.cancel2Edit();
			}
		}
	};
	
	class ViewHolder{
		private SNSData4Gift gift;
		public SNSData4Gift getGift() {
			return gift;
		}
		public void setGift(SNSData4Gift gift) {
			this.gift = gift;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		private boolean checked;
	}
	
	/**
	 * Runs once, on the first page's reply, after that page's rows are already in dataList; the
	 * activity passes itself as the IdelListViewCallBack whose onReloadData requests further
	 * pages.
	 */
	private void initListView(int totalNum) {
		startPageNum = 2;
		mAdapter = new GiftListAdapter();
		mIdelListView = new IdelListView(this,totalNum,startPageNum,mListView,mAdapter,this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] data, Bundle extra) {
		super.onSNSDataFinished(dataType, data, extra);
		if(dataType == STATE_GIFT_LIST_NULL){
			this.sendMsgToMainUIFromSubThread("你还没有一件宝贝，赶快去参加挖宝行动吧...");
		}else if(dataType == ACTION_DONE_GIFT_LIST){
			// The Runnable either runs at once or is queued on the main looper ahead of the
			// handler message below, so the handler always finds this page already in dataList;
			// mAdapter is still null for the first batch, which is only stored.
			runOnUiThread(new Runnable(){
				public void run(){
					for(int i = 0 ;i < data.length;i ++){
						ViewHolder vh = new ViewHolder();
						vh.setGift((SNSData4Gift) data[i]);
						dataList.add(vh);
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			
			Message msg = this.userGiftListHandler.obtainMessage();
			msg.obj = extra;
			msg.what = dataType;
			this.userGiftListHandler.sendMessage(msg);
		}else if(dataType == ACTION_DONE_GIFT_DELETE){
			// The delete reply carries no payload; the handler works out what was removed from the
			// checked flags still set in dataList.
			this.userGiftListHandler.sendEmptyMessage(dataType);
		}
	}

	@Override
	public void onSNSDataError(int erroType, String msg) {
		super.onSNSDataError(erroType, msg);
		// Only gift-list failures are handled, and before the first page arrives mIdelListView is
		// null, so nothing is reset.
		if(erroType == STATE_ERROR_GIFT_LIST){
			if(mIdelListView != null){
				mIdelListView.dataUnLoaded();
			}
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SNSData4Gift selectedGift = dataList.get(position).getGift();
		Intent intent = new Intent(this,SNSActivity4UserGiftDetail.class);
		intent.putExtra("GiftName", selectedGift.getName());
		intent.putExtra("GiftContent", selectedGift.getMessage());
		intent.putExtra("Time", selectedGift.getTime());
		intent.putExtra("GiftId", selectedGift.getId());
		this.startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Constant.RESULT_CODE_GIFT_LIST_CHANGED){
			// 从宝贝详情页面返回，移除已删除的宝贝
			this.setResult(Constant.RESULT_CODE_GIFT_LIST_CHANGED);
			// The detail screen returns the id of the gift it deleted; the matching row is dropped
			// from dataList and from the total.
			int delGiftId = data.getIntExtra("GiftId", 0);
			for(int i = 0;i < dataList.size();i ++){
				if(dataList.get(i).getGift().getId() == delGiftId){
					dataList.remove(i);
					totalNum --;
					mIdelListView.resetTotalNum(totalNum);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	// 重新更新
	@Override
	public void onReloadData(int pageNum) {
		((SNSService4User)service).requireGiftList(SNSData4User.getSNSSelfUser(),pageNum,10);
	}
	
	

	class GiftListAdapter extends BaseAdapter{
		private boolean edit;
		
		public void set2Edit(){
			edit = true;
			this.notifyDataSetChanged();
		}
		public void cancel2Edit(){
			edit = false;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			final ViewHolder viewHolder = dataList.get(position);
			if(convertView == null){
				// Whether the row view is new or recycled, setData rebinds every field, so nothing
				// from a previous position is left behind.
				view = LayoutInflater.from(SNSActivity4UserGiftList.this).inflate(R.layout.user_gift_list_adapter_cell, null);
				setData(position,viewHolder,view);
			}else{
				setData(position,viewHolder,convertView);
				view = convertView;
			}
			return view;
		}
		
		private void setData(int pos,final ViewHolder viewHolder,View view){
			SNSData4Gift gift = viewHolder.getGift();
			TextView checkName = (TextView)view.findViewById(R.id.giftName);
			TextView checkContent = (TextView)view.findViewById(R.id.giftContent);
			TextView time = (TextView)view.findViewById(R.id.time);
			// Rows are numbered from 1 by position, e.g. position 0 holding gift "Ring" shows "1.
			// Ring".
			checkName.setText(""+(pos + 1) + ". " + gift.getName());
			checkContent.setText(gift.getMessage());
			time.setText(gift.getTime());
			
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
			
			// The listener is replaced on every bind, before the setChecked calls below, so a
			// recycled checkbox writes only to the holder of the row it now shows, and those
			// setChecked calls echo back into that same holder.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					viewHolder.setChecked(isChecked);
				}});
			if(edit){
				view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(viewHolder.isChecked());
			}else{
				view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				cb.setChecked(false);
				cb.setVisibility(View.GONE);
				// Outside edit mode every bound row is unchecked, so a later delete does not pick
				// up selections from an earlier edit session.
				viewHolder.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With an empty list the button does nothing, so edit mode cannot be entered with nothing
		// to delete.
		if(v.getId() == R.id.edit && dataList.size() != 0){
			if(((String)v.getTag()).equals("Edit")){
				v.setTag("Del");
				v.setBackgroundResource(R.drawable.head_del_sel);
				mAdapter.set2Edit();
			}else{
				String delIds = "";
				for(int i = 0;i < dataList.size();i ++){
					if(dataList.get(i).isChecked()){
						// Each checked id is put in front with a trailing "|": checked ids 5 then
						// 9 build "5|" and then "9|5|".
						delIds = "" +dataList.get(i).getGift().getId() + "|" + delIds; 
					}
				}
				if(delIds.equals("")){
					Toast.makeText(this, "请选择你要删除的宝贝...", Toast.LENGTH_SHORT).show();
				}else{
					if(wProgress == null){
						wProgress = new WindowProgress(this);
					}
					wProgress.showProgress();
					((SNSService4User)service).deleteGift(SNSData4User.getSNSSelfUser(), delIds);
				}
			}
		}
	}

	
}
