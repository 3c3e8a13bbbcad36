/*
 * Drains a shared queue of map tiles on a looper thread, looking each tile up in a local index
 * file and decoding its image bytes from a data file. A READ_MAP message starts one pass. The pass
 * keeps taking the head of LOCALLIST until the queue empties or MapView.isMapMoveing becomes true,
 * and it reports every outcome through the LocalLoadStateListener. Tiles no longer in
 * MapUtil.mapList are dropped without reading, and tiles that the index marks as absent are handed
 * back flagged for download over HTTP.
 */
package com.valvaria.service;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvaria.listener.LocalLoadStateListener;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.view.MapView;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.MapObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ReadMapServiceHandler extends Handler{

	
	/**
	 * Message code that makes handleMessage run one full readMap pass on this handler's looper
	 * thread.
	 */
	public static final int READ_MAP = 1;
	
	public void setCallBack(LocalLoadStateListener sl) {
		this.sl = sl;
	}
	
	public ReadMapServiceHandler(Looper looper,LocalLoadStateListener sl){
		super(looper);
		this.sl = sl;
	}
	/**
	 * May be null or replaced through setCallBack; every notification checks it first, so a null
	 * listener only silences the reports.
	 */
	private LocalLoadStateListener sl;
	
	/**
	 * Static queue shared with the code that enqueues tiles; readMap only takes index 0 and
	 * removes each tile it finishes, skips or fails, so every turn of the loop shortens the queue.
	 */
	public static ArrayList<MapObject> LOCALLIST = new ArrayList<MapObject>();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case READ_MAP:
			readMap();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 本地读取离线地图数据
	 */
	public void readMap() {
		// The streams are reopened for each tile and closed in the finally block, which also runs
		// on every continue taken inside the try.
		BufferedInputStream bis_i;
		FileInputStream fis_i;
		BufferedInputStream bis_d;
		FileInputStream fis_d;
		bis_i = null;
		fis_i = null;
		bis_d = null;
		fis_d = null;
		// One index record is 12 bytes holding three 4-byte integers: a presence value, the data
		// offset and the data length; intbuff carries each one in turn to byteArray4ToInt.
		byte[] content = new byte[12];
		byte[] intbuff = new byte[4];
		File fileIndex = new File(MapUtil.getMapIndexFilePath(CityConfig.CITY_CONFIG.cityCode));
		File fileData = new File(MapUtil.getMapDataFilePath(CityConfig.CITY_CONFIG.cityCode));
		// The condition is rechecked after each tile, so once the map starts moving the rest of
		// the queue is discarded below instead of being read.
		while (!MapView.isMapMoveing) {
			if(LOCALLIST.size()!=0){
				MapObject mo = LOCALLIST.get(0);
				// A tile the view has since dropped is removed with no listener call.
				if(!MapUtil.mapList.contains(mo)){
					System.out.println("Cancel read down===========" );
					LOCALLIST.remove(mo);
					continue;
				}
				//本地没有该文件
				if (mo.getId() == -1) {
					LOCALLIST.remove(mo);
					if (sl != null) {
						sl.localStateChange(Constant.STATE_LOCALMAP_LOAD_NULL,mo);
					}
					continue;
				}
				//读取索引文件
				try {
					fis_i = new FileInputStream(fileIndex);
					bis_i = new BufferedInputStream(
							fis_i, 12);
					// 获取索引文件信息
					bis_i.skip(mo.getId() * 12 + Constant.SIZE_INDEX_HEAD);
					// Records follow a fixed header, so the record for id 5 starts at 5 * 12 +
					// SIZE_INDEX_HEAD bytes into the index file.
					int index = 0;
					bis_i.read(content);
					System.arraycopy(content, index, intbuff, 0, 4);
					index = index + 4;
					int offset = CommonUtil.byteArray4ToInt(intbuff);
					// The tile counts as loaded even when the next check sends it to HTTP.
					mo.setLoaded(true);
					//本地没有该文件
					if (offset == 0) {
						mo.setNeedDownLoad(true);
						LOCALLIST.remove(mo);
						if (sl != null) {
							sl.localStateChange(Constant.STATE_LOCALMAP_NEED_HTTP,mo);
						}
						continue;
					}
					// The same 12 bytes already read hold the offset and the length, so the index
					// file is not read a second time.
					System.arraycopy(content, index, intbuff, 0, 4);
					index = index + 4;
					offset = CommonUtil.byteArray4ToInt(intbuff);
					System.arraycopy(content, index, intbuff, 0, 4);
					index = index + 4;
					int dataLength = CommonUtil.byteArray4ToInt(intbuff);
					fis_d = new FileInputStream(fileData);
					bis_d = new BufferedInputStream(fis_d, 4096);
					bis_d.skip(offset);
					if(!MapUtil.mapList.contains(mo)){
						LOCALLIST.remove(mo);
						if (sl != null) {
							sl.localStateChange(Constant.STATE_LOCALMAP_SINGLE_FINISH,mo);
						}
						continue;
					}
					// mapList may hold an equal but different instance; the bitmap is set on that
					// instance so the view's own copy receives the image.
					int ind = MapUtil.mapList.indexOf(mo);
					if(ind>=0){
						MapObject re_mo = MapUtil.mapList.get(ind);
						if(mo!=re_mo){
							mo = re_mo;
							System.out.println("ReadMap important ======");
						}
					}
					
					try{
						// Records longer than 200 * 1024 = 204800 bytes are removed from the queue
						// without decoding and without a listener call.
						if(dataLength>200*1024){
							LOCALLIST.remove(mo);
							continue;
						}
						byte[] b_buffer = new byte[dataLength];
						bis_d.read(b_buffer, 0, b_buffer.length);
						mo.setBitmap(BitmapFactory.decodeByteArray(b_buffer, 0,
								b_buffer.length));
						LOCALLIST.remove(mo);
						if (sl != null) {
							sl.localStateChange(Constant.STATE_LOCALMAP_SINGLE_FINISH,mo);
						}
					}
					catch(OutOfMemoryError e){
						// Running out of memory while decoding reports a read error for this tile,
						// drops it and requests a collection before the next tile.
						System.err.append("too large=="+dataLength);
						e.printStackTrace();
						if (sl != null) {
							sl.localStateChange(LocalLoadStateListener.ERROR_STATE_READ_MAP,mo);
						}
						LOCALLIST.remove(mo);
						System.gc();
						continue;
					}
				} catch (IOException e) {
					// An I/O failure drops the tile with only a stack trace and no listener call.
					LOCALLIST.remove(mo);
					e.printStackTrace();
					continue;
				}finally {
					try {
						if (bis_i != null)
							bis_i.close();
						if (fis_i != null)
							fis_i.close();
						if (bis_d != null)
							bis_d.close();
						if (fis_d != null)
							fis_d.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				// An empty queue ends the pass normally with ALL_FINISH.
				if (sl != null) {
					sl.localStateChange(Constant.STATE_LOCALMAP_ALL_FINISH,null);
				}
				return;
			}
		}
		// Reached only when isMapMoveing turned true; all pending tiles are discarded and
		// ALL_CANCEL is reported.
		LOCALLIST.clear();
		if (sl != null) {
			sl.localStateChange(Constant.STATE_LOCALMAP_ALL_CANCEL,null);
		}
	}
	
}
