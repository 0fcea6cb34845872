/*
 * A plain holder for a book set's id, name and vendor id, filled in by the constructor.
 */
package com.obnevo.puzzlebook;

public class BookSet {
	public BookSet(int id, String name, int vendor_id) {
		this.id = id;
    	this.name = name;
    	this.vendor_id = vendor_id;
	}
	int id;
    int vendor_id;
    String name;
}
