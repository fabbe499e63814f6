/*
 * Exercises the static helpers of DeviceUtils under Robolectric, covering text and byte utilities,
 * building an AudioConfig from Flutter call arguments, argument and exception helpers, stream
 * copying and two coroutine helpers. Each test calls the helpers directly and shares no state with
 * the others. Thrown exceptions are checked both for their type and for a fragment of their
 * message through the local assertThrows wrapper.
 */
package app.device;

import static org.junit.Assert.*;

import audio.AudioConfig;

import continuation.InterceptableContinuation;

import exif.ByteOrderedDataInputStream;
import exif.ByteOrderedDataOutputStream;

import io.flutter.plugin.common.MethodCall;

import java.io.*;
import java.util.*;

import kotlin.coroutines.*;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.DispatchedContinuation;

import org.junit.Assert;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsHelpersTest {
    /**
     * Wraps JUnit's assertThrows and also requires the message to contain the fragment; an
     * exception with a null message would fail here with a NullPointerException rather than an
     * assertion error.
     */
    private static void assertThrows(Class<? extends Throwable> type, String message, ThrowingRunnable r) {
        assertTrue(Assert.assertThrows(type, r).getMessage().contains(message));
    }

    @Test
    public void textAndByteHelpers() {
        // Words are split at spaces and at each lower-to-upper change: "camelCase two words"
        // becomes four parts joined by underscores.
        assertEquals("CAMEL_CASE_TWO_WORDS", DeviceUtils.toUpperSnakeCase("camelCase two words"));
        // Pins the result for a run of capitals: "ABC" is expected as "A_BC", not kept whole.
        assertEquals("A_BC", DeviceUtils.toUpperSnakeCase("ABC"));
        byte[] data = {1, 2, 3};
        assertTrue(DeviceUtils.startsWith(data, new byte[]{1, 2}));
        assertFalse(DeviceUtils.startsWith(data, new byte[]{1, 3}));
        // A prefix longer than the data yields false rather than an index error, and a null prefix
        // also yields false.
        assertFalse(DeviceUtils.startsWith(data, new byte[]{1, 2, 3, 4}));
        assertFalse(DeviceUtils.startsWith(data, null));
        long[] longs = {5L};
        // An existing long[] comes back as the same instance, an int[] is widened element by
        // element keeping the sign of -1, and any other object yields null.
        assertSame(longs, DeviceUtils.toLongArray(longs));
        assertArrayEquals(new long[]{-1L, 7L}, DeviceUtils.toLongArray(new int[]{-1, 7}));
        assertNull(DeviceUtils.toLongArray("x"));
        // Each single-bit value 1<<i maps back to its bit position i for bits 0 to 9; 3 has two
        // bits set, so it is rejected and its value appears in the message.
        for (int i = 0; i < 10; i++) {
            assertEquals(i, DeviceUtils.indexOfType(1 << i));
        }
        assertThrows(IllegalArgumentException.class, "type=3", () -> DeviceUtils.indexOfType(3));
    }

    @Test
    public void audioConfigNeedsEveryArgumentButAudioFocus() {
        // Copied into a HashMap because Map.of is immutable and the test later adds audioFocus and
        // removes keys.
        Map<String, Object> args = new HashMap<>(Map.of("isSpeakerphoneOn", true, "stayAwake", false,
                "contentType", 2, "usageType", 3, "audioMode", 4));
        AudioConfig c = DeviceUtils.audioConfigFromCall(new MethodCall("x", args));
        // Joins all six fields into one string so a single assertion checks every mapping, with
        // audioFocus null while its key is absent.
        assertEquals("true false 2 3 null 4", c.isSpeakerphoneOn + " " + c.stayAwake + " " + c.contentType + " "
                + c.usageType + " " + c.audioFocus + " " + c.audioMode);
        args.put("audioFocus", 1);
        assertEquals(Integer.valueOf(1), DeviceUtils.audioConfigFromCall(new MethodCall("x", args)).audioFocus);
        // Each iteration copies args, so only one key is missing at a time; audioFocus stays
        // present in every copy, which shows it cannot stand in for a missing required key.
        for (String key : new String[]{"isSpeakerphoneOn", "stayAwake", "contentType", "usageType", "audioMode"}) {
            Map<String, Object> missing = new HashMap<>(args);
            missing.remove(key);
            assertThrows(IllegalStateException.class, key + " is required",
                    () -> DeviceUtils.audioConfigFromCall(new MethodCall("x", missing)));
        }
    }

    @Test
    public void checksAndExceptionHelpers() {
        DeviceUtils.requireFinite(1.5f, "v");
        // NaN and infinity fail with different messages, while the finite value above passes
        // silently.
        assertThrows(IllegalArgumentException.class, "v must not be NaN", () -> DeviceUtils.requireFinite(Float.NaN, "v"));
        assertThrows(IllegalArgumentException.class, "v must not be infinite",
                () -> DeviceUtils.requireFinite(Float.NEGATIVE_INFINITY, "v"));
        Exception main = new Exception("main");
        Exception other = new Exception("other");
        // Adding an exception to itself is skipped instead of reaching Throwable.addSuppressed,
        // which rejects self-suppression with IllegalArgumentException; so only other ends up
        // suppressed.
        DeviceUtils.addSuppressed(main, main);
        DeviceUtils.addSuppressed(main, other);
        assertArrayEquals(new Throwable[]{other}, main.getSuppressed());
        // closeQuietly accepts null and swallows an IOException from close, but a RuntimeException
        // from close propagates unchanged.
        DeviceUtils.closeQuietly(null);
        DeviceUtils.closeQuietly(() -> {
            throw new IOException("ignored");
        });
        assertThrows(IllegalStateException.class, "runtime", () -> DeviceUtils.closeQuietly(() -> {
            throw new IllegalStateException("runtime");
        }));
    }

    @Test
    public void copiesStreams() throws Exception {
        // The non-zero marker in the last slot makes a copy that drops the tail fail the array
        // comparison.
        byte[] data = new byte[20000];
        data[19999] = 9;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeviceUtils.copy(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
        out.reset();
        // copyBytes copies exactly the requested count, here 10000 of the 20000 bytes. When the
        // source holds fewer bytes than requested (5 against 6), it fails with "Failed to copy".
        DeviceUtils.copyBytes(new ByteOrderedDataInputStream(new ByteArrayInputStream(data)),
                new ByteOrderedDataOutputStream(out), 10000);
        assertEquals(10000, out.size());
        assertThrows(IOException.class, "Failed to copy", () -> DeviceUtils.copyBytes(
                new ByteOrderedDataInputStream(new ByteArrayInputStream(new byte[5])),
                new ByteOrderedDataOutputStream(new ByteArrayOutputStream()), 6));
    }

    /**
     * Builds a continuation bound to the given context whose resumeWith does nothing, so
     * interception can be inspected without any code resuming.
     */
    private static InterceptableContinuation continuation(CoroutineContext context) {
        return new InterceptableContinuation(context) {
            @Override
            public void resumeWith(Object result) {
            }
        };
    }

    @Test
    public void interceptedUsesTheContextsInterceptorOnce() {
        // With the Unconfined dispatcher as the interceptor, the continuation is wrapped in a
        // DispatchedContinuation that holds that dispatcher. A second call returns the identical
        // wrapper instead of wrapping again.
        InterceptableContinuation dispatched = continuation(Dispatchers.getUnconfined());
        Continuation first = DeviceUtils.intercepted(dispatched);
        assertTrue(first instanceof DispatchedContinuation);
        assertSame(Dispatchers.getUnconfined(), ((DispatchedContinuation) first).dispatcher);
        assertSame(first, DeviceUtils.intercepted(dispatched));
        // A context with no interceptor leaves the continuation as it is.
        InterceptableContinuation plain = continuation(EmptyCoroutineContext.INSTANCE);
        assertSame(plain, DeviceUtils.intercepted(plain));
    }

    @Test
    public void plusAddsElementsAndKeepsTheInterceptorLast() {
        CoroutineContext base = Dispatchers.getUnconfined();
        // Adding the empty context returns the left operand itself.
        assertSame(base, DeviceUtils.plus(base, EmptyCoroutineContext.INSTANCE));
        CoroutineName name = new CoroutineName("n");
        CoroutineContext sum = DeviceUtils.plus(base, name);
        // fold visits the name before the dispatcher even though the dispatcher was the left
        // operand, so the interceptor has been moved to the end of the combined context.
        assertEquals(List.of(name, base), sum.fold(new ArrayList<>(), (list, element) -> {
            list.add(element);
            return list;
        }));
    }

    @Test
    public void webViewProviderFactoryNeedsTheProvidersGlueClass() {
        // Robolectric has no WebView provider, so its class loader cannot find the glue class.
        assertThrows(ClassNotFoundException.class, "SupportLibReflectionUtil", DeviceUtils::createWebViewProviderFactory);
    }
}
