/*
 * Holds a puzzle page's textures, wait animation and layout values; copy takes HDTex and the
 * scale, position and size fields from another page.
 */
package com.obnevo.puzzlebook;

public class PageInfo
{
	public WaitAnimation Wait;
	
	public PuzzlePageTexture SDTex;
	public PuzzlePageTexture HDTex;
	
	public float lScale;
	
	public float lpx;
	public float lpy;
	
	public float lsw;
	public float lsh;
	public float lcw;
	public float lch;
	
	protected void copy(PageInfo pinf)
	{
		HDTex = pinf.HDTex;
		
		lpx = pinf.lpx;
		lpy = pinf.lpy;
		
		lsw = pinf.lsw;
		lsh = pinf.lsh;
		lcw = pinf.lcw;
		lch = pinf.lch;
		lScale = pinf.lScale;
	}
}
