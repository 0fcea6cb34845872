package com.obnevo.puzzlebook.util;

public final class Quartet<A, B, C, D> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;

    public Quartet(A a, B b, C c, D d) {
        first = a;
        second = b;
        third = c;
        fourth = d;
    }
}
