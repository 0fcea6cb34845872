/*
 * Reads puzzle definitions from text or binary files into grids of item objects and related lists
 * for many puzzle kinds. Most text readers take their input either from
 * PuzzleWrapper.readStreamFile, when the name starts with "dynamic:", or from a file under
 * DBUtil.DataPath in the game's folder. They scan sections that open with a bracketed header such
 * as [Puzzle] or [Answer] and run until the next line starting with "[", then build item arrays.
 * The Sudoku reader hands each section to a private helper that shares its BufferedReader and
 * returns the line that ended the section, so [Puzzle] must precede the sections that fill its
 * items. Every public reader catches at least IOException, reports it through DBUtil.postError and
 * returns null.
 */
package com.obnevo.puzzlebook;

import android.graphics.Point;

import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageObjectSubType;
import com.obnevo.puzzlebook.model.SudokuElement;
import com.obnevo.puzzlebook.model.UnequalElement;
import com.obnevo.puzzlebook.util.Pair;
import com.obnevo.puzzlebook.util.Quartet;
import com.obnevo.puzzlebook.util.Triplet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static readers with no shared mutable state; each call opens, consumes and closes its
 * own stream, so readers can be called in any order.
 */
public class FormatReader {

    static final Pattern _scanDataPattern = Pattern.compile("(\\d+)-(\\d+)-(h|v)-?(\\d*)-?(\\d*)-?(\\d*)-?(\\d*)-(\\d+)-([A-Za-z\u0410-\u044f\u0401\u0451]+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)-([A-Za-z\u0410-\u044f\u0401\u0451_\\-\\./0-9\\s=]*)-(.*)", Pattern.UNICODE_CASE);


    /**
     * Tries each point in list order as the start of a path and returns the first path from
     * hasNextChain that visits every point, or null if no start works. Example: for
     * (1,0),(0,0),(2,0), starting at (1,0) dead-ends after two cells, while starting at (0,0)
     * yields (0,0),(1,0),(2,0).
     */
    private static ArrayList<Point> chainSort(ArrayList<Point> list) {
        for (Point a : list) {
            ArrayList<Point> input = new ArrayList<>(list);
            // A fresh result per start, because a failed search leaves the start point in its
            // result.
            ArrayList<Point> result = new ArrayList<>();
            hasNextChain(a, input, result);
            if (result.size() == list.size()) {
                return result;
            }
        }
        return null;
    }
    /**
     * Depth-first search with backtracking that appends a to result and then tries to extend the
     * path through input until it holds every point. Orthogonal neighbours are tried first; a
     * neighbour whose branch fails is taken back out of result. Returns true once result is as
     * large as input, and on failure leaves a itself in result for the caller to remove.
     */
    public static boolean hasNextChain(Point a, ArrayList<Point> input, ArrayList<Point> result) {
        result.add(a);
        boolean hasNext = false;

        for (Point one : input) {
            // The result.contains check keeps a point from being visited twice; Point equality
            // compares coordinates.
            if (!result.contains(one)
                    && (
                    (Math.abs(a.x - one.x) == 1 && Math.abs(a.y - one.y) == 0)
                            || (Math.abs(a.y - one.y) == 1 && Math.abs(a.x - one.x) == 0)
            )) {
                if (hasNextChain(one, input, result)) {
                    hasNext = true;
                    break;
                } else {
                    // Backtracks: the failed neighbour is dropped so another branch can be tried
                    // from a.
                    result.remove(one);
                }
            }
        }
        // Fallback pass taken only when no orthogonal step completed the chain: it accepts any
        // point one column away with a row difference of at most one, which allows diagonal steps.
        if (!hasNext) {for (Point one : input) {
            if (!result.contains(one) && (Math.abs(a.x - one.x) == 1 && Math.abs(a.y - one.y) <= 1)) {
                if (hasNextChain(one, input, result)) {
                    hasNext = true;
                    break;
                } else {
                    result.remove(one);
                }
            }
        }
            // With no successful continuation, success means a was the last missing point, so the
            // path is complete only if result already holds all of input.
            return result.size() == input.size();
        } else {
            return true;
        }
    }

    /**
     * Returns the cell grid, the [Digits] rows and the [Ships] pairs. The first two lines are
     * skipped as headers. Within one pass of the outer loop, sections are checked in the order
     * Puzzle, Digits, Ships, Answer. Each inner loop stops on the next header, which the following
     * check can still handle. A header that comes earlier in that order than the section before it
     * is consumed by the outer readLine and lost, together with its body.
     */
    public static Triplet<BattleshipsItem[][], ArrayList<int[]>, ArrayList<int []>> readBattleships(String game, String fileName,  PageObjectSubType subType) {
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                // The text is encoded with the default charset and decoded by InputStreamReader
                // with the same default, so the round trip keeps the characters.
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            //Skip header line
            br.readLine();
            //Skip header line
            br.readLine();
            ArrayList<int[]> init = new ArrayList<>();
            ArrayList<int[]> answer = new ArrayList<>();
            ArrayList<int[]> digits = new ArrayList<>();
            ArrayList<int[]> ships = new ArrayList<>();
            String in;
            while((in = br.readLine()) != null) {
                if (in.contains("[Puzzle]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        int[] line = new int[in.length()];
                        for (int i = 0; i < line.length; i++) {
                            // '.' becomes -1 and any other character must be a single digit; a
                            // non-digit raises NumberFormatException, which is not caught here.
                            if (in.charAt(i) == '.') line[i] = -1;
                            else line[i] = Integer.parseInt("" + (in.charAt(i)));
                        }
                        init.add(line);
                    }
                }
                if (in != null && in.contains("[Digits]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        // Each [Digits] line is a '|'-separated list of integers, for example
                        // "1|0|3" becomes {1, 0, 3}.
                        String [] split = in.split("\\|");
                        int[] line = new int[split.length];
                        for (int i = 0; i < split.length; i++) {
                            line[i] = Integer.parseInt(split[i]);
                        }
                        digits.add(line);
                    }
                }
                if (in != null && in.contains("[Ships]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        // A [Ships] line such as "3=2" becomes {3, 2}; lines without exactly one
                        // '=' are skipped.
                        String [] split = in.split("=");
                        if (split.length == 2) {
                            ships.add(new int[] {Integer.parseInt(split[0]),Integer.parseInt(split[1])});
                        }
                    }
                }

                if (in != null && in.contains("[Answer]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        int[] line = new int[in.length()];
                        for (int i = 0; i < line.length; i++) {
                            line[i] = Integer.parseInt("" + (in.charAt(i)));
                        }
                        answer.add(line);
                    }
                }
            }
            br.close();
            // The grid is [width][height], with the width taken from the first puzzle row, so an
            // empty [Puzzle] section fails on init.get(0), and the [Answer] rows must cover the
            // same size.
            BattleshipsItem[][] items = new BattleshipsItem[init.get(0).length][init.size()];
            for (int i = 0; i < items.length; i++) {
                for(int j = 0; j < items[i].length; j++) {
                    items[i][j] = new BattleshipsItem();
                    items[i][j].x = i;
                    items[i][j].y = j;

                    // The sapper subtype keeps the raw number, -1 for '.', while other subtypes
                    // convert it through BattleshipsItemType.fromInt. The answer is converted in
                    // both cases.
                    if (subType == PageObjectSubType.sapper) {
                        items[i][j].taskInt = init.get(j)[i];
                    } else {
                        items[i][j].task = BattleshipsItemType.fromInt(init.get(j)[i]);
                    }
                    items[i][j].answer = BattleshipsItemType.fromInt(answer.get(j)[i]);
                }
            }
            return new Triplet<>(items, digits, ships);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Reads island clues and the bridge answer. [Puzzle] rows hold a digit per island or '.', and
     * [Answer] is one line of two-digit tokens separated by commas, one token per island in
     * row-major order. The section-order rule of readBattleships applies.
     */
    public static BridgesItem[][] readBridges(String game, String fileName) {
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            ArrayList<String> init = new ArrayList<>();
            String in;
            String answer = "";
            while((in = br.readLine()) != null) {
                if (in.contains("[Puzzle]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        init.add(in);
                    }
                }
                if (in != null && in.contains("[Answer]")) {
                    // Only the line right after [Answer] is taken. It is consumed even when it
                    // turns out to be a header, so a section starting there is not seen.
                    String answerLine = br.readLine();
                    if (answerLine != null && !answerLine.startsWith("[")) {
                        answer = answerLine;
                    }
                }
            }
            br.close();
            // Items are [width][height]. Every island needs its own answer token, because d
            // advances once per non-'.' cell.
            BridgesItem[][] items = new BridgesItem[init.get(0).length()][init.size()];

            int d = 0;
            String[] split = answer.split(",");

            // Answers are consumed row by row
            for (int j = 0; j < items[0].length; j++) {
                for(int i = 0; i < items.length; i++) {
                    items[i][j] = new BridgesItem();
                    items[i][j].x = i;
                    items[i][j].y = j;

                    char symbol = init.get(j).charAt(i);
                    if (symbol != '.') {
                        items[i][j].task = Integer.parseInt(""+symbol);
                        // Example: row "2.3" with answer "10,21" gives island (0,0) task 2,
                        // answerLeft 1, answerTop 0 and island (2,0) task 3, answerLeft 2,
                        // answerTop 1.
                        items[i][j].answerLeft = Integer.parseInt(""+split[d].charAt(0));
                        items[i][j].answerTop = Integer.parseInt(""+split[d].charAt(1));
                        d++;
                    }
                }
            }
            return items;
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Parses a binary file read only from DataPath. It skips 5 bytes, then reads a palette count,
     * palette entries of three bytes passed to ElementColor plus one byte skipped, then rows,
     * columns, the top and left clue depths and one skipped byte. Next come row clues as (value,
     * colour id) pairs row by row, column clues column by column, and cell bytes column by column.
     * Returns the item grid, the clue band sizes and the palette.
     */
    public static Quartet<NonogramItem[][], Integer, Integer, ArrayList<ElementColor>> readColoredNonogram(String game, String fileName) {
        NonogramItem[][] items;
        try {
            RandomAccessFile fis = new RandomAccessFile(DBUtil.DataPath + game + "/" + fileName, "r");
            fis.skipBytes(5);
            int paletteLength = fis.readUnsignedByte();
            ArrayList<ElementColor> palette = new ArrayList<>();
            for (int i = 0; i < paletteLength; i++) {
                ElementColor elementColor = new ElementColor(fis.readUnsignedByte(), fis.readUnsignedByte(), fis.readUnsignedByte());
                fis.skipBytes(1);
                palette.add(elementColor);
            }
            // The palette block always spans 16 four-byte slots, so unused slots are skipped and
            // the dimensions start at byte 70 when the count is 16 or less.
            if (paletteLength < 16) {
                fis.skipBytes(4 * (16 - paletteLength));
            }
            int rows = fis.readUnsignedByte();
            int columns = fis.readUnsignedByte();
            int top = fis.readUnsignedByte();
            int left = fis.readUnsignedByte();
            fis.skipBytes(1);
            int[][][] leftBorders = new int[rows][left][2];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < left; j++) {
                    leftBorders[i][j][0] = fis.readUnsignedByte();
                    leftBorders[i][j][1] = fis.readUnsignedByte();
                }
            }
            int[][][] topBorders = new int[top][columns][2];
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < top; j++) {
                    topBorders[j][i][0] = fis.readUnsignedByte();
                    topBorders[j][i][1] = fis.readUnsignedByte();
                }
            }
            int[][] inside = new int[rows][columns];
            for(int i = 0; i < columns; i++) {
                for(int j = 0; j < rows; j++) {
                    inside[j][i] = fis.readUnsignedByte();
                }
            }
            fis.close();
            // The grid is [row][column], unlike the [x][y] readers. Its first top rows hold column
            // clues, its first left columns hold row clues, and the lower-right block holds the
            // cells; x is set to the row index.
            items = new NonogramItem[rows + top][columns + left];

            for (int i = 0; i < items.length; i++) {
                for (int j = 0; j < items[i].length; j++) {
                    items[i][j] = new NonogramItem();
                    items[i][j].y = j;
                    items[i][j].x = i;
                }

            }

            // Column clues are packed toward the grid: zero entries are skipped and the nonzero
            // ones fill the last rows of the clue band. Example: top 3 with clues [2,0,5] gives
            // colored 2, so 2 lands in row 1, 5 in row 2, and row 0 stays an empty Task cell.
            for (int i = left; i < items[0].length; i++) {
                int colored = 0;
                for(int j = 0; j < top; j++) {
                    if (topBorders[j][i - left][0] != 0) colored++;
                }
                int coloredInc= top - colored;
                for (int j = 0; j < top; j++) {
                    items[j][i].type = NonogramItemType.Task;
                    if (topBorders[j][i - left][0] == 0) continue;
                    items[coloredInc][i].value = topBorders[j][i - left][0];
                    items[coloredInc][i].colorId = topBorders[j][i - left][1];
                    coloredInc++;
                }
            }
            // Same packing for row clues, aligned to the right edge of the left band next to the
            // grid.
            for (int i = top; i < items.length; i++) {
                int colored = 0;
                for(int j = 0; j < left; j++) {
                    if (leftBorders[i - top][j][0] != 0) colored++;
                }
                int coloredInc= left - colored;
                for (int j = 0; j < left; j++) {
                    items[i][j].type = NonogramItemType.Task;
                    if (leftBorders[i - top][j][0] == 0) continue;
                    items[i][coloredInc].value = leftBorders[i - top][j][0];
                    items[i][coloredInc].colorId = leftBorders[i - top][j][1];
                    coloredInc++;
                }
            }

            for (int i = top; i < items.length; i++) {
                for (int j = left; j < items[i].length; j++) {
                    // Each cell's answer is the raw byte from the file.
                    items[i][j].answer = inside[i - top][j - left];
                }
            }

            return new Quartet<>(items, top, left, palette);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }


    public static Triplet<FilipinoItem[][], ArrayList<ArrayList<Point>>, ElementColor[]> readFilipino(String game, String fileName) {
        FilipinoItem[][] items;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            //Skip header line
            br.readLine();

            String in;
            ArrayList<String> cells = new ArrayList<>();
            ArrayList<ArrayList<Point>> regions = new ArrayList<>();

            while ((in = br.readLine()) != null && !(in = in.trim()).equals("") && !in.equals("[Answer]")) {
                cells.add(in);
            }

            int w = cells.get(0).trim().split(" ").length;
            int h = cells.size();

            while ((in = br.readLine()) != null) {
                in = in.trim().replace(" ", "");
                if (in.equals("") || in.equals("[Colors]")) break;
                ArrayList<Point> list = new ArrayList<>();
                for(String cell : in.split(";")) {
                    String[] split = cell.split(",");
                    Point point = new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                    list.add(point);
                }
                regions.add(list);
            }

            ElementColor[] palette = null;
            int [][] colorMatrix = null;
            if (in != null) {
                ArrayList<ElementColor> colors = new ArrayList<>();
                // The palette is read when [Colors] ended the regions, or when the line after the
                // blank line that ended them is [Colors] (any case).
                if (!in.equals("[Colors]")) in = br.readLine();
                if (in != null && "[Colors]".equalsIgnoreCase(in.trim())) {
                    while ((in = br.readLine()) != null && !(in = in.trim()).equals("") && !in.equals("[ColorMatrix]")) {
                        colors.add(new ElementColor(in.split("=")[1]));
                    }
                    palette = colors.toArray(new ElementColor[colors.size()]);

                    colorMatrix = new int[w][h];
                    int line = 0;
                    while ((in = br.readLine()) != null && !(in = in.trim()).equals("")) {
                        String[] split = in.split(" ");
                        for (int i = 0; i < split.length; i++) {
                            colorMatrix[i][line] = ".".equals(split[i]) ? 0 : Integer.parseInt(split[i]);
                        }
                        line++;
                    }
                }
                br.readLine();
            }
            br.close();
            items = new FilipinoItem[w][h];
            for (int j = 0; j < h; j++) {
                String[] split = cells.get(j).split(" ");
                for (int i = 0; i < w; i++) {
                    items[i][j] = new FilipinoItem();
                    items[i][j].x = i;
                    items[i][j].y = j;
                    items[i][j].color = colorMatrix != null ? colorMatrix[i][j] : 0;

                    String cell = split[i].trim();
                    if (!cell.equals(".")) {
                        items[i][j].isTask = true;
                        items[i][j].value = Integer.parseInt(cell);
                    }
                }
            }
            return new Triplet<>(items, regions, palette);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    public static FillAPixItem[][] readFillAPix(String game, String fileName) {
        FillAPixItem[][] items;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            ArrayList<String> init = new ArrayList<>();
            ArrayList<String> answer = new ArrayList<>();
            String in;
            while((in = br.readLine()) != null) {
                if (in.contains("[Puzzle]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        init.add(in);
                    }
                }
                if (in != null && in.contains("[Answer]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        answer.add(in);
                    }
                }
            }
            br.close();
            items = new FillAPixItem[init.get(0).length()][init.size()];
            for (int i = 0; i < items.length; i++) {
                for(int j = 0; j < items[i].length; j++) {
                    items[i][j] = new FillAPixItem();
                    items[i][j].x = i;
                    items[i][j].y = j;
                    char initChar = init.get(j).charAt(i);
                    if (initChar != '.') items[i][j].task = Integer.parseInt("" + initChar);
                    items[i][j].answer = answer.get(j).charAt(i) == 'X';
                }
            }
            return items;
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    public static HitoriItem[][] readHitori(String game, String fileName) {
        HitoriItem[][] items;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            ArrayList<String> init = new ArrayList<>();
            ArrayList<String> answer = new ArrayList<>();
            String in;
            while((in = br.readLine()) != null) {
                if (in.contains("[Puzzle]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        init.add(in);
                    }
                }
                if (in != null && in.contains("[Answer]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        answer.add(in);
                    }
                }
            }
            br.close();

            items = new HitoriItem[init.get(0).split(" ").length][init.size()];
            for (int j = 0; j < items[0].length; j++) {
                String[] split = init.get(j).split(" ");
                for(int i = 0; i < items.length; i++) {
                    items[i][j] = new HitoriItem();
                    items[i][j].x = i;
                    items[i][j].y = j;
                    items[i][j].task = Integer.parseInt(split[i]);
                    items[i][j].answer = (answer.get(j).charAt(i) == 'X');
                }
            }
            return items;
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    public static NoFourItem[][] readNoFour(String game, String fileName) {
        NoFourItem[][] items;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            //Skip header line
            br.readLine();
            //Skip header line
            br.readLine();
            ArrayList<String> init = new ArrayList<>();
            ArrayList<String> answer = new ArrayList<>();
            String in;
            while((in = br.readLine()) != null) {
                if (in.contains("[Puzzle]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        init.add(in);
                    }
                }
                if (in != null && in.contains("[Answer]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        answer.add(in);
                    }
                }
            }
            br.close();
            items = new NoFourItem[init.get(0).length()][init.size()];
            for (int i = 0; i < items.length; i++) {
                for(int j = 0; j < items[i].length; j++) {
                    items[i][j] = new NoFourItem();
                    items[i][j].x = i;
                    items[i][j].y = j;
                    char answerCh = answer.get(j).charAt(i);
                    char initCh = init.get(j).charAt(i);
                    if (initCh == '#') {
                        items[i][j].isHole = true;
                    } else if (initCh != '.') {
                        items[i][j].isTask = true;
                        items[i][j].mark = NoFourMark.fromChar(initCh);
                    }

                    items[i][j].answer = NoFourMark.fromChar(answerCh);
                }
            }
            return items;
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Reads a binary grid from DataPath: a row byte, a column byte, then rows*columns cell bytes
     * row by row, where the value 2 marks a filled cell. Clues are derived from runs of 2s rather
     * than read from the file. The sizes are signed bytes, so each is at most 127.
     */
    public static Triplet<NonogramItem[][], Integer, Integer> readNonogram(String game, String fileName) {
        NonogramItem[][] items;
        try {
            RandomAccessFile fis = new RandomAccessFile(DBUtil.DataPath + game + "/" + fileName, "r");
            byte rows = fis.readByte();
            byte columns = fis.readByte();
            byte[][] input = new byte[rows][columns];
            for(int i = 0; i < rows; i++) {
                for(int j = 0; j < columns; j++) {
                    input[i][j] = fis.readByte();
                }
            }
            fis.close();
            // A line of n cells holds at most (n + 1) / 2 separated runs, which bounds the clue
            // slots per row.
            int[][] leftBorders = new int[rows][(columns + 1) / 2];
            for (int i = 0; i < rows; i++) {
                int fill = 0;
                int leftBorderInc=0;
                for(int j = 0; j < columns; j++) {
                    if(input[i][j] == 2) fill++;
                    // A run is closed when a non-filled cell follows it or when it reaches the
                    // last column. Example: row 2,2,0,2 gives run 2 at column 2, then run 1 at the
                    // edge, so the clues are [2,1].
                    if(fill != 0 && (input[i][j] != 2 || j == columns - 1)){
                        leftBorders[i][leftBorderInc] = fill;
                        leftBorderInc++;
                        fill = 0;
                    }
                }
            }
            // The row-clue band is as wide as the longest clue list of any row.
            int left = 0;
            for (int i = 0; i < leftBorders.length; i++) {
                int colored = 0;
                for (int j = 0; j < leftBorders[i].length; j++) {
                    if (leftBorders[i][j] != 0) colored++;
                }
                left = Math.max(left, colored);
            }

            int[][] topBorders = new int[columns][(rows + 1) / 2];
            for (int i = 0; i < columns; i++) {
                int fill = 0;
                int topBorderInc = 0;
                for(int j = 0; j < rows; j++) {
                    if(input[j][i] == 2) fill++;
                    if(fill != 0 && (input[j][i] != 2 || j == rows - 1)){
                        topBorders[i][topBorderInc] = fill;
                        topBorderInc++;
                        fill = 0;
                    }
                }
            }
            int top = 0;
            for (int i = 0; i < topBorders.length; i++) {
                int colored = 0;
                for (int j = 0; j < topBorders[i].length; j++) {
                    if (topBorders[i][j] != 0) colored++;
                }
                top = Math.max(top, colored);
            }
            items = new NonogramItem[rows + top][columns + left];

            for (int i = 0; i < items.length; i++) {
                for (int j = 0; j < items[i].length; j++) {
                    items[i][j] = new NonogramItem();
                    items[i][j].y = j;
                    items[i][j].x = i;
                }

            }

            // Runs are stored from index 0 without gaps, so clue j goes to column left - colored +
            // j, right-aligned next to the grid. Example: left 3 and clues [2,1] fill columns 1
            // and 2.
            for (int i = top; i < items.length; i++) {
                for(int j = 0; j < left; j++) {
                    items[i][j].type = NonogramItemType.Task;
                    if (leftBorders[i - top][j] != 0) {
                        int colored = 0;
                        for (int k = 0; k < leftBorders[i-top].length; k++) {
                            if (leftBorders[i - top][k] != 0) colored++;
                        }
                        items[i][left + j - colored].value = leftBorders[i- top][j];
                    }
                }
            }
            // Column clues are placed the same way, bottom-aligned above the grid in rows top -
            // colored + j.
            for (int i = left; i < items[0].length; i++) {
                for(int j = 0; j < top; j++) {
                    items[j][i].type = NonogramItemType.Task;
                    if (topBorders[i - left][j] != 0) {
                        int colored = 0;
                        for (int k = 0; k < topBorders[i-left].length; k++) {
                            if (topBorders[i - left][k] != 0) colored++;
                        }
                        items[top + j - colored][i].value = topBorders[i - left][j];
                    }
                }
            }

            for (int i = top; i < items.length; i++) {
                for (int j = left; j < items[i].length; j++) {
                    // The answer keeps the raw file byte, so 2 still marks a filled cell.
                    items[i][j].answer = input[i - top][j - left];
                }
            }

            return new Triplet<>(items, top, left);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Reads a shape puzzle from four sections. [answer_shape] rows give a dot-separated shape id
     * per cell, [answer_data] rows give characters, [open_word] lists "x.y" points separated by
     * commas, and [task] rows give shape ids placed in the task layout. One PuzzlewordShape is
     * built per id, holding its bounding box and characters from the answer grid and its position
     * in the task grid. The section-order rule of readBattleships applies.
     */
    public static Triplet readPuzzleword(String game, String fileName) {
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                // Backslashes in the name are replaced by "//" before the path is built.
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            ArrayList<int[]> answer_shape = new ArrayList<>();
            ArrayList<int[]> task_shape = new ArrayList<>();
            ArrayList<Character[]> answer_data = new ArrayList<>();
            ArrayList<Point> open_word = new ArrayList<>();
            String in;
            while((in = br.readLine()) != null) {
                if (in.contains("[answer_shape]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        String[] split = in.split("\\.");
                        int[] ints = new int[split.length];
                        for (int i = 0; i < ints.length; i++) {
                            ints[i] = Integer.parseInt(split[i]);
                        }
                        answer_shape.add(ints);
                    }
                }
                if (in != null && in.contains("[answer_data]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        Character[] chars = new Character[in.length()];
                        for (int i = 0; i < chars.length; i++) {
                            chars[i] = in.charAt(i);
                        }
                        answer_data.add(chars);
                    }
                }
                if (in != null && in.contains("[open_word]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        String[] pointsStr = in.split(",");
                        for (int i = 0; i < pointsStr.length; i++) {
                            String[] pointStr = pointsStr[i].split("\\.");
                            open_word.add(new Point(Integer.parseInt(pointStr[0]), Integer.parseInt(pointStr[1])));
                        }
                    }
                }
                if (in != null && in.contains("[task]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        String[] split = in.split("\\.");
                        int[] ints = new int[split.length];
                        for (int i = 0; i < ints.length; i++) {
                            ints[i] = Integer.parseInt(split[i]);
                        }
                        task_shape.add(ints);
                    }
                }
            }
            br.close();
            int width = 0;
            for (int[] ints : answer_shape) {
                width = Math.max(width, ints.length);
            }
            HashMap<Integer, PuzzlewordShape> shapes = new HashMap<>();
            for (int i = 0; i < answer_shape.size(); i++) {
                int[] line = answer_shape.get(i);
                for (int j = 0; j < line.length; j++) {
                    // An id seen before widens its bounding box to include this cell.
                    if (shapes.containsKey(line[j])) {
                        PuzzlewordShape shape = shapes.get(line[j]);
                        shape.rect.left = Math.min(shape.rect.left, j);
                        shape.rect.top = Math.min(shape.rect.top, i);
                        shape.rect.right = Math.max(shape.rect.right, j);
                        shape.rect.bottom = Math.max(shape.rect.bottom, i);
                    } else {
                        PuzzlewordShape shape = new PuzzlewordShape();
                        shape.shapeId = line[j];
                        shape.rect.left = width;
                        // A new shape's left and top start at this cell's column and row, since j
                        // is below width and i below the row count.
                        shape.rect.left = Math.min(width, j);
                        shape.rect.top = answer_shape.size();
                        shape.rect.top = Math.min(shape.rect.top, i);
                        shape.rect.right = Math.max(shape.rect.right, j);
                        shape.rect.bottom = Math.max(shape.rect.bottom, i);
                        shapes.put(shape.shapeId, shape);
                    }
                }
            }
            for (Map.Entry<Integer, PuzzlewordShape> shapeEntry : shapes.entrySet()) {
                PuzzlewordShape shape = shapeEntry.getValue();
                // Extents are inclusive: a box from column 2 to column 4 gives w 3.
                shape.h = shape.rect.bottom - shape.rect.top + 1;
                shape.w = shape.rect.right - shape.rect.left + 1;
                for (int i = shape.rect.top; i < shape.rect.bottom + 1; i++) {
                    Character[] chars = answer_data.get(i);
                    for (int j = shape.rect.left; j < shape.rect.right + 1; j++) {
                        // Characters are copied relative to the box's top-left corner, indexed
                        // [column offset][row offset].
                        shape.chars[j - shape.rect.left][i - shape.rect.top] = chars[j];
                    }
                }

                // taskX and taskY end up at the last cell, in row-major order, of the task grid
                // holding this id; if the id never appears there they keep their existing values.
                for (int i = 0; i < task_shape.size(); i++) {
                    int[] line = task_shape.get(i);
                    for (int j = 0; j < line.length; j++) {
                        if (line[j] == shape.shapeId) {
                            shape.taskX = j;
                            shape.taskY = i;
                        }
                    }
                }

            }

            // The shapes come from HashMap.values(), whose order is not tied to the ids.
            return new Triplet<>(
                    shapes.values().toArray(new PuzzlewordShape[0]),
                    open_word.toArray(new Point[0]),
                    answer_data.toArray(new Character[0][])
            );
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Reads two image names, a difference count and then difference lines of four numbers
     * separated by '-'. Image paths are always resolved under DataPath and the game folder, even
     * for dynamic input. Lines without exactly four fields are skipped, and the finally block
     * closes the reader even when a number fails to parse.
     */
    public static Quartet<String, String, Integer, ArrayList<int[]>> readSpotDifferences(String game, String fileName) {
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            try {
                String file1 = DBUtil.DataPath + game + "/" + br.readLine();
                String file2 = DBUtil.DataPath + game + "/" + br.readLine();
                int differences = Integer.parseInt(br.readLine());
                String in;
                ArrayList<int[]> tasks = new ArrayList<>();
                while((in = br.readLine()) != null) {
                    String[] split = in.split("-");
                    if (split.length != 4) continue;
                    int[] task = {Integer.parseInt(split[0]),Integer.parseInt(split[1]),Integer.parseInt(split[2]),Integer.parseInt(split[3])};
                    tasks.add(task);
                }
                return new Quartet<>(file1, file2, differences, tasks);
            } finally {
                br.close();
            }
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Dispatches each section header to a helper that fills items or element. At the top of every
     * pass, in holds the next unprocessed line. Helpers that stop at a header return that header
     * so it is dispatched in turn. The fixed-size helpers read a set number of lines and need
     * items, so [Puzzle] must come first, or they hit a null grid. Lines outside known sections
     * are skipped, and null is returned when no [Puzzle] appears.
     */
    public static SudokuItem[][] readSudoku(String game, String fileName, SudokuElement element) {
        SudokuItem[][] items = null;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String in = br.readLine();
            while(in != null) {
                if (in.startsWith("[Puzzle]")) {
                    // The puzzle helper returns the header that ended the block, which becomes the
                    // next line to dispatch.
                    Pair<String, SudokuItem[][]> pair = readSudokuPuzzle(br);
                    in = pair.A;
                    items = pair.B;
                }
                else if (in.startsWith("[Regions]")) {
                    readSudokuRegions(br, items);
                    in = br.readLine();
                }
                else if (in.startsWith("[Conditions]")) {
                    in = readSudokuCond(br, element);
                }
                else if (in.startsWith("[Variations]")) {
                    in = readSudokuVariations(br, element);
                }
                else if (in.startsWith("[GroupDefines]")) {
                    in = readSudokuGroupDefines(game, br, element);
                }
                else if (in.startsWith("[GroupMatrix]")) {
                    readSudokuGroupMatrix(br, items);
                    in = br.readLine();
                }
                else if (in.startsWith("[Answer]")) {
                    readSudokuAnswer(br, items);
                    // The flag is set only after the whole answer block was read without an
                    // exception.
                    element.hasAnswers = true;
                    in = br.readLine();
                }
                else if (in.startsWith("[Special]")) {
                    readSudokuSpecial(br, items);
                    element.hasSpecial = true;
                    in = br.readLine();
                }
                else {
                    in = br.readLine();
                }

            }
            br.close();
            return items;
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }

    }

    /**
     * Reads one line per x index, items.length of them, and writes items[j][i], so the rows line
     * up with the grid only when width equals height. A short line leaves the remaining answers
     * unset, and running out of lines raises a NullPointerException.
     */
    private static void readSudokuAnswer(BufferedReader br, SudokuItem[][] items) throws IOException{
        String in;
        for (int i = 0; i < items.length; i++) {
            in = br.readLine();
            for (int j = 0; j < items[i].length; j++) {
                if(in.length() > j)
                    items[j][i].answer = in.charAt(j);
            }
        }
    }

    /**
     * Reads only from DataPath. Sections: [Regions] digit rows, [answer_shapes] and [task_shapes]
     * rows of dot-separated shape ids, [task_data] character rows, and [open_task] "a-b-c"
     * triples. Cells with the same id are grouped into shapes, each item carrying the task
     * character at its position. Returns the task shapes, the open tasks, the cell grid and the
     * answer shapes.
     */
    public static Quartet<SudokuBlocksShape[], int[][], SudokuBlocksItem[][], SudokuBlocksShape[]> readSudokuBlocks(String game, String fileName) {

        try {
            FileInputStream fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String in;
            ArrayList<Character[]> chars = new ArrayList<>();
            ArrayList<int[]> answer_shapes = new ArrayList<>();
            ArrayList<int[]> task_shapes = new ArrayList<>();
            ArrayList<int[]> regions = new ArrayList<>();
            ArrayList<int[]> open_task = new ArrayList<>();
            while((in = br.readLine()) != null) {

                if (in.contains("[Regions]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        int[] line = new int[in.length()];
                        for (int i = 0; i < line.length; i++) {
                            line[i] = Integer.parseInt("" + in.charAt(i));
                        }
                        regions.add(line);
                    }
                }

                if (in != null && in.contains("[answer_shapes]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        String[] split = in.split("\\.");
                        int[] ints = new int[split.length];
                        for (int i = 0; i < ints.length; i++) {
                            ints[i] = Integer.parseInt(split[i]);
                        }
                        answer_shapes.add(ints);
                    }
                }
                if (in != null && in.contains("[task_shapes]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        String[] split = in.split("\\.");
                        int[] ints = new int[split.length];
                        for (int i = 0; i < ints.length; i++) {
                            ints[i] = Integer.parseInt(split[i]);
                        }
                        task_shapes.add(ints);
                    }
                }
                if (in != null && in.contains("[task_data]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        Character[] lineChars = new Character[in.length()];
                        for (int i = 0; i < lineChars.length; i++) {
                            lineChars[i] = in.charAt(i);
                        }
                        chars.add(lineChars);
                    }
                }
                if (in != null && in.contains("[open_task]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        String[] split = in.split("-");
                        if (split.length != 3) continue;
                        int[] task = {Integer.parseInt(split[0]),Integer.parseInt(split[1]),Integer.parseInt(split[2])};
                        open_task.add(task);
                    }
                }
            }
            br.close();
            HashMap<Integer, SudokuBlocksShape> anwser_shapes_map = new HashMap<>();
            // The answer-shape loop is bounded by the task-shape row count and takes its
            // characters from task_data, so answer_shapes needs at least that many rows.
            for(int i = 0; i < task_shapes.size(); i++) {
                int[] solutionShapeLine = answer_shapes.get(i);
                for (int j = 0; j < solutionShapeLine.length; j++) {
                    if (anwser_shapes_map.containsKey(solutionShapeLine[j])) {
                        anwser_shapes_map.get(solutionShapeLine[j]).items.add(new SudokuBlocksShapeItem(chars.get(i)[j], j, i));
                    } else {
                        SudokuBlocksShape shape = new SudokuBlocksShape();
                        shape.shapeId = solutionShapeLine[j];
                        shape.items.add(new SudokuBlocksShapeItem(chars.get(i)[j], j, i));
                        anwser_shapes_map.put(shape.shapeId, shape);
                    }
                }
            }

            HashMap<Integer, SudokuBlocksShape> task_shapes_map = new HashMap<>();
            for(int i = 0; i < task_shapes.size(); i++) {
                int[] shapeLine = task_shapes.get(i);
                for (int j = 0; j < shapeLine.length; j++) {
                    if (task_shapes_map.containsKey(shapeLine[j])) {
                        task_shapes_map.get(shapeLine[j]).items.add(new SudokuBlocksShapeItem(chars.get(i)[j], j, i));
                    } else {
                        SudokuBlocksShape shape = new SudokuBlocksShape();
                        shape.shapeId = shapeLine[j];
                        shape.items.add(new SudokuBlocksShapeItem(chars.get(i)[j], j, i));
                        task_shapes_map.put(shape.shapeId, shape);
                    }
                }
            }
            // Each shape's x and y become its top-left corner, and w and h its inclusive
            // bounding-box size.
            for(SudokuBlocksShape shape : task_shapes_map.values()) {
                int xMin = Integer.MAX_VALUE;
                int yMin = Integer.MAX_VALUE;
                int xMax = Integer.MIN_VALUE;
                int yMax = Integer.MIN_VALUE;
                for (SudokuBlocksShapeItem item : shape.items) {
                    xMin = Math.min(xMin, item.x);
                    yMin = Math.min(yMin, item.y);
                    xMax = Math.max(xMax, item.x);
                    yMax = Math.max(yMax, item.y);
                }
                shape.w = (xMax - xMin) + 1;
                shape.h = (yMax - yMin) + 1;
                shape.x = xMin;
                shape.y = yMin;
            }
            for(SudokuBlocksShape shape : anwser_shapes_map.values()) {
                int xMin = Integer.MAX_VALUE;
                int yMin = Integer.MAX_VALUE;
                int xMax = Integer.MIN_VALUE;
                int yMax = Integer.MIN_VALUE;
                for (SudokuBlocksShapeItem item : shape.items) {
                    xMin = Math.min(xMin, item.x);
                    yMin = Math.min(yMin, item.y);
                    xMax = Math.max(xMax, item.x);
                    yMax = Math.max(yMax, item.y);
                }
                shape.w = (xMax - xMin) + 1;
                shape.h = (yMax - yMin) + 1;
                shape.x = xMin;
                shape.y = yMin;
            }
            // Items are [width][height] from the first task_data row; every regions row must be at
            // least as long.
            SudokuBlocksItem[][] items = new SudokuBlocksItem[chars.get(0).length][chars.size()];
            for (int i = 0; i < chars.size(); i++) {
                Character[] charLine = chars.get(i);
                int[] regionsLine = regions.get(i);
                for (int j = 0; j < items.length; j++) {
                    items[j][i] = new SudokuBlocksItem();
                    items[j][i].c = charLine[j];
                    items[j][i].region = regionsLine[j];
                }
            }

            // The hash sums dx*100 + dy over the cells relative to the shape's corner, so pieces
            // that differ only by position match. Example: cells (5,2),(5,3),(6,3) give 0 + 1 +
            // 101 = 102 wherever they sit.
            for (SudokuBlocksShape shape : task_shapes_map.values()) {
                int xMin = 9999;
                int yMin = 9999;
                for (SudokuBlocksShapeItem item : shape.items) {
                    xMin = Math.min(xMin, item.x);
                    yMin = Math.min(yMin, item.y);
                }
                shape.hash = 0;
                for (SudokuBlocksShapeItem item : shape.items) {
                    shape.hash += (item.x - xMin)*100 + (item.y - yMin);
                }
            }

            for (SudokuBlocksShape shape : anwser_shapes_map.values()) {
                int xMin = 9999;
                int yMin = 9999;
                for (SudokuBlocksShapeItem item : shape.items) {
                    xMin = Math.min(xMin, item.x);
                    yMin = Math.min(yMin, item.y);
                }
                shape.hash = 0;
                for (SudokuBlocksShapeItem item : shape.items) {
                    shape.hash += (item.x - xMin)*100 + (item.y - yMin);
                }
            }
            return new Quartet<>(task_shapes_map.values().toArray(new SudokuBlocksShape[0]), open_task.toArray(new int[0][]), items, anwser_shapes_map.values().toArray(new SudokuBlocksShape[0]));
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Skips one header line, then reads clue rows until [Chains] and chain lines until
     * [Variations]. It builds the grid and then looks for [Answer]. Each chain line drops its
     * first two characters and lists 1-based "x,y" cells separated by '|', and chainSort orders
     * each chain into a path.
     */
    public static Pair<SudokuItem[][], ArrayList<ArrayList<Point>>> readSudokuChain(String game, String fileName, SudokuElement element) {
        SudokuItem[][] items = null;
        ArrayList<String> init = new ArrayList<>();
        ArrayList<ArrayList<Point>> chains = new ArrayList<>();
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            //Skip header line
            br.readLine();
            String in;
            while ((in = br.readLine()) != null && !(in = in.trim()).startsWith("[Chains]")){
                init.add(in);
            }

            while ((in = br.readLine()) != null && !(in = in.trim()).startsWith("[Variations]")) {
                String data = in.substring(2);
                String[] cells = data.split("\\|");

                ArrayList<Point> chain = new ArrayList<>();
                for (String cell : cells) {
                    String[] xy = cell.split(",");
                    // Example: "3,1" becomes Point(2,0), because the file's coordinates start at
                    // 1.
                    chain.add(new Point(Integer.parseInt(xy[0]) - 1, Integer.parseInt(xy[1]) - 1));
                }
                // A chain with no path through all its cells is stored as null.
                chains.add(chainSort(chain));
            }

            items = new SudokuItem[init.get(0).length()][init.size()];
            for (int y = 0; y < items[0].length; y++) {
                String line = init.get(y);
                for (int x = 0; x < items.length; x++) {
                    items[x][y] = new SudokuItem();
                    items[x][y].x = x;
                    items[x][y].y = y;

                    char symbol = line.charAt(x);
                    if (symbol != '.') {
                        items[x][y].c = symbol;
                        items[x][y].isTask = true;
                    }
                }
            }

            // Lines between [Variations] and [Answer] are skipped; reading stops after the first
            // answer block.
            while ((in = br.readLine()) != null) {
                if (in.trim().startsWith("[Answer]")) {
                    readSudokuAnswer(br, items);
                    element.hasAnswers = true;
                    break;
                }
            }

            br.close();
            return new Pair<>(items, chains);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Collects lines of the form "(a,b)|(c,d)" as four integers in element.Septa, ignores other
     * lines, and returns the header that ended the section or null at end of input.
     */
    private static String readSudokuCond(BufferedReader br, SudokuElement element) throws IOException{
        String in;
        Pattern p = Pattern.compile("\\((\\d+),(\\d+)\\)\\|\\((\\d+),(\\d+)\\)");
        while((in = br.readLine()) != null) {
            if (in.startsWith("[")) break;
            Matcher m = p.matcher(in);
            if (m.matches()) {
                element.Septa.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))});
            }

        }
        return in;
    }

    /**
     * Replaces element.GroupDefines and fills it from '-'-separated lines. Examples: "A-1,2-"
     * gives symbols [1,2] and an empty path; "A-1,2-pic.png-" adds the path DataPath/game/pic.png;
     * "A-pic.png" gives no symbols and that path. "A-1,2-pic.png" has three fields without a
     * trailing '-', so it matches neither form and is ignored.
     */
    private static String readSudokuGroupDefines(String game, BufferedReader br, SudokuElement el) throws IOException{
        String in;
        el.GroupDefines = new HashMap<>();
        while((in = br.readLine()) != null) {
            in = in.trim();
            if (in.startsWith("[")) break;
            String[] split = in.split("-");
            // String.split drops the trailing empty field, so the trailing '-' is what marks the
            // symbol form.
            if (split.length >= 2 && in.endsWith("-")) {
                String[] sSymbols = split[1].split(",");
                int[] symbols = new int[sSymbols.length];
                for (int i = 0; i < sSymbols.length; i++) {
                    symbols[i] = Integer.parseInt(sSymbols[i]);
                }
                String imgPath = "";
                if (split.length >= 3) {
                    String trim = split[2].trim();
                    imgPath = DBUtil.DataPath + game + "/" + trim;
                }
                el.GroupDefines.put(split[0], new Pair<>(symbols, imgPath));
            } else if (split.length == 2){
                String trim = split[1].trim();
                String imgPath = DBUtil.DataPath + game + "/" + trim;
                el.GroupDefines.put(split[0], new Pair<>(new int[0], imgPath));
            }
        }
        return in;
    }

    /**
     * Reads items.length trimmed lines and stores one character per cell as a group string. Like
     * the answer reader, it lines up only on square grids, and every line must be long enough.
     */
    private static void readSudokuGroupMatrix(BufferedReader br, SudokuItem[][] items) throws IOException{
        String in;
        for (int i = 0; i < items.length; i++) {
            in = br.readLine().trim();
            for (int j = 0; j < items[i].length; j++) {
                items[j][i].group = "" + in.charAt(j);
            }
        }
    }

    /**
     * Collects non-blank lines up to the next header and returns that header, or null at end of
     * input, with the grid. The width is the longest line.
     */
    private static Pair<String, SudokuItem[][]> readSudokuPuzzle(BufferedReader br) throws IOException {
        String in;
        ArrayList<String> lines = new ArrayList<>();
        while((in = br.readLine()) != null) {
            if (in.startsWith("[")) break;
            if (!in.trim().equals("")) lines.add(in);
        }
        int maxW = 0;

        for (int i = 0; i < lines.size(); i++) {
            maxW = Math.max(maxW, lines.get(i).length());
        }

        SudokuItem[][] items = null;
        for (int i = 0; i < lines.size(); i++) {
            String chString = lines.get(i);
            for (int j = 0; j < maxW; j++) {
                // The grid is allocated inside the loop, so a section with no lines returns null
                // items.
                if (items == null) items = new SudokuItem[maxW][lines.size()];
                items[j][i] = new SudokuItem();
                items[j][i].x = j;
                items[j][i].y = i;
                // A position past the end of a shorter line counts as a space, so ragged rows are
                // padded with holes. A space is a hole, '.' is an empty cell, and any other
                // character is a clue.
                char symbol = chString.length() > j ? chString.charAt(j) : ' ';
                if (symbol != '.' && symbol != ' ') {
                    items[j][i].c = symbol;
                    items[j][i].isTask = true;
                } else if (symbol == ' '){
                    items[j][i].isHole = true;
                }
            }
        }
        return new Pair<>(in, items);
    }

    /**
     * A space keeps the item's existing region and a short line leaves the rest untouched. Any
     * other character must be a single digit.
     */
    private static void readSudokuRegions(BufferedReader br, SudokuItem[][] items) throws IOException{
        String in;
        for (int i = 0; i < items.length; i++) {
            in = br.readLine();
            for (int j = 0; j < items[i].length; j++) {
                if (in.length() > j) {
                    if (in.charAt(j) != ' ')
                        items[j][i].region = Integer.parseInt("" + in.charAt(j));
                }
            }
        }
    }

    /**
     * Reads one trimmed line per x index and stores each character as a special marker; lines must
     * be as long as the grid.
     */
    private static void readSudokuSpecial(BufferedReader br, SudokuItem[][] items) throws IOException{
        String in;
        for (int i = 0; i < items.length; i++) {
            in = br.readLine().trim();
            for (int j = 0; j < items[i].length; j++) {
                items[j][i].special = "" + in.charAt(j);
            }
        }
    }

    /**
     * Each variant flag is only ever set to true, when a line starts with its name and ends with
     * "1"; the method returns the ending header or null.
     */
    private static String readSudokuVariations(BufferedReader br, SudokuElement element) throws IOException{
        String in;
        while((in = br.readLine()) != null) {
            in = in.trim();
            if (in.startsWith("[")) break;
            if (in.startsWith("Diagonals") && in.endsWith("1") ) {
                element.Diagonals = true;
            }
            if (in.startsWith("Argyle") && in.endsWith("1")) {
                element.Argyle = true;
            }
            if (in.startsWith("Asterisk") && in.endsWith("1")) {
                element.Asterisk = true;
            }
            if (in.startsWith("Girandola") && in.endsWith("1")) {
                element.Girandola = true;
            }
            if (in.startsWith("CenterDot") && in.endsWith("1")) {
                element.CenterDot = true;
            }
            if (in.startsWith("Windoku") && in.endsWith("1")) {
                element.Windoku = true;
            }
            if (in.startsWith("Disjoint") && in.endsWith("1")) {
                element.Disjoint = true;
            }
            if (in.startsWith("AntiKnight") && in.endsWith("1")) {
                element.AntiKnight = true;
            }
            if (in.startsWith("AntiKing") && in.endsWith("1")) {
                element.AntiKing = true;
            }
            if (in.startsWith("AntiDiagonal") && in.endsWith("1")) {
                element.AntiDiagonal = true;
            }
            if (in.startsWith("Groups") && in.endsWith("1")) {
                element.Groups = true;
            }
        }
        return in;
    }

    /**
     * The first line is the grid name, followed by width and height as bytes. Lines containing '-'
     * are containers, split into at most eight fields so that the question may itself contain '-'.
     * The first line without '-' begins the letter matrix of h lines, and the line after the
     * matrix, if not blank, is kept as the editor string.
     */
    public static ScanWordGrid readTCRS(String game, String puzzle_name, String fileName) {
        ArrayList<ScanWordContainer> containers = new ArrayList<>();

        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            // For that exact header, ignoring case, container coordinates are shifted down by one,
            // turning 1-based positions into 0-based ones.
            int idAdd = "scanword text format".equalsIgnoreCase(grid_name) ? -1 : 0;
            byte w, h;
            {
                String wStr = br.readLine();
                w = Byte.parseByte(wStr);
                String hStr = br.readLine();
                h = Byte.parseByte(hStr);
            }
            String in;
            int containerId = 0;
            while((in = br.readLine()) != null) {
                if (!in.contains("-")) break;
                String[] split = in.split("-", 8);
                byte i = (byte)(Byte.parseByte(split[0]) + idAdd);
                byte j = (byte)(Byte.parseByte(split[1]) + idAdd);
                boolean h0 = split[2].equals("h");
                byte aa = Byte.parseByte(split[3]);
                byte v1 = Byte.parseByte(split[4]);
                // The answer is upper-cased, while the question keeps its case.
                String answer = split[6].toUpperCase();
                String question = split[7];

                ScanWordContainer container = new ScanWordContainer(
                        containerId++, 0, i, j, aa, v1, (byte) 1, (byte) 1, h0, answer,
                        "", question, (byte) 0, (byte) 0, (byte) 0, (byte)0, null, 0
                );
                containers.add(container);
            }
            int lines = h;
            int lI = 0;
            char[][] matrix = null;
            // The matrix is allocated only if a non-container line exists, so a file ending after
            // the containers yields a null matrix. At most h lines are read, starting with the one
            // that ended container parsing.
            while(in != null && lines > 0) {
                if (matrix == null) matrix = new char[w][h];
                for (int j = 0; j < in.length(); j++) {
                    // '.' becomes 0 and ',' becomes 1; any other character is stored as itself,
                    // indexed [column][row].
                    matrix[j][lI] = '.' == in.charAt(j) ? 0 : ',' == in.charAt(j)? 1 : in.charAt(j);
                }
                lI++;
                lines--;
                in = br.readLine();
            }
            String editorString = in != null && in.trim().length() > 0 ? in.trim():  null;
            br.close();
            return new ScanWordGrid(w, h, grid_name, containers.toArray(new ScanWordContainer[containers.size()]), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, matrix, null, editorString);
        } catch (IOException e) {
            DBUtil.postError(e);
            Log.e(Game.TAG, e.getMessage(), e);
            return null;
        }

    }

    /**
     * Container lines and matrix lines may be interleaved, and blank lines are skipped. A line
     * exactly as long as the original width and without '-' is a matrix row; any other line is
     * parsed as a container. No editor string is read.
     */
    public static ScanWordGrid readTCRSFrench(String game, String puzzle_name, String fileName) {
        ArrayList<ScanWordContainer> containers = new ArrayList<>();

        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            byte w, h;
            {
                String wStr = br.readLine();
                // Width and height grow by one, and container coordinates and matrix cells are
                // shifted by one below, so row and column 0 stay free.
                w = (byte)(Byte.parseByte(wStr) + 1);
                String hStr = br.readLine();
                h = (byte)(Byte.parseByte(hStr) + 1);
            }
            ScanWordContainer[][] h_matrix = new ScanWordContainer[w][h];
            ScanWordContainer[][] v_matrix = new ScanWordContainer[w][h];
            String in;
            int containerId = 0;
            int row = 0;
            char[][] matrix = null;
            while((in = br.readLine()) != null) {
                if (in.trim().length() == 0) continue;

                if (in.length() == w - 1 && !in.contains("-")) {
                    if (matrix == null) matrix = new char[w][h];
                    for (int j = 0; j < in.length(); j++) {
                        matrix[j + 1][row + 1] = '.' == in.charAt(j) ? 0 : in.charAt(j);
                    }
                    row++;
                    continue;
                }

                // The limit of eight keeps any '-' inside the question text.
                String[] split = in.split("-", 8);
                byte i = (byte)(Byte.parseByte(split[0]) + 1);
                byte j = (byte)(Byte.parseByte(split[1]) + 1);
                boolean h0 = split[2].equals("h");
                byte len = Byte.parseByte(split[3]);
                byte wi1 = Byte.parseByte(split[4]);
                String answer = split[6];
                String question = split[7];

                ScanWordContainer container = new ScanWordContainer(containerId++,
                        0, i, j, len, wi1, (byte) 1, (byte) 1, h0, answer,
                        "", question, (byte)0, (byte)0, (byte)0, (byte)0, null, 0
                );
                containers.add(container);
                if (h0) {
                    h_matrix[i][j] = container;
                } else {
                    v_matrix[i][j] = container;
                }
            }
            br.close();
            return new ScanWordGrid(w, h, grid_name, containers.toArray(new ScanWordContainer[containers.size()]), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, matrix, null, null);
        } catch (IOException e) {
            DBUtil.postError(e);
            Log.e(Game.TAG, e.getMessage(), e);
            return null;
        }

    }

    /**
     * Reads the grid name, width, height, h rows of letters and then every remaining line as an
     * upper-cased word, so blank lines become empty words. Any exception, not just IOException, is
     * caught.
     */
    public static FillWordGrid readTFIL(String game, String puzzle_name, String fileName) {
        String in = null;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            byte w, h;
            {
                String wStr = br.readLine();
                w = Byte.parseByte(wStr);
                String hStr = br.readLine();
                h = Byte.parseByte(hStr);
            }
            // Fields are [column][row], and a row longer than w overflows the array.
            char[][] fields = new char[w][h];
            for (int i = 0; i < h; i++) {
                in = br.readLine().trim();
                for (int j = 0; j < in.length(); j++) {
                    fields[j][i] = in.charAt(j);
                }
            }
            ArrayList<String> words = new ArrayList<>();
            while ((in = br.readLine()) != null) {
                words.add(in.trim().toUpperCase());
            }
            br.close();
            return new FillWordGrid(puzzle_name, grid_name, fields, words);
        } catch (Exception e) {
            // Report the last line read along with the error
            DBUtil.postError(e, in);
            return null;
        }
    }


    /**
     * Reads only from DataPath. Container lines are split into at most seven fields: start column
     * and row, a third numeric field, two optional values where an empty field becomes -1, the
     * answer and the question. Every container here gets false for the horizontal flag. The matrix
     * and editor string follow as in readTCRS.
     */
    public static ScanWordGrid readTHEX(String game, String puzzle_name, String fileName) {
        ArrayList<ScanWordContainer> containers = new ArrayList<>();

        try {
            FileInputStream fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            byte w, h;
            {
                String wStr = br.readLine();
                w = Byte.parseByte(wStr);
                String hStr = br.readLine();
                h = Byte.parseByte(hStr);
            }
            String in;
            int containerId = 0;
            while((in = br.readLine()) != null) {
                if (!in.contains("-")) break;
                String[] split = in.split("-", 7);
                byte i = Byte.parseByte(split[0]);
                byte j = Byte.parseByte(split[1]);
                // Third field is only validated
                Byte.parseByte(split[2]);

                boolean h0 = false;
                byte v1 = split[3].equals("") ? -1 : Byte.parseByte(split[3]);
                byte v2 = split[4].equals("") ? -1 : Byte.parseByte(split[4]);
                String answer = split[5].toUpperCase();
                String question = split[6];

                ScanWordContainer container = new ScanWordContainer(
                        containerId++, 0, i, j, v1, v2, (byte) 1, (byte) 1, h0, answer,
                        "", question, (byte) 0, (byte) 0, (byte) 0, (byte)0, null, 0
                );
                containers.add(container);
            }
            int lines = h;
            int i = 0;
            char[][] matrix = null;
            while(in != null && lines > 0) {
                if (matrix == null) matrix = new char[w][h];
                for (int j = 0; j < in.length(); j++) {
                    matrix[j][i] = '.' == in.charAt(j) ? 0 : ',' == in.charAt(j)? 1: in.charAt(j);
                }
                i++;
                lines--;
                in = br.readLine();
            }
            String editorString = in != null && in.trim().length() > 0 ? in.trim():  null;

            br.close();
            return new ScanWordGrid(w, h, grid_name, containers.toArray(new ScanWordContainer[containers.size()]), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, matrix, null, editorString);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Reads the grid name, width, height, then h rows of letters and h rows of expected answers,
     * where '.' becomes 0 in the answer grid.
     */
    public static FillWordGrid readTRLET(String game, String puzzle_name, String fileName) {
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            byte w, h;
            {
                String wStr = br.readLine();
                w = Byte.parseByte(wStr);
                String hStr = br.readLine();
                h = Byte.parseByte(hStr);
            }
            char[][] letters = new char[w][h];
            char[][] rightanswers = new char[w][h];
            String in = null;
            for (int i = 0; i < h; i++) {
                in = br.readLine().trim();
                for (int j = 0; j < in.length(); j++) {
                    letters[j][i] = in.charAt(j);
                }
            }

            for (int i = 0; i < h; i++) {
                in = br.readLine().trim();
                for (int j = 0; j < in.length(); j++) {
                    rightanswers[j][i] = '.' == in.charAt(j) ? 0 : in.charAt(j);
                }
            }

            br.close();
            return new FillWordGrid(puzzle_name, grid_name, letters, rightanswers);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Container lines have fifteen '-'-separated fields: position, direction, four optional values
     * where an empty field becomes -1, the answer in field 8, picture, size and background ids,
     * the question and a hint image file. The matrix and editor string follow as in readTCRS.
     */
    public static ScanWordGrid readTSCN(String game, String puzzle_name, String fileName) {
        ArrayList<ScanWordContainer> containers = new ArrayList<>();

        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            byte w, h;
            {
                String wStr = br.readLine();
                w = Byte.parseByte(wStr);
                String hStr = br.readLine();
                h = Byte.parseByte(hStr);
            }
            String in;
            int containerId = 0;
            while((in = br.readLine()) != null) {
                if (!in.contains("-")) break;
                String[] split = in.split("-", 15);
                byte i = Byte.parseByte(split[0]);
                byte j = Byte.parseByte(split[1]);
                boolean h0 = split[2].equals("h");
                byte v1 = split[3].equals("") ? -1 : Byte.parseByte(split[3]);
                byte v2 = split[4].equals("") ? -1 : Byte.parseByte(split[4]);
                byte v3 = split[5].equals("") ? -1 : Byte.parseByte(split[5]);
                byte v4 = split[6].equals("") ? -1 : Byte.parseByte(split[6]);
                String answer = split[8].toUpperCase();
                byte picId = Byte.parseByte(split[9]);
                byte w1 = Byte.parseByte(split[10]);
                byte h1 = Byte.parseByte(split[11]);
                byte bkgId = Byte.parseByte(split[12]);
                String question = split[13];
                String hintImageFile = split[14];

                int hintIndex = 0;
                // A question of the form "3|Capital city" yields hint index 3 and question
                // "Capital city".
                if (question.contains("|")) {
                    String [] questionSplit = question.split("\\|", 2);
                    if (questionSplit.length == 2) {
                        hintIndex = Integer.parseInt(questionSplit [0]);
                        question = questionSplit[1];
                    } else {
                        hintIndex = Integer.parseInt(questionSplit [0]);
                    }
                }
                // The hint image file is passed in the slot where readTCRS passes the question,
                // and the question goes in a later slot.
                ScanWordContainer container = new ScanWordContainer(
                        containerId++, 0, i, j, v1, v2, v3, v4, h0, answer,
                        "", hintImageFile, picId, w1, h1, bkgId, question, hintIndex
                );
                containers.add(container);
            }
            int lines = h;
            int i = 0;
            char[][] matrix = null;
            while(in != null && lines > 0) {
                if (matrix == null) matrix = new char[w][h];
                for (int j = 0; j < in.length(); j++) {
                    matrix[j][i] = '.' == in.charAt(j) ? 0 : ',' == in.charAt(j)? 1: in.charAt(j);
                }
                i++;
                lines--;
                in = br.readLine();
            }
            String editorString = in != null && in.trim().length() > 0 ? in.trim():  null;

            br.close();
            return new ScanWordGrid(w, h, grid_name, containers.toArray(new ScanWordContainer[containers.size()]), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, matrix, null, editorString);
        } catch (IOException e) {
            // Before reporting a read failure, the game-relative file is requested through
            // DBUtil.downloadResourceFile.
            DBUtil.downloadResourceFile(game + "/" + fileName);
            DBUtil.postError(e);
            return null;
        }
    }

    /**
     * Parses containers and the first matrix exactly as readTSCN does, then reads a second matrix
     * of h lines into originalMatrix.
     */
    public static ScanWordGrid readTSCN_KEYMIX(String game, String puzzle_name, String fileName) {
        ArrayList<ScanWordContainer> containers = new ArrayList<>();

        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName.replace("\\", "//"));
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String grid_name = br.readLine();
            byte w, h;
            {
                String wStr = br.readLine();
                w = Byte.parseByte(wStr);
                String hStr = br.readLine();
                h = Byte.parseByte(hStr);
            }
            String in;
            int containerId = 0;
            while((in = br.readLine()) != null) {
                if (!in.contains("-")) break;
                String[] split = in.split("-", 15);
                byte i = Byte.parseByte(split[0]);
                byte j = Byte.parseByte(split[1]);
                boolean h0 = split[2].equals("h");
                byte v1 = split[3].equals("") ? -1 : Byte.parseByte(split[3]);
                byte v2 = split[4].equals("") ? -1 : Byte.parseByte(split[4]);
                byte v3 = split[5].equals("") ? -1 : Byte.parseByte(split[5]);
                byte v4 = split[6].equals("") ? -1 : Byte.parseByte(split[6]);
                String answer = split[8].toUpperCase();
                byte picId = Byte.parseByte(split[9]);
                byte w1 = Byte.parseByte(split[10]);
                byte h1 = Byte.parseByte(split[11]);
                byte bkgId = Byte.parseByte(split[12]);
                String question = split[13];
                String hintImageFile = split[14];

                int hintIndex = 0;
                if (question.contains("|")) {
                    String [] questionSplit = question.split("\\|", 2);
                    if (questionSplit.length == 2) {
                        hintIndex = Integer.parseInt(questionSplit [0]);
                        question = questionSplit[1];
                    } else {
                        hintIndex = Integer.parseInt(questionSplit [0]);
                    }
                }
                ScanWordContainer container = new ScanWordContainer(
                        containerId++, 0, i, j, v1, v2, v3, v4, h0, answer,
                        "", hintImageFile, picId, w1, h1, bkgId, question, hintIndex
                );
                containers.add(container);
            }
            int lines = h;
            int i = 0;
            char[][] matrix = null;
            while(in != null && lines > 0) {
                if (matrix == null) matrix = new char[w][h];
                for (int j = 0; j < in.length(); j++) {
                    matrix[j][i] = '.' == in.charAt(j) ? 0 : ',' == in.charAt(j)? 1: in.charAt(j);
                }
                i++;
                lines--;
                in = br.readLine();
            }

            // The readLine in the loop condition runs before the count check, so after the second
            // matrix one more line is read, and it becomes the editor string.
            int originalLines = h;
            int originalI = 0;
            char[][] originalMatrix = null;

            // The line left over from the first matrix is skipped
            while((in = br.readLine()) != null && originalLines > 0) {
                if (originalMatrix == null) originalMatrix = new char[w][h];
                for (int j = 0; j < in.length(); j++) {
                    originalMatrix[j][originalI] = '.' == in.charAt(j) ? 0 : ',' == in.charAt(j)? 1: in.charAt(j);
                }
                originalI++;
                originalLines--;
            }

            String editorString = in != null && in.trim().length() > 0 ? in.trim():  null;

            br.close();
            return new ScanWordGrid(w, h, grid_name, containers.toArray(new ScanWordContainer[containers.size()]), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, matrix, originalMatrix, editorString);
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }


    /**
     * Skips a header line and reads the grid size, then the sections [Puzzle], [Variations] (only
     * the Diagonals flag) and [Answer]. The puzzle rows interleave cells and conditions: even rows
     * hold cells at even columns with right-hand conditions between them, and odd rows hold bottom
     * conditions under each cell. The section-order rule of readBattleships applies.
     */
    public static UnequalItem[][] readUnequal(String game, String fileName, UnequalElement el) {
        UnequalItem[][] items;
        try {
            InputStream fis;
            if (fileName.startsWith("dynamic:")) {
                String file = PuzzleWrapper.readStreamFile(fileName);
                fis = new ByteArrayInputStream( file.getBytes(Charset.defaultCharset()));
            } else {
                fis = new FileInputStream(DBUtil.DataPath + game + "/" + fileName);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            //Skip header line
            br.readLine();
            int sizeIn = Integer.parseInt(br.readLine());
            ArrayList<String> init = new ArrayList<>();
            ArrayList<String> answer = new ArrayList<>();
            String in;
            while((in = br.readLine()) != null) {
                if (in.contains("[Puzzle]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        init.add(in);
                    }
                }
                if (in != null && in.contains("[Variations]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        if (in.startsWith("Diagonals") && in.endsWith("1") ) {
                            el.Diagonals = true;
                        }
                    }
                }
                if (in != null && in.contains("[Answer]")) {
                    while ((in = br.readLine()) != null && !in.startsWith("[")) {
                        answer.add(in);
                    }
                }
            }
            br.close();

            int w = init.get(0).length();
            int h = init.size();
            // The grid is sizeIn by sizeIn, so the puzzle may span at most 2*sizeIn rows and
            // columns.
            items = new UnequalItem[sizeIn][sizeIn];
            char dot = '.';
            for (int y = 0; y < h; y += 2) {
                int ci = y / 2;
                String line2 = init.get(y);
                String line3 = y + 1 < h ? init.get(y + 1) : null;
                String line4 = answer.get(ci);
                // Example: rows "1>." and "..." with width 3 give cell (0,0) clue '1' with right
                // condition '>' and cell (1,0) empty; the last cell in a row and cells in the last
                // row pass char 0 to fromChar.
                for (int x = 0; x < w; x += 2) {
                    int cj = x / 2;
                    items[cj][ci] = new UnequalItem();
                    items[cj][ci].x = cj;
                    items[cj][ci].y = ci;
                    // Answer rows hold one character per cell, not the interleaved layout.
                    items[cj][ci].answer = line4.charAt(cj);

                    char symbol = line2.charAt(x);
                    if (symbol != dot) {
                        items[cj][ci].c = symbol;
                        items[cj][ci].isTask = true;
                    }

                    char rightSymbol = x + 1 < w ? line2.charAt(x + 1) : 0;
                    char bottomSymbol = line3 != null ? line3.charAt(x) : 0;

                    items[cj][ci].rightCondition = UnequalConditionType.fromChar(rightSymbol);
                    items[cj][ci].bottomCondition = UnequalConditionType.fromChar(bottomSymbol);
                }
            }

            return items;
        } catch (IOException e) {
            DBUtil.postError(e);
            return null;
        }
    }
}
