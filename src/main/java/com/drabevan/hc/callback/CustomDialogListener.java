/*
 * Dialog callbacks: confirm passes an int id from the dialog, and cancel passes nothing.
 */
package com.drabevan.hc.callback;

public interface CustomDialogListener {

	void onClickOk(int id);
	
	void onClickCancel();
}
