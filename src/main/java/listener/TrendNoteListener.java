/*
 * Callback receiving TrendData on one method and a String on the other.
 */
package listener;

import com.sellalia.common.bean.TrendData;

public interface TrendNoteListener {

    void onTrendData(TrendData trendData);

    void onNote(String wzt);
}
