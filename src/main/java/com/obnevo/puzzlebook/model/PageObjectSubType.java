/*
 * Sub-type values that a PageObjectElement can hold in its sub_type field.
 */
package com.obnevo.puzzlebook.model;

public enum PageObjectSubType {
    antiScanwordBase,
    antiScanwordClassicGrid,
    sapper,
    colored,
}
