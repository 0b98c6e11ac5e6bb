package com.drabevan.hc.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drabevan.hc.util.Utils;

/**
 * Base of the app's screens: keeps the activity as mContext and applies the stored language before
 * the subclass inflates its layout.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utils.updateLocate(this);
    }
}
