// Part of the PRDownloader replacement (no registry serves PRDownloader at the called version):
// one download, run on its own thread with HttpURLConnection.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The file is written as dirPath/fileName.part and renamed when complete, so a failed download
 * leaves no file under the final name.
 */
public class DownloadRequest {

    private static final String TAG = "PRDownloader";

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener listener) {
        // Ids come from a counter that starts at 1, so starting the same url, folder and file name
        // again gives a new id; PRDownloader instead derives the id from those three values.
        final int id = nextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Error error = download();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    /** Returns null on success. */
    private Error download() {
        File dir = new File(dirPath);
        File part = new File(dir, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status >= 400) {
                Log.w(TAG, url + " answered " + status);
                return new Error(true, false);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(new File(dir, fileName))) {
                throw new IOException("cannot rename " + part);
            }
            Log.d(TAG, "downloaded " + url + " to " + new File(dir, fileName));
            return null;
        } catch (IOException e) {
            Log.w(TAG, "download of " + url + " failed", e);
            part.delete();
            return new Error(false, true);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
