package com.zennetra.picamera.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's device groups: the home devices listed under the room each belongs to.
 */
public class GroupActivity extends BaseActivity {

    private ListView groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeui_activity_groups);
    }

    @Override
    protected void initUI() {
        groupList = findViewById(R.id.homeui_group_list);
        findViewById(R.id.view_title).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        groupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                groupLines(App.getInstance().getSessionHolder().getHomeCameraList(), getString(R.string.homeui_group_none))));
    }

    /**
     * One line per room, in the order rooms first appear: "room: name, name".
     */
    static List<String> groupLines(List<CameraInfo> cameras, String noGroup) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        if (cameras != null) {
            for (CameraInfo camera : cameras) {
                String room = TextUtils.isEmpty(camera.getRoomName()) ? noGroup : camera.getRoomName();
                List<String> names = groups.get(room);
                if (names == null) {
                    names = new ArrayList<>();
                    groups.put(room, names);
                }
                names.add(camera.getDisplayName());
            }
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
            lines.add(entry.getKey() + ": " + TextUtils.join(", ", entry.getValue()));
        }
        return lines;
    }
}
