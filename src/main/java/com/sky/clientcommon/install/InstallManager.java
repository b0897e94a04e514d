/*
 * Queues APK installs onto one background thread, picks an install route by API level, and
 * delivers each result to registered callbacks. install validates the path, then either merges
 * callbacks into an already queued request with the same package and path, or adds a new
 * InstallRequest to pendingTasks and submits an InstallTask for it. Under the pendingTasks lock,
 * the task takes a snapshot of the request's callbacks, clears them and removes the request from
 * the queue. It then calls each callback directly on the worker thread or posts it through a
 * main-looper Handler, and deletes the APK after a successful install.
 */
package com.sky.clientcommon.install;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.ClientUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 安装器
 *
 */
public class InstallManager
{
    private static final String TAG = "a";

    private Context appContext = null; // 此对象为ApplicationContext
    /**
     * A single thread means installs run one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 待安装的任务
     */
    private LinkedBlockingQueue<InstallRequest> pendingTasks = new LinkedBlockingQueue<InstallRequest>();
    
    /**
     * Runs on the main looper and reads what InstallTask packed: strings in the Bundle, the result
     * status in arg1 and the callback in obj.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            final String apkPath = data.getString(KEY_APK_PATH);
            final String packageName = data.getString(KEY_PACKAGE_NAME);
            InstallCallback callback = (InstallCallback) msg.obj;

            if (PlatformInstall.INSTALL_SUCCESS == msg.arg1)
            {
                callback.onInstallSuccess(apkPath, packageName);
            }
            else
            {
                // Read only on failure; on success the stored message is the empty string.
                String failMessage = data.getString(KEY_FAIL_MESSAGE);
                callback.onInstallFailed(apkPath, packageName, msg.arg1, failMessage);
            }
        }
    };
    
    // bee安装兼容
    private BeeInstaller beeInstaller = null;
    
    public InstallManager(Context context)
    {
        appContext = context.getApplicationContext();
    }

    private boolean installWithBee(String filePath)
    {
        // Created lazily, so the jar is extracted and loaded only when the fallback is first
        // needed, and then kept for later installs.
        if (null == beeInstaller)
        {
            beeInstaller = new BeeInstaller(appContext);
            Log.w(TAG, "installAsLoadJar. init BeeInstallationCompat");
        }
        
        return beeInstaller.install(filePath) == PlatformInstall.INSTALL_SUCCESS;
    }

    private int doInstall(String filePath)
    {
        final int apiLevel = Build.VERSION.SDK_INT;
        // Stays 0 below ICE_CREAM_SANDWICH, where no install route is attempted.
        int resultStatus = 0;

        // 安装前给予apk读权限
        File installFile = new File(filePath);
        // Passing false for ownerOnly grants the permission bits to every user, not only to this
        // app's uid.
        installFile.setReadable(true, false);
        installFile.setExecutable(true, false);

        if (apiLevel >= Build.VERSION_CODES.N)
        {
        	// On N and above the platform route runs first, and any non-success falls back to the
        	// jar-based installer. Its outcome collapses to INSTALL_SUCCESS or ERROR_UNKNOWN, so
        	// the platform's specific error code is not kept.
        	resultStatus = PlatformInstall.install(appContext, filePath);
        	
        	if (PlatformInstall.INSTALL_SUCCESS != resultStatus)
        	{
        		resultStatus = installWithBee(filePath) ? PlatformInstall.INSTALL_SUCCESS : PlatformInstall.ERROR_UNKNOWN;
        	}
        }
    	else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP)
        {
            // PlatformInstall.install only delegates to installByReflection, so this branch and
            // the next make the same call.
            resultStatus = PlatformInstall.install(appContext, filePath);
        }
        else if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            resultStatus = PlatformInstall.installByReflection(appContext, filePath);
        }
        
        return resultStatus;
    }
    
    public ExecutorService getExecutor()
    {
        return executor;
    }
    
    /**
     * Bundle keys shared by the writer in InstallTask and the reader in resultHandler.
     */
    private static final String KEY_APK_PATH = "apkPath";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_FAIL_MESSAGE = "failMessage";

    private class InstallTask implements Runnable
    {
        private InstallRequest request = null;

        public InstallTask(InstallRequest installRequest)
        {
            request = installRequest;
        }

        @Override
        public void run()
        {
            try
            {
            // Runs on the executor thread; doInstall can block while the platform route waits for
            // its observer.
            int resultStatus = doInstall(request.apkPath);
            String failMessage = "";
            if (PlatformInstall.INSTALL_SUCCESS != resultStatus)
            {
                // A success leaves failMessage as "", and that value reaches both direct callbacks
                // and the Handler bundle.
                failMessage = InstallErrors.getErrorMessage(resultStatus);
            }

            ArrayList<InstallCallback> callbacks = new ArrayList<InstallCallback>();
            // Builds a sorted snapshot with main-thread callbacks first. Weak callbacks already
            // collected are left out. The request leaves the queue in the same step, so a later
            // install of the same path and package starts a new request.
            synchronized (pendingTasks)
            {
                request.collectCallbacks(callbacks);
                request.clearCallbacks();
                pendingTasks.remove(request);
            }
            for (int index = 0; index < callbacks.size(); index++)
            {
                InstallCallback callback = callbacks.get(index);
                if (null == callback)
                {
                    continue;
                }

                // Main-thread callbacks are only posted here, while worker-thread callbacks run
                // inline and block this loop until they return. The sorted order therefore fixes
                // the posting order, not the order in which the calls actually run.
                if (callback.isMainThread())
                {
                    // obtainMessage binds the message to resultHandler; the int status and the
                    // callback object go in arg1 and obj because the Bundle carries only the
                    // strings.
                    Message msg = resultHandler.obtainMessage();
                    msg.obj = callback;

                    Bundle data = msg.getData();
                    data.putString(KEY_APK_PATH, request.apkPath);
                    data.putString(KEY_PACKAGE_NAME, request.packageName);
                    data.putString(KEY_FAIL_MESSAGE, failMessage);
                    msg.arg1 = resultStatus;

                    resultHandler.sendMessage(msg);
                }
                else
                {
                    final String apkPath = request.apkPath;
                    final String packageName = request.packageName;
                    if (PlatformInstall.INSTALL_SUCCESS == resultStatus)
                    {
                        callback.onInstallSuccess(apkPath, packageName);
                    }
                    else
                    {
                        callback.onInstallFailed(apkPath, packageName, resultStatus, failMessage);
                    }
                }
            }

            // The request left the queue with the snapshot above, so no install call joins it here.
            request.clearCallbacks();
            // Drops the snapshot's strong references once every callback has been called or
            // posted.
            callbacks.clear();
            
            if (PlatformInstall.INSTALL_SUCCESS == resultStatus)
            {
                // 安装成功后删除apk文件
                File needRemoveFile = new File(request.apkPath);
                // The file is deleted only after success; a failed install leaves the APK in
                // place.
                if (!needRemoveFile.delete())
                {
                    Log.w(TAG, "InstallTask install \"" + request.packageName + "\" success, but delete apk file: \"" + request.apkPath + "\" failed.");
                }
            }
            else
            {
                Log.w(TAG, "InstallTask install \"" + request.packageName + "\" failed, apkPath: \"" + request.apkPath + "\", resultCode: " + resultStatus + ", failMessage: " + failMessage);
            }

            }
            finally
            {
                // The request normally left the queue with the snapshot; this also drops it when
                // the install throws.
                pendingTasks.remove(request);
            }
        }
    }

    /**
     * 安装apk
     * 
     * @param apkPath
     *            安装包所在路径
     * @param packageName
     *            安装包的包名
     * @param callbacks
     *            安装结果回调接口
     */
    public void install(String apkPath, String packageName, InstallCallback... callbacks)
    {
        // An empty path ends here with no request created and no callback called.
        if (ClientUtils.isEmpty(apkPath))
        {
            Log.w(TAG, "install apk path is invalid., packageName: " + packageName);
            return;
        }

        // An empty package name is only logged and the request still proceeds. Because
        // getInstallingApkPath returns "" for an empty name, such requests are never merged with a
        // queued one.
        if (ClientUtils.isEmpty(packageName))
        {
            Log.w(TAG, "install apk packageName is invalid. apkPath: " + apkPath);
        }
        
        // 同路径&同包名的安装请求不重复添加
        synchronized (pendingTasks)
        {
        // Merges only when a queued request for this package has the very same path. For example,
        // a queued request for pkg with /a.apk plus a new call for pkg with /b.apk produces a
        // second request. The task removes its request under this same lock, so a request found
        // here has not yet taken its snapshot. addCallback attaches the callbacks to every queued
        // request with this package name, not only the matching one.
        if ((null != callbacks) && TextUtils.equals(apkPath, getInstallingApkPath(packageName)))
        {
            Log.w(TAG, "install on installing. apkPath: " + apkPath + ", packageName: " + packageName);
            for (int index = 0; index < callbacks.length; index++)
            {
                addCallback(packageName, callbacks[index]);
            }
            
            return;
        }
        }

        // The request is queued before submission so that getInstallingApkPath can find it before
        // its task runs.
        InstallRequest request = new InstallRequest(apkPath, packageName, callbacks);
        pendingTasks.add(request);

        executor.execute(new InstallTask(request));
    }

    /**
     * 获取指定包名正在安装的apk路径
     * 
     * @param packageName
     */
    public String getInstallingApkPath(String packageName)
    {
        // Returns "" instead of null when nothing matches, and returns the first match in queue
        // order when several requests share the package name.
        if (ClientUtils.isEmpty(packageName))
        {
            return "";
        }

        // Holding the pendingTasks lock orders this lookup against InstallTask's
        // snapshot-and-remove step.
        synchronized (pendingTasks)
        {
            Iterator<InstallRequest> iterator = pendingTasks.iterator();
            while (iterator.hasNext())
            {
                InstallRequest request = iterator.next();
                if (TextUtils.equals(request.packageName, packageName))
                {
                    return request.apkPath;
                }
            }
            return "";
        }
    }

    /**
     * 正常情况下，不建议使用此接口 为指定包名的安装请求增加InstallCallback
     * 
     * @param packageName
     * @param callback
     */
    public void addCallback(String packageName, InstallCallback callback)
    {
        // A request whose task already took its snapshot has left the queue, so the callback is
        // not attached to it and will not be called for it.
        for (InstallRequest request : pendingTasks)
        {
            if (!TextUtils.equals(request.packageName, packageName))
            {
                continue;
            }

            request.addCallback(callback);
        }
    }

    /**
     * 正常情况下，不建议使用此接口 移除InstallCallback
     * 
     * @param packageName
     * @param callback
     */
    public void removeCallback(String packageName, InstallCallback callback)
    {
        // packageName is not used here: the callback is removed from every queued request.
        for (InstallRequest request : pendingTasks)
        {
            request.removeCallback(callback);
        }
    }
    
    /**
     * 停止安装功能 在应用程序退出时调用
     */
    public void shutdown()
    {
        // 关闭安装线程池
        if(executor.isShutdown() == false){
        	// Tasks already queued still run after shutdown, but a later install call makes
        	// execute throw RejectedExecutionException.
        	executor.shutdown();
        }
    }
    

    /**
     * Puts main-thread callbacks before worker-thread ones and orders each group by hashCode
     * difference. Collections.sort is stable, so callbacks with equal hash codes keep their list
     * order.
     */
    private static class CallbackComparator implements Comparator<InstallCallback>
    {
    	
        @Override
        public int compare(InstallCallback lhs, InstallCallback rhs)
        {
   
            // 主线程回调排在前面

            if (lhs.isMainThread() && rhs.isMainThread())
            {
                return lhs.hashCode() - rhs.hashCode();
            }
            
            if (lhs.isMainThread())
            {
                return -1;
            }
            else if (rhs.isMainThread())
            {
                return 1;
            }
            else
            {
                return lhs.hashCode() - rhs.hashCode();
            }
        }
    }
    

    /**
     * 安装请求 请用于控制是同一个apkPath的回调组
     */
    private static class InstallRequest
    {
        /**
         * apkPath and packageName form the merge key checked by install, and they are the values
         * passed to every callback.
         */
        String apkPath;
        String packageName;
        
        
        /**
         * One comparator per request, used by collectCallbacks.
         */
        CallbackComparator sorter = new CallbackComparator();

        /**
         * 以弱引用持有的回调
         */
        CopyOnWriteArrayList<WeakReference<InstallCallback>> weakCallbacks = new CopyOnWriteArrayList<WeakReference<InstallCallback>>();

        /**
         * 以强引用持有的回调（StrongCallback）
         */
        CopyOnWriteArrayList<InstallCallback> strongCallbacks = new CopyOnWriteArrayList<InstallCallback>();

        
        /**
         * Leaves apkPath and packageName null.
         */
        InstallRequest()
        {
        }

        /**
         * <p>
         * 构造函数 初始化InstallRequest
         * </p>
         * 
         * @param apkPath
         * @param packageName
         * @param callbacks
         *            安装结果回调
         */
        InstallRequest(String apkPath, String packageName, InstallCallback... callbacks)
        {
            this.apkPath = apkPath;
            this.packageName = packageName;

            if (null != callbacks)
            {
                for (int index = 0; index < callbacks.length; index++)
                {
                    addCallback(callbacks[index]);
                }
            }
        }

        /**
         * 防止重复添加
         * 
         * @param callback
         */
        private void addCallback(InstallCallback callback)
        {
            if (null == callback)
            {
                Log.w(TAG, "install add callback. the callback is null.");
                return;
            }

            // Locking weakCallbacks makes the contains check and the add one step for both lists,
            // so two concurrent adds of the same callback store it once.
            synchronized (weakCallbacks)
            {
                // StrongCallback instances are held strongly and matched by equals. Other
                // callbacks are held weakly and matched by identity, so one that gets
                // garbage-collected is silently dropped.
                if (callback instanceof StrongCallback)
                {
                    if (!strongCallbacks.contains(callback))
                    {
                        strongCallbacks.add(callback);
                    }
                }
                else
                {
                    boolean contains = false;

                    for (int i = 0; i < weakCallbacks.size(); i++)
                    {
                        final WeakReference<InstallCallback> reference = weakCallbacks.get(i);

                        if (reference.get() == callback)
                        {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains)
                    {
                        weakCallbacks.add(new WeakReference<InstallCallback>(callback));
                    }
                }
            }
        }
        
        private void clearCallbacks()
        {
            weakCallbacks.clear();
            strongCallbacks.clear();
        }

        private void collectCallbacks(List<InstallCallback> collectCallbacks)
        {
            // Cleared references are skipped here, not removed from the list.
            for (int i = 0; i < weakCallbacks.size(); i++)
            {
                final InstallCallback callback = weakCallbacks.get(i).get();

                if (callback != null)
                {
                    collectCallbacks.add(callback);
                }
            }

            // Sorting after both lists are merged puts main-thread callbacks first, whichever list
            // they came from.
            collectCallbacks.addAll(strongCallbacks);
            Collections.sort(collectCallbacks, sorter);
        }

        /**
         * Removes only the first identical weak entry; addCallback keeps at most one entry per
         * callback anyway.
         */
        private void removeCallback(InstallCallback callback)
        {
            if (null == callback)
            {
                return;
            }
            if (callback instanceof StrongCallback)
            {
                strongCallbacks.remove(callback);
            }
            else
            {
                int indexOf = -1;

                for (int i = 0; i < weakCallbacks.size(); i++)
                {
                    final WeakReference<InstallCallback> reference = weakCallbacks.get(i);

                    if (reference.get() == callback)
                    {
                        indexOf = i;
                        break;
                    }
                }
                if (indexOf >= 0)
                {
                    weakCallbacks.remove(indexOf);
                }
            }
        }
    }

}
