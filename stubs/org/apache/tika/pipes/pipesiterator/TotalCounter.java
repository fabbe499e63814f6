package org.apache.tika.pipes.pipesiterator;

/** Stand-in for Apache Tika's TotalCounter type; no members are needed here. */
public interface TotalCounter {
}
