/*
 * Installs an APK through the hidden PackageManager.installPackage method, found and invoked by
 * reflection with the replace flag. The calling thread then blocks on a PackageInstallObserver
 * until the platform reports a result code. That observer sets finished and result under its own
 * monitor and calls notifyAll, which pairs with the wait loop in installByReflection. Reflective
 * failures return 0, except a permission failure reported by the platform, which returns
 * ERROR_PERMISSION_DENIED.
 */
package com.sky.clientcommon.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlatformInstall
{
	/**
	 * 安装成功返回值，此常量的值为1
	 */
	public static final int INSTALL_SUCCESS = 1;
	
	/**
	 * 覆盖安装flag，此常量的值为2
	 */
	public static final int INSTALL_FLAG_REPLACE = 2;
	
	/**
	 * 安装失败：所定义的权限已被其他应用定义，其值为-112
	 */
	public static final int ERROR_EXISTING_PERMISSION = -112;
	
	/**
	 * 未知错误，其值为-1000000
	 */
	public static final int ERROR_UNKNOWN = -1000000;
	
	/**
	 * 安装权限被拒绝，用户无法进行安装
	 */
	public static final int ERROR_PERMISSION_DENIED = 10086;
	
    private static final String TAG = "PlatformInstall";
    
    /**
     * 平台安装
     * @param context
     * @param filePath
     * @return 见InstallErrors中的错误码
     */
    public static int install(Context context, String filePath)
    {
    	// Every API level uses the same reflective route.
    	return installByReflection(context, filePath);
    }

	/**
	 * Records the result code and, when it is ERROR_EXISTING_PERMISSION, the conflicting
	 * permission and package names read from extras.
	 */
	static class PackageInstallObserver2 extends IPackageInstallObserver2.Stub
    {
        boolean finished;
        int result;
        String extraPermission;
        String extraPackage;
        
        final String EXTRA_FAILURE_EXISTING_PERMISSION = "android.content.pm.extra.FAILURE_EXISTING_PERMISSION";
        final String EXTRA_FAILURE_EXISTING_PACKAGE = "android.content.pm.extra.FAILURE_EXISTING_PACKAGE";
        
		@Override
		public void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras) throws RemoteException
		{
            // The fields are written and notifyAll is called under the observer's own monitor.
            synchronized (this) {
                finished = true;
                result = returnCode;
                
                if (returnCode == ERROR_EXISTING_PERMISSION)
                {
                	extraPermission = extras.getString(EXTRA_FAILURE_EXISTING_PERMISSION);
                	extraPackage = extras.getString(EXTRA_FAILURE_EXISTING_PACKAGE);
                }
                notifyAll();
	        }
		}

		/**
		 * Empty: a request for user action is ignored and finished stays false.
		 */
		@Override
		public void onUserActionRequired(Intent intent) throws RemoteException {
		}
    }
    
    static class PackageInstallObserver extends IPackageInstallObserver.Stub
    {
        boolean finished;
        int result;

        @Override
        public void packageInstalled(String packageName, int returnCode)
        {
            synchronized (this) {
                finished = true;
                result = returnCode;
                notifyAll();
            }
        }
    }
    
    // 通用安装方法，通过反射调用PackageManager的installPackage。
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static int installByReflection(Context context, String filePath)
    {
        // A file Uri of the given path; InstallManager makes the file world-readable before
        // calling.
        Uri packageURI = Uri.fromFile(new File(filePath));
        
        PackageInstallObserver installObserver = new PackageInstallObserver();
        PackageManager pm = context.getPackageManager();
        
        try
        {
        	// 获取到installPackage
            final Method installPackage = PackageManager.class.getDeclaredMethod("installPackage", new Class[] { Uri.class, IPackageInstallObserver.class, Integer.TYPE, String.class });
            installPackage.setAccessible(true);
            
            // 安装
            installPackage.invoke(pm, packageURI, installObserver, INSTALL_FLAG_REPLACE, null);
            
            // 等待结果
            synchronized (installObserver)
            {
            	// The loop guards against spurious wakeups. If the observer fired before this lock
            	// was taken, finished is already true and no wait happens. An interrupt ends the
            	// wait with ERROR_UNKNOWN. There is no timeout, so a result that never arrives
            	// blocks this thread until it is interrupted.
            	while (!installObserver.finished)
            	{
            		try {
            			installObserver.wait();
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            			Thread.currentThread().interrupt();
            			return ERROR_UNKNOWN;
            		}
            	}
            	
                if (installObserver.result != INSTALL_SUCCESS) {

                    Log.e(TAG, "installPackageIce install failed. file: " + filePath + " resultCode: " + installObserver.result);
                }
            	
            	return installObserver.result;
            }
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            
            // String.valueOf turns a null message into "null" so contains cannot throw on it. For
            // example, a cause whose message names android.permission.INSTALL_PACKAGES maps to
            // ERROR_PERMISSION_DENIED.
            if (String.valueOf(e.getCause().getLocalizedMessage()).contains("android.permission.INSTALL_PACKAGES"))
            {
            	return ERROR_PERMISSION_DENIED;
            }
            
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // 0 is neither INSTALL_SUCCESS nor any named error constant, and InstallManager treats it
        // as a failure.
        return 0;
    }
}
