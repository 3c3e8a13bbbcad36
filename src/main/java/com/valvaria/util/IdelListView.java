/*
 * Adds page-by-page loading to a ListView. When scrolling stops at the bottom and fewer items are
 * loaded than the known total, it asks the caller for the next page through IdelListViewCallBack.
 * A lock plus a pending-message check keep only one request in flight. The caller must end each
 * request with dataLoaded(), which refreshes the adapter and advances the page, or with
 * dataUnLoaded(), which only releases the lock so the same page is asked for again.
 */
package com.valvaria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valvaria.activity.R;

public class IdelListView implements OnScrollListener {
	private ListView mListView;
	private View mFootView;
	private int mPageNum;
	private int mTotalNum;
	private Context mContext;
	private boolean isRefreshFoot = false;
	private BaseAdapter mAdapter;
	private IdelListViewCallBack mCallBack;
	
	private boolean locked;
	private static final int RELOAD_DATA = 1;
	private static final int RELOAD_ALL_FINISH = 2;
	private static final int RELOAD_DATA_FINISH = 3;
	private boolean hint ;

	/**
	 * The footer is added only if more items remain than the adapter holds at construction;
	 * resetTotalNum never adds it later.
	 */
	public IdelListView(Context content, int totalNum, int startPageNum,
			ListView listView, BaseAdapter adapter,
			IdelListViewCallBack callback) {
		this.mTotalNum = totalNum;
		this.mPageNum = startPageNum;
		this.mListView = listView;
		this.mAdapter = adapter;
		this.mContext = content;
		this.mFootView = LayoutInflater.from(content).inflate(
				R.layout.more_load, null);
		this.mCallBack = callback;
		if (mTotalNum > mAdapter.getCount()) {
			mListView.addFooterView(mFootView);
		}

		mListView.setOnScrollListener(this);
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that creates this object, and
	 * that thread must have a Looper.
	 */
	private Handler mListViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RELOAD_DATA:
				mCallBack.onReloadData(mPageNum);
				break;
			case RELOAD_ALL_FINISH:
				mListView.removeFooterView(mFootView);
				if (hint == false) {
					Toast.makeText(mContext, "已达最后一页", Toast.LENGTH_SHORT).show();
					hint = true;
				}
				break;
			case RELOAD_DATA_FINISH:
				mAdapter.notifyDataSetChanged();
				// The page advances only after a successful load. With startPageNum 2, the first
				// request asks for page 2 and the next for page 3.
				mPageNum++;
				locked = false;
				break;
			}
		}
	};

	public void dataLoaded() {
		mListViewHandler.sendEmptyMessage(RELOAD_DATA_FINISH);
    }

	public void dataUnLoaded() {
		locked = false;
	}

	public void resetTotalNum(int totalnum) {
		mTotalNum = totalnum;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so the bottom counts as reached once the footer is
		// visible. An empty list also matches, since 0 + 0 == 0.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// 说明已经滑动到最底部
			isRefreshFoot = true;
		} else {
			isRefreshFoot = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {// 不滚动的时候，并且滚动到底的时候
			if (mAdapter.getCount() < mTotalNum) {// 可以继续加载
				if (mListViewHandler.hasMessages(RELOAD_DATA)) {
					// 上次请求还未结束
					return;
				}
				if (locked) {
					return;
				}
				locked = true;
				mListViewHandler.sendEmptyMessage(RELOAD_DATA);
			} else {// 已经加载完毕
				// The footer is removed and the toast shown only when the total is above 10.
				if (mTotalNum > 10) {
					mListViewHandler.sendEmptyMessage(RELOAD_ALL_FINISH);
				}
			}
		}
	}

	public interface IdelListViewCallBack {
		void onReloadData(int pagenum);
	}
}
