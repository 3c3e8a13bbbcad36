/*
 * Contract for SNS views: data and bundle access, inflating or getting the View, and showing it in
 * a dialog.
 */
package com.valvaria.sns;

import android.os.Bundle;
import android.view.View;

public interface SNSView{
	
	int SHOW_TYPE_VIEW = 100;
	int SHOW_TYPE_DIALOG =101;
	
	SNSData getData();
	Bundle getBundle();
	
	View inflateView();
	View getView();
	
	void showByDialog();

}
