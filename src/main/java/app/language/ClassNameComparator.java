package app.language;

import java.util.Comparator;

import org.apache.tika.language.detect.LanguageDetector;
import org.apache.tika.language.translate.Translator;
import org.apache.tika.utils.CompareUtils;

public final class ClassNameComparator implements Comparator {
    public final int kind;

    @Override
    public int compare(Object object, Object object2) {
        switch (this.kind) {
            case 0:
                return CompareUtils.compareClassName((Translator)object, (Translator)object2);
            case 1:
                return CompareUtils.compareClassName((LanguageDetector)object, (LanguageDetector)object2);
        }
        return CompareUtils.compareClassName(object, object2);
    }

    public ClassNameComparator(int n) {
        this.kind = n;
    }
}
