/*
 * One unit of text paired with its TextItemType.
 */
package com.obnevo.puzzlebook.model;

public class TextItem {
    public String content;
    public TextItemType type;

    public TextItem(String content, TextItemType type) {
        this.content = content;
        this.type = type;
    }

    /**
     * For items without text, such as breaks; content stays null.
     */
    public TextItem(TextItemType type) {
        this.type = type;
    }
}
