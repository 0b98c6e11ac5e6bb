/*
 * Shows a configuration menu with two rows: one opens the password change form and the other opens
 * the language choice, each by replacing the current fragment through Utils.replaceFragment.
 */
package com.drabevan.hc.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drabevan.hc.R;
import com.drabevan.hc.util.Utils;

public class ConfigFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rlSetting,rlLanguage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view){
        rlSetting = (RelativeLayout)view.findViewById(R.id.rl_setting);
        rlLanguage = (RelativeLayout)view.findViewById(R.id.rl_language);
        rlSetting.setOnClickListener(this);
        rlLanguage.setOnClickListener(this);
    }

    /**
     * A new fragment is built on every tap, so the opened screen starts from a fresh instance each
     * time; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        if(view==rlSetting){
            fragment = new ChangePasswordFragment();
            if(fragment!=null)
                Utils.replaceFragment(getActivity(),fragment);
        }else if(view==rlLanguage){
            fragment = new LanguageFragment();
            if(fragment!=null)
                Utils.replaceFragment(getActivity(),fragment);
        }
    }
}
