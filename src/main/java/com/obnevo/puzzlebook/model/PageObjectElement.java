/*
 * Base for page objects: a source string, type and sub-type enums, a free-form type string and a
 * score flag defaulting to true.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectElement extends PageElement {
    public PageObjectElement() {
    }
    public String src;
    public PageObjectType type;
    public PageObjectSubType sub_type;
    public String string_type;
    public boolean isScoreCount = true;
}
