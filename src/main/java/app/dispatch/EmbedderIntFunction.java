/*
 * Adapts ExternalEmbedder's int-argument helpers to IntFunction, with kind choosing the helper: 0
 * calls c, and any other value calls b.
 */
package app.dispatch;

import java.util.function.IntFunction;

import org.apache.tika.embedder.ExternalEmbedder;

public final class EmbedderIntFunction implements IntFunction {
    public final int kind;

    public EmbedderIntFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(int value) {
        switch (this.kind) {
            case 0:
                return ExternalEmbedder.c(value);
        }
        return ExternalEmbedder.b(value);
    }
}
