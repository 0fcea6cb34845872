/*
 * A page is just its ordered element list, which isPageAvailable scans by 0-based index.
 */
package com.obnevo.puzzlebook.model;

import java.util.Vector;

public class Page {
    public Vector<PageElement> elements = new Vector<PageElement>();
}
