/*
 * Callback receiving an Hq46Bean together with a success flag.
 */
package listener;

import com.sellalia.common.bean.Hq46Bean;

public interface Hq46Listener {

    void onHq46(Hq46Bean hq46Bean, boolean isSuccess);
}
