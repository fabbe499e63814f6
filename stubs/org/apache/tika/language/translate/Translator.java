package org.apache.tika.language.translate;

/** Stand-in for Apache Tika's Translator type; no members are needed here. */
public interface Translator {
}
