/*
 * Receives one outcome per NetworkManager request: the body or a message on success, the exception
 * on failure.
 */
package app.core.net.http;

/**
 * HTTP 请求结果回调，在主线程上调用。
 */
public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure(Throwable throwable);
}
