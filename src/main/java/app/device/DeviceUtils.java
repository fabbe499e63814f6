/*
 * Keeps a persistent device identifier mirrored in two SharedPreferences files and two private
 * files, and reconciles the copies on every read; getDeviceInfo builds a JSON snapshot from build
 * constants, package metadata and, only while identifiersAllowed is true, that identifier with the
 * Android ID and MAC address. The static mainActivity, packageManager and packageName must be
 * assigned before any of these device methods runs, since each one reads them directly. The
 * remaining static helpers stand alone: byte and stream copying, parsing audio settings from
 * Flutter method-call arguments, attaching suppressed exceptions, reaching the WebView provider's
 * factory through reflection, and wrapping or combining coroutine contexts.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import app.host.ActivityHolder;
import app.update.IntSumFunction;
import app.update.NotifyTask;

import audio.AudioConfig;

import kotlin.jvm.internal.Intrinsics;

import cn.caldarex.flutter_jingqi.MainActivity;

import continuation.InterceptableContinuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import dispatch.CombineFunction;
import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.internal.DispatchedContinuation;

import exif.ByteOrderedDataInputStream;
import exif.ByteOrderedDataOutputStream;

import futures.Candidate;
import futures.Matcher;
import futures.Span;

import io.flutter.plugin.common.MethodCall;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import reflection.SuppressedReflection;

import sdk.SdkVersion;

/**
 * Abstract only because of the five instance methods declared below; every other member is static
 * and is called without an instance.
 */
public abstract class DeviceUtils {
    public static ActivityHolder activityHolder;

    public abstract boolean matchesFirst(Matcher matcher, Candidate candidate);

    public abstract boolean matchesPair(Matcher matcher, Object obj, Object obj2);

    public abstract boolean matchesRange(Matcher matcher, Span span, Span span2);

    public abstract void releaseOwner(Span span, Thread thread);

    public abstract void updateRange(Span span, Span span2);

    public static boolean initialized = false;
    /**
     * Defaults to false, so until it is set getDeviceId never consults the Android ID and
     * getDeviceInfo writes empty strings for the androidid, uuid and mac fields.
     */
    public static boolean identifiersAllowed = false;

    /**
     * When identifiers are allowed and the Android ID passes getAndroidId's checks, that ID wins
     * and is written to storage if storage is empty or lacks it. Otherwise the stored copies
     * decide the result, and a fresh random id is created only when all four locations are empty.
     */
    public static String getDeviceId() {
        if (identifiersAllowed) {
            String androidId = getAndroidId();
            if (androidId != null) {
                ArrayList<String> deviceIdsFromStorage = getDeviceIdsFromStorage();
                // Storage holds ids but none equals the current Android ID, so all four locations
                // are overwritten with the Android ID.
                if (!deviceIdsFromStorage.isEmpty() && !deviceIdsFromStorage.contains(androidId)) {
                    Log.w("", "检测到存储ID与Android ID不一致，执行强制更新");
                    saveDeviceId(androidId);
                    return androidId;
                }
                // When storage already contains the Android ID somewhere, nothing is rewritten, so
                // other locations may keep a different id.
                if (deviceIdsFromStorage.isEmpty()) {
                    saveDeviceId(androidId);
                }
                return androidId;
            }
        }
        // Reached when identifiers are disallowed or getAndroidId returned null.
        ArrayList<String> storedIds = getDeviceIdsFromStorage();
        if (storedIds.isEmpty()) {
            // A UUID string is 36 characters with 4 hyphens, so the result is "ID_" plus 32 hex
            // digits, 35 characters in all.
            String newId = "ID_" + UUID.randomUUID().toString().replace("-", "");
            saveDeviceId(newId);
            Log.i("", "生成新设备ID：" + newId);
            return newId;
        }
        // Pick the id stored most often across all locations
        HashMap<String, Integer> counts = new HashMap<>();
        Iterator<String> it = storedIds.iterator();
        while (it.hasNext()) {
            counts.merge(it.next(), 1, new IntSumFunction());
        }
        // On a tie Collections.max keeps the first largest entry in HashMap iteration order, not
        // the first storage location. Saving the winner afterwards rewrites all four locations, so
        // any copy that had drifted is brought back in line.
        String mostStoredId = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        saveDeviceId(mostStoredId);
        return mostStoredId;
    }

    /**
     * Returns null for an empty value, for one fixed rejected value, for anything shorter than 15
     * characters, and for any exception, including a null mainActivity.
     */
    public static String getAndroidId() {
        try {
            String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId) && androidId.length() >= 15) {
                return androidId;
            }
            return null;
        } catch (Exception e) {
            Log.e("", "获取Android ID失败", e);
            return null;
        }
    }

    /**
     * Checks the two preference files, then the two files. Duplicates are kept, so an id held in
     * three locations appears three times, and getDeviceId's counting depends on that.
     */
    public static ArrayList<String> getDeviceIdsFromStorage() {
        ArrayList<String> ids = new ArrayList<>();
        String prefId1 = readFromPreferences("device_pref_1");
        if (!TextUtils.isEmpty(prefId1)) {
            ids.add(prefId1);
        }
        String prefId2 = readFromPreferences("device_pref_2");
        if (!TextUtils.isEmpty(prefId2)) {
            ids.add(prefId2);
        }
        String fileId1 = readFromFile("device_id_1.dat");
        if (!TextUtils.isEmpty(fileId1)) {
            ids.add(fileId1);
        }
        String fileId2 = readFromFile("device_id_2.dat");
        if (!TextUtils.isEmpty(fileId2)) {
            ids.add(fileId2);
        }
        return ids;
    }

    /**
     * Needs a non-null mainActivity, because the existence check runs before the try. A missing
     * file gives null without opening anything. Lines are joined with no separator, so "ab\ncd"
     * reads back as "abcd". An IOException is logged and gives null.
     */
    public static String readFromFile(String fileName) {
        if (!new File(mainActivity.getFilesDir(), fileName).exists()) {
            return null;
        }
        try {
            FileInputStream in = mainActivity.openFileInput(fileName);
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                try {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                    }
                    String content = sb.toString();
                    bufferedReader.close();
                    if (in != null) {
                        in.close();
                    }
                    return content;
                } catch (Throwable th) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
        } catch (IOException e) {
            Log.e("", "读取文件失败: " + fileName, e);
            return null;
        }
    }

    /**
     * Returns null when the file has no "device_id" key or when the lookup throws.
     */
    public static String readFromPreferences(String prefsName) {
        try {
            return mainActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("device_id", null);
        } catch (Exception e) {
            Log.e("", "从SharedPreferences读取失败: " + prefsName, e);
            return null;
        }
    }

    /**
     * Each of the four writes catches and logs its own failure, so one location that fails does
     * not stop the others from being written.
     */
    public static void saveDeviceId(String deviceId) {
        saveToPreferences("device_pref_1", deviceId);
        saveToPreferences("device_pref_2", deviceId);
        writeFile("device_id_1.dat", deviceId);
        writeFile("device_id_2.dat", deviceId);
    }

    /**
     * Needs a non-null mainActivity, because only IOException is caught here. The string is
     * encoded with the platform default charset.
     */
    public static void writeFile(String fileName, String content) {
        try {
            // Private mode replaces any earlier content of the file.
            FileOutputStream out = mainActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(content.getBytes());
                if (out != null) {
                    out.close();
                }
            } catch (Throwable th) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (IOException e) {
            Log.e("", "写入文件失败: " + fileName, e);
        }
    }

    public static void saveToPreferences(String prefsName, String deviceId) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read straight afterwards already sees the new id.
            mainActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("device_id", deviceId).apply();
        } catch (Exception e) {
            Log.e("", "保存到SharedPreferences失败: " + prefsName, e);
        }
    }

    /**
     * None of these three fields is set in this class, and the version, device-info and storage
     * methods dereference them without a null check.
     */
    public static PackageManager packageManager = null;
    public static String packageName = null;
    public static MainActivity mainActivity = null;

    /**
     * A missing package gives 0. getVersionName gives an empty string in the same case.
     */
    public static int getVersionCode() {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("异常信息", "DeviceInfo getVersionCode" + e.toString());
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("异常信息", "DeviceInfo getVersion" + e.toString());
            return "";
        }
    }

    /**
     * The imei, sim and pushToken fields are always empty strings. Only a JSONException produces
     * the "{}" fallback.
     */
    public static String getDeviceInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("system", "android");
            json.put("imei", "");
            json.put("sim", "");
            int channelId = -1;
            try {
                // A missing meta-data bundle or key leaves channelId at -1.
                channelId = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getInt("channel");
            } catch (Exception e) {
                Log.e("异常信息", "DeviceInfo getChannel" + e.toString());
            }
            json.put("channelId", channelId);
            json.put("versionCode", getVersionCode());
            json.put("versionName", getVersionName());
            json.put("packageName", packageName);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("product", Build.PRODUCT);
            json.put("mode", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("serial", Build.SERIAL);
            json.put("systemType", getSystemType());
            json.put("systemVersion", Build.VERSION.RELEASE);
            json.put("sdkVersion", "" + Build.VERSION.SDK_INT);
            json.put("board", Build.BOARD);
            json.put("device", Build.DEVICE);
            json.put("display", Build.DISPLAY);
            // The deprecated single ABI is used only when SUPPORTED_ABIS is null.
            String cpuAbi = Build.CPU_ABI;
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < abis.length; i++) {
                    sb.append(abis[i]).append(',');
                }
                // Every ABI is followed by a comma, and the last comma is cut off, so
                // ["arm64-v8a","armeabi-v7a"] becomes "arm64-v8a,armeabi-v7a".
                cpuAbi = sb.toString().substring(0, sb.toString().length() - 1);
            }
            json.put("cpuAbi", cpuAbi);
            json.put("pushToken", "");
            // getDeviceId may write to all four storage locations as a side effect. A null Android
            // ID passed to JSONObject.put removes the "androidid" key instead of storing null.
            if (identifiersAllowed) {
                json.put("androidid", getAndroidId());
                json.put("uuid", getDeviceId());
                json.put("mac", getMacAddress());
            } else {
                json.put("androidid", "");
                json.put("uuid", "");
                json.put("mac", "");
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e("异常信息", "DeviceInfo getDeviceInfo" + e.toString());
            return "{}";
        }
    }

    /**
     * Looks only at interfaces that are not loopback, point-to-point or virtual and that have a
     * hardware address. The first interface whose name contains "wlan" is returned at once.
     * Otherwise the first qualifying interface is kept as the fallback, and it is also returned if
     * enumeration throws partway through.
     */
    public static String getMacAddress() {
        String mac = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (!networkInterface.isLoopback() && !networkInterface.isPointToPoint() && !networkInterface.isVirtual()) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress != null && hardwareAddress.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < hardwareAddress.length; i++) {
                            // Java bytes are signed, so adding 256 recovers the unsigned value:
                            // byte -1 becomes 255 and prints as "ff". Values under 16 get a
                            // leading zero, so 10 prints as "0a".
                            int octet = hardwareAddress[i];
                            if (octet < 0) {
                                octet += 256;
                            }
                            if (octet < 16) {
                                sb.append('0').append(Integer.toHexString(octet));
                            } else {
                                sb.append(Integer.toHexString(octet));
                            }
                            if (i != hardwareAddress.length - 1) {
                                sb.append("-");
                            }
                        }
                        if (networkInterface.getName() == null || !networkInterface.getName().contains("wlan")) {
                            if (mac.isEmpty()) {
                                // Upper-casing gives the form "0A-1B-2C-3D-4E-5F".
                                mac = sb.toString().toUpperCase(Locale.CHINA);
                            }
                        } else {
                            return sb.toString().toUpperCase(Locale.CHINA);
                        }
                    }
                }
            }
            return mac;
        } catch (Exception e) {
            Log.e("异常信息", "DeviceInfo getMacAdress" + e.toString());
            return mac;
        }
    }

    /**
     * Compares the brand without regard to case, so "XIAOMI" and "xiaomi" both give "MIUI". Any
     * brand not listed gives "Others".
     */
    public static String getSystemType() {
        String brand = Build.BRAND;
        return "Xiaomi".compareToIgnoreCase(brand) == 0 ? "MIUI" : "Huawei".compareToIgnoreCase(brand) == 0 ? "EMUI" : "OPPO".compareToIgnoreCase(brand) == 0 ? "OPPO" : "vivo".compareToIgnoreCase(brand) == 0 ? "VIVO" : "Others";
    }

    public static void showNewVersionToast(final Activity activity) {
        // A Toast must be shown from the UI thread. Off that thread the work is posted through
        // runOnUiThread with a NotifyTask.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(activity, "已有新的版本", Toast.LENGTH_LONG).show();
        } else {
            activity.runOnUiThread(new NotifyTask(activity, 0));
        }
    }

    // True when data begins with the given prefix bytes
    public static boolean startsWith(byte[] data, byte[] prefix) {
        // A null prefix gives false and an empty prefix gives true. data must not be null.
        if (prefix != null && data.length >= prefix.length) {
            for (int i = 0; i < prefix.length; i++) {
                if (data[i] != prefix[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Turns "camelCase" or "two words" into "CAMEL_CASE" / "TWO_WORDS"
    public static final String toUpperSnakeCase(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Matches are taken without overlap, so in a run of capitals only every other letter is
        // split: "camelCase" becomes "camel_Case", but "ABC" becomes "A_BC".
        Pattern upperPattern = Pattern.compile("(.)(\\p{Upper})");
        Intrinsics.checkNotNullExpressionValue(upperPattern, "compile(...)");
        String splitUpper = upperPattern.matcher(str).replaceAll("$1_$2");
        Intrinsics.checkNotNullExpressionValue(splitUpper, "replaceAll(...)");
        // The same rule applies to spaces: "a b c" becomes "a_b c", because the match consumes the
        // "b" before the second space. The final upper-casing turns that into "A_B C".
        Pattern spacePattern = Pattern.compile("(.) (.)");
        Intrinsics.checkNotNullExpressionValue(spacePattern, "compile(...)");
        String splitSpace = spacePattern.matcher(splitUpper).replaceAll("$1_$2");
        Intrinsics.checkNotNullExpressionValue(splitSpace, "replaceAll(...)");
        String upper = splitSpace.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upper, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        return upper;
    }

    public static final AudioConfig audioConfigFromCall(MethodCall call) {
        // call.argument returns null for a missing key. A value of the wrong type throws
        // ClassCastException when it is assigned here.
        Boolean isSpeakerphoneOn = call.argument("isSpeakerphoneOn");
        if (isSpeakerphoneOn == null) {
            throw new IllegalStateException("isSpeakerphoneOn is required");
        }
        Boolean stayAwake = call.argument("stayAwake");
        if (stayAwake == null) {
            throw new IllegalStateException("stayAwake is required");
        }
        Integer contentType = call.argument("contentType");
        if (contentType == null) {
            throw new IllegalStateException("contentType is required");
        }
        Integer usageType = call.argument("usageType");
        if (usageType == null) {
            throw new IllegalStateException("usageType is required");
        }
        // audioFocus is the only optional setting and is passed on as a possibly null Integer.
        // Each of the other five is required and throws IllegalStateException when absent.
        Integer audioFocus = call.argument("audioFocus");
        Integer audioMode = call.argument("audioMode");
        if (audioMode == null) {
            throw new IllegalStateException("audioMode is required");
        }
        return new AudioConfig(isSpeakerphoneOn.booleanValue(), stayAwake.booleanValue(), contentType.intValue(),
                usageType.intValue(), audioFocus, audioMode.intValue());
    }

    // Below SDK 19 Throwable.addSuppressed is only reachable through reflection
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(throwable, "<this>");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // Throwable.addSuppressed rejects self-suppression, so passing the same object is
            // skipped without error.
            if (throwable != exception) {
                Integer sdkVersion = SdkVersion.value;
                // A null SdkVersion.value takes the direct call. If no reflective method is
                // available below 19, the exception is silently dropped.
                if (sdkVersion != null && sdkVersion.intValue() < 19) {
                    Method addSuppressedMethod = SuppressedReflection.addSuppressedMethod;
                    if (addSuppressedMethod != null) {
                        addSuppressedMethod.invoke(throwable, exception);
                    }
                } else {
                    throwable.addSuppressed(exception);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked through sneakyThrow, so the method
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * NaN is checked first, so NaN reports "must not be NaN" and never reaches the infinity check.
     */
    public static void requireFinite(float value, String name) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException(name.concat(" must not be NaN"));
        }
        if (Float.isInfinite(value)) {
            throw new IllegalArgumentException(name.concat(" must not be infinite"));
        }
    }

    /**
     * Only checked exceptions from close() are swallowed. RuntimeExceptions are rethrown, and
     * Errors pass through because they are never caught.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * An int[] is widened element by element into a new array. A long[] is returned as the same
     * instance with no copy. Any other type, and null, gives null.
     */
    public static long[] toLongArray(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        if (serializable instanceof long[]) {
            return (long[]) serializable;
        }
        return null;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Neither stream is flushed or closed here.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                return;
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies exactly count bytes in chunks of at most 8192: for 10000 that is 8192 and then 1808.
     * A count of zero or less copies nothing.
     */
    public static void copyBytes(ByteOrderedDataInputStream in, ByteOrderedDataOutputStream out, int count)
            throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int chunk = Math.min(count, 8192);
            int read = in.read(buffer, 0, chunk);
            // A single read that returns fewer bytes than requested ends the copy with an
            // IOException. That chunk is never written, so the output holds only the whole chunks
            // copied before it.
            if (read != chunk) {
                throw new IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.");
            }
            count -= read;
            out.write(buffer, 0, read);
        }
    }

    // Loads the WebView provider's support library glue and asks it for its factory handler
    public static InvocationHandler createWebViewProviderFactory() throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader loader;
        // From Android P the provider's class loader is public. On older versions the hidden
        // static WebView.getFactory is called reflectively and the loader of the factory's class
        // is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            loader = WebView.getWebViewClassLoader();
        } else {
            Object factory;
            try {
                Method getFactory = WebView.class.getDeclaredMethod("getFactory", (Class<?>[]) null);
                getFactory.setAccessible(true);
                factory = getFactory.invoke(null, (Object[]) null);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            loader = factory.getClass().getClassLoader();
        }
        // initialize=false delays static initialization of the glue class until its static method
        // is invoked.
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader)
                .getDeclaredMethod("createWebViewProviderFactory", (Class<?>[]) null).invoke(null, (Object[]) null);
    }

    // Maps a single type bit (1, 2, 4 ... 512) to its index 0..9
    public static int indexOfType(int type) {
        // The index is the bit position of the type, so 64 gives 6. A value that is not one of the
        // ten listed bits, such as 0 or 3, throws.
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                throw new IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=" + type);
        }
    }

    // Returns the continuation wrapped by the context's interceptor, caching it on first use
    public static Continuation intercepted(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        // Anything that is not an InterceptableContinuation is returned unchanged.
        InterceptableContinuation interceptable = continuation instanceof InterceptableContinuation
                ? (InterceptableContinuation) continuation : null;
        if (interceptable != null) {
            continuation = interceptable.intercepted;
            if (continuation == null) {
                CoroutineContext context = interceptable.context;
                Intrinsics.checkNotNull(context);
                ContinuationInterceptor interceptor = context.get(ContinuationInterceptor.Key);
                Continuation result;
                // The interceptor is cast to CoroutineDispatcher, so an interceptor that is not a
                // dispatcher throws ClassCastException here.
                if (interceptor != null) {
                    result = new DispatchedContinuation((CoroutineDispatcher) interceptor, interceptable);
                } else {
                    result = interceptable;
                }
                // With no interceptor the continuation caches itself, so later calls return the
                // cached value without looking up the context again.
                interceptable.intercepted = result;
                return result;
            }
        }
        return continuation;
    }

    /**
     * Adds the elements of context onto base by folding, with base as the starting value and
     * CombineFunction(7) as the step.
     */
    public static CoroutineContext plus(CoroutineContext base, CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // An empty context adds nothing, so base is returned as the same object without folding.
        if (context == EmptyCoroutineContext.INSTANCE) {
            return base;
        }
        return (CoroutineContext) context.fold(base, new CombineFunction(7));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as it
        // is. The declared RuntimeException return only lets callers write "throw sneakyThrow(e)",
        // because the method never returns normally.
        throw (T) thrown;
    }
}
