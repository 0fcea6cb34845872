/*
 * Holds a grid cell's character, nine candidate slots, task flags, answer, x/y position and right
 * and bottom inequality conditions; clone gives a copy with its own slot array.
 */
package com.obnevo.puzzlebook;

public class UnequalItem implements Cloneable
{
	public char c;
	public char[] chars = new char[9];
	public boolean isTask;
	public boolean isSubTask;
	public char answer;
	public int x;
	public int y;
	public UnequalConditionType rightCondition;
	public UnequalConditionType bottomCondition;
	
	public UnequalItem() {
		c = 0;
		rightCondition = UnequalConditionType.None;
		bottomCondition = UnequalConditionType.None;
	}

	/**
	 * Only the nine slots count; c and answer are ignored.
	 */
	public boolean isEmpty()
	{
		for ( char ch : chars ) 
		{
			if ( ch != 0 ) return false;
		}
		return true;
	}
	
	@Override
	public UnequalItem clone() {
		try {
			UnequalItem t = (UnequalItem)super.clone();
			t.c = c;
			// A fresh array, so edits to the copy's slots leave this item's slots untouched.
			t.chars = new char[9];
			for (int i = 0; i < chars.length; i++) {
				t.chars[i] = chars[i];
			}
			t.isTask = isTask;
			t.isSubTask = isSubTask;
			t.answer = answer;
			t.x = x;
			t.y = y;
			
			// values()[ordinal()] yields the same enum constant.
			t.rightCondition = UnequalConditionType.values()[rightCondition.ordinal()];
			t.bottomCondition = UnequalConditionType.values()[bottomCondition.ordinal()];
			
			return t;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
