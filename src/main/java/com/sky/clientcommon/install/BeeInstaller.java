/*
 * Copies a jar bundled as a raw resource into the app's cache directory, loads it with a
 * DexClassLoader, and installs an APK by reflectively constructing a class from that jar with the
 * application Context and calling its install(String) method. The constructor runs extraction and
 * then loading. Both steps are guarded by static state, so once they succeed in a process later
 * instances skip them and reuse the shared class loader. install maps a true result to
 * INSTALL_SUCCESS and every other outcome to ERROR_UNKNOWN.
 */
package com.sky.clientcommon.install;

import android.content.Context;
import android.util.Log;

import com.sky.clientcommon.ClientUtils;
import com.sky.clientcommon.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeeInstaller
{
	private Context appContext = null;
	
	private static final String TAG = "b";
	private static final String JAR_NAME = "beeinstall_v7.jar";
	private static final String INSTALLER_CLASS_NAME = "cn.bee.install.Installation";
	
	/**
	 * Set only after a complete copy; it stays false if an IOException interrupts the copy, so the
	 * next instance tries extraction again.
	 */
	private static boolean jarExtracted = false;
	/**
	 * Shared by all instances; loadJar creates it at most once per process.
	 */
	private static DexClassLoader classLoader = null;
	
	public BeeInstaller(Context context) {
		appContext = context.getApplicationContext();
		extractJar();
		loadJar();
	}
	
	/**
	 * 解压bee安装jar包
	 */
	private void extractJar()
	{
		if (true == jarExtracted)
		{
			return;
		}
		
		File saveFile = new File(getJarPath());
		FileOutputStream saveStream = null;
		InputStream inputStream = null;
		try
		{
			inputStream = appContext.getResources().openRawResource(R.raw.beeinstall_v7);
			// The false append flag overwrites any earlier copy instead of adding to it.
			saveStream = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[1024 * 16];
			int readSize = 0;
			while (-1 != (readSize = inputStream.read(buffer)))
			{
				saveStream.write(buffer, 0, readSize);
				saveStream.flush();
			}
			jarExtracted = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			ClientUtils.closeQuietly(inputStream);
			ClientUtils.closeQuietly(saveStream);
		}
	}
	
	private String getJarPath()
	{
		return appContext.getCacheDir().getAbsolutePath() + "/beeinstallation.jar";
	}
	
	/**
	 * 加载bee安装jar包
	 */
	private void loadJar()
	{
		// There is nothing to load if the copy never finished.
		if (false == jarExtracted)
		{
			return;
		}
		
		if (null != classLoader)
		{
			return;
		}
		
		// Directory for the optimized dex output; the jar itself stays in the cache directory.
		File tempJarDir = new File(appContext.getFilesDir(), "tempJar");
		
		if (!tempJarDir.exists())
		{
			if (!tempJarDir.mkdir()) //创建失败
			{
				Log.e(TAG, "loadClass make directory: \"" + tempJarDir.getAbsolutePath() + "\" failed.");
				return;
			}
		}
		
		File jarFile = new File(getJarPath());
		classLoader = new DexClassLoader(jarFile.getAbsolutePath(), tempJarDir.getAbsolutePath(), null, appContext.getClassLoader());
	}
	
	public int install(String filePath)
	{
		// Fails fast when a setup step did not complete; for example, a failed mkdir in loadJar
		// leaves classLoader null.
		if (false == jarExtracted || null == classLoader)
		{
			return PlatformInstall.ERROR_UNKNOWN;
		}
		
		Class<?> installerClass = null;
		try {
			installerClass = classLoader.loadClass(INSTALLER_CLASS_NAME);
			Constructor<?> constructor = installerClass.getConstructor(Context.class);
			Object instance = constructor.newInstance(appContext);
			Method entryMethod = installerClass.getMethod("install", String.class);
			// A null or false return, or any reflective failure caught below, ends in
			// ERROR_UNKNOWN.
			Boolean result = (Boolean) entryMethod.invoke(instance, filePath);
			
			if (null != result && true == result)
			{
				return PlatformInstall.INSTALL_SUCCESS;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
	    	e.printStackTrace();                                             
	    }
		
		return PlatformInstall.ERROR_UNKNOWN;
	}
}
