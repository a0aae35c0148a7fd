package jalririx.cordova.printer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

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
    static final String TICKET = "{storename:'好又多',orderId:'NO1',createtime:'2026-12-16',operator:'Ann',goods:["
            + "{product_name:'苹果',prc:'12.00',discPrice:'10.80',qty:'2',amt:'21.60'},{product_name:'Tea',prc:'5',"
            + "discPrice:'5',qty:'1',amt:'5'}],totalPrice:'26.60',preferentialPrice:'2.40',pay_amt:'50',change_amt:'10',"
            + "accts:'Cash',vipName:'',hasMoney:''}";

    /** The printer: Robolectric's socket with its output captured, or closed when unreachable. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        static boolean unreachable;
        static ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            if (unreachable) {
                socket.close();
            }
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
        PluginResult[] result = new PluginResult[1];
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        };
        JSONArray args = new JSONArray("['00:11:22:AA:BB:CC'," + TICKET + "]");
        assertEquals(action.equals("printPOSTicket"), new BluetoothPrinter().execute(action, args, callback));
        return result[0];
    }

    @Test
    public void printsReceipt() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), execute("printPOSTicket", false).getStatus());
        String text = Printer.received.toString("GBK");
        for (String part : new String[]{"好又多", "苹果", "12.00", "10.80", "21.60", "26.60", "2.40", "Cash50"}) {
            assertTrue(part, text.contains(part));
        }
    }

    @Test
    public void reportsFailures() throws Exception {
        PluginResult result = execute("printPOSTicket", true);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("socket closed", result.getStrMessage());
        assertNull(execute("printLabel", false));
        assertEquals(0, Printer.received.size());
    }
}
