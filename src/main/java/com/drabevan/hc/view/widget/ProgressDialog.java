package com.drabevan.hc.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drabevan.hc.R;

/**
 * Wait dialog. Once a learn callback is set it also shows a cancel button, which tells the
 * callback, broadcasts "cancel_learning_event" (the IR screens then cancel the learn at the hub)
 * and closes the dialog.
 */
public class ProgressDialog extends Dialog {

    public interface OnCancelLearnCallback {
        void cancelLearnClicked();
    }

    private Button btnCancelLearn;
    private OnCancelLearnCallback mCallback;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        btnCancelLearn = (Button) findViewById(R.id.btnCancelLearn);
        btnCancelLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.cancelLearnClicked();
                }
                getContext().sendBroadcast(new Intent("cancel_learning_event"));
                dismiss();
            }
        });
    }

    public void setOnCancelLearnCallback(OnCancelLearnCallback callback) {
        mCallback = callback;
        btnCancelLearn.setVisibility(callback == null ? View.GONE : View.VISIBLE);
    }
}
