/*
 * Keeps the settings screen's title in step with the fragment in R.id.container. A back-stack
 * listener re-reads the container on every push or pop. The root ConfigFragment is added only on
 * first creation. clearBackStack pops everything back to that root.
 */
package com.drabevan.hc.view.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.view.fragment.ChangePasswordFragment;
import com.drabevan.hc.view.fragment.ConfigFragment;
import com.drabevan.hc.view.fragment.LanguageFragment;

/**
 * The drawer's settings screen: ConfigFragment at the root, ChangePasswordFragment and
 * LanguageFragment swapped into R.id.container by Utils.replaceFragment.
 */
public class ConfigActivity extends BaseActivity {
    private TextView mTvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        mTvTitle = (TextView) findViewById(R.id.config_title);
        // The listener is registered before any transaction, so every later swap or back press
        // also updates the title.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setmTvTitle();
            }
        });
        // After a recreation, such as a language change, the FragmentManager restores the shown
        // fragment itself. Adding another ConfigFragment here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new ConfigFragment()).commit();
        }
        // commit is asynchronous, so on first creation the container may still be empty. It then
        // falls to the default settings title, which matches the ConfigFragment about to appear.
        setmTvTitle();
    }

    /**
     * Title of the fragment shown, in the current language.
     */
    public void setmTvTitle() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ChangePasswordFragment) {
            mTvTitle.setText(R.string.config_title_password);
        } else if (fragment instanceof LanguageFragment) {
            mTvTitle.setText(R.string.config_title_language);
        } else {
            mTvTitle.setText(R.string.txt_item_setting);
        }
    }

    /**
     * Back to ConfigFragment.
     */
    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the root
        // ConfigFragment that was never put on the back stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
