/*
 * Supplies exactly two pager pages, each inflated from a container layout whose title shows the
 * page number. It reports each change of primary page to a listener together with a pending
 * offset. The offset is passed on once and then cleared.
 */
package com.zennetra.picamera.camera.binocular;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private static final String TAG = "PagerAdapter";

    private Context context;
    /**
     * Starts at -1, so the first primary page is reported as a switch from -1.
     */
    private int currentPosition = -1;
    /**
     * Passed to the next reported switch and then reset to 0.
     */
    private int pageOffset = 0;
    private PageSwitchListener pageListener;

    public PagerAdapter(Context context) {
        this.context = context;
    }

    public void setPageOffset(int offset) {
        this.pageOffset = offset;
    }

    public void setPageChangeListener(PageSwitchListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Logger.d(TAG, "destroyItem:" + position);
        // Only View objects are removed, matching what instantiateItem returns.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Logger.info(TAG, "instantiateItem:" + position);
        // Inflating with a null parent skips the layout root's layout_ parameters, so addView
        // gives the page default parameters.
        View recyclerView = LayoutInflater.from(context).inflate(R.layout.item_nvr_container, null);
        TextView textView = recyclerView.findViewById(R.id.view_title);
        textView.setText(String.valueOf(position));
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * The ViewPager can call this many times for the same page, so the listener fires only when
     * the position differs from the last one seen. For example, moving from 0 to 1 with offset 3
     * reports (0, 1, 3), and later calls then carry offset 0. The cast needs the inflated page
     * root to be a ViewGroup.
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        Logger.d(TAG, "setPrimaryItem, oldPosition:" + currentPosition + ", newPosition:" + position + ", pageOffset:" + pageOffset);
        if (currentPosition != position && pageListener != null) {
            pageListener.onPageSwitched((ViewGroup) object, currentPosition, position, pageOffset);
            pageOffset = 0; // reset to 0 after switched
        }
        currentPosition = position;
    }

    public interface PageSwitchListener {
        void onPageSwitched(ViewGroup container, int oldPage, int newPage, int offset);
    }
}
