package com.sellalia.common.view;

import android.os.Message;

/**
 * 接收网络应答的页面：页面的 handler 把应答消息交给 handleMessage。
 */
public interface MessageHandler {

    void handleMessage(Message msg);
}
