/*
 * Inflates a required sub layout and makes the speak panel button draw above the other children of
 * its control panel. The constructor finds the button's index inside the SpreadLayout and hands it
 * to a drawing order callback, which moves that index to the end of the drawing sequence.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.SpreadLayout;

public class CameraPortraitQuickLayout extends ConstraintLayout {
    private final static String TAG = "CameraPortraitQuickLayout";

    private SpreadLayout spreadLayout = null;

    public CameraPortraitQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraPortraitQuickLayout);

        // Index 0 of the styleable names the sub layout; without it there is nothing to inflate,
        // so construction fails with IllegalStateException.
        int subLayoutId = typedArray.getResourceId(0, -1);
        if (-1 == subLayoutId) {
            throw new IllegalStateException("Must be define subLayout. subLayoutId: " + subLayoutId);
        }
        inflate(context, subLayoutId, this);

        typedArray.recycle();

        // Children may draw outside this layout's bounds.
        setClipChildren(false);

        setChildrenDrawingOrderEnabled(true);
        spreadLayout = findViewById(R.id.layout_control_panel);
        View speakView = spreadLayout.findViewById(R.id.view_open_speak_panel);
        int speakIndex = spreadLayout.indexOfChild(speakView);
        spreadLayout.setChildDrawingOrderCallback(new TopIndexDrawingOrder(speakIndex));
    }

    private class TopIndexDrawingOrder implements SpreadLayout.ChildDrawingOrderCallback {
        private final int topIndex;

        public TopIndexDrawingOrder(int index) {
            this.topIndex = index;
        }

        // Draws the child at topIndex last so that it stays above its siblings
        @Override
        public int onGetChildDrawingOrder(int childCount, int drawObject) {

            if (childCount < topIndex) {
                Log.i(TAG, "onGetChildDrawingOrder. ignore process. childCount < topIndex, topIndex: " + topIndex);
                return drawObject;
            }

            // With childCount 5 and topIndex 2, for example, slots 0 to 4 draw children 0, 1, 3,
            // 4, 2: children after topIndex each move one slot earlier, and the last slot draws
            // topIndex.
            if (drawObject < topIndex) {
                return drawObject;
            } else if (drawObject < childCount - 1) {
                return drawObject + 1;
            }  else {
                return topIndex;
            }
        }
    }

    private class BottomIndexDrawingOrder implements SpreadLayout.ChildDrawingOrderCallback {
        private final int bottomIndex;

        public BottomIndexDrawingOrder(int index) {
            this.bottomIndex = index;
        }

        // Draws the child at bottomIndex first so that it stays beneath its siblings
        @Override
        public int onGetChildDrawingOrder(int childCount, int drawObject) {

            if (childCount < bottomIndex) {
                Log.i(TAG, "onGetChildDrawingOrder. ignore process. childCount < bottomIndex, bottomIndex: " + bottomIndex);
                return drawObject;
            }

            // With childCount 5 and bottomIndex 2, for example, slots 0 to 4 draw children 2, 0,
            // 1, 3, 4: the first slot draws bottomIndex, and children before it each move one slot
            // later.
            if (drawObject == 0) {
                return bottomIndex;
            } else if (drawObject <= bottomIndex) {
                return drawObject - 1;
            } else {
                return drawObject;
            }
        }
    }
}
