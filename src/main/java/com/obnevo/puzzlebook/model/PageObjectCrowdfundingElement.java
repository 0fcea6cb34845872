/*
 * Extends PageObjectChampionElement with one integer magazine_id, left at 0 by the empty
 * constructor.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectCrowdfundingElement extends PageObjectChampionElement {

    public int magazine_id;

    public PageObjectCrowdfundingElement() {
    }
}
