package org.apache.tika.language.detect;

/** Stand-in for Apache Tika's LanguageDetector type; no members are needed here. */
public abstract class LanguageDetector {
}
