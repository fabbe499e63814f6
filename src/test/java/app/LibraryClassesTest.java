/*
 * Robolectric tests that fix small helper classes by their observable effects: the VersionCompat
 * accessibility and insets builders, clearing of the insets animation callback,
 * WindowInsetsReader, the USB ToastHandler and DoubleParser, the update tasks and listeners, and
 * the kind-selected ClassNameComparator and EmbedderIntFunction. Several of these helpers show
 * which branch ran only through a log message, so lastStandIn reads the newest entry and tests
 * compare it with the expected text. Each test builds its own Activity through Robolectric where a
 * context is needed, and it drains the main looper before checking anything posted to it.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Insets;
import android.os.Looper;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;

import app.dispatch.EmbedderIntFunction;
import app.insets.VersionCompat;
import app.insets.WindowInsetsReader;
import app.language.ClassNameComparator;
import app.update.*;
import app.usb.DoubleParser;
import app.usb.ToastHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.tika.language.detect.LanguageDetector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies shadowed framework classes, so Activity, WindowInsets, Toast and
 * Looper work inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {
    /**
     * Newest log message under the tag this helper queries, or null when that tag has none, so
     * each check sees only the latest branch.
     */
    private static String lastStandIn() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StandIn");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Space-separated row index, row span, column index, column span and heading flag; a column
     * item at 3 marked as heading reads "0 1 3 1 true".
     */
    private static String info(CollectionItemInfo item) {
        return item.getRowIndex() + " " + item.getRowSpan() + " " + item.getColumnIndex() + " " + item.getColumnSpan()
                + " " + item.isHeading();
    }

    @Test
    public void insetsHelpersBuildWhatTheirNamesSay() {
        CollectionInfo column = VersionCompat.createSingleColumnCollectionInfo(5);
        CollectionInfo row = VersionCompat.createSingleRowCollectionInfo(4);
        // A single column of 5 is 5 rows by 1 column, a single row of 4 is 1 row by 4 columns, and
        // neither is hierarchical.
        assertEquals("5 1 false, 1 4 false", column.getRowCount() + " " + column.getColumnCount() + " "
                + column.isHierarchical() + ", " + row.getRowCount() + " " + row.getColumnCount() + " " + row.isHierarchical());
        CollectionItemInfo columnItem = VersionCompat.createColumnItemInfo(3, true);
        CollectionItemInfo rowItem = VersionCompat.createRowItemInfo(2, false);
        // A column item sits at row 0 in the given column and a row item at column 0 in the given
        // row, each spanning 1 cell.
        assertEquals("0 1 3 1 true, 2 1 0 1 false", info(columnItem) + ", " + info(rowItem));
        WindowInsets.Builder builder = new WindowInsets.Builder();
        Insets insets = Insets.of(1, 2, 3, 4);
        VersionCompat.setBuilderInsets(builder, WindowInsets.Type.statusBars(), insets);
        // The insets stored for the type must come back equal from the built WindowInsets.
        assertEquals(insets, builder.build().getInsets(WindowInsets.Type.statusBars()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        List<String> prepared = new ArrayList<>();
        // The callback records each onPrepare, so an empty list later proves that it no longer
        // receives events.
        view.setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(0) {
            @Override
            public void onPrepare(WindowInsetsAnimation animation) {
                prepared.add("prepare");
            }

            @Override
            public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> running) {
                return insets;
            }
        });
        VersionCompat.clearInsetsAnimationCallback(view);
        // Prepare is dispatched after clearing, so the callback would record it if clearing had
        // left it in place.
        view.dispatchWindowInsetsAnimationPrepare(new WindowInsetsAnimation(WindowInsets.Type.ime(), null, 0));
        assertTrue(prepared.isEmpty());
        WindowInsets current = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
        // The reader's holder must wrap the same insets that the window metrics report for the
        // activity.
        assertEquals(current, WindowInsetsReader.INSTANCE.getCurrentWindowInsets(activity).insets);
    }

    @Test
    public void usbToastAndParserHandlers() {
        ToastHandler handler = new ToastHandler();
        handler.cont = Robolectric.buildActivity(Activity.class).setup().get();
        // A message with empty text must show no toast.
        handler.obtainMessage(0, "").sendToTarget();
        // Idling runs the queued message; without it, handleMessage would not have run before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        handler.obtainMessage(0, "hello").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Duration 1 is Toast.LENGTH_LONG.
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
        assertEquals(2.5, new DoubleParser().apply("2.5"));
        // Unparseable text is not swallowed; NumberFormatException reaches the caller.
        assertThrows(NumberFormatException.class, () -> new DoubleParser().apply("x"));
    }

    @Test
    public void updateTasksAndListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Kinds 1 and 2 each leave a distinct log message, and the list argument may be empty or
        // null.
        new NotifyTask(new ArrayList<>(), 1).run();
        assertEquals("ag.c", lastStandIn());
        new NotifyTask(null, 2).run();
        assertEquals("au.a", lastStandIn());
        assertEquals(5, new IntSumFunction().apply(2, 3));
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").show();
        // Kind 1 leaves the dialog open on a negative click, while kind 0 dismisses it.
        new DismissOnClickListener(1).onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(dialog.isShowing());
        new DismissOnClickListener(0).onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void comparatorAndIntFunctionTablesPickTheirKind() {
        LanguageDetector first = new LanguageDetector() {};
        LanguageDetector second = new LanguageDetector() {};
        // Kind 1 orders the first-declared anonymous detector before the second.
        assertTrue(new ClassNameComparator(1).compare(first, second) < 0);
        // Kind 0 throws ClassCastException for these detectors.
        assertThrows(ClassCastException.class, () -> new ClassNameComparator(0).compare(first, second));
        // Kind 2 orders a String after an Integer and treats two Integers as equal.
        assertTrue(new ClassNameComparator(2).compare("s", 1) > 0);
        assertEquals(0, new ClassNameComparator(2).compare(1, 2));
        // The two kinds write different log messages, which is how the branch taken is checked.
        new EmbedderIntFunction(0).apply(1);
        assertEquals("ExternalEmbedder.c", lastStandIn());
        new EmbedderIntFunction(1).apply(1);
        assertEquals("ExternalEmbedder.b", lastStandIn());
    }
}
