/*
 * Sudoku settings: colors for cells, selection, highlights, fixed digits, sub-tasks and septa,
 * plus stroke widths. It also holds boolean variant flags and group and septa definitions kept in
 * mutable collections. It has no setTransparent method.
 */
package com.obnevo.puzzlebook.model;

import com.obnevo.puzzlebook.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public class SudokuElement extends PageObjectElement {

    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor border_color = new ElementColor("0,0,0");
    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor select_color = new ElementColor("170,200,230,128");
    public ElementColor highlight_color = new ElementColor("255,255,0,60");
    public ElementColor highlight_many_numbers_color = new ElementColor("255,255,0,30");
    public ElementColor fixed_color = new ElementColor("0,0,0,160");
    public ElementColor sub_task_color = new ElementColor("252,155,223");
    /**
     * Starts as an empty array rather than null, so loops over it run zero times until colors are
     * supplied.
     */
    public ElementColor[] mosaic_colors = {};
    public ElementColor septa_stroke_color = new ElementColor("0,0,0");
    public ElementColor sub_task_line_color = new ElementColor("255,16,0");
    public float sub_task_lines_stroke_size = 1f;
    public boolean sub_task_lines_dashed = false;
    public float grid_stroke_size = 1f;
    public float border_stroke_size = 2f;
    public float septa_stroke_size = 4f;
    /**
     * Independent variant flags, all false by default; any combination can be set at once.
     */
    public boolean Diagonals = false;
    public boolean Argyle = false;
    public boolean Asterisk = false;
    public boolean Girandola = false;
    public boolean CenterDot = false;
    public boolean Windoku = false;
    public boolean Disjoint = false;
    public boolean AntiKnight = false;
    public boolean AntiKing = false;
    public boolean AntiDiagonal = false;

    public boolean Groups = false;

    /**
     * Both flags default to false and are only stored here.
     */
    public boolean hasAnswers = false;
    public boolean hasSpecial = false;

    /**
     * Maps each string key to a Pair of an int array and a string; starts empty, never null.
     */
    public HashMap<String, Pair<int[], String>> GroupDefines = new HashMap<>();
    /**
     * List of int arrays, starting empty; drawn with septa_stroke_color and septa_stroke_size.
     */
    public ArrayList<int[]> Septa = new ArrayList<>();

    public SudokuElement() {
    }

}
