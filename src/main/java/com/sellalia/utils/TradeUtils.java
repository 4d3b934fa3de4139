/*
 * Static helpers for trade screens: local IP selection, position sorting and selection, sort-icon
 * state, reconnect-failure navigation, restoring the push menu from stored JSON, income formatting
 * and a phone-number permission dialog. Sorting is driven by a header map of column key to order
 * code. setMapValue marks one entry by its position, sortPositions copies the first non -1 entry
 * into the static sortColumn and sortOrder, and the comparator reads those fields while
 * Collections.sort runs. updateSortIcons uses the same codes on icon tags: 1 for descending, 0 for
 * ascending.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import core.trade.client.net.QueryResponse;
import client.quote.common.frame.net.tcp.Connection;
import client.quote.common.frame.net.tcp.TcpConnection;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.service.ActivityTracker;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 交易中的一些公共方法抽取
 */

public class TradeUtils {

    private static int sortColumn = -1; // 排序的列，-1 表示不排序
    private static int sortOrder = -1; // 排序方式 0代表升序 1代表降序，-1 不排序


    /**
     * IPv4 地址格式
     */
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    public static String getLocalIp(Connection mConnection) {
        //使用IPV4
        String localIp = DeviceUtils.getLocalIp(true);
        if (mConnection != null) {
            TcpConnection connection = (TcpConnection) mConnection;
            String address = connection.getAddress();
            Logger.logInfo("IP地址>>>当前连接的IP地址>>>" + address);
            if (!TextUtils.isEmpty(address)) {
                address = address.substring(0, address.lastIndexOf(":"));
                //判断连接交易返回的IP是符合IPV4
                if (!IP_PATTERN.matcher(address).matches()) {
                    //不符合改变为IPV6
                    localIp = DeviceUtils.getLocalIp(false);
                }
            }
        }
        Logger.logInfo("IP地址>>>获取的本地IP地址>>>" + localIp);
        //返回本地IP地址
        return localIp;
    }

    // 将 double 转换为 String 再相乘，保留精度
    public static double multiplyDouble(double value1, double value2) {
        // String.valueOf gives the shortest decimal text of each double, so 0.1 × 3 returns 0.3
        // instead of 0.30000000000000004; NaN or infinite inputs make the BigDecimal constructor
        // throw NumberFormatException.
        BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(value1));
        BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(value2));
        BigDecimal product = bigDecimal1.multiply(bigDecimal2);
        return product.doubleValue();
    }

    /**
     * 通用：判断自选信息与持仓是否为同一商品
     *
     * @param xz 自选信息
     * @param cc 持仓信息
     * @return 代码、类型和标志都相同时返回true
     */
    public static boolean isSameHolding(ZxStockInfo xz, PositionInfo cc) {
        return TextUtils.equals(xz.zqdm, cc.hydm) &&
                xz.openType == cc.type &&
                xz.bdFlag == cc.bdFlag;
    }

    /**
     * 处理交易重连失败（事件类型7）后跳转的步骤
     *
     * @param event 事件
     */
    public static void handleTradeReconnect(AppEvent event) {
        // Only event type 7 acts, and only when the app holds a main activity, which is cast to
        // QLMainActivity. On its tab 3 it switches to tab 0 and finishes the current activity
        // unless that is the main one; otherwise, a current SubMainActivity on checked id 4 moves
        // to tab 2 on the UI thread.
        if (event.getType() == 7) {
            Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
            Activity mainActivity = QlMobileApp.getInstance().mainActivity;
            Logger.logInfo("tradeReconnectFailLoginOut>>>交易连接失败,跳转到登录页面");
            if (mainActivity != null) {
                QLMainActivity main = (QLMainActivity) mainActivity;
                if (main.tabIndex == 3) {
                    main.switchTab(0);
                    //交易嵌套不需要finish 否则都需要
                    if (!(currentActivity instanceof QLMainActivity)) {
                        currentActivity.finish();
                    }
                } else if (currentActivity instanceof SubMainActivity) {
                    SubMainActivity subMainActivity = (SubMainActivity) currentActivity;
                    if (subMainActivity.checkedId == 4) {
                        //在UI线程切换到下标为2的tab
                        subMainActivity.runOnUiThread(() -> subMainActivity.onCheckedChanged(subMainActivity.bottomMenuGroup, 2));
                    }
                }
            }
        }
    }

    /**
     * 设置推送菜单
     */
    public static void refreshTxbjMenu() {
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        // The stored copy is read only when the in-memory menu is missing or empty, and it is
        // adopted only when its parsed list has entries.
        if (qlMobileApp.mTMenu == null || qlMobileApp.mTMenu.menuList.isEmpty()) {
            Log.i("notifyExp", "notifyExp>>>setTxbjMenu>>>qlMobileApp.mTMenu.menuList:" + (qlMobileApp.mTMenu == null ? null : qlMobileApp.mTMenu.menuList));
            Log.i("notifyExp", "notifyExp>>>setTxbjMenu>>>qlMobileApp.mTMenu.menuList1:" + qlMobileApp.spUtils.getString("txbj_menu"));
            Gson g = new Gson();
            TMenu mTMenu = g.fromJson(qlMobileApp.spUtils.getString("txbj_menu"), TMenu.class);
            if (mTMenu != null && !mTMenu.menuList.isEmpty()) {
                qlMobileApp.mTMenu = mTMenu;
                Log.i("notifyExp", "notifyExp>>>setTxbjMenu>>>qlMobileApp.mTMenu.menuList2:" + qlMobileApp.mTMenu.menuList);
            }
        }
    }

    /**
     * 将字段2134与字段2122的数值之和格式化
     *
     * @param mQueryResponse 查询结果
     */
    public static String formatIncome(QueryResponse mQueryResponse) {
        // Empty field texts count as 0. If field 2134 fails to parse it counts as 0, but if field
        // 2122 fails the addition is skipped and only 2134 remains: "12.5" and "abc" give 12.5.
        float sgbz = 0f, kbhz;
        try {
            if (StringUtils.isNotEmpty(mQueryResponse.getString(2134))) {
                sgbz = Float.parseFloat(mQueryResponse.getString(2134));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (StringUtils.isNotEmpty(mQueryResponse.getString(2122))) {
                kbhz = Float.parseFloat(mQueryResponse.getString(2122));
            } else {
                kbhz = 0f;
            }
            sgbz = sgbz + kbhz;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NumberFormatter.formatFloat(sgbz, 0, 2);
    }

    /**
     * 对持仓列表数据进行排序
     *
     * @param positionList 持仓列表
     */
    public static void sortPositions(List<PositionInfo> positionList, Map<Integer, Integer> headerMaps) {
        // Both fields are reset on every call, so a null or empty list, or a map whose values are
        // all -1, leaves the sort state cleared.
        sortColumn = -1;
        sortOrder = -1;
        if (positionList == null || positionList.isEmpty()) {
            return;
        }
        // The first non -1 entry in the map's iteration order wins, so the map's ordering decides
        // the column when more than one is set.
        for (Map.Entry<Integer, Integer> entry : headerMaps.entrySet()) {
            if (entry.getValue() != -1) {
                sortColumn = entry.getKey();
                sortOrder = entry.getValue();
                break;
            }
        }
        if (sortColumn == -1 && sortOrder == -1) {
            return; // 全为-1，无需排序
        }
        // Keys 22, 34, 40 and 32 sort by hydm, sjcc, CBJ and fdyk parsed as doubles; any other key
        // treats every pair as equal. Collections.sort is stable, so equal items keep their
        // original order.
        Collections.sort(positionList, (p1, p2) -> {
            switch (sortColumn) {
                case 22:
                    if (!p1.hydm.equals(p2.hydm)) {
                        return compareNumericStrings(p1.hydm, p2.hydm);
                    } else {
                        return defaultCompare(p1, p2);
                    }
                case 34:
                    if (!p1.sjcc.equals(p2.sjcc)) {
                        return compareNumericStrings(p1.sjcc, p2.sjcc);
                    } else {
                        return defaultCompare(p1, p2);
                    }
                case 40:
                    if (!p1.CBJ.equals(p2.CBJ)) {
                        return compareNumericStrings(p1.CBJ, p2.CBJ);
                    } else {
                        return defaultCompare(p1, p2);
                    }
                case 32:
                    if (!p1.fdyk.equals(p2.fdyk)) {
                        return compareNumericStrings(p1.fdyk, p2.fdyk);
                    } else {
                        return defaultCompare(p1, p2);
                    }
                default:
                    return 0;
            }
        });
    }

    /**
     * 1 negates the result for descending and 0 keeps it ascending. A value that does not parse
     * sets sortOrder to -1, so that pair and every later comparison in the same sort return 0
     * until sortPositions reloads the order from the map.
     */
    private static int compareNumericStrings(String str1, String str2) {
        int cmp = 0;
        try {
            cmp = Double.compare(Double.parseDouble(str1), Double.parseDouble(str2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            //解析失败后不再排序
            sortOrder = -1;
        }
        if (sortOrder == 1) {
            return -cmp;
        } else if (sortOrder == 0) {
            return cmp;
        } else {
            return 0;
        }
    }

    public static int findSelectedIndex(List<PositionInfo> positions) {
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i).isSelected) {
                return i;
            }
        }
        return -1; // Return -1 if no selection is found
    }

    /**
     * Index -1, an index at or past the end, or a null or empty list gives null.
     */
    public static PositionInfo getPositionAt(List<PositionInfo> positions, int index) {
        if (positions != null && !positions.isEmpty() && index != -1 && index < positions.size()) {
            return positions.get(index);
        }
        return null; // Return null if positions list is empty or index is out of bounds
    }


    /**
     * Finds the entry in newData with the same hydm, type and bdFlag as positions[index], such as
     * an index from findSelectedIndex applied to a refreshed list. The index must name an existing
     * entry, or positionInfo is null and the loop throws once newData has an element; no match
     * gives -1.
     */
    public static int findMatchingIndex(List<PositionInfo> positions, List<PositionInfo> newData, int index) {
        PositionInfo positionInfo = getPositionAt(positions, index);
        for (int i = 0; i < newData.size(); i++) {
            PositionInfo info = newData.get(i);
            if (TextUtils.equals(info.hydm, positionInfo.hydm) &&
                    info.type == positionInfo.type &&
                    info.bdFlag == positionInfo.bdFlag
            ) {
                return i;
            }
        }
        return -1;
    }

    private static int defaultCompare(PositionInfo p1, PositionInfo p2) {
        //如果数据都相等,默认排序 保持原顺序
        return 0;
    }

    /**
     * 选中位置设为排序方式，其余位置设为-1
     */
    public static void setMapValue(Map<Integer, Integer> map, int selectedIndex, int orderIndex) {
        // selectedIndex counts entries in iteration order, not map keys. With an insertion-ordered
        // map {22, 34, 40, 32}, setMapValue(map, 1, 0) sets key 34 to 0 and the rest to -1, so
        // sortPositions then sorts by sjcc ascending.
        int index = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (index == selectedIndex) {
                entry.setValue(orderIndex); // 将排序顺序应用到选中的元素
            } else {
                entry.setValue(-1); // 其他位置设为-1
            }
            index++;
        }
    }

    /**
     * Each icon's tag must already hold an Integer. Only the selected icon's tag changes: -1 and 0
     * go to 1 (down arrow), and 1 goes to 0 (up arrow), so a first tap sorts descending and later
     * taps alternate. Hidden icons keep their tags, so returning to a column continues from its
     * last order.
     */
    public static void updateSortIcons(int selectedIndex, LinkedList<ImageView> sortIcons) {
        for (int i = 0; i < sortIcons.size(); i++) {
            ImageView imageView = sortIcons.get(i);
            if (i != selectedIndex) {
                imageView.setVisibility(View.GONE); // 将所有未选中的图标隐藏
            } else {
                imageView.setVisibility(View.VISIBLE); // 确保选中的图标可见
                // 标签：-1 未排序，1 降序，0 升序
                int tag = (Integer) imageView.getTag();
                if (tag == -1) {
                    imageView.setTag(1);
                    imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(R.mipmap.position_sort_down));
                } else if (tag == 1) {
                    imageView.setTag(0);
                    imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(R.mipmap.position_sort_up));
                } else if (tag == 0) {
                    imageView.setTag(1);
                    imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(R.mipmap.position_sort_down));
                }
            }
        }
    }

    //提示需要手机号信息权限
    public static void showAgreementDialog(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip_info_agree, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView tvMsg1 = view.findViewById(R.id.tv_msg1);
        TextView tvMsg2 = view.findViewById(R.id.tv_msg2);
        TextView tvMsg3 = view.findViewById(R.id.tv_msg3);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        tvTitle.setText("需要手机号信息权限才能正常使用");
        tvMsg.setVisibility(View.GONE);
        tvMsg1.setText("应监管要求,我们需要获取你的手机号信息,否则将影响您的正常交易.");
        tvMsg1.setPadding(40, 0, 40, 20);
        tvMsg2.setVisibility(View.GONE);
        tvMsg3.setVisibility(View.GONE);

        // The dialog is non-cancelable, so back presses and outside taps do not close it; the
        // confirm button's dismiss closes it. The 50 left and right view spacing and the message
        // padding are in pixels.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.dialog_translucent);
        mBuilder.setCancelable(false);
        AlertDialog dialog = mBuilder.create();
        dialog.setView(view, 50, 0, 50, 0);
        dialog.show();

        btnConfirm.setOnClickListener(v -> dialog.dismiss());
    }
}
