/*
 * Shows one page of an intro sequence, picked by an integer position: positions 0 and 1 show a
 * full image, and position 2 shows a layout with a button. The position is passed to the
 * constructor, saved to the state bundle under "mPosition" and read back on restore. Both the
 * first-launch path and the restore path end in initData, which sets which view is visible.
 * Pressing the button stores a first-launch flag in preferences, starts MainActivity and finishes
 * the host activity.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.drabevan.hc.R;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.view.activities.MainActivity;

public class WelcomeFragment extends StatedFragment implements View.OnClickListener {

    private ImageView imgWelcome;
    private LinearLayout llWelcome;
    private Button btnWelcome;

    /**
     * Page index read by initData; any value other than 0, 1 or 2 leaves the views as the layout
     * inflated them.
     */
    private int mPosition = 0;

    /**
     * No-argument constructor used when the framework recreates the fragment; mPosition then
     * starts at 0 until onRestoreState reads the saved value.
     */
    public WelcomeFragment() {

    }

    @SuppressLint("ValidFragment")
    public WelcomeFragment(int position) {
        super();
        mPosition = position;
    }

    /**
     * The attached Bundle is empty, so the position travels only through the constructor field and
     * the state written in onSaveState.
     */
    public static WelcomeFragment newInstance(int position) {
        WelcomeFragment fragment = new WelcomeFragment(position);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        imgWelcome = (ImageView) view.findViewById(R.id.imgWelcome);
        llWelcome = (LinearLayout) view.findViewById(R.id.llWelcome);
        btnWelcome = (Button) view.findViewById(R.id.btnWelcome);
        btnWelcome.setOnClickListener(this);
    }
    
    /**
     * Uses the views found in initUI, so it may run only after onCreateView has inflated the
     * layout.
     */
    private void initData() {
        // Example: position 1 shows bg_welcome2 in imgWelcome and hides llWelcome; position 2
        // hides the image and shows llWelcome.
        switch (mPosition) {
        case 0:
            imgWelcome.setVisibility(View.VISIBLE);
            llWelcome.setVisibility(View.GONE);
            imgWelcome.setImageResource(R.drawable.bg_welcome1);
            break;
        case 1:
            imgWelcome.setVisibility(View.VISIBLE);
            llWelcome.setVisibility(View.GONE);
            imgWelcome.setImageResource(R.drawable.bg_welcome2);
            break;
        case 2:
            imgWelcome.setVisibility(View.GONE);
            llWelcome.setVisibility(View.VISIBLE);
            imgWelcome.setImageResource(R.drawable.bg_welcome3);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnWelcome) {
            // Khai báo đã lần đầu khởi tạo ứng dụng
            PreferenceUtils.setBoolean(getActivity(), "first_launcher_key", true);
            // Vào ứng dụng ở màn hình main
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            // Finishing the host activity removes it from the back stack, so Back from
            // MainActivity does not return to the welcome pages.
            getActivity().finish();
        }
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        initData();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Replaces the constructor value with the saved one, so a recreated fragment shows the
        // same page it showed before.
        mPosition = savedInstanceState.getInt("mPosition");
        initData();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putInt("mPosition", mPosition);
    }

}
