/*
 * Edits one user field, either the nickname or the email, chosen by EXTRA_VALUE_TYPE and prefilled
 * from EXTRA_OLD_VALUE. onCreate first looks up an optional intercept callback by the key in the
 * intent, then sets the layout and lets getData fill the title and input views that initUI
 * assigns. Confirming validates the text, and submitChangeInfo posts it as JSON on an io thread.
 * On a 200 reply the value goes either to the intercept callback or back to the caller as
 * EXTRA_NEW_VALUE with RESULT_OK, which finishes the screen; any other reply shows a toast. The
 * request subscription is held in compositeDisposable and cleared in onDestroy.
 */
package com.zennetra.picamera.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.utils.InterceptEventManager;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = ChangeInfoActivity.class.getSimpleName();

    /**
     * Intent extra keys and value-type tags that callers use to set up this screen.
     */
    public final static String EXTRA_TITLE = "extra_title";
    public final static String EXTRA_INDICATE = "extra_indicate";
    public final static String EXTRA_VALUE_TYPE = "extra_value_type";
    public final static String NICKNAME_TYPE = "nickname";
    public final static String EMAIL_TYPE = "email";


    /**
     * Key of the prefilled text on input, and key of the saved value in the result intent.
     */
    public static final String EXTRA_OLD_VALUE = "extra_old_value";
    public static final String EXTRA_NEW_VALUE = "extra_new_value";

    private CommonTitleView titleView = null;
    private CommonInputView inputView = null;

    /**
     * Picks the icon, the hint, the validation rule and the JSON field name; a null or unknown
     * type gets no icon or hint, only the empty check, and is sent as "nickName".
     */
    private String valueType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up before the layout is set, so the callback is known before any submit can
        // happen.
        loadInterceptCallback();
        setContentView(R.layout.activity_change_info);
        getData();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        // With no intent, the views keep their layout defaults and valueType stays null.
        if (intent == null) {
            Logger.error(TAG, "getData. intent is null");
            return;
        }

        String title = intent.getStringExtra(EXTRA_TITLE);
        titleView.setTitle(title);

        String oldValue = intent.getStringExtra(EXTRA_OLD_VALUE);
        inputView.setInputText(oldValue);

        intent.getStringExtra(EXTRA_INDICATE);

        valueType = intent.getStringExtra(EXTRA_VALUE_TYPE);
        // The type is matched case-sensitively here, while validateInput matches the nickname type
        // ignoring case.
        if (EMAIL_TYPE.equals(valueType)) {
            inputView.setIcon(R.drawable.my_email_icon);
            inputView.setHint(getString(R.string.please_input_email));
        } else if (NICKNAME_TYPE.equals(valueType)) {
            inputView.setIcon(R.drawable.my_icon_mine);
            inputView.setHint(getString(R.string.please_input_nickname));
            inputView.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logger.info(TAG, "afterTextChanged: " + s.toString());
                    // Text longer than 16 characters is cut to its first 16 and the cursor is put
                    // at the end; for example, pasting 20 characters keeps characters 1 to 16.
                    if (!TextUtils.isEmpty(s.toString()) && s.toString().length() > 16) {
                        Logger.debug(TAG, "afterTextChanged: length larger than 16");
                        inputView.setInputText(s.toString().substring(0, 16));
                        inputView.setEditTextSelection(16);
                    }
                }
            });
        }
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        inputView = findViewById(R.id.view_editor);
        findViewById(R.id.tv_confirm_change_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_change_info:
                String newValue = inputView.getInputText();
                if (!validateInput(newValue)) {
                    return;
                }
                submitChangeInfo(newValue);
                break;
        }
    }

    private boolean validateInput(String input) {
        // Null or empty input is rejected for every type.
        if (TextUtils.isEmpty(input)) {
            ToastUtil.show(getString(R.string.cannot_be_empty));
            return false;
        }

        if (EMAIL_TYPE.equals(valueType)) {
            if (!input.matches("^[a-zA-Z0-9._+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
                ToastUtil.show(getString(R.string.format_error_email));
                return false;
            }
        } else if (NICKNAME_TYPE.equalsIgnoreCase(valueType)) {
            // Allows 1 to 16 characters, each an ASCII letter, a digit or a CJK unified ideograph;
            // spaces and punctuation fail.
            if (!input.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]{1,16}$")) {
                ToastUtil.show(getString(R.string.format_error_nickname));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes a request still in flight, so its observer does not touch a destroyed
        // activity.
        compositeDisposable.clear();
        super.onDestroy();
    }

    private void submitChangeInfo(String newValue) {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                JsonObject bodyJson = new JsonObject();
                // The JSON holds a single property, "userEmail" for the email type and "nickName"
                // for anything else.
                bodyJson.addProperty(EMAIL_TYPE.equals(valueType) ? "userEmail" : "nickName", newValue);
                RequestBody requestBody = RequestBodies.create(bodyJson);
                Call<BaseResponse> call = ApiClient.getService().updateAppUser(requestBody);
                // Starts as an empty response, so a thrown IOException still leads to an emission
                // instead of onError.
                BaseResponse info = new BaseResponse();
                try {
                    info = call.execute().body();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                // When the subscription has been disposed, for example by onDestroy, nothing is
                // emitted.
                if (e.isDisposed()) {
                    Logger.warn(TAG, "update user info been disposed");
                    return;
                }
                // A null body is replaced by an empty BaseResponse, so onNext always receives a
                // non-null object.
                if (info == null) {
                    e.onNext(new BaseResponse());
                } else {
                    e.onNext(info);
                }
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    // Kept so that it can be taken out of compositeDisposable once the request
                    // ends.
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.debug(TAG, "requestChangeInfo: " + JsonUtils.toJson(response));
                        // Success here means a body code of 200; any other code falls through to
                        // the failure toast.
                        if (200 == response.getCode()) {
                            // With an intercept callback, the callback receives the activity and
                            // the new value, and this screen neither sets a result nor finishes
                            // itself.
                            if (interceptCallback != null) {
                                interceptCallback.onIntercept(ChangeInfoActivity.this, newValue);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_NEW_VALUE, newValue);
                                setResult(RESULT_OK, intent);
                                ChangeInfoActivity.this.finish();
                            }
                        } else {
                            // Shows the server's message when there is one, otherwise a generic
                            // failure text.
                            ToastUtil.show(TextUtils.isEmpty(response.getMessage()) ? getString(R.string.change_failed) : response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Removing the disposable on either terminal event stops finished requests
                        // from piling up in the composite; in RxJava 2, remove also disposes it.
                        compositeDisposable.remove(disposable);
                        ToastUtil.show(getString(R.string.change_failed));
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Present only when the launching intent carries a non-empty key that InterceptEventManager
     * maps to a callback.
     */
    private InterceptEventManager.EventCallback interceptCallback = null;

    private void loadInterceptCallback() {
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        // An absent or empty key leaves the callback null, so a successful save returns its result
        // through setResult.
        String key = intent.getStringExtra("extra_intercept_finish_event_key");
        if (!TextUtils.isEmpty(key)) {
            interceptCallback = InterceptEventManager.getInstance().getCallback(key);
        }

    }
}
