/*
 * Plays a capture animation on a TextureView. run() waits for the view's surface, takes a bitmap
 * from the BitmapProvider and saves it in the background. It then draws the bitmap shrinking, in
 * white-bordered frames, from the start size to the finish size, holds the last frame for three
 * seconds and hides the view unless cancelled. The flags, the drawn bounds and the saved path are
 * shared between threads under one lock, through which cancel() and the surface callback reach
 * run(). The start and finish rectangles and the callback must be set before run(), which blocks
 * for over three seconds and so belongs off the main thread.
 */
package com.zennetra.picamera.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.ImageSaver;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class PictureCaptureTask implements Runnable, TextureView.SurfaceTextureListener {

    /**
     * Source of the picture; run() asks for it once after the surface is ready and stops without
     * drawing when it returns null.
     */
    public interface BitmapProvider {
        Bitmap getBitmap();
    }

    private static final String TAG = PictureCaptureTask.class.getSimpleName();

    private TextureView textureView = null;

    private int startWidth = 0;
    private int startHeight = 0;
    private int finishWidth = 0;
    private int finishHeight = 0;

    private int startX = 0;
    private int startY = 0;
    private int finishX = 0;
    private int finishY = 0;

    /**
     * Area covered by the most recently drawn frame, in view coordinates, written by drawFrame and
     * read by containsPoint under lock; it is empty, so it contains no point, until the first
     * frame.
     */
    private Rect bounds = new Rect();

    private boolean capturing = false;
    private boolean cancelled = false;

    /**
     * Guards every shared field here and is the monitor run() waits on until
     * onSurfaceTextureAvailable calls notifyAll.
     */
    private Object lock = new Object();

    private ImageSaver imageSaver = null;
    private String savedPath = null;

    private Matrix matrix = new Matrix();

    /**
     * Stretches each axis on its own to exactly startWidth by startHeight, so the aspect ratio can
     * change: a 2000x1500 source into 1000x600 uses scales 0.5 and 0.4. A zero start size makes
     * Bitmap.createBitmap throw.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap sbmp = Bitmap.createBitmap(this.startWidth, this.startHeight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(sbmp);

        Matrix matrix = new Matrix();
        matrix.setScale((float) this.startWidth / (float) bitmap.getWidth(), (float) this.startHeight / (float) bitmap.getHeight(), 0, 0);
        canvas.drawBitmap(bitmap, matrix, paint);

        return sbmp;
    }

    /**
     * Size shrinks linearly with progress while the top-left moves by the same amount, so the
     * right and bottom edges stay at startWidth and startHeight. For start 1000x600, finish
     * 200x120 and progress 0.5: padding 400 and 240, frame 600x360, bounds (400, 240, 1000, 600).
     * Bounds change only after the canvas is posted.
     */
    private void drawFrame(Bitmap bitmap, float progress, Paint paint) {
        float dh = this.startWidth - this.finishWidth;
        float dw = this.startHeight - this.finishHeight;

        float xPadding = dh * progress;
        float yPadding = dw * progress;

        float width = this.startWidth - xPadding;
        float h = this.startHeight - yPadding;

        float sw = width / this.startWidth;
        float sh = h / this.startHeight;

        Canvas canvas = this.textureView.lockCanvas();

        int saveCount = canvas.save();
        canvas.translate(xPadding, yPadding);

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // White fill runs from 10 px above and left of the frame origin to its far edge, and the
        // bitmap is shifted 5 px up and left, leaving a 5 px white border on every side.
        int cs = canvas.save();
        canvas.translate(-10, -10);
        canvas.clipRect(0, 0, width + 10, h + 10);
        canvas.drawColor(Color.WHITE);
        canvas.restoreToCount(cs);

        canvas.translate(-5, -5);
        this.matrix.reset();
        this.matrix.setScale(sw, sh, 0, 0);
        canvas.drawBitmap(bitmap, this.matrix, paint);

        canvas.restoreToCount(saveCount);

        this.textureView.unlockCanvasAndPost(canvas);

        synchronized (this.lock) {
            this.bounds.left = (int) xPadding;
            this.bounds.top = (int) yPadding;
            this.bounds.right = this.bounds.left + (int) width;
            this.bounds.bottom = this.bounds.top + (int) h;
        }
    }

    /**
     * Saves the unscaled bitmap on an io thread; trampoline delivers the path on that same thread.
     * The animation never waits for it, so getSavedPath may still be null after run() ends, and a
     * failure is only logged.
     */
    private void saveBitmap(Bitmap bitmap) {
        Observable.just(bitmap)
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap bitmap) throws Exception {
                        String filePath = imageSaver.save(bitmap);
                        return filePath;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filePath) throws Exception {
                        Logger.info(TAG, "filePath: " + filePath);
                        synchronized (lock) {
                            savedPath = filePath;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "saveBitmap failed: " + throwable);
                    }
                });
    }

    private BitmapProvider callback = null;

    public PictureCaptureTask(TextureView textureView) {
        this.textureView = textureView;
        this.textureView.setSurfaceTextureListener(this);

        this.imageSaver = ImageSaver.getInstance(this.textureView.getContext().getApplicationContext());
        this.imageSaver.init();
    }

    public String getSavedPath() {
        synchronized (this.lock) {
            return this.savedPath;
        }
    }

    /**
     * Coordinates are truncated to ints, and Rect.contains excludes the right and bottom edges.
     */
    public boolean containsPoint(float x, float y) {
        synchronized (this.lock) {
            return this.bounds.contains((int) x, (int) y);
        }
    }

    public boolean isCapturing() {
        synchronized (this.lock) {
            return this.capturing;
        }
    }

    public void setFinishRect(int x, int y, int width, int height) {
        this.finishX = x;
        this.finishY = y;
        this.finishWidth = width;
        this.finishHeight = height;
    }

    public void setCallback(BitmapProvider callback) {
        this.callback = callback;
    }

    public void setStartRect(int x, int y, int width, int height) {
        this.startX = x;
        this.startY = y;
        this.startWidth = width;
        this.startHeight = height;
    }

    // SurfaceTextureListener
    private boolean surfaceReady = false;

    /**
     * Surface callbacks arrive on the main thread; this one wakes a run() blocked in lock.wait().
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (this.lock) {
            this.surfaceReady = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    // Cancel
    public void cancel() {
        // The frame loop sees capturing false at its next check and stops; cancelled keeps the
        // delayed post from hiding the view.
        synchronized (this.lock) {
            this.cancelled = true;
            this.capturing = false;
        }
    }

    // Runnable
    @Override
    public void run() {
        synchronized (this.lock) {
            this.capturing = true;
        }

        if (this.callback == null) {
            Logger.error(TAG, "CapturePictureTask run() callback is null");
            synchronized (this.lock) {
                this.capturing = false;
            }
            return;
        }

        // isAvailable covers a surface whose callback fired before this point; otherwise this
        // waits, and an interrupt is printed and the wait resumes.
        synchronized (this.lock) {
            this.surfaceReady = this.textureView.isAvailable();

            while (!this.surfaceReady) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Local copy refreshed under lock after each frame, so cancel() ends the loop within one
        // 33 ms step.
        boolean capturing = false;

        synchronized (this.lock) {
            capturing = this.capturing;
        }

        if (!capturing) {
            return;
        }

        final Bitmap bitmap = this.callback.getBitmap();

        if (bitmap == null) {
            Log.w(TAG, "CapturePictureTask run(). getCaptureBitmap is null.");
            synchronized (this.lock) {
                this.capturing = false;
            }
            return;
        }

        Logger.info(TAG, "startX: " + this.startX + ", startY: " + this.startY + ", startWidth: " + this.startWidth + ", startHeight: " + this.startHeight
                + ", finishX: " + this.finishX + ", finishY: " + this.finishY + ", finishWidth: " + this.finishWidth + ", finishHeight: " + this.finishHeight
                + ", targetBitmap. width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());

        // Posted to the view's thread; a non-opaque TextureView lets the cleared areas around each
        // smaller frame show what lies behind it.
        this.textureView.post(new Runnable() {
            @Override
            public void run() {
                textureView.setOpaque(false);
            }
        });

        saveBitmap(bitmap);

        final Bitmap finalBitmap = scaleBitmap(bitmap);

        Paint paint = new Paint();

        // Frames at t = 0, 33, ..., 330 ms give 11 frames, progress up to 330/360 ≈ 0.92, about 30
        // per second; progress 1.0 is drawn separately below.
        long gap = 33;
        long scrollTime = 360;

        for (long t = 0; t < scrollTime && capturing; t += gap) {
            drawFrame(finalBitmap, (float) t / (float) scrollTime, paint);
            try {
                Thread.sleep(gap);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (this.lock) {
                capturing = this.capturing;
            }
        }

        // Only a run still capturing shows the final frame and holds it 3 s; the post then
        // recycles the scaled copy and hides the view unless cancel() came in the meantime.
        if (capturing) {
            drawFrame(finalBitmap, 1.0f, paint);

            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.textureView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (!cancelled) {
                            textureView.setVisibility(View.INVISIBLE);
                        }
                        finalBitmap.recycle();
                    }
                }
            });
        }

        synchronized (this.lock) {
            this.capturing = false;
        }
    }
}
