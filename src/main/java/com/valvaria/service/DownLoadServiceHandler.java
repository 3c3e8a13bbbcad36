/*
 * Downloads map tiles and their "hot" point data for MapObject entries queued in two static lists,
 * running on the Looper passed in. handleMessage routes LOAD_HOT to the hot loop and LOAD_MAP to
 * the map loop. Each loop takes the head of its queue while MapView.isMapMoveing is false, and
 * drops entries that have left MapUtil.mapList or the screen. Hot data is parsed from a binary
 * body into HotElements. Map images are appended to a per-city data file, recorded in an index
 * file, then decoded into a Bitmap. The DownLoadListener hears per-item finish, queue finish,
 * failure or cancel, and a cancel clears the queue.
 */
package com.valvaria.service;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvaria.listener.DownLoadListener;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.view.MapView;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.HotBus;
import com.valvaria.vo.HotElements;
import com.valvaria.vo.HotEntity;
import com.valvaria.vo.MapObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Both download loops run inside handleMessage, so they block this handler's Looper thread until
 * the queue empties or the map starts moving.
 */
public class DownLoadServiceHandler extends Handler {
	/**
	 * 待下载地图队列.
	 */
	public static Vector<MapObject> DOWNLOADLIST = new Vector<MapObject>();

	/**
	 * 待下载热点队列.
	 */
	public static ArrayList<MapObject> HOTLIST = new ArrayList<MapObject>();

	/**
	 * msg.what value that starts draining HOTLIST.
	 */
	public static final int LOAD_HOT = 1;

	/**
	 * msg.what value that starts draining DOWNLOADLIST.
	 */
	public static final int LOAD_MAP = 2;

	/**
	 * Can be null; every callback below checks for null before calling it.
	 */
	private DownLoadListener dhel;

	/**
	 * The loops read this field at each callback, so a listener swapped mid-download receives the
	 * later events.
	 */
	public void setCallBack(DownLoadListener dhel) {
		this.dhel = dhel;
	}

	public DownLoadServiceHandler(Looper looper, DownLoadListener dhel) {
		super(looper);
		this.dhel = dhel;
	}

	@Override
	public void handleMessage(Message msg) {

		// Messages with any other what value are ignored.
		if (msg.what == LOAD_HOT) {
			System.out.println("recive load hot the message~~~~~~~~~");
			downLoadHot();
		} else if (msg.what == LOAD_MAP) {
			System.out.println("recive load map the message===========");
			downLoadMap();
		}
	}

	private void downLoadHot() {
		// The moving flag is checked again before each item, so a pan stops the loop between
		// downloads, not during one.
		while (!MapView.isMapMoveing) {
			// An empty queue reports ALL_FINISH and returns without reaching the clear-and-cancel
			// code below.
			if (HOTLIST.size() != 0) {
				MapObject mo = HOTLIST.get(0);
				// Entries no longer in mapList are dropped without a request.
				if (MapUtil.mapList.contains(mo)) {
					if (!mo.isInScreen()) {
						System.out.println("Cancel hot down===========");
						HOTLIST.remove(mo);
						continue;
					}
					// For example, zoom level 3 and position {5,7} give onLineRes +
					// "data/3/5,7.dat".
					String url = CityConfig.CITY_CONFIG.onLineRes + "data/"
							+ WindowParams.ZOOM_MAP_LEVEL + "/"
							+ mo.getPosition()[0] + "," + mo.getPosition()[1]
							+ ".dat";
					InputStream is = null;
					HttpURLConnection hc = null;
					BufferedInputStream bis = null;
					int cur = 0;
					byte[] intBuff = new byte[4];

					try {
						// On the CMWAP and UNIWAP access types the request goes through
						// CommonUtil.requestHttpByWap; otherwise the URL is opened directly.
						if (CityMapService.apnType == CommonUtil.ConnectType.CMWAP
								|| CityMapService.apnType == CommonUtil.ConnectType.UNIWAP) {
							hc = CommonUtil.requestHttpByWap(url);
						} else {
							URL u = new URL(url);
							hc = (HttpURLConnection) u.openConnection();
						}
						hc.setConnectTimeout(5000);
						hc.setReadTimeout(15000);
						// A non-200 reply drops the entry; the continue still runs the finally
						// block, which disconnects.
						if (hc.getResponseCode() != HttpURLConnection.HTTP_OK) {
							HOTLIST.remove(mo);
							System.out
									.println("HotData get wrong response code =============");
							continue;
						}

						ByteArrayOutputStream contentOut = new ByteArrayOutputStream();
						is = hc.getInputStream();
						bis = new BufferedInputStream(is, 512);
						byte[] buffer = new byte[512];
						// The whole body is buffered before parsing so the count checks below can
						// compare against content.length.
						while (true) {
							int step = bis.read(buffer);
							if (step == -1) {
								break;
							}
							contentOut.write(buffer, 0, step);
						}
						byte[] content = contentOut.toByteArray();

						// 14-byte UTF-16 header identifies a valid hot data file
						byte[] strBuff = new byte[Constant.STREAM_HEAD_BYTES_LEN];
						System.arraycopy(content, cur, strBuff, 0,
								strBuff.length);
						cur += strBuff.length;
						String head = null;
						try {
							head = new String(
									CommonUtil.bytesToUTF16Bytes_addHead(strBuff),
									"UTF-16");
						} catch (UnsupportedEncodingException e) {
						}

						// After the header the body holds an int company count, then for each
						// company its id, x, y, a point count, the x/y point pairs, and a name
						// length followed by the name. A bus count and bus records follow.
						if (head.equals("aladdin")) {
							HotElements he = new HotElements();
							System.arraycopy(content, cur, intBuff, 0,
									intBuff.length);
							cur += intBuff.length;

							int companyNum = CommonUtil
									.byteArray4ToInt(intBuff);
							// Each company record needs at least 20 bytes (id, x, y, point count,
							// name length), so with 100 bytes left at most 5 can fit. A negative
							// count passes this check but skips the loop below.
							if (companyNum > (content.length - cur) / 20) {
								throw new IOException("Malformed hot data");
							}
							if (companyNum > 0) {
								he.hotCompanys = new HotEntity[companyNum];

								for (int c = 0; c < companyNum; c++) {
									HotEntity hotCompany = new HotEntity();

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									hotCompany.setId(CommonUtil
											.byteArray4ToInt(intBuff));

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									hotCompany.setX(CommonUtil
											.byteArray4ToInt(intBuff));

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									hotCompany.setY(CommonUtil
											.byteArray4ToInt(intBuff));

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									int numXY = CommonUtil
											.byteArray4ToInt(intBuff);
									// Each point is two ints, 8 bytes, so with 40 bytes left the
									// count can be at most 5.
									if (numXY < 0
											|| numXY > (content.length - cur) / 8) {
										throw new IOException("Malformed hot data");
									}
									hotCompany.setXy(new int[numXY][]);
									for (int m = 0; m < numXY; m++) {
										int[] tp = new int[2];
										System.arraycopy(content, cur, intBuff,
												0, intBuff.length);
										cur += intBuff.length;
										int roundX = CommonUtil
												.byteArray4ToInt(intBuff);

										System.arraycopy(content, cur, intBuff,
												0, intBuff.length);
										cur += intBuff.length;
										int roundY = CommonUtil
												.byteArray4ToInt(intBuff);
										tp[0] = roundX;
										tp[1] = roundY;
										hotCompany.getXy()[m] = tp;
									}

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									// The stored length counts characters; doubling it gives
									// UTF-16 bytes, so 6 becomes 12 bytes.
									int nameLen = CommonUtil
											.byteArray4ToInt(intBuff) * 2;
									if (nameLen < 0
											|| nameLen > content.length - cur) {
										throw new IOException("Malformed hot data");
									}
									strBuff = new byte[nameLen];
									System.arraycopy(content, cur, strBuff, 0,
											strBuff.length);
									cur += strBuff.length;
									try {
										String name = new String(
												CommonUtil
														.bytesToUTF16Bytes_addHead(strBuff),
												"UTF-16");
										hotCompany.setName(name);
									} catch (UnsupportedEncodingException e) {
									}
									he.hotCompanys[c] = hotCompany;
								}
							}

							System.arraycopy(content, cur, intBuff, 0,
									intBuff.length);
							cur += intBuff.length;
							int busNum = CommonUtil.byteArray4ToInt(intBuff);
							// Each bus record needs at least 16 bytes: id, x, y and name length.
							if (busNum > (content.length - cur) / 16) {
								throw new IOException("Malformed hot data");
							}
							if (busNum > 0) {
								he.hotBuses = new HotBus[busNum];
								for (int k = 0; k < busNum; k++) {
									HotBus hotBus = new HotBus();

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									hotBus.setId(CommonUtil
											.byteArray4ToInt(intBuff));

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									hotBus.setX(CommonUtil
											.byteArray4ToInt(intBuff));

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									hotBus.setY(CommonUtil
											.byteArray4ToInt(intBuff));

									System.arraycopy(content, cur, intBuff, 0,
											intBuff.length);
									cur += intBuff.length;
									int nameLen = CommonUtil
											.byteArray4ToInt(intBuff) * 2;
									if (nameLen < 0
											|| nameLen > content.length - cur) {
										throw new IOException("Malformed hot data");
									}
									strBuff = new byte[nameLen];
									System.arraycopy(content, cur, strBuff, 0,
											strBuff.length);
									cur += strBuff.length;
									try {
										String name = new String(
												CommonUtil
														.bytesToUTF16Bytes_addHead(strBuff),
												"UTF-16");
										hotBus.setName(name);
									} catch (UnsupportedEncodingException e) {
									}

									he.hotBuses[k] = hotBus;
								}
							}
							
							// mapList may hold a different instance that is equal to the queued
							// one; the parsed data is attached to the instance the list actually
							// holds.
							if (MapUtil.mapList.contains(mo)) {
								int index = MapUtil.mapList.indexOf(mo);
								if (index >= 0) {
									MapObject re_mo = MapUtil.mapList
											.get(index);
									if (mo != re_mo) {
										mo = re_mo;
										System.out
												.println("Hot down important ======");
									}
								}
							}
							
							if (mo != null) {
								mo.setHotElements(he);
								// remove matches by equals, so this removes the queued entry even
								// after mo is swapped for the list's instance.
								HOTLIST.remove(mo);
							}
							
							if (dhel != null) {
								dhel.loadHotEleStateChange(Constant.STATE_HTTPHOT_SINGLE_FINISH, mo);
							}

						} else {
							System.out.println("Wrong head==========");
							HOTLIST.remove(mo);
							continue;
						}

					} catch (FileNotFoundException e) {
						System.out.println("No Hot File");
						HOTLIST.remove(mo);
						e.printStackTrace();
					} catch (IOException e) {
						System.out.println("IOException");
						HOTLIST.remove(mo);
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						System.out.println("OutOfMemoryError");
						HOTLIST.remove(mo);
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						System.out.println("Malformed hot data");
						HOTLIST.remove(mo);
						e.printStackTrace();
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (bis != null) {
								bis.close();
							}
							if (hc != null) {
								hc.disconnect();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Entries missing from mapList are dropped here.
					System.out.println("Cancel hot down===========");
					HOTLIST.remove(mo);
					continue;
				}
			}else {
				if (dhel != null) {
					dhel.loadHotEleStateChange(Constant.STATE_HTTPHOT_ALL_FINISH, null);
				}
				return;
			}
		}

		// Reached only when the map starts moving: the remaining queued requests are discarded and
		// CANCEL is reported.
		HOTLIST.clear();
		
		System.out.println("remove all hot message===========");
		if (dhel != null) {
			dhel.loadHotEleStateChange(Constant.STATE_HTTPHOT_ALL_CANCEL, null);
		}
	}

	private void downLoadMap() {
		while (!MapView.isMapMoveing) {
			if (DOWNLOADLIST.size() != 0) {

				// The map queue is processed oldest first, like HOTLIST.
				MapObject mo = DOWNLOADLIST.firstElement();
				if (MapUtil.mapList.contains(mo)) {
					if (!mo.isInScreen()) {
						System.out.println("Cancel map down===========");
						DOWNLOADLIST.remove(mo);
						continue;
					}

					// For example, zoom level 3 and file name f gives onLineRes + "png/png3/f".
					String url = CityConfig.CITY_CONFIG.onLineRes + "png/png"
							+ WindowParams.ZOOM_MAP_LEVEL + "/"
							+ mo.getFileName();

					InputStream is = null;
					HttpURLConnection hc = null;
					BufferedInputStream bis = null;
					BufferedInputStream map_bis = null;
					FileInputStream map_fis = null;
					FileOutputStream data_os = null;
					BufferedOutputStream data_bos = null;
					RandomAccessFile raf = null;

					try {
						if (CityMapService.apnType == CommonUtil.ConnectType.CMWAP
								|| CityMapService.apnType == CommonUtil.ConnectType.UNIWAP) {
							hc = CommonUtil.requestHttpByWap(url);
						} else {
							URL u = new URL(url);
							hc = (HttpURLConnection) u.openConnection();
						}
						// Image downloads get twice the connect and read time allowed for hot
						// data.
						hc.setConnectTimeout(10000);
						hc.setReadTimeout(30000);
						int rsc = hc.getResponseCode();
						if (rsc != HttpURLConnection.HTTP_OK) {
							DOWNLOADLIST.remove(mo);
							System.out
									.println("DownMap get wrong response code =============");
							continue;
						}

						is = hc.getInputStream();

						// The object's id selects its slot in the index file.
						int posIndex = mo.getId();
						File dataFile = new File(
								MapUtil.getMapDataFilePath(CityConfig.CITY_CONFIG.cityCode));
						File indexFile = new File(
								MapUtil.getMapIndexFilePath(CityConfig.CITY_CONFIG.cityCode));
						int start = -1;
						if (dataFile.exists() || dataFile.createNewFile()) {
							// The data file is opened for append, so its current length is the
							// offset where this image's bytes begin.
							start = (int) dataFile.length();
							data_os = new FileOutputStream(dataFile, true);
							data_bos = new BufferedOutputStream(data_os, 2048);
						}
						bis = new BufferedInputStream(is, 2048);
						byte[] buffer = new byte[2048];
						int readLength = 0;
						while (true) {
							int length = bis.read(buffer);
							if (length == -1) {
								break;
							}
							// The total byte count becomes the length stored in the index entry.
							readLength += length;
							data_bos.write(buffer, 0, length);
							data_bos.flush();
						}

						// The entry is written only if the index file already exists. It holds the
						// int 1, then the start offset, then the byte length. For id 10 the write
						// begins at 120 plus the header size.
						if (indexFile.exists()) {
							raf = new RandomAccessFile(indexFile, "rw");
							// each index entry is 12 bytes after a 24-byte header
							long in_offset = posIndex * 12 + Constant.SIZE_INDEX_HEAD;
							raf.seek(in_offset);

							raf.write(CommonUtil.Int2Byte(1));
							raf.write(CommonUtil.Int2Byte(start));
							raf.write(CommonUtil.Int2Byte(readLength));
						}

						// The bitmap is decoded only if the object is still in mapList, and it is
						// set on the list's own instance.
						if (MapUtil.mapList.contains(mo)) {
							int index = MapUtil.mapList.indexOf(mo);
							if (index >= 0) {
								MapObject re_mo = MapUtil.mapList.get(index);
								if (mo != re_mo) {
									mo = re_mo;
									System.out
											.println("Down load map important ======");
								}
							}
							
							map_fis = new FileInputStream(dataFile);
							map_bis = new BufferedInputStream(map_fis, 2048);
							// The new image is read back from the data file by skipping to its
							// start offset.
							map_bis.skip(start);
							// Clearing this flag before the bitmap is set means the object is not
							// queued again for download.
							mo.setNeedDownLoad(false);
							mo.setBitmap(BitmapFactory
									.decodeStream(map_bis));
						}

						// The entry is removed whether or not a bitmap was decoded.
						DOWNLOADLIST.remove(mo);

						if (dhel != null) {
							dhel.loadMapStateChange(Constant.STATE_HTTPMAP_SINGLE_FINISH, mo);
						}
					} catch (IOException e) {
						e.printStackTrace();
						DOWNLOADLIST.remove(mo);
						if (dhel != null) {
							dhel.loadMapStateChange(Constant.STATE_HTTPMAP_OPER_FAILD, mo);
						}
					} finally {
						try {
							if (bis != null) {
								bis.close();
							}
							if (is != null) {
								is.close();
							}
							if (data_bos != null) {
								data_bos.close();
							}
							if (data_os != null) {
								data_os.close();
							}
							if (raf != null) {
								raf.close();
							}
							if (map_bis != null) {
								map_bis.close();
							}
							if (map_fis != null) {
								map_fis.close();
							}
							if (hc != null) {
								hc.disconnect();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else {
					// Entries missing from mapList are dropped without a request.
					System.out.println("Cancel map down===========");
					DOWNLOADLIST.remove(mo);
					continue;
				}
			}else {
				// An empty queue reports ALL_FINISH; unlike a cancel, the list is not cleared.
				if (dhel != null) {
					dhel.loadMapStateChange(Constant.STATE_HTTPMAP_ALL_FINISH, null);
				}
				return;
			}
		}

		// Reached only when the map starts moving: pending downloads are discarded and CANCEL is
		// reported.
		DOWNLOADLIST.clear();
		if (dhel != null) {
			dhel.loadMapStateChange(Constant.STATE_HTTPMAP_ALL_CANCEL, null);
		}
	}

}
