/*
 * Lets the user choose a camera's cover image: either the default cover or one of the images
 * bundled in the app's cover assets, shown in a two-column grid. The saved choice is read from the
 * camera's database row on an io thread and shown on the main thread. A new choice is written by
 * applyCover on an io thread, both to that row and to the in-memory CameraInfo, and for a
 * binocular camera to each child camera too. Cover type 1 means a bundled image identified by its
 * asset URL; type 2 means the default, backed by the stored snapshot. Both database paths open the
 * DaoSession lazily through the shared database field.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.MenuItem;
import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.view.CheckSettingItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingCoverActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = SettingCoverActivity.class.getSimpleName();
    private DaoSession database;
    private CameraInfo device;

    private PictureSelectorRecyclerView coverList;
    private OptionalAdapter<MenuItem> coverAdapter;
    private CheckSettingItemView defaultCoverItem;
    private CheckSettingItemView customCoverItem;

    /**
     * Selecting a grid item clears the default row, records the change, and applies type 1 with
     * that item's asset URL, which is held in its subtitle. Deselection events do nothing.
     */
    private void initCoverList() {
        coverList = findViewById(R.id.view_optional_cover);
        coverList.setLayoutManager(new GridLayoutManager(this, 2));
        List<MenuItem> assetCoverList = loadAssetCovers();
        coverAdapter = new OptionalAdapter<>(R.layout.item_optional_cover, assetCoverList);
        coverList.setAdapter(coverAdapter);
        coverList.addItemDecoration(new GridItemDecoration());
        // Change animations are turned off so an item redraws its checked state without the
        // default cross-fade.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) coverList.getItemAnimator();
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        coverList.setItemSelectedListener(new PictureSelectorRecyclerView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean selected) {
                if (selected) {
                    defaultCoverItem.setSelected(false);
                    EventTracker.trackCoverChanged(SettingCoverActivity.this);
                    applyCover(1, coverAdapter.getItemAt(position).getSubtitle());
                }
            }
        });
    }

    private List<MenuItem> loadAssetCovers() {
        List<MenuItem> assetCoverList = new ArrayList<>();
        AssetManager assetManager = getAssets();
        try {
            String[] bundledCoverList = assetManager.list("cover");
            if(bundledCoverList == null || bundledCoverList.length == 0){
                bundledCoverList = assetManager.list("cover/");
            }
            if (bundledCoverList != null) {
                for (String bundledCover : bundledCoverList) {
                    Logger.debug(LOG_TAG, "initUI: " + bundledCover);
                    assetCoverList.add(new MenuItem(bundledCover, "file:///android_asset/cover/" + bundledCover, -1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetCoverList;
    }

    /**
     * Only the iot id travels in the intent; getData resolves the camera from the session holder.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingCoverActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        // Resolves the camera, then starts the asynchronous read of its saved cover.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        loadSelectedCover();
    }

    @Override
    protected void initUI() {
        // The grid and its adapter are built before getData, because the result of
        // loadSelectedCover is matched against the adapter's items.
        initCoverList();

        defaultCoverItem = findViewById(R.id.view_default_cover);
        defaultCoverItem.setOnClickListener(this);

        customCoverItem = findViewById(R.id.view_custom_cover);
        customCoverItem.setOnClickListener(this);

        registerOnActivityResultListener(this);

        getData();
    }

    /**
     * Pixel spacing for the grid. Every item gets bottom spacing, the first row also gets top
     * spacing, and the horizontal gap is split between neighbouring columns.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing = 18;
        private int verticalSpacing = 30;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            if (gridLayoutManager != null) {
                int spanCount = gridLayoutManager.getSpanCount();
                // Important: 此处只考虑GridLayout不存在HeaderView的情形，
                // 如若需要处理HeaderView需要getAdapterPosition()减去header数量.
                int position = parent.getChildAdapterPosition(view);
                // With spanCount 2: position 0 has spanIndex 0 and gets right = 2*18/3 = 12, and
                // position 1 is the last span and gets left = 12, so neighbours end up 24 apart.
                // The middle branch, with 6 on each side, applies only with three or more columns.
                int spanIndex = position % spanCount;
                // Group index 0 is the first row, the only one given top spacing of 30.
                int spanGroupIndex = gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);

                //第一行
                if (spanGroupIndex == 0) {
                    outRect.top = verticalSpacing;
                }

                outRect.bottom = verticalSpacing;
                if (spanIndex == 0) {
                    outRect.right = 2 * horizontalSpacing / 3;
                } else if (spanIndex == spanCount - 1) {
                    outRect.left = 2 * horizontalSpacing / 3;
                } else {
                    outRect.left = horizontalSpacing / 3;
                    outRect.right = horizontalSpacing / 3;
                }


            }
        }
    }

    /**
     * Saves the cover on an io thread for the camera and, when it is binocular, for every child in
     * its SparseArray. Only completion is emitted, so onNext never runs, and errors are only
     * printed.
     */
    public void applyCover(final int coverType, final String cover) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (database == null) {
                    database = App.getInstance().getDaoSession();
                }
                saveCoverSetting(database, device, coverType, cover);
                if (device.isBinocular()) {
                    SparseArray<CameraInfo> childCameras = device.getChildCameras();
                    if (childCameras != null) {
                        for (int i = 0; i < childCameras.size(); i++) {
                            CameraInfo childCamera = childCameras.valueAt(i);
                            saveCoverSetting(database, childCamera, coverType, cover);
                        }
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug(LOG_TAG, "onSubscribe: ");
                    }

                    @Override
                    public void onNext(Boolean result) {
                        Logger.debug(LOG_TAG, "onNext: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug(LOG_TAG, "onComplete: ");
                    }
                });
    }

    /**
     * Looks up the config row by iot id, with unique() expecting at most one match, and updates
     * both the row and the in-memory camera. Type 1 stores the asset URL, clears the current
     * snapshot and points the snapshot URI at the asset. Type 2 points the snapshot URI at the
     * stored snapshot URL, if there is one. Any other type changes only the cover type. The row is
     * written back in every case.
     */
    private void saveCoverSetting(DaoSession database, CameraInfo device, final int coverType, final String cover) {
        final String iotId = device.getIotId();
        DeviceConfig deviceConfig = database.getTbDeviceDao().queryBuilder().where(TbDeviceDao.Properties.Id.eq(iotId)).unique();
        deviceConfig.setCoverType(coverType);
        device.getCover().setCoverType(coverType);
        Uri selectedCover = null;
        switch (coverType) {
            case 1:
                deviceConfig.setCoverUrl(cover);
                device.updateSnapshot(null);
                selectedCover = Uri.parse(cover);
                device.setSnapshotUri(selectedCover);
                break;
            case 2:
                if (deviceConfig.getSnapshotUrl() != null) {
                    selectedCover = Uri.parse(deviceConfig.getSnapshotUrl());
                    device.setSnapshotUri(selectedCover);
                }
                break;
        }
        database.getTbDeviceDao().update(deviceConfig);
    }


    /**
     * Reads the camera's config row on an io thread and delivers it on the main thread; the
     * subscription is added to the activity's compositeDisposable.
     */
    public void loadSelectedCover() {
        Observable.create(new ObservableOnSubscribe<DeviceConfig>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceConfig> emitter) throws Exception {
                if (database == null) {
                    database = App.getInstance().getDaoSession();
                }
                final String iotId = device.getIotId();
                DeviceConfig deviceConfig = database.getTbDeviceDao().queryBuilder().where(TbDeviceDao.Properties.Id.eq(iotId)).unique();
                // Emits only while the subscriber has not disposed.
                if (!emitter.isDisposed()) {
                    emitter.onNext(deviceConfig);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        // For type 1, checks the grid item whose asset URL equals the saved cover
                        // URL, unchecks the rest, and redraws the whole grid. Any other type, such
                        // as 2, checks the default row instead.
                        if (deviceConfig.getCoverType() == 1) {
                            List<MenuItem> list = coverAdapter.getItems();
                            for (MenuItem menuItem : list) {
                                menuItem.setChecked(false);
                                if (TextUtils.equals(menuItem.getSubtitle(), deviceConfig.getCoverUrl())) {
                                    menuItem.setChecked(true);
                                }
                            }
                            coverAdapter.notifyDataSetChanged();
                        } else {
                            defaultCoverItem.setSelected(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cover);
        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The custom-cover row applies the first bundled cover (item 0). The default row applies
        // type 2 with no URL, so saveCoverSetting falls back to the stored snapshot.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.layout_title:
                finish();
                break;
            case R.id.view_custom_cover:
                defaultCoverItem.setSelected(false);
                coverList.setSelected(true);
                EventTracker.trackCoverChanged(this);
                applyCover(1, coverAdapter.getItemAt(0).getSubtitle());
                break;
            case R.id.view_default_cover:
                defaultCoverItem.setSelected(true);
                coverList.setSelected(false);
                applyCover(2, null);
                break;
        }
    }
}
