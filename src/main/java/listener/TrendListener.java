/*
 * Callback that receives a single TrendData value.
 */
package listener;

import com.sellalia.common.bean.TrendData;

public interface TrendListener {

    void onTrend(TrendData trend);
}
