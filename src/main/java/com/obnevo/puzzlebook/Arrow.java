/*
 * Describes an arrow sprite as a 64-pixel square cut from a texture at fixed pixel coordinates,
 * with a numeric id and a short name. Fourteen static presets cover every named direction and
 * alignment combination. The clone method builds a new instance from name, id, x and y, so w and
 * align take their declared initial values.
 */
package com.obnevo.puzzlebook;

public class Arrow implements Cloneable
{
	//стрелка, указывающая на нужную позицию
	public int x, y;//координаты в текстурке
	public int w = 64;//ширина и высота стрелки
	public int align = 0;//режим выравнивания
	
	/**
	 * Ids run 1 through 14 in declaration order, and every x and y offset here is a multiple of
	 * 256. The presets are shared static instances.
	 */
	public static Arrow T_R = new Arrow("T_R", 1, 768, 0);
	public static Arrow RT_R = new Arrow("RT_R", 2, 512, 256 );
	public static Arrow RT_B = new Arrow("RT_B", 3,  768, 256);
	public static Arrow R_R = new Arrow("R_R", 4, 512, 512);
	public static Arrow R_B = new Arrow("R_B", 5, 768, 512);
	public static Arrow RB_R = new Arrow("RB_R", 6, 512, 768);
	public static Arrow RB_B = new Arrow("RB_B",7, 768, 768);
	public static Arrow B_R = new Arrow("B_R", 8, 256, 512);
	public static Arrow B_B = new Arrow("B_B", 9, 256, 768);
	public static Arrow LB_R = new Arrow("LB_R", 10,  0, 768);
	public static Arrow LB_B = new Arrow("LB_B",11,  512, 0);
	public static Arrow L_B = new Arrow("L_B", 12,  0, 512);
	public static Arrow LT_R = new Arrow("LT_R",13,  256, 256);
	public static Arrow LT_B = new Arrow("LT_B",14, 0 , 256);	
	
	public int id;
	String name;
	public String name(){return name;}
	
	/**
	 * Package-private, so new arrows come only from this package; w and align keep their initial
	 * values.
	 */
	Arrow(String name, int idx, int x, int y){
		this.name = name;
		this.id = idx;
		this.x = x;
		this.y = y;
	}
	
	@Override
	public Arrow clone()
	{
		return new Arrow(name, id, x, y);
	}
}
