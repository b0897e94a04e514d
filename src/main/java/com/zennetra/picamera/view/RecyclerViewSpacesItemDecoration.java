package com.zennetra.picamera.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given pixels on one side of each list item: "bottom_decoration" under it,
 * "top_decoration" above, "left_decoration" or "right_decoration" beside it.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final String side;
    private final int space;

    public RecyclerViewSpacesItemDecoration(String side, int space) {
        this.side = side;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        switch (side) {
            case "top_decoration":
                outRect.top = space;
                break;
            case "left_decoration":
                outRect.left = space;
                break;
            case "right_decoration":
                outRect.right = space;
                break;
            case "bottom_decoration":
            default:
                outRect.bottom = space;
                break;
        }
    }
}
