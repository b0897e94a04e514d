/*
 * Lets the user choose a daily time range and a set of weekdays, then hands them back to the
 * calling screen as an add, edit or delete result. Callers launch it through start(), which packs
 * a PeriodRequest into intent extras; onStart reads them back, fills the picker and weekday views,
 * and records the starting period and weekday mask. Saving runs several checks before
 * setResultData builds the result intent. Back navigation either leaves directly or shows a save
 * confirmation dialog, depending on the operation and whether anything was edited. onStart uses
 * the views looked up in initView, so those must already be bound.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.listener.OnItemSelectedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTimePeriodActivity extends BaseActivity implements PlayerEventListener,
        View.OnClickListener, OnItemSelectedListener {
    private static final String TAG = "SelectTimePeriodActivity";

    private static final String TITLE_EXTRA = "EXTRA_TITLE";
    public static final String OPERATE_EXTRA = "EXTRA_OPERATE";
    public static final String SHOW_DELETE_BUTTON_EXTRA = "EXTRA_SHOW_DELETE_BUTTON";
    public static final String PERIOD_EXTRA = "EXTRA_PERIOD";
    public static final String INDEX_EXTRA = "EXTRA_INDEX";
    public static final String IS_SHUTDOWN_SETTINGS_EXTRA = "EXTRA_IS_SHUTDOWN_SETTINGS";

    /**
     * Launch parameters for start(): operate true means edit and false means add.
     * isShowDeleteButton only matters for edit, and index keeps -1 unless the caller sets it.
     */
    public static class PeriodRequest {
        public boolean operate;
        public boolean isShowDeleteButton = true;
        public DayOfWeekTimeInfo period;
        public String title;
        public int index = -1;
        public boolean isWithoutDay;
        public boolean isShutdownSettings;
        public boolean isAllowZeroEnd = true;
        /**
         * Cruise interval in hours; 0 or less turns off the duration limit in
         * checkCruiseTimeLimit.
         */
        public int interval = 0;
    }

    private static final String WITHOUT_DAY_EXTRA = "EXTRA_IS_WITHOUT_DAY";
    private static final String ALLOW_ZERO_END_EXTRA = "EXTRA_IS_ALLOW_ZERO_END";
    private static final String INTERVAL_EXTRA = "EXTRA_INTERVAL";

    /**
     * These values go under OPERATE_EXTRA, both in the launch intent and in the result returned to
     * the caller.
     */
    public static final int OPERATE_ADD = 0;
    public static final int OPERATE_EDIT = 1;
    public static final int OPERATE_DELETE = 2;

    private LoadingView loadingView = null;

    private CommonTitleView titleView;
    private TimePeriodPicker timePicker;
    private TextView cyclePeriodTitle;
    private ConstraintLayout weekLayout;
    private View deleteView;

    private int operate = OPERATE_ADD;
    /**
     * Only read from the intent for edit, so an add result carries -1 here.
     */
    private int index = -1;
    private boolean showDeleteButton = false;

    private int interval = 0;

    private PeriodPresenter presenter = null;

    private boolean isShutdownSettings = false;

    /**
     * Strict comparison: equal begin and end times give false.
     */
    private boolean isBeginBeforeEnd() {
        final DayOfWeekTimeInfo period = timePicker.getTimePeriod();
        return period.getBeginTime() < period.getEndTime();
    }

    private ConfirmDialog saveDialog;

    private PeriodPresenter createPresenter(CommonDeviceCapacity callback) {
        return new PeriodPresenter(callback);
    }

    /**
     * Of its methods, only prepare does any work; it takes the picker out of hour-only mode.
     * initData creates it with a null callback.
     */
    private class PeriodPresenter implements ConfirmListener, View.OnClickListener {
        final SelectTimePeriodActivity activity = SelectTimePeriodActivity.this;
        private CommonDeviceCapacity callback;

        protected SelectTimePeriodActivity hostActivity = SelectTimePeriodActivity.this;

        public PeriodPresenter(CommonDeviceCapacity callback) {
            this.callback = callback;
        }

        @Override
        public void prepare() {
            timePicker.setHourOnly(false);
        }

        @Override
        public void load() {
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Sets bit i when layout child i is selected, so bits follow layout position, not day numbers;
     * for example, children 0 and 2 selected give 0b101 = 5.
     */
    private int buildWeekMask() {
        final int weekCount = weekLayout.getChildCount();
        int mask = 0;
        for (int i = 0; i < weekCount; ++i) {
            final View weekView = weekLayout.getChildAt(i);
            if (weekView.isSelected()) {
                mask |= (1 << i);
            }
        }
        return mask;
    }

    /**
     * A change in either the picker period (by equals) or the weekday mask counts as an edit.
     */
    private boolean hasChanged() {
        // The week views are not copied into this period; that happens only in setResultData. So
        // the week selection is compared separately against the mask recorded on start.
        DayOfWeekTimeInfo modify = timePicker.getTimePeriod();
        Logger.log(TAG, "hasChanged: 1 " + modify);
        Logger.log(TAG, "hasChanged: 2 " + originalPeriod);
        if (modify.equals(originalPeriod) && buildWeekMask() == originalWeekMask) {
            return false;
        }

        return true;
    }

    /**
     * Duration is end minus begin in seconds, and the limit is inclusive.
     */
    private boolean isWithinLimit(int limitSecond) {
        DayOfWeekTimeInfo period = timePicker.getTimePeriod();
        return (period.getEndTime() - period.getBeginTime()) <= limitSecond;
    }

    // 巡航设置时间段时，需要校验间隔--时长 比例
    private boolean checkCruiseTimeLimit() {
        // For example, interval 2 gives a 7200 s limit: 08:00-10:00 passes, while 08:00-10:01
        // fails and shows the toast.
        if (interval > 0) {
            if (!isWithinLimit(interval * 60 * 60)) { //按小时
                ToastUtil.show(String.format(
                        getString(R.string.cruise_time_limit),
                        interval
                ));
                return false;
            }
        }
        return true;
    }

    /**
     * Strictly less than; a duration equal to the given seconds returns false.
     */
    private boolean isDurationLessThan(int second) {
        DayOfWeekTimeInfo period = timePicker.getTimePeriod();
        return (period.getEndTime() - period.getBeginTime()) < second;
    }

    /**
     * Strictly greater than; a duration equal to the given seconds returns false.
     */
    private boolean isDurationGreaterThan(int second) {
        DayOfWeekTimeInfo period = timePicker.getTimePeriod();
        return (period.getEndTime() - period.getBeginTime()) > second;
    }

    /**
     * The checks run in order, and the first one that fails returns without setting a result or
     * finishing. Only a period that passes all of them is written back and closes the screen.
     */
    private void saveResult() {
        if (!timePicker.isAllowZeroEnd()) {
            final DayOfWeekTimeInfo dayOfWeekTimeInfo = timePicker.getTimePeriod();
            Logger.d(TAG, String.format("saveResult() beginTime:%s,endTime:%s", dayOfWeekTimeInfo.getBeginTime(), dayOfWeekTimeInfo.getEndTime()));
            // 0 to 86400 s is a whole day shown as 0:00-0:00; when a zero end is not allowed, the
            // click is dropped without a toast.
            if (dayOfWeekTimeInfo.getBeginTime() == 0 && dayOfWeekTimeInfo.getEndTime() == 86400) {
                Logger.d(TAG, "saveResult: not allow time 0:00-0:00, but picker has not set to 23:59, ignore this click.");
                return;
            }
        }
        if (isShutdownSettings) {
            // The duration must exceed 1740 s and stay under 72000 s; for example, 08:00-08:30
            // (1800 s) passes, while 08:00-08:29 (1740 s) is rejected.
            if (!isDurationGreaterThan(29 * 60)) {
                ToastUtil.show(getString(R.string.is_shutdown_plan_more_than_30_minute));
                return;
            }
            if (!isDurationLessThan(20 * 60 * 60)) {
                ToastUtil.show(getString(R.string.is_shutdown_plan_less_than_20_hour));
                return;
            }
        }
        if (!checkCruiseTimeLimit()) {
            return;
        }
        setResultData();
        finish();
    }

    /**
     * The weekday list is written onto the period object returned by the picker, converting layout
     * child i to day (i + 1) % 7.
     */
    private void setResultData() {
        DayOfWeekTimeInfo period = timePicker.getTimePeriod();
        List<Integer> weekDays = new ArrayList<>();
        final int weekCount = weekLayout.getChildCount();
        for (int i = 0; i < weekCount; ++i) {
            final View weekView = weekLayout.getChildAt(i);
            if (weekView.isSelected()) {
                // 布局上第 i 个view 对应周 (i + 1) % 7，最后一个对应 0
                weekDays.add((i + 1) % 7);
            }
        }

        // Sorting is needed because the last child maps to 0, so layout order would give, for
        // example, [1, 2, 0] instead of [0, 1, 2].
        Collections.sort(weekDays);
        period.setDayOfWeekList(weekDays);

        Logger.d(TAG, "result:" + period.toString());
        Intent intent = new Intent();
        // The index is echoed back so the caller can find which entry was edited.
        intent.putExtra(OPERATE_EXTRA, operate);
        intent.putExtra(PERIOD_EXTRA, period);
        intent.putExtra(INDEX_EXTRA, index);
        setResult(RESULT_OK, intent);
    }

    private void showSaveDialog() {
        saveDialog.show(getSupportFragmentManager(), R.id.view_dialog, "saveDialog");
    }

    private DayOfWeekTimeInfo originalPeriod;

    private int originalWeekMask = 0;

    /**
     * Toggles the tapped day, but undoes the toggle if that would leave no day selected, so at
     * least one day always stays on.
     */
    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final boolean isSelected = view.isSelected();
            view.setSelected(!isSelected);
            final int weekCount = weekLayout.getChildCount();
            for (int i = 0; i < weekCount; ++i) {
                final View weekView = weekLayout.getChildAt(i);
                if (weekView.isSelected()) {
                    return;
                }
            }

            //如果已经所有周几都没有选中，则还原此次选中
            view.setSelected(isSelected);
        }
    };

    /**
     * Clears every weekday view and attaches the toggle listener, then selects the days from
     * originalPeriod. With no period or an empty list, only child 0 is selected.
     */
    private void applyWeekSelection() {
        final int weekCount = weekLayout.getChildCount();
        final List<Integer> weekMaskList = (null == originalPeriod ? null : originalPeriod.getDayOfWeekList());
        for (int i = 0; i < weekCount; ++i) {
            final View weekView = weekLayout.getChildAt(i);
            weekView.setSelected(false);
            weekView.setOnClickListener(weekClickListener);
        }
        if (null == weekMaskList || weekMaskList.isEmpty()) {
            //默认选中第一个
            weekLayout.getChildAt(0).setSelected(true);
        } else {
            for (final int weekDay : weekMaskList) {
                // This is the inverse of (i + 1) % 7 in setResultData: day 1 maps to child 0 and
                // day 0 maps to child 6. Days whose position is past the child count are skipped.
                final int weekDayView = (weekDay + 6) % 7; // weekDayView是指布局上view的顺序问题
                if (weekDayView < weekCount) {
                    weekLayout.getChildAt(weekDayView).setSelected(true);
                }
            }
        }
    }

    /**
     * The boolean operate becomes OPERATE_EDIT or OPERATE_ADD. For add, the delete flag is forced
     * to true, but onStart hides the button for add in any case.
     */
    public static void start(Activity actiivity, @NonNull PeriodRequest request, int requestCode) {
        Intent intent = new Intent(actiivity, SelectTimePeriodActivity.class);
        intent.putExtra(SelectTimePeriodActivity.OPERATE_EXTRA, request.operate ? OPERATE_EDIT : OPERATE_ADD);
        // 如果showDeleteButton为false 且operate 为 OPERATE_EDIT, 则delete按钮不显示
        intent.putExtra(SelectTimePeriodActivity.SHOW_DELETE_BUTTON_EXTRA, request.operate ? request.isShowDeleteButton : true);
        intent.putExtra(SelectTimePeriodActivity.PERIOD_EXTRA, request.period);
        intent.putExtra(SelectTimePeriodActivity.INDEX_EXTRA, request.index);
        intent.putExtra(SelectTimePeriodActivity.TITLE_EXTRA, request.title);
        intent.putExtra(SelectTimePeriodActivity.IS_SHUTDOWN_SETTINGS_EXTRA, request.isShutdownSettings);
        intent.putExtra(SelectTimePeriodActivity.WITHOUT_DAY_EXTRA, request.isWithoutDay);
        intent.putExtra(SelectTimePeriodActivity.ALLOW_ZERO_END_EXTRA, request.isAllowZeroEnd);
        intent.putExtra(SelectTimePeriodActivity.INTERVAL_EXTRA, request.interval);
        actiivity.startActivityForResult(intent, requestCode);
    }

    private void attachPresenter(CommonDeviceCapacity callback) {
        presenter = createPresenter(callback);

        presenter.prepare();
        presenter.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_period);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        // If the caller supplied no period, this is null; applyWeekSelection then falls back to
        // selecting child 0.
        originalPeriod = intent.getParcelableExtra(PERIOD_EXTRA);
        timePicker.setTimePeriod(originalPeriod);
        // A zero end is allowed unless the caller turns it off.
        timePicker.setAllowZeroEnd(intent.getBooleanExtra(SelectTimePeriodActivity.ALLOW_ZERO_END_EXTRA, true));
        operate = intent.getIntExtra(OPERATE_EXTRA, OPERATE_ADD);

        showDeleteButton = intent.getBooleanExtra(SHOW_DELETE_BUTTON_EXTRA, false);
        isShutdownSettings = intent.getBooleanExtra(IS_SHUTDOWN_SETTINGS_EXTRA, false);
        interval = intent.getIntExtra(SelectTimePeriodActivity.INTERVAL_EXTRA, 0);

        if (operate == OPERATE_EDIT) {
            index = intent.getIntExtra(INDEX_EXTRA, -1);
            if (showDeleteButton) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
                deleteView.setVisibility(View.INVISIBLE);
            }
        } else if (operate == OPERATE_ADD) {
            deleteView.setVisibility(View.INVISIBLE);
        }

        titleView.setTitle(intent.getStringExtra(TITLE_EXTRA));
        // Hiding the weekday section does not skip applyWeekSelection, so the result still carries
        // whatever days end up selected.
        if (intent.getBooleanExtra(WITHOUT_DAY_EXTRA, false)) {
            cyclePeriodTitle.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
        } else {
            cyclePeriodTitle.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.VISIBLE);
        }

        // The selection must be applied before the mask is recorded, so that hasChanged compares
        // against the state the user first saw.
        applyWeekSelection();
        originalWeekMask = buildWeekMask();

        // Each onStart creates and prepares a new presenter.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.view_title);
        timePicker = findViewById(R.id.view_picker);
        cyclePeriodTitle = findViewById(R.id.view_cycle_period_title);
        weekLayout = findViewById(R.id.view_week);
        deleteView = findViewById(R.id.view_delete);
        loadingView = findViewById(R.id.view_loading);
        // Every picker scroll calls onItemSelected, which shows the cruise-limit toast while the
        // user is still choosing.
        timePicker.setOnItemSelectedListener(this);
    }

    @Override
    public void initObserver() {
    }

    @Override
    public void initListener() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The save button and the dialog's confirm both go through saveResult, so they apply the
        // same checks.
        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });

        deleteView.setOnClickListener(this);

        saveDialog = new ConfirmDialog();
        saveDialog.setTitleText(getString(R.string.reminder));
        saveDialog.setHintText(getString(R.string.hint_save_editor));
        saveDialog.setHintGravity(Gravity.CENTER);
        saveDialog.setConfirmText(getString(R.string.hint_save));
        saveDialog.setCancelText(getString(R.string.hint_not_save));
        // Cancel finishes without calling setResult, so the caller receives the default canceled
        // result.
        saveDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment fragment) {
                finish();
            }

            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                saveResult();
            }
        });
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void initData() {
        attachPresenter(null);
    }

    @Override
    protected void initUI() {
        initView();
        initListener();
    }

    /**
     * For shutdown settings, a duration outside the allowed bounds leaves at once without a
     * prompt. Otherwise an open dialog is dismissed; add always prompts, and edit prompts only
     * when hasChanged reports an edit.
     */
    @Override
    public void onBackPressed() {
        if (isShutdownSettings) {
            // A valid duration falls through to the dialog checks below.
            if (isDurationGreaterThan(29 * 60) && isDurationLessThan(20 * 60 * 60)) {
                // 您当前选择的时间段，不修改也可以
            } else {
                super.onBackPressed();
                return;
            }
        }
        if (saveDialog.isVisible()) {
            saveDialog.dismiss();
            return;
        }
        if (operate == OPERATE_ADD || hasChanged()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the delete button is handled here; its result carries OPERATE_DELETE and the index but
     * no period.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_delete) {
            Intent intent = new Intent();
            intent.putExtra(OPERATE_EXTRA, OPERATE_DELETE);
            intent.putExtra(INDEX_EXTRA, index);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The selected index is not used; the whole period is re-read to check the cruise limit.
     */
    @Override
    public void onItemSelected(int index) {
        checkCruiseTimeLimit();
    }
}
