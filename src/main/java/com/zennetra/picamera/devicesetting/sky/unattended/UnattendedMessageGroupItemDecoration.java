/*
 * Draws date group headers for a RecyclerView list of call records. setData must run first: it
 * parses each record's creation time, writes the day string and epoch millis back onto the record,
 * and groups records by day. For each visible row whose view exposes its record through
 * ViewDataFetcher, isFirstInGroup decides whether that row opens a day. getItemOffsets reserves
 * space above such a row, and onDrawOver paints a band with a gray label pill into that space.
 * onDrawOver then paints a pinned header for the first visible row at the top, with a pill in the
 * primary color.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.home.tabmessage.ViewDataFetcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UnattendedMessageGroupItemDecoration extends  RecyclerView.ItemDecoration{
    private static final String TAG = "GroupItemDecoration";
    private int headerHeight;
    private int dividerHeight;
    private int leftMargin;

    private final Paint backgroundPaint;
    private final Paint primaryPaint;
    private final Paint grayPaint;
    private final TextPaint textPaint;

    private List<CallRecord> items;
    private Map<String, List<CallRecord>> groupMap;
    private int tagHeight;
    /**
     * Set in the constructor to half of tagHeight; it serves both as horizontal padding on each
     * side of the label and as the pill's corner radius.
     */
    private int textPadding = tagHeight/2;
    private Calendar itemCalendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();

    private final String  yesterdayText;
    private final String  todayText;

    public UnattendedMessageGroupItemDecoration(@NonNull Context context)
    {
        Resources resources = context.getResources();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(resources.getColor(R.color.whiteSmoke));

        primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryPaint.setColor(resources.getColor(R.color.colorPrimary));

        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setColor(resources.getColor(R.color.gray));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.lazydimen_39));
        textPaint.setColor(0xFFFFFFFF);

        headerHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_80);
        dividerHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_2);
        leftMargin = resources.getDimensionPixelSize(R.dimen.lazydimen_50);

        tagHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_60);
        textPadding = tagHeight/2;

        yesterdayText = resources.getString(R.string.yesterday);
        todayText = resources.getString(R.string.today);

        groupMap = new HashMap<String, List<CallRecord>>();
    }

    /**
     * Returns the "today" text, the "yesterday" text, or yyyy-MM-dd for any other day. Days are
     * compared by day-of-month, month and year.
     */
    private String  formatDateLabel(long time)
    {
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        itemCalendar.setTimeInMillis(time);

        if (todayCalendar.get(Calendar.DATE) == itemCalendar.get(Calendar.DATE)
                && todayCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH)
                && todayCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR))
        {
            return todayText;
        }

        // Calendar.add rolls across month and year boundaries, so on the first day of a year the
        // comparison is against the last day of the previous year.
        todayCalendar.add(Calendar.DATE, -1);
        if (todayCalendar.get(Calendar.DATE) == itemCalendar.get(Calendar.DATE)
                && todayCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH)
                && todayCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR))
        {
            return yesterdayText;
        }

        return dateFormat.format(time);
    }


    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Looks up the record's group by the day string that setData stored on it, and reports whether
     * the record sits at index 0 of that list. A record whose creation time failed to parse has no
     * group, so it returns false and never gets a header.
     */
    boolean isFirstInGroup(CallRecord item)
    {
        if(null == groupMap)
        {
            return false;
        }
        List<CallRecord> subItems = groupMap.get(item.getAppTime());
        if (null == subItems || subItems.isEmpty())
        {
            return false;
        }

        return subItems.indexOf(item) == 0;
    }

    /**
     * Rebuilds the day groups from scratch and writes appTime and appUTCTime into each record,
     * which the drawing code reads later. Records join their group in input order, so the first
     * record of each day in the given list opens that day's group.
     */
    public void setData(List<CallRecord> items)
    {
        this.items = items;
        groupMap.clear();

        DateFormat appTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat createTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for (CallRecord item : items)
        {
            try {
                // The creation time is read in the default time zone as yyyy-MM-dd HH:mm:ss; its
                // day part becomes the group key and the parsed instant becomes appUTCTime.
                Date date = createTimeDateFormat.parse(item.getCreateTime());
                long utcTime = date.getTime();
                String appTime = appTimeDateFormat.format(utcTime);
                item.setAppTime(appTime);
                item.setAppUTCTime(utcTime);
                List<CallRecord> subItems = groupMap.get(appTime);
                if (null == subItems)
                {
                    subItems = new ArrayList<>();
                    groupMap.put(appTime, subItems);
                }
                subItems.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only the first record of a day gets extra top space. The top row reserves the full
     * headerHeight; a later group start reserves headerHeight minus dividerHeight, e.g. 80 - 2 =
     * 78 pixels.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(null == layoutManager)
        {
            return;
        }

        if (view instanceof ViewDataFetcher)
        {
            Object data =  ((ViewDataFetcher)view).getViewData();
            if (null != data) {
                if (isFirstInGroup((CallRecord)data)) {
                    if (layoutManager.getPosition(view) == 0) {
                        outRect.top = headerHeight;
                    } else {
                        outRect.top = headerHeight - dividerHeight;
                    }
                }
            } else {
                outRect.bottom = dividerHeight;
            }
        } else {
            Logger.log(TAG, "getItemOffsets: view not instance of IViewDataFetcher");
        }
    }


    /**
     * Paints a dividerHeight strip in the background color along the bottom edge of every attached
     * child, before the children are drawn.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        Logger.log(TAG, "onDraw: ");

        int count = parent.getChildCount();
        View childView;
        for(int i=0; i<count; i++)
        {
            childView = parent.getChildAt(i);
            c.drawRect(0, childView.getBottom() - dividerHeight, childView.getRight(), childView.getBottom(), backgroundPaint);
        }
    }

    /**
     * Two passes: a band for each visible group start, then the pinned header, drawn last so it
     * covers the top headerHeight pixels.
     */
    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        int count = parent.getChildCount();
        View child;
        for(int i = 0; i < count; i++)
        {
            child = parent.getChildAt(i);
            if (child instanceof ViewDataFetcher)
            {
                Object data =  ((ViewDataFetcher)child).getViewData();
                if (null != data)
                {
                    CallRecord item = (CallRecord) data;
                    if (isFirstInGroup(item)) {
                        float contraintLeft = parent.getLeft();
                        float contraintRight = parent.getWidth();
                        float top = (child.getTop() - headerHeight);
                        float bottom = child.getTop();

                        canvas.drawRect(contraintLeft, top, contraintRight, bottom, backgroundPaint);

                        String text = formatDateLabel(item.getAppUTCTime());

                        float labelWidth = textPaint.measureText(text);
                        float left = leftMargin;
                        // Centers the pill in the band: with headerHeight 80 and tagHeight 60, top
                        // moves down 10 and bottom up 10, leaving a 60-pixel pill.
                        top  += (headerHeight - tagHeight) / 2;
                        bottom -= (headerHeight - tagHeight) / 2;

                        // Width is the text width plus textPadding on each side (textPadding << 1
                        // doubles it); a radius of half the tag height rounds the ends fully.
                        canvas.drawRoundRect(left, top, left + labelWidth + (textPadding << 1), bottom , textPadding, textPadding, grayPaint);
                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        float textHeight = fontMetrics.descent - fontMetrics.ascent;
                        // The baseline sits one full text height (descent minus ascent) below the
                        // pill top, and the text starts textPadding in from the pill's left edge.
                        canvas.drawText(text, left + textPadding, top + textHeight , textPaint);
                    }
                }

            }

        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if  (layoutManager!=null)
        {
            // The pinned header shows the day of the first visible row whether or not that row
            // opens its group, so the top label follows scrolling.
            View header = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            if (header instanceof ViewDataFetcher)
            {
                float contraintLeft = parent.getLeft();
                float contraintRight = parent.getWidth();
                float top = 0;
                float bottom = headerHeight;

                canvas.drawRect(contraintLeft, top, contraintRight, bottom, backgroundPaint);
                Object headItem = ((ViewDataFetcher)header).getViewData();
                if(headItem !=null)
                {
                    String headerText = formatDateLabel(((CallRecord)headItem).getAppUTCTime());
                    float labelWidth = textPaint.measureText(headerText);
                    float left = leftMargin;
                    top += (headerHeight - tagHeight) / 2;
                    bottom -= (headerHeight - tagHeight) / 2;

                    // Same geometry as the per-group pills, filled with the primary color to set
                    // the pinned header apart.
                    canvas.drawRoundRect(left, top, left + labelWidth + (textPadding << 1), bottom , textPadding, textPadding, primaryPaint);

                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float textHeight = fontMetrics.descent - fontMetrics.ascent;
                    canvas.drawText(headerText, left +  textPadding, top + textHeight, textPaint);
                }
            }
        }
    }
}
