package com.zennetra.picamera.friend;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.model.FriendPrivilege;
import com.zennetra.picamera.privilege.DevicePrivilege;

import java.util.ArrayList;
import java.util.List;

/**
 * The privilege switches of a share: one per privilege the device can give and, when shown, one
 * that also shares the device with the friend's IoT identity.
 */
public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.Holder> {

    private final List<DevicePrivilege> privileges;
    private final boolean[] enabled;
    private boolean showIdentitySwitch;
    private boolean identityEnabled = true;

    /** current: the friend's privileges now, or null for a new share (the defaults). */
    public PrivilegeAdapter(List<DevicePrivilege> privileges, List<FriendPrivilege> current) {
        this.privileges = privileges == null ? new ArrayList<>() : privileges;
        this.enabled = new boolean[this.privileges.size()];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = this.privileges.get(i).isDefaultEnabled();
            if (current != null) {
                enabled[i] = false;
                for (FriendPrivilege p : current) {
                    if (this.privileges.get(i).getName().equals(p.getName())) {
                        enabled[i] = p.getEnable() == 1;
                    }
                }
            }
        }
    }

    public void setShowIdentitySwitch(boolean show) {
        showIdentitySwitch = show;
        notifyDataSetChanged();
    }

    public boolean isIdentityEnabled() {
        return showIdentitySwitch && identityEnabled;
    }

    /** Back to the defaults. */
    public void reset() {
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = privileges.get(i).isDefaultEnabled();
        }
        identityEnabled = true;
        notifyDataSetChanged();
    }

    public List<FriendPrivilege> getPrivileges() {
        List<FriendPrivilege> list = new ArrayList<>();
        for (int i = 0; i < enabled.length; i++) {
            FriendPrivilege p = new FriendPrivilege();
            p.setName(privileges.get(i).getName());
            p.setEnable(enabled[i] ? 1 : 0);
            list.add(p);
        }
        return list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new CheckBox(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CheckBox box = holder.box;
        box.setOnCheckedChangeListener(null);
        if (position < privileges.size()) {
            box.setText(privileges.get(position).getTitleRes());
            box.setChecked(enabled[position]);
            box.setOnCheckedChangeListener((b, checked) -> enabled[holder.getAdapterPosition()] = checked);
        } else {
            box.setText(R.string.acct_privilege_identity);
            box.setChecked(identityEnabled);
            box.setOnCheckedChangeListener((b, checked) -> identityEnabled = checked);
        }
    }

    @Override
    public int getItemCount() {
        return privileges.size() + (showIdentitySwitch ? 1 : 0);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
