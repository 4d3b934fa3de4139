package app.stockdata;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Cordova 插件（res/xml/config.xml 中的 QueryPlugin）：页面 cordova.exec(成功, 失败, "QueryPlugin", 编号, 参数)
 * 的编号与参数以 QueryResult 发到 EventBus，由打开的网页页面处理（1 涨跌排行 … 16 打开网页 …）。
 * 编号不是数字时返回 false，Cordova 向页面报无效操作。
 */
public class QueryPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        int code;
        try {
            code = Integer.parseInt(action);
        } catch (NumberFormatException e) {
            return false;
        }
        EventBus.getDefault().post(new QueryResult(code, args));
        callbackContext.success();
        return true;
    }
}
