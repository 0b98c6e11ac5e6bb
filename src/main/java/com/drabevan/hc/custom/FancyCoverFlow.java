/*
 * Gives each Gallery child a static transformation that depends on where the child's centre lies
 * relative to the gallery's content centre. Every constructor calls
 * setStaticTransformationsEnabled, so the view system asks getChildStaticTransformation for each
 * child when drawing. The returned alpha and matrix apply to that child only.
 */
package com.drabevan.hc.custom;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Horizontal cover flow on Gallery: the centred cover is drawn full size, the others smaller,
 * fainter and turned away by how far they are from the centre.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /**
     * These are the values at offset ±1, in degrees for rotation. Rotation, scale and alpha are
     * interpolated linearly toward no change at the centre.
     */
    private static final float MAX_ROTATION = 45f;
    private static final float UNSELECTED_SCALE = 0.7f;
    private static final float UNSELECTED_ALPHA = 0.5f;

    private final Camera mCamera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // Guards the division when a child has not been laid out yet.
        int width = child.getWidth() == 0 ? 1 : child.getWidth();
        // -1 .. 1: how far the cover sits from the centre, in cover widths.
        float offset = Math.max(-1f, Math.min(1f, (childCenter - center) / (float) width));
        float abs = Math.abs(offset);

        // The Transformation object is reused, so it is reset before alpha and matrix are written.
        // TYPE_BOTH makes both of them take effect.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * abs);

        Matrix matrix = t.getMatrix();
        // save and restore keep the rotation from accumulating on the shared camera across
        // children.
        mCamera.save();
        mCamera.rotateY(-offset * MAX_ROTATION);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // An offset of 0.5 gives scale 0.85, alpha 0.75 and a -22.5 degree turn.
        float scale = 1f - (1f - UNSELECTED_SCALE) * abs;
        matrix.postScale(scale, scale);
        float halfW = child.getWidth() / 2f, halfH = child.getHeight() / 2f;
        // Moves the pivot of rotation and scale to the child's centre instead of its top-left
        // corner.
        matrix.preTranslate(-halfW, -halfH);
        matrix.postTranslate(halfW, halfH);
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
