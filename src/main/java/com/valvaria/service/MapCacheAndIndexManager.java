/*
 * Keeps, for each city, a tile cache file and a fixed-layout binary index file in a folder named
 * by the city code under MapUtil.PATH_HOME. checkMapIndexCacheFile runs on a background thread and
 * does one of two things: it writes a fresh index sized from the tile counts of zoom levels 1 to
 * 4, or it compares the XY range stored in an existing index with the CityConfig. It reports the
 * outcome to the Handler through message codes. Static helpers derive each level's range from base
 * level 1 by bit shifts and find a tile's record number. The last 16 bytes of the index can hold a
 * resume record (marker -100, then z, y, x), which setDownloadZYXPosToIndex writes and
 * getDownloadPosZYXFromIndex reads.
 */
package com.valvaria.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.CityConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 管理地图缓存文件以及索引文件
 * 
 */

public class MapCacheAndIndexManager {
	
	/**
	 * 检查索引并创建，如果成功请求下载，否则报告异常
	 * @param handler
	 * @param cityConfig 检查的城市
	 */
	public void checkMapIndexCacheFile(final Handler handler,final CityConfig cityConfig){
		// The stream fields live on the thread object so that the finally block can close
		// whichever of them were opened.
		new Thread(){
			FileInputStream fis = null;
			OutputStream os = null;
			BufferedOutputStream bos = null;
			public void run() {
					//若不存在文件夹则创建文件夹(多个城市的情况)
					File f = new File(MapUtil.PATH_HOME+"/"+cityConfig.cityCode);
					// mkdir creates only the last folder level. If it fails, createNewFile below
					// throws, and the error message is sent.
					if (!f.exists()) {
						f.mkdir();
					}
					//获取缓存文件路经名
					String mapIndexFilePath = MapUtil.getMapIndexFilePath(cityConfig.cityCode);
					String mapCacheFilePath = MapUtil.getMapDataFilePath(cityConfig.cityCode);
					File fCache = new File(mapCacheFilePath);
					File fIndex = new File(mapIndexFilePath);
					try {
						// Cleared on every check so that an earlier mismatch does not persist. It
						// is set true only when the stored range differs.
						MapUtil.isMapError = false;
						//如果该缓存文件不存在则创建该文件(如此创建成功则生成Index)
						if(!fCache.exists()){
							// An existing cache file is kept untouched, and only a missing one is
							// created empty.
							fCache.createNewFile();
						}
						//若该缓存文件存在，则获取索引头文件，以检测是否存在并检查匹配城市与索引里面城市
						if(!fIndex.exists()){
							int totalNum=0;
							//生成缓存索引文件
							//zoom为1到4的所有图片数目
							for(int zoom=1;zoom<=4;zoom++){
								int[] temp = getMinMaxXY(zoom,cityConfig);
								totalNum = totalNum+getTotalMapNum(temp);
							}
							// If createNewFile returns false, nothing is written, but the DONE
							// message below is still sent.
							if(fIndex.createNewFile()){
								os = new FileOutputStream(fIndex);
								//索引文件结构为：size(4bytes,int)+zoomLevelNum(4bytes,int)+minX(4bytes,int)+minY+maxX+maxY+每张图片记录(12bytes)
								bos = new BufferedOutputStream(os,12);
								//索引文件大小 4*6+totalNum*12
								int size = 4*6+totalNum*12;
								//缩放级别为4，只用1-4
								int zoomLevelNum = 4;
								int minX = cityConfig.minX;
								int minY = cityConfig.minY;
								int maxX = cityConfig.maxX;
								int maxY = cityConfig.maxY;
								//索引文件大小
								bos.write(CommonUtil.Int2Byte(size));
								//缩放级别数目
								bos.write(CommonUtil.Int2Byte(zoomLevelNum));
								//地图整体信息XY范围
								bos.write(CommonUtil.Int2Byte(minX));
								bos.write(CommonUtil.Int2Byte(minY));
								bos.write(CommonUtil.Int2Byte(maxX));
								bos.write(CommonUtil.Int2Byte(maxY));
								//图片真实Index信息
								for(int k=0;k<totalNum;k++){
									bos.write(CommonUtil.Int2Byte(0));
									bos.write(CommonUtil.Int2Byte(-1));
									bos.write(CommonUtil.Int2Byte(-1));
								}
							}
							Message msg = handler.obtainMessage();
							msg.what = Constant.WHAT_MSG_DONE_CITY_INDEX;
							handler.sendMessage(msg);
						}else{
							// Only the 24-byte header is read. Offsets 8, 12, 16 and 20 hold minX,
							// minY, maxX and maxY.
							fis = new FileInputStream(fIndex);
							byte[] head = new byte[6*4];
							fis.read(head);
							//跳过size与zoomLevelNum，从第8字节开始读取XY范围
							int st = 8;
							byte[] minXbyte = new byte[4];
							System.arraycopy(head, st, minXbyte,0,4);
							st = st +4;
							int minX = CommonUtil.byteArray4ToInt(minXbyte);
							byte[] minYbyte = new byte[4];
							System.arraycopy(head, st, minYbyte,0,4);
							st = st +4;
							int minY = CommonUtil.byteArray4ToInt(minYbyte);
							byte[] maxXbyte = new byte[4];
							System.arraycopy(head, st, maxXbyte,0,4);
							st = st +4;
							int maxX = CommonUtil.byteArray4ToInt(maxXbyte);
							byte[] maxYbyte = new byte[4];
							System.arraycopy(head, st, maxYbyte,0,4);
							st = st +4;
							int maxY = CommonUtil.byteArray4ToInt(maxYbyte);
							
							// A difference in any bound means the index was built for another
							// range. The files are left as they are, and the stored range is sent
							// back under "CITY_CONFIG" in the order minX, minY, maxX, maxY.
							if(minX != cityConfig.minX ||
									minY != cityConfig.minY ||
									maxX != cityConfig.maxX ||
									maxY != cityConfig.maxY){
								//范围不一致
								MapUtil.isMapError = true;
								Bundle bundle = new Bundle();
								int[] info = new int[4];
								info[0] = minX;
								info[1] = minY;
								info[2] = maxX;
								info[3] = maxY;
								bundle.putIntArray("CITY_CONFIG", info);
								Message msg = handler.obtainMessage();
								msg.setData(bundle);
								msg.what = Constant.WHAT_MSG_CITY_PARAM_DIFFERENT;
								handler.sendMessage(msg);
							}else{
								Message msg = handler.obtainMessage();
								msg.what = Constant.WHAT_MSG_DONE_CITY_INDEX;
								handler.sendMessage(msg);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						// Any I/O failure while creating or reading the files is reported with a
						// text message in obj.
						Message message = handler.obtainMessage();
						message.what = Constant.WHAT_MSG_CITY_INDEX_ERROR;
						message.obj = "初始化城市数据失败!";
						handler.sendMessage(message);
					}finally{
						try {
							if(bos!=null)bos.close();
							if(os!=null)os.close();
							if(fis!=null)fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}.start();
	}
	
	/**
	 * 计算XY范围内的图片数目
	 * @param xy [0minX,1minY,2maxX,3maxY]
	 * @return 图片数目
	 */
	public static int getTotalMapNum(int[] xy){
		// Both bounds are inclusive, so [8,4,11,5] gives (11-8+1)*(5-4+1) = 8.
		return (xy[2]-xy[0]+1)*(xy[3]-xy[1]+1);
	}
	
	/**
	 * 该方法通过缩放级别来获取当前级别的XY范围，基于基础级别的XY范围
	 * @param level
	 * @param cityConfig
	 * @return 0-minX,1-minY,2-maxX,3-maxY
	 */
	public static int [] getMinMaxXY(int level,CityConfig cityConfig){
		//基础级别的参数
		int thisLevelMinX = cityConfig.minX;
		int thisLevelMinY = cityConfig.minY;
		int thisLevelMaxX = cityConfig.maxX;
		int thisLevelMaxY = cityConfig.maxY;
		// Level 1 is the base. Each higher level halves the coordinates by an arithmetic right
		// shift, so level n uses the base range >> (n-1), and a level below 1 shifts left instead.
		int baseLevel = 1;
		
		//若级别大于基础级别
		if(level>baseLevel){ 
			// For example, level 3 turns minX 8 into 8>>2 = 2 and maxX 11 into 2.
			thisLevelMinX = thisLevelMinX>>(Math.abs(baseLevel-level));
			thisLevelMinY = thisLevelMinY>>(Math.abs(baseLevel-level));
			thisLevelMaxX = thisLevelMaxX>>(Math.abs(baseLevel-level));
			thisLevelMaxY = thisLevelMaxY>>(Math.abs(baseLevel-level));
		}else if(level<baseLevel){
			thisLevelMinX = thisLevelMinX<<(Math.abs(baseLevel-level));
			thisLevelMinY = thisLevelMinY<<(Math.abs(baseLevel-level));
			thisLevelMaxX = thisLevelMaxX<<(Math.abs(baseLevel-level));
			thisLevelMaxY = thisLevelMaxY<<(Math.abs(baseLevel-level));
		}

		int[] temp = new int[4];
		temp[0] = thisLevelMinX;
		temp[1] = thisLevelMinY;
		temp[2] = thisLevelMaxX;
		temp[3] = thisLevelMaxY;
		return temp;
	}
	
	/**
	 * 根据地图x,y查在索引文件中的第几条记录
	 * @param pos 0,1分别为(geox,geoy)
	 * @return 该条记录的序号，不在范围内则为-1
	 */
	public static int getNumInIndexFile(int[] pos){
		int geox = pos[0];
		int geoy = pos[1];
		int tempTotalNum = 0;
		int totalNum = 0;
		int result = -1;
		// Records are stored level by level from 1 upward. The tile counts of the levels below the
		// current zoom are summed as an offset, and then the tile is located row by row within its
		// level.
		for(int i = 1;i<=4;i++){
			//得到当前缩放级别的地图XY范围
			int[] temp2 = getMinMaxXY(i,CityConfig.CITY_CONFIG);
			tempTotalNum = getTotalMapNum(temp2);
			if(i == WindowParams.ZOOM_MAP_LEVEL){
				//该坐标的地图索引位置
				//检查图片是否在范围内
				if(geox>=temp2[0] && geox<=temp2[2] &&
						geoy>=temp2[1] && geoy<=temp2[3]){
					// With the example range, zoom 2 spans x 4..5 and y 2..2, so tile (5,2) gives
					// row 0, width 2 and offset 8, which is 8 + 1 + 0 = 9.
					result = geoy-temp2[1];
					result = result * (temp2[2]-temp2[0]+1);
					result = totalNum + (geox-temp2[0])+result;
				}
				// A tile outside the level's range returns -1. A ZOOM_MAP_LEVEL outside 1..4 never
				// matches and also returns -1.
				break;
			}else{
				totalNum=totalNum+tempTotalNum;
			}
		}
		return result;
	}
	
	//从索引文件尾部读取需要下载的开始位置
	public int[] getDownloadPosZYXFromIndex(String cityCode){
		// Stays all zeros when the file can't be opened or read, because the exceptions are only
		// printed.
		int[] zyx = new int[3];
		//获取缓存文件路经名
		String mapIndexFilePath = MapUtil.getMapIndexFilePath(cityCode);
		File fIndex = new File(mapIndexFilePath);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			 fis = new FileInputStream(fIndex);
			 bis = new BufferedInputStream(fis,12);
			 byte[] temp = new byte[4];
			 //尾部16字节为下载位置记录
			 int skip = (int)fIndex.length() - 16;
			 bis.skip(skip);
			 bis.read(temp);
			 // Without the -100 marker, the download starts from (0,0,0).
			 if(CommonUtil.byteArray4ToInt(temp) == -100){
				//从文件中读取zyx位置
				bis.read(temp);
				zyx[0] = CommonUtil.byteArray4ToInt(temp);
				bis.read(temp);
				zyx[1] = CommonUtil.byteArray4ToInt(temp);
				bis.read(temp);
				zyx[2] = CommonUtil.byteArray4ToInt(temp);
			 }else{
				//无数据，第一次
				 zyx[0] = 0;
				 //由于在缓存索引文件的初始记录中指定了下载开始位置(0,-1,-1)
				 zyx[1] = 0;
				 zyx[2] = 0;
			 }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(bis!=null)bis.close();
				if(fis!=null)fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return zyx;
	}
	
	//检查城市的数据是否存在
	public boolean checkCity(String cityCode){
		String mapCacheFilePath = MapUtil.getMapDataFilePath(cityCode);
		String mapIndexFilePath = MapUtil.getMapIndexFilePath(cityCode);
		File fCache = new File(mapCacheFilePath);
		File fIndex = new File(mapIndexFilePath);
		// A city counts as present only if both its cache file and its index file exist.
		return (fCache.exists() && fIndex.exists());
	}
	
	//将下载开始位置写入索引文件尾部16字节
	public void setDownloadZYXPosToIndex(String cityCode,int z,int y,int x){
		//获取缓存文件路经名
		String mapIndexFilePath = MapUtil.getMapIndexFilePath(cityCode);
		File fIndex = new File(mapIndexFilePath);
		RandomAccessFile rfile = null;
		try {
			rfile = new RandomAccessFile(fIndex, "rw");
			byte[] temp = new byte[4];
			int skip = ((int)fIndex.length() - 16);
			rfile.seek(skip);
			rfile.read(temp);
			// When the marker is found, the read has already moved the pointer past it, so the
			// three ints that follow are overwritten in place.
			if(CommonUtil.byteArray4ToInt(temp) == -100){
				 //写入地图区域数据
				 rfile.write(CommonUtil.Int2Byte(z));
				 rfile.write(CommonUtil.Int2Byte(y));
				 rfile.write(CommonUtil.Int2Byte(x));
			}else{
				//尾部尚无记录：在文件头部更新索引文件大小，并在文件末尾追加记录
				int indexLength = (int)fIndex.length();
				rfile.seek(0);
				// The header size field is moved to the new length so that it keeps matching the
				// file, for example 168 becomes 184.
				rfile.write(CommonUtil.Int2Byte(indexLength+16));
				rfile.seek(indexLength);
				//写入标志值-100
				rfile.write(CommonUtil.Int2Byte(-100));
				//写入地图区域数据
				rfile.write(CommonUtil.Int2Byte(z));
				rfile.write(CommonUtil.Int2Byte(y));
				rfile.write(CommonUtil.Int2Byte(x));
			}
		} catch (Exception e) {
			// A failure is printed only, and the caller is not told.
			e.printStackTrace();
		}finally{
			try {
				if(rfile!=null)rfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
