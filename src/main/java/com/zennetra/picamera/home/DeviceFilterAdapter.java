/*
 * Backs a two-level device filter list built from TreeNode rows, where a node's level doubles as
 * its view type. Level 0 is the "all" row, 1 is a title with child devices, 2 is a standalone
 * device and 3 is a child of a title. The items list holds only the rows on screen: opening a
 * title inserts its children right after it, and closing removes them. A node's expanded flag is
 * its checked state, while a title's selected flag says whether its children are shown. Each
 * toggle recomputes the first row's check from isAllSelected, and getSelectedIds and
 * restoreSelection convert the checks to and from device ids.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilterAdapter extends RecyclerView.Adapter<DeviceFilterAdapter.FilterHolder> {
    private static final String TAG = "DeviceFilterAdapter";

    /**
     * These values match the TreeNode levels, which getItemViewType returns unchanged.
     */
    public final static int VIEW_TYPE_FIRST_ITEM = 0;
    public final static int VIEW_TYPE_TITLE = 1;
    public final static int VIEW_TYPE_FIRST_ITEM_ALT = 2;
    public final static int VIEW_TYPE_SECOND_ITEM = 3;
    private Context context = null;
    /**
     * The flattened rows currently shown, held by reference. Opening and closing titles adds and
     * removes entries in this same list, so the list passed to setItems is changed too. Row 0 is
     * treated as the "all" row whenever a row is toggled.
     */
    private List<TreeNode<CameraInfo>> items = null;

    public DeviceFilterAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FilterHolder viewHolder;
        // Types 0 and 2 share the check-row layout; type 1 gets the title layout, and every other
        // type, in practice 3, gets the child layout.
        if (viewType == VIEW_TYPE_FIRST_ITEM_ALT || viewType == VIEW_TYPE_FIRST_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_filter_first, parent, false);
            viewHolder = new FirstItemHolder(itemView);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_filter_title_first, parent, false);
            viewHolder = new FirstTitleHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_filter_second, parent, false);
            viewHolder = new SecondItemHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder viewHolder, final int pos) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the node's level.
        final TreeNode<CameraInfo> node = items.get(pos);
        if (viewHolder instanceof FirstItemHolder) {
            bindFirstItem(node, (FirstItemHolder) viewHolder, pos);
        } else if (viewHolder instanceof FirstTitleHolder) {
            final FirstTitleHolder holder = (FirstTitleHolder) viewHolder;
            bindTitle(node, holder, pos);
        } else if (viewHolder instanceof SecondItemHolder) {
            final SecondItemHolder holder = (SecondItemHolder) viewHolder;
            bindSecondItem(node, holder);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero before setItems, so the list is empty rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLevel();
    }

    /**
     * Binds the "all" row and standalone device rows, taking the check icon from the expanded
     * flag.
     */
    private void bindFirstItem(final TreeNode<CameraInfo> node, FirstItemHolder holder, final int position) {
        int selectedIconId = node.isExpanded() ? R.drawable.news_list_choose02_selected : R.drawable.news_list_choose02_normal;
        holder.iconView.setImageResource(selectedIconId);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the "all" row checks or unchecks every row and every title's children,
                // including children that are not currently shown.
                if (node.getLevel() == 0) {

                    boolean selected = !node.isExpanded();
                    setAllSelected(selected);

                } else {

                    // A standalone device toggles itself, then row 0 is rechecked so that it reads
                    // as checked only when every selectable node is checked.
                    node.setExpanded(!node.isExpanded());
                    DeviceFilterAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    items.get(0).setExpanded(isAllSelected());
                    DeviceFilterAdapter.this.notifyItemChanged(0);
                }
            }
        });

        if (node.getLevel() == 0) {
            // it's first item
            holder.titleView.setText(context.getString(R.string.all));
        } else {
            holder.titleView.setText(node.getData().getDisplayName());
        }

    }

    /**
     * Shows the title with a "checked of total" tip and an arrow showing whether its children are
     * open. For example, with 2 of 5 children checked, the tip is formatted from 2 and 5, and the
     * first occurrence of the text "2" is colored.
     */
    private void bindTitle(final TreeNode<CameraInfo> node, final FirstTitleHolder holder, final int position) {
        int selectedCount = countSelected(node.getChildren());
        int subCount = node.getChildren() != null ? node.getChildren().size() : 0;
        String tips = String.format(context.getString(R.string.message_filter_nvr_select_tips), selectedCount, subCount);
        holder.tipView.setText(highlightMatch(tips, String.valueOf(selectedCount)));
        holder.titleView.setText(node.getData().getDisplayName());
        // set arrow icon
        if (node.isSelected()) {
            holder.arrowIcon.setImageResource(R.drawable.news_icon_arrowon);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.news_icon_arrowright);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title without children never opens, so no empty range is ever inserted or
                // removed.
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    // empty sub
                    Logger.a(TAG, "sub device is empty");
                    return;
                }

                if (node.isSelected()) {
                    node.setSelected(false);
                    DeviceFilterAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    // Removes as many rows as the title has children, starting right after it.
                    // This matches the rows inserted on open only as long as the children list
                    // keeps the same size.
                    removeRange(holder.getAdapterPosition() + 1, node.getChildren().size());
                } else {
                    // expand
                    node.setSelected(true);
                    DeviceFilterAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    // Children go in right after the title at the holder's current position. For
                    // example, a title at position 3 with 4 children fills positions 4 to 7.
                    items.addAll(holder.getAdapterPosition() + 1, node.getChildren());
                    DeviceFilterAdapter.this.notifyItemRangeInserted(holder.getAdapterPosition() + 1, node.getChildren().size());
                }
            }
        });
    }

    /**
     * Binds a child row, taking its label from buildDeviceLabel and its check icon from the
     * expanded flag.
     */
    private void bindSecondItem(final TreeNode<CameraInfo> node, SecondItemHolder holder) {
        holder.titleView.setText(buildDeviceLabel(node.getData()));

        int selectedIconId = node.isExpanded() ? R.drawable.news_list_choose02_selected : R.drawable.news_list_choose02_normal;
        holder.iconView.setImageResource(selectedIconId);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                node.setExpanded(!node.isExpanded());
                items.get(0).setExpanded(isAllSelected());
                // Refreshes everything rather than one row, because this click can change both the
                // parent title's checked count and row 0's check.
                DeviceFilterAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Colors the first occurrence of text inside token, and returns the string unstyled when text
     * is absent. The match is by characters, so an earlier equal substring gets the color instead.
     */
    private SpannableStringBuilder highlightMatch(String token, String text) {
        int start = token.indexOf(text);
        if (start < 0) {
            return new SpannableStringBuilder(token);
        }
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(token);
        spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),
                start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableBuilder;
    }

    /**
     * Binocular devices, or devices whose root is binocular, show their display name. Other
     * devices are labelled from the channel number (only when it is above 0) and the state text;
     * for example, channel 3 with a state gives the channel string, "3", "：" and the state. With
     * neither, the label is empty.
     */
    private String buildDeviceLabel(CameraInfo deviceBean) {
        if (deviceBean.isBinocular() || deviceBean.getRootCamera().isBinocular()) {
            return deviceBean.getDisplayName();
        } else {
            StringBuilder builder = new StringBuilder();
            if (deviceBean != null && deviceBean.getChannelIndex() > 0) {
                builder.append(context.getString(R.string.channel) + deviceBean.getChannelIndex());
            }

            if (deviceBean != null && !TextUtils.isEmpty(deviceBean.getDeviceStateText())) {
                builder.append("：" + deviceBean.getDeviceStateText());
            }
            return builder.toString();
        }
    }

    /**
     * Counts checked nodes; a null list gives 0.
     */
    private int countSelected(List<TreeNode<CameraInfo>> items) {
        int selected = 0;
        if (items != null) {
            for (TreeNode<CameraInfo> node : items) {
                if (node.isExpanded()) {
                    ++selected;
                }
            }
        }

        return selected;
    }

    /**
     * Only standalone devices and title children carry a check that counts toward "all"; the "all"
     * row and titles do not.
     */
    private boolean isSelectable(TreeNode<CameraInfo> node) {
        return node.getLevel() == VIEW_TYPE_FIRST_ITEM_ALT || node.getLevel() == VIEW_TYPE_SECOND_ITEM;
    }

    /**
     * Collects the nodes first and then removes them by object, so indexes shifting during removal
     * cannot skip rows. fromIndex + size must stay within items.
     */
    private void removeRange(int fromIndex, int size) {
        final List<TreeNode<CameraInfo>> nodes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            nodes.add(items.get(fromIndex + i));
        }
        for (TreeNode node : nodes) {
            items.remove(node);
        }
        notifyItemRangeRemoved(fromIndex, size);
    }

    /**
     * Sets the check on every row shown and on the children of every row, so children of closed
     * titles follow too. Titles' own flag also changes, but it does not affect how they are
     * displayed. Does nothing while items is null.
     */
    private void setAllSelected(boolean selected) {
        if (items != null) {
            for (TreeNode<CameraInfo> node : items) {
                node.setExpanded(selected);
                if (node.getChildren() != null) {
                    for (TreeNode<CameraInfo> child : node.getChildren()) {
                        child.setExpanded(selected);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the ids of all selected devices.
     */
    public List<String> getSelectedIds() {
        List<String> result = new ArrayList<>();
        if (items != null) {
            // Ids come from checked standalone devices and from the checked children of each
            // title, whether or not the title is open. Child rows that are shown are skipped here
            // so an open title's children are not counted twice, and the "all" row adds nothing.
            for (TreeNode<CameraInfo> node : items) {
                if (node.getLevel() == VIEW_TYPE_FIRST_ITEM || node.getLevel() == VIEW_TYPE_SECOND_ITEM) {
                    continue;
                }
                if (node.getLevel() == VIEW_TYPE_FIRST_ITEM_ALT) {
                    if (node.isExpanded()) {
                        result.add(node.getData().getIotId());
                    }
                    continue;
                }
                if (node.getLevel() == VIEW_TYPE_TITLE) {
                    if (node.getChildren() != null && !node.getChildren().isEmpty()) {
                        for (TreeNode<CameraInfo> child : node.getChildren()) {
                            if (child.isExpanded()) {
                                result.add(child.getData().getIotId());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Scans the rows shown and their children, ignoring titles and the "all" row; the first
     * unchecked selectable node returns false. With no selectable nodes at all, the result is
     * true.
     */
    public boolean isAllSelected() {
        boolean allTrue = true;
        for (TreeNode<CameraInfo> node : items) {
            if (isSelectable(node) && !node.isExpanded()) {
                return false;
            }

            if (node.getChildren() != null) {
                for (TreeNode<CameraInfo> child : node.getChildren()) {
                    if (isSelectable(child) && !child.isExpanded()) {
                        return false;
                    }
                }
            }
        }

        return allTrue;
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    /**
     * Unchecks everything first. A null list then checks every row except the "all" row, along
     * with every child; a non-null list checks only the devices whose ids it contains.
     */
    public void restoreSelection(List<String> selected) {
        setAllSelected(false);

        if (selected == null) {
            if (items != null && !items.isEmpty()) {
                for (TreeNode<CameraInfo> node : items) {
                    if (node.getLevel() == VIEW_TYPE_FIRST_ITEM) {
                        continue;
                    }
                    List<TreeNode<CameraInfo>> children = node.getChildren();
                    node.setExpanded(true);
                    if (children != null) {
                        for (TreeNode<CameraInfo> child : node.getChildren()) {
                            child.setExpanded(true);
                        }
                    }
                }
            }
        } else {
            for (String iotId : selected) {
                // Rows now in items and the children of titles are searched, so a child's id
                // matches whether or not its title is expanded. A matching title checks all of its
                // children.
                for (TreeNode<CameraInfo> node : items) {
                    if (node.getData() != null && TextUtils.equals(iotId, node.getData().getIotId())) {
                        node.setExpanded(true);
                        if (node.getLevel() == VIEW_TYPE_TITLE && node.getChildren() != null) {
                            for (TreeNode<CameraInfo> child : node.getChildren()) {
                                child.setExpanded(true);
                            }
                        }
                        // Only a match on a shown row ends the search for this id. Matches among a
                        // title's children do not end it, so the search goes on through the later
                        // rows.
                        break;
                    }
                    if (node.getLevel() == VIEW_TYPE_TITLE && node.getChildren() != null) {
                        for (TreeNode<CameraInfo> child : node.getChildren()) {
                            if (child.getData() != null && TextUtils.equals(iotId, child.getData().getIotId())) {
                                child.setExpanded(true);
                            }
                        }
                    }
                }
            }
        }

        // Row 0 is rechecked last, after every node has been set, so it reflects the restored
        // state.
        if (items != null && items.size() > 0) {
            items.get(0).setExpanded(isAllSelected());
            notifyItemChanged(0);
        }
    }

    public List<TreeNode<CameraInfo>> getItems() {
        return items;
    }

    /**
     * Stores the caller's list as the live row list and redraws every row.
     */
    public void setItems(List<TreeNode<CameraInfo>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Common base type, so one adapter type can hold all three row layouts.
     */
    class FilterHolder extends RecyclerView.ViewHolder {
        public FilterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FirstItemHolder extends FilterHolder {
        private TextView titleView;
        private ImageView iconView;

        public FirstItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_main_title);
            iconView = (ImageView) itemView.findViewById(R.id.view_right_icon);
        }
    }

    class FirstTitleHolder extends FilterHolder {
        public TextView tipView;
        public TextView titleView;
        public ImageView arrowIcon;

        public FirstTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_title);
            tipView = itemView.findViewById(R.id.view_tip);
            arrowIcon = itemView.findViewById(R.id.view_right_icon);
        }
    }

    class SecondItemHolder extends FilterHolder {

        private TextView titleView;
        private ImageView iconView;

        public SecondItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_main_title);
            iconView = (ImageView) itemView.findViewById(R.id.view_right_icon);
        }
    }
}
