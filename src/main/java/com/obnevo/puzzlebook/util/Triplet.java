/*
 * Holds three values in public final fields A, B and C, set by the constructor.
 */
package com.obnevo.puzzlebook.util;

public final class Triplet<A, B, C> {
    public final A A;
    public final B B;
    public final C C;

    public Triplet(A a, B b, C c) {
        A = a;
        B = b;
        C = c;
    }
}
