// Stand-in for StatedFragment of "The Cheese Library" (com.inthecheesefactory.thecheeselibrary):
// a support Fragment that keeps the state a subclass writes in onSaveState both when its view is
// destroyed (back stack, pager) and in onSaveInstanceState, hands it back through onRestoreState
// once the activity is created, and calls onFirstTimeLaunched when there is none.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class StatedFragment extends Fragment {
    private static final String KEY_STATE = "stated_fragment_state";
    private Bundle savedState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle state = savedState;
        if (state == null && savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_STATE);
        }
        if (state != null) {
            onRestoreState(state);
        } else {
            onFirstTimeLaunched();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_STATE, saveState());
    }

    @Override
    public void onDestroyView() {
        savedState = saveState();
        super.onDestroyView();
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        onSaveState(state);
        return state;
    }

    protected void onFirstTimeLaunched() {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
