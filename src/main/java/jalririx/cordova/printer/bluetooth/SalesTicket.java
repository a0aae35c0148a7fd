/*
 * Holds the receipt header, goods rows, totals and optional member fields, all as strings. Gson
 * fills them from JSON keys equal to the field names, and keys absent from the JSON stay null.
 */
package jalririx.cordova.printer.bluetooth;

import java.util.List;

class SalesTicket {
    private String storename;
    private String orderId;
    private String createtime;
    private String operator;
    /**
     * This is null when the JSON has no goods key. The getter returns this same list, not a copy.
     */
    private List<GoodsInfo> goods;
    private String totalPrice;
    private String preferentialPrice;
    private String pay_amt;
    private String change_amt;
    private String accts;
    /**
     * An empty JSON string gives "" here, which differs from the null left by an absent key.
     */
    private String vipName;
    private String vipMobile;
    private String hasMoney;
    private String integral;

    String getStorename() {
        return storename;
    }

    String getOrderId() {
        return orderId;
    }

    String getCreatetime() {
        return createtime;
    }

    String getOperator() {
        return operator;
    }

    List<GoodsInfo> getGoods() {
        return goods;
    }

    String getTotalPrice() {
        return totalPrice;
    }

    String getPreferentialPrice() {
        return preferentialPrice;
    }

    String getPay_amt() {
        return pay_amt;
    }

    String getChange_amt() {
        return change_amt;
    }

    String getAccts() {
        return accts;
    }

    String getVipName() {
        return vipName;
    }

    String getVipMobile() {
        return vipMobile;
    }

    String getHasMoney() {
        return hasMoney;
    }

    String getIntegral() {
        return integral;
    }
}
