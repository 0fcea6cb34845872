/*
 * Page object element with no fields or behaviour of its own beyond PageObjectElement.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectPuzzleWrapperElement extends PageObjectElement {
    public PageObjectPuzzleWrapperElement() {
    }
}
