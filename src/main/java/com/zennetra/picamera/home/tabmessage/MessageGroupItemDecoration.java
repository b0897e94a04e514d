package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.message.model.MessageRecord;

import java.util.List;

/**
 * Day headers of the messages list: the first message of each day gets a header with its date
 * ("today", "yesterday" or the date).
 */
public class MessageGroupItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private final Paint backgroundPaint;
    private final TextPaint textPaint;
    private final int leftMargin;
    private MessageDataSource dataSource;

    public MessageGroupItemDecoration(@NonNull Context context) {
        Resources resources = context.getResources();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(resources.getColor(R.color.whiteSmoke));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.lazydimen_39));
        textPaint.setColor(resources.getColor(R.color.secondTitleTextColor));
        headerHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_80);
        leftMargin = resources.getDimensionPixelSize(R.dimen.lazydimen_50);
    }

    public void setDataSource(MessageDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** True for the first record of its day in the list. */
    boolean isFirstInGroup(MessageRecord record) {
        if (dataSource == null || record == null) {
            return false;
        }
        List<MessageRecord> records = dataSource.getRecords();
        int index = records.indexOf(record);
        return index == 0 || (index > 0 && !TextUtils.equals(records.get(index - 1).getMessageDate(), record.getMessageDate()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (view instanceof ViewDataFetcher && isFirstInGroup((MessageRecord) ((ViewDataFetcher<?>) view).getViewData())) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!(child instanceof ViewDataFetcher)) {
                continue;
            }
            MessageRecord record = (MessageRecord) ((ViewDataFetcher<?>) child).getViewData();
            if (isFirstInGroup(record)) {
                float top = child.getTop() - headerHeight;
                canvas.drawRect(0, top, parent.getWidth(), child.getTop(), backgroundPaint);
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                float baseline = top + (headerHeight - metrics.descent - metrics.ascent) / 2;
                canvas.drawText(label(child.getContext(), record.getMessageDate()), leftMargin, baseline, textPaint);
            }
        }
    }

    private static String label(Context context, String date) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        long now = System.currentTimeMillis();
        if (TextUtils.equals(date, format.format(now))) {
            return context.getString(R.string.today);
        }
        if (TextUtils.equals(date, format.format(now - 24 * 3600 * 1000L))) {
            return context.getString(R.string.yesterday);
        }
        return date;
    }
}
