/*
 * Callback receiving a success flag and the KLineData it applies to.
 */
package listener;

import com.sellalia.common.bean.KLineData;

public interface KLineListener {

    void onKLine(boolean success, KLineData kLineData);
}
