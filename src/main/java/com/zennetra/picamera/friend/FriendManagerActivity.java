package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.model.UserFriendListResponse;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The account's friends; tapping one offers to delete it (which also ends its shares).
 */
public class FriendManagerActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<FriendInfo> friends = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FriendManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        getData();
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.acct_list_title)).setText(R.string.acct_friends);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.acct_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> confirmDelete(friends.get(position)));
    }

    @Override
    protected void getData() {
        disposables.add(Single.fromCallable(() -> {
            UserFriendListResponse body = ApiClient.getService().getUserFriendList().execute().body();
            return body == null ? new UserFriendListResponse() : body;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            friends.clear();
            adapter.clear();
            if (response.getFriendList() != null) {
                for (FriendInfo f : response.getFriendList()) {
                    friends.add(f);
                    adapter.add(name(f) + " (" + f.getPhone() + ")");
                }
            }
        }, e -> ToastUtil.show(getString(R.string.phone_no_network))));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private static String name(FriendInfo f) {
        return !TextUtils.isEmpty(f.getUserFriendAlias()) ? f.getUserFriendAlias() : f.getNickName();
    }

    private void confirmDelete(final FriendInfo friend) {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.acct_delete_friend, name(friend)))
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.confirm), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog d) {
                        d.dismiss();
                        delete(friend);
                    }
                });
        dialog.show(getSupportFragmentManager(), "delete_friend");
    }

    private void delete(FriendInfo friend) {
        disposables.add(Single.fromCallable(() -> {
            BaseResponse body = ApiClient.getService().deleteFriend(friend.getUserId()).execute().body();
            return body == null ? new BaseResponse() : body;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() != 200) {
                ToastUtil.show(getString(R.string.acct_err_request_refused));
            }
            getData();
        }, e -> ToastUtil.show(getString(R.string.phone_no_network))));
    }
}
