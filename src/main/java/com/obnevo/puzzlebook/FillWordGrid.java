package com.obnevo.puzzlebook;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FillWordGrid {
    String mID;
    String mName;
    int mCols;
    int mRows;
    char[][] mGrid;
    char[][] mGridMask;
    ArrayList<String> mWords;
    ArrayList<String> mWordsPrepared;

    /**
     * Prepared words that some line currently spells, rebuilt only by updateSolvedWords; every
     * value is true.
     */
    ConcurrentHashMap<String, Boolean> mSolvedWords = new ConcurrentHashMap<>();

    /**
     * One traced line. _word mirrors the grid letters under solved, in order, and correct caches
     * isCorrect as -1 unknown, 0 wrong or 1 right.
     */
    public class SolvedLine{
        ArrayList<Point> solved = new ArrayList<>();
        String _word;
        private boolean fixed;
        int correct = -1;

        /**
         * The duplicate check runs first, so a cell held by any registered line, this one
         * included, returns false. Otherwise only orthogonal neighbours of the last cell are
         * accepted: from (2,3), (3,3) passes but (3,4) has distance 2 and is rejected.
         */
        public boolean addPoint(int x, int y) {
            if (findSolver(x, y) != null)return false;

            Point _last = null;
            if (solved.size()>0){
                _last = solved.get(solved.size()-1);
            }
            if (_last != null){
                if (_last.x == x && _last.y == y)return true;
                if (Math.abs(_last.x - x) + Math.abs(_last.y - y) > 1)return false;
            }
            solved.add(new Point(x, y));
            update();
            return true;

        }
        public boolean contains(int x, int y){
            for(Point p : solved){
                if (p.equals(x, y))return true;
            }
            return false;
        }

        public boolean contains(Point p){
            return contains(p.x, p.y);
        }

        /**
         * Keeps the points up to and including (x, y) and drops the rest, so A,B,C,D cut at B
         * leaves A,B. If (x, y) is absent, i ends at the size and nothing is removed.
         */
        public void cut(int x, int y) {
            int i = 0;
            for (Point p : solved){
                i++;
                if (p.equals(x, y))break;
            }
            while (solved.size()>i){
                solved.remove(solved.size()-1);
            }
            update();
        }

        public void fix(String word) {
            fixed = true;
        }

        /**
         * A cached result is reused until update resets it. A match that another line also holds
         * returns false without caching, so it is checked again on the next call.
         */
        public boolean isCorrect() {
            if (correct == -1){//correct if the word is in the list and no other line holds the same word
                for(String word : mWordsPrepared){
                    if (word.equalsIgnoreCase(_word)){
                        synchronized (mSolved) {
                            for(SolvedLine brother : mSolved){
                                if (!brother.equals(this) && brother._word.equalsIgnoreCase(_word)){
                                    return false;
                                }
                            }
                        }
                        correct = 1;
                        break;
                    }
                }
                correct = correct==-1?0:correct;
            }
            return correct==1;
        }

        public boolean isFixed(){return fixed;}

        /**
         * Parses the toString format, such as "1,2;1,3;" into (1,2),(1,3); split drops the
         * trailing empty piece. Blank input leaves the line unchanged.
         */
        public void loadData(String _data) {
            if (_data.trim().length() == 0)return;
            String[] data = _data.split(";");
            for(String point : data){
                String[] coords = point.split(",");
                solved.add(new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
            }
            update();
        }

        public void setPoints(Point[] _solved) {
            for(Point point : _solved)
                solved.add(point);
            update();
        }

        @Override
        public String toString(){
            String res = "";
            for (Point p : solved){
                res += p.x+","+p.y+";";
            }
            return res;
        }

        /**
         * Packs each cell into one char as (x<<8)|y, so (3,5) becomes 0x0305; readSolvedFillword
         * reverses this.
         */
        public String toStringFSearch(){
            String res = "";
            for (Point p : solved){
                res += (char)((p.x<<8)|p.y);
            }
            return res;
        }

        /**
         * Stores only the first and last cells, packed like toStringFSearch; readSolvedWordChar
         * rebuilds the cells between them. The line must hold at least one point.
         */
        public String toStringWSearch(){
            Point start = solved.get(0);
            Point end = solved.get(solved.size()-1);
            return ""+(char)((start.x<<8)|start.y)+(char)((end.x<<8)|end.y);
        }

        /**
         * Must follow every change to solved, because it rebuilds _word and clears the correct
         * cache that isCorrect relies on.
         */
        public void update() {
            try {
                _word = "";
                for (Point p : solved) {
                    _word += mGrid[p.x][p.y];
                }
                correct = -1;
            } catch (Exception e){ Log.e(Game.TAG, e.getMessage(), e);}

        }
    }

    /**
     * Iteration over this list is wrapped in synchronized (mSolved), as
     * Collections.synchronizedList requires.
     */
    List<SolvedLine> mSolved = Collections.synchronizedList(new ArrayList<SolvedLine>());

    private boolean intersects(Point[] to_add){
        synchronized (mSolved) {
            for(SolvedLine line : mSolved){
                for(Point p : to_add){
                    if (line.contains(p))return true;
                }
            }
        }
        return false;
    }

    /**
     * Prepared words drop spaces, dots, hyphens and "º", so "Jean-Paul" becomes "JeanPaul"; lines
     * are compared against these.
     */
    public FillWordGrid(String id, String name, char[][] grid, ArrayList<String> words) {
        mID = id;
        mName = name;
        mCols = grid.length;
        // Cells are read as mGrid[x][y], so x runs over mCols and y over mRows.
        mRows = grid[0].length;
        mGrid = grid;
        mWords = words;
        mWordsPrepared = new ArrayList<>();
        for (int w = 0; w < mWords.size(); w++){
            mWordsPrepared.add(mWords.get(w).replace(" ", "").replace(".", "").replace("-", "").replace("º", ""));
        }
    }

    public FillWordGrid(String id, String name, char[][] grid, char[][] mask){
        mID = id;
        mName = name;
        mCols = grid.length;
        mRows = grid[0].length;
        mGrid = grid;
        mWords = null;
        mGridMask = mask;
    }

    public boolean addSolved(Point[] to_add){
        boolean res = false;
        if (!intersects(to_add)) {
            SolvedLine solved = new SolvedLine();
            solved.setPoints(to_add);
            mSolved.add(solved);
            res = true;
        }
        return res;
    }

    public void addSolver(SolvedLine solver){
        mSolved.add(solver);
    }

    public SolvedLine createEmptySolver(){
        return new SolvedLine();
    }

    public SolvedLine createSolver(int x,int y){
        SolvedLine res = new SolvedLine();
        res.addPoint(x, y);
        mSolved.add(res);
        return res;
    }
    /**
     * Scans an array snapshot rather than the live list, so no lock is held, and returns the first
     * line containing the cell.
     */
    public SolvedLine findSolver(int x,int y){
        SolvedLine[] mSolvedArray = mSolved.toArray(new SolvedLine[mSolved.size()]);
        SolvedLine res = null;
        for (SolvedLine item : mSolvedArray){
            if (item.contains(x, y)){
                res = item;
                break;
            }
        }
        return res;
    }

    public boolean isWordComplete(String word) {
        return word == null ? false:mSolvedWords.containsKey(word);
    }

    public void readSolved(String solved){
        if (solved == null)return;
        String[] parts = solved.split("~");
        for (String part : parts){
            if (part.trim().length() > 0) {
                SolvedLine line = new SolvedLine();
                line.loadData(part);
                mSolved.add(line);
            }
        }
    }

    public void readSolvedFillword(String data){
        if (data == null)return;
        String[] lines = data.split("\uFFFF");
        for(String line : lines){
            SolvedLine _line = new SolvedLine();
            for (int i = 0; i < line.length(); i++){
                // Unpacks one cell, e.g. 773 (0x0305) gives x = 3 and y = 5.
                int word = (short)line.charAt(i);
                _line.solved.add(new Point(word >> 8, word & 0xFF));
            }
            mSolved.add(_line);
            _line.update();
        }
    }

    public void readSolvedWordChar( String data){
        if (data == null)return;
        try {

            String[] lines = data.split("\uFFFF");
            for(String line : lines){

                int word = (short)line.charAt(0);
                int x = word >> 8;
                int y = word & 0xFF;

                word = (short)line.charAt(1);
                int x2 = word >> 8;
                int y2 = word & 0xFF;

                // Walks from the start to the end cell in a straight line. (2,1) to (2,4) gives a
                // count of 3 with steps 0 and 1, adding (2,1), (2,2), (2,3) and (2,4); diagonals
                // take the count from x.
                int diff_x = x == x2 ? Math.abs(y - y2) : Math.abs(x - x2);
                int step_x = x == x2 ? 0 : x < x2 ? 1 : -1;
                int step_y = y == y2 ? 0 : y < y2 ? 1 : -1;
                SolvedLine _line = new SolvedLine();
                for (int i = 0; i <= diff_x; i++){
                    _line.solved.add(new Point(x, y));
                    x += step_x;
                    y += step_y;
                }
                mSolved.add(_line);
                _line.update();
            }
        } catch (Exception e){ Log.e(Game.TAG, e.getMessage(), e);}
    }

    public void removeSolver(SolvedLine solver) {
        if (mSolved.contains(solver))
            mSolved.remove(solver);
    }
    /**
     * Matching here is exact and case-sensitive, unlike isCorrect, and each word is recorded once
     * even when several lines spell it.
     */
    public void updateSolvedWords(){
        mSolvedWords.clear();
        synchronized (mSolved) {
            for(SolvedLine solved : mSolved){
                if (mWordsPrepared.contains(solved._word) && !mSolvedWords.containsKey(solved._word)){
                    mSolvedWords.put(solved._word, true);
                }
            }
        }
    }

}
