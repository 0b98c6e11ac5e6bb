// Stand-in for ColorPickerDialogFragment of danielnilsson9's ColorPickerView library: a framework
// DialogFragment in which the user picks a colour (alpha, red, green and blue sliders over a
// preview, built in code) and that reports it to the hosting activity, which implements
// ColorPickerDialogListener, through onColorSelected(dialogId, color).
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private int mDialogId;
    private int mColor;
    private final SeekBar[] mBars = new SeekBar[4];

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment f = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", okButtonText);
        args.putInt("init_color", initialColor);
        args.putBoolean("alpha", showAlphaSlider);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogId = getArguments().getInt("id");
        mColor = savedInstanceState != null ? savedInstanceState.getInt("color")
                : getArguments().getInt("init_color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.getString("title") != null) {
            getDialog().setTitle(args.getString("title"));
        }
        // The dialog's content here is a preview plus four ARGB SeekBars, built in code; the
        // library's dialog instead shows its ColorPickerView, a saturation/value panel with a hue
        // slider and an optional alpha slider.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        final View preview = new View(getActivity());
        preview.setBackgroundColor(mColor);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
        int[] values = {Color.alpha(mColor), Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
        for (int i = 0; i < 4; i++) {
            mBars[i] = new SeekBar(getActivity());
            mBars[i].setMax(255);
            mBars[i].setProgress(values[i]);
            mBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mColor = Color.argb(mBars[0].getProgress(), mBars[1].getProgress(),
                            mBars[2].getProgress(), mBars[3].getProgress());
                    preview.setBackgroundColor(mColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Without the alpha slider the colour is picked opaque.
            if (i == 0 && !args.getBoolean("alpha")) {
                mBars[i].setProgress(255);
                mBars[i].setVisibility(View.GONE);
            }
            root.addView(mBars[i]);
        }
        Button ok = new Button(getActivity());
        ok.setText(args.getString("ok") != null ? args.getString("ok") : getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ColorPickerDialogListener) getActivity()).onColorSelected(mDialogId, mColor);
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("color", mColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ColorPickerDialogListener) {
            ((ColorPickerDialogListener) getActivity()).onDialogDismissed(mDialogId);
        }
    }
}
