/*
 * Drives the BLE jobs end to end under Robolectric: start grants permissions and builds
 * MainActivity, advertise feeds a scan result into the app's registered ScanCallback, and notify
 * and connectAndDiscover push GATT events through the shadow GATT's callback. The checks read what
 * reached Flutter through TestSupport.sent, log lines through ShadowLog, and the values written to
 * characteristics. Main-looper work is run explicitly with idle or idleFor, while work the app
 * does on Timer threads is waited for in real time with await. Shared statics are reset before
 * each test, and an AfterClass hook waits for the Timer threads to go quiet.
 */
package app.bluetooth;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import cn.caldarex.device.BluetoothLeService;
import cn.caldarex.flutter_jingqi.MainActivity;
import cn.caldarex.flutter_jingqi.TestSupport;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** BLE jobs through MainActivity, the bound BluetoothLeService and Robolectric's adapter, scanner and GATT. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * Fixed device address for most tests; the name-matching test builds distinct addresses from
     * its first 15 characters.
     */
    private static final String ADDR = "00:11:22:33:44:55";
    /**
     * The client characteristic configuration descriptor (0x2902), which chr attaches to every
     * characteristic it builds and which notification setup writes.
     */
    private static final UUID CCC = uuid(0x2902);
    private BluetoothAdapter adapter;
    private MainActivity activity;
    /**
     * Cached from the first active scan by advertise and reused for every later advertisement in
     * the test.
     */
    private ScanCallback scanCallback;
    /**
     * Set by advertise to the service's current GATT, which the helpers then drive through its
     * shadow.
     */
    private BluetoothGatt gatt;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // The notification timer of a pulse meter runs until the battery level is in: stop those of earlier tests.
        BleManager.batteryReceived = true;
        // Set only for the duration of each test; tearDown clears it again.
        System.setProperty("robolectric.bindRealServices", "true");
        // Reports the BLE system feature as present, and the adapter is enabled below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The app's timers end at their next run once there is nothing left for them; wait for that. */
    @AfterClass
    public static void stopTimers() throws Exception {
        TestSupport.resetStatics();
        BleManager.batteryReceived = true;
        // Timer threads are matched by java.util.Timer's default "Timer-" thread names; await
        // gives them up to about 10 s to stop sleeping or running.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")
                && (t.getState() == Thread.State.TIMED_WAITING || t.getState() == Thread.State.RUNNABLE)));
        // The flag is put back to false once the timers are quiet.
        BleManager.batteryReceived = false;
    }

    // Job 1

    @Test
    public void boundServiceIsSetUpAndStartsAnUnfilteredLowLatencyScan() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        assertSame(BluetoothLeService.instance, BleManager.service);
        assertNotNull(BleManager.service.gattCallback);
        // The startScan log line must appear exactly twice after setup.
        assertEquals(2, logs("Bluetooth", "startScan 已调用"));
        ShadowBluetoothLeScanner.ScanParams scan = scanner().getActiveScans().get(0);
        // The scan uses no filters, so device selection happens in the app by name.
        assertTrue(scan.scanFilters().isEmpty());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings().getScanMode());
    }

    @Test
    public void withoutScanPermissionNothingScans() {
        // With only CONNECT granted, the service is still set up, but no scan is registered.
        start(BLUETOOTH_CONNECT);
        assertNotNull(BleManager.service.gattCallback);
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    // Job 2

    @Test
    public void pulseMeterIsConnectedAndSetUp() throws Exception {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        // A "MAIBO" advertisement must report the device once with type celiangyi and start
        // connecting once.
        assertEquals(1, sent("find_device", "address=" + ADDR, "type=celiangyi"));
        assertEquals(1, sent("connect_state", "state=connecting"));
        BluetoothGattService s = new BluetoothGattService(uuid(0x180D), 0);
        // Each characteristic from chr can read, write and notify and has a configuration
        // descriptor.
        BluetoothGattCharacteristic hr = chr(s, 0x2A37), battery = chr(s, 0x2A19);
        BluetoothGattCharacteristic time = chr(s, 0x2A2B), data = chr(s, 0xFFC1), control = chr(s, 0x2A39);
        // Queued as well: one that cannot notify, and one that can but has no configuration descriptor.
        BluetoothGattCharacteristic readOnly = new BluetoothGattCharacteristic(uuid(0xFF72), 2, 0);
        // Properties 16 is notify only.
        BluetoothGattCharacteristic bare = new BluetoothGattCharacteristic(uuid(0xFF91), 16, 0);
        readOnly.addDescriptor(new BluetoothGattDescriptor(CCC, 0));
        s.addCharacteristic(readOnly);
        s.addCharacteristic(bare);
        // The battery level is preset to 80 before discovery.
        battery.setValue(new byte[]{80});
        connectAndDiscover(s);
        // Right after discovery no descriptor is written yet, because enabling notifications
        // happens later off the main looper.
        assertNull(hr.getDescriptor(CCC).getValue());
        assertSame(control, BleManager.controlCharacteristic);
        // Notifiable characteristics are queued in service order, readOnly and bare included;
        // time, data and control are left out, and control is kept separately.
        assertEquals(List.of(hr, battery, readOnly, bare), BleManager.notifyList);
        // The data characteristic is written from another thread, so the test polls in real time
        // instead of idling the looper.
        await(() -> data.getValue() != null);
        // readOnly's descriptor is never written even though it is queued.
        assertNull(readOnly.getDescriptor(CCC).getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, hr.getDescriptor(CCC).getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, battery.getDescriptor(CCC).getValue());
        assertArrayEquals(new byte[]{(byte) 0xEE}, data.getValue());
        byte[] t = time.getValue();
        // Four little-endian unsigned bytes; the long cast before the last shift keeps a top byte
        // of 0x80 or more from making the int negative.
        long seconds = (t[0] & 0xFF) | (t[1] & 0xFF) << 8 | (t[2] & 0xFF) << 16 | (long) (t[3] & 0xFF) << 24;
        // The seconds must lie within 3 of the current epoch seconds minus the fixed offset.
        assertEquals(System.currentTimeMillis() / 1000 - 946656000, seconds, 3);
    }

    // Job 3

    @Test
    public void pulseMeterDataReachesFlutter() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        // "SMART_HR" is also of type celiangyi.
        advertise(ADDR, "SMART_HR");
        // Connecting without discovery is enough for notifications to be handled.
        shadowOf(gatt).notifyConnection(ADDR);
        idle();
        BluetoothGattService s = new BluetoothGattService(uuid(0x180D), 0);
        BluetoothGattCharacteristic hr = chr(s, 0x2A37), battery = chr(s, 0x2A19), text = chr(s, 0xFF91);
        notify(hr, new byte[]{0, 72});
        notify(hr, new byte[]{1, 0x2C, 1});
        // {0, 72} is a uint8 reading of 72, and {1, 0x2C, 1} is a uint16 reading of 0x012C = 300.
        assertEquals(List.of("{data=72}", "{data=300}"), TestSupport.sent("heart_rate"));
        // The flag is cleared first, so the assertion proves that this notification set it.
        BleManager.batteryReceived = false;
        notify(battery, new byte[]{55});
        assertTrue(BleManager.batteryReceived);
        notify(text, "Heartbeat:3".getBytes());
        notify(text, "Offline:12,80".getBytes());
        notify(text, "Sleep:7".getBytes());
        // Text with the Heartbeat key goes to Flutter as heart_beat, while Offline and Sleep
        // values are only collected in BleManager.
        assertEquals(List.of("{data=3}"), TestSupport.sent("heart_beat"));
        assertEquals(List.of("12,80"), BleManager.offlineData);
        // The connected state is sent once and carries the type and the device address.
        assertEquals(1, sent("connect_state", "state=connected,", "type=celiangyi", "macaddr=" + ADDR));
        assertEquals(List.of("7"), BleManager.sleepData);
    }

    // Job 4

    @Test
    public void restorerIsConnectedAndTakesBytesFromFlutter() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        // The "HLK_" prefix makes the device type huanyuanyi.
        advertise(ADDR, "HLK_0815");
        assertEquals(1, sent("find_device", "address=" + ADDR, "type=huanyuanyi"));
        BluetoothGattService s = new BluetoothGattService(BleManager.serviceUuid, 0);
        // 0xFFF2 under the restorer service is the characteristic that sendData writes through
        // writeBle.
        BluetoothGattCharacteristic w = chr(s, 0xFFF2);
        connectAndDiscover(s);
        assertEquals(1, sent("connect_state", "state=connected-hyy", "type=huanyuanyi", "macaddr=" + ADDR));
        byte[] bytes = {1, 2, 3};
        // No USB device is connected here, so sendData takes the BLE path and replies true.
        assertEquals(true, TestSupport.call(activity, "sendData", Map.of("data", bytes)).value);
        assertArrayEquals(bytes, w.getValue());
    }

    @Test
    public void sendDataIsFalseWithoutTheRestorerCharacteristic() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        // The device was never connected or discovered, so the restorer characteristic is missing
        // and the reply is false.
        assertEquals(false, TestSupport.call(activity, "sendData", Map.of("data", new byte[]{1})).value);
    }

    // Job 5

    @Test
    public void measuringWritesTheControlCharacteristicAndRepeatsUntilHeartRate() throws Exception {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        BluetoothGattService s = new BluetoothGattService(uuid(0x180D), 0);
        BluetoothGattCharacteristic hr = chr(s, 0x2A37), control = chr(s, 0x2A39);
        connectAndDiscover(s);
        TestSupport.call(activity, "startMeasure", Map.of());
        // Starting a measurement writes the ASCII character '2' to the control characteristic.
        assertArrayEquals(new byte[]{'2'}, control.getValue());
        // The start command is written a second time by a timer while no heart rate has arrived.
        await(() -> logs("BluetoothAPI", "write start measure") == 2);
        notify(hr, new byte[]{0, 70});
        // The timer task is run directly after a heart rate arrives; if it wrote again, the count
        // below would be 3.
        new BluetoothTimerTask(3).run();
        assertEquals(2, logs("BluetoothAPI", "write start measure"));
        TestSupport.call(activity, "stopMeasure", Map.of());
        // Stopping writes the ASCII character '0'.
        assertArrayEquals(new byte[]{'0'}, control.getValue());
    }

    @Test
    public void measureCommandsAreIgnoredWhileAUsbMeterIsPresent() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        BluetoothGattService s = new BluetoothGattService(uuid(0x180D), 0);
        BluetoothGattCharacteristic control = chr(s, 0x2A39);
        connectAndDiscover(s);
        // A USB device with this vendor id, product id and device path is registered, so the
        // activity sees a meter present.
        UsbDevice meter = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(meter, "mVendorId", 0x5131);
        ReflectionHelpers.setField(meter, "mProductId", 0x2007);
        ReflectionHelpers.setField(meter, "mName", "/dev/bus/usb/001/002");
        shadowOf(activity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(meter, false);
        TestSupport.call(activity, "startMeasure", Map.of());
        TestSupport.call(activity, "stopMeasure", Map.of());
        // With the meter present, neither command writes, so the control value stays unset.
        assertNull(control.getValue());
    }

    // Job 6

    @Test
    public void gattDisconnectIsReportedAndScanningRestarts() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        shadowOf(gatt).notifyConnection(ADDR);
        idle();
        // Scanning stops once a device is connected.
        assertTrue(scanner().getActiveScans().isEmpty());
        // A disconnect is delivered straight through the shadow GATT's callback with status 0.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(1, sent("connect_state", "state=disconnected"));
        // Exactly one scan is active again after the disconnect.
        assertEquals(1, scanner().getActiveScans().size());
    }

    @Test
    public void deviceThatNeverConnectsTimesOutAndIsScannedForAgain() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        // No timeout is reported at 14.9 s of looper time, one is reported at 15 s, and scanning
        // is active again a second later.
        idleFor(14_900);
        assertEquals(0, sent("connect_state", "state=timeout"));
        idleFor(100);
        assertEquals(1, sent("connect_state", "state=timeout"));
        idleFor(1000);
        assertEquals(1, scanner().getActiveScans().size());
    }

    // Rules

    @Test
    public void namesMatchExactlyOrByPrefixAndOnlyTheFirstMatchConnects() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        String[][] cases = {{"maibo", "celiangyi"}, {"Smart_hr", "celiangyi"}, {"MAIBO2", null}, {"hlk_9", "huanyuanyi"},
                {"Moniyi-3", "huanyuanyi"}, {"X_HLK_", null}, {"", null}};
        // Each case gets its own address: for i = 2 this is "00:11:22:33:44:20".
        for (int i = 0; i < cases.length; i++) {
            String address = ADDR.substring(0, 15) + i + "0";
            advertise(address, cases[i][0]);
            // The empty string is contained in every message, so for a non-matching name the count
            // covers every find_device for that address and must be 0.
            String type = cases[i][1] == null ? "" : "type=" + cases[i][1];
            // Names match case-insensitively either exactly ("maibo", "Smart_hr") or by a leading
            // prefix ("hlk_9", "Moniyi-3"); "MAIBO2", "X_HLK_" and the empty name match nothing.
            assertEquals(cases[i][0], cases[i][1] == null ? 0 : 1, sent("find_device", "address=" + address, type));
        }
        // Only the first matching device starts connecting, although several match.
        assertEquals(1, sent("connect_state", "state=connecting"));
    }

    @Test
    public void deviceTextSplitsAtTheFirstColonWithKeysInAnyCase() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        BluetoothGattCharacteristic text = chr(new BluetoothGattService(uuid(0x180D), 0), 0xFFC2);
        // The key is matched in any case, text without a colon or with an empty key is ignored,
        // and the value keeps any later colons.
        for (String data : new String[]{"HEARTRATE:61", "Heartrate62", ":63", "sleep:22:30"}) {
            notify(text, data.getBytes());
        }
        assertEquals(List.of("{data=61}"), TestSupport.sent("heart_rate"));
        assertEquals(List.of("22:30"), BleManager.sleepData);
    }

    @Test
    public void failedDiscoveryIsRetriedAtMostThreeTimes() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MONIYI");
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(BleManager.serviceUuid, 0));
        for (int i = 0; i < 4; i++) {
            // Four failed discoveries are reported, but only three retries are made.
            shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        }
        // The retries are delayed, so the looper clock is advanced before counting.
        idleFor(2000);
        assertEquals(3, sent("connect_state", "state=connected-hyy"));
    }

    @Test
    public void offlineRequestIsTriedAtMostThreeTimes() {
        start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        advertise(ADDR, "MAIBO");
        BleManager.dataCharacteristic = chr(new BluetoothGattService(uuid(0x180D), 0), 0xFFC1);
        // Every characteristic write fails, so each offline request attempt logs a failure.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        // The timer task is run directly, and its three failed attempts are logged.
        new BluetoothTimerTask(2).run();
        assertEquals(3, logs("BluetoothAPI", "离线数据请求发送失败"));
    }

    @Test
    public void pauseStopsScanningAndResumeReleasesAnUnconnectedDevice() {
        ActivityController<MainActivity> controller = start(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        controller.pause();
        // Pausing the activity stops the scan.
        assertTrue(scanner().getActiveScans().isEmpty());
        controller.resume();
        advertise(ADDR, "MAIBO");
        // Resuming frees the device that was found but never connected and scans again.
        controller.pause().resume();
        assertEquals(1, scanner().getActiveScans().size());
        advertise(ADDR, "MAIBO");
        // The same device can then be found again, so connecting is reported a second time.
        assertEquals(2, sent("connect_state", "state=connecting"));
    }

    private ActivityController<MainActivity> start(String... permissions) {
        // Permissions are granted before the activity is built, because setup already checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work that setup posted, such as binding the service and starting the scan.
        idle();
        return controller;
    }

    /** The device sends a notification (the framework sets the value first, as Android does). */
    private void notify(BluetoothGattCharacteristic c, byte[] value) {
        // Sets the value before calling back, so code that reads the characteristic sees the new
        // bytes.
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        // Runs the main-looper work that the callback posted.
        idle();
    }

    /** A running scan reports a device advertising this name; gives the GATT the service then holds. */
    private BluetoothGatt advertise(String address, String name) {
        byte[] n = name.getBytes();
        byte[] adv = new byte[n.length + 2];
        // One advertising-data structure: its length byte counts the type byte plus the name, and
        // type 9 is the complete local name; "MAIBO" becomes {6, 9, 'M', 'A', 'I', 'B', 'O'}.
        adv[0] = (byte) (n.length + 1);
        adv[1] = 9;
        System.arraycopy(n, 0, adv, 2, n.length);
        if (scanCallback == null) {
            // The callback is taken from the first active scan, so later calls still reach the app
            // after its scan stops or restarts.
            scanCallback = scanner().getActiveScans().get(0).scanCallback();
        }
        scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(address),
                0, 1, 0, ScanResult.SID_NOT_PRESENT, ScanResult.TX_POWER_NOT_PRESENT, -60, 0, ScanRecord.parseFromBytes(adv), 0));
        // connect may have opened a new GATT, so the field is refreshed from the service after
        // every advertisement.
        return gatt = BluetoothLeService.instance.bluetoothGatt;
    }

    private void connectAndDiscover(BluetoothGattService service) {
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(ADDR);
        // Advances the looper by 500 ms, so that delayed discovery and setup work runs.
        idleFor(500);
    }

    private static BluetoothGattCharacteristic chr(BluetoothGattService service, int uuid) {
        // Properties 2 | 8 | 16 are read, write and notify, and there are no permissions.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), 2 | 8 | 16, 0);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, 0));
        service.addCharacteristic(c);
        return c;
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    private static UUID uuid(int n) {
        // Expands a 16-bit id over the Bluetooth base UUID: 0x2902 gives
        // "00002902-0000-1000-8000-00805f9b34fb".
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    /** How many messages to Flutter of this method hold all the given parts. */
    private static long sent(String method, String... parts) {
        // Counts messages to Flutter for the method whose text contains every part; an empty part
        // matches all of them.
        return TestSupport.sent(method).stream().filter(a -> List.of(parts).stream().allMatch(a::contains)).count();
    }

    private static long logs(String tag, String start) {
        // Counts the log entries under the tag whose message starts with the given text.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    private static void idle() {
        // Runs everything already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the looper clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 200 tries, about 10 s, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
