package com.zennetra.picamera.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sky.clientcommon.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes for a camera to scan (for example the Wi-Fi name and password while a camera is
 * being set up).
 */
public class QrCodeUtils {
    private static final String TAG = "QrCodeUtils";

    /**
     * Writes a size x size QR code of content as a JPEG to path; true when the file was written.
     */
    public static boolean generate(int size, String content, String path) {
        if (size <= 0 || content == null || path == null) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap bitmap = null;
        try (FileOutputStream out = new FileOutputStream(path)) {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (WriterException | IOException e) {
            Logger.warn(TAG, "generate: " + e);
            return false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
