/*
 * Callback contract for passing an Android Message to the implementer and for reporting an error
 * message string.
 */
package com.sellalia.common.basenew;

import android.os.Message;

public interface MessageHandler {
    void handlerMsg(Message msg);

    /*
    * 错误提示
    * */
    void showErrorMessage(String msg);
}
