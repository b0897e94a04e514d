package com.sky.clientcommon.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sky.clientcommon.FileHashUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** DownloadTask against a local HTTP server that honours Range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] data = new byte[100_000];
    private final List<String> ranges = new ArrayList<>();
    private String url;

    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = 0, to = data.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-");
                from = Integer.parseInt(p[0]);
                if (p.length > 1 && !p[1].isEmpty()) to = Math.min(to, Integer.parseInt(p[1]));
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            exchange.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, from, to - from + 1);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Recorder implements DownloadEventListener {
        String success, fail;
        int retries;
        @Override public void onRetry(String url, int times) { retries++; }
        @Override public void onIoError(String url, IOException e) { }
        @Override public void onHttpError(String url, int statusCode, String message) { }
        @Override public void onFileError(String url, String message) { }
        @Override public void onFileNotFound(String url, FileNotFoundException e) { }
        @Override public void onDownloadStart(String url) { }
        @Override public void onDownloadProgress(String url, long currentSize, long totalSize) { }
        @Override public void onDownloadSuccess(String url, String filePath) { success = filePath; }
        @Override public void onDownloadFail(String url, String reason) { fail = reason; }
        @Override public void onDownloadCancel(String url) { }
    }

    private String md5Of(byte[] bytes) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);
        return FileHashUtils.getFileHash(f);
    }

    @Test
    public void resumesFromThePartialTempFileAndChecksTheMd5() throws IOException {
        File target = new File(tmp.getRoot(), "app.apk");
        byte[] head = new byte[40_000];
        System.arraycopy(data, 0, head, 0, head.length);
        Files.write(new File(target.getPath() + DownloadTask.TEMP_SUFFIX).toPath(), head);

        Recorder recorder = new Recorder();
        new DownloadTask("app", url, target.getPath(), md5Of(data), false, data.length, recorder).run();

        assertEquals(target.getPath(), recorder.success);
        assertEquals("bytes=40000-99999", ranges.get(0));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + DownloadTask.TEMP_SUFFIX).exists());
    }

    @Test
    public void aWrongMd5FailsAfterEveryRetryAndKeepsNoFile() throws IOException {
        File target = new File(tmp.getRoot(), "bad.apk");
        Recorder recorder = new Recorder();
        new DownloadTask("app", url, target.getPath(), md5Of(new byte[]{1}), false, data.length, recorder).run();

        assertNull(recorder.success);
        assertEquals(3, recorder.retries);
        assertEquals(3, ranges.size());
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + DownloadTask.TEMP_SUFFIX).exists());
    }

    @Test
    public void anAlreadyDownloadedFileIsNotFetchedAgain() throws IOException {
        File target = new File(tmp.getRoot(), "done.apk");
        Files.write(target.toPath(), data);
        Recorder recorder = new Recorder();
        new DownloadTask("app", url, target.getPath(), md5Of(data), false, data.length, recorder).run();
        assertEquals(target.getPath(), recorder.success);
        assertEquals(0, ranges.size());
    }

    @Test
    public void aPartialFileIsNotResumedWithoutTheMd5CheckNorWhenTheServerFileChanged() throws IOException {
        File target = new File(tmp.getRoot(), "plain.apk");
        Files.write(new File(target.getPath() + DownloadTask.TEMP_SUFFIX).toPath(), new byte[]{9, 9, 9});
        new DownloadTask("app", url, target.getPath(), null, true, data.length, new Recorder()).run();
        assertEquals("bytes=0-99999", ranges.get(0));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        // the server's file is no longer the size the caller knows: the partial file is dropped
        File changed = new File(tmp.getRoot(), "changed.apk");
        File temp = new File(changed.getPath() + DownloadTask.TEMP_SUFFIX);
        Files.write(temp.toPath(), new byte[]{9, 9, 9});
        Recorder recorder = new Recorder();
        new DownloadTask("app", url, changed.getPath(), md5Of(data), false, data.length + 1, recorder).run();
        assertEquals("bytes=3-100000", ranges.get(1));
        assertNull(recorder.success);
        assertFalse(temp.exists());
        assertFalse(changed.exists());
    }
}
