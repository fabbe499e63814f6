package dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Fold steps over coroutine contexts, chosen by kind. */
public final class CombineFunction implements Function2 {
    public final int kind;

    public CombineFunction(int kind) {
        this.kind = kind;
    }

    /** Kind 7: the accumulated context plus one element; the stdlib keeps the interceptor last. */
    @Override
    public Object invoke(Object acc, Object element) {
        return ((CoroutineContext) acc).plus((CoroutineContext.Element) element);
    }
}
