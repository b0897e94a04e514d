/*
 * Runs the screen that adds a device contact person to a camera or edits an existing one,
 * depending on the mode passed in the launch intent. onCreate reads the intent through getData,
 * and the confirm click then goes through uploadSelectedAvatar, which uploads a picked avatar if
 * there is one. In add mode the flow continues through the friend list, adding a friend by phone
 * when needed, saving the contact, checking privileges, a privilege popup, setting the friend's
 * privileges and sharing the device. In edit mode it posts one update. The steps share state
 * through fields: uploadedFile carries the uploaded image, selectedFriend links the popup to the
 * friend, and loadingView is shown and hidden across the asynchronous steps.
 */
package com.zennetra.picamera.contactperson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.friend.PrivilegeAdapter;
import com.zennetra.picamera.mine.SettingUserPhotoActivity;
import com.zennetra.picamera.privilege.DevicePrivilege;
import com.zennetra.picamera.privilege.DevicePrivilegeManager;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Each network step runs on an RxJava io thread or through RequestBuilder2, and its result comes
 * back on the main thread. The next step is started from inside the previous step's callback, so
 * the order of the steps is fixed by those callbacks.
 */
public class ContactPersonManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Add mode shows both the phone and nickname layouts and creates a friend and a contact. It is
     * also the default when the intent has no mode, and the value onCreate falls back to for any
     * out-of-range mode.
     */
    public static final int MODE_ADD = 0;
    /**
     * Edit mode needs the contact JSON in the intent, and only changes the image and nickname of
     * that record.
     */
    public static final int MODE_EDIT = 1;

    private ImageView userPhotoView;
    private TextView confirmView;
    private EditText nicknameInput, phoneInput;
    private View nicknameLayout, phoneLayout;

    private CameraInfo cameraInfo;
    private LoadingView loadingView;
    /**
     * Stays -1 until openAvatarPicker stores a fresh code from genRequestCode, so onActivityResult
     * only reacts to the latest picker launch.
     */
    private int avatarRequestCode = -1;
    /**
     * Set by getData and then clamped to MODE_ADD or MODE_EDIT in onCreate. Every later branch on
     * the mode assumes one of those two values.
     */
    private int mode = -1;
    /**
     * Path or URL returned by the avatar picker. When it is null or empty, the confirm click skips
     * the upload and goes straight to saving.
     */
    private String avatarUrl;
    /**
     * Passed to uploadSelectedAvatar as isFile. When it is false, the path in avatarUrl is deleted
     * after the upload request has run.
     */
    private boolean isLocalAvatar = true;
    /**
     * Set only when an upload response reports success. Its object URL becomes contactsImage in
     * both the add request and the edit request.
     */
    private ContactPersonFile uploadedFile;
    /**
     * Parsed from the intent JSON; it stays null when the JSON is empty, as in startAdd.
     * editContactPerson does nothing when this is null.
     */
    private ContactPersonInfo contactPersonInfo;
    /**
     * Set by showPrivilegeList. The popup's confirm button reads its user id, and
     * setFriendPrivilege stores the chosen privileges back into it on success.
     */
    private com.zennetra.picamera.friend.model.FriendInfo selectedFriend;

    //权限弹窗
    private RecyclerView permissionList;
    /**
     * Rebuilt on every showPrivilegeList call and stays null before the first one, which is why
     * both popup buttons check it for null.
     */
    private PrivilegeAdapter privilegeAdapter;
    private PopupWindow privilegePopup;


    /**
     * The add-mode continuation after the avatar step: the flow restarts from the friend list
     * lookup.
     */
    private void refreshFriendList() {
        queryUserFriendList();
    }

    /**
     * Removes the file if it exists. A missing file is ignored, and the boolean returned by
     * delete() is not checked.
     */
    private void deleteLocalFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) file.delete();
    }

    /**
     * Takes the friends returned by the privilege query for this device and matches them by
     * comparing getFriendId() with the string form of the added friend's getId(). For example, id
     * 42 is compared as "42". A match ends the screen with a success toast; no match opens the
     * privilege popup so privileges can be set. A null friend only logs.
     */
    private void combineData(List<com.zennetra.picamera.friend.Friend> newFriends, com.zennetra.picamera.friend.model.FriendInfo friendAdded) {

        if (friendAdded == null){
            Logger.debug(TAG, "combineData, friendInfo is empty");
            return;
        }

        if (newFriends != null && !newFriends.isEmpty()) {
            for (com.zennetra.picamera.friend.Friend friend : newFriends) {
                if (TextUtils.equals(friend.getFriendId(), friendAdded.getId() + "")) {
                    //如果包含在好友列表中，说明已经是好友
                    ToastUtil.showToast(R.string.add_contact_person_success);
                    finish();
                    return;
                }
            }
        }
        showPrivilegeList(friendAdded);
    }

    /**
     * Builds the update body by copying every field of contactPersonInfo, so the server record
     * keeps its phone, ids, keys and timestamps. Only the image and nickname can change. The image
     * is the newly uploaded URL when there is one, and that URL is also written into
     * contactPersonInfo; otherwise the existing image is kept. A successful response finishes the
     * screen, and any failure shows a network error toast.
     */
    private void editContactPerson() {
        Logger.error(TAG, "editContactPerson");

        if (contactPersonInfo == null) {
            Logger.error(TAG, "editContactPerson, contactPersonInfo is null");
            return;
        }

        // Shown here and hidden by onError or onComplete, so the user cannot start a second save
        // while this one runs.
        loadingView.setVisibility(View.VISIBLE);
        RequestBody requestBody = null;
        JsonObject bodyMap = new JsonObject();
        String avatarUrl = null;
        if (uploadedFile != null && !TextUtils.isEmpty(uploadedFile.getObjectUrl())) {
            contactPersonInfo.setImage(uploadedFile.getObjectUrl());
            avatarUrl = uploadedFile.getObjectUrl();
        } else {
            avatarUrl = contactPersonInfo.getImage();
        }
        bodyMap.addProperty("contactsImage", avatarUrl);
        // The edit form only shows the old nickname as a hint, so an empty box means keep the old
        // nickname rather than clear it.
        bodyMap.addProperty("contactsNickname", TextUtils.isEmpty(nicknameInput.getText().toString()) ? contactPersonInfo.getNickname() : nicknameInput.getText().toString());
        bodyMap.addProperty("contactsPhone", contactPersonInfo.getPhone());
        bodyMap.addProperty("contactsState", contactPersonInfo.getContactsState());
        bodyMap.addProperty("contactsUserId", contactPersonInfo.getContactsUserId());
        bodyMap.addProperty("createTime", contactPersonInfo.getCreateTime());
        bodyMap.addProperty("devTenantId", contactPersonInfo.getDevTenantId());
        bodyMap.addProperty("id", contactPersonInfo.getId());
        bodyMap.addProperty("productKey", contactPersonInfo.getProductKey());
        bodyMap.addProperty("deviceKey", contactPersonInfo.getDeviceKey());
        bodyMap.addProperty("iotId", contactPersonInfo.getIotId());
        bodyMap.addProperty("updateTime", contactPersonInfo.getUpdateTime());
        bodyMap.addProperty("userId", contactPersonInfo.getUserId());
        requestBody = RequestBodies.create(bodyMap);
        // The request runs on an io thread and its callbacks run on the main thread, because they
        // touch views and may call finish().
        ApiClient.getService().updateDeviceContacts(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.zennetra.picamera.skyhttp.BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with the activity's compositeDisposable, which comes from
                        // BaseActivity.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(com.zennetra.picamera.skyhttp.BaseResponse updateDeviceContactsResponse) {
                        if (updateDeviceContactsResponse != null && updateDeviceContactsResponse.isSuccess()) {
                            // onComplete still runs after this and hides the loading view even
                            // though the screen is finishing.
                            ContactPersonManagerActivity.this.finish();
                        } else {
                            ToastUtil.showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(R.string.network_error);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Asks for the privilege list of this camera's iotId as page 1 with 100 entries, so only
     * friends in that first page are checked. On code 200 with data, the friends are passed to
     * combineData. A 200 response with null data does nothing, and any other code shows an error
     * toast.
     */
    private void checkFriendPrivilege(com.zennetra.picamera.friend.model.FriendInfo friendAdded) {
        com.zennetra.picamera.request.RequestBuilder2<com.zennetra.picamera.rename.PrivilegeQueryRequest, com.zennetra.picamera.friend.FriendPrivilegeResult> builder = new com.zennetra.picamera.request.RequestBuilder2<>();
        com.zennetra.picamera.rename.PrivilegeQueryRequest request = new com.zennetra.picamera.rename.PrivilegeQueryRequest();
        request.setIotId(cameraInfo.getIotId());
        request.setPage(1);
        request.setPageSize(100);
        request.setOffset(0);

        builder.setRequest(request).execute(new RequestCallback<com.zennetra.picamera.rename.PrivilegeQueryRequest, com.zennetra.picamera.friend.FriendPrivilegeResult>() {
            @Override
            public boolean isTimeoutEnabled() {
                return true;
            }

            @Override
            public void onTimeout(com.zennetra.picamera.request.RequestTask<com.zennetra.picamera.rename.PrivilegeQueryRequest> task) {
                Logger.info(TAG, "onResponse: Timeout");
                // Each callback returns early once the activity is no longer started, so no toast
                // is shown for a screen that has already gone.
                if (!isStartedState()) {
                    return;
                }
                ToastUtil.showToastMessage(getString(R.string.time_out));
            }

            @Override
            public void onFailed(com.zennetra.picamera.request.RequestTask<com.zennetra.picamera.rename.PrivilegeQueryRequest> task, Exception error) {
                Logger.info(TAG, "onFailed: " + error.getMessage());
                if (!isStartedState()) {
                    return;
                }
                ToastUtil.showToastMessage(getString(R.string.get_friend_privilege_error));
            }

            @Override
            public void onResponse(com.zennetra.picamera.request.RequestTask<com.zennetra.picamera.rename.PrivilegeQueryRequest> task, com.zennetra.picamera.request.RequestResponse<com.zennetra.picamera.friend.FriendPrivilegeResult> response) {
                if (!isStartedState()) {
                    return;
                }

                if (response.getCode() == 200) {
                    com.zennetra.picamera.friend.FriendPrivilegeResult result = response.getData();
                    if (result != null) {
                        combineData(result.getFriends(), friendAdded);
                    }
                } else {
                    ToastUtil.showToastMessage(getString(R.string.get_friend_privilege_error));
                }
            }

            @Override
            public Class<com.zennetra.picamera.friend.FriendPrivilegeResult> getResponseClass() {
                return com.zennetra.picamera.friend.FriendPrivilegeResult.class;
            }
        });
    }

    /**
     * Returns the text after the last slash; a URL with no slash gives lastIndexOf of -1, so the
     * whole string is returned. For example, "a/b/c.jpg" gives "c.jpg". An empty or null URL gives
     * "".
     */
    private String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Converts the privileges with Gson into a JSON tree. A null list becomes an empty JsonArray,
     * so the "privilege" field is always an array.
     */
    private JsonArray toPrivilegeJson(List<com.zennetra.picamera.friend.model.FriendPrivilege> friendPrivileges) {
        JsonElement element;
        if (friendPrivileges != null) {
            element = new Gson().toJsonTree(friendPrivileges);
        } else {
            element = new JsonArray();
        }

        return element.getAsJsonArray();
    }

    /**
     * Builds the list of iot ids to share. The main device id always comes first. For an NVR, the
     * ids of its sub devices follow; for a binocular camera, the iot ids of the non-null child
     * cameras follow. Any other camera gives a one-element list. An NVR with no sub devices is
     * only logged.
     */
    private List<String> collectIotId(CameraInfo cameraInfo) {
        List<String> iotIds = new ArrayList<>();

        // The main device is always added
        iotIds.add(cameraInfo.getDeviceInfo().getDeviceId());

        if (cameraInfo.isNvrType()) {
            // Add the sub devices of the gateway
            List<com.zennetra.picamera.device.DeviceInfo2> subDevices = cameraInfo.getSubDevices();
            if (subDevices != null && !subDevices.isEmpty()) {
                for (com.zennetra.picamera.device.DeviceInfo2 subDevice : subDevices) {
                    iotIds.add(subDevice.getIotId());
                }
            } else {
                Logger.debug(TAG, "GatewayDevice has not subdevice!");
            }
        } else if (cameraInfo.isBinocular()) {
            // Add both child cameras of a binocular device
            SparseArray<CameraInfo> childCameras = cameraInfo.getChildCameras();
            if (childCameras != null && childCameras.size() > 0) {
                // A SparseArray is walked by index with keyAt, because its keys need not be
                // 0..size-1.
                for (int i = 0; i < childCameras.size(); i++) {
                    CameraInfo childInfo = childCameras.get(childCameras.keyAt(i));
                    if (childInfo != null) {
                        iotIds.add(childInfo.getIotId());
                    }
                }
            }
        }
        return iotIds;
    }

    /**
     * Builds the privilege popup once, from initUI, before showPrivilegeList can use it. The popup
     * is the screen width minus 161 pixels wide, for example 919 pixels on a 1080-pixel screen,
     * and full height. It slides in from the right. The dismiss listener undoes the 0.5 dimming
     * that showPrivilegeList applies.
     */
    private void initPrivilegePopup() {
        View privilegeView = getLayoutInflater().inflate(R.layout.layout_friend_slide_privilege, null);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth - 161;
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        privilegePopup = new PopupWindow(privilegeView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView confirmButton = (TextView) privilegeView.findViewById(R.id.view_confirm_button);
        TextView resetButton = (TextView) privilegeView.findViewById(R.id.view_reset_button);
        permissionList = (RecyclerView) privilegeView.findViewById(R.id.view_permission_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        permissionList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        permissionList.addItemDecoration(decoration);

        privilegePopup.setAnimationStyle(R.style.slide_right);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privilegeAdapter != null) {
                    privilegeAdapter.reset();
                } else {
                    Logger.warn(TAG, "privilege adapter is null");
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privilegeAdapter != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    // The loading view is shown here and left visible through setFriendPrivilege
                    // and shareDeviceToFriend, whose callbacks hide it.
                    setFriendPrivilege(cameraInfo, selectedFriend.getUserId(), privilegeAdapter.getPrivileges(), privilegeAdapter.isIdentityEnabled());
                    privilegePopup.dismiss();
                } else {
                    Logger.warn(TAG, "privilege adapter is null");
                }
            }
        });

        privilegePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Rejects an empty or non-digit number with a toast. The length is not checked here, because
     * uploadSelectedAvatar has already required 11 digits in add mode.
     */
    private boolean checkMobileNumber(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, R.string.mobile_number_not_allow_null, Toast.LENGTH_SHORT).show();
            Logger.debug(TAG, "input mobile number is null");
            return false;
        }
        if (!TextUtils.isDigitsOnly(mobile)) {
            Toast.makeText(this, R.string.please_input_correct_mobile_number, Toast.LENGTH_SHORT).show();
            Logger.debug(TAG, "input mobile number not digits only:" + mobile);
            return false;
        }

        return true;
    }

    /**
     * Loads the user's friend list and looks for a friend whose phone string equals the typed
     * phone exactly. A match moves on to requestContactPersonList. With code 200 and no match,
     * addFriendByPhone runs, and its success calls this method again so the new friend can be
     * found. A null body or a code other than 200 shows a network error toast.
     */
    private void queryUserFriendList() {
        Logger.info(TAG, "queryUserFriendList");
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Response<com.zennetra.picamera.friend.model.UserFriendListResponse>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response<com.zennetra.picamera.friend.model.UserFriendListResponse>> emitter) throws Exception {
                // execute() runs the call synchronously on the io thread. A thrown exception is
                // sent by Observable.create to onError.
                emitter.onNext(ApiClient.getService().getUserFriendList().execute());
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<com.zennetra.picamera.friend.model.UserFriendListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Response<com.zennetra.picamera.friend.model.UserFriendListResponse> friendListResponse) {

                        com.zennetra.picamera.friend.model.UserFriendListResponse body = friendListResponse.body();
                        // The body is read before this check, but no UI work happens once the
                        // activity is no longer started.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (body != null) {
                            if (body.getCode() == 200) {
                                if (body.getFriendList() != null && !body.getFriendList().isEmpty()) {
                                    //已经是好友
                                    for (com.zennetra.picamera.friend.model.FriendInfo friendInfo : body.getFriendList()) {
                                        // The match is an exact string comparison, so the same
                                        // number typed in a different format would not match and
                                        // would be sent to addFriendByPhone.
                                        if (TextUtils.equals(friendInfo.getPhone(), phoneInput.getText().toString())) {
                                            requestContactPersonList(friendInfo);
                                            return;
                                        }
                                    }
                                }

                                //用户未添加为好友，请求添加好友
                                addFriendByPhone();
                                return;
                            }

                            ToastUtil.showToastMessage(getString(R.string.network_error));
                            return;
                        }

                        ToastUtil.showToastMessage(getString(R.string.network_error));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.error(TAG, e.toString());
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToastMessage(getString(R.string.network_error));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Saves a new contact for this device. It uses the uploaded image URL, or "" when none was
     * uploaded, the typed nickname and phone, and the friend's user id as contactsUserId. The
     * device identity comes from cameraInfo, with the device name sent as deviceKey. On success it
     * shows a toast and moves on to the privilege check through onContactAdded.
     */
    private void addContactPerson(com.zennetra.picamera.friend.model.FriendInfo friendInfo) {
        loadingView.setVisibility(View.VISIBLE);
        RequestBody requestBody = null;
        JsonObject bodyMap = new JsonObject();
        bodyMap.addProperty("contactsImage", uploadedFile != null && !TextUtils.isEmpty(uploadedFile.getObjectUrl()) ? uploadedFile.getObjectUrl() : "");
        bodyMap.addProperty("contactsNickname", nicknameInput.getText().toString());
        bodyMap.addProperty("contactsPhone", phoneInput.getText().toString());
        bodyMap.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        bodyMap.addProperty("contactsUserId", friendInfo.getUserId());
        bodyMap.addProperty("productKey", cameraInfo.getProductKey());
        bodyMap.addProperty("deviceKey", cameraInfo.getDeviceName());
        bodyMap.addProperty("iotId", cameraInfo.getIotId());
        requestBody = RequestBodies.create(bodyMap);
        ApiClient.getService().saveDeviceContact(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.zennetra.picamera.skyhttp.BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(com.zennetra.picamera.skyhttp.BaseResponse addDeviceContactsResponse) {
                        if (addDeviceContactsResponse != null && addDeviceContactsResponse.isSuccess()) {
                            ToastUtil.showToast(R.string.add_contact_person_success);
                            onContactAdded(friendInfo);
                        } else {
                            ToastUtil.showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(R.string.network_error);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Asks the server to add the typed phone as a friend with type "SHARE". The alias is sent only
     * when a nickname was typed. The call runs synchronously on an io thread, and a missing
     * response or body is turned into a BaseResponse carrying the add_friend_fail message.
     */
    private void addFriendByPhone() {
        final String phoneNumber = phoneInput.getText().toString();
        if (!checkMobileNumber(phoneNumber)) return;

        // Guards against a null Editable, so an empty string is used instead.
        final String nickname = nicknameInput.getText() != null ? nicknameInput.getText().toString() : "";
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<com.zennetra.picamera.skyhttp.BaseResponse>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<com.zennetra.picamera.skyhttp.BaseResponse> emitter) throws Exception {
                JsonObject bodyMap = new JsonObject();
                bodyMap.addProperty("friendPhone", phoneNumber);
                if (!TextUtils.isEmpty(nickname)) {
                    bodyMap.addProperty("userFriendAlias", nickname);
                }
                bodyMap.addProperty("addFriendType", "SHARE");
                Response<com.zennetra.picamera.skyhttp.BaseResponse> response = ApiClient.getService().addFriendAutomatically(RequestBodies.create(bodyMap)).execute();
                BaseResponse addFriendResponse;
                // Creates a response object so the main-thread consumer always gets a non-null
                // value with a message to show.
                if (response == null || response.body() == null) {
                    addFriendResponse = new BaseResponse();
                    addFriendResponse.setMessage(getString(R.string.add_friend_fail));
                } else {
                    addFriendResponse = response.body();
                }
                emitter.onSuccess(addFriendResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse addFriendResponse) {
                        // Returns if the activity has already been destroyed before touching its
                        // views.
                        if (isDestroyed()) return;
                        Logger.debug(TAG, "addFriend:" + addFriendResponse);
                        loadingView.setVisibility(View.GONE);
                        // Codes 200 and 13302 are handled the same way: the friend list is queried
                        // again so the friend can be matched by phone. Code 11106 shows the
                        // phone_number_not_register text, and any other code shows the server's
                        // message.
                        if (addFriendResponse.getCode() == 200 || addFriendResponse.getCode() == 13302) {
                            queryUserFriendList();
                        } else {
                            ToastUtil.showToastMessage(addFriendResponse.getCode() == 11106 ? getString(R.string.phone_number_not_register) : addFriendResponse.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.error(TAG, "add Friend Error:" + throwable);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToastMessage(getString(R.string.add_friend_fail));
                    }
                });
    }

    /**
     * Loads the device's current contacts using the camera's product key, device name and iotId.
     * If one already has the typed phone, it shows contact_person_added and stops; otherwise it
     * saves the contact. A failed response, or one with null data, ends the flow silently.
     */
    private void requestContactPersonList(com.zennetra.picamera.friend.model.FriendInfo friendInfo) {
        Logger.info(TAG, "requestContactPersonList");
        ApiClient.getService().getDeviceContactList(cameraInfo.getProductKey(), cameraInfo.getDeviceName(), cameraInfo.getIotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<List<ContactPersonInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ApiResponse<List<ContactPersonInfo>> apiResponse) {
                        if (apiResponse != null && apiResponse.isSuccess() && apiResponse.getData() != null) {
                            // The loop variable hides the contactPersonInfo field, so the field is
                            // not changed here.
                            for (ContactPersonInfo contactPersonInfo : apiResponse.getData()) {
                                if (TextUtils.equals(contactPersonInfo.getPhone(), phoneInput.getText().toString())) {

                                    ToastUtil.showToast(R.string.contact_person_added);
                                    return;
                                }
                            }

                            addContactPerson(friendInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info(TAG, "onError");
                        ToastUtil.showToast(R.string.network_error);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Continues the add flow after the contact has been saved by checking the friend's privileges
     * on this device.
     */
    private void onContactAdded(com.zennetra.picamera.friend.model.FriendInfo friendInfo) {
        checkFriendPrivilege(friendInfo);
    }

    /**
     * Sets the alpha of the whole activity window. showPrivilegeList sets 0.5 behind the popup,
     * and the popup's dismiss listener sets 1.0 again.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Sends the chosen privileges for the friend on this device. The body carries the identity
     * flag as 1 or 0, a privilege array, and the device display name. When user info is available,
     * it also carries the current user's nickname, falling back to their mobile number, and their
     * phone. A null body becomes an error. On code 200 the privileges are stored in
     * selectedFriend. If an identity was requested and a non-empty one came back, the device is
     * shared; an empty identity shows share_fail.
     */
    private void setFriendPrivilege(final CameraInfo cameraInfo, final long userId, final List<com.zennetra.picamera.friend.model.FriendPrivilege> privileges, final boolean getAliIdentityId) {

        Observable.create(new ObservableOnSubscribe<com.zennetra.picamera.friend.model.FriendPrivilegeResponse>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<com.zennetra.picamera.friend.model.FriendPrivilegeResponse> emitter) throws Exception {
                JsonObject bodyMap = new JsonObject();
                bodyMap.addProperty("iotId", cameraInfo.getIotId());
                bodyMap.addProperty("friendUserId", userId);
                bodyMap.addProperty("getAliIdentityId", getAliIdentityId ? 1 : 0);
                bodyMap.add("privilege", toPrivilegeJson(privileges));

                UserInfo2 userInfo2 = App.getInstance().getUserInfo();
                if (userInfo2 != null) {
                    bodyMap.addProperty("nickName", TextUtils.isEmpty(userInfo2.getNickName()) ? userInfo2.getMobile() : userInfo2.getNickName());
                    bodyMap.addProperty("phone", userInfo2.getMobile());
                }

                bodyMap.addProperty("deviceName", cameraInfo.getDisplayName());

                com.zennetra.picamera.friend.model.FriendPrivilegeResponse body = ApiClient.getService().setFriendPrivilege(RequestBodies.create(bodyMap)).execute().body();
                if (body != null) {
                    emitter.onNext(body);
                } else {
                    // onError ends the stream, so the onComplete call that follows it has no
                    // effect.
                    emitter.onError(new Throwable("request failed"));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.zennetra.picamera.friend.model.FriendPrivilegeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(com.zennetra.picamera.friend.model.FriendPrivilegeResponse setPrivilegeResponse) {
                        Logger.debug(TAG, "setFriendPrivilege, result:");
                        if (setPrivilegeResponse.getCode() == 200) {
                            if (selectedFriend != null) {
                                selectedFriend.setPrivileges(privileges);
                            }

                            if (getAliIdentityId) {
                                String identityId = setPrivilegeResponse.getIdentityId();
                                Logger.debug(TAG, "setFriendPrivilege, identityId:" + identityId);
                                if (!TextUtils.isEmpty(identityId)) {
                                    shareDeviceToFriend(identityId);
                                    // The return keeps the loading view visible, because
                                    // shareDeviceToFriend hides it when it finishes.
                                    return;
                                } else {
                                    ToastUtil.showToastMessage(getString(R.string.share_fail));
                                }
                            }
                        } else {
                            // The failure text depends on whether sharing was requested
                            // (share_fail) or only privileges were being set (setting_failed).
                            ToastUtil.showToastMessage(getAliIdentityId ? getString(R.string.share_fail) : getString(R.string.setting_failed));
                        }

                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "setFriendPrivilege onError:" + e.toString());
                        ToastUtil.showToastMessage(getString(R.string.privilege_setting_fail));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shares every id from collectIotId with the friend's identity id. Once the activity is
     * started, each outcome hides the loading view. Code 200 shows the success toast, finishes the
     * screen and writes a share entry to the device log. Code 2088 shows wait_for_friend_agree,
     * and any other code shows the response's localized message. A timeout or failure only hides
     * the loading view.
     */
    private void shareDeviceToFriend(String identityId) {
        com.zennetra.picamera.request.RequestBuilder2<com.zennetra.picamera.rename.share.ShareDeviceRequest, Object> builder = new com.zennetra.picamera.request.RequestBuilder2<>();
        com.zennetra.picamera.rename.share.ShareDeviceRequest request = new com.zennetra.picamera.rename.share.ShareDeviceRequest();
        request.setIotIds(collectIotId(cameraInfo));
        request.setIdentityId(identityId);
        builder.setRequest(request).execute(new RequestCallback<com.zennetra.picamera.rename.share.ShareDeviceRequest, Object>() {
            @Override
            public boolean isTimeoutEnabled() {
                return true;
            }

            @Override
            public void onTimeout(com.zennetra.picamera.request.RequestTask<com.zennetra.picamera.rename.share.ShareDeviceRequest> task) {
                Logger.error(TAG, "shareDeviceToFriend, onTimeout:");
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(com.zennetra.picamera.request.RequestTask<com.zennetra.picamera.rename.share.ShareDeviceRequest> task, Exception error) {
                Logger.error(TAG, "shareDeviceToFriend, onFailed:" + error.toString());
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(com.zennetra.picamera.request.RequestTask<com.zennetra.picamera.rename.share.ShareDeviceRequest> task, com.zennetra.picamera.request.RequestResponse<Object> response) {

                Logger.debug(TAG, "shareDeviceToFriend, response:" + response);
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);

                if (response == null) {
                    Logger.debug(TAG, "shareDeviceToFriend, respond is null");
                    return;
                }
                Logger.debug(TAG, "respond:" + response.getMessage() + " code:" + response.getCode());
                if (response.getCode() == 200) {
                    ToastUtil.showToast(R.string.add_contact_person_success);
                    // finish() only schedules the activity to close, so the device log line below
                    // still runs.
                    finish();

                    DeviceLogUtils.log(String.format(getString(R.string.log_device_share), cameraInfo.getDisplayName()));

                } else if (response.getCode() == 2088) {
                    ToastUtil.showToastMessage(getString(R.string.wait_for_friend_agree));
                } else {
                    ToastUtil.showToastMessage(response.getLocalizedMsg());
                }
            }

            @Override
            public Class<Object> getResponseClass() {
                return Object.class;
            }
        });
    }

    /**
     * Needs initPrivilegePopup to have run, because it fills permissionList and shows
     * privilegePopup. The privileges come from DevicePrivilegeManager for the camera's IotDevice,
     * or for null when cameraInfo is null. The identity switch is turned on so the user can choose
     * to share the device. The popup is anchored to the end side of the root decor view.
     */
    private void showPrivilegeList(com.zennetra.picamera.friend.model.FriendInfo friendInfo) {
        Logger.info(TAG, "showPrivilegeList");
        selectedFriend = friendInfo;
        com.zennetra.picamera.iotdevice.IotDevice iotDevice = cameraInfo == null ? null : cameraInfo.getIotDevice();
        List<DevicePrivilege> privileges = DevicePrivilegeManager.getInstance().getPrivileges(iotDevice);
        privilegeAdapter = new PrivilegeAdapter(privileges, null);
        privilegeAdapter.setShowIdentitySwitch(true);
        permissionList.setAdapter(privilegeAdapter);
        privilegePopup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.END, 0, 0);

        setWindowAlpha(0.5f);
    }

    /**
     * Puts only the camera's iotId into the intent; getData looks the CameraInfo up again through
     * the session holder, so the camera must be known there. cameraInfo must not be null here.
     */
    public static void start(Context context, CameraInfo cameraInfo, String contactPersonJson, int mode) {
        Intent intent = new Intent(context, ContactPersonManagerActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_mode", mode);
        intent.putExtra("contact_person_info", contactPersonJson);
        context.startActivity(intent);
    }

    /**
     * Passes "" as the JSON, so getData leaves contactPersonInfo null in add mode.
     */
    public static void startAdd(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo, "", MODE_ADD);
    }

    /**
     * The JSON must describe the contact to edit, because editContactPerson does nothing without
     * it.
     */
    public static void startEdit(Context context, CameraInfo cameraInfo, @NonNull String contactPersonJson) {
        start(context, cameraInfo, contactPersonJson, MODE_EDIT);
    }

    /**
     * Opens the photo picker in local mode with a crop size of 100. The new request code is stored
     * in avatarRequestCode before the launch, so the result can be matched.
     */
    private void openAvatarPicker() {
        Intent intent = new Intent(this, SettingUserPhotoActivity.class);
        intent.putExtra("extra_mode", SettingUserPhotoActivity.MODE_LOCAL);
        intent.putExtra("crop_size", 100);
        startActivityForResult(intent, (avatarRequestCode = genRequestCode()));
    }

    /**
     * Runs when the confirm button is clicked. In add mode the phone must be non-empty and exactly
     * 11 digits. When no avatar was picked, the save step runs at once. Otherwise Glide downloads
     * the path or URL to a file, the file is posted as multipart part "file", and the temporary
     * file is deleted when isFile is false. After any outcome, error included, the add or edit
     * step still runs, so a failed upload only means no new image is saved.
     */
    private void uploadSelectedAvatar(String uriString, boolean isFile) {
        if (mode == MODE_ADD && TextUtils.isEmpty(phoneInput.getText().toString())){
            ToastUtil.showToast(R.string.current_phone_empty);
            return;
        }
        // String.matches must match the whole input, so "1380013800" (10 digits) and
        // "138001380000" (12 digits) are both rejected.
        if (mode == MODE_ADD && !phoneInput.getText().toString().matches ("[\\d]{11}")){
            ToastUtil.showToast(R.string.current_phone_not_correct);
            return;
        }

        if (TextUtils.isEmpty(uriString)) {
            if (mode == MODE_ADD) {
                refreshFriendList();
            } else if (mode == MODE_EDIT) {
                editContactPerson();
            }

            Logger.info(TAG, "uploadSelectedAvatar: uri is null");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        Observable.create(new ObservableOnSubscribe<ApiResponse<ContactPersonFile>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse<ContactPersonFile>> e) throws Exception {

                // get() blocks until the download finishes. This is allowed because subscribeOn
                // puts this body on an io thread.
                File file = Glide.with(getApplicationContext()).download(uriString).submit().get();
                Logger.info(TAG, "subscribe: file is null?" + (file == null));
                //创建RequestBody
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", getFileNameFromUrl(uriString), requestFile);
                Response<ApiResponse<ContactPersonFile>> apiResponseResponse = ApiClient.getService().uploadFile(body).execute();
                //删除临时文件
                if (!isFile) {
                    deleteLocalFile(uriString);
                }

                ApiResponse<ContactPersonFile> contactPersonFileApiResponse = null;
                // A non-2xx response is replaced by a response with code -1 and success false, so
                // onNext does not set uploadedFile.
                if (apiResponseResponse != null && apiResponseResponse.isSuccessful()) {
                    contactPersonFileApiResponse = apiResponseResponse.body();
                } else {
                    contactPersonFileApiResponse = new ApiResponse<>();
                    contactPersonFileApiResponse.setCode(-1);
                    contactPersonFileApiResponse.setSuccess(false);
                }

                e.onNext(contactPersonFileApiResponse);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ContactPersonFile>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ApiResponse<ContactPersonFile> contactPersonFileApiResponse) {
                        if (contactPersonFileApiResponse != null && contactPersonFileApiResponse.isSuccess()) {
                            uploadedFile = contactPersonFileApiResponse.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        if (mode == MODE_ADD) {
                            refreshFriendList();
                        } else if (mode == MODE_EDIT) {
                            editContactPerson();
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                        if (mode == MODE_ADD) {
                            refreshFriendList();
                        } else if (mode == MODE_EDIT) {
                            editContactPerson();
                        }
                    }
                });

    }

    @Override
    protected void getData() {
        if (this.getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

            mode = intent.getIntExtra("extra_mode", MODE_ADD);
            String contactPersonInfoJson = intent.getStringExtra("contact_person_info");
            if (!TextUtils.isEmpty(contactPersonInfoJson)) {
                contactPersonInfo = new Gson().fromJson(contactPersonInfoJson, ContactPersonInfo.class);
            }
        }

        Logger.info(TAG, "getData, managerMode : " + mode);
    }

    @Override
    protected void initUI() {
        userPhotoView = (ImageView) findViewById(R.id.view_user_photo);
        userPhotoView.setOnClickListener(this);

        confirmView = (TextView) findViewById(R.id.view_confirm);
        confirmView.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
        nicknameInput = (EditText) findViewById(R.id.view_input_nickname);
        phoneInput = (EditText) findViewById(R.id.view_input_phone_number);
        phoneLayout = findViewById(R.id.layout_edit_phone);
        nicknameLayout = findViewById(R.id.layout_edit_nickname);

        initPrivilegePopup();

        switch (mode) {
            case MODE_ADD:
                phoneLayout.setVisibility(View.VISIBLE);
                nicknameLayout.setVisibility(View.VISIBLE);
                break;

            case MODE_EDIT:
                nicknameLayout.setVisibility(View.VISIBLE);
                if (contactPersonInfo != null) {
                    nicknameInput.setHint(contactPersonInfo.getNickname());
                    Glide.with(this).asDrawable().load(contactPersonInfo.getImage()).placeholder(R.drawable.icon_avatar).into(userPhotoView);
                }

                break;
        }

    }

    @Override
    public void onActivityResult(BaseActivity who, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(who, requestCode, resultCode, data);

        Logger.debug(TAG, "onActivityResult requestCode : " + requestCode);
        if (data == null) return;

        if (requestCode == avatarRequestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }

            avatarUrl = data.getStringExtra("avatar");
            isLocalAvatar = data.getBooleanExtra("is_local_avatar", true);
            Logger.debug(TAG, String.format("onActivityResult: avatarUrl:%s", avatarUrl));
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(userPhotoView).asDrawable().placeholder(R.drawable.icon_avatar).load(avatarUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(userPhotoView);
            }

        } else {
            Logger.debug(TAG, "onResult not handle requestCode: " + requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_user_photo:
                openAvatarPicker();
                break;

            case R.id.view_confirm:
                uploadSelectedAvatar(avatarUrl, isLocalAvatar);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();

        if (mode < MODE_ADD || mode > MODE_EDIT) {
            Logger.error(TAG, "onCreate , mode exception, managerMode : " + mode);
            mode = MODE_ADD;
        }

        setContentView(R.layout.activity_contact_person_manager);
    }
}
