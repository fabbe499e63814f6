/*
 * Exercises MainActivity's handling of a USB pulse meter under Robolectric. Devices are put into
 * the shadow UsbManager, and attach, detach and permission broadcasts are delivered with the main
 * looper idled. Results are read from the activity's fields, the shadow connection, toasts, active
 * BLE scans and the channel log through TestSupport.sent. Each test starts from cleared statics
 * with BLE enabled and BluetoothLeService bindable. The reader thread works asynchronously, so its
 * events and its interrupt request are polled for with a five-second cap.
 */
package cn.caldarex.flutter_jingqi;

import static cn.caldarex.flutter_jingqi.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.*;
import android.os.Looper;

import app.bluetooth.LocalBinder;
import cn.caldarex.device.BluetoothLeService;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbPulseMeterTest {
    /**
     * Address 0x81 has the direction bit 0x80 set, so this is IN endpoint 1 (bulk, 16-byte
     * packets); INT_IN is IN endpoint 2 (interrupt, 8-byte packets), and BULK_OUT at 0x03 has the
     * bit clear, so it is OUT.
     */
    private static final UsbEndpoint BULK_IN = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 16, 0);
    private static final UsbEndpoint INT_IN = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1);
    private static final UsbEndpoint BULK_OUT = new UsbEndpoint(0x03, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usb = app.getSystemService(UsbManager.class);
    private ActivityController<MainActivity> controller;
    private PendingIntent requested;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // BLE present and allowed, so that scanning can be seen to stop and start again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Binding BluetoothLeService yields a LocalBinder around a service that Robolectric built,
        // so the activity's BLE code has a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                new LocalBinder(Robolectric.setupService(BluetoothLeService.class)));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy(); // stops the reader thread
        }
    }

    /**
     * Devices differ only by name, ids and interfaces; UsbDevice equality goes by the name (a
     * device path here), which reopenIsSkippedOnlyForTheSameOpenDevice relies on.
     */
    private static UsbDevice device(String name, int vendor, int product, UsbInterface... interfaces) {
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
        config.setInterfaces(interfaces);
        return new UsbDevice.Builder(name, vendor, product, 0, 0, 0, "m", "p", "1", new UsbConfiguration[]{config},
                "S1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static UsbInterface intf(int id, UsbEndpoint... endpoints) {
        UsbInterface intf = new UsbInterface(id, 0, "i", 255, 0, 0);
        intf.setEndpoints(endpoints);
        return intf;
    }

    /**
     * 0x5131/0x2007 is the pair that deviceTypeOf maps to 1.
     */
    private static UsbDevice meter(UsbEndpoint... endpoints) {
        return device("/dev/bus/usb/001/002", 0x5131, 0x2007, intf(0, endpoints));
    }

    private MainActivity start() {
        // setup runs create through resume, so a meter already in the manager is opened before
        // start returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action, UsbDevice device) {
        broadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private int activeScans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
    }

    /** Lets the reader thread's posted UsbWriteTasks run until at least n heart_rate events arrived. */
    private List<String> heartRates(int n) throws InterruptedException {
        // Each pass runs what the reader posted to the main looper, then sleeps 5 ms; after 5000
        // ms it returns what arrived, so a shortfall fails the caller's assertion instead of
        // hanging.
        for (long end = System.currentTimeMillis() + 5000; sent("heart_rate").size() < n
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sent("heart_rate");
    }

    /** Records the PendingIntent the app hands to the system's permission request. */
    private void recordPermissionRequests(MainActivity activity) {
        // Swaps the UsbManager's binder service for a dynamic proxy: every call returns null, and
        // requestDevicePermission's third argument, the PendingIntent, is kept in requested.
        ReflectionHelpers.setField(activity.usbManager, "mService", Proxy.newProxyInstance(
                IUsbManager.class.getClassLoader(), new Class<?>[]{IUsbManager.class}, (p, m, args) -> {
                    if (m.getName().equals("requestDevicePermission")) {
                        requested = (PendingIntent) args[2];
                    }
                    return null;
                }));
    }

    // Job 1: a meter present at start, with permission, is opened and its bulk IN bytes reach Flutter.
    @Test
    public void meterPresentAtStartIsOpenedAndBulkBytesReachFlutter() throws Exception {
        // true grants permission up front, so no request is made and the meter opens during start.
        shadowOf(usb).addOrUpdateUsbDevice(meter(BULK_IN), true);
        MainActivity activity = start();

        assertNotNull(activity.connection);
        String state = sent("connect_state").get(0);
        assertTrue(state.contains("state=connected") && state.contains("type=PULSE_DEVICE"));
        // Under Robolectric a bulk IN read returns the whole 64-byte buffer unchanged (zeros).
        List<String> rates = heartRates(64);
        assertEquals("{data=0}", rates.get(0));
        // Each read yields one heart_rate event per buffer byte, so the count stays a multiple of
        // 64.
        assertEquals(0, rates.size() % 64);
    }

    // Job 1: a meter attached later stops BLE scanning and its interrupt IN bytes reach Flutter, unsigned.
    @Test
    public void attachedMeterStopsBleScanAndInterruptBytesReachFlutter() throws Exception {
        MainActivity activity = start();
        assertEquals(1, activeScans());
        UsbDevice meter = meter(INT_IN);
        shadowOf(usb).addOrUpdateUsbDevice(meter, true);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, meter);

        assertEquals(0, activeScans());
        String state = sent("connect_state").get(0);
        assertTrue(state.contains("state=connected") && state.contains("type=PULSE_DEVICE"));
        // Waits up to 5 s for the reader thread to create its interrupt request before any bytes
        // are written.
        for (long end = System.currentTimeMillis() + 5000; activity.interruptRequest == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // As Java bytes, 200 and 255 are -56 and -1; the expected 200 and 255 below show that each
        // byte is reported unsigned (-56 & 0xFF = 200).
        shadowOf(activity.connection).writeIncomingData(new byte[]{(byte) 200, 0, 1, 2, 3, 4, 5, (byte) 255});
        List<String> rates = heartRates(8);
        assertEquals("{data=200}", rates.get(0));
        assertEquals("{data=255}", rates.get(7));
    }

    // Job 2: without permission the app's PendingIntent is requested; denied shows the toast, granted opens.
    @Test
    public void permissionIsRequestedThenDeniedOrGranted() throws Exception {
        MainActivity activity = start();
        // Installed after start because the proxy goes on the activity's usbManager, and it must
        // be in place before the attach broadcast.
        recordPermissionRequests(activity);
        UsbDevice meter = meter(BULK_IN);
        // false: the meter is present but lacks permission, so attaching asks the system for it.
        shadowOf(usb).addOrUpdateUsbDevice(meter, false);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, meter);
        assertSame(activity.permissionIntent, requested);
        assertNull(activity.connection);

        Intent result = new Intent().putExtra(UsbManager.EXTRA_DEVICE, meter);
        // One fill-in intent serves both results: putExtra replaces the granted flag, so the
        // second send below reports true.
        requested.send(app, 0, result.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USB授权失败！", ShadowToast.getTextOfLatestToast());
        assertNull(activity.connection);

        usb.grantPermission(meter);
        requested.send(app, 0, result.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.connection);
        assertTrue(sent("connect_state").toString().contains("state=connected"));
    }

    // Job 3: an unknown vendor/product shows the toast and is not kept.
    @Test
    public void unknownDeviceShowsToastAndIsNotKept() {
        MainActivity activity = start();
        // Right product but vendor 0x1234, so deviceTypeOf gives 3 and the toast shows.
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device("/dev/bus/usb/001/009", 0x1234, 0x2007, intf(0, BULK_IN)));
        assertEquals("未知 USB 设备", ShadowToast.getTextOfLatestToast());
        assertNull(activity.usbDevice);
        // The device was broadcast but never added to the manager, so the attached list that
        // isUsbConnected also reads is empty.
        assertFalse(activity.isUsbConnected());
    }

    // Job 4: detaching another device changes nothing; detaching the open one tears down and rescans BLE.
    @Test
    public void detachOfOpenMeterStopsReaderClosesAndRescans() throws Exception {
        UsbDevice meter = meter(BULK_IN);
        shadowOf(usb).addOrUpdateUsbDevice(meter, true);
        MainActivity activity = start();
        Thread reader = activity.readerThread;
        assertEquals(0, activeScans());

        // A detach for another path and other ids must leave the open meter and its reader
        // untouched.
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device("/dev/bus/usb/001/007", 1, 2, intf(0)));
        assertNotNull(activity.connection);
        assertTrue(reader.isAlive());

        // Removed first, so the manager no longer lists the meter when its detach arrives.
        shadowOf(usb).removeUsbDevice(meter);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, meter);
        // The reader stops on its own thread, so the test waits up to 2 s for it.
        reader.join(2000);
        assertFalse(reader.isAlive());
        assertNull(activity.readerThread);
        assertNull(activity.connection);
        assertNull(activity.usbDevice);
        assertEquals("{state=disconnected}", sent("connect_state").get(1));
        assertEquals(1, activeScans());
    }

    // Job 5: sendData goes to the OUT endpoint; -1 while the present meter has no connection or for an
    // unsupported endpoint type.
    @Test
    public void sendDataWritesToOutEndpoint() throws Exception {
        UsbDevice meter = meter(INT_IN, BULK_OUT);
        // Present without permission, so start opens nothing and the first sendData answers -1.
        shadowOf(usb).addOrUpdateUsbDevice(meter, false);
        MainActivity activity = start();
        byte[] data = {7, 8, 9};
        assertEquals(-1, TestSupport.call(activity, "sendData", Collections.singletonMap("data", data)).value);

        usb.grantPermission(meter);
        // Delivers the app's own permission action after the manager has granted access; the 3
        // below shows that the meter is then open.
        broadcast(new Intent("com.linc.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, meter));
        assertEquals(3, TestSupport.call(activity, "sendData", Collections.singletonMap("data", data)).value);
        byte[] out = new byte[3];
        shadowOf(activity.connection).readOutgoingData(out);
        assertArrayEquals(data, out);
        // An isochronous endpoint is not written to: writeOutput answers -1 for it.
        assertEquals(-1, activity.writeOutput(new UsbEndpoint(5, UsbConstants.USB_ENDPOINT_XFER_ISOC, 8, 1), data));
    }

    // Job 6: isUsbConnected answers through the channel, from the attached device list too.
    @Test
    public void isUsbConnectedAnswersThroughChannel() {
        MainActivity activity = start();
        assertEquals(false, TestSupport.call(activity, "isUsbConnected", null).value);
        shadowOf(usb).addOrUpdateUsbDevice(meter(BULK_IN), false);
        // Now true with no broadcast and no permission: the answer also comes from the manager's
        // attached device list, not only from an open connection.
        assertEquals(true, TestSupport.call(activity, "isUsbConnected", null).value);
    }

    @Test
    public void deviceTypeNeedsBothVendorAndProduct() {
        // Only the ids count: 1 for 0x5131/0x2007, and 3 when either id is off by one or the
        // device is null.
        assertEquals(1, MainActivity.deviceTypeOf(meter()));
        assertEquals(3, MainActivity.deviceTypeOf(device("a", 0x5131, 0x2008)));
        assertEquals(3, MainActivity.deviceTypeOf(device("a", 0x5132, 0x2007)));
        assertEquals(3, MainActivity.deviceTypeOf(null));
    }

    @Test
    public void reopenIsSkippedOnlyForTheSameOpenDevice() {
        shadowOf(usb).addOrUpdateUsbDevice(meter(BULK_IN), true);
        MainActivity activity = start();
        UsbDeviceConnection first = activity.connection;
        // Same path as the open meter, so it is the same device: no reopen and no second
        // connect_state.
        UsbDevice same = meter(BULK_IN);
        shadowOf(usb).addOrUpdateUsbDevice(same, true);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, same);
        assertSame(first, activity.connection);
        assertEquals(1, sent("connect_state").size());

        // Same ids but path 001/003, a different device, so the meter is reopened with a new
        // connection.
        UsbDevice other = device("/dev/bus/usb/001/003", 0x5131, 0x2007, intf(0, BULK_IN));
        shadowOf(usb).addOrUpdateUsbDevice(other, true);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, other);
        assertNotSame(first, activity.connection);
        assertEquals(2, sent("connect_state").size());
    }

    @Test
    public void firstInterfaceWithInIsClaimedAndLastInEndpointRead() {
        UsbEndpoint lastIn = new UsbEndpoint(0x84, UsbConstants.USB_ENDPOINT_XFER_BULK, 16, 0);
        // Interface 0 has only an OUT endpoint and interface 2 comes later, so interface 1 is
        // claimed; of its IN endpoints 0x81 and 0x84 the last is read, and BULK_OUT is its OUT.
        UsbInterface reading = intf(1, BULK_IN, BULK_OUT, lastIn);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x5131, 0x2007,
                intf(0, BULK_OUT), reading, intf(2, INT_IN)), true);
        MainActivity activity = start();
        assertSame(reading, activity.usbInterface);
        assertSame(lastIn, activity.inEndpoint);
        assertSame(BULK_OUT, activity.outEndpoint);
    }

    @Test
    public void meterWithoutInEndpointIsClosedAsDisconnected() {
        // Only an OUT endpoint means nothing to read, so the connection is closed, no reader
        // starts and disconnected is the first state sent.
        shadowOf(usb).addOrUpdateUsbDevice(meter(BULK_OUT), true);
        MainActivity activity = start();
        assertNull(activity.connection);
        assertNull(activity.readerThread);
        assertEquals("{state=disconnected}", sent("connect_state").get(0));
    }

    @Test
    public void staleReaderGenerationStops() throws Exception {
        shadowOf(usb).addOrUpdateUsbDevice(meter(BULK_IN), true);
        MainActivity activity = start();
        Thread old = activity.readerThread;
        // startPulseReader gives the activity a new generation, so a reader holding the old one
        // fails isActiveReader and ends, while the new reader keeps running.
        int generation = activity.generation;
        assertTrue(activity.isActiveReader(generation, activity.connection, activity.inEndpoint));

        activity.startPulseReader();
        assertFalse(activity.isActiveReader(generation, activity.connection, activity.inEndpoint));
        assertTrue(activity.isActiveReader(activity.generation, activity.connection, activity.inEndpoint));
        old.join(2000);
        assertFalse(old.isAlive());
        assertTrue(activity.readerThread.isAlive());
    }
}
