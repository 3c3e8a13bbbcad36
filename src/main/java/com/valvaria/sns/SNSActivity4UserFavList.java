/*
 * Shows the signed-in user's saved favourites in two tabs. Entries of type 4, 5 and 6 go to the
 * point list, and every other type goes to the bus list. requireFavSer asks the service for the
 * list, passing the current city code. Results come back through onSNSDataFinished, which refills
 * both lists and then signals favListHandler to show the point tab. One FavListAdapter serves both
 * tabs by switching which list it points at. Taps and the context menu send each entry, by its
 * type, to a detail screen or the map, and deletions go through the service and back through the
 * same handler.
 */
package com.valvaria.sns;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.BusinessBusLineDetailActivity;
import com.valvaria.activity.BusinessBusStationDetailActivity;
import com.valvaria.activity.BusinessBusTransforDetailActivity;
import com.valvaria.activity.BusinessCompanyDetailActivity;
import com.valvaria.activity.BusinessEntityDetailActivity;
import com.valvaria.activity.MapShowActivity;
import com.valvaria.activity.R;
import com.valvaria.service.BusSearchJSONService;
import com.valvaria.util.Constant;
import com.valvaria.util.MyJSONObject;
import com.valvaria.util.WindowParams;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.CityConfig;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 查看收藏列表
 */
public class SNSActivity4UserFavList extends SNSActivity implements OnClickListener,
																	OnItemLongClickListener,
																	OnItemClickListener
{
	private Button pointBt;
	private Button busBt;
	private ListView listView;
	/**
	 * The adapter holds a direct reference to one of these two lists, so they are cleared and
	 * refilled in place rather than replaced.
	 */
	private ArrayList<SNSData4Fav> pointDataList;
	private ArrayList<SNSData4Fav> busDataList;
	private FavListAdapter fAdapter;
	/**
	 * Id of the favourite whose deletion is pending. It is set before delFav is called and read
	 * when ACTION_DONE_FAV_DEL arrives.
	 */
	private int delFavId;
	/**
	 * Created during field initialisation on the main thread, so every message it handles runs
	 * there and can touch the views and the adapter.
	 */
	private Handler favListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == ACTION_DONE_FAV_LIST)
			{
				showPointFav();
			}
			else if(msg.what == ACTION_DONE_FAV_DEL)
			{
				// Both lists are scanned because the deleted entry could belong to either tab.
				// Only entries whose id matches the one stored when delete was chosen are removed.
				for(int i=0;i<pointDataList.size();i++)
				{
					if(pointDataList.get(i).getId() == delFavId)
					{
						pointDataList.remove(i);
					}
				}
				for(int i=0;i<busDataList.size();i++)
				{
					if(busDataList.get(i).getId() == delFavId)
					{
						busDataList.remove(i);
					}
				}
				fAdapter.notifyDataSetChanged();
			}
			else if(msg.what == STATE_FAV_LIST_NULL)
			{
				Toast.makeText(SNSActivity4UserFavList.this, "你暂时还没有收藏...", Toast.LENGTH_SHORT).show();
				// With both lists already cleared, this resets the tab styling and shows an empty
				// point list.
				showPointFav();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fav_list);
		pointDataList = new ArrayList<SNSData4Fav>();
		busDataList = new ArrayList<SNSData4Fav>();
		pointBt = (Button)findViewById(R.id.favPoint);
		busBt = (Button)findViewById(R.id.favBus);
		listView = (ListView)findViewById(R.id.favList);
		pointBt.setOnClickListener(this);
		busBt.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		// Starts on the point list, which matches the tab styling that showPointFav applies after
		// loading.
		fAdapter = new FavListAdapter(pointDataList);
		listView.setAdapter(fAdapter);
		listView.setDivider(null);
		// Lets a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		requireFavSer();
	}
	
	//获取服务器数据
	private void requireFavSer()
	{
		// Created lazily and kept, so later refreshes from onActivityResult reuse the same
		// progress window and service.
		if(wProgress == null)
		{
			wProgress = new WindowProgress(this);
		}
		wProgress.showProgress();
		if(service == null)
		{
			service = new SNSService4User(this);
		}
		((SNSService4User) service).requireFavList(SNSData4User.getSNSSelfUser(), CityConfig.CITY_CONFIG.cityCode);
	}

	@Override
	public void onClick(View v) 
	{
		int vId = v.getId();
		if(vId == R.id.favPoint)
		{
			showPointFav();
		}
		else if(vId == R.id.favBus)
		{
			showBusFav();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Detail screens are started with request code 1. A RESULT_CODE_FAV_CHANGED result
		// triggers a fetch of the whole list again rather than a local update.
		if(resultCode == Constant.RESULT_CODE_FAV_CHANGED)
		{
			//从明细界面返回时，可能收藏发生变化，需要添加或删除
			requireFavSer();
		}
	}
	
	//显示坐标收藏
	private void showPointFav()
	{
		// The selected tab gets the bus_tab_up background with dark text, and the other tab gets
		// bus_tab_down_sel with white text.
		pointBt.setBackgroundResource(R.drawable.bus_tab_up);
		pointBt.setTextColor(Color.rgb(66, 66, 66));
		busBt.setBackgroundResource(R.drawable.bus_tab_down_sel);
		busBt.setTextColor(Color.WHITE);
		// The adapter does not observe the lists, so after switching lists notifyDataSetChanged is
		// needed to redraw.
		fAdapter.setDataList(pointDataList);
		fAdapter.notifyDataSetChanged();
	}
	
	//显示公交收藏
	private void showBusFav()
	{
		pointBt.setBackgroundResource(R.drawable.bus_tab_down_sel);
		pointBt.setTextColor(Color.WHITE);
		busBt.setBackgroundResource(R.drawable.bus_tab_up);
		busBt.setTextColor(Color.rgb(66, 66, 66));
		fAdapter.setDataList(busDataList);
		fAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) 
	{
		super.onSNSDataFinished(dataType, snsData, extra);
		if(dataType == ACTION_DONE_FAV_LIST)
		{
			// The rebuild is posted before the handler message, and both run on the main thread.
			// When this is called from another thread, the lists are therefore filled before
			// showPointFav runs. When it is called on the UI thread, runOnUiThread runs the
			// rebuild at once.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					pointDataList.clear();
					busDataList.clear();
					
					for(int i=0;i<snsData.length;i++)
					{
						SNSData4Fav fav = (SNSData4Fav) snsData[i];
						// For example, a result of types [6, 2, 4] puts the first and third
						// entries in pointDataList and the second in busDataList.
						if(fav.getType() == 6||
								fav.getType() == 5 ||
								fav.getType() == 4)
						{
							pointDataList.add(fav);
						}
						else
						{
							busDataList.add(fav);
						}
					}
					fAdapter.notifyDataSetChanged();
				}
			});
			favListHandler.sendEmptyMessage(dataType);
		}
		else if(dataType == STATE_FAV_LIST_NULL)
		{
			pointDataList.clear();
			busDataList.clear();
			favListHandler.sendEmptyMessage(dataType);
		}
		else if(dataType == ACTION_DONE_FAV_DEL)
		{
			favListHandler.sendEmptyMessage(dataType);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// The position indexes whichever list the current tab shows, so the same row number can
		// mean a different favourite on each tab.
		SNSData4Fav selected = fAdapter.getDataList().get(position);
		if(selected.getType() == 6)
		{
			showPointOnMap(selected);
		}
		else if(selected.getType() == 4)
		{
			showEntityPage(selected);
		}
		else if(selected.getType() == 5)
		{
			showCompanyPage(selected);
		}
		else if(selected.getType() == 2)
		{
			showBusLinePage(selected);
		}
		else if(selected.getType() == 3)
		{
			showBusChangePage(selected);
		}
		else if(selected.getType() == 1)
		{
			showBusStationPage(selected);
		}
	}
	
	//在地图显示收藏坐标
	private void showPointOnMap(SNSData4Fav selected)
	{
		// Favourites saved in another city are refused with a toast. Every navigation helper below
		// repeats this guard.
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(this,MapShowActivity.class);
			intent.putExtra("DATA", selected);
			// Coordinates are scaled down by 2 to the power of ZOOM_MAP_LEVEL. For example, at
			// level 3 an X of 800 becomes 100.
			intent.putExtra("X", selected.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y", selected.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			startActivity(intent);
		}
	}
	
	//跳转到生活信息
	private void showEntityPage(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			BusinessEntityData bData = new BusinessEntityData();
			bData.setId(selected.getBelongId());
			bData.setName(selected.getName());
			bData.setX(selected.getX());
			bData.setY(selected.getY());
			Intent intent = new Intent(this, BusinessEntityDetailActivity.class);
			intent.putExtra("DATA", bData);
			intent.putExtra("Trusted", false);
			// Request code 1 routes the detail screen's result back to onActivityResult, where a
			// change to the favourites reloads the list.
			startActivityForResult(intent, 1);
		}
	}
	
	//跳转到招聘信息
	private void showCompanyPage(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			BusinessCompanyData bData = new BusinessCompanyData();
			bData.setId(selected.getBelongId());
			bData.setName(selected.getName());
			bData.setX(selected.getX());
			bData.setY(selected.getY());
			Intent intent = new Intent(this, BusinessCompanyDetailActivity.class);
			intent.putExtra("DATA", bData);
			intent.putExtra("Trusted", false);
			startActivityForResult(intent, 1);
		}
	}
	
	//在地图显示生活信息
	private void showEntityOnMap(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			BusinessEntityData bData = new BusinessEntityData();
			bData.setId(selected.getBelongId());
			bData.setName(selected.getName());
			bData.setX(selected.getX());
			bData.setY(selected.getY());
			Intent intent = new Intent(this, MapShowActivity.class);
			intent.putExtra("DATA", bData);
			intent.putExtra("X", bData.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y", bData.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			startActivity(intent);
		}
	}
	
	//在地图显示招聘信息
	private void showCompanyOnMap(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			BusinessCompanyData bData = new BusinessCompanyData();
			bData.setId(selected.getBelongId());
			bData.setName(selected.getName());
			bData.setX(selected.getX());
			bData.setY(selected.getY());
			Intent intent = new Intent(this, MapShowActivity.class);
			intent.putExtra("DATA", bData);
			intent.putExtra("X", bData.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y", bData.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			startActivity(intent);
		}
	}
	
	//跳转到线路图
	private void showBusLinePage(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(this, BusinessBusLineDetailActivity.class);
			intent.putExtra("LineId", selected.getBelongId());
			intent.putExtra("LineName", selected.getName());
			startActivityForResult(intent, 1);
		}
	}
	
	//跳转到换乘
	private void showBusChangePage(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Rebuilds the transfer data from the JSON stored in the favourite. If parsing fails,
			// the stack trace is printed and the screen still opens with whatever was filled in.
			BusSearchJSONService busSer = new BusSearchJSONService(null);
			BusinessBusTransforData transforData = new BusinessBusTransforData();
			try 
			{
				busSer.packageJSONData(transforData, new MyJSONObject(selected.getContent()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, BusinessBusTransforDetailActivity.class);
			// Requires the name to be "start,arrive" with a comma. For example, "A,B" gives a
			// start of "A" and an arrive of "B".
			intent.putExtra("start", selected.getName().substring(0, selected.getName().indexOf(",")));
			intent.putExtra("arrive", selected.getName().substring(selected.getName().indexOf(",")+1, selected.getName().length()));
			transforData.setJson(selected.getContent());
			intent.putExtra("data", transforData);
			// The favourite's own id is passed on, not its belongId.
			intent.putExtra("FavId", selected.getId());
			startActivityForResult(intent, 1);
		}	
	}
	
	//在地图显示站点
	private void showBusStationOnMap(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(this,MapShowActivity.class);
			BusinessBusStationData bData = new BusinessBusStationData();
			bData.setId(selected.getBelongId());
			bData.setName(selected.getName());
			intent.putExtra("DATA", bData);
			intent.putExtra("X", selected.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y", selected.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			startActivity(intent);
		}
	}
	
	//跳转到站点明细页
	private void showBusStationPage(SNSData4Fav selected)
	{
		if(!selected.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
		{
			Toast.makeText(this, "该收藏不在当前城市，无法进入...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(this, BusinessBusStationDetailActivity.class);
			intent.putExtra("StationId", selected.getBelongId());
			intent.putExtra("StationName", selected.getName());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		// Returning false leaves the long press unconsumed, so the registered context menu opens.
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) 
	{
		// Menu item ids are shared with onContextItemSelected: 1 opens details, 2 shows the map
		// and 3 deletes.
		int position = ((AdapterContextMenuInfo)menuInfo).position;
		SNSData4Fav selected = fAdapter.getDataList().get(position);
		menu.setHeaderTitle(selected.getName());
		// Type 6 has no detail entry, and types 2 and 3 have no map entry. Every type can be
		// deleted.
		if(selected.getType() == 6)
		{
			menu.add(1, 2, 1, "查看地图");
			menu.add(1, 3, 1, "删除收藏");
		}
		else if(selected.getType() == 4||
				selected.getType() == 5)
		{
			menu.add(1, 1, 1, "查看详情");
			menu.add(1, 2, 1, "查看地图");
			menu.add(1, 3, 1, "删除收藏");
		}
		else if(selected.getType() == 2||
				selected.getType() == 3)
		{
			menu.add(1, 1, 1, "查看详情");
			menu.add(1, 3, 1, "删除收藏");
		}
		else if(selected.getType() == 1)
		{
			menu.add(1, 1, 1, "查看详情");
			menu.add(1, 2, 1, "查看地图");
			menu.add(1, 3, 1, "删除收藏");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();
		int position = menuInfo.position;
		// The row is looked up in the list of the current tab, as in onItemClick.
		SNSData4Fav selected = fAdapter.getDataList().get(position);
		if(item.getItemId() == 1)
		{
			if(selected.getType() == 4)
			{
				showEntityPage(selected);
			}
			else if(selected.getType() == 5)
			{
				showCompanyPage(selected);
			}
			else if(selected.getType() == 2)
			{
				showBusLinePage(selected);
			}
			else if(selected.getType() == 3)
			{
				showBusChangePage(selected);
			}
			else if(selected.getType() == 1)
			{
				showBusStationPage(selected);
			}
		}
		else if(item.getItemId() == 2)
		{
			if(selected.getType() == 6)
			{
				showPointOnMap(selected);
			}
			else if(selected.getType() == 4)
			{
				showEntityOnMap(selected);
			}
			else if(selected.getType() == 5)
			{
				showCompanyOnMap(selected);
			}
			else if(selected.getType() == 1)
			{
				showBusStationOnMap(selected);
			}
		}
		else if(item.getItemId() == 3)
		{
			// The id is stored so the handler can remove the entry once the server confirms. The
			// lists stay unchanged until then.
			delFavId = selected.getId();
			// wProgress and service were already created by requireFavSer in onCreate.
			wProgress.showProgress();
			((SNSService4User) service).delFav(SNSData4User.getSNSSelfUser(), selected.getId());
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Holds a reference to whichever favourites list is shown and numbers its rows from 1.
	 */
	class FavListAdapter extends BaseAdapter
	{
		private ArrayList<SNSData4Fav> dataList;
		
		public FavListAdapter(ArrayList<SNSData4Fav> dataList)
		{
			this.dataList = dataList;
		}
		
		public void setDataList(ArrayList<SNSData4Fav> dataList)
		{
			this.dataList = dataList;
		}
		
		public ArrayList<SNSData4Fav> getDataList()
		{
			return this.dataList;
		}
		
		@Override
		public int getCount() 
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			SNSData4Fav fav = dataList.get(position);
			// Both branches call setData, so recycled rows are always rebound to the current
			// entry.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(SNSActivity4UserFavList.this)
					.inflate(R.layout.user_fav_list_adapter_cell, null);
				setData(position,fav, convertView);
			}
			else
			{
				setData(position,fav, convertView);
			}
			return convertView;
		}
		
		private void setData(int pos, SNSData4Fav fav,View convertView) 
		{
			TextView favName = (TextView) convertView.findViewById(R.id.favName);
			String appends = "";
			// Entries from another city are greyed out and get the city name appended in brackets.
			if(!fav.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode))
			{
				favName.setTextColor(getResources().getColor(R.drawable.gray));
				appends = "("+fav.getCityName()+")";
			}
			else
			{
				favName.setTextColor(getResources().getColor(R.drawable.black));
			}
			if(fav.getType() == 3)
			{
				// Commas in transfer names are shown as "--". For example, a third row named "A,B"
				// reads "3. A--B".
				favName.setText((pos+1)+". "+fav.getName().replace(",", "--")+appends);
			}
			else
			{
				favName.setText((pos+1)+". "+fav.getName()+appends);
			}
		}
	}
}
