/*
 * Puts one door on Robolectric's Bluetooth shadows: the constructor queues its scan result, and
 * each connection wraps the app's callback so that writes reach the synchronized answer method.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * 代替一台真实的 MT 门禁（应用自己的门，协议见 com.velvevan.dmt.ble.RongClient），接在 Robolectric 的蓝牙影子上：
 * 广播服务数据 0xFFF0 = 设备号，之后开始的扫描能找到它；接受 GATT 连接，按自己的状态回答命令帧
 * （密码对才开门，改密码后记住新密码）。先打开蓝牙（shadowOf(adapter).setEnabled(true)）再放门。
 */
public class MtDoor implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private String password;
    private int openCount;

    /** rssi 为扫描看到的信号强度（dBm，如 -60）。 */
    public MtDoor(String deviceId, String password, int rssi) {
        this.password = password;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int h = deviceId.hashCode();
        BluetoothDevice device = adapter.getRemoteDevice(String.format("D0:00:%02X:%02X:%02X:%02X",
                h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF));
        shadowOf(device).setGattConnectionInterceptor(this);
        // 广播：一个 16 位 UUID 服务数据段 [长度][0x16][F0 FF][设备号]
        byte[] id = deviceId.getBytes();
        byte[] adv = new byte[4 + id.length];
        adv[0] = (byte) (3 + id.length);
        adv[1] = 0x16;
        adv[2] = (byte) 0xF0;
        adv[3] = (byte) 0xFF;
        System.arraycopy(id, 0, adv, 4, id.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, 0));
    }

    public synchronized String getPassword() {
        return password;
    }

    /** 开门成功的次数。 */
    public synchronized int getOpenCount() {
        return openCount;
    }

    /** 新连接：提供服务，写入的命令先由门禁回答，再交给应用的回调；随即连上。 */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));
        shadow.addDiscoverableService(service);
        // Only these four callbacks are passed on; descriptor writes, notifications and other
        // events fall to BluetoothGattCallback's empty defaults, unlike a real connection.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Unlike Android, where the characteristic still holds the bytes just written, the
                // app's callback finds the door's answer here.
                c.setValue(answer(new String(shadow.getLatestWrittenBytes())).getBytes());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }
        });
        shadow.notifyConnection(gatt.getDevice().getAddress());
    }

    /** "OPEN:<密码>" / "SETPWD:<旧>:<新>" → "0" 成功，"1" 拒绝。 */
    private synchronized String answer(String frame) {
        String[] f = frame.split(":", -1);
        if (f.length == 2 && "OPEN".equals(f[0]) && password.equals(f[1])) {
            openCount++;
            return "0";
        }
        if (f.length == 3 && "SETPWD".equals(f[0]) && password.equals(f[1])) {
            password = f[2];
            return "0";
        }
        return "1";
    }
}
