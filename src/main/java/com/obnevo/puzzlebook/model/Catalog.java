/*
 * Empty class; it holds no state and defines no behaviour.
 */
package com.obnevo.puzzlebook.model;

public class Catalog
{
}
