/*
 * Pairs a vendor id and name with book sets kept sorted by integer key.
 */
package com.obnevo.puzzlebook;

import java.util.TreeMap;

public class Vendor
{
    int id;
    String name;
    TreeMap<Integer,BookSet> sets;
    public Vendor(int id, String name) {
        
        sets = new TreeMap<>();
        this.id = id;
        this.name = name;
    }

}
