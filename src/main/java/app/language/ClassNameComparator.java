/*
 * Orders objects with CompareUtils.compareClassName, with kind picking the cast first: 0 treats
 * both as Translator, 1 as LanguageDetector, and any other value passes them uncast. A pair of the
 * wrong type fails with ClassCastException.
 */
package app.language;

import java.util.Comparator;

import org.apache.tika.language.detect.LanguageDetector;
import org.apache.tika.language.translate.Translator;
import org.apache.tika.utils.CompareUtils;

public final class ClassNameComparator implements Comparator {
    public final int kind;

    @Override
    public int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return CompareUtils.compareClassName((Translator)first, (Translator)second);
            case 1:
                return CompareUtils.compareClassName((LanguageDetector)first, (LanguageDetector)second);
        }
        return CompareUtils.compareClassName(first, second);
    }

    public ClassNameComparator(int kind) {
        this.kind = kind;
    }
}
