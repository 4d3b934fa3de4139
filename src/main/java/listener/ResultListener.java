/*
 * Callback pairing a typed onResult with an onError that receives a String.
 */
package listener;

/**
 * 通用结果回调（成功与失败）。
 *
 * T 成功结果的类型
 */
public interface ResultListener<T> {

    void onResult(T result);

    void onError(String errorInfo);
}
