/*
 * Ships city configuration as a prebuilt SQLite file in the assets, copies it into the app's
 * databases directory, and reads its rows into CityConfig objects. The calls must run in order:
 * createDataBase to copy the file if it can't be opened, then openDataBase to set mDataBase. Only
 * after that can the query, update, insert, delete and read methods run, since they all use
 * mDataBase. onCreate and onUpgrade do nothing, so the table's schema comes only from the copied
 * asset. close releases both the handle from openDataBase and the helper's own database.
 */
package com.valvaria.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.valvaria.vo.CityConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityConfigDBHelp extends SQLiteOpenHelper {
	public static final String PACKAGE_NAME = "com.valvaria.activity";
	public static final String DB_NAME = "cityconfig.db";
	public static final String TABLE_NAME = "cityconfig";
	/**
	 * Both the copy and openDataBase use this path, so it must be the directory where
	 * SQLiteOpenHelper keeps this package's databases.
	 */
	public static final String DB_PATH = Environment.getDataDirectory().getAbsolutePath()+"/data/"+PACKAGE_NAME+"/databases/";
	private Context mContext; //获取应用的上下文
	/**
	 * Stays at 1 with an empty onUpgrade, so a new asset file is copied only when the existing
	 * file cannot be opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private SQLiteDatabase mDataBase;


	/**
	 * Each wrapper fixes the table to cityconfig and runs on mDataBase, which is null until
	 * openDataBase is called.
	 */
	public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return mDataBase.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return mDataBase.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	public long insert(String nullColumnHack, ContentValues values) {
		return mDataBase.insert(TABLE_NAME, nullColumnHack, values);
	}

	public int delete(String whereClause, String[] whereArgs) {
		return mDataBase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	public CityConfigDBHelp(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Ignores its name and version arguments and uses DB_NAME and DATABASE_VERSION instead.
	 */
	public CityConfigDBHelp(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, factory, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Left empty because the table comes from the copied asset, not from a CREATE statement.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDataBase() {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// Makes the helper create the databases directory and a file at that path, so the
			// FileOutputStream in copyDataBase has somewhere to write. The copy then replaces the
			// file's contents.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The IOException is rethrown as an Error, so a handler that catches Exception
				// will not catch a failed copy.
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			// Any SQLiteException, such as a missing file, counts as no database. The handle is
			// closed at once, because only whether it opens matters.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	private void copyDataBase() throws IOException {
		InputStream myInput = mContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks until read returns -1 at the end of the asset.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		// Opened read-write, and it must run after createDataBase has put the file in place.
		mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		// Closes this class's own handle before the one SQLiteOpenHelper manages.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	public CityConfig[] readCityFromDB() {
		// Reads all rows and columns in no set order. The array is sized from the cursor count and
		// filled in cursor order, so an empty table gives a zero-length array.
		Cursor cursor = query(null, null,  null,  null,  null,  null);
		int len = cursor.getCount();
		CityConfig[] cityConfigs = 	new CityConfig[len];

		int i=0;	
		while(cursor.moveToNext()){
			CityConfig singleCity = new CityConfig();
			// The same column-to-field mapping appears in readSingleCityFromDB, so any change must
			// be made in both places.
			singleCity.areaCode = cursor.getInt(cursor.getColumnIndex("CMC_PID"));
			singleCity.id = cursor.getInt(cursor.getColumnIndex("CMC_ID"));
			singleCity.cityCode = cursor.getString(cursor.getColumnIndex("CMC_CityCode"));
			singleCity.cityName = cursor.getString(cursor.getColumnIndex("CMC_CityName"));
			singleCity.cityIP = cursor.getString(cursor.getColumnIndex("CMC_ServerIP"));
			singleCity.cityPort = cursor.getInt(cursor.getColumnIndex("CMC_ServerPort"));
			singleCity.initX = cursor.getInt(cursor.getColumnIndex("CMC_CenterX"));
			singleCity.initY = cursor.getInt(cursor.getColumnIndex("CMC_CenterY"));
			singleCity.imgW = cursor.getInt(cursor.getColumnIndex("CMC_PicWidth"));
			singleCity.imgH = cursor.getInt(cursor.getColumnIndex("CMC_PicHeight"));
			singleCity.minX = cursor.getInt(cursor.getColumnIndex("CMC_StartX"));
			singleCity.maxX = cursor.getInt(cursor.getColumnIndex("CMC_EndX"));
			singleCity.minY = cursor.getInt(cursor.getColumnIndex("CMC_StartY"));
			singleCity.maxY = cursor.getInt(cursor.getColumnIndex("CMC_EndY"));
			singleCity.level = cursor.getInt(cursor.getColumnIndex("CMC_Level"));
			singleCity.scope = cursor.getInt(cursor.getColumnIndex("CMC_Range"));
			singleCity.latIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_LatIntercept"));
			singleCity.latX = cursor.getDouble(cursor.getColumnIndex("CMC_LatX"));
			singleCity.latY = cursor.getDouble(cursor.getColumnIndex("CMC_LatY"));
			singleCity.lngIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_LngIntercept"));
			singleCity.lngX = cursor.getDouble(cursor.getColumnIndex("CMC_LngX"));
			singleCity.lngY = cursor.getDouble(cursor.getColumnIndex("CMC_LngY"));
			singleCity.xIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_XIntercept"));
			singleCity.xLat = cursor.getDouble(cursor.getColumnIndex("CMC_XLat"));
			singleCity.xLng = cursor.getDouble(cursor.getColumnIndex("CMC_XLng"));
			singleCity.yIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_YIntercept"));
			singleCity.yLat = cursor.getDouble(cursor.getColumnIndex("CMC_YLat"));
			singleCity.yLng = cursor.getDouble(cursor.getColumnIndex("CMC_YLng"));
			singleCity.version = cursor.getString(cursor.getColumnIndex("CMC_EditionNum"));
			singleCity.onLineRes = cursor.getString(cursor.getColumnIndex("OnlineRes"));
			singleCity.downloadRes = cursor.getString(cursor.getColumnIndex("DownloadRes"));
			singleCity.eShop = cursor.getInt(cursor.getColumnIndex("EShop"));
			cityConfigs[i++]=singleCity;
		}
		cursor.close();
		return cityConfigs;
	}
	public CityConfig readSingleCityFromDB(String cityCode) {
		// cityCode is bound as a selection argument. Only the first matching row is read, because
		// of the break, and null is returned when no row matches.
		Cursor cursor = query(null, "CMC_CityCode=?",  new String[] {cityCode},  null,  null,  null);
		CityConfig singleCity = null;	
		while(cursor.moveToNext()){
			singleCity = new CityConfig();
			singleCity.areaCode = cursor.getInt(cursor.getColumnIndex("CMC_PID"));
			singleCity.id = cursor.getInt(cursor.getColumnIndex("CMC_ID"));
			singleCity.cityCode = cursor.getString(cursor.getColumnIndex("CMC_CityCode"));
			singleCity.cityName = cursor.getString(cursor.getColumnIndex("CMC_CityName"));
			singleCity.cityIP = cursor.getString(cursor.getColumnIndex("CMC_ServerIP"));
			singleCity.cityPort = cursor.getInt(cursor.getColumnIndex("CMC_ServerPort"));
			singleCity.initX = cursor.getInt(cursor.getColumnIndex("CMC_CenterX"));
			singleCity.initY = cursor.getInt(cursor.getColumnIndex("CMC_CenterY"));
			singleCity.imgW = cursor.getInt(cursor.getColumnIndex("CMC_PicWidth"));
			singleCity.imgH = cursor.getInt(cursor.getColumnIndex("CMC_PicHeight"));
			singleCity.minX = cursor.getInt(cursor.getColumnIndex("CMC_StartX"));
			singleCity.maxX = cursor.getInt(cursor.getColumnIndex("CMC_EndX"));
			singleCity.minY = cursor.getInt(cursor.getColumnIndex("CMC_StartY"));
			singleCity.maxY = cursor.getInt(cursor.getColumnIndex("CMC_EndY"));
			singleCity.level = cursor.getInt(cursor.getColumnIndex("CMC_Level"));
			singleCity.scope = cursor.getInt(cursor.getColumnIndex("CMC_Range"));
			singleCity.latIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_LatIntercept"));
			singleCity.latX = cursor.getDouble(cursor.getColumnIndex("CMC_LatX"));
			singleCity.latY = cursor.getDouble(cursor.getColumnIndex("CMC_LatY"));
			singleCity.lngIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_LngIntercept"));
			singleCity.lngX = cursor.getDouble(cursor.getColumnIndex("CMC_LngX"));
			singleCity.lngY = cursor.getDouble(cursor.getColumnIndex("CMC_LngY"));
			singleCity.xIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_XIntercept"));
			singleCity.xLat = cursor.getDouble(cursor.getColumnIndex("CMC_XLat"));
			singleCity.xLng = cursor.getDouble(cursor.getColumnIndex("CMC_XLng"));
			singleCity.yIntercept = cursor.getDouble(cursor.getColumnIndex("CMC_YIntercept"));
			singleCity.yLat = cursor.getDouble(cursor.getColumnIndex("CMC_YLat"));
			singleCity.yLng = cursor.getDouble(cursor.getColumnIndex("CMC_YLng"));
			singleCity.version = cursor.getString(cursor.getColumnIndex("CMC_EditionNum"));
			singleCity.onLineRes = cursor.getString(cursor.getColumnIndex("OnlineRes"));
			singleCity.downloadRes = cursor.getString(cursor.getColumnIndex("DownloadRes"));
			singleCity.eShop = cursor.getInt(cursor.getColumnIndex("EShop"));
			break;
		}
		cursor.close();
		return singleCity;
	}
}
