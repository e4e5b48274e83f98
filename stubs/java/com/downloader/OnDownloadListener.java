// Part of the PRDownloader replacement (no registry serves PRDownloader at the called version).
package com.downloader;

/** Called on the main thread once a download ends. */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
