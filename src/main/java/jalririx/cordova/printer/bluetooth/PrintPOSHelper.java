/*
 * Renders a sales ticket as printer command bytes and text, written to the stream passed to print.
 * print resets the printer and writes the store name as a bold title. It then switches to the
 * default font and left alignment and writes the ticket rows between dashed separators: order,
 * goods, amounts, an optional VIP block and the print time, then feeds paper. Every helper writes
 * to the shared mmOutputStream field, so print must store the stream before any of them runs. All
 * text is encoded as GBK.
 */
package jalririx.cordova.printer.bluetooth;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PrintPOSHelper {
    /**
     * Line width in characters; it sets the length of the dashed separator and the spare width
     * that getSpacing shares between columns.
     */
    int totalchars = 32;
    int defaultsize = 8;
    OutputStream mmOutputStream;

    private static final String CHARSET = "GBK";


    public void print(OutputStream outputStream, SalesTicket info) throws IOException {
        // Stored first so that every helper below writes to the same stream, in the order the
        // ticket is printed.
        mmOutputStream = outputStream;
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = simpleDateFormat.format(date);
        printInit();
        printTitle(info.getStorename(), 10, 1);
        setDefaultFontAlign();
        if (info.getOrderId() != null && !"".equals(info.getOrderId())) {
            printNewRow("" + info.getOrderId());
        }
        printLine();
        printNewRow("" + info.getCreatetime());
        printNewRow("" + info.getOperator());
        printLine();
        printGoodsTitle();
        List<GoodsInfo> goods = info.getGoods();
        for (int k = 0; k < goods.size(); k++) {
            printGoods(goods.get(k));
        }
        printLine();
        printNewRow("" + info.getTotalPrice());
        printNewRow("" + info.getPreferentialPrice());
        printNewRow("");
        // Amount actually paid is pay minus change, e.g. "100" and "12.5" give "87.50"; both
        // values must parse as doubles or Double.valueOf throws.
        printNewRow("" + String.format("%.2f", Double.valueOf(info.getPay_amt()) - Double.valueOf(info.getChange_amt())));
        printNewRow(info.getAccts() + "" + info.getPay_amt());
        printNewRow("" + info.getChange_amt());
        if (info.getVipName() != null && !"".equals(info.getVipName())) {
            //表示是VIP
            printVipInfo(info);
        }
        printLine();
        printNewRow("");
        printNewRow("" + format);
        setDefaultFontAlign();
        // feed paper before cutting
        printFeed(180);
    }

    void printVipInfo(SalesTicket info) throws IOException {
        printNewRow();
        printNewRow("" + info.getVipName());
        printNewRow("" + info.getVipMobile());
        //表示有充值
        if (info.getHasMoney() != null && !"".equals(info.getHasMoney())) {
            printNewRow("" + info.getHasMoney());
            printNewRow("" + info.getIntegral());
        }
    }

    void printNewRow() throws IOException {
        printNewRow("");
    }

    /**
     * The line feed is written before the text, so each row starts on a fresh line and the last
     * row is only ended by the next write.
     */
    void printNewRow(String str) throws IOException {
        mmOutputStream.write(new byte[]{0x0a});
        mmOutputStream.write(str.getBytes(CHARSET));
    }

    /**
     * The count is cast to a byte, so values above 255 wrap; 180 fits. The trailing 0x0A adds one
     * more line feed.
     */
    void printFeed(int i) throws IOException {
        // ESC J n: print and feed paper n units
        byte[] p = new byte[]{0x1B, 0X4A, (byte) i, 0x0A};

        mmOutputStream.write(p);
    }

    void printLine() throws IOException {
        mmOutputStream.write(new byte[]{0x0a});
        mmOutputStream.write("-".repeat(totalchars).getBytes(CHARSET));
    }

    /**
     * ESC @ resets the printer to its defaults, which is why it comes before any font or alignment
     * commands.
     */
    void printInit() throws IOException {
        mmOutputStream.write(new byte[]{0x1B, 0x40});
        mmOutputStream.write(new byte[]{});
    }

    /**
     * Size and alignment stay in effect after the title until setDefaultFontAlign changes them,
     * while bold is switched off right after the title text.
     */
    void printTitle(String title, Integer fontsize, Integer align) throws IOException {
        byte[] fonts = BluetoothPrinter.selFontSize(fontsize);
        byte[] aligns = BluetoothPrinter.selAlignTitle(align);
        mmOutputStream.write(fonts);
        mmOutputStream.write(aligns);
        mmOutputStream.write(BluetoothPrinter.BOLD_ON);
        mmOutputStream.write(title.getBytes(CHARSET));
        mmOutputStream.write(BluetoothPrinter.BOLD_OFF);

    }

    /**
     * The line feed ends the title line before the font size drops back to defaultsize and
     * alignment returns to left.
     */
    void setDefaultFontAlign() throws IOException {
        byte[] bytes = new byte[]{0x0a};
        mmOutputStream.write(bytes);
        byte[] fonts = BluetoothPrinter.selFontSize(defaultsize);

        mmOutputStream.write(fonts);
        mmOutputStream.write(BluetoothPrinter.ESC_ALIGN_LEFT);
    }

    void printGoodsTitle() throws IOException {
        byte[] bytes = new byte[]{0x0a};
        List<String> fields = new ArrayList<String>();
        fields.add("");
        fields.add("");
        fields.add("");
        fields.add("");
        List<byte[]> byte_data = new ArrayList<>();
        byte_data.add(BluetoothPrinter.ESC_ALIGN_LEFT);
        byte_data.add(bytes);
        byte_data.add(getColumn(fields, 1, 1));
        byte_data.add(getColumn(fields, 2, 1));
        byte_data.add(getColumn(fields, 3, 1));
        byte_data.add(getColumn(fields, 4, 1));
        mmOutputStream.write(BluetoothPrinter.sysCopy(byte_data));
        mmOutputStream.flush();
    }

    /**
     * Spare width is split evenly between the gaps and scaled by 12 printer units per character.
     * For example, text 8 characters wide in 4 fields gives (32 - 8) / 3 = 8, then 96. Integer
     * division drops any remainder, and at least two fields are needed.
     */
    int getSpacing(List<String> fields) {
        String format_string = TextUtils.join("", fields);
        int length = totalchars - getlength(format_string);
        return (length / (fields.size() - 1)) * 12;
    }

    /**
     * Sums a width of 1 or 2 columns per character, depending on whether that character matches
     * the pattern.
     */
    int getlength(String value) {
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            String substring = value.substring(i, i + 1);
            if (substring.matches("")) {
                length += 2;
            } else {
                length += 1;
            }
        }
        return length;
    }

    /**
     * col is 1-based. Each column after the first is preceded by ESC \ with the spacing as its low
     * byte and 0 as its high byte, so a spacing above 255 is cut to its low 8 bits.
     */
    byte[] getColumn(List<String> fields, int col, int size) throws IOException {
        String field = fields.get(col - 1);
        List<byte[]> byte_data = new ArrayList<>();
        if (col > 1) {
            // ESC \ nL nH: relative horizontal print position
            byte[] sel = {0x1B, 0x5c, (byte) getSpacing(fields), 0x00};
            byte_data.add(sel);
        }
        byte[] data = field.getBytes(CHARSET);
        byte_data.add(data);
        return BluetoothPrinter.sysCopy(byte_data);
    }

    /**
     * Writes the product name on its own line, then price, discount price, quantity and amount on
     * the next line, separated by tab bytes. The output is flushed after each item.
     */
    void printGoods(GoodsInfo goodinfo) throws IOException {
        byte[] bytes = new byte[]{0x0a};
        List<byte[]> ds = new ArrayList<>();
        ds.add(BluetoothPrinter.ESC_ALIGN_LEFT);
        ds.add(bytes);
        ds.add(goodinfo.getProduct_name().getBytes(CHARSET));
        ds.add(bytes);
        ds.add(goodinfo.getPrc().getBytes(CHARSET));
        ds.add(new byte[]{0x09});
        ds.add(goodinfo.getDiscPrice().getBytes(CHARSET));
        ds.add(new byte[]{0x09});
        ds.add(goodinfo.getQty().getBytes(CHARSET));
        ds.add(new byte[]{0x09});
        ds.add(goodinfo.getAmt().getBytes(CHARSET));
        mmOutputStream.write(BluetoothPrinter.sysCopy(ds));
        mmOutputStream.flush();
    }

    /**
     * Builds one left-aligned line from the gross and total strings and writes it as a single
     * buffer before flushing.
     */
    void printGoodstotal(String gross, String total) throws IOException {
        byte[] bytes = new byte[]{0x0a};
        List<byte[]> ds = new ArrayList<>();
        ds.add(BluetoothPrinter.ESC_ALIGN_LEFT);
        ds.add(bytes);


        ds.add("".getBytes(CHARSET));
        ds.add(new byte[]{});
        ds.add(gross.getBytes(CHARSET));
        ds.add(new byte[]{});
        ds.add(total.getBytes(CHARSET));
        mmOutputStream.write(BluetoothPrinter.sysCopy(ds));
        mmOutputStream.flush();

    }
}
