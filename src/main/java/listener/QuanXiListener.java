/*
 * Callback receiving a QuanXiList together with its page number.
 */
package listener;

import com.sellalia.common.bean.QuanXiList;

public interface QuanXiListener {

    void onRights(QuanXiList rights, int page);
}
