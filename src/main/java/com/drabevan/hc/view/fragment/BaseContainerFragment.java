/*
 * Base for fragments hosted by HomeActivity. On creation it caches the activity and the child
 * fragment manager for subclasses, and routes the activity's back icon to onBackFragment, which by
 * default defers to the activity's own back handling. It also offers toast helpers that swallow
 * any exception thrown while showing the toast.
 */
package com.drabevan.hc.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.drabevan.hc.view.activities.HomeActivity;

public class BaseContainerFragment extends StatedFragment {

    public FragmentManager fragmentManager;
    public HomeActivity mActivity;

    private HomeActivity.OnIconBackClickEvent mOnIconBackClickEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the host is a HomeActivity, so every subclass must live in one.
        mActivity = (HomeActivity) getActivity();
        // A child manager, so dialogs shown by subclasses belong to this fragment.
        fragmentManager = getChildFragmentManager();

        mOnIconBackClickEvent = new HomeActivity.OnIconBackClickEvent() {

            @Override
            public void onIconBackClicked() {
                BaseContainerFragment.this.onBackFragment();
            }
        };
        // Hands the activity a callback that routes the back icon to onBackFragment, which
        // subclasses can override.
        mActivity.setOnIconBackClickEvent(mOnIconBackClickEvent);

    }

    /**
     * Returns false here; subclasses can override it to report that they handled back.
     */
    public boolean onBackPressed() {
        // currently do nothing.
        return false;
    }

    public void onBackFragment() {
        mActivity.onBackPressed();
    }

    public void showToastError(final String msg) {
        try {
            // Posts to the UI thread, so this overload can be called from background callbacks.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLongToastError(String msg) {
        try {
            // Shows the toast immediately on the calling thread, unlike the posted overload.
            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showToastError(String msg, boolean isLong) {
        try {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
