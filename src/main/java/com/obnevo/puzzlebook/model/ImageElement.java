/*
 * Page element that carries only an image source string, src.
 */
package com.obnevo.puzzlebook.model;

public class ImageElement extends PageElement
{
    public ImageElement()
    {
        super();
    }

    public String src;
}
