/*
 * Generic callback: onSuccess receives a result of type T, while onError carries no detail.
 */
package callback;

public interface DataCallback<T> {
    void onSuccess(T data);
    void onError();
}
