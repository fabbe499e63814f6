package app.activity;

/** Observes a host's lifecycle on behalf of a back dispatcher; kind selects the reaction. */
public final class DispatcherObserver {
    public final BackDispatcher dispatcher;
    public final HostActivity owner;
    public final int kind;

    public DispatcherObserver(BackDispatcher dispatcher, HostActivity owner, int kind) {
        this.dispatcher = dispatcher;
        this.owner = owner;
        this.kind = kind;
    }
}
