/*
 * Feeds contact groups to an ExpandableListView and adds a swipe-to-reveal delete button to each
 * child row. A group row shows the title at the same index in groupTitles, plus a fold or expand
 * label and an arrow that follow its state. A child row shows the avatar, nickname and phone; a
 * tap on the row goes to the listener's onEdit and a tap on delete goes to onDelete. The adapter
 * is also the touch listener of every child row. onTouch scrolls the row sideways by the finger's
 * travel, clamped between 0 and the delete view's width, and snaps it fully open or closed on
 * release.
 */
package com.zennetra.picamera.contactperson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.List;

public class ContactPersonAdapter extends BaseExpandableListAdapter implements View.OnTouchListener{
    private final String tag = ContactPersonAdapter.class.getSimpleName();
    private Context context;
    private List<List<ContactPersonInfo>> groups;
    private List<String> groupTitles;
    private ItemActionListener listener;
    /**
     * Swipe state is shared by all rows, not kept per row. opened is read from the touched row's
     * scroll on each down.
     */
    private float touchStartX;
    private float touchLastX;
    /**
     * Set once the finger has travelled more than 2 px in a gesture; a release without it counts
     * as a tap.
     */
    private boolean moved = false;
    /**
     * -1 means not yet measured. The first touch reads the delete view's width, and that value is
     * reused for all rows.
     */
    private int deleteWidth = -1;
    private boolean opened = false;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row taps and delete taps; ContactPersonActivity implements both.
     */
    interface ItemActionListener {
        void onEdit(View view, ContactPersonInfo contactPersonInfo);
        void onDelete(View view, ContactPersonInfo contactPersonInfo);
    }

    public ContactPersonAdapter(Context context, List<List<ContactPersonInfo>> groups, List<String> groupTitles) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.groups = groups;
    }

    /**
     * Replaces both lists and redraws. Groups and titles must share indexes, because getGroupView
     * reads each title by its group position.
     */
    public void updateData(List<List<ContactPersonInfo>> groups, List<String> groupTitles) {
        this.groupTitles = groupTitles;
        this.groups = groups;

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its group, so it is unique only inside one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_second_level, null);
        }

        // Rows are recycled, so the scroll is reset to 0 here. Without this, a row left open would
        // show its delete button on the contact now bound to it.
        convertView.setOnTouchListener(this);
        convertView.setScrollX(0);

        ImageView avatarImage = convertView.findViewById(R.id.view_avatar);
        TextView nickNameView = convertView.findViewById(R.id.view_nick_name);
        TextView phoneNumberView = convertView.findViewById(R.id.view_phone_number);
        TextView deleteView = convertView.findViewById(R.id.view_delete);

        final ContactPersonInfo contactPersonInfo = groups.get(groupPosition).get(childPosition);
        // Loads through the application context; the default avatar shows while the image loads.
        Glide.with(App.getInstance().getApplicationContext())
                .asDrawable()
                .placeholder(R.drawable.icon_default_avatar)
                .load(contactPersonInfo.getImage())
                .into(avatarImage);
        nickNameView.setText(contactPersonInfo.getNickname());
        phoneNumberView.setText(contactPersonInfo.getPhone());

        // Listeners are rebound on every bind, so each one captures the contact at this position
        // and not the contact from the row's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEdit(view, contactPersonInfo);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(view, contactPersonInfo);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_first_level, null);
        }

        TextView groupTitleText = convertView.findViewById(R.id.view_left_text);
        TextView rightText = convertView.findViewById(R.id.view_right_text);
        ImageView rightArrows = convertView.findViewById(R.id.view_arrows);

        groupTitleText.setText(groupTitles.get(groupPosition));
        // The arrow and label follow the expanded flag and are redrawn each time the list rebinds
        // the group row.
        if (isExpanded) {
            rightArrows.setImageDrawable(context.getDrawable(R.drawable.icon_arrows_down));
            rightText.setText(R.string.fold);
        } else {
            rightArrows.setImageDrawable(context.getDrawable(R.drawable.icon_arrows_up));
            rightText.setText(R.string.expand);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Down records the start point, move scrolls the row by the finger's travel, and up or cancel
     * snaps it. Example with deleteWidth 120: from closed, dragging left 80 px scrolls the row to
     * 80. On release moveX is 80, which is above 120 / 2 = 60, so the row snaps open to 120. From
     * open, dragging right 50 px gives offset -50, shown as 120 - 50 = 70. On release moveX is -50
     * + 120 = 70, so the row stays open.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (deleteWidth < 0) {
            View deleteView = view.findViewById(R.id.view_delete);
            deleteWidth = deleteView.getWidth();
        }

        Logger.log(tag, "onTouch, event : " + event.getAction());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the list from intercepting the rest of this gesture, so a touch on a child
                // row does not start list scrolling.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                touchStartX = event.getX();
                moved = false;
                // A row counts as open when its scroll is already positive. This is how the shared
                // state is matched to the touched row.
                opened = view.getScrollX() > 0;
                // Returning true on down makes the row receive the move and up events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                int offset;
                touchLastX = event.getX();
                offset = (int) (touchStartX - touchLastX);
                if (!moved && Math.abs(offset) > 2) {
                    moved = true;
                }

                // A closed row can only move left, up to the delete width. An open row takes
                // rightward travel away from the delete width and closes fully once the travel
                // passes that width. Any leftward travel keeps an open row fully open.
                if (!opened) {
                    if (offset > deleteWidth) {
                        offset = deleteWidth;
                    } else if (offset < 0) {
                        offset = 0;
                    }
                } else {
                    if (offset < -deleteWidth) {
                        offset = 0;
                    } else if (offset > 0) {
                        offset = deleteWidth;
                    } else {
                        offset = deleteWidth + offset;
                    }
                }

                view.setScrollX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without movement a released gesture is treated as a tap.
                if (!moved) {
                    // Taps are forwarded through callOnClick because this listener consumes the
                    // down event. A cancel without movement does nothing.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.callOnClick();
                    }
                    return true;
                }

                touchLastX = event.getX();
                // This is the position at release, with an open row counted as starting at
                // deleteWidth. The halfway rule below then picks open or closed.
                float moveX = touchStartX - touchLastX + (opened ? deleteWidth : 0);
                if (moveX > deleteWidth / 2) {
                    view.setScrollX(deleteWidth);
                    opened = true;
                } else {
                    view.setScrollX(0);
                    opened = false;
                }
                return true;
            default:
                return false;
        }
    }
}
