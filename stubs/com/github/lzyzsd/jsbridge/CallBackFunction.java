// Stand-in for com.github.lzyzsd:jsbridge (CallBackFunction): the answer to a page message.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
