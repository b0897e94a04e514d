/*
 * Makes the user accept the privacy policy and user agreement, and prompts again when the server
 * publishes newer versions. Everything starts from setContentView: unless this is an internal
 * build, it shows the first-time agreement dialog when no acceptance is stored, then runs
 * checkAgreementVersion. That check fetches both agreement versions in parallel and compares them
 * with the versions kept in PreferenceHelper. It then either stores the new versions silently or,
 * on HomeActivity after acceptance, opens showUpdateDialog. Both dialogs load a policy page in a
 * WebDialog, finish the activity on disagree and save the acceptance on agree.
 */
package com.zennetra.picamera;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.dialog.WebDialog;
import com.zennetra.picamera.agreement.AgreementReporter;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.api.AgreementApi;
import com.zennetra.picamera.skyhttp.model.AgreementResponse;
import com.zennetra.picamera.skyhttp.model.AgreementResult;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.PreferenceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class AgreeProtocolActivity extends LogoutActivity {

    /**
     * 检查协议是否有更新
     */
    private void checkAgreementVersion(final Boolean silentRequest) {
        // silentRequest is unboxed inside the zip function, so it must be non-null; setContentView
        // always passes TRUE or FALSE.
        Logger.d(TAG, "checkAgreementVersion, silentRequest:" + silentRequest);
        AgreementApi agreementApi =  ApiClient.getAgreementApi();

        // The type keys come in pairs by build flavor; the Gd check runs first, so a build that is
        // both Gd and a version app queries the gd_cloud_app keys.
        String privacyType = "", userAgreementType = "";
        if (DeviceUtils.isGdVersion()) {
            privacyType = "gd_cloud_app_private";
            userAgreementType = "gd_cloud_app_service";
        } else if (DeviceUtils.isVersionApp()) {
            privacyType = "version_private";
            userAgreementType = "version_service";
        } else {
            privacyType = "cloud_app_private";
            userAgreementType = "cloud_app_service";
        }
        // 使用RxJava 的zip操作符合并请求
        addDisposable(Observable.zip(
                agreementApi.fetchAgreement(privacyType)
                        .subscribeOn(Schedulers.io()),
                agreementApi.fetchAgreement(userAgreementType)
                        .subscribeOn(Schedulers.io()),
                new BiFunction<AgreementResponse, AgreementResponse, AgreementResult>() {
                    // Runs only once both fetches have emitted; if either request errors, zip
                    // fails and only the error consumer below runs, so no dialog appears.
                    @Override
                    public @NonNull AgreementResult apply(@NonNull AgreementResponse privacyResponse,
                                                          @NonNull AgreementResponse userAgreementResponse) throws Exception {
                        Logger.i(TAG, "agreementResponse:" + privacyResponse + ", agreementResponse2：" + userAgreementResponse);
                        // The stored versions may be null before any acceptance; TextUtils.equals
                        // treats null as different from any non-null server version, so such a
                        // check counts as an update.
                        String agreedPrivacyProtocol =  PreferenceHelper.getPrivateProtocol(getApplicationContext());
                        String userAgreedAgreement =  PreferenceHelper.getUserAgreement(getApplicationContext());
                        boolean update = false;
                        boolean serverUpdate;
                        AgreementResult result = new AgreementResult();
                        // A response without an agreement version is skipped: it cannot flag an
                        // update, and its version is not set on the result.
                        if (privacyResponse.getAgreementVersion() != null) {
                            String serverPrivateVersion = privacyResponse.getAgreementVersion().getVersion();
                            result.setPrivateVersion(serverPrivateVersion);
                            if (!TextUtils.equals(agreedPrivacyProtocol, serverPrivateVersion)) {
                                Logger.i(TAG, "PrivateProtocol update:" + serverPrivateVersion);
                                // 静默请求时，当后台协议版本号发生改变，直接更新本地版本号
                                if (silentRequest) {
                                    // Saving here makes the next check compare equal, so the same
                                    // server version never triggers a prompt later.
                                    PreferenceHelper.setPrivateProtocol(getApplicationContext(), serverPrivateVersion);
                                }
                                update = true;
                            }
                        }
                        if (userAgreementResponse.getAgreementVersion() != null) {
                            String serverUserAgreementVersion = userAgreementResponse.getAgreementVersion().getVersion();
                            result.setUserAgreementVersion(serverUserAgreementVersion);
                            if (!TextUtils.equals(userAgreedAgreement, serverUserAgreementVersion)) {
                                Logger.i(TAG, "userAgreementVersion update:" + serverUserAgreementVersion);
                                // 静默请求时，当后台协议版本号发生改变，直接更新本地版本号
                                if (silentRequest) {
                                    PreferenceHelper.setUserAgreement(getApplicationContext(), serverUserAgreementVersion);
                                }
                                update = true;
                            }
                        }
                        // Example: stored privacy "3", server "4" and silentRequest FALSE give
                        // update true and needUpdate true, so the dialog shows; with silentRequest
                        // TRUE the new version has already been saved and needUpdate is false.
                        serverUpdate =  update && !silentRequest;
                        result.setNeedUpdate(serverUpdate);
                        return result;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AgreementResult>() {
                               @Override
                               public void accept(AgreementResult agreementResult) throws Exception {
                                   // The result arrives asynchronously on the main thread, so the
                                   // activity may already be destroyed; in that case no dialog is
                                   // shown.
                                   if (isDestroyed()) return;
                                   if (agreementResult.isNeedUpdate()) {
                                       showUpdateDialog(agreementResult.getPrivateVersion(), agreementResult.getUserAgreementVersion());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network and parse errors end here with a log only; the stored
                                // versions stay unchanged and the user is not prompted.
                                Logger.e(TAG, "checkAgreementVersion error:" + throwable);
                            }
                        }));
    }

    /**
     * Makes the first 《…》 pair open the service terms and the last pair open the privacy policy;
     * the text must contain at least one 《 and one 》. Example: for "读《用户协议》和《隐私政策》" the spans
     * cover [1,7) and [8,14); with a single pair, both spans cover the same characters.
     */
    private SpannableStringBuilder buildAgreementText(String text) {
        SpannableStringBuilder style=new SpannableStringBuilder(text);
        int agreementStart = text.indexOf("《");
        // Adding 1 makes the exclusive end bound include the closing 》.
        int agreementEnd = text.indexOf("》") + 1;
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                ProtocolActivity.start(AgreeProtocolActivity.this,
                        ProtocolActivity.SERVICE_TERMS_URL);
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look with the protocol text color, no underline and no
                // shadow.
                ds.setColor(getResources().getColor(R.color.protocol_text_color));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, agreementStart, agreementEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int privateStart = text.lastIndexOf("《");
        int privateEnd = text.lastIndexOf("》") + 1;
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                ProtocolActivity.start(AgreeProtocolActivity.this,
                        ProtocolActivity.PRIVACY_POLICY_URL);
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.protocol_text_color));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privateStart, privateEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 展示协议弹框
     */
    private void showAgreementDialog(String title, String subTitle) {
        // Version-app builds that are not Gd load the version_app_private_popup page and all other
        // builds load cloud_app_popup, following the same flavor order as checkAgreementVersion.
        String policyPath;
        if (!DeviceUtils.isGdVersion() && DeviceUtils.isVersionApp()) {
            policyPath = "/privacypolicy/api/getLastPolicy?policyType=version_app_private_popup";
        } else {
            policyPath = "/privacypolicy/api/getLastPolicy?policyType=cloud_app_popup";
        }
        WebDialog dialog = new WebDialog("https://ott.example" + policyPath);
        // The dialog cannot be dismissed, so the user has to pick a button; disagreeing finishes
        // this activity.
        dialog.setLeftButton(getString(R.string.disagree),false).
                setRightButton(getString(R.string.agree),false)
                .setDismissable(false).setListener(new WebDialog.ButtonListener() {
                    @Override
                    public void onLeftClicked(WebDialog button) {
                        button.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClicked(WebDialog button) {
                        button.dismiss();
                        // Saving this flag means setContentView skips this dialog on later
                        // screens; the report is sent only for non-internal builds.
                        PreferenceHelper.setAgreeProtocol(AgreeProtocolActivity.this, true);
                        if (!DeviceUtils.isInternalBuild()) {
                            AgreementReporter.report(App.getInstance());
                        }
                    }
                });
        DialogUtils.show(getSupportFragmentManager(),  dialog, "agree_protocol");
    }

    /**
     * Receives the server versions from checkAgreementVersion; accepting stores exactly those
     * versions, so the next non-silent check finds no difference and does not prompt again.
     */
    protected void showUpdateDialog(String privateVersion, String userAgreementVer) {
        String policyPath;
        if (!DeviceUtils.isGdVersion() && DeviceUtils.isVersionApp()) {
            policyPath = "/privacypolicy/api/getLastPolicy?policyType=version_app_update";
        } else {
            policyPath = "/privacypolicy/api/getLastPolicy?policyType=cloud_app_update";
        }
        WebDialog dialog = new WebDialog("https://ott.example" + policyPath);
        dialog.setLeftButton(getString(R.string.disagree),false).
                setRightButton(getString(R.string.agree),false)
                .setDismissable(false).setListener(new WebDialog.ButtonListener() {
            @Override
            public void onLeftClicked(WebDialog button) {
                button.dismiss();
                // Declining leaves the stored versions unchanged, so the next non-silent check
                // shows this prompt again.
                finish();
            }

            @Override
            public void onRightClicked(WebDialog button) {
                button.dismiss();
                PreferenceHelper.setPrivateProtocol(getApplicationContext(), privateVersion);
                PreferenceHelper.setUserAgreement(getApplicationContext(), userAgreementVer);
            }
        });
        DialogUtils.show(getSupportFragmentManager(),  dialog, "agree_protocol");
    }

    @Override
    public void setContentView(int layoutResID) {
        // The check runs after the layout is set, so any subclass triggers it just by calling
        // setContentView; internal builds skip both the dialog and the version check.
        super.setContentView(layoutResID);
        if (DeviceUtils.isInternalBuild()){
            return;
        }
        // Silent by default: before the first acceptance, and on screens other than HomeActivity,
        // newer server versions are stored without a prompt.
        Boolean silentRequest = Boolean.TRUE;
        if (!PreferenceHelper.isAgreeProtocol(this)) {
            showAgreementDialog(getString(R.string.protocol_and_policy), getString(R.string.agree_protocol_description));
        } else if (this instanceof HomeActivity) {
            // 已同意协议时，首页检查到协议更新会弹框提示
            silentRequest = Boolean.FALSE;
        }
        checkAgreementVersion(silentRequest);
    }
}
