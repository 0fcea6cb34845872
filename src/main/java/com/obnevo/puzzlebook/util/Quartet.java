/*
 * Holds four values in public final fields A, B, C and D, set once by the constructor.
 */
package com.obnevo.puzzlebook.util;

public final class Quartet<A, B, C, D> {
    public final A A;
    public final B B;
    public final C C;
    public final D D;

    public Quartet(A a, B b, C c, D d) {
        A = a;
        B = b;
        C = c;
        D = d;
    }
}
