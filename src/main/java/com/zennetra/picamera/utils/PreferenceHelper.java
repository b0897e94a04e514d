/*
 * Stores app settings as key-value pairs in one private SharedPreferences file, with a static
 * setter and getter for each setting. Every call reopens the same file by name, so each method
 * sees the values the others write. Some setters use apply, which returns at once and writes to
 * disk in the background. Others use commit, which writes synchronously on the calling thread.
 * Structured values are stored as Gson JSON strings and parsed back on read, and each getter
 * supplies a default when its key is missing.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;

import java.util.HashMap;
import java.util.Map;

public class PreferenceHelper {

	private static final String TAG = "g1";

	/**
	 * Name of the preference file. Every method reads and writes only this file.
	 */
	private static final String PREF_NAME = "PiCamera";

	/**
	 * getAccountSystem returns this value when nothing has been stored.
	 */
	public static final String DEFAULT_ACCOUNT_SYSTEM = "skyworth";
	public static final String ALI_ACCOUNT_SYSTEM = "ali";

	/**
	 * Both protocol version getters fall back to this value when no version has been stored.
	 */
	private static final String DEFAULT_VERSION = "1.0.0";

	private static final String KEY_AGREE_PRIVACY_POLICY = "AGREE_PRIVACY_POLICY";
	private static final String KEY_ADVERTISER_CONFIG_CACHE = "ADVERTISER_CONFIG_CACHE";
	private static final String KEY_ADVERTISER_SHOW_INFO = "ADVERTISER_SHOW_INFO";
	private static final String KEY_AD_PERSONAL_RECOMMEND = "AD_PERSONAL_RECOMMEND";
	private static final String KEY_VOICE_CALL_RINGTONE_PROMPT = "VOICE_CALL_RINGTONE_PROMPT";
	private static final String KEY_ID_SUPPLIER = "IdSupplier";
	private static final String KEY_CLIENT_ID = "clientId";
	private static final String KEY_BINOCULAR_ORDER = "binocular_order";

	/**
	 * 设置是否采用个性化广告推荐
	 */
	public static void setAdPersonalRecommend(Context context, boolean isPersonalRecommend) {
		// Each setter opens the same file and takes a fresh editor. Nothing is written until apply
		// or commit runs.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_AD_PERSONAL_RECOMMEND, isPersonalRecommend);
		// apply queues the disk write and returns immediately. Getters see the new value in memory
		// straight away.
		editor.apply();
	}

	/**
	 * 设置帐户系统
	 */
	public static void setAccountSystem(Context context, String accountSystem) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// This literal key is shared with getAccountSystem, so both must stay spelled alike.
		editor.putString("account_system", accountSystem);
		editor.apply();
	}

	/**
	 * 缓存自己服务器请求回来的广告配置信息
	 */
	public static void setAdvertiserConfigCache(Context context, String advertiserConfigCache) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getAdvertiserConfigCache reads this back, with an empty string as its default.
		editor.putString(KEY_ADVERTISER_CONFIG_CACHE, advertiserConfigCache);
		editor.apply();
	}

	/**
	 * 记录广告展示数量信息
	 */
	public static void setAdvertiserShowInfo(Context context, String showInfo) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// Stored as an opaque string. getAdvertiserShowInfo returns an empty string until this has
		// been called.
		editor.putString(KEY_ADVERTISER_SHOW_INFO, showInfo);
		editor.apply();
	}

	/**
	 * lan页面点击批量操作时的链接
	 */
	public static void setLanDeviceBatchOptionStatement(Context context, boolean url) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("lan_device_batch_option_statement", url);
		// commit writes synchronously and blocks the caller until it finishes. Its boolean result
		// is ignored.
		editor.commit();
	}

	/**
	 * 同意隐私协议和隐私政策
	 */
	public static void setAgreeProtocol(Context context, boolean agree) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// isAgreeProtocol reads this key. isAgreePrivacyPolicy reads a separate key.
		editor.putBoolean("agree_protocol", agree);
		editor.commit();
	}

	/**
	 * 记录双目设备的顺序
	 */
	public static void setBinocularOrder(Context context, Map<String, Boolean> binocularOrder) {
		Gson gson = new Gson();

		// The map is stored as a JSON object, for example {"a":true,"b":false}, and
		// getBinocularOrder parses it back into a map.
		String json = gson.toJson(binocularOrder);
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_BINOCULAR_ORDER, json);
		editor.apply();
	}

	/**
	 * 保存设备的临时id
	 */
	public static void setClientId(Context context, String clientId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getDeviceOaid in ReportUtils also calls this, to persist a UUID it generates.
		editor.putString(KEY_CLIENT_ID, clientId);
		editor.apply();
	}

	/**
	 * 设置是否被强制下线
	 */
	public static void setForceLogout(Context context, boolean isForceLogout) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("FORCE_LOGOUT", isForceLogout);
		// isForceLogout reads this flag, with a default of false.
		editor.commit();
	}

	/**
	 * 设置idSupplier
	 */
	public static void setIdSupplier(Context context, IdSupplierImpl idSupplier) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// Stored as JSON. getIdSupplier deserializes it back into the same class.
		editor.putString(KEY_ID_SUPPLIER, new Gson().toJson(idSupplier));
		editor.apply();
	}

	/**
	 * 设置本地播放器
	 */
	public static void setLocalPlayer(Context context, int player) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getLocalPlayer reads this, with a default of 0.
		editor.putInt("local_player", player);
		editor.commit();
	}

	/**
	 * 设置新消息的版本号
	 */
	public static void setNewTipsVersion(Context context, int version) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getNewTipsVersion reads this, with a default of 0.
		editor.putInt("NEW_TIPS_VERSION", version);
		editor.commit();
	}

	/**
	 * 保存clientId的前缀
	 */
	public static void setPrefixClientId(Context context, String platformPrefix) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getPrefixClientId reads this, with a default of an empty string.
		editor.putString("PREFIX_CLIENT_ID", platformPrefix);
		editor.commit();
	}

	/**
	 * 隐私政策版本号
	 */
	public static void setPrivateProtocol(Context context, String content) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getPrivateProtocol reads this, with a default of DEFAULT_VERSION.
		editor.putString("PRIVATE_PROTOCOL", content);
		editor.commit();
	}

	/**
	 * 是否需要展示swapLayout的用户指导
	 */
	public static void setShowSwapGuide(Context context, boolean showSwapGuide) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("showSwapGuide", showSwapGuide);
		editor.commit();
	}

	/**
	 * 用户使用协议版本号
	 */
	public static void setUserAgreement(Context context, String content) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// getUserAgreement reads this, with a default of DEFAULT_VERSION.
		editor.putString("USER_AGREEMENT", content);
		editor.commit();
	}

	/**
	 * 语音通话响铃提示
	 */
	public static void setVoiceCallRingtonePrompt(Context context, boolean content) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// isVoiceCallRingtonePrompt reads the same key, written there as a string literal.
		editor.putBoolean(KEY_VOICE_CALL_RINGTONE_PROMPT, content);
		editor.apply();
	}

	/**
	 * 保存微信支付使用的appId
	 */
	public static void setWxPayAppId(Context context, String wxPayAppId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("WXPayAppId", wxPayAppId);
		editor.commit();
	}

	/**
	 * xlog是否开启
	 */
	public static void setXlogEnable(Context context, boolean enable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("xlog_enable", enable);
		editor.commit();
	}

	/**
	 * Defaults to true, so personalized recommendation stays on until it is explicitly turned off.
	 */
	public static boolean isAdPersonalRecommend(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AD_PERSONAL_RECOMMEND, true);
	}

	public static String getAccountSystem(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("account_system", DEFAULT_ACCOUNT_SYSTEM);
	}

	/**
	 * 获取缓存的自己服务器请求回来的广告配置
	 */
	public static String getAdvertiserConfigCache(Context context) {
		// Returns an empty string when no cache exists, so callers must handle that case.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_ADVERTISER_CONFIG_CACHE, "");
	}

	/**
	 * 获取广告展示数量信息
	 */
	public static String getAdvertiserShowInfo(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_ADVERTISER_SHOW_INFO, "");
	}

	/**
	 * 获取双目设备的顺序
	 */
	public static Map<String, Boolean> getBinocularOrder(Context context) {
		String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_BINOCULAR_ORDER, "");

		Gson gson = new Gson();

		Map<String, Boolean> hashMap = null;
		// A missing key leaves the map null. A stored JSON null also makes Gson return null.
		// Malformed stored JSON passes Gson's exception up to the caller.
		if(!TextUtils.isEmpty(json)){
			hashMap = gson.fromJson(json, new TypeToken<Map<String,Boolean>>(){}.getType());
		}

		// Never returns null. A missing or null value becomes a new empty HashMap.
		return hashMap == null
				? new HashMap<String, Boolean>()
				: hashMap;
	}

	/**
	 * 获取设备的临时id
	 */
	public static String getClientId(Context context) {
		// Empty until setClientId runs. ReportUtils.getDeviceOaid generates and stores a value the
		// first time it needs one.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, "");
	}

	public static boolean isForceLogout(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("FORCE_LOGOUT", false);
	}

	/**
	 * 获取IdSupplier
	 */
	public static IdSupplierImpl getIdSupplier(Context context) {
		String idSupplierStr = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_ID_SUPPLIER, "");
		// Returns null, not an empty object, when nothing is stored. getDeviceOaid checks for
		// this.
		return !TextUtils.isEmpty(idSupplierStr) ? new Gson().fromJson(idSupplierStr, IdSupplierImpl.class) : null;
	}

	public static String getLoginPhoneNumber(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("login_phone_number", "");
	}

	public static int getLocalHttpPort(Context context) {
		// -1 means no port has been saved.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("local_http_port", -1);
	}

	/**
	 * 获取本地播放器
	 */
	public static int getLocalPlayer(Context context) {
		// 0 is returned until setLocalPlayer stores a value.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("local_player", 0);
	}

	/**
	 * 获取新消息的版本
	 */
	public static int getNewTipsVersion(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("NEW_TIPS_VERSION", 0);
	}

	/**
	 * 获取clientId的前缀
	 */
	public static String getPrefixClientId(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("PREFIX_CLIENT_ID", "");
	}

	/**
	 * 获取隐私政策版本号
	 */
	public static String getPrivateProtocol(Context context) {
		// Returns "1.0.0" until a version is saved.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("PRIVATE_PROTOCOL", DEFAULT_VERSION);
	}

	/**
	 * 获取用户协议版本号
	 */
	public static String getUserAgreement(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("USER_AGREEMENT", DEFAULT_VERSION);
	}

	/**
	 * 获取语音通话铃声设置状态
	 */
	public static boolean isVoiceCallRingtonePrompt(Context context) {
		// Default is false until setVoiceCallRingtonePrompt stores a value.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("VOICE_CALL_RINGTONE_PROMPT", false);
	}

	public static String getWxPayAppId(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("WXPayAppId", "YOUR_WX_PAY_APP_ID");
	}

	/**
	 * 是否有展示同意lan页面点击批量操作时的链接的提示
	 */
	public static boolean isLanDeviceBatchOptionStatement(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("lan_device_batch_option_statement", false);
	}

	/**
	 * 是否同意隐私政策
	 */
	public static boolean isAgreePrivacyPolicy(Context context) {
		// Default is false. This key is separate from the agree_protocol flag behind
		// isAgreeProtocol.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREE_PRIVACY_POLICY, false);
	}

	/**
	 * 用户是否同意协议
	 */
	public static boolean isAgreeProtocol(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("agree_protocol", false);
	}

	/**
	 * 播放器的声音是否关闭
	 */
	public static boolean isPlayerMute(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("player_mute", false);
	}

	/**
	 * 是否展示swapLayout的引导
	 */
	public static boolean isShowSwapGuide(Context context) {
		// Default is false, so the guide is not shown until setShowSwapGuide(true) runs.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("showSwapGuide", false);
	}

	/**
	 * xlog是否可用
	 */
	public static boolean isXlogEnable(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("xlog_enable", false);
	}

	public static void setLoginPhoneNumber(Context context, String phoneNo) {
		// A null or empty number is rejected with a warning and the stored number stays, so this
		// method cannot clear it.
		if (TextUtils.isEmpty(phoneNo)) {
			Logger.warn(TAG, "saveLastLoginPhoneNo phoneNo is null or empty");
			return;
		}

		SharedPreferences.Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putString("login_phone_number", phoneNo);
		// Writes synchronously with commit, while setLocalHttpPort below uses apply.
		edit.commit();
	}

	public static void setLocalHttpPort(Context context, int localHttpPort) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("local_http_port", localHttpPort);
		editor.apply();
	}

	public static void setPlayerMute(Context context, boolean mute) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("player_mute", mute);
		editor.commit();
	}

}
