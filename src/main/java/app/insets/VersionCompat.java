/*
 * Gathers platform calls tied to newer API levels into static one-line helpers. Two helpers build
 * accessibility collection info for a single column or row, and two build an item placed in one
 * cell of such a collection. The others read the SDK extension version for API 30, clear a view's
 * insets animation callback and set insets on a WindowInsets.Builder.
 */
package app.insets;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class VersionCompat {

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion( 30 );
    }

    public static AccessibilityNodeInfo.CollectionInfo createSingleColumnCollectionInfo( int row ) {
        // Arguments are rowCount, columnCount, hierarchical: row = 5 describes a 5-by-1 list.
        return new AccessibilityNodeInfo.CollectionInfo( row, 1, false );
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createColumnItemInfo( int col, boolean heading ) {
        // Arguments are rowIndex, rowSpan, columnIndex, columnSpan, heading, so the item sits in
        // row 0 at column col.
        return new AccessibilityNodeInfo.CollectionItemInfo( 0, 1, col, 1, heading );
    }

    public static void clearInsetsAnimationCallback( View v ) {
        v.setWindowInsetsAnimationCallback( null );
    }

    public static void setBuilderInsets( WindowInsets.Builder builder, int type, Insets insets ) {
        builder.setInsets( type, insets );
    }

    public static AccessibilityNodeInfo.CollectionInfo createSingleRowCollectionInfo( int col ) {
        return new AccessibilityNodeInfo.CollectionInfo( 1, col, false );
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createRowItemInfo( int row, boolean heading ) {
        return new AccessibilityNodeInfo.CollectionItemInfo( row, 1, 0, 1, heading );
    }
}
