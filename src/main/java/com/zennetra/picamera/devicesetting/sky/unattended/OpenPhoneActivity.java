/*
 * Shows the official telephone numbers fetched from the camera API and lets the user save any of
 * them as a contact. onCreate sets the layout and calls getData, whose subscription is kept in
 * compositeDisposable. On code 200 with data, each TemplateInfo is reduced to its
 * officialTelephone string and given to a new CommonAdapter. Tapping a row opens the system
 * contact editor prefilled with a name and company from string resources and that number, and the
 * user confirms the save there.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.TemplateInfo;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取摄像机开通的手机号码，需从要接口获取
 */
public class OpenPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OpenPhoneActivity.class.getSimpleName();
    /**
     * Set up in initUI but given an adapter only when the list arrives, so it stays empty until
     * then or if the request fails.
     */
    private RecyclerView listView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OpenPhoneActivity.class));
    }

    @Override
    protected void initUI() {
        listView = findViewById(R.id.view_list);
        listView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        //间隔线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Draws the inset drawable between rows instead of the default list divider.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        listView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void getData() {

        // getOfficialTelephoneList already returns an observable, so no manual emitter is needed;
        // the request runs on io and the result arrives on the main thread, where listView may be
        // changed.
        compositeDisposable.add(ApiClient.getCameraApi().getOfficialTelephoneList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<List<TemplateInfo>>>() {
                    @Override
                    public void accept(ApiResponse<List<TemplateInfo>> listApiResponse) throws Exception {
                        // A non-200 code and null data both show get_info_failed; an empty list
                        // passes this check and leaves the screen blank without a message.
                        if(listApiResponse.getCode() == 200 && listApiResponse.getData() != null){
                            List<TemplateInfo> templateInfos = listApiResponse.getData();
                            List<String> items = new ArrayList<>();
                            for (TemplateInfo templateInfo : templateInfos) {
                                items.add(templateInfo.getOfficialTelephone());
                            }
                            // A new adapter is built for each response rather than updating an
                            // existing one.
                            CommonAdapter adapter = new CommonAdapter(items);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.show(getResources().getString(R.string.get_info_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions from the call, such as network failures, end here and get the
                        // same toast as a bad response.
                        throwable.printStackTrace();
                        ToastUtil.show(getResources().getString(R.string.get_info_failed));
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_phone);
        getData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    /**
     * An inner class, so the row click listener can use the activity's getResources and
     * startActivity; it holds the number strings in display order.
     */
    class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> {

        private CommonListActivity.OnItemClickListener itemListener;
        private List<String> phones;

        public CommonAdapter(List<String> phones) {
            this.phones = phones;
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, final int position) {
            // phone is captured on each bind, so the listener set below always uses the number now
            // shown in this recycled row.
            final String phone = phones.get(position);
            holder.settingItem.setMainTitle(phone);
            // Cleared on every bind because a recycled view may still carry an earlier row's
            // selected state.
            holder.settingItem.setSelected(false);
            holder.settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_INSERT on the contacts URI opens the system editor instead of writing
                    // the contact directly, so nothing is saved unless the user confirms there.
                    Intent intent = new Intent(Intent.ACTION_INSERT,
                            ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            getResources().getString(R.string.unattended_name));
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                            getResources().getString(R.string.skyworth_smart_camera));
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    startActivity(intent);
                }
            });
        }

        @Override
        @NonNull
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.phone_item_common, viewGroup, false);
            return new CommonViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so RecyclerView treats it as empty.
            return phones != null ? phones.size() : 0;
        }

        class CommonViewHolder extends RecyclerView.ViewHolder {

            private CheckSettingItemView2 settingItem;

            public CommonViewHolder(@NonNull View view) {
                super(view);
                // The root of the inflated phone_item_common layout must itself be a
                // CheckSettingItemView2, or this cast throws ClassCastException.
                settingItem = (CheckSettingItemView2) view;
            }
        }
    }
}
