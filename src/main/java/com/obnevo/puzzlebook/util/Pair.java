package com.obnevo.puzzlebook.util;

public final class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A a, B b) {
        first = a;
        second = b;
    }
}
