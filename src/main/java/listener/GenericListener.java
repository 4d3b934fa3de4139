/*
 * One-method callback that receives a single value of type T.
 */
package listener;

public interface GenericListener<T> {

    void onValue(T t);
}
