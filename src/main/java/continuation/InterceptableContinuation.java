package continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** A continuation that caches the continuation its context's interceptor made for it. */
public abstract class InterceptableContinuation implements Continuation {
    public final CoroutineContext context;
    public Continuation intercepted;

    protected InterceptableContinuation(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }
}
