/*
 * Callbacks from the position list to the panel above it: a selected row as JSON, and a group-data
 * reply.
 */
package app.options.ui;

import app.options.core.net.HqPacket;

/**
 * 持仓列表（PositionFragment）上方的下单面板：选中一行持仓时收到它的 JSON（OrderQueryInfo），
 * 组合数据（arg1 21）到达时收到应答。
 */
public interface OrderPanel {

    void onPositionSelected(String json);

    void onGroupData(HqPacket packet);
}
