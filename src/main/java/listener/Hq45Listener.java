/*
 * Callback receiving an Hq45Bean together with a success flag.
 */
package listener;

import com.sellalia.common.bean.Hq45Bean;

public interface Hq45Listener {

    void onHq45(Hq45Bean hq45, boolean isSuccess);
}
