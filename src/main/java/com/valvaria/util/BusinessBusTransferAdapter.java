/*
 * Feeds a list widget from a fixed array of transfer schemes. getCount caps the row count at the
 * size of the badge table. getView inflates bus_transfor_list_part when no view is recycled, then
 * has restoreDataToView fill that row's badge, icon, line text and length.
 */
package com.valvaria.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaria.activity.R;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessBusTransforData.TransforNodeList;
import com.valvaria.vo.BusinessData;

import java.math.BigDecimal;

/**
 * Lists the first ten bus transfer schemes, one row per BusinessBusTransforData. Each row shows
 * a numbered badge, a direct or transfer icon, the line names and the rounded length.
 */
public class BusinessBusTransferAdapter extends BaseAdapter{
	/**
	 * Badge drawables indexed by row position, so its length of 10 also caps the row count.
	 */
	private int [] index = new int[]{
			R.drawable.transfor_index_1,
			R.drawable.transfor_index_2	,
			R.drawable.transfor_index_3	,
			R.drawable.transfor_index_4	,
			R.drawable.transfor_index_5	,
			R.drawable.transfor_index_6	,
			R.drawable.transfor_index_7	,
			R.drawable.transfor_index_8	,
			R.drawable.transfor_index_9	,
			R.drawable.transfor_index_10
	};       
	private Context context;
	private BusinessBusTransforData[] transfor;

	public BusinessBusTransferAdapter(Context context,BusinessBusTransforData[] transfor) {
		this.context = context;
		this.transfor = transfor;
	}

	@Override
	public int getCount() {
		// For example, 15 schemes give 10 rows and 3 schemes give 3.
		return Math.min(transfor.length, index.length);
	}

	@Override
	public Object getItem(int arg0) {
		return transfor[arg0];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Returns a null view for position 10 or above.
		if(position<10){
			if(convertView==null){
				view = LayoutInflater.from(context).inflate(R.layout.bus_transfor_list_part, null);
				restoreDataToView(view,transfor[position],position);
			}else{
				restoreDataToView(convertView,transfor[position],position);
				view = convertView;
			}
		}
		return view;
	}
	
	private void restoreDataToView(View mView,BusinessBusTransforData transData,int position){
		ImageView tv_num = (ImageView) mView.findViewById(R.id.bus_transfor_num);
		ImageView tv_scheme = (ImageView) mView.findViewById(R.id.bus_transfor_scheme);
		TextView busName = (TextView) mView.findViewById(R.id.bus_transfor_schemeName);
		TextView transLen = (TextView) mView.findViewById(R.id.bus_transfor_len);
		
		// Node count minus two. For example, 4 nodes give 2, which picks the transfer icon and the
		// "->" text; 3 nodes give 1, which picks the direct icon.
		int scheme = transData.getTransferNodeList().length-2;
		
		tv_num.setBackgroundResource(index[position]);
		if(scheme>1){
			tv_scheme.setBackgroundResource(R.drawable.transfor_once);
		}else{
			tv_scheme.setBackgroundResource(R.drawable.transfor_dir);
		}
		
		StringBuffer schemeName = new StringBuffer();
		
		// Vehicles of the first node are listed as they are, and each later node that has vehicles
		// is prefixed with "->". Alternatives within a node are joined by "或". For example, nodes
		// [1路, 2路], [], [5路] give "1路或2路->5路".
		if(scheme>1){
			for(int j=0; j<transData.getTransferNodeList().length; j++){
				TransforNodeList node = transData.getTransferNodeList()[j];
				if(j==0){
					if(node.passVehicle!=null){
						BusinessData[] passVehicle = node.passVehicle;
						for(int i=0; i<passVehicle.length; i++){
							if(i==0){
								schemeName.append(passVehicle[i].getName());
							}else{
								schemeName.append("或"+passVehicle[i].getName());
							}
						}
					}
				}else{
					if(node.passVehicle!=null && node.passVehicle.length>0){
						schemeName.append("->");
						BusinessData[] passVehicle = node.passVehicle;
						for(int i=0; i<passVehicle.length; i++){
							if(i==0){
								schemeName.append(passVehicle[i].getName());
							}else{
								schemeName.append("或"+passVehicle[i].getName());
							}
						}
					}
				}
				
			}
		}else{
			// Here every node's vehicles are appended with no separator between nodes.
			for(TransforNodeList node : transData.getTransferNodeList()){
				if(node.passVehicle!=null){
					BusinessData[] passVehicle = node.passVehicle;
					for(int i=0; i<passVehicle.length; i++){
						if(i==0){
							schemeName.append(passVehicle[i].getName());
						}else{
							schemeName.append("或"+passVehicle[i].getName());
						}
					}
				}
			}
		}
		busName.setText(schemeName);
		// The length is divided by 1000 and rounded half-up to one decimal. For example, 12345
		// gives 12.3 and 12350 gives 12.4, because BigDecimal.valueOf takes the double's decimal
		// string 12.35.
		double len = transData.getTransferLength()/1000.0;
		BigDecimal bd = BigDecimal.valueOf(len);
		double d = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		transLen.setText("约"+d+"公里");
	}

}
