/*
 * Dialog button handler that dismisses the dialog when kind is 0 and ignores the click for any
 * other kind. The button index is not used.
 */
package app.update;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                dialog.dismiss();
        }
    }

    private void noOp(DialogInterface dialog, int which) {
    }

    public DismissOnClickListener(int kind) {
        this.kind = kind;
    }
}
