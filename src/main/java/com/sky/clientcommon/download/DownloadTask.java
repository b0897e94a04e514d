/*
 * Downloads one URL over HTTP with OkHttp into a ".tmp" file next to the target path, then renames
 * it onto the target once the body is complete and, when required, its MD5 matches. run() drives a
 * task: it checks the cancel flag, the URL and the MD5 setting, skips work if the target already
 * verifies, and retries performDownload() up to maxRetries times before reporting onSuccess,
 * onFail or onCancel. performDownload() builds a Range header from the temp file length, parses
 * the Content-Range reply, and streams the body with throttled progress reports. cancel() sets a
 * volatile flag that both loops check, and public observers are wrapped in CallbackAdapter to form
 * the listener.
 */
package com.sky.clientcommon.download;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.ClientUtils;
import com.sky.clientcommon.HttpClients;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.UrlValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Runnable so it can be queued on an executor; totalSize, downloadedSize and setState come from
 * DownloadTaskBase and are updated here as the server reports sizes.
 */
public class DownloadTask extends DownloadTaskBase implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    private static final String RANGE_HEADER = "Range";
    private static final String CONTENT_RANGE_HEADER = "Content-Range";
    public static final String TEMP_SUFFIX = ".tmp";

    protected String name = null;
    protected String url = null;
    protected String filePath = null;
    protected String md5sum = null;
    /**
     * When true the file is always fetched from byte 0 with no checksum; when false a partial temp
     * file is resumed and the result must match md5sum before it is renamed.
     */
    protected boolean ignoreMd5sum = true;
    /**
     * Read once per task from a system property; the default of -1, or any value of 0 or less,
     * disables the pause between chunks.
     */
    protected final int sleepMillis = ClientUtils.getIntProperty("skyworth.appstore.downloadsleep", -1);
    protected DownloadListener listener = null;
    /**
     * Counts whole performDownload() attempts, so a task makes at most three requests unless a
     * subclass changes this.
     */
    protected int maxRetries = 3;
    /**
     * Volatile because cancel() is usually called from another thread while run() polls this flag
     * between chunks and between retries.
     */
    protected volatile boolean cancelled = false;
    protected boolean running = true;
    protected long startTime = System.currentTimeMillis();
    protected Object tag = null;

    /**
     * Public entry point: the observer is wrapped so that the task only ever talks to the internal
     * DownloadListener interface.
     */
    public DownloadTask(final String name, final String url, final String filePath, final String md5sum, final boolean ignoreMd5sum, final long fileSize, final DownloadObserver listener) {
        this(name, url, filePath, md5sum, ignoreMd5sum, fileSize, new CallbackAdapter(listener));
    }

    public DownloadTask(final String name, final String url, final String filePath, final String md5sum, final boolean ignoreMd5sum, final long fileSize, final DownloadEventListener eventListener) {
        this(name, url, filePath, md5sum, ignoreMd5sum, fileSize, new CallbackAdapter(eventListener));
    }

    /**
     * Builds a fresh task for the same download with the same listener, keeping the original start
     * time so elapsed time covers earlier attempts.
     */
    public DownloadTask(final DownloadTask task) {
        this(task.name, task.url, task.filePath, task.md5sum, task.ignoreMd5sum, task.totalSize, task.listener);
        this.startTime = task.startTime;
    }

    /**
     * All public constructors end here; fileSize may be 0 or negative when the size is unknown,
     * which later turns off resuming and Range offsets.
     */
    DownloadTask(final String name, final String url, final String filePath, final String md5sum, final boolean ignoreMd5sum, final long fileSize, final DownloadListener listener) {
        super(fileSize);
        setState(1);
        this.name = name;
        this.url = url;
        this.filePath = filePath;
        this.md5sum = md5sum;
        this.ignoreMd5sum = ignoreMd5sum;
        this.listener = listener;
    }

    /**
     * Checks the file against md5sum and the currently known totalSize, which the server may have
     * updated during this attempt.
     */
    private boolean checkMd5(final File file) {
        return Md5Checker.check(file.getAbsolutePath(), md5sum, totalSize);
    }

    /**
     * Called after each read of the body, so with sleepMillis = 50 and 16 KB reads the throughput
     * is capped near 320 KB per second.
     */
    private void sleepBetweenChunks() {
        if (sleepMillis > 0) {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes one HTTP attempt and returns true only after the temp file has been renamed onto
     * filePath; every failure path returns false so run() can retry.
     */
    private boolean performDownload() {
        Logger.debug(TAG, "download");
        // Only listeners that also implement the extended interface receive the detailed error
        // callbacks below; plain listeners just see the final onFail from run().
        DownloadTask.ExtendedDownloadListener extendedDownloadListener = null;
        if (listener instanceof ExtendedDownloadListener) {
            extendedDownloadListener = (ExtendedDownloadListener) listener;
        }

        final File tempFile = getTempFile();
        Response response = null;
        // Fixed before the request: a task created with an unknown size writes from scratch even
        // if the server later reports the complete length.
        final boolean downloadResumable = totalSize > 0;
        BufferedSink bufferedSink = null;
        try {
            //resumable download support
            Map<String, String> headerMap = new ArrayMap<String, String>();
            // Without checksum verification a leftover partial file cannot be trusted, so it is
            // removed and the whole file is requested.
            if (ignoreMd5sum) {
                //download from the start, dropping what the temp file already holds
                long tempFileLength = tempFile.length();
                if (tempFileLength > 0) {//如果临时文件已经被下载了部分数据，没有下载成功，那么删掉
                    if (!tempFile.delete()) {//delete temp file.
                        String failMessage = "delete tempFile because ignoreMd5sum: false. tempLength: " + tempFileLength +
                                ", delete tempFile: " + tempFile.getAbsolutePath() + " failed., url: " + url;
                        Log.w(TAG, failMessage);
                        recordError(failMessage);
                        if (null != extendedDownloadListener) {
                            extendedDownloadListener.onFileError(this, url, failMessage);
                        }
                        // A temp file that cannot be deleted would corrupt the next write, so the
                        // attempt stops here instead of continuing.
                        return false;
                    }
                }
                headerMap.put(RANGE_HEADER, buildRangeHeader(0, totalSize));
            } else {
                // Resume case: with a 4096-byte temp file and totalSize 10000 this asks for
                // "bytes=4096-9999".
                headerMap.put(RANGE_HEADER, buildRangeHeader(tempFile.length(), totalSize));
            }
            //request
            Headers requestHeaders = Headers.of(headerMap);
            Request httpGet = new Request.Builder().url(url).headers(requestHeaders).get().build();
            // Synchronous call, so run() must execute on a background thread; the response is
            // closed in the finally block.
            response = HttpClients.getInstance().getOkHttpClient().newCall(httpGet).execute();

            //get content-range
            final ContentRange contentRange = new ContentRange(response.header(CONTENT_RANGE_HEADER));
            //response
            int statusCode = response.code();

            Logger.debug(TAG, "statusCode: " + statusCode);
            // 206 is the normal partial reply to the Range header; 200 means the server ignored
            // the range and is sending the whole file.
            if (200 == statusCode || 206 == statusCode) {//http request success
                if (cancelled) {
                    return false;
                }

                final String headerContentLength = response.header("Content-Length");
                Logger.debug(TAG, "contentLength: " + headerContentLength);

                //the temp file does not end where the returned range starts: drop it
                if (tempFile.length() != contentRange.firstBytePos) {
                    tempFile.delete();
                }
                if (contentRange.completeLength > 0) {
                    // A known size that disagrees with the server's complete length means the
                    // remote file differs from what the partial bytes came from, so resuming would
                    // mix two files.
                    if (totalSize > 0 && contentRange.completeLength != totalSize) {
                        //file had changed on server.
                        //如果Server端的文件被删除后，再叠到旧的文件里，那么就不对了，需要删除临时文件重新下载
                        final String failMessage = "download file totalSize != contentRange.complementeLength. totalSize: "
                                + totalSize + ", contentRange.completeLength: " + contentRange.completeLength + ", url: " + url;
                        Log.e(TAG, failMessage);
                        recordError(failMessage);
                        tempFile.delete();
                        if (null != extendedDownloadListener) {
                            extendedDownloadListener.onFileError(this, url, failMessage);
                        }
                        return false;
                    }
                    // Adopts the server's length so later Range headers, progress totals and the
                    // MD5 check use the real size.
                    this.totalSize = contentRange.completeLength;
                }

                //save
                if (downloadResumable) {
                    // Appending keeps the resumed prefix; if the temp file was just deleted the
                    // append sink starts a new file.
                    bufferedSink = Okio.buffer(Okio.appendingSink(tempFile));
                } else {//don't append
                    bufferedSink = Okio.buffer(Okio.sink(tempFile));
                }
                bufferedSink.flush();
                // Progress starts from the bytes already on disk, so a resumed download reports
                // e.g. 4096 of 10000 straight away.
                this.downloadedSize = tempFile.length();
                long bytesSinceProgress = 0;
                long updateStartTime = System.currentTimeMillis();
                // With totalSize 2,000,000 a report is due every 10,000 bytes; with an unknown
                // size this is 0 or negative, so every read triggers a report.
                long updateThreshold = totalSize / 200;
                byte[] buffer = new byte[1024 * 16];
                InputStream inputStream = response.body().byteStream();
                int readLen;
                while (-1 != (readLen = inputStream.read(buffer))) {
                    bufferedSink.write(buffer, 0, readLen);
                    downloadedSize += readLen;

                    // Checked after each write, so a cancelled task stops within one 16 KB buffer
                    // and leaves the partial temp file in place.
                    if (cancelled) {
                        return false;
                    }

                    bytesSinceProgress += readLen;
                    //report progress at most once a second or every 1/200 of the file
                    if (System.currentTimeMillis() - updateStartTime >= 1 * 1000 || bytesSinceProgress >= updateThreshold) {
                        updateStartTime = System.currentTimeMillis();
                        listener.onProgress(this, url, this.downloadedSize, totalSize);
                        bytesSinceProgress = 0;
                    }
                    sleepBetweenChunks();
                }

                // The sink must be closed before the checksum and rename so that all buffered
                // bytes are on disk; nulling it stops the finally block from closing it again.
                ClientUtils.closeQuietly(bufferedSink);
                bufferedSink = null;
                if (ignoreMd5sum || checkMd5(tempFile)) {
                    File dstFile = new File(filePath);
                    //if dst file exist,delete it
                    if (dstFile.exists()) {
                        // Removing an existing target first lets renameTo succeed where it would
                        // otherwise refuse to overwrite.
                        if (!dstFile.delete()) {
                            String failMessage = "download. download complete but dstFile: " + filePath
                                    + " exists. delete failed. url: " + url;
                            Log.w(TAG, failMessage);
                            recordError(failMessage);
                            if (null != extendedDownloadListener) {
                                extendedDownloadListener.onFileError(this, url, failMessage);
                            }
                            return false;
                        }
                    }

                    if (!tempFile.renameTo(dstFile)) {
                        String failMessage = "download. download rename file from \"" + tempFile.getAbsolutePath()
                                + "\" to \"" + dstFile.getAbsolutePath() + "\" failed. url: " + url;
                        Log.w(TAG, failMessage);
                        recordError(failMessage);
                        if (null != extendedDownloadListener) {
                            extendedDownloadListener.onFileError(this, url, failMessage);
                        }
                        return false;
                    }
                } else {
                    String failMessage = "download. failed. as checkMd5sum not equal. url: "
                            + url;
                    Log.w(TAG, failMessage);
                    recordError(failMessage);
                    // A file that fails verification is useless for resuming, so it is deleted and
                    // the next retry downloads from byte 0.
                    tempFile.delete();
                    if (null != extendedDownloadListener) {
                        extendedDownloadListener.onFileError(this, url, failMessage);
                    }
                    return false;
                }
                return true;
            }

            // download http failed.
            String failMessage = "download, download http failed. statusCode: " + statusCode + ", url: " + url;
            Logger.error(TAG, failMessage);
            // For a 416 with a known size this general report is skipped, because the 416 block
            // below sends a more detailed one, so each failed reply reports the HTTP error once.
            if (null != extendedDownloadListener && (416 != statusCode || totalSize <= 0)) {
                extendedDownloadListener.onHttpError(this, url, statusCode, failMessage);
            }

            //handle 416
            if (416 == statusCode) {
                Log.w(TAG, "download connection. status Code: " + statusCode + ", url: " + url);
                if (totalSize <= 0) {
                    Log.w(TAG, "download http 416 totalSize <= 0 totalSize: " + totalSize +
                            ", contentRange.completeLength" + contentRange.completeLength + ", url: " + url);
                    this.totalSize = contentRange.completeLength;
                } else {
                    failMessage = "download http 416 Requested Range Not Satisfiable. totalSize: " + totalSize +
                            ", contentRange.completeLength" + contentRange.completeLength + ", url: " + url;
                    if (null != extendedDownloadListener) {
                        extendedDownloadListener.onHttpError(this, url, statusCode, failMessage);
                    }
                }

                // Dropping the temp file makes the next attempt request from offset 0, which the
                // server can satisfy.
                if (!tempFile.delete()) {//delete temp file.
                    Log.e(TAG, "download delete tempFile: \"" + tempFile.getAbsolutePath() + "\", failed.");
                }
            }
            return false;
        } catch (FileNotFoundException e) {
            final String failMessage = "download file. exception" + e.getClass().getName()
                    + " error: " + e.getMessage() + ", url: " + url;
            Log.w(TAG, failMessage);
            recordError(failMessage);
            e.printStackTrace();
            if (null != extendedDownloadListener) {
                extendedDownloadListener.onFileNotFound(this, url, e);
            }
            return false;
        } catch (IOException e) {
            Log.w(TAG, "download file." + e.getClass().getName() + " error: " + e.getMessage() + ", url: " + url);
            recordError(e.getClass().getName() + ", message: " + e.getMessage());
            e.printStackTrace();
            if (null != extendedDownloadListener) {
                extendedDownloadListener.onIoError(this, url, e);
            }
            return false;
        } finally {
            // Runs on every return, including cancellation mid-stream, so the connection and any
            // still-open sink are always released.
            ClientUtils.closeQuietly(response);
            ClientUtils.closeQuietly(bufferedSink);
        }
    }

    /**
     * Builds an HTTP byte range with an inclusive end: offset 0 and size 10000 give
     * "bytes=0-9999".
     */
    private String buildRangeHeader(final long offset, final long totalsize) {
        Logger.debug(TAG, "length: " + offset + ", totalSize: " + totalsize);
        if (totalsize <= 0) {
            //total size unknown: request the whole file
            return "bytes=0-";
        }
        return "bytes=" + offset + "-" + (totalsize - 1);
    }

    /**
     * Only sets the flag; the running download notices it at its next check, and a task still in a
     * queue reports onCancel when run() starts.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * The partial data lives beside the target, e.g. "/sdcard/app.apk.tmp", so resuming depends on
     * filePath staying the same between tasks.
     */
    protected File getTempFile() {
        return new File(filePath + TEMP_SUFFIX);
    }

    public DownloadListener getListener() {
        return listener;
    }

    @Override
    public void run() {
        // A task cancelled before it started reports onCancel without onStart or the lifecycle
        // callbacks.
        if (cancelled) {//cancel in queue
            Log.w(TAG, "download file. cancel before start. url: " + url);
            listener.onCancel(this, url);
            return;
        }

        TaskLifecycleListener lifecycleListener = null;
        if (listener instanceof TaskLifecycleListener) {
            lifecycleListener = (TaskLifecycleListener) listener;
            // onTaskStart is paired with onTaskFinish in the finally block, which fires on every
            // path below, including early returns.
            lifecycleListener.onTaskStart(this, url);
        }

        try {
            listener.onStart(this, url);
            if (!UrlValidator.isValidUrl(url)) {
                listener.onFail(this, url, "invalid url: " + url);
                return;
            }

            // Verification is required but impossible without an expected checksum, so the task
            // fails before any network access.
            if (!ignoreMd5sum && ClientUtils.isEmpty(md5sum)) {
                final String failMessage = "md5sum[" + md5sum + "] invalid when ignoreMd5sum == false, url: " + url;
                listener.onFail(this, url, failMessage);
                return;
            }
            /* if md5 correct, return. */
            if (!ignoreMd5sum && checkMd5(new File(filePath))) {
                //file already download. return
                Log.w(TAG, "file already download complete. url: " + url);
                listener.onSuccess(this, url, filePath);
                return;
            }

            // The loop stops at the first success, on cancellation, or after maxRetries attempts;
            // onRetry receives the zero-based attempt number, so the first attempt reports 0.
            for (int retries = 0; !cancelled && retries < maxRetries; ++retries) {
                if (listener instanceof ExtendedDownloadListener) {
                    ((ExtendedDownloadListener) listener).onRetry(this, url, retries);
                }

                //download file.
                succeeded = performDownload();
                if (succeeded) {
                    break;
                }
                // A cancelled attempt is not logged as a failure, since the loop exits on the next
                // condition check.
                if (!cancelled) {
                    Log.w(TAG, "download file failed times: " + (retries + 1) + ", try download again. url: "
                            + url);
                }
            }

            /* download task cancelled. */
            if (cancelled) {
                Log.w(TAG, "download file. cancel. url: " + url);
                listener.onCancel(this, url);
                return;
            }

            if (succeeded) {
                // Clears the error recorded by earlier failed attempts so a successful task
                // carries no stale message.
                recordError("");
                listener.onSuccess(this, url, filePath);
            } else {
                listener.onFail(this, url, failMessage);
            }
        } finally {
            // Cleared last so isRunning() stays true until every outcome callback has been made.
            running = false;
            if (null != lifecycleListener) {
                lifecycleListener.onTaskFinish(this, url);
            }
        }
    }

    public Object getTag() {
        return tag;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTaskName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunning() {
        return running;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Optional interface a listener can add to be told when a task begins and ends work, separate
     * from the download outcome.
     */
    interface TaskLifecycleListener {
        void onTaskStart(DownloadTaskBase task, String url);

        void onTaskFinish(DownloadTaskBase task, String url);
    }

    /**
     * Adds per-attempt detail on top of DownloadListener; performDownload and run only call these
     * when the listener implements this type.
     */
    interface ExtendedDownloadListener extends DownloadListener {
        void onRetry(DownloadTaskBase task, String url, int times);

        void onIoError(DownloadTaskBase task, String url, IOException e);

        void onHttpError(DownloadTaskBase task, String url, int statusCode, String message);

        void onFileError(DownloadTaskBase task, String url, String message);

        void onFileNotFound(DownloadTaskBase task, String url, FileNotFoundException e);
    }

    /**
     * Core callbacks every task listener must handle; exactly one of onSuccess, onFail or onCancel
     * ends each run once onStart or the early cancel check has been reached.
     */
    interface DownloadListener {
        void onStart(DownloadTaskBase task, String url);

        void onProgress(DownloadTaskBase task, String url, long currentSize, long totalSize);

        void onSuccess(DownloadTaskBase task, String url, String filePath);

        void onFail(DownloadTaskBase task, String url, final String reason);

        void onCancel(DownloadTaskBase task, String url);
    }

    /**
     * Adapts the task callbacks to the public observer types, dropping the task argument; the
     * extended events are forwarded only when the observer also implements DownloadEventListener.
     */
    private static class CallbackAdapter implements ExtendedDownloadListener {
        protected DownloadObserver listener;
        protected DownloadEventListener eventListener;

        /**
         * Also receives the DownloadEventListener passed by the second public constructor, which
         * is why the cast below can recover the event interface from the same object.
         */
        public CallbackAdapter(final DownloadObserver listener) {
            this.listener = listener;
            if (listener instanceof DownloadEventListener) {
                this.eventListener = (DownloadEventListener)listener;
            }
        }

        @Override
        public void onRetry(DownloadTaskBase task, String url, int times) {
            if (null != eventListener) {
                eventListener.onRetry(url, times);
            }
        }

        @Override
        public void onIoError(DownloadTaskBase task, String url, IOException e) {
            if (null != eventListener) {
                eventListener.onIoError(url, e);
            }
        }

        @Override
        public void onHttpError(DownloadTaskBase task, String url, int statusCode, String message) {
            if (null != eventListener) {
                eventListener.onHttpError(url, statusCode, message);
            }
        }

        @Override
        public void onFileError(DownloadTaskBase task, String url, String message) {
            if (null != eventListener) {
                eventListener.onFileError(url, message);
            }
        }

        @Override
        public void onFileNotFound(DownloadTaskBase task, String url, FileNotFoundException e) {
            if (null != eventListener) {
                eventListener.onFileNotFound(url, e);
            }
        }

        @Override
        public void onProgress(DownloadTaskBase task, String url, long currentSize, long totalSize) {
            if (null != listener) {
                listener.onDownloadProgress(url, currentSize, totalSize);
            }
        }

        @Override
        public void onCancel(DownloadTaskBase task, String url) {
            if (null != listener) {
                listener.onDownloadCancel(url);
            }
        }

        @Override
        public void onStart(DownloadTaskBase task, String url) {
            if (null != listener) {
                listener.onDownloadStart(url);
            }
        }

        @Override
        public void onSuccess(DownloadTaskBase task, String url, String filePath) {
            if (null != listener) {
                listener.onDownloadSuccess(url, filePath);
            }
        }

        @Override
        public void onFail(DownloadTaskBase task, String url, final String reason) {
            if (null != listener) {
                listener.onDownloadFail(url, reason);
            }
        }
    }

    /**
     * Parses an HTTP Content-Range value such as "bytes 4096-9999/10000" into unit "bytes", first
     * 4096, last 9999 and completeLength 10000; numeric fields stay 0 when absent.
     */
    static class ContentRange {
        public String unit;
        public long firstBytePos;
        public long lastBytePos;
        public long completeLength;
        public boolean unknownLength = false;
        public String otherResponse;
        /**
         * Leaves every field at its default, matching the result of parsing an empty header.
         */
        ContentRange(){}

        ContentRange(final String value) {
            if (ClientUtils.isEmpty(value)) {
                return;
            }
            String s = value.trim();
            int index = s.indexOf(' ');
            unit = s.substring(0, index);
            // The unit precedes the first space, so a value with no space at all is not handled by
            // this parser.
            s = s.substring(index).trim();

            index = s.indexOf('/');
            if (-1 == index) {
                // A value with no "/" is kept as raw text and treated as having an unknown length.
                otherResponse = s;
                unknownLength = true;
                return;
            }
            String range = s.substring(0, index).trim();
            String lengthStr = s.substring(index + 1).trim();
            if (!range.contains("*")) {
                index = range.indexOf('-');
                firstBytePos = Long.parseLong(range.substring(0, index));
                // An open-ended range like "500-" leaves lastBytePos at 0.
                if (index != (range.length() - 1)) {
                    this.lastBytePos = Long.parseLong(range.substring(index + 1));
                }
            }
            if (lengthStr.contains("*")) {
                unknownLength = true;
            } else {
                completeLength = Long.parseLong(lengthStr);
            }
        }

        @Override
        public String toString() {
            return "unit: " + unit + ", first: " + firstBytePos + ", last: " + lastBytePos + ", completeLength: " +
                    completeLength + ", unknowCompleteLength: " + unknownLength  + ", otherResp: " + otherResponse;
        }
    }
}
