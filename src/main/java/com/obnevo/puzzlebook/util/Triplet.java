package com.obnevo.puzzlebook.util;

public final class Triplet<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triplet(A a, B b, C c) {
        first = a;
        second = b;
        third = c;
    }
}
