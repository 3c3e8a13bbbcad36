/*
 * Receives the edit text with the chosen item, or null after an edit.
 */
package com.valvaria.view;

import android.view.View;

import com.valvaria.vo.BusinessData;

/**
 * 动态搜索选择监听接口
 */
interface SuggestionChoosenLisitener {
    public void onSuggestionChoosen(View v, BusinessData bd);
}
