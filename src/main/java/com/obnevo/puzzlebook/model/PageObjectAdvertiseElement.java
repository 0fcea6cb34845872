/*
 * Link and phone or SMS contact data for an advertising block; _place_format starts at 1.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectAdvertiseElement extends PageObjectElement {
    public int _place_format = 1;
    public String _url;
    public String _sms_code;
    public String _sms_number;
    public String _tel_number;
    public boolean _placeholder;
}
