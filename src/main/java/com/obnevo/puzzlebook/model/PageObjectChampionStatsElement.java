/*
 * An empty subclass whose fields and palette all come from PageObjectChampionElement.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectChampionStatsElement extends PageObjectChampionElement {
}
