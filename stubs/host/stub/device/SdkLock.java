/*
 * Puts one lock on Robolectric's Bluetooth shadows: the constructor builds the GATT table and
 * queues a scan result, accept wires each connection to a Link, and Link passes frames from the
 * write characteristic to answer, replying on the notify characteristic from the main looper once
 * the phone has enabled notifications.
 */
package stub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for a real door lock of the com.dh.bluelock kind, on Robolectric's Bluetooth shadows.
 * Created with its device id, open password and signal strength, it advertises (name "BLUELOCK",
 * device id as manufacturer data 0xFF9B) to every scan of the phone's adapter, accepts GATT
 * connections and answers each frame written to it from its own state:
 * AA55 LL op FF9B id(ASCII) password(4 bytes) ... checksum (XOR of LL..last data byte).
 * op 1B (open): 00 when id and password are its own, else 01. op 23 (keypad password): with its id
 * and password it keeps the new keypad password and expiry date and answers 00, else 01.
 * Answer (notify): 55AA op result checksum. The phone's Bluetooth must be on before it is created.
 */
public final class SdkLock {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int PRODUCT_CODE = 0xFF9B;

    private final String deviceId;
    private final String password;
    private final String macAddress;
    private final BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyCharacteristic =
            new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final Handler main = new Handler(Looper.getMainLooper());
    private int openCount;
    private String keypadPassword;
    private String keypadExpiry;

    public SdkLock(String deviceId, String password, int rssi) {
        this.deviceId = deviceId;
        this.password = password;
        int h = deviceId.hashCode();
        macAddress = String.format(Locale.ROOT, "D4:%02X:%02X:%02X:%02X:%02X",
                0x10, (h >>> 24) & 0xFF, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF);

        gattService.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifyCharacteristic);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName("BLUELOCK");
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** How often it opened. */
    public int getOpenCount() {
        return openCount;
    }

    /** The keypad password last set (hex digits as sent), null if none. */
    public String getKeypadPassword() {
        return keypadPassword;
    }

    /** The keypad password's last valid day, "yyyy-MM-dd", null if none. */
    public String getKeypadExpiry() {
        return keypadExpiry;
    }

    // flags, complete local name, manufacturer data (id little-endian, then the device id)
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = "BLUELOCK".getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
        out.write(id.length + 3);
        out.write(0xFF);
        out.write(PRODUCT_CODE & 0xFF);
        out.write(PRODUCT_CODE >> 8);
        out.write(id, 0, id.length);
        return out.toByteArray();
    }

    // A phone connects: offer the GATT table, watch its writes, and come up a moment later.
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(gattService);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.setGattCallback(new Link(gatt, shadowGatt.getGattCallback()));
        main.post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(macAddress);
            }
        });
    }

    /** Sits between the lock and the phone's callback: passes every event on, answers the frames. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCC.equals(d.getUuid()) && d.getCharacteristic() == notifyCharacteristic) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicWrite(g, c, status);
            if (!WRITE.equals(c.getUuid())) {
                return;
            }
            final byte[] answer = answer(c.getValue());
            if (answer == null || !notifying) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    notifyCharacteristic.setValue(answer);
                    phone.onCharacteristicChanged(gatt, notifyCharacteristic, answer);
                }
            });
        }
    }

    /** The lock's answer to one frame; null for a broken frame or an unknown command. */
    byte[] answer(byte[] f) {
        if (f == null || f.length < 7 || (f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != 0x55 || f.length != 3 + (f[2] & 0xFF)) {
            return null;
        }
        if (xor(f, 2, f.length - 1) != (f[f.length - 1] & 0xFF)) {
            return null;
        }
        int op = f[3] & 0xFF;
        if (op != 0x1B && op != 0x23) {
            return null;
        }
        byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
        int pos = 6 + id.length;
        boolean own = ((f[4] & 0xFF) << 8 | (f[5] & 0xFF)) == PRODUCT_CODE
                && f.length >= pos + 5
                && Arrays.equals(Arrays.copyOfRange(f, 6, pos), id)
                && hex(f, pos, pos + 4).equalsIgnoreCase(password);
        int result = own ? 0x00 : 0x01;
        if (own && op == 0x1B) {
            openCount++;
        } else if (own) {
            // channel(1) slot password(4) new keypad password ... expiry(4, packed y-2000|m|d|h|min|s)
            int end = f.length - 5;
            if (end < pos + 9) {
                result = 0x01;
            } else {
                keypadPassword = hex(f, pos + 9, end);
                int t = (f[end] & 0xFF) << 24 | (f[end + 1] & 0xFF) << 16 | (f[end + 2] & 0xFF) << 8 | (f[end + 3] & 0xFF);
                keypadExpiry = String.format(Locale.ROOT, "%04d-%02d-%02d",
                        2000 + (t >>> 26), (t >>> 22) & 0x0F, (t >>> 17) & 0x1F);
            }
        }
        byte[] a = {0x55, (byte) 0xAA, (byte) op, (byte) result, 0};
        a[4] = (byte) xor(a, 2, 4);
        return a;
    }

    private static int xor(byte[] b, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i] & 0xFF;
        }
        return x;
    }

    private static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(String.format(Locale.ROOT, "%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
