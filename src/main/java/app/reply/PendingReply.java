package app.reply;

import io.flutter.plugin.common.MethodChannel;

/** A Flutter call whose result is delivered later. */
public final class PendingReply {
    public final MethodChannel.Result result;

    public PendingReply(MethodChannel.Result result) {
        this.result = result;
    }
}
