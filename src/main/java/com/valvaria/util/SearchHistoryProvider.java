/*
 * Serves search suggestions: typed text gets the results of searchBlurSuggestion for the current
 * city code, and empty text gets the recent queries stored by the base provider.
 */
package com.valvaria.util;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.valvaria.service.BusinessBlurSearchService;
import com.valvaria.vo.CityConfig;

public class SearchHistoryProvider extends SearchRecentSuggestionsProvider {  
	public final static String AUTHORITY = "com.valvaria.util.SearchHistoryProvider";  
    public final static int MODE = DATABASE_MODE_QUERIES;  
    public SearchHistoryProvider() {  
        // Registers this authority in query-only mode, so the saved history holds just the query
        // text.
        setupSuggestions(AUTHORITY, MODE);  
    }  
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
    	MatrixCursor cursor = null;
    	// selectionArgs[0] carries the typed query and must not be null here.
    	if(!selectionArgs[0].equals("")){
    		BusinessBlurSearchService blurSer = new BusinessBlurSearchService(null);
	        String[] res = blurSer.searchBlurSuggestion(selectionArgs[0],CityConfig.CITY_CONFIG.cityCode);
	        if(res!=null){
	        	// The suggestion fills both the shown text and the intent data, so picking a row
	        	// delivers that same string; the row index serves as _ID.
	        	cursor = new MatrixCursor(new String[] { "_ID",
	        			                            SearchManager.SUGGEST_COLUMN_TEXT_1,
	        			                            SearchManager.SUGGEST_COLUMN_INTENT_DATA});
	        	for(int i=0;i<res.length;i++){
	        		cursor.addRow(new Object[] {i,
	        									res[i],
	        									res[i]});
	        	}
	        	return cursor;
	        }
    	}else{//搜索历史
    		return super.query(uri, projection, selection,selectionArgs,sortOrder);
    	}
        // Reached only when the search returned null, handing the caller a null cursor.
        return cursor;
    } 
}
