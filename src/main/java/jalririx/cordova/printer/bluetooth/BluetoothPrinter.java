/*
 * A Cordova plugin that handles only the "printPOSTicket" action. It parses the second argument
 * into a SalesTicket with Gson, opens an RFCOMM socket to the device whose address is the first
 * argument, connects, and passes the socket's output stream to PrintPOSHelper. The static helpers
 * build printer command bytes.
 */
package jalririx.cordova.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class BluetoothPrinter extends CordovaPlugin {
    /**
     * The standard Bluetooth Serial Port Profile UUID.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false tells Cordova the action is unknown, and no callback is sent.
        if (!"printPOSTicket".equals(action)) {
            return false;
        }
        // Parsing happens before any socket is opened, so malformed arguments throw JSONException
        // out of execute rather than reaching the error callback.
        SalesTicket ticket = new Gson().fromJson(args.getJSONObject(1).toString(), SalesTicket.class);
        try (BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(args.getString(0))
                .createRfcommSocketToServiceRecord(SPP_UUID)) {
            // Any IOException from connecting or printing goes to the error callback, and
            // try-with-resources closes the socket in both cases.
            socket.connect();
            new PrintPOSHelper().print(socket.getOutputStream(), ticket);
        } catch (IOException e) {
            callbackContext.error(e.getMessage());
            return true;
        }
        callbackContext.success();
        return true;
    }

    // GS ! n: double width and height above the default size 8
    static byte[] selFontSize(int size) {
        // For example, size 12 gives 0x11 and size 8 gives 0x00.
        return new byte[]{0x1D, 0x21, (byte) (size > 8 ? 0x11 : 0x00)};
    }

    static byte[] selAlignTitle(int align) {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /**
     * Concatenates the arrays in list order. An empty list gives an empty array, and a null
     * element throws NullPointerException.
     */
    static byte[] sysCopy(List<byte[]> srcArrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] src : srcArrays) {
            out.write(src, 0, src.length);
        }
        return out.toByteArray();
    }
}
