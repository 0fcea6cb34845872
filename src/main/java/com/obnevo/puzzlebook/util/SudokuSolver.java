package com.obnevo.puzzlebook.util;

public class SudokuSolver{
    //==================================================
    //two methods to solve sudokus
    //==================================================
    //Call solve (grid) to solve the specified sudoku,
    //returns true if solved, false if impossible
    //Modifies the specified grid to be the solution
    //==================================================
    static boolean legal(int i, int j, int val, int[][] grid){
        for(int k = 0; k < 9; ++k)  if(val == grid[k][j])return false; //col
        for(int k = 0; k < 9; ++k)  if(val == grid[i][k])return false;//row
        int boxRowOffset = (i / 3) * 3;
        int boxColOffset = (j / 3) * 3;
        for(int k = 0; k < 3; ++k) for(int m = 0; m < 3; ++m) if(val == grid[boxRowOffset + k][boxColOffset + m]) return false;//cube

        return true; // no violations, so it's legal
    }
    //==================================================
    //solve sudoku by brute force (returns true if grid is solved, false if unsolvable)
    public static boolean solve(int[][] grid){
        return solve(0, 0, grid);
    }

    static void writeMatrix(int[][] grid){
        for(int i = 0; i < 9; i++){
            if((i % 3) == 0) System.out.println(" -----------------------");
            for(int j = 0; j < 9; j++){
                if((j % 3) == 0) System.out.print("| ");
                System.out.print(grid[i][j] == 0 ? " " : Integer.toString(grid[i][j]));
                System.out.print(' ');
            }
            System.out.println("|");
        }
        System.out.println(" -----------------------");

    }

    //==================================================
    private static boolean solve(int i, int j, int[][] grid){
        if(i == 9){
            i = 0;
            if(++j == 9)
                return true;
        }
        if(grid[i][j] != 0) // skip filled cells
            return solve (i+1,j,grid);
        for(int val = 1; val <= 9; ++val){
            if(legal(i,j,val,grid)){
                grid[i][j] = val;
                if(solve(i+1,j,grid))
                    return true;
            }
        }
        grid[i][j] = 0; // reset on backtrack
        return false;
    }
}
