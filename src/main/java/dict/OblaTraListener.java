/*
 * Listener for an empty result, a count, progress against a maximum, and OblaTraResp data.
 */
package dict;

import com.sellalia.common.bean.OblaTraResp;

public interface OblaTraListener {
    void onEmpty();

    void onCount(int size);

    void onProgress(int progress, int max);

    void onData(OblaTraResp stockCodeResp);
}
