/*
 * Champion element that adds a raw org.json JSONObject payload, which stays null until assigned.
 */
package com.obnevo.puzzlebook.model;

import org.json.JSONObject;

public class PageObjectPoolsElement extends PageObjectChampionElement {
    public JSONObject data;

    public PageObjectPoolsElement() {
        super();
    }

}
