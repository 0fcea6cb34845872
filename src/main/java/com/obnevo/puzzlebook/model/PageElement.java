/*
 * Base type for anything placed on a page: id, language, position and size, visibility, and the
 * platform it targets, which defaults to PLATFORM_ALL (0).
 */
package com.obnevo.puzzlebook.model;

public class PageElement {
    public static final int PLATFORM_ALL = 0;
    public static final int PLATFORM_ANDROID = 1;
    public static final int PLATFORM_IOS = 2;

    public String id;
    public String language;
    public int x,y,width,height;
    public boolean visible = true;
    public boolean canExtends;
    public int platform = PLATFORM_ALL;
}
