/*
 * Callback for a confirm or cancel choice. Both methods have empty default bodies, so an
 * implementer overrides only the choice it handles. The many empty hooks after them do nothing
 * through this interface. Each implementing screen decides which of them it overrides and in what
 * order it calls them.
 */
package com.zennetra.picamera.base;

public interface ConfirmListener {
    /**
     * Empty by default, so a listener that only reacts to cancel needs no body here.
     */
    default void onConfirm() {
    }

    default void onCancel() {
    }

    // Hooks the implementing screens declare with @Override and call themselves; none is
    // called through this interface, so each is a no-op here.

    default void attach() {
    }

    default void attachListeners() {
    }

    default void bind() {
    }

    default void bindClickListeners() {
    }

    default void bindListeners() {
    }

    default void bindViews() {
    }

    /**
     * init, initialize, setUp and setup are four separate methods. Overriding one leaves the
     * others as empty no-ops, so a call to the wrong spelling silently does nothing.
     */
    default void init() {
    }

    default void initCapacityUI() {
    }

    default void initListener() {
    }

    default void initPropertyUI() {
    }

    default void initView() {
    }

    default void initialize() {
    }

    default void load() {
    }

    default void loadData() {
    }

    default void loadState() {
    }

    default void loadValues() {
    }

    default void onCapacityLoaded() {
    }

    default void onInit() {
    }

    default void onLoadComplete() {
    }

    default void onLoadStart() {
    }

    default void onPropertyLoaded() {
    }

    default void onRefresh() {
    }

    default void onUpdate() {
    }

    default void prepare() {
    }

    default void queryDeviceInfo() {
    }

    default void refresh() {
    }

    default void refreshData() {
    }

    default void refreshView() {
    }

    default void requestData() {
    }

    default void setUp() {
    }

    default void setup() {
    }

    default void setupListeners() {
    }

    default void setupViews() {
    }

    default void start() {
    }

    default void startRefresh() {
    }

    default void stop() {
    }

    default void update() {
    }

    default void updateViews() {
    }
}
