package org.apache.tika.utils;

/** Stand-in for Apache Tika's CompareUtils; the served Tika builds lack this member. */
public class CompareUtils {
    /** Orders two objects by the names of their classes. */
    public static int compareClassName(Object a, Object b) {
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
