package com.sky.clientcommon.install;

/**
 * 安装回调
 *
 */
public interface InstallCallback
{
	/**
	 * <p>
	 * 安装成功
	 * </p>
	 * 
	 * @param apkPath
	 *            安装包路径
	 * @param packageName
	 *            安装包包名
	 */
	void onInstallSuccess(String apkPath, String packageName);

	/**
	 * <p>
	 * 安装失败
	 * </p>
	 * 
	 * @param apkPath
	 *            安装包路径
	 * @param packageName
	 *            安装包包名
	 * @param resultCode
	 *            安装结果
	 * @param failMessage
	 *            安装失败原因，内容详情见 {@link InstallErrors#getErrorMessage(int)} 的返回值
	 */
	void onInstallFailed(String apkPath, String packageName, int resultCode, String failMessage);

	/**
	 * 安装回调是否在主线程执行 true: 在UI线程执行 false: 在安装线程执行
	 * 
	 * @return
	 */
	boolean isMainThread();
}
