/*
 * Reads the current window's insets from WindowManager's window metrics and wraps them in a
 * WindowInsetsHolder, shared through INSTANCE.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * 通过 WindowManager 的当前窗口度量获取窗口 Insets。
 */
public final class WindowInsetsReader {

    public static final WindowInsetsReader INSTANCE = new WindowInsetsReader();

    /**
     * 获取当前窗口 Insets。
     * @param context 上下文
     * @return 当前窗口 Insets
     */
    public final WindowInsetsHolder getCurrentWindowInsets( Context context ) {
        // A null context fails here, before any system service lookup.
        Intrinsics.checkNotNullParameter( context, "context" );
        // getCurrentWindowMetrics needs API 30, and the insets are a snapshot taken at call time.
        WindowInsets windowInsets = context.getSystemService( WindowManager.class )
                .getCurrentWindowMetrics()
                .getWindowInsets();
        Intrinsics.checkNotNullExpressionValue( windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets" );
        return WindowInsetsHolder.of( null, windowInsets );
    }
}
