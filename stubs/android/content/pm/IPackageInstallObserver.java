// Stand-in for the platform's hidden IPackageInstallObserver (an AIDL callback of the old
// PackageManager.installPackage, gone from current platforms): only the type PlatformInstall
// names. With no installPackage taking it on this platform, the reflective lookup fails.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
