/*
 * Callback that receives a single QQDetailList value.
 */
package listener;

import com.sellalia.common.bean.QQDetailList;

public interface QQDetailListener {

    void onDetail(QQDetailList qqDetail);
}
