/*
 * Holds two values in public final fields A and B, set by the constructor.
 */
package com.obnevo.puzzlebook.util;

public final class Pair<A, B> {
    public final A A;
    public final B B;

    public Pair(A a, B b) {
        A = a;
        B = b;
    }
}
