/*
 * Turns bitmaps into compressed bytes or Base64 text and makes blurred copies with the platform
 * RenderScript blur intrinsic. blurBitmap creates a new RenderScript context on each call. It
 * wraps the input and output bitmaps in allocations, blurs at the fixed radius, and releases
 * everything before it returns. blurBitmapTwice chains two such calls.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BlurUtils {

    /**
     * 缩放比例
     */
    private static final float SCALE = 1f;

    /**
     * 设置模糊度(在0.0到25.0之间)，模糊度越大，图片越模糊
     */
    private static final float BLUR_RADIUS = 25f;

    /**
     * bitmap 转成string
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 100 is ignored for PNG, because PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Base64.DEFAULT inserts line breaks into the encoded text.
        return encodeBase64(baos.toByteArray());
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(compressFormat, 100, baos);

        return baos.toByteArray();
    }

    /**
     * 使用RenderScript 为对应bitmap创建模糊图片，最高支持到25
     */
    public static Bitmap blurBitmap(Context context, Bitmap sourceBitmap) {
        // With SCALE at 1, a 640x480 source rounds back to 640x480. Filtering is off.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.round(sourceBitmap.getWidth() * SCALE),
                Math.round(sourceBitmap.getHeight() * SCALE), false);

        // The output has the same size as the input, so both allocations cover the same pixel
        // grid.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript renderScript = RenderScript.create(context);

        // U8_4 means four unsigned bytes per pixel, which matches 32-bit bitmaps.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        Allocation allocationInput = Allocation.createFromBitmap(renderScript, inputBitmap);

        Allocation allocationOutput = Allocation.createFromBitmap(renderScript, outputBitmap);

        // 25 is the highest radius the intrinsic accepts.
        scriptIntrinsicBlur.setRadius(BLUR_RADIUS);

        scriptIntrinsicBlur.setInput(allocationInput);

        scriptIntrinsicBlur.forEach(allocationOutput);

        // forEach wrote only into the allocation, so this copies the result back into the bitmap.
        allocationOutput.copyTo(outputBitmap);

        // Releases the native resources this call's context and script hold.
        allocationInput.destroy();
        allocationOutput.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return outputBitmap;
    }

    /**
     * 模糊两次
     */
    public static Bitmap blurBitmapTwice(Context context, Bitmap inputBitmap) {
        // The first blurred result goes through a second pass, which blurs more than one pass can
        // at the radius cap of 25.
        return blurBitmap(context, blurBitmap(context, inputBitmap));
    }

    /**
     * 进行base64编码
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
