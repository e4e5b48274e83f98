// Replacement for PRDownloader, which no registry serves at the version the app calls: a small
// working downloader. download(url, dir, file).build().start(listener) fetches the URL into
// dir/file on a background thread and reports on the main thread.
package com.downloader;

public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
