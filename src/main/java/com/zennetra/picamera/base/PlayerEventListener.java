/*
 * Player state callbacks for prepared, started, paused, stopped and error, each with an empty
 * default so a listener overrides only the events it handles. The long list that follows holds
 * setup, load, refresh and teardown hooks with empty bodies. The implementing screens call these
 * hooks themselves, so each screen sets their order, not this interface.
 */
package com.zennetra.picamera.base;

public interface PlayerEventListener {

    default void onPlayerPrepared() {
    }
    default void onPlayerStarted() {
    }

    default void onPlayerPaused() {
    }

    default void onPlayerStopped() {
    }

    /**
     * Carries no code or message, so the listener learns only that an error happened.
     */
    default void onPlayerError() {
    }

    // Hooks the implementing screens declare with @Override and call themselves; none is
    // called through this interface, so each is a no-op here.

    default void afterLoadData() {
    }

    default void afterRequestData() {
    }

    default void beforeLoadData() {
    }

    default void bindData() {
    }

    default void cleanUp() {
    }

    default void destroyViews() {
    }

    default void findViews() {
    }

    default void initCommonUI() {
    }

    default void initData() {
    }

    default void initDefaults() {
    }

    /**
     * initEvent and initEvents are distinct methods, as are the similar singular and plural pairs
     * below. Overriding one leaves its twin an empty no-op, so calling the other spelling silently
     * does nothing.
     */
    default void initEvent() {
    }

    default void initEvents() {
    }

    default void initExtraViews() {
    }

    default void initItems() {
    }

    default void initListener() {
    }

    default void initListeners() {
    }

    default void initObserver() {
    }

    default void initObservers() {
    }

    default void initOtherUI() {
    }

    default void initOthers() {
    }

    default void initParams() {
    }

    default void initPresenter() {
    }

    default void initRefresher() {
    }

    default void initSkyConfigUI() {
    }

    default void initSoundList() {
    }

    default void initState() {
    }

    default void initStates() {
    }

    default void initSubViews() {
    }

    default void initTitle() {
    }

    default void initTitleBar() {
    }

    default void initValue() {
    }

    default void initValues() {
    }

    default void initVariables() {
    }

    default void initView() {
    }

    default void initViewData() {
    }

    default void initViewModel() {
    }

    default void initViewState() {
    }

    default void initViewVisibility() {
    }

    default void initViews() {
    }

    default void loadCapacity() {
    }

    default void loadData() {
    }

    default void loadDeviceData() {
    }

    default void loadLocalData() {
    }

    default void loadProperties() {
    }

    default void loadRemoteData() {
    }

    default void onAddClick() {
    }

    default void onFinishPlay() {
    }

    default void onInitFinished() {
    }

    default void onPlayPause() {
    }

    default void onPlayStart() {
    }

    default void onPlayStop() {
    }

    default void onPlaybackStopped() {
    }

    default void onPrepared() {
    }

    default void onRefresh() {
    }

    default void onRelease() {
    }

    default void onRenderedFirstFrame() {
    }

    default void onViewDestroyed() {
    }

    default void parseArguments() {
    }

    default void postLoadData() {
    }

    default void preloadData() {
    }

    /**
     * A class that also implements PlayerCore must override prepare itself. Java will not let this
     * default fill PlayerCore's abstract method of the same signature; release below works the
     * same way.
     */
    default void prepare() {
    }

    default void prepareData() {
    }

    default void refreshData() {
    }

    default void refreshDeviceName() {
    }

    default void refreshView() {
    }

    default void refreshViews() {
    }

    default void registerEvents() {
    }

    default void release() {
    }

    default void releaseData() {
    }

    default void releaseResources() {
    }

    default void requestData() {
    }

    default void setListeners() {
    }

    default void setupListeners() {
    }

    default void setupViews() {
    }

    default void startRequest() {
    }

    default void updateData() {
    }

    default void updateSupportViews() {
    }

    default void updateViews() {
    }
}
