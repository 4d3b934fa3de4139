// Stand-in for com.github.lzyzsd:jsbridge (BridgeHandler): handles one page message and answers
// through the callback.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
