/*
 * Runs the home messages tab. It shows a refreshable list of device messages, a side popup for
 * choosing devices, a second side popup with a month calendar for picking one day, and an edit
 * mode for checking and deleting messages. bindContentView builds all views and both popups.
 * MessageAdapter's data source does the loading and reports back through dataSourceListener, which
 * drives the refresh layout, the loading overlay and the empty hint. Filters go from the popups
 * through performFilter to the data source, while selectedCalendar keeps the committed day between
 * popup openings. Calendar marks are fetched per month and cached, and a local broadcast receiver
 * marks single records read by date and id.
 */
package com.zennetra.picamera.home.tabmessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.StateChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.MessageType;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.home.DeviceFilterAdapter;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.home.TreeNode;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotrequest.message.DeviceMessageRequest;
import com.zennetra.picamera.iotrequest.message.MarkAllReadRequest;
import com.zennetra.picamera.iotrequest.message.SchemeRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Owns every view reference below, all null until bindContentView runs, so callbacks such as
 * onHiddenChanged and onPause rely on the view having been bound first. It is its own click
 * listener for popup buttons and the edit bar, and its own pull-to-refresh listener.
 */
public class HomeMessageFragment extends HomeBaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Passed with PAGE_LIMIT to the data source filter calls; PAGE_LIMIT is twice this, so 10
     * gives 20.
     */
    public static final int PAGE_SIZE = 10;
    public static final int PAGE_LIMIT = PAGE_SIZE * 2;
    /**
     * Timeout handed to the mark-all-read request builder.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final String TAG = HomeMessageFragment.class.getSimpleName();
    private TitleView titleView;
    private RecyclerView messageList = null;
    private RecyclerView filterList = null;
    private LoadingView loadingView;
    private DeviceFilterAdapter filterAdapter = null;
    private View statusBarView;
    private MessageAdapter messageAdapter;
    private SmartRefreshLayout refreshLayout;
    private ConstraintLayout statisticsBar;
    private TextView checkAllView;
    private TextView deleteView;
    private TextView markReadView;
    private View headerView;
    private PopupWindow filterPopup;
    private PopupWindow calendarPopup;
    private CalendarView calendarView;
    private TextView yearView;
    /**
     * Default-constructed Calendar that the calendar popup's dismiss handler compares with the
     * view's selection; when they are equal the selection is not adopted as the committed day.
     */
    private final Calendar todayCalendar = new Calendar();
    /**
     * Day committed for filtering; null means filter by devices only. It is set by confirm clicks,
     * calendar taps and popup dismissal, and cleared by reset.
     */
    private Calendar selectedCalendar;
    /**
     * Marked days across every month loaded so far, keyed by Calendar.toString(); the whole map is
     * handed to the calendar view each time, so it grows as months are browsed.
     */
    private Map<String, Calendar> schemeMap = new ArrayMap<>();
    /**
     * Months already fetched, keyed by the same year-month string given to loadCalendarScheme, for
     * example Y-03 for month 3 of year Y.
     */
    private Map<String, Boolean> schemeLoadedMap = new ArrayMap<>();
    /**
     * Holds subscriptions from device info loads so onPause can dispose any still pending.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View noMessageView;
    private ReadChangeReceiver receiver;

    /**
     * Shows the list when the adapter has at least one item and the empty hint otherwise;
     * INVISIBLE rather than GONE keeps each view's layout space.
     */
    private void updateListVisibility() {
        Log.d(TAG, "refreshMessageListViewVisible: " + messageAdapter.getItemCount());
        if (messageAdapter.getItemCount() != 0) {
            messageList.setVisibility(View.VISIBLE);
            noMessageView.setVisibility(View.INVISIBLE);
        } else {
            messageList.setVisibility(View.INVISIBLE);
            noMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both the calendar view highlight and the committed day, then passes null to the
     * filter adapter's restoreSelection. It does not rerun the filter, so the list keeps its
     * contents until a confirm button is pressed.
     */
    private void resetFilterCondition() {
        Logger.i(TAG, "resetFilterCondition: view_reset_button");
        calendarView.clearSingleSelect();
        selectedCalendar = null;
        filterAdapter.restoreSelection(null);
    }

    /**
     * Dims or restores the whole activity window through its attributes' alpha: 0.5 while a popup
     * is open, back to 1 when the filter popup is dismissed.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = requireActivity().getWindow().getAttributes();
        params.alpha = alpha;
        requireActivity().getWindow().setAttributes(params);
    }

    /**
     * Opens at the start edge of the root view with the window dimmed.
     */
    private void showFilterPopup() {
        filterPopup.showAtLocation(rootView, Gravity.START, 0, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * Scrolls the calendar, without animation, to the committed day, or to the view's current day
     * when none is committed, so the popup opens on the relevant month.
     */
    private void showCalendarPopup() {
        if (selectedCalendar != null) {
            calendarView.scrollToCalendar(selectedCalendar.getYear(), selectedCalendar.getMonth(), selectedCalendar.getDay(), false, false);
        } else {
            calendarView.scrollToCalendar(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(), false, false);
        }
        calendarPopup.showAtLocation(rootView, Gravity.START, 0, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * Returns to normal mode. It sets adapter mode 0, shows the normal title, hides the edit bar
     * and shows the bottom tabs. It then clears every check and the check-all state and redraws
     * the whole list so the checkboxes go away.
     */
    private void exitEditMode() {
        messageAdapter.setMode(0);
        titleView.showNormalMode();
        titleView.hideEditMode();
        statisticsBar.setVisibility(View.GONE);
        ((HomeActivity) requireActivity()).updateTabVisibility(View.VISIBLE);

        checkAllView.setSelected(false);
        messageAdapter.getDataSource().setAllChecked(false);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Mode 1 is the editing state that handleBackPressed tests for. The home tabs are hidden so
     * the edit bar takes their place.
     */
    private void enterEditMode() {
        messageAdapter.setMode(1);
        titleView.showEditMode();
        titleView.hideNormalMode();
        statisticsBar.setVisibility(View.VISIBLE);
        ((HomeActivity) requireActivity()).updateTabVisibility(View.INVISIBLE);
    }

    /**
     * Adapter callback for check changes; only the selected flag is used, to refresh the edit bar.
     */
    private final StateChangeListener stateListener = new StateChangeListener() {
        @Override
        public void onStateChanged(int mode, boolean selected) {
            updateBottomBar(selected);
        }
    };

    /**
     * Stores the tapped record as current in the data source before choosing a route. Phone call
     * messages open the call screen without any privilege check. Other messages need playback
     * privilege, and without it only a toast is shown.
     */
    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position) {
            EventTracker.trackMessageClick(getContext());
            MessageRecord record = messageAdapter.getDataSource().getRecord(position);
            messageAdapter.getDataSource().setCurrentRecord(record);
            if (MessageType.fromRecord(record).getValue() == MessageType.PHONECALL.getValue()) {
                PhoneCallActivity.start(getContext(), record.getDeviceId(), true, true);
            } else if (hasPlaybackVideoPrivilege(record.getDeviceId())) {
                handleMessageClick(record);
            } else {
                ToastUtil.showToast(getString(R.string.sdcard_video_tip));
            }
        }
    };

    /**
     * Opens playback for a record's camera. With vip info already cached it goes straight to
     * jumpToPlayback. Otherwise it shows the loading overlay, loads device info and saves the
     * result, then opens playback with whatever the activity has cached. On failure it still opens
     * playback with the cached value, and jumpToPlayback treats null as non-vip. The subscription
     * goes into disposables so onPause can cancel it.
     */
    private void handleMessageClick(final MessageRecord record) {
        final CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(record.getDeviceId());
        if (cameraInfo != null) {
            VipInfo vipInfo = getCloudVipExpireInfo(cameraInfo.getIotId());
            if (vipInfo != null) {
                jumpToPlayback(cameraInfo, record, vipInfo);
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            DeviceInfoLoader.loadDeviceInfo(cameraInfo, new ResultCallback() {
                @Override
                public void onResult(VipInfo vipInfo) {
                    Logger.i(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + vipInfo.toString());
                    saveCloudVipExpireInfo(cameraInfo.getIotId(), vipInfo);

                    // If the fragment paused meanwhile, the result is saved but no screen opens;
                    // onPause has already hidden the overlay.
                    if (!isResumed()) {
                        return;
                    }
                    saveCloudVipExpireInfo(cameraInfo.getIotId(), vipInfo);
                    jumpToPlayback(cameraInfo, record, ((HomeActivity) getActivity()).getDeviceCache(cameraInfo.getIotId()));
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed(int code, String msg) {
                    jumpToPlayback(cameraInfo, record, ((HomeActivity) getActivity()).getDeviceCache(cameraInfo.getIotId()));
                    loadingView.setVisibility(View.INVISIBLE);
                    Logger.i(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    disposables.add(disposable);
                }
            });
        } else {
            // The record's device is no longer in the session's camera list, so nothing is played.
            Logger.i(TAG, "CameraInfo is Null");
            ToastUtil.showToast(getContext().getString(R.string.play_message_video_failed_for_device_delete));
        }
    }

    /**
     * With check-all on, deletion is sent to the server for every device id selected in the filter
     * popup. Only a 200 response leaves edit mode and refreshes the list; timeouts, failures and
     * other codes show a toast and stay in edit mode. With check-all off, the data source deletes
     * just the checked records.
     */
    private void performDelete() {
        if (checkAllView.isSelected()) {
            final List<String> deleteIds = filterAdapter.getSelectedIds();
            messageAdapter.getDataSource().deleteMessages(deleteIds, new RequestCallback<DeviceMessageRequest, Object>() {
                @Override
                public void onTimeout(RequestTask<DeviceMessageRequest> task) {
                    Logger.i(TAG, "onTimeout: " + task.getRequest().getDeviceId());
                    ToastUtil.showToast(getString(R.string.request_timeout));
                }

                @Override
                public void onFailed(RequestTask<DeviceMessageRequest> task, Exception ex) {
                    Logger.i(TAG, "onFailed: " + task.getRequest().getDeviceId());
                    ToastUtil.showToast(getString(R.string.delete_failed));
                }

                @Override
                public void onResponse(RequestTask<DeviceMessageRequest> task, ApiResponse<Object> response) {
                    Logger.i(TAG, "onResponse: " + response);
                    if (response.getCode() == 200) {
                        exitEditMode();
                        messageAdapter.getDataSource().refresh();
                    } else {
                        Logger.i(TAG, "deleteMessageByIotId request failed:" + deleteIds);
                        ToastUtil.showToast(getString(R.string.delete_failed));
                    }
                }

                @Override
                public Class<Object> getResponseClass() {
                    return Object.class;
                }

                @Override
                public boolean isTimeoutEnabled() {
                    return true;
                }
            });
        } else {
            messageAdapter.getDataSource().deleteSelected();
        }
    }

    /**
     * Wraps each child camera in a level 3 tree node, walking the SparseArray by index and reading
     * by key. Null input gives an empty list, and null entries are skipped with a warning, so the
     * result can be shorter than the array.
     */
    private List<TreeNode<CameraInfo>> buildDeviceTreeNodes(SparseArray<CameraInfo> array) {
        List<TreeNode<CameraInfo>> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            CameraInfo camInfo = array.get(key);
            if (camInfo == null) {
                Logger.w(TAG, "camera is null:" + key + ", i:" + i);
                continue;
            }
            TreeNode<CameraInfo> mainDevice = new TreeNode<>();
            mainDevice.setData(camInfo);
            mainDevice.setLevel(3);
            items.add(mainDevice);
        }
        return items;
    }

    /**
     * Decides whether a non-call message may be played. A missing camera, or a sub-device without
     * a parent, gives false, and single-channel cameras always give true. Otherwise the friend
     * entry's canViewRecords decides, looked up by the parent's id for a sub-device and by the
     * device's own id for anything else.
     */
    private boolean hasPlaybackVideoPrivilege(String deviceId) {
        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById(deviceId);
        if (camera == null) {
            Logger.e(TAG, "hasPlaybackVideoPrivilege return false, camera is null");
            return false;
        }

        if (camera.isSingleChannel()) {
            return true;
        }
        FriendInfo info = null;
        if (camera.isSubDevice()) {
            CameraInfo parent = camera.getParent();
            if (parent == null) {
                Logger.i(TAG, "parent device is null:" + deviceId);
                return false;
            }
            info = FriendManager.getInstance().getFriendInfo(parent.getIotId());
        } else {
            info = FriendManager.getInstance().getFriendInfo(deviceId);
        }
        return info.canViewRecords();
    }

    /**
     * Builds the date popup: a status bar spacer, a fixed-width full-height sliding window, the
     * month listener that loads marks, a two-month selectable range and the tap handler.
     * calendarView and yearView are assigned only here, so reset, filtering and onHiddenChanged
     * all need this to have run.
     */
    private void initCalendarPopup() {
        View popupView = View.inflate(getActivity(), R.layout.popup_window_home_message_calendar_filter, null);
        yearView = popupView.findViewById(R.id.view_calendar_year);
        // The platform status bar height is looked up by name in the android package and used as
        // the height of a spacer at the popup's top, because clipping is disabled and the window
        // can reach under the status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int bar_height_value = getResources().getDimensionPixelSize(resourceId);
        View status_bar = popupView.findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar_height_value);
        param.startToStart = rootView.getId();
        param.endToEnd = rootView.getId();
        param.topToTop = rootView.getId();
        status_bar.setLayoutParams(param);
        int width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_948);
        calendarPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        calendarPopup.setClippingEnabled(false);
        calendarPopup.setAnimationStyle(R.style.slide_left);
        // Runs when the popup closes and the view's selection differs from the committed day. If a
        // day is committed, the view scrolls back to it and selectedCalendar stays as it was. If
        // none is committed, the view's selection is adopted, unless it equals todayCalendar, in
        // which case selectedCalendar remains null.
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Logger.i(TAG, "onDismiss: " + calendarView.getSelectedCalendar() + "," + selectedCalendar);
                if (!calendarView.getSelectedCalendar().equals(selectedCalendar)) {
                    if (selectedCalendar != null) {
                        Logger.i(TAG, "onDismiss: init position");
                        calendarView.scrollToCalendar(selectedCalendar.getYear(), selectedCalendar.getMonth(), selectedCalendar.getDay(), false, false);
                    } else {
                        selectedCalendar = calendarView.getSelectedCalendar().equals(todayCalendar) ?
                                null : calendarView.getSelectedCalendar();
                    }
                }
            }
        });


        calendarView = popupView.findViewById(R.id.view_calendar);
        // Each month shown updates the year label and requests that month's marks, formatted with
        // a two-digit month such as Y-03.
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                HomeMessageFragment.this.yearView.setText(String.valueOf(year));
                String date = String.format(Locale.getDefault(), "%d-%02d", year, month);
                Logger.i(TAG, "onMonthChange: month = " + date);
                loadCalendarScheme(date);
            }
        });
        // Limits selection to the previous and the current month. fixed is 1 only in January,
        // which moves the start to month 12 of the prior year. In March it is 0, so the range runs
        // from month 2 day 1 to month 3 day 31, the last day coming from getMonthDaysCount.
        int fixed = calendarView.getCurMonth() == 1 ? 1 : 0;
        calendarView.setRange(calendarView.getCurYear() - fixed, fixed == 1 ? 12 : calendarView.getCurMonth() - 1, 1, calendarView.getCurYear(), calendarView.getCurMonth(), CalendarUtil.getMonthDaysCount(calendarView.getCurYear(), calendarView.getCurMonth()));
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps change the committed day; selections made by scrolling leave it
                // alone. The check uses ==, so a repeat tap clears only when the view passes the
                // very same Calendar instance again.
                if (isClick) {
                    //再次点击已选中的日期则取消选择
                    if (selectedCalendar == calendar) {
                        selectedCalendar = null;
                        HomeMessageFragment.this.calendarView.clearSingleSelect();
                    } else {
                        selectedCalendar = calendar;
                    }
                }
            }
        });
        // Starts with no day highlighted, matching selectedCalendar being null.
        calendarView.clearSingleSelect();
        popupView.findViewById(R.id.view_title_back).setOnClickListener(this);
        popupView.findViewById(R.id.view_calendar_confirm).setOnClickListener(this);
    }

    /**
     * Builds the device filter popup: a status bar spacer, a vertical list with transparent
     * dividers backed by filterAdapter, and a fixed-width full-height sliding window that restores
     * window alpha on dismissal. The adapter starts empty, and loadFilterDevices fills it the
     * first time the title's left button finds it empty.
     */
    private void initFilterPopup() {
        View filterView = View.inflate(getActivity(), R.layout.popup_window_new_home_message_filter, null);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int bar_height_value = getResources().getDimensionPixelSize(resourceId);
        View status_bar = filterView.findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar_height_value);
        param.startToStart = rootView.getId();
        param.endToEnd = rootView.getId();
        param.topToTop = rootView.getId();
        status_bar.setLayoutParams(param);
        filterList = filterView.findViewById(R.id.recyclerview_filter_device);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.color.transparent));
        filterList.addItemDecoration(decoration);
        filterAdapter = new DeviceFilterAdapter(getContext());
        filterList.setAdapter(filterAdapter);
        int width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_948);
        filterPopup = new PopupWindow(filterView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterPopup.setClippingEnabled(false);
        filterPopup.setAnimationStyle(R.style.slide_left);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        filterView.findViewById(R.id.view_confirm_button).setOnClickListener(this);
        filterView.findViewById(R.id.view_reset_button).setOnClickListener(this);
        filterView.findViewById(R.id.view_calendar_button).setOnClickListener(this);
    }

    /**
     * Creates the message list and its adapter and seeds the data source with the iot ids of the
     * session cameras present at this moment. It then wires the data, click and check listeners.
     * The group decoration reads the same data source, which is why onLoadSuccess invalidates
     * decorations after new data.
     */
    private void initMessageList() {
        noMessageView = rootView.findViewById(R.id.view_no_msg_hint);
        messageList = rootView.findViewById(R.id.view_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManagerWrap(rootView.getContext(), RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.setAnimation(null);
        ArrayList<String> deviceIds = new ArrayList<>();
        for (CameraInfo camera : App.getInstance().getSessionHolder().getCameras()) {
            deviceIds.add(camera.getIotId());
        }
        MessageDataSource dataSource = messageAdapter.getDataSource();
        dataSource.setDeviceIds(deviceIds);
        dataSource.setDataListener(dataSourceListener);
        messageAdapter.setItemClickListener(itemClickListener);
        messageAdapter.setStateChangeListener(stateListener);

        MessageGroupItemDecoration decoration = new MessageGroupItemDecoration(rootView.getContext());
        decoration.setDataSource(dataSource);
        messageList.addItemDecoration(decoration);
    }

    /**
     * All three edit bar buttons route to this fragment's onClick.
     */
    private void initEditBar() {
        statisticsBar = rootView.findViewById(R.id.statistics_bar);
        checkAllView = rootView.findViewById(R.id.view_check_all);
        deleteView = rootView.findViewById(R.id.view_delete);
        markReadView = rootView.findViewById(R.id.view_mark_read);
        checkAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        markReadView.setOnClickListener(this);
    }

    /**
     * The left button opens the device filter, loading devices only while the filter list is
     * empty. The right text leaves edit mode, the second right button enters it, and the clean
     * button asks for confirmation before marking everything read.
     */
    private void initTitleView() {
        titleView = rootView.findViewById(R.id.view_title);
        titleView.showNormalMode();
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterAdapter.getItems() == null || filterAdapter.getItems().isEmpty()) {
                    loadFilterDevices();
                }
                showFilterPopup();
            }
        });
        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        titleView.setOnSecondRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        titleView.setOnCleanClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMarkAllDialog();
            }
        });
    }

    /**
     * Sends one mark-all-read request with the loading overlay shown. On code 200 it waits 3500 ms
     * before hiding the overlay, auto-refreshing the list, clearing the unread counter and zeroing
     * the badge. Any other code, a failure or a timeout hides the overlay at once and shows a
     * toast.
     */
    private void markAllRead() {
        loadingView.setVisibility(View.VISIBLE);
        RequestBuilder2<MarkAllReadRequest, Object> builder = new RequestBuilder2<>();
        builder.setRequest(new MarkAllReadRequest());
        builder.setTimeout(TIMEOUT_MS)
                .execute(new RequestCallback<MarkAllReadRequest, Object>() {
                    @Override
                    public void onTimeout(RequestTask<MarkAllReadRequest> task) {
                        Logger.w(TAG, "markAllMessageRead onTimeout:");
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(getString(R.string.time_out));
                    }

                    @Override
                    public void onFailed(RequestTask<MarkAllReadRequest> task, Exception ex) {
                        Logger.w(TAG, "markAllMessageRead onFailed:" + ex);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(ex.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(RequestTask<MarkAllReadRequest> task, ApiResponse<Object> response) {
                        Logger.w(TAG, "markAllMessageRead onResponse:" + response);
                        if (response.getCode() == 200) {
                            refreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    refreshLayout.autoRefresh();
                                    MessageUnreadCounter.getInstance().clear();
                                    ((HomeActivity) requireActivity()).setBadgeNumber(0);
                                }
                            }, 3500);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public boolean isTimeoutEnabled() {
                        return true;
                    }
                });
    }

    /**
     * Applies the filter popup's choices. With no devices selected nothing is filtered, and a
     * toast appears only when the session has cameras. With devices selected it filters by them,
     * adding a one-day window when a day with a positive time is committed. Both popups are
     * dismissed in every case.
     */
    private void performFilter() {
        List<String> filterList = filterAdapter.getSelectedIds();
        if (filterList.isEmpty()) {
            if(App.getInstance().getSessionHolder().getCameras().size() != 0) {
                ToastUtil.showToast(getString(R.string.not_select_device));
            }
        } else {
            if (selectedCalendar != null && selectedCalendar.getTimeInMillis() > 0) {
                // Rounds the selected time down to local midnight using the zone's raw offset.
                // With an offset of 28,800,000 ms and a time of 884,000,000, the shifted
                // 912,800,000 divides down to day 10, giving 864,000,000; removing the offset
                // gives 835,200,000, and end is one day later at 921,600,000.
                long start = (selectedCalendar.getTimeInMillis() + TimeZone.getDefault().getRawOffset()) / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
                long end = start + DateUtils.DAY_IN_MILLIS;
                Logger.i(TAG, "performFilter: with time");
                messageAdapter.getDataSource().filterByDevicesAndDate(filterList, start, end, PAGE_LIMIT, PAGE_SIZE);
            } else {
                Logger.i(TAG, "performFilter: without time");
                messageAdapter.getDataSource().filterByDevices(filterList, PAGE_LIMIT, PAGE_SIZE);
                //筛选事件
                EventTracker.trackFilter(getContext(), filterList, null);
            }
        }
        filterPopup.dismiss();
        calendarPopup.dismiss();
    }

    /**
     * Full playback needs vip info that exists and is not flagged non-vip; null or non-vip info
     * opens restricted playback.
     */
    private void jumpToPlayback(CameraInfo cameraInfo, MessageRecord messageRecord, VipInfo vipInfo) {
        if (vipInfo != null && !vipInfo.isNotVip()) {
            DeviceUtils.openFullPlayback(requireContext(), cameraInfo, messageRecord);
        } else {
            DeviceUtils.openRestrictedPlayback(requireContext(), cameraInfo, messageRecord);
        }
    }

    /**
     * In these callbacks type 0 is a pull refresh and any other type is a load-more, so the
     * matching finish call ends the right animation on the refresh layout.
     */
    private final MessageDataSource.DataSourceListener dataSourceListener = new MessageDataSource.DataSourceListener() {
        @Override
        public void onLoadSuccess(int type, int count) {
            if (type == 0) {
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore(true);
            }
            updateListVisibility();
            // Group headers come from the item decoration reading data-source state, so they are
            // recomputed once new data has arrived.
            messageList.invalidateItemDecorations();
        }

        @Override
        public void onLoadFailed(int type, String message, int errorCode) {
            if (type == 0) {
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadMore(false);
            }
            // Error code 460 shows a fixed string resource; every other failure shows the message
            // passed in.
            if (errorCode == 460) {
                ToastUtil.showToast(R.string.illegal_limit_param);
            } else {
                ToastUtil.showToast(message);
            }

            updateListVisibility();
        }

        // The overlay stays up for the whole load; onLoadFinished hides it and rechecks the empty
        // hint.
        @Override
        public void onLoadStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadFinished() {
            loadingView.setVisibility(View.INVISIBLE);
            updateListVisibility();
        }

        @Override
        public void onOperationResult(boolean isSuccess, String op, Object param) {
            Logger.i(TAG, "onHandleResult: isSuccess = " + isSuccess + ",op = " + op);
            if (TextUtils.equals(op, "DELETE")) {
                if (param instanceof Integer) {
                    Logger.d(TAG, String.format("onHandleResult() isSuccess:%s,op:%s,unReadCount:%s", isSuccess, op, param));
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        activity.decreaseBadgeNumber((int) param);
                    }
                }
            } else if (TextUtils.equals(op, "MARK")) {
                if (param instanceof Integer) {
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        activity.decreaseBadgeNumber((int) param);
                    }
                }
            }

            updateListVisibility();
        }
    };

    @Override
    protected String getUmengTag() {
        return "HomeMessageFragment";
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_new_home_message, container, false);
    }

    @Override
    protected void bindContentView(View root) {
        statusBarView = root.findViewById(R.id.view_status_bar);
        loadingView = root.findViewById(R.id.view_loading);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int bar_height_value = getResources().getDimensionPixelSize(resourceId);
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(0, bar_height_value);
        param.startToStart = root.getId();
        param.endToEnd = root.getId();
        param.topToTop = root.getId();
        statusBarView.setLayoutParams(param);
        refreshLayout = root.findViewById(R.id.view_message_refresh);
        headerView = root.findViewById(R.id.iv_home_camera_header);
        refreshLayout.setOnRefreshListener(this);
        initTitleView();
        initMessageList();
        initEditBar();
        initFilterPopup();
        initCalendarPopup();
    }

    /**
     * Delete is enabled exactly when anything is checked. Unchecking an item clears check-all.
     * Checking one sets check-all only when every item is now checked, and otherwise leaves it as
     * it was.
     */
    public void updateBottomBar(boolean selected) {
        if (messageAdapter.getDataSource().hasSelected()) {
            deleteView.setEnabled(true);
        } else {
            deleteView.setEnabled(false);
        }
        if (!selected) {
            checkAllView.setSelected(false);
        } else if (messageAdapter.getDataSource().isAllSelected()) {
            checkAllView.setSelected(true);
        }
    }

    /**
     * Clears only the date part of the filter; the device selection and the current list are
     * untouched.
     */
    public void resetCalendarSelection() {
        selectedCalendar = null;
        calendarView.clearSingleSelect();
    }

    /**
     * Shows a yes/no dialog. Both buttons dismiss it, and only yes starts markAllRead.
     */
    public void showMarkAllDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.make_sure_mark_all_message))
                .setLeftText(getString(R.string.no), false)
                .setRightText(getString(R.string.yes), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        markAllRead();
                    }
                });
        DialogUtils.show(requireActivity().getSupportFragmentManager(), dialog, "mark_all_message_fragment");
    }

    /**
     * Selects one camera in the filter, or passes null to restoreSelection when no camera is
     * given. It then runs the same path as the popup's confirm, including the committed day and
     * the dismissal of both popups.
     */
    public void filterByCamera(CameraInfo info) {
        Logger.i(TAG, "filterCameraInfo: " + info);
        List<String> filterList = null;
        if (info != null) {
            filterList = new ArrayList<>();
            filterList.add(info.getIotId());
        }
        filterAdapter.restoreSelection(filterList);
        performFilter();
    }

    /**
     * Shared handler for the popup buttons and the edit bar. Both confirm buttons read the
     * calendar view's selection and treat a missing day or a non-positive time as no day before
     * filtering. Check-all flips its own state, applies it to every record and sets delete enabled
     * to match. Any id without a case throws IllegalStateException, so every view given this
     * listener needs a case here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_back:
                calendarPopup.dismiss();
                break;
            case R.id.view_calendar_button:
                EventTracker.trackCalendarClick(getContext());
                showCalendarPopup();
                break;
            case R.id.view_confirm_button:
            case R.id.view_calendar_confirm:
                selectedCalendar = calendarView.getSelectedCalendar();
                if (selectedCalendar != null) {
                    Logger.i(TAG, "onClick: selectCalendar.getTimeInMillis = " + selectedCalendar.getTimeInMillis());
                    if (selectedCalendar.getTimeInMillis() <= 0) {
                        selectedCalendar = null;
                    }
                }
                performFilter();
                break;
            case R.id.view_reset_button:
                resetFilterCondition();
                break;
            case R.id.view_check_all:
                boolean newState = !v.isSelected();
                v.setSelected(newState);
                messageAdapter.getDataSource().setAllChecked(newState);
                messageAdapter.notifyDataSetChanged();
                deleteView.setEnabled(newState);
                break;
            case R.id.view_delete:
                // Clicks on the disabled delete view still arrive here, so the enabled flag is
                // checked explicitly.
                if (deleteView.isEnabled()) {
                    performDelete();
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Lets the activity consume a back press while editing; it returns true only when edit mode
     * was actually left.
     */
    public boolean handleBackPressed() {
        if (messageAdapter.getMode() == 1) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context != null) {
            receiver = new HomeMessageFragment.ReadChangeReceiver(HomeMessageFragment.this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zennetra.picamera.action.READ_CHANGE");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Holds the fragment weakly so the registration does not keep it reachable. Each broadcast
     * must carry both a message id and a message date, which together locate the one record to
     * mark read.
     */
    static class ReadChangeReceiver extends BroadcastReceiver {

        private WeakReference<HomeMessageFragment> fragmentRef;

        ReadChangeReceiver(HomeMessageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "onReceive");
            long messageId = intent.getLongExtra("extra_message_id", -1);
            String messageDate = intent.getStringExtra("EXTRA_MESSAGE_DATE");
            // -1 is the default for a missing id, so a broadcast lacking either extra is ignored.
            if (messageDate == null || messageId == -1) {
                Logger.i(TAG, "haven't parameter");
                return;
            }
            HomeMessageFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.messageAdapter != null && fragment.messageAdapter.getDataSource() != null) {
                MessageDataSource messageDataSource = fragment.messageAdapter.getDataSource();
                // A record that is not among the loaded data is left alone.
                MessageRecord record = messageDataSource.findRecord(messageDate, messageId);
                if (record != null) {
                    messageDataSource.markRead(record);
                    Logger.i(TAG, "Update Message Read Success");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.i(TAG, "onHiddenChanged: " + hidden);
        if (!hidden && schemeMap.size() == 0) {
            String date = String.format(Locale.getDefault(), "%d-%02d", calendarView.getCurYear(), calendarView.getCurMonth());
            loadCalendarScheme(date);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        MessageDataSource dataSource = messageAdapter.getDataSource();
        dataSource.refresh();
        this.refreshLayout.finishRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the filter tree from session cameras, skipping sub-devices at the top level. Cameras
     * for which isNvrType or isBinocular is true become level 1 nodes with their child cameras as
     * level 3 children; the others become level 2. When any node exists, a level 0 node without
     * data is put first, and an empty or null camera list gives an empty adapter.
     */
    public void loadFilterDevices() {
        List<CameraInfo> cameraInfoList = App.getInstance().getSessionHolder().getCameras();
        List<TreeNode<CameraInfo>> items = new ArrayList<>();
        if (cameraInfoList != null) {
            for (CameraInfo camera : cameraInfoList) {
                if (camera.isSubDevice()) {
                    continue;
                }
                TreeNode<CameraInfo> root = new TreeNode<>();
                root.setData(camera);
                int level = 2;
                if (camera.isNvrType() || camera.isBinocular()) {
                    level = 1;
                    root.setChildren(buildDeviceTreeNodes(camera.getChildCameras()));
                }
                root.setLevel(level);
                items.add(root);
            }
        }
        if (!items.isEmpty()) {
            TreeNode<CameraInfo> root = new TreeNode<>();
            root.setLevel(0);
            items.add(0, root);
        }
        filterAdapter.setItems(items);
    }

    /**
     * Shows cached marks when the month was already loaded. Otherwise it requests them for the
     * account's iot id with type NOTICE and scope device. onTimeout and onFailed do nothing, so a
     * month that fails stays unloaded and is requested again next time.
     */
    public void loadCalendarScheme(String date) {
        Boolean loaded = schemeLoadedMap.get(date);
        if (loaded != null && loaded) {
            calendarView.setSchemeDate(schemeMap);
            return;
        }
        Logger.i(TAG, "loadCalendarScheme: start load scheme");
        RequestBuilder2<SchemeRequest, Map> builder = new RequestBuilder2<>();
        SchemeRequest request = new SchemeRequest();
        request.setDeviceId(App.getInstance().getSessionHolder().getAccountIotId());
        request.setDate(date);
        request.setType("NOTICE");
        request.setScope("device");
        builder.setTimeout(5000)
                .setRequest(request)
                .execute(new RequestCallback<SchemeRequest, Map>() {
                    @Override
                    public void onTimeout(RequestTask<SchemeRequest> task) {

                    }

                    @Override
                    public void onFailed(RequestTask<SchemeRequest> task, Exception ex) {

                    }

                    @Override
                    public void onResponse(RequestTask<SchemeRequest> task, ApiResponse<Map> response) {
                        if (response.getCode() != 200) {
                            return;
                        }
                        Map schemes = response.getData();
                        if (schemes == null) {
                            return;
                        }
                        // Keys are read as year-month-day strings with numeric values. Zero or
                        // missing values, and keys that do not split into three parts, are
                        // skipped. A key such as Y-03-07 with value 2.0 becomes a Calendar for day
                        // 7 of month 3 that carries the key as its scheme.
                        Set<String> monthKeys = schemes.keySet();
                        for (String key : monthKeys) {
                            Double value = (Double) schemes.get(key);
                            if (value == null || value == 0.0) {
                                continue;
                            }
                            String[] numbers = key.split("-");
                            if (numbers.length == 3) {
                                int year = Integer.parseInt(numbers[0]);
                                int month = Integer.parseInt(numbers[1]);
                                int day = Integer.parseInt(numbers[2]);
                                Calendar calendar = new Calendar();
                                calendar.setYear(year);
                                calendar.setMonth(month);
                                calendar.setDay(day);
                                calendar.setScheme(key);
                                schemeMap.put(calendar.toString(), calendar);
                                // The month is recorded as loaded only once at least one of its
                                // days is marked, so a month with no marked days is requested
                                // again on each visit.
                                schemeLoadedMap.put(date, true);
                            }
                        }
                        Logger.i(TAG, "onResponse: " + schemeMap);
                        // schemeMap is filled in the callback, but the calendar view is only
                        // touched on the UI thread. Nothing is applied if the fragment is no
                        // longer attached when the response arrives.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                calendarView.setSchemeDate(schemeMap);
                            }
                        });
                    }

                    @Override
                    public Class<Map> getResponseClass() {
                        return Map.class;
                    }

                    @Override
                    public boolean isTimeoutEnabled() {
                        return false;
                    }
                });
    }
}
