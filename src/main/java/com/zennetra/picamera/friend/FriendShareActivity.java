package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.model.UserFriendListResponse;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares one camera with friends: lists the account's friends and whether each has the camera;
 * tapping a friend shares it or stops sharing; a phone number adds a friend and shares with it.
 */
public class FriendShareActivity extends BaseActivity {

    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_NAME = "extra_name";
    /** The privileges a share gives: watching live and recordings. */
    private static final String[] SHARED_PRIVILEGES = {"live", "playback"};

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<FriendInfo> friends = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String iotId;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, FriendShareActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        intent.putExtra(EXTRA_NAME, cameraInfo.getDisplayName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_share);
        getData();
    }

    @Override
    protected void initUI() {
        iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        ((TextView) findViewById(R.id.acct_friend_title)).setText(
                getString(R.string.acct_share_device_title, getIntent().getStringExtra(EXTRA_NAME)));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.acct_friend_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggleShare(friends.get(position)));
        final EditText phone = findViewById(R.id.acct_friend_phone);
        findViewById(R.id.acct_friend_add).setOnClickListener(v -> addFriend(phone.getText().toString().trim()));
    }

    @Override
    protected void getData() {
        loadFriends();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private static boolean isShared(FriendInfo friend) {
        return friend.getPrivileges() != null && !friend.getPrivileges().isEmpty();
    }

    private void loadFriends() {
        disposables.add(Single.fromCallable(() -> {
            UserFriendListResponse body = ApiClient.getService().getUserFriendPrivilegeList(iotId).execute().body();
            return body == null ? new UserFriendListResponse() : body;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            friends.clear();
            adapter.clear();
            if (response.getCode() == 200 && response.getFriendList() != null) {
                for (FriendInfo f : response.getFriendList()) {
                    friends.add(f);
                    String name = !TextUtils.isEmpty(f.getUserFriendAlias()) ? f.getUserFriendAlias() : f.getNickName();
                    adapter.add(name + " (" + f.getPhone() + ")  "
                            + getString(isShared(f) ? R.string.acct_shared : R.string.acct_not_shared));
                }
            } else {
                ToastUtil.show(getString(R.string.get_friend_privilege_error));
            }
        }, e -> ToastUtil.show(getString(R.string.get_friend_privilege_error))));
    }

    private void toggleShare(final FriendInfo friend) {
        final boolean shared = isShared(friend);
        disposables.add(Single.fromCallable(() -> {
            BaseResponse body;
            if (shared) {
                body = ApiClient.getService().disablePrivileges(friend.getUserId(), iotId).execute().body();
            } else {
                JsonObject request = new JsonObject();
                request.addProperty("iotId", iotId);
                request.addProperty("friendUserId", friend.getUserId());
                request.addProperty("getAliIdentityId", 0);
                JsonArray privileges = new JsonArray();
                for (String name : SHARED_PRIVILEGES) {
                    JsonObject p = new JsonObject();
                    p.addProperty("name", name);
                    p.addProperty("enable", 1);
                    privileges.add(p);
                }
                request.add("privilege", privileges);
                body = ApiClient.getService().setFriendPrivilege(RequestBodies.create(request)).execute().body();
            }
            return body == null ? new BaseResponse() : body;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() != 200) {
                ToastUtil.show(getString(R.string.share_fail));
            }
            loadFriends();
        }, e -> ToastUtil.show(getString(R.string.share_fail))));
    }

    private void addFriend(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getString(R.string.mobile_number_not_allow_null));
            return;
        }
        disposables.add(Single.fromCallable(() -> {
            JsonObject request = new JsonObject();
            request.addProperty("friendPhone", phone);
            request.addProperty("addFriendType", "SHARE");
            BaseResponse body = ApiClient.getService().addFriend(RequestBodies.create(request)).execute().body();
            return body == null ? new BaseResponse() : body;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() == 200 || response.getCode() == 13302) {
                loadFriends();
            } else {
                ToastUtil.show(response.getCode() == 11106 ? getString(R.string.phone_number_not_register)
                        : getString(R.string.add_friend_fail));
            }
        }, e -> ToastUtil.show(getString(R.string.add_friend_fail))));
    }
}
