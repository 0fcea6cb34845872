/*
 * Declares an empty class with no fields or methods.
 */
package com.obnevo.puzzlebook.util;

@SuppressWarnings("unchecked")
public class KakuroSolver {
}
