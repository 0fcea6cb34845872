/*
 * Holds five values of independent types in public final fields first through fifth, set once by
 * the constructor.
 */
package com.obnevo.puzzlebook.util;

public final class Quintet<A, B, C, D, E> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;
    public final E fifth;

    public Quintet(A a, B b, C c, D d, E e) {
        first = a;
        second = b;
        third = c;
        fourth = d;
        fifth = e;
    }
}
