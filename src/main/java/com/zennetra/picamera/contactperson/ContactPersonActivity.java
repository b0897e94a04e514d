/*
 * Shows a camera's contact persons in an expandable list split into an added group and a pending
 * group, and lets the user add, edit or delete them. getData resolves the camera from the iot id
 * in the launch intent. Each onResume fetches the list from the server; on completion
 * refreshGroups splits it and showGroups hands the groups and titles to the adapter, creating the
 * adapter on first use. Edit and delete taps come back through the adapter's listener. A delete
 * asks for confirmation, calls the server and, on success, removes the entry locally and regroups
 * without refetching. Network calls run on the io scheduler, results arrive on the main thread,
 * and each subscription is registered through addDisposable.
 */
package com.zennetra.picamera.contactperson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonActivity extends BaseActivity implements View.OnClickListener {

    private TextView optionText;
    private ExpandableListView expandList;
    private ContactPersonAdapter adapter;
    /**
     * Set in getData from the session holder; it stays null if getIntent returns null.
     */
    private CameraInfo cameraInfo;
    /**
     * Last list received from the server. Each successful fetch replaces it whole, and a
     * successful delete trims it in place, so regrouping always works from this list.
     */
    private List<ContactPersonInfo> contactPersons;
    private TextView addView;
    /**
     * Titles parallel to the groups passed to the adapter: index i titles group i.
     */
    private List<String> groupTitles = new ArrayList<>();
    private View noContactLayout;
    private LoadingView loadingView;

    /**
     * Splits the list by contactsState into at most two groups, added first, and rebuilds the
     * titles to match. An empty group gets neither a list nor a title. For example, 3 added and 0
     * pending contacts give one group, titled with the added label followed by " (3)".
     */
    private void refreshGroups(List<ContactPersonInfo> contactPersonInfos) {
        Logger.log(TAG, "convertData");
        List<List<ContactPersonInfo>> newGroups = new ArrayList<>();
        List<ContactPersonInfo> added = new ArrayList<>();
        List<ContactPersonInfo> unadd = new ArrayList<>();
        for (ContactPersonInfo person : contactPersonInfos) {
            if (person.getContactsState() == 1) { // 1：已经添加
                added.add(person);
            } else { // 待添加
                unadd.add(person);
            }
        }

        // The same titles list object is cleared and refilled rather than replaced, and showGroups
        // passes this same object on to the adapter.
        if (this.groupTitles != null) {
            this.groupTitles.clear();
        } else {
            this.groupTitles = new ArrayList<>();
        }

        if (!added.isEmpty()) {
            newGroups.add(added);
            this.groupTitles.add(this.getString(R.string.device_added) + " (" + added.size() + ")");
        }

        if (!unadd.isEmpty()) {
            newGroups.add(unadd);
            this.groupTitles.add(this.getString(R.string.device_unadd) + " (" + unadd.size() + ")");
        }


        showGroups(newGroups, groupTitles);
    }

    /**
     * Shows the loading view and asks the server to remove the contact by its id. On success it
     * drops the contact from contactPersons and regroups locally without a refetch. Null input
     * does nothing.
     */
    private void deleteContactPerson(final ContactPersonInfo contactPerson) {
        if (contactPerson != null) {
            loadingView.setVisibility(View.VISIBLE);
            ApiClient.getInstance().removeDeviceContact(contactPerson.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            // A response that arrives but is not successful only shows the failure
                            // toast; onComplete hides the loading view afterwards.
                            if (response != null && response.isSuccess()) {
                                ToastUtil.show(R.string.delete_success);
                                // The local list is only changed once the adapter exists, and the
                                // adapter is only created after a fetch has set contactPersons.
                                if (adapter != null) {
                                    contactPersons.remove(contactPerson);
                                    refreshGroups(contactPersons);
                                }
                            } else {
                                ToastUtil.show(R.string.delete_failed);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(R.string.delete_failed);
                            // RxJava ends a stream with either onError or onComplete, never both,
                            // so each of them hides the loading view.
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Needs cameraInfo from getData. This runs on every resume, so the list reloads after returning
     * from the add or edit screen.
     */
    private void requestContactPersons() {
        Logger.log(TAG, "requestContactPerson");
        // onNext only stores the data, and grouping waits for onComplete. A failed or unsuccessful
        // response leaves the previous contactPersons in place, so the screen keeps the last good
        // list.
        ApiClient.getInstance().getDeviceContactList(cameraInfo.getProductKey(), cameraInfo.getDeviceName(), cameraInfo.getIotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<List<ContactPersonInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse<List<ContactPersonInfo>> response) {
                        if (response != null && response.isSuccess()) {
                            if (response.getData() != null) {
                                contactPersons = response.getData();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log(TAG, "onError");
                    }

                    @Override
                    public void onComplete() {
                        Logger.log(TAG, "onComplete");
                        // This is null only while no fetch has returned data, and then nothing is
                        // shown.
                        if (contactPersons != null) {
                            refreshGroups(contactPersons);
                        }
                    }
                });
    }

    /**
     * Opens a confirmation dialog. The right button dismisses it and starts deleteContactPerson;
     * the left button only dismisses it.
     */
    private void showDeleteDialog(final ContactPersonInfo contactPersonInfo) {
        Logger.log(TAG, "showDeleteDialog, contactPersonInfo:" + contactPersonInfo.getPhone());
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.delete_contact_person_hint))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.delete), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        deleteContactPerson(contactPersonInfo);
                    }
                });
        DialogUtils.show(getSupportFragmentManager(), dialog, "contact_person_delete");
    }

    /**
     * Only the iot id goes into the intent. getData looks the camera up again in the session
     * holder, so the caller's CameraInfo object is not passed along.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, ContactPersonActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Toggles the empty-state layout, then creates the adapter with its edit and delete callbacks
     * on the first call and updates it on later calls, and finally expands every group. With no
     * groups the titles are set to null, so the expand loop is skipped.
     */
    private void showGroups(List<List<ContactPersonInfo>> groups, List<String> groupTitles) {
        if (groups == null || groups.isEmpty()) {
            noContactLayout.setVisibility(View.VISIBLE);
            groupTitles = null;
        } else {
            noContactLayout.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new ContactPersonAdapter(this, groups, groupTitles);
            adapter.setListener(new ContactPersonAdapter.ItemActionListener() {
                @Override
                public void onEdit(View view, ContactPersonInfo contactPersonInfo) {
                    // The edit screen receives the contact as a JSON string built by Gson.
                    String dataJson = new Gson().toJson(contactPersonInfo);
                    ContactPersonManagerActivity.startEdit(ContactPersonActivity.this, cameraInfo, dataJson);
                }

                @Override
                public void onDelete(View view, ContactPersonInfo contactPersonInfo) {
                    showDeleteDialog(contactPersonInfo);
                }
            });

            expandList.setAdapter(adapter);
        } else {
            adapter.updateData(groups, groupTitles);
        }

        // Groups are expanded on every refresh, so a group the user folded opens again after a
        // reload or a delete.
        for (int i = 0; groupTitles != null && i < groupTitles.size(); i++) {
            expandList.expandGroup(i);
        }
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
    }

    @Override
    protected void initUI() {
        optionText = findViewById(R.id.view_option_text);
        optionText.setOnClickListener(this);
        expandList = findViewById(R.id.view_expand_list);
        addView = findViewById(R.id.view_add);
        noContactLayout = findViewById(R.id.layout_no_contact_person);
        addView.setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        expandList.setGroupIndicator(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before the layout is set, so cameraInfo is ready before any view code uses
        // it.
        getData();
        setContentView(R.layout.activity_contact_person);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches on each resume, including the first resume after onCreate.
        requestContactPersons();
    }

    /**
     * Builds ten local contacts. Each phone is the index followed by "9999999999", each nickname
     * ends in the index, and the image is an empty string. contactsState stays 0, so refreshGroups
     * would put all of them in the pending group.
     */
    public List<ContactPersonInfo> createMockContactPersons() {
        List<ContactPersonInfo> contactPersonInfos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setPhone(i + "9999999999");
            contactPersonInfo.setNickname("朋友" + i);
            contactPersonInfo.setImage("");
            contactPersonInfos.add(contactPersonInfo);
        }

        return contactPersonInfos;
    }

    @Override
    public void onClick(View view) {
        // Both the add view and the option text open the add screen. The switch needs no break
        // because that case is the last one.
        switch (view.getId()) {
            case R.id.view_add:
            case R.id.view_option_text:
                ContactPersonManagerActivity.startAdd(ContactPersonActivity.this, cameraInfo);
        }
    }
}
