package com.zennetra.picamera.server;

import com.sky.clientcommon.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP endpoint on the phone itself (127.0.0.1, a free port), started at launch on its
 * own thread. It answers GET / with the app's status; anything else is 404.
 */
public class LocalHttpServer {
    private static final String TAG = "LocalHttpServer";
    private static final LocalHttpServer INSTANCE = new LocalHttpServer();
    private ServerSocket serverSocket;

    public static LocalHttpServer getInstance() {
        return INSTANCE;
    }

    /** Starts listening and serves on a daemon thread; a second start does nothing. */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Logger.w(TAG, "start failed: " + e);
            return;
        }
        Logger.i(TAG, "listening on 127.0.0.1:" + serverSocket.getLocalPort());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "LocalHttpServer");
        t.setDaemon(true);
        t.start();
    }

    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    private void serve() {
        while (true) {
            ServerSocket ss;
            synchronized (this) {
                ss = serverSocket;
            }
            if (ss == null || ss.isClosed()) {
                return;
            }
            try (Socket s = ss.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                String[] parts = line == null ? new String[0] : line.split(" ");
                boolean ok = parts.length >= 2 && "GET".equals(parts[0]) && "/".equals(parts[1]);
                String body = ok ? "{\"status\":\"running\"}" : "{\"status\":\"not found\"}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(((ok ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                Logger.w(TAG, "request failed: " + e);
            }
        }
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }
}
