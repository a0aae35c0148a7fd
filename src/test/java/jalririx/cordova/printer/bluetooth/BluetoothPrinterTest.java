/*
 * Robolectric tests that run the plugin against a shadowed BluetoothDevice whose sockets copy
 * written bytes into a shared buffer. The tests decode that buffer as GBK and match the receipt
 * text against a regex. Other tests call PrintPOSHelper directly on an in-memory stream to check
 * optional rows. Each execute call resets the shadow's static state first.
 */
package jalririx.cordova.printer.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPrinterTest.Printer.class)
public class BluetoothPrinterTest {
    /**
     * Uses single quotes and unquoted keys, which both org.json and Gson's fromJson accept.
     * vipMobile and integral are absent, while vipName and hasMoney are empty.
     */
    static final String TICKET = "{storename:'好又多',orderId:'NO1',createtime:'2026-12-16',operator:'Ann',goods:["
            + "{product_name:'苹果',prc:'12.00',discPrice:'10.80',qty:'2',amt:'21.60'},{product_name:'T',prc:'5',discPrice:'5',"
            + "qty:'1',amt:'5'}],totalPrice:'26.60',preferentialPrice:'2.40',pay_amt:'50',change_amt:'10',"
            + "accts:'Cash',vipName:'',hasMoney:''}";
    static final String LINE = "-".repeat(32);

    /** Robolectric's socket, its output kept; closed when unreachable. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        /**
         * These are static because Robolectric creates the shadow instances itself, so tests
         * configure it through class state.
         */
        static boolean unreachable;
        static ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            if (unreachable) {
                // A socket closed here makes connect fail, and reportsFailures expects the message
                // "socket closed".
                socket.close();
            }
            // Bulk writes are redirected into received, so the printed bytes can be inspected.
            shadowOf(socket).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(byte[] b, int off, int len) {
                    received.write(b, off, len);
                }
            });
            return socket;
        }
    }

    static PluginResult execute(String action, boolean unreachable) throws Exception {
        Printer.unreachable = unreachable;
        Printer.received.reset();
        // A one-element array lets the anonymous callback store its result, since captured locals
        // must be effectively final.
        PluginResult[] result = new PluginResult[1];
        // The result stays null unless success or error is sent.
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        };
        JSONArray args = new JSONArray("['00:11:22:AA:BB:CC'," + TICKET + "]");
        // Checks that execute returns true only for the printPOSTicket action.
        assertEquals(action.equals("printPOSTicket"), new BluetoothPrinter().execute(action, args, callback));
        return result[0];
    }

    @Test
    public void printsReceipt() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), execute("printPOSTicket", false).getStatus());
        String text = Printer.received.toString("GBK");
        // (?s) lets . match newlines. The tail pattern matches a yyyy-MM-dd HH:mm:ss print time.
        assertTrue(text, text.matches("(?s).*好又多.*\nNO1\n" + LINE + "\n2026-12-16\nAnn\n" + LINE + ".*\n苹果\n12.00\t10.80\t2\t21.60.*"
                + "\nT\n5\t5\t1\t5\n" + LINE + "\n26.60\n2.40\n\n40.00\nCash50\n10\n" + LINE + "\n\n[-\\d]{10} [:\\d]{8}\n.*"));
    }

    /**
     * Prints without a socket.
     */
    static String print(String ticket) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PrintPOSHelper().print(out, new Gson().fromJson(ticket, SalesTicket.class));
        return out.toString("GBK");
    }

    @Test
    public void printsOptionalRowsOnlyWhenGiven() throws Exception {
        // With an empty orderId, a NUL byte is expected right before the separator line.
        assertTrue(print(TICKET.replace("NO1", "")).contains("\0\n" + LINE));
        String vip = TICKET.replace("vipName:''", "vipName:'Li',vipMobile:'138',integral:'88'");
        // With a member name but empty hasMoney, the name and mobile lines print but integral does
        // not.
        assertTrue(print(vip).contains("\n10\n\nLi\n138\n" + LINE));
        // Setting hasMoney adds both the money and integral lines.
        assertTrue(print(vip.replace("hasMoney:''", "hasMoney:'100'")).contains("\nLi\n138\n100\n88\n" + LINE));
    }

    @Test
    public void reportsFailures() throws Exception {
        PluginResult result = execute("printPOSTicket", true);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("socket closed", result.getStrMessage());
        // An unknown action sends no result, so execute returns null. That same call also reset
        // received, so a size of zero shows nothing was written.
        assertNull(execute("printLabel", false));
        assertEquals(0, Printer.received.size());
    }
}
