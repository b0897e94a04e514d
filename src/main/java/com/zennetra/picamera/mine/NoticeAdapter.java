/*
 * Shows a list of notices, one row per notice with its formatted creation date and description.
 * Depending on the notice status, a row shows either agree and disagree buttons or a single status
 * label. The constructor copies the given notices into the adapter's own list, so later changes to
 * the caller's list are not seen. Taps on agree or disagree go to the listener set through
 * setListener, with the row's notice and true for agree or false for disagree; with no listener
 * set, the taps do nothing.
 */
package com.zennetra.picamera.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.Notice;
import com.zennetra.picamera.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout params of item_notice's root apply.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notice,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Notice notice = items.get(position);
        viewHolder.dateView.setText(DateFormatUtils.format(notice.getCreateTime()));
        viewHolder.descriptionView.setText(notice.getDescription());
        // All three views are hidden first because holders are recycled. A row that was bound to a
        // status -1 notice and is then rebound to a status 0 notice would otherwise keep showing
        // the buttons.
        viewHolder.agreeView.setVisibility(View.GONE);
        viewHolder.disagreeView.setVisibility(View.GONE);
        viewHolder.statusView.setVisibility(View.GONE);
        // -1: 处理中   0: 已同意 1: 已拒绝  3:已过期
        if (notice.getStatus() == -1) {
            viewHolder.agreeView.setVisibility(View.VISIBLE);
            viewHolder.disagreeView.setVisibility(View.VISIBLE);
        } else if (notice.getStatus() == 0) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(R.string.user_agree);
        } else if (notice.getStatus() == 1) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(R.string.user_refuse);
        } else if (notice.getStatus() == 3) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(R.string.out_of_date);
        }

        // Listeners are replaced on every bind, so the captured notice is always the one at this
        // position. The listener field is read at tap time, so calling setListener after binding
        // still takes effect.
        viewHolder.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemAction(view, notice, true);
                }
            }
        });
        viewHolder.disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemAction(view, notice, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public NoticeAdapter(List<Notice> notices) {
        // The references are copied into the internal list; a null argument makes addAll throw
        // NullPointerException.
        this.items.addAll(notices);
    }

    private ItemActionListener listener;

    /**
     * Looks up the five row views once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView descriptionView;
        private TextView statusView;
        private TextView agreeView;
        private TextView disagreeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.view_date);
            descriptionView = itemView.findViewById(R.id.view_description);
            agreeView = itemView.findViewById(R.id.view_agree);
            disagreeView = itemView.findViewById(R.id.view_disagree);
            statusView = itemView.findViewById(R.id.view_status);
        }
    }

    private List<Notice> items = new ArrayList<>();

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public interface ItemActionListener {
        void onItemAction(View view, Notice notice, boolean isAgree);
    }
}
