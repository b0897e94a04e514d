/*
 * Sends a stored firmware package to a device by writing the raw file bytes to TCP port 8006 on
 * its host, with no framing and no reply read. DeviceUpgrader then polls the device for its new
 * version.
 */
package com.zennetra.picamera.onvif.firmware;

import com.sky.clientcommon.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

public class PackageSender {
    private static final String TAG = PackageSender.class.getSimpleName();
    private static final int DEVICE_PORT = 8006;
    private String host;
    private String packageName;

    public PackageSender(String host, String packageName) {
        this.host = host;
        this.packageName = packageName;
    }

    private File getPackageFile(String name) {
        return new File(FirmwarePackages.getPackagePath(name));
    }

    // Streams the local firmware package to the device over a raw TCP socket
    public void sendFile() throws Exception
    {
        Socket socket = null;
        DataOutputStream dataOut = null;
        FileInputStream fileIn = null;
        byte[] buffer;
        int len;
        try {
            // A missing or hash-mismatched package is reported to the caller as an exception
            // before anything is sent.
            if (!FirmwarePackages.isPackageValid(packageName)) {
                Logger.w(TAG, "run: start upgrade task, but local package is lost!!!");
                throw new Exception("Local firmware package is missing or invalid: " + packageName);
            }
            File file = getPackageFile(packageName);
            fileIn = new FileInputStream(file);
            socket = new Socket(host, DEVICE_PORT);
            dataOut = new DataOutputStream(socket.getOutputStream());
            buffer = new byte[512];
            Logger.d(TAG, "start: sending.");
            // read returns -1 at end of file, and a short final read sends only len bytes.
            while ((len = fileIn.read(buffer)) != -1) {
                dataOut.write(buffer, 0, len);
                dataOut.flush();
            }
            Logger.d(TAG, "start: send package finish.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new Exception(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            // Closing the stream that wraps the socket's output stream also closes the socket.
            // Errors while closing are ignored.
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {

                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
