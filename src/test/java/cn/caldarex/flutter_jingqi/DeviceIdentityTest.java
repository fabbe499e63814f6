/*
 * Checks how DeviceUtils settles the device id across two preference files and two files in the
 * app's files directory. When no copy exists, a new id of the form ID_ plus 32 hex digits is
 * generated. Otherwise the value held by most copies wins, and a valid Android id replaces it only
 * once identifiersAllowed is set. The chosen id is then written back to all four places. setUp
 * resets static state before launching MainActivity, and the later tests also cover the device
 * info fields and the system type chosen by brand.
 */
package cn.caldarex.flutter_jingqi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;
import app.device.DeviceUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    /**
     * store and stored rely on this order: the first two slots are these preference files and the
     * last two are the files below.
     */
    private static final String[] PREFS = {"device_pref_1", "device_pref_2"};
    private static final String[] FILES = {"device_id_1.dat", "device_id_2.dat"};
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Writes the ids (null = none) to the two preference files, then the two files. */
    private void store(String... ids) throws Exception {
        // Exactly four ids are expected, preference files first; a shorter argument list throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            if (ids[i] == null) continue;
            if (i < 2) activity.getSharedPreferences(PREFS[i], 0).edit().putString("device_id", ids[i]).commit();
            else Files.writeString(new File(activity.getFilesDir(), FILES[i - 2]).toPath(), ids[i]);
        }
    }

    private List<String> stored() throws Exception {
        List<String> ids = new ArrayList<>();
        for (String p : PREFS) ids.add(activity.getSharedPreferences(p, 0).getString("device_id", null));
        // The files are read directly, so a missing file makes the test throw rather than yield
        // null.
        for (String f : FILES) ids.add(Files.readString(new File(activity.getFilesDir(), f).toPath()));
        return ids;
    }

    private void androidId(String id) {
        // Writes the secure setting that getAndroidId is shown below to return.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", id);
    }

    @Test
    public void deviceIdIsGeneratedOnceAndKeptEverywhere() throws Exception {
        String id = (String) TestSupport.call(activity, "getDeviceId", null).value;
        // Passing the id as the assertion message shows a malformed value in the failure output.
        assertTrue(id, id.matches("ID_[0-9a-f]{32}"));
        assertEquals(Arrays.asList(id, id, id, id), stored());
        assertEquals(id, DeviceUtils.getDeviceId());
    }

    @Test
    public void mostStoredIdWinsAndIsWrittenBack() throws Exception {
        // Two copies of ID_a beat one of ID_b while one file is missing, and the winner then fills
        // every slot, the missing file included.
        store("ID_b", "ID_a", null, "ID_a");
        assertEquals("ID_a", DeviceUtils.getDeviceId());
        assertEquals(Arrays.asList("ID_a", "ID_a", "ID_a", "ID_a"), stored());
    }

    @Test
    public void validAndroidIdIsUsedOnlyWithConsentAndOverridesStoredId() throws Exception {
        store("ID_a", "ID_a", "ID_a", "ID_a");
        androidId("0123456789abcdef");
        // Without consent the valid Android id is ignored. After consent it overrides four
        // matching stored copies and is written to all of them.
        assertEquals("ID_a", DeviceUtils.getDeviceId());
        DeviceUtils.identifiersAllowed = true;
        assertEquals("0123456789abcdef", DeviceUtils.getDeviceId());
        assertEquals(Arrays.asList("0123456789abcdef", "0123456789abcdef", "0123456789abcdef", "0123456789abcdef"), stored());
    }

    @Test
    public void placeholderEmptyOrShortAndroidIdsAreRejected() throws Exception {
        store("ID_a", "ID_a", "ID_a", "ID_a");
        DeviceUtils.identifiersAllowed = true;
        // A fixed 16-character value, a 14-character id and an empty id all give null and leave
        // the stored id in use. The 15-character id after the loop is accepted.
        for (String bad : new String[]{"9774d56d682e549c", "01234567890123", ""}) {
            androidId(bad);
            assertNull(bad, DeviceUtils.getAndroidId());
            assertEquals("ID_a", DeviceUtils.getDeviceId());
        }
        androidId("012345678901234");
        assertEquals("012345678901234", DeviceUtils.getAndroidId());
    }

    @Test
    public void deviceInfoBlanksIdsWithoutConsentAndReadsTheVersionFromThePackage() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 7;
        info.versionName = "2.3";
        JSONObject json = new JSONObject((String) TestSupport.call(activity, "getDeviceInfo", null).value);
        // Only the presence of these keys is checked, since their values come from the Robolectric
        // build.
        for (String key : new String[]{"system", "imei", "sim", "channelId", "packageName", "manufacturer", "product",
                "mode", "brand", "serial", "systemType", "systemVersion", "sdkVersion", "board", "device", "display",
                "cpuAbi", "pushToken"}) {
            assertTrue(key, json.has(key));
        }
        assertEquals(7, json.getInt("versionCode"));
        assertEquals("2.3", json.getString("versionName"));
        // Without consent androidid, uuid and mac are all empty, checked with one concatenation.
        assertEquals("", json.getString("androidid") + json.getString("uuid") + json.getString("mac"));
        androidId("0123456789abcdef");
        DeviceUtils.identifiersAllowed = true;
        json = new JSONObject(DeviceUtils.getDeviceInfo());
        assertEquals("0123456789abcdef", json.getString("androidid"));
        assertEquals("0123456789abcdef", json.getString("uuid"));
        // The pattern accepts either an empty mac or uppercase hex pairs joined by dashes.
        assertTrue(json.getString("mac"), json.getString("mac").matches("([0-9A-F]{2}(-[0-9A-F]{2})+)?"));
    }

    @Test
    public void systemTypeFollowsTheBrand() {
        // Each pair is a brand and its expected system type, and the brand serves as the assertion
        // message. The last brand matches no rule and falls back to "Others".
        String[][] cases = {{"Xiaomi", "MIUI"}, {"HUAWEI", "EMUI"}, {"oppo", "OPPO"}, {"vivo", "VIVO"}, {"google", "Others"}};
        for (String[] c : cases) {
            ShadowBuild.setBrand(c[0]);
            assertEquals(c[0], c[1], DeviceUtils.getSystemType());
        }
    }
}
