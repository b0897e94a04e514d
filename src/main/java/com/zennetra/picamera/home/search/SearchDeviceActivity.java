/*
 * Lets the user search their cameras by name and keeps a persisted search history shown as tags.
 * Typing drives the screen: empty input switches to history mode, which reloads the newest history
 * from the greenDAO table, and any text filters the session's camera list into SearchAdapter.
 * History reads and writes run on an io thread through RxJava Singles, and views are touched only
 * back on the main thread. Clicking a row or its help view opens the camera or its offline help.
 * It then stores the current input as a history entry and trims the table to MAX_HISTORY_COUNT
 * rows.
 */
package com.zennetra.picamera.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.SearchHistory;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.greendao.database.TbSearchHistoryDao;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;
import com.zennetra.picamera.view.TagView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener, SearchAdapter.ItemClickListener {
    /**
     * Caps both the number of tags loaded and the number of rows kept after each save. With 8,
     * saving a ninth distinct keyword deletes the oldest row.
     */
    private static final int MAX_HISTORY_COUNT = 8;

    private EditText searchInput;
    private TextView cancelView;
    private RecyclerView deviceList;
    private SearchAdapter adapter;
    private ConstraintLayout emptyLayout;
    private RelativeLayout historyLayout;
    private ImageView deleteIcon;
    private TextView deleteAllView;
    private View divider;
    private TextView finishView;
    private LinearLayout historyContainer;
    private FlexboxLayout historyFlex, functionFlex;


    /**
     * In edit mode a tapped history tag deletes its entry. Otherwise it fills the search box and
     * puts the cursor at the end, and the text watcher then runs the filter for that text.
     */
    private View.OnClickListener historyTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TagView) {
                TagView tagView = (TagView) v;
                if (tagView.isEditMode()) {
                    deleteHistoryItem(v, tagView.getText().toString());
                } else {
                    searchInput.setText(tagView.getText());
                    searchInput.setSelection(tagView.getText().length());
                }
            }
        }
    };

    /**
     * Matches the tapped text against recommendFunctions by position, so entries 0 to 3 of the
     * string array must stay in this order. Text matching none of them does nothing.
     */
    private View.OnClickListener functionTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TagView) {
                TagView tagView = (TagView) v;
                String keyword = tagView.getText().toString();
                if (TextUtils.equals(recommendFunctions[0], keyword)) {
                    CloudMarketActivity.startServiceIntro(SearchDeviceActivity.this);
                } else if (TextUtils.equals(recommendFunctions[1], keyword)) {
                    CloudMarketActivity.startServiceList(SearchDeviceActivity.this);
                } else if (TextUtils.equals(recommendFunctions[2], keyword)) {
                    startActivity(new Intent(SearchDeviceActivity.this, GalleryActivity.class));
                } else if (TextUtils.equals(recommendFunctions[3], keyword)) {
                    CloudMarketActivity.start(SearchDeviceActivity.this, (String) null);
                }
            }
        }
    };

    /**
     * Toggles between history and results. The empty layout follows the results side here, and
     * filterDevices corrects it afterwards from the actual matches. Entering history mode reloads
     * the tags and leaves delete mode.
     */
    private void setHistoryMode(boolean historyVisible) {
        historyLayout.setVisibility(historyVisible ? View.VISIBLE : View.GONE);
        historyContainer.setVisibility(historyVisible ? View.VISIBLE : View.GONE);
        deviceList.setVisibility(!historyVisible ? View.VISIBLE : View.GONE);
        setEmptyVisible(!historyVisible);
        if (historyVisible) {
            loadSearchHistory();
            setDeleteButtonsVisible(false);
        }
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchDeviceActivity.class));
    }

    /**
     * Stores the text currently in the search box, not the clicked camera's name; empty input is
     * skipped.
     */
    private void saveSearchHistory() {
        final String keyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            Logger.w(TAG, "updateSearchHistory, keyword is null");
            return;
        }
        // The database work runs on an io thread, and the outcome is observed on the main thread.
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                        AbstractDao<SearchHistory, String> dao = App.getInstance().getDaoSession().getTbSearchHistoryDao();
                        // Rows are keyed by the keyword, the same key deleteHistoryItem deletes
                        // by. Repeating a search therefore replaces its row with a fresh timestamp
                        // instead of adding a second one.
                        long insertResult = dao.insertOrReplace(new SearchHistory(keyword, System.currentTimeMillis()));
                        Logger.d(TAG, "insert result:" + insertResult);
                        // keep only the newest entries, drop everything past the limit
                        List<SearchHistory> list = dao.queryBuilder().orderDesc(TbSearchHistoryDao.Properties.Timestamp).offset(MAX_HISTORY_COUNT).limit(10000).list();
                        Logger.d(TAG, "list size:" + (list == null ? "null" : list.size()));
                        // The query above skips the newest MAX_HISTORY_COUNT rows and returns the
                        // rest. With 10 rows, it returns the 2 oldest for this batch delete.
                        // greenDAO requires a limit whenever an offset is set, which is why the
                        // large limit is given.
                        dao.deleteInTx(list);
                        // insertOrReplace returns the row id, so a non-negative value counts as
                        // success; the success consumer below ignores the value.
                        emitter.onSuccess(insertResult >= 0);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Deletes every history row. Then, on the main thread, it empties the tag area, hides the
     * header and leaves delete mode.
     */
    private void clearSearchHistory() {
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                        AbstractDao<SearchHistory, String> dao = App.getInstance().getDaoSession().getTbSearchHistoryDao();
                        dao.deleteAll();
                        emitter.onSuccess(true);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // Views are cleared only after the database delete has completed.
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            historyFlex.removeAllViews();
                            historyLayout.setVisibility(View.GONE);
                            setDeleteButtonsVisible(false);
                        } else {
                            ToastUtil.show(getString(R.string.delete_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Deletes one row by its keyword and, once that succeeds, removes the tapped tag. When no tags
     * remain, the header is hidden and the delete buttons are reset.
     */
    private void deleteHistoryItem(View view, String keyword) {
        Logger.d(TAG, "deleteHistory:" + keyword);
        if (TextUtils.isEmpty(keyword)) {
            Logger.w(TAG, "updateSearchHistory, keyword is null");
            return;
        }
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                        App.getInstance().getDaoSession().getTbSearchHistoryDao().deleteByKey(keyword);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            // view is the TagView that historyTagClickListener passed in, so only
                            // that tag disappears.
                            historyFlex.removeView(view);
                            if (historyFlex.getChildCount() == 0) {
                                historyLayout.setVisibility(View.GONE);
                                setDeleteButtonsVisible(false);
                            }
                        } else {
                            ToastUtil.show(getString(R.string.delete_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sets up a vertical list with bottom spacing and an empty adapter that reports clicks back to
     * this activity. Data arrives later through filterDevices.
     */
    private void initRecyclerView() {
        RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration("bottom_decoration",
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_30));
        deviceList.addItemDecoration(decoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(layoutManager);

        adapter = new SearchAdapter(null);
        adapter.setItemClickListener(this);

        deviceList.setAdapter(adapter);
    }


    /**
     * Reads up to MAX_HISTORY_COUNT rows, newest first. A null list becomes an empty one because a
     * Single cannot emit null. An empty result hides the history header instead of drawing tags.
     */
    private void loadSearchHistory() {
        Single.create(new SingleOnSubscribe<List<SearchHistory>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<List<SearchHistory>> emitter) throws Exception {
                List<SearchHistory> list = App.getInstance().getDaoSession().getTbSearchHistoryDao().queryBuilder().orderDesc(TbSearchHistoryDao.Properties.Timestamp).limit(MAX_HISTORY_COUNT).list();
                if (list == null) {
                    Logger.d(TAG, "querySearchHistory, list is null");
                    list = new ArrayList<>();
                }
                emitter.onSuccess(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SearchHistory>>() {
                    @Override
                    public void accept(List<SearchHistory> history) throws Exception {
                        if (history == null || history.isEmpty()) {
                            historyLayout.setVisibility(View.GONE);
                        } else {
                            historyLayout.setVisibility(View.VISIBLE);
                            Logger.d(TAG, "history size:" + history.size());
                            showHistoryTags(history, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * true shows delete-all, the divider and finish in place of the trash icon; false restores the
     * icon alone.
     */
    private void setDeleteButtonsVisible(boolean deleteMode) {
        if (deleteMode) {
            deleteAllView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        } else {
            // 删除编辑状态
            deleteAllView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            finishView.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null and hidden cameras are skipped. Display names and device names match regardless of
     * case.
     */
    private void filterDevices(String keyword) {
        // Reads the session's full camera list on each keystroke, and the result list is rebuilt
        // from scratch every time.
        List<CameraInfo> datas = App.getInstance().getSessionHolder().getCameras();
        deviceList.setVisibility(View.VISIBLE);
        setHistoryMode(false);
        List<CameraInfo> resultList = new ArrayList<CameraInfo>();

        // The keyword is upper-cased once and each name is upper-cased per camera. For example,
        // "cam" becomes "CAM" and matches a display name "Living Camera" through "LIVING CAMERA".
        // The upper-cased keyword is also what the adapter receives.
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toUpperCase();
        }
        Logger.d(TAG, "device Match keyword:" + keyword);

        if (datas != null && !datas.isEmpty()) {
            for (CameraInfo cameraInfo : datas) {
                if (cameraInfo == null || cameraInfo.isHidden()) {
                    continue;
                }
                if (cameraInfo.getDisplayName().toUpperCase().contains(keyword) || cameraInfo.getDeviceName().toUpperCase().contains(keyword)) {
                    resultList.add(cameraInfo);
                }
            }
        }
        adapter.setData(resultList, keyword);
        // The empty layout reflects only whether any camera matched this keyword.
        if (resultList.isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
    }

    /**
     * Applies the edit flag to every TagView in the history area; children of other types are
     * skipped.
     */
    private void setHistoryEditMode(Boolean editMode) {
        if (historyFlex.getChildCount() > 0) {
            for (int i = 0; i < historyFlex.getChildCount(); i++) {
                View view = historyFlex.getChildAt(i);
                Logger.d(TAG, "view:" + view);
                if (view instanceof TagView) {
                    ((TagView) view).setEditMode(editMode);
                }
            }
        }
    }

    private void setEmptyVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        emptyLayout.setVisibility(visibility);
    }

    /**
     * Placeholder and locked cameras are not opened, but the current query is still saved to
     * history.
     */
    @Override
    public void onItemClick(View view, CameraInfo item) {
        if (item != null) {
            if (!item.isPlaceholder() && !item.isLocked()) {
                CameraNavigator.getInstance().navigateToCamera(this, item);
            }
            saveSearchHistory();
        }
    }

    /**
     * Binds views and click targets, then installs the text watcher that drives the whole screen.
     * It also builds the list and the function tags, and loads history for the initial empty
     * input.
     */
    @Override
    protected void initUI() {
        searchInput = findViewById(R.id.view_search);
        cancelView = findViewById(R.id.view_cancel);
        deviceList = findViewById(R.id.view_device_list);
        emptyLayout = findViewById(R.id.layout_empty);
        historyLayout = findViewById(R.id.layout_history);
        deleteIcon = findViewById(R.id.view_delete);
        deleteAllView = findViewById(R.id.view_delete_all);
        divider = findViewById(R.id.view_line);
        finishView = findViewById(R.id.view_finish);
        deleteAllView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        historyContainer = findViewById(R.id.layout_function);
        historyFlex = findViewById(R.id.view_flex_history);
        functionFlex = findViewById(R.id.view_flex_function);

        cancelView.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the filter. Clearing the box returns to history mode, which
                // reloads it from the database.
                String keyword = s.toString();
                Logger.d(TAG, "filter keyword:" + keyword);
                if (TextUtils.isEmpty(keyword)) {
                    setHistoryMode(true);
                } else {
                    filterDevices(keyword);
                }
            }
        });

        initRecyclerView();
        initFunctionTags();
        loadSearchHistory();
    }

    /**
     * delete puts the tags and the header buttons into edit mode together, and delete-all clears
     * the whole table.
     */
    @Override
    public void onClick(View view) {
        Logger.d(TAG, "onClick:" + view.getId());
        switch (view.getId()) {
            case R.id.view_cancel:
                finish();
                break;
            case R.id.view_delete:
                setHistoryEditMode(true);
                setDeleteButtonsVisible(true);
                break;
            case R.id.view_delete_all:
                clearSearchHistory();
                break;
            case R.id.view_finish:
                // Leaves delete mode for both the header buttons and the tags.
                setHistoryEditMode(false);
                setDeleteButtonsVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Loaded in onCreate before setContentView. initFunctionTags and functionTagClickListener both
     * index it, so it must be set before the tags are built.
     */
    private String[] recommendFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recommendFunctions = getResources().getStringArray(R.array.search_recommend_function);
        setContentView(R.layout.activity_search_device);
        setTransparentStatusBar();
    }

    /**
     * Rebuilds the history tags from scratch in the given order, which is newest first when called
     * from loadSearchHistory. All tags share historyTagClickListener, so each tag's behaviour
     * depends on its own edit mode.
     */
    public void showHistoryTags(List<SearchHistory> tags, boolean deleteMode) {
        historyFlex.removeAllViews();

        for (SearchHistory tagItem : tags) {
            TagView tagView = new TagView(this);
            tagView.setText(tagItem.getKeyword());
            tagView.setEditMode(deleteMode);
            tagView.setPadding(getResources().getDimensionPixelSize(R.dimen.lazydimen_48),
                    0, getResources().getDimensionPixelSize(R.dimen.lazydimen_33), 0);

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);

            tagView.setLayoutParams(params);
            tagView.setOnClickListener(historyTagClickListener);
            historyFlex.addView(tagView);
        }
    }

    /**
     * Adds one tag per recommendFunctions entry in array order. It appends without clearing, so
     * calling it twice duplicates the tags.
     */
    public void initFunctionTags() {
        for (String deviceTag : recommendFunctions) {
            // 设置每个tag的样式
            TagView tagView = new TagView(this);
            tagView.setText(deviceTag);
            tagView.setPadding(getResources().getDimensionPixelSize(R.dimen.lazydimen_48),
                    0, getResources().getDimensionPixelSize(R.dimen.lazydimen_33), 0);


            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);

            tagView.setLayoutParams(params);
            tagView.setOnClickListener(functionTagClickListener);
            functionFlex.addView(tagView);
        }
    }

    /**
     * Follows the same rule as onItemClick, but opens the offline help page instead of the camera.
     */
    @Override
    public void onHelpClick(View view, CameraInfo item) {
        if (item != null) {
            if (!item.isPlaceholder() && !item.isLocked()) {
                CameraOfflineHelpActivity.start(this, item);
            }
            saveSearchHistory();
        }
    }
}
