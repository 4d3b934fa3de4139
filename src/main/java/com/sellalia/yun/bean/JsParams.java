/*
 * Gson target for the JSON string the page passes to jsCallNative; type selects the action and
 * data holds its arguments, with fields filled by name from the JSON keys.
 */
package com.sellalia.yun.bean;

/**
 * js交互参数
 */
public class JsParams {
    private DataBean data;
    private int type;

    public DataBean getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Arguments of a page request. methodName names the JavaScript callback to invoke. zqdm,
     * positionKind and isCovered select the holding in findHolding. exchangeNum is the market
     * number used for the quote request.
     */
    public static class DataBean {
        private int exchangeNum;//交易市场
        private int positionKind;//持仓类型
        private int isCovered;//1备兑，0普通
        private String zqdm;//期权合约代码
        private String methodName;//回调方法名

        public int getExchangeNum() {
            return exchangeNum;
        }

        public int getIsCovered() {
            return isCovered;
        }

        public String getMethodName() {
            return methodName;
        }

        public int getPositionKind() {
            return positionKind;
        }

        public String getZqdm() {
            return zqdm;
        }

        public void setExchangeNum(int exchangeNum) {
            this.exchangeNum = exchangeNum;
        }

        public void setIsCovered(int isCovered) {
            this.isCovered = isCovered;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public void setPositionKind(int positionKind) {
            this.positionKind = positionKind;
        }

        public void setZqdm(String zqdm) {
            this.zqdm = zqdm;
        }
    }
}
