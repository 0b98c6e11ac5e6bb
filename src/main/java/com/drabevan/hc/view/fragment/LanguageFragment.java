/*
 * Lets the user choose Vietnamese or English. The radio group is preset from the stored
 * "language_value" preference, and saving applies the chosen locale, stores its code, refreshes
 * the activity title and clears the back stack.
 */
package com.drabevan.hc.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drabevan.hc.R;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.activities.ConfigActivity;

public class LanguageFragment extends Fragment implements View.OnClickListener {

    private ConfigActivity activity;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private FloatingActionButton btnSave;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        activity = (ConfigActivity) getActivity();
        initUI(view);
        return view;
    }

    private void initUI(View view){
        radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        btnSave = (FloatingActionButton)view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        String changeLanguage = PreferenceUtils.
                getString(activity, "language_value");
        // Only the exact value "vi" selects Vietnamese; English is the default for an unset value
        // or any other stored value.
        if("vi".equals(changeLanguage)){
            radioGroup.check(R.id.radioVi);
        }else{
            radioGroup.check(R.id.radioEn);
        }
    }

    @Override
    public void onClick(View view) {
        if(view==btnSave){
            // Any selection other than the Vietnamese button is saved as English.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioVi) {
                // vietnamese option
                Utils.setLocale(activity,"vi");
                PreferenceUtils.setString(activity, "language_value"
                        ,"vi");
            }else{
                Utils.setLocale(activity,"en");
                PreferenceUtils.setString(activity, "language_value"
                        ,"en");
            }
            // The title is refreshed only after both the locale and the preference have been
            // updated.
            activity.setmTvTitle();
            activity.clearBackStack();
        }
    }
}
