/*
 * Dialog callbacks for confirm and cancel, neither of which carries any data.
 */
package com.drabevan.hc.callback;

public interface DialogListener {

	void onClickOk();
	
	void onClickCancel();
}
