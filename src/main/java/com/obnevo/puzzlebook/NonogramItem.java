/*
 * One puzzle grid cell: its kind, value, mark, answer, colour id and x/y position, with clone
 * giving a separate copy.
 */
package com.obnevo.puzzlebook;

public class NonogramItem implements Cloneable
{
	public NonogramItemType type = NonogramItemType.Empty;
	public int value = 0;
	
	public int mark = 0;
	public int answer = 0;
	public int colorId = 0;
	
	public int x, y;
	
	/**
	 * super.clone copies every field, and they are primitives plus an enum, so the copy shares no
	 * mutable state; on CloneNotSupportedException the trace is printed and null is returned.
	 */
	@Override
	public NonogramItem clone()
	{
		NonogramItem retVal = null;
		
		try 
		{
			retVal = (NonogramItem) super.clone();
			
			retVal.type = type;
			retVal.value = value;
			
			retVal.mark = mark;
			retVal.answer = answer;
			retVal.colorId = colorId;
			
			retVal.x = x;
			retVal.y = y;
		} 
		catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
		
		return retVal;
	}
}
