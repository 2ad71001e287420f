package net.http.client;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.http.client.callback.DownloadCallback;

/**
 * Downloads a URL into a file on a background thread and reports on the main thread.
 */
public class HttpDownloader {

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * With resume, a file that is there already is continued with a Range request; a server that
     * has no more of it answers 416, reported as onFailure with errorNo 416.
     */
    public void download(final String url, final String path, final boolean resume, final DownloadCallback<File> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                HttpURLConnection conn = null;
                try {
                    long done = resume && file.exists() ? file.length() : 0;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (done > 0) {
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        fail(new IOException("HTTP " + code), code);
                        return;
                    }
                    if (code == HttpURLConnection.HTTP_OK) {
                        done = 0;
                    }
                    final long total = done + conn.getContentLengthLong();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file, done > 0);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        final long current = done;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(total, current);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    fail(e, 0);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            private void fail(final Throwable throwable, final int errorNo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(throwable, errorNo, throwable.getMessage());
                    }
                });
            }
        }).start();
    }
}
