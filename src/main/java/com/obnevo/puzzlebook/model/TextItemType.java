/*
 * Kinds of text units a TextItem can represent.
 */
package com.obnevo.puzzlebook.model;

public enum TextItemType {
    space,
    word,
    bold,
    newLine,
    newColumn,
    noBr,
    color,
    hr
}
