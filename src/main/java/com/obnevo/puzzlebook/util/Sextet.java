/*
 * Holds six values of independent types in public final fields first through sixth, each set once
 * by the constructor.
 */
package com.obnevo.puzzlebook.util;

public final class Sextet<A, B, C, D, E, F> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;
    public final E fifth;
    public final F sixth;

    public Sextet(A a, B b, C c, D d, E e, F f) {
        first = a;
        second = b;
        third = c;
        fourth = d;
        fifth = e;
        sixth = f;
    }
}
