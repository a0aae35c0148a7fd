/*
 * Holds one goods row of a ticket as strings, which Gson fills from JSON keys that match the field
 * names.
 */
package jalririx.cordova.printer.bluetooth;

class GoodsInfo {
    private String product_name;
    private String prc;
    private String discPrice;
    private String qty;
    private String amt;

    String getProduct_name() {
        return product_name;
    }

    String getPrc() {
        return prc;
    }

    String getDiscPrice() {
        return discPrice;
    }

    String getQty() {
        return qty;
    }

    String getAmt() {
        return amt;
    }
}
