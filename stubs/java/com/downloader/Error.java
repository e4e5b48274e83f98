// Part of the PRDownloader replacement (no registry serves PRDownloader at the called version):
// why a download failed.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;

    Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    /** The server answered with an HTTP error status. */
    public boolean isServerError() {
        return serverError;
    }

    /** The connection or the file writing failed. */
    public boolean isConnectionError() {
        return connectionError;
    }
}
