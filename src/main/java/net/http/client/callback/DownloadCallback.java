package net.http.client.callback;

/**
 * What HttpDownloader reports, on the main thread. Each method does nothing unless overridden.
 */
public abstract class DownloadCallback<T> {

    public void onProgress(long total, long current) {
        // nothing by default
    }

    /**
     * errorNo is the HTTP status, or 0 when no answer came.
     */
    public void onFailure(Throwable throwable, int errorNo, String strMsg) {
        // nothing by default
    }

    public void onSuccess(T t) {
        // nothing by default
    }
}
