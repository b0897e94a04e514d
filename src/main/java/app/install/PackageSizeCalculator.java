/*
 * Estimates the space a lightweight-parsed package needs as the sum of every APK file's length,
 * its dex metadata size and its native libraries for the chosen ABI. getSize and getSizeFromFd
 * open a native library handle, from the file descriptor when one is given, and hand it to
 * computeSize. The finally block closes the handle even when computing throws.
 */
package app.install;

import app.installer.Closeables;

import android.content.pm.dex.DexMetadataHelper;
import android.content.pm.parsing.PackageLite;

import com.android.internal.content.NativeLibraryHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class PackageSizeCalculator {
    public static long getSize(PackageLite packageLite, String abiOverride) throws IOException {
       return getSizeFromFd(packageLite, abiOverride, null);
    }

    public static long getSizeFromFd(PackageLite packageLite, String abiOverride, FileDescriptor fd) throws IOException {
        NativeLibraryHelper.Handle handle = null;
        try {
            if (fd != null) {
                handle = NativeLibraryHelper.Handle.createFd(packageLite, fd);
            } else {
                handle = NativeLibraryHelper.Handle.create(packageLite);
            }
            return computeSize(packageLite, handle, abiOverride);
        } finally {
            Closeables.close(handle);
        }

    }

    public static long computeSize (PackageLite packageLite, NativeLibraryHelper.Handle handle, String abiOverride) throws IOException {
        long size = 0;
        for (String path :packageLite.getAllApkPaths()) {
            final File file = new File(path);
            // A path that does not exist adds zero, since File.length returns 0 for it.
            size += file.length();
        }
        size += DexMetadataHelper.getPackageDexMetadataSize(packageLite);
        size += NativeLibraryHelper.sumNativeBinariesWithOverride(handle, abiOverride);
        return size;
    }
}
