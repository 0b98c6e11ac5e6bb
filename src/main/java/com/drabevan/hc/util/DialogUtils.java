/*
 * Shows three kinds of material dialog: a plain message, a single-choice list and a row of three
 * pictures. Each public method builds an anonymous SimpleDialog.Builder that forwards button
 * clicks to the caller's listener and applies cancelOutside once the Dialog is built. It then sets
 * its own content and hands the builder to the private show. show adds the title and whichever
 * buttons have a string id, then displays the builder through a DialogFragment on the given
 * FragmentManager. The listener is always called before super, so the caller hears of a click
 * before the dialog closes.
 */
package com.drabevan.hc.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.callback.DialogListener;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Material dialogs (rey material's SimpleDialog in its DialogFragment) on the caller's
 * FragmentManager. A button whose string id is -1 is not shown. The positive button reports
 * onClickOk, the negative one onClickCancel; both close the dialog.
 */
public class DialogUtils {

    // A title, a message and up to two buttons.
    public void showDialog(Context context, String title, String message, int negativeRes, int positiveRes,
                           final boolean cancelOutside, final DialogListener listener, FragmentManager fm) {
        // The overridden hooks are the only path from a button to the listener. Without them the
        // buttons would close the dialog silently.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                listener.onClickOk();
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                listener.onClickCancel();
                super.onNegativeActionClicked(fragment);
            }

            @Override
            protected void onBuildDone(Dialog dialog) {
                // onBuildDone receives the finished Dialog, so the outside-touch rule is set here
                // rather than on the builder.
                dialog.canceledOnTouchOutside(cancelOutside);
            }
        };
        builder.message(message);
        show(context, builder, title, negativeRes, positiveRes, fm);
    }

    // A single-choice list, the first item preselected; the positive button reports the chosen index.
    public void showDialogChoice(Context context, String title, String[] items, int negativeRes, int positiveRes,
                                 final boolean cancelOutside, final CustomDialogListener listener, FragmentManager fm) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The item list starts with index 0 selected, so pressing OK without tapping an
                // item reports 0.
                listener.onClickOk(getSelectedIndex());
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                listener.onClickCancel();
                super.onNegativeActionClicked(fragment);
            }

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.canceledOnTouchOutside(cancelOutside);
            }
        };
        // The 0 preselects the first item, which keeps getSelectedIndex on a real item as long as
        // the array is not empty.
        builder.items(items, 0);
        show(context, builder, title, negativeRes, positiveRes, fm);
    }

    // The three scene pictures side by side; a tap reports avatar 1..3 and closes the dialog.
    public void showAvatarDialog(Context context, String title, int negativeRes, int positiveRes,
                                 final boolean cancelOutside, final CustomDialogListener listener, FragmentManager fm) {
        // Only the negative click is forwarded here. A choice is reported from the picture taps
        // instead, so a positive button would close the dialog without calling the listener.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                listener.onClickCancel();
                super.onNegativeActionClicked(fragment);
            }

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.canceledOnTouchOutside(cancelOutside);
                // The row is built from the dialog's own context after the dialog exists, then set
                // as its whole content.
                LinearLayout row = new LinearLayout(dialog.getContext());
                int[] avatars = {R.drawable.bg_scene_1, R.drawable.bg_scene_2, R.drawable.bg_scene_3};
                for (int i = 0; i < avatars.length; i++) {
                    // The loop index is zero-based while the reported avatar starts at 1: i = 0,
                    // 1, 2 give 1, 2, 3. The final copy gives each click listener its own number.
                    final int avatar = i + 1;
                    ImageView image = new ImageView(dialog.getContext());
                    image.setImageResource(avatars[i]);
                    image.setAdjustViewBounds(true);
                    image.setPadding(8, 8, 8, 8);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClickOk(avatar);
                            // A picture tap is not a dialog action, so nothing else would close
                            // the dialog.
                            dialog.dismiss();
                        }
                    });
                    // Width 0 with weight 1 splits the row evenly among the three pictures;
                    // adjustViewBounds keeps each picture's aspect ratio.
                    row.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                dialog.contentView(row);
            }
        };
        show(context, builder, title, negativeRes, positiveRes, fm);
    }

    private void show(Context context, SimpleDialog.Builder builder, String title, int negativeRes, int positiveRes,
                      FragmentManager fm) {
        builder.title(title);
        // -1 marks a button as absent. Passing -1 to getString would fail, because no resource has
        // that id.
        if (positiveRes != -1) {
            builder.positiveAction(context.getString(positiveRes));
        }
        if (negativeRes != -1) {
            builder.negativeAction(context.getString(negativeRes));
        }
        // The fragment is shown with a null tag.
        DialogFragment.newInstance(builder).show(fm, null);
    }
}
