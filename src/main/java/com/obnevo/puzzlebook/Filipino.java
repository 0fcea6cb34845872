/*
 * Runs an interactive grid puzzle in which the player drags paths between numbered task cells, and
 * the page is scored once every task is satisfied. Touch events build an in-progress path through
 * startDrag and dragStep. endDrag checks that path against its two endpoint cells and commits it
 * to _paths. onChange then rebuilds cached fill rectangles and line segments in relayout and runs
 * checkWin. draw paints that cache with OpenGL while renderTex paints the static grid and numbers
 * onto a Canvas. _sync guards the shared path and cache state, and updatePageState must set the
 * scale and offsets before touches or drawing use them.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.FilipinoElement;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.util.Triplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * Coordinates come in three units: cells, unscaled units of _tileSize (20) per cell, and screen
 * pixels. _scale converts units to pixels, and _dx/_dy place the grid on screen.
 */
public class Filipino extends PageObject {
    private final FilipinoElement _settings;
    /**
     * Indexed [x][y], so the first dimension is the column count. The loops below dereference
     * every cell without a null check.
     */
    private final FilipinoItem[][] _matrix;
    private final SelectionCounter _selectionCounter;
    private final AngleVector _currPos = new AngleVector();
    private final float _tileSize = 20;
    private final AngleSurfaceView _view;
    private final Context _context;
    /**
     * Each answer is the cell set of one solution path. The constructor sorts it by x and then y,
     * so checkWin can compare it element by element with a sorted player path.
     */
    private final ArrayList<ArrayList<Point>> _answers;
    /**
     * Indexed by a cell's color value minus one. Color 0 has no palette entry and falls back to
     * mark_color.
     */
    private final ElementColor[] _path_colors;
    private final int _colls;
    private final int _rows;
    private final float _w;
    private final float _h;
    protected float _dw;
    protected float _dh;
    /**
     * The same palette with brightness capped at 0.7, used for task numbers in renderText.
     */
    private ElementColor[] _path_tuned_colors;
    /**
     * Converts unscaled units to pixels. _dx and _dy are the grid's pixel origin, and
     * updatePageState sets all three.
     */
    private float _scale;
    private float _dx;
    private float _dy;
    private final AngleVector mClickPosition = new AngleVector();
    private int _startCursorX;
    private int _startCursorY;
    /**
     * True while a path that began on a task cell is being built. _capture becomes true once the
     * current gesture has been claimed for drawing.
     */
    private boolean _drag = false;
    private boolean _capture;
    private Point _firstPos = new Point();
    /**
     * Stays true after ACTION_DOWN until a small first move decides that the gesture is a drag.
     */
    private boolean _checkDist;
    protected int[] mTextureIV = new int[4];
    /**
     * Scale at ACTION_DOWN. A different value at ACTION_UP means the gesture zoomed, so the
     * release is not treated as a tap.
     */
    private float _mscale;
    /**
     * Finger position in unscaled units, which ensureCursorVisible keeps on screen.
     */
    PointF finger = new PointF();
    /**
     * Committed paths, each a stack running from its first cell to its last.
     */
    List<Stack<PathItem>> _paths = Collections.synchronizedList(new ArrayList<Stack<PathItem>>());
    /**
     * Guards _paths, _rects, _lines and the matrix flags across touch handling, Load, relayout and
     * draw.
     */
    private Object _sync = new Object();
    /**
     * Cell and time of the last tap, used to detect a second tap on the same cell within 500 ms.
     */
    private Point _lastTile = new Point(-1, -1);
    private long _lastTileTime = -1;
    /**
     * Last cell passed to dragStep, so repeated move events inside one cell do nothing.
     */
    private Point _lastCursor = new Point(-1, -1);
    /**
     * Caches that relayout rebuilds and draw paints: filled rectangles covering path cells, and
     * thin connector bars along each path.
     */
    private ArrayList<Rect2> _rects = new ArrayList<Rect2>();
    private ArrayList<Segment> _lines = new ArrayList<Segment>();
    /**
     * Path being dragged, or null when no drag is in progress.
     */
    public Stack<PathItem> _currenPath;
    /**
     * Ensures the long-path achievement is unlocked at most once per instance.
     */
    boolean maniac_assigned;
    /**
     * Set by checkWin when the solution is accepted. onChange then reloads the page texture.
     */
    private boolean _isWin;

    public Filipino(AngleSurfaceView view, Context context, PageScreen screen, PageObjectElement page_element) {
        super(screen, page_element, false);
        _settings = (FilipinoElement) page_element;
        _view = view;
        _context = context;
        // The loaded triplet carries the cell matrix in A, the answer paths in B and the path
        // palette in C.
        Triplet ato = FormatReader.readFilipino(_parent.Magazine.id, page_element.src);
        _matrix = (FilipinoItem[][]) ato.A;
        _answers = (ArrayList<ArrayList<Point>>) ato.B;
        _path_colors = (ElementColor[]) ato.C;
        if (_path_colors != null) {
            _path_tuned_colors = new ElementColor[_path_colors.length];
            // Darkens bright palette colors. Any color whose HSV value exceeds 0.7 is rebuilt with
            // value 0.7, so pure white at value 1.0 becomes a mid grey. Darker colors are reused
            // unchanged.
            for (int i = 0; i < _path_colors.length; i ++) {
                ElementColor c = _path_colors[i];
                float[] hsv = new float[3];
                Color.RGBToHSV(c.r, c.g, c.b, hsv);
                if (hsv[2] > 0.7f) {
                    hsv[2] = 0.7f;
                    int color = Color.HSVToColor(hsv);
                    // HSVToColor returns a packed ARGB int. Shifting by 16, 8 and 0 and masking
                    // with 0xFF extracts red, green and blue.
                    _path_tuned_colors[i] = new ElementColor(
                            (color >> 16) & 0x0FF,
                            (color >> 8) & 0x0FF,
                            (color >> 0) & 0x0FF
                            );
                }else {
                    _path_tuned_colors[i] = c;
                }
            }
        }
        for (ArrayList<Point> list : _answers) {
            // Orders by x and then by y, as long as y differences stay below 1000. For (1,5)
            // against (2,0) the result is -1000 + 5 = -995, so (1,5) sorts first.
            Collections.sort(list, new Comparator<Point>() {
                public int compare(Point p1, Point p2) {
                    return (p1.x - p2.x) * 1000 + (p1.y - p2.y);
                }
            });
        }
        // The grid needs at least one column, since the row count is read from column 0.
        _colls = _matrix.length;
        _rows = _matrix[0].length;
        // Grid size in unscaled units, 20 per cell.
        _w = _colls * _tileSize;
        _h = _rows * _tileSize;
        _selectionCounter = new SelectionCounter(_settings.select_num_color, _settings.select_num_text_color);
        // Restores saved paths. It runs last because relayout and checkWin need the matrix,
        // answers and palette assigned above.
        Load();
    }

    /**
     * Recomputes directions on the in-progress path, which must be non-null here.
     */
    private void SetDirs() {
        SetDirs(_currenPath);
    }
    /**
     * A path cell that also records which sides of the cell the path enters and leaves; SetDirs
     * fills these in.
     */
    private class PathItem extends Point {

        public int prevDir;
        public int nextDir;

        PathItem(int x, int y) {
            super(x, y);
        }

        /**
         * Compares coordinates with any Point, so cell comparisons in dragStep, endDrag and path
         * removal match by position rather than by object. A non-Point argument fails the cast.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            Point point = (Point) o;
            return x == point.x && y == point.y;
        }
    }

    // Directions name the side of the cell the path passes through: 1 top, 2 right, 3 bottom, 4 left.
    private void SetDirs(Stack<PathItem> path) {
        // Both directions are cleared first. A one-cell path therefore keeps 0 for both, and the
        // first and last cells keep 0 on their open side. A step that changes x takes precedence
        // over one that changes y.
        int l = path.size();
        for (int i = 0; i < l; i++) {
            path.get(i).prevDir = 0;
            path.get(i).nextDir = 0;
            if (i == 0 && l == 1) {
                continue;
            }
            PathItem current = path.get(i);
            // prevDir names the side facing the previous cell. If the current cell lies one to the
            // right (dx > 0), the previous cell is on its left, side 4.
            if (i != 0) {
                PathItem prev = path.get(i - 1);
                int dx = current.x - prev.x;
                int dy = current.y - prev.y;
                if (dx > 0) {
                    current.prevDir = 4;
                } else if (dx < 0) {
                    current.prevDir = 2;
                } else if (dy > 0) {
                    current.prevDir = 1;
                } else if (dy < 0) {
                    current.prevDir = 3;
                }
            }
            // nextDir names the side facing the next cell. A next cell one row below (dy > 0) is
            // on side 3.
            if (i != l - 1) {
                PathItem next = path.get(i + 1);
                int dx = next.x - current.x;
                int dy = next.y - current.y;
                if (dx > 0) {
                    current.nextDir = 2;
                } else if (dx < 0) {
                    current.nextDir = 4;
                } else if (dy > 0) {
                    current.nextDir = 3;
                } else if (dy < 0) {
                    current.nextDir = 1;
                }
            }
        }
    }

    /**
     * Axis-aligned block of cells filled in one color. x, y, width and height are in cells, and
     * maxX and maxY are the inclusive far corner.
     */
    private class Rect2 {
        int x;
        int y;
        int width;
        int height;
        public int maxY, maxX;
        ElementColor color;
    }

    /**
     * Thin connector bar in cell units. addDir merges consecutive bars of the same orientation
     * into one.
     */
    private class Segment {
        float x;
        float y;
        float width;
        float height;
        ElementColor color;
        boolean horizontal;
    }

    /**
     * Appends the bar for one side of one path cell, in cell units. The bar is 0.1 thick and
     * centered across the cell. For interior cells it runs from the edge to just past the center
     * (0.55 long); for end cells it is only a 0.1 stub at the edge. If the last segment has the
     * same orientation, that segment is extended by addW or addH instead, and its origin shifts
     * when the new bar starts before it.
     */
    private void addDir(ArrayList<Segment> segments, int prevDir, boolean isEnd, ElementColor contrast, PathItem item) {
        if (prevDir == 0) {
            return;
        }
        float x = 0;
        float y = 0;
        float w = 0;
        float h = 0;
        float addW = 0;
        float addH = 0;
        boolean horizontal = false;
        switch (prevDir) {
            case 1: {
                y = item.y;
                x = item.x + 0.5f - 0.05f;
                if (isEnd) {
                    addH = 0.1f;
                } else {
                    addH = 0.5f;
                }
                w = 0.1f;
                if (isEnd) {
                    h = 0.1f;
                } else {
                    h = 0.45f + 0.1f;
                }
                addW = 0;
                horizontal = false;
                break;
            }
            case 2: {
                y = item.y + 0.5f - 0.05f;
                if (isEnd) {
                    x = item.x + 0.9f;
                } else {
                    x = item.x + 0.45f;
                }
                if (isEnd) {
                    w = 0.1f;
                } else {
                    w = 0.45f + 0.1f;
                }
                h = 0.1f;
                if (isEnd) {
                    addW = 0.1f;
                } else {
                    addW = 0.5f;
                }
                addH = 0;
                horizontal = true;
                break;
            }
            case 3: {
                if (isEnd) {
                    y = item.y + 0.9f;
                } else {
                    y = item.y + 0.45f;
                }
                x = item.x + 0.5f - 0.05f;
                w = 0.1f;
                if (isEnd) {
                    h = 0.1f;
                } else {
                    h = 0.45f + 0.1f;
                }
                if (isEnd) {
                    addH = 0.1f;
                } else {
                    addH = 0.5f;
                }
                addW = 0;
                horizontal = false;
                break;
            }
            case 4: {
                y = item.y + 0.5f - 0.05f;
                x = item.x;
                if (isEnd) {
                    w = 0.1f;
                } else {
                    w = 0.45f + 0.1f;
                }
                h = 0.1f;
                if (isEnd) {
                    addW = 0.1f;
                } else {
                    addW = 0.5f;
                }
                addH = 0;
                horizontal = true;
                break;
            }
        }

        // Take the straight path (0,0),(1,0),(2,0). The first cell's side-2 stub starts a segment
        // at x 0.9 with width 0.1. Cell 1 adds 0.5 for side 4 and 0.5 for side 2, and the last
        // cell's stub adds 0.1, giving one bar from 0.9 to 2.1. Merging checks only orientation,
        // so a turn starts a new segment and callers pass one path's sides in order.
        if (segments.size() == 0 || segments.get(segments.size() - 1).horizontal != horizontal) {
            Segment segment = new Segment();
            segment.x = x;
            segment.y = y;
            segment.width = w;
            segment.height = h;
            segment.horizontal = horizontal;
            segment.color = contrast;
            segments.add(segment);
        } else {
            Segment last = segments.get(segments.size() - 1);
            if (horizontal) {
                if (last.x > x) {
                    last.x = x;
                    last.width += addW;
                }else {
                    last.width += addW;
                }
            }else {
                if (last.y > y) {
                    last.y = y;
                    last.height += addH;
                }else {
                    last.height += addH;
                }

            }
        }
    }


    /**
     * Splits one connected same-colored shape into rectangles for drawing. Shapes of one or two
     * cells, and shapes that fill their bounding box, become a single rectangle. Otherwise the
     * shape is cut into horizontal runs per row and vertical runs per column. Whichever set has
     * the longer average run is kept, with vertical winning ties.
     */
    private void addRect(ArrayList<Rect2> rects, ArrayList<FilipinoItem> shape) {
        // A 4-connected shape of two cells is always a 1x2 or 2x1 block, so its bounding box is
        // exact.
        if (shape.size() <= 2) {
            rects.add(getRect(shape));
            return;
        }

        Rect2 rect2 = getRect(shape);
        // Local grid mirrored through maxX and maxY. The mirroring does not change which runs
        // exist.
        FilipinoItem[][] matrix = new FilipinoItem[rect2.width][rect2.height];
        for (FilipinoItem item : shape) {
            matrix[rect2.maxX - item.x][rect2.maxY - item.y] = item;
        }
        boolean isFull = true;
        for (int y = 0; y < rect2.height; y++) {
            for (int x = 0; x < rect2.width; x++) {
                if (matrix[x][y] == null) {
                    isFull = false;
                    break;
                }
            }
        }
        if (isFull) {
            rects.add(rect2);
            return;
        }

        // Take the L of (0,0),(1,0),(2,0),(0,1). Rows give runs of 3 and 1, average 2. Columns
        // give 2, 1 and 1, average about 1.33. Two horizontal rectangles are therefore used.
        ArrayList<ArrayList<FilipinoItem>> sublinesH = new ArrayList<ArrayList<FilipinoItem>>();
        int suem_countH = 0;
        float sum_lenH = 0;
        for (int y = 0; y < rect2.height; y++) {
            ArrayList<FilipinoItem> subline = new ArrayList<FilipinoItem>();
            int l = 0;
            for (int x = 0; x < rect2.width; x++) {
                FilipinoItem item = matrix[x][y];
                if (item == null) {
                    if (l > 0) {
                        suem_countH++;
                        sum_lenH += l;
                        sublinesH.add(subline);
                        subline = new ArrayList<FilipinoItem>();
                    }
                    l = 0;
                    continue;
                }
                l++;
                subline.add(item);
                // A run that reaches the last column is closed here, since no empty cell follows
                // it to close it.
                if (x == rect2.width - 1) {
                    suem_countH++;
                    sum_lenH += l;
                    sublinesH.add(subline);
                    subline = new ArrayList<FilipinoItem>();
                }
            }
        }
        // The shape is non-empty, so at least one run exists and the divisor is never zero.
        float avgH = sum_lenH / suem_countH;

        ArrayList<ArrayList<FilipinoItem>> sublinesV = new ArrayList<ArrayList<FilipinoItem>>();
        int suem_countV = 0;
        float sum_lenV = 0;
        for (int x = 0; x < rect2.width; x++) {
            ArrayList<FilipinoItem> subline = new ArrayList<FilipinoItem>();
            int l = 0;
            for (int y = 0; y < rect2.height; y++) {
                FilipinoItem item = matrix[x][y];
                if (item == null) {
                    if (l > 0) {
                        suem_countV++;
                        sum_lenV += l;
                        sublinesV.add(subline);
                        subline = new ArrayList<FilipinoItem>();
                    }
                    l = 0;
                    continue;
                }
                l++;
                subline.add(item);
                if (y == rect2.height - 1) {
                    suem_countV++;
                    sum_lenV += l;
                    sublinesV.add(subline);
                    subline = new ArrayList<FilipinoItem>();
                }
            }
        }
        float avgV = sum_lenV / suem_countV;

        if (avgH > avgV) {
            for (ArrayList<FilipinoItem> subline : sublinesH) {
                rects.add(getRect(subline));
            }
        } else {
            for (ArrayList<FilipinoItem> subline : sublinesV) {
                rects.add(getRect(subline));
            }
        }
    }

    /**
     * Adds item to shape, first creating and registering a new shape when shape is null. The item
     * is marked used so no later flood fill takes it again.
     */
    private ArrayList<FilipinoItem> addToShape(ArrayList<ArrayList<FilipinoItem>> shapes, FilipinoItem item, ArrayList<FilipinoItem> shape) {
        if (shape == null) {
            shape = new ArrayList<FilipinoItem>();
            shapes.add(shape);
        }
        shape.add(item);
        item.used = true;
        return shape;
    }

    /**
     * Flood-fills from src over orthogonal neighbours whose inputColor equals inputColor,
     * collecting one shape. An explicit stack replaces recursion. Cells are marked used as they
     * are added, before being pushed, so none is queued twice. Adjacent cells of different paths
     * with equal colors join one shape.
     */
    private void checkItem(ArrayList<ArrayList<FilipinoItem>> shapes, FilipinoItem src, ElementColor inputColor) {
        if (!checkItemInt(shapes, src, inputColor)) {
            return;
        }
        ArrayList<FilipinoItem> shape = addToShape(shapes, src, null);
        Stack<FilipinoItem> stack = new Stack<FilipinoItem>();
        while (src != null) {
            // Visits the cells above and below; the next loop visits left and right.
            for (int y = src.y - 1; y <= src.y + 1; y++) {
                if (y < 0 || y >= _rows || y == src.y) {
                    continue;
                }
                FilipinoItem item = _matrix[src.x][y];
                if (item.used) {
                    continue;
                }
                if (checkItemInt(shapes, item, inputColor)) {
                    addToShape(shapes, item, shape);
                    stack.push(item);
                }
            }
            for (int x = src.x - 1; x <= src.x + 1; x++) {
                if (x < 0 || x >= _colls || x == src.x) {
                    continue;
                }
                FilipinoItem item = _matrix[x][src.y];
                if (item.used) {
                    continue;
                }
                if (checkItemInt(shapes, item, inputColor)) {
                    addToShape(shapes, item, shape);
                    stack.push(item);
                }
            }
            if (stack.size() > 0) {
                src = stack.pop();
            }else {
                src = null;
            }
        }
    }

    /**
     * Accepts only an unused, colored cell whose color equals inputColor, so cells outside all
     * paths never start or join a shape.
     */
    private boolean checkItemInt(ArrayList<ArrayList<FilipinoItem>> shapes, FilipinoItem src,
                                 ElementColor inputColor) {
        if (src == null || src.used || src.inputColor == null || !src.inputColor.equals(inputColor)) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether the puzzle is solved. The first time it is, the page is marked done, its
     * colors fade and the score is posted. With answers present and the remote flag on, every path
     * must match an answer's cell set. Otherwise every task cell must be an endpoint of some path
     * whose length equals its value.
     */
    private void checkWin() {
        if (isDone()) {
            return;
        }

        if (_answers.size() > 0 && Game.mRemoteConfig.getBoolean("philippino_use_answer")) {
            // Each path must match an answer, so the counts must agree first.
            if (_paths.size() != _answers.size()) {
                return;
            }
            int count = 0;
            // Reused buffer. Each path's cells are sorted with the constructor's comparator so
            // they line up with the sorted answers.
            ArrayList<Point> list = new ArrayList<Point>();
            for (Stack<PathItem> path : _paths) {
                list.clear();
                for (Point point : path) {
                    list.add(point);
                }
                Collections.sort(list, new Comparator<Point>() {
                    public int compare(Point p1, Point p2) {
                        return (p1.x - p2.x) * 1000 + (p1.y - p2.y);
                    }
                });

                for (ArrayList<Point> answer : _answers) {
                    if (answer.size() != list.size()) {
                        continue;
                    }
                    boolean same = true;
                    for (int i = 0; i < answer.size(); i++) {
                        if (!list.get(i).equals(answer.get(i))) {
                            same = false;
                            break;
                        }
                    }
                    if (same) {
                        count ++;
                    }
                }
            }
            // Any path that matches no answer leaves count below the answer total.
            if (count == 0 || count != _answers.size()) {
                return;
            }
        }else {
            // Fallback rule, checked cell by cell. A task with value 3 passes only if some path
            // starts or ends on it and holds exactly 3 cells.
            for (int y = 0; y < _rows; y++) {
                for (int x = 0; x < _colls; x++) {
                    FilipinoItem item = _matrix[x][y];
                    if (item.isTask) {
                        boolean found = false;
                        for (Stack<PathItem> path : _paths) {
                            // An empty path blocks the win outright.
                            if (path.size() == 0) {
                                return;
                            }
                            PathItem start = path.get(0);
                            PathItem end = path.peek();
                            if (!start.equals(item.x, item.y) && !end.equals(item.x, item.y)) {
                                continue;
                            }
                            if (path.size() != item.value) {
                                continue;
                            }
                            found = true;
                            break;
                        }
                        if (found) {
                            continue;
                        }
                        return;
                    }
                }
            }
        }
        // onChange reads this flag to reload the page texture.
        _isWin = true;
        if (isDone()) {
            return;
        }
        setDone(true);
        setTransparent();
        DBUtil.postScoreResult(_parent.Magazine, this);
    }

    /**
     * Clamps a column index into 0 .. _colls - 1, so a finger past the grid edge maps to the
     * nearest edge column.
     */
    private int cursorX(int x) {
        if (x < 0) {
            x = 0;
        }
        if (x >= _colls) {
            x = _colls - 1;
        }
        return x;
    }

    /**
     * Clamps a row index into 0 .. _rows - 1.
     */
    private int cursorY(int y) {
        if (y < 0) {
            y = 0;
        }
        if (y >= _rows) {
            y = _rows - 1;
        }
        return y;
    }

    /**
     * Extends the in-progress path toward cell (x, y) while dragging. First, if the path crosses
     * itself or already contains the target, it is cut back to the earliest such cell; this is how
     * dragging backward shortens it. Then cells are pushed from the tail along the row to x and
     * then along the column to y, so a diagonal jump becomes an L with the horizontal leg first.
     * If anything was pushed, the method calls itself with isBack true to remove loops the new
     * cells created.
     */
    private void dragStep(int x, int y, boolean isBack) {
        if (!_drag) {
            return;
        }
        if (_currenPath == null || _currenPath.size() == 0) {
            return;
        }
        // isBack bypasses the same-cell check, so the recursive pass always runs.
        if (isBack == false && _lastCursor.equals(x, y)) {
            return;
        }
        _lastCursor.set(x, y);
        int l = _currenPath.size();
        boolean backStepped = false;
        for (int i = 0; i < l; i++) {
            for (int j = 0; j < l; j++) {
                // && binds tighter than ||. This therefore matches either a duplicate of cell i
                // elsewhere in the path or cell i being the target itself.
                if (i != j && _currenPath.get(i).equals(_currenPath.get(j))
                        || _currenPath.get(i).equals(x, y)) {
                    // Pops until only cells 0..i remain. For example, a 6-cell path with the
                    // target at index 2 keeps 3 cells.
                    for (int k = l - 1; k > i; k--) {
                        _currenPath.pop();
                    }
                    backStepped = true;
                    break;
                }
            }
            if (backStepped) {
                break;
            }
        }
        boolean dirty = false;
        PathItem currenPath = _currenPath.peek();
        int minX = Math.min(currenPath.x, x);
        int maxX = Math.max(currenPath.x, x);
        // Walks from the tail toward x, skipping the tail itself. A move from column 2 to column 5
        // pushes columns 3, 4 and 5 on the tail's row.
        if (currenPath.x <= x) {
            for (int dx = minX; dx <= maxX; dx++) {
                if (currenPath.equals(dx, currenPath.y)) {
                    continue;
                }
                dirty = true;
                currenPath = new PathItem(dx, currenPath.y);
                _currenPath.push(currenPath);
            }
        } else {
            for (int dx = maxX; dx >= minX; dx--) {
                if (currenPath.equals(dx, currenPath.y)) {
                    continue;
                }
                dirty = true;
                currenPath = new PathItem(dx, currenPath.y);
                _currenPath.push(currenPath);
            }
        }
        // The vertical leg starts from the new tail, which is now at column x.
        currenPath = _currenPath.peek();
        int minY = Math.min(currenPath.y, y);
        int maxY = Math.max(currenPath.y, y);
        if (currenPath.y <= y) {
            for (int dy = minY; dy <= maxY; dy++) {
                if (currenPath.equals(currenPath.x, dy)) {
                    continue;
                }
                dirty = true;
                currenPath = new PathItem(currenPath.x, dy);
                _currenPath.push(currenPath);
            }
        } else {
            for (int dy = maxY; dy >= minY; dy--) {
                if (currenPath.equals(currenPath.x, dy)) {
                    continue;
                }
                dirty = true;
                currenPath = new PathItem(currenPath.x, dy);
                _currenPath.push(currenPath);
            }
        }
        if (dirty) {
            dragStep(x, y, true);
        }
        // A path longer than 200 cells unlocks an achievement once.
        if (!maniac_assigned && _currenPath.size() > 200) {
            Game.unlockAchivement(Game.r.getString(R.string.philippines_maniac));
            maniac_assigned = true;
        }
        // Directions must be refreshed after every change, because drawPath reads them.
        SetDirs();
    }

    /**
     * Draws one direction bar of an in-progress path cell, in pixels. Bar thickness is a tenth of
     * the cell size rounded up, at least 1 pixel. Interior cells get a bar from the center to the
     * edge; end cells get a square stub. With a 40-pixel cell the thickness is 4, and a side-2
     * interior bar starts 18 pixels in and is 22 wide, reaching the right edge.
     */
    private void drawDir(GL10 gl, float scale, float x, float y, int prevDir, boolean isEnd) {
        if (prevDir == 0) {
            return;
        }
        float fx = x;
        float fy = y;
        float len = 0.1f * scale;
        float dx = (float) Math.ceil(len < 1 ? 1 : len);
        float dy = dx;
        float dxy = dx / 2f;
        float sxy = scale / 2f;
        if (!isEnd) {
            len = sxy + dxy;
        }
        switch (prevDir) {
            case 1:
                fx += sxy - dxy;
                dy = len;
                break;
            case 2:
                fy += sxy - dxy;
                fx += isEnd ? scale * 0.9f : sxy - dxy;
                dx = len;
                break;
            case 3:
                fx += sxy - dxy;
                fy += isEnd ? scale * 0.9f : sxy - dxy;
                dy = len;
                break;
            case 4:
                fy += sxy - dxy;
                dx = len;
                break;
            default:
                fx = 0;
                fy = 0;
                dx = 0;
                dy = 0;
                break;
        }
        G.draw(gl, fx, fy, dx, dy);
    }

    /**
     * Draws a path endpoint's task number from the font texture, in the contrast of the cell's
     * color. Glyph width is the font's character width scaled to the tile, then by 0.8 and 0.7. A
     * single digit is centered in the cell; two digits are split around the center, tens shifted
     * left and units shifted right.
     */
    private void drawNum(GL10 gl, float tileSize, AngleFont font, Point start) {
        if (start.x < 0 || start.x >= _w) {
            return;
        }
        if (start.y < 0 || start.y >= _h) {
            return;
        }

        FilipinoItem startItem = _matrix[start.x][start.y];
        int value = startItem.value;

        ElementColor color = getItemColor(start).getContrast();
        gl.glColor4f(color.fr, color.fg, color.fb, color.fa);

        if (value < 10) {
            // Adds 48, the code of '0', to turn a single-digit value into its character.
            value = value + 48;
            char c = (char) value;
            if (c != 0) {
                float char_w = font.charWidth(c);
                char_w = char_w * _tileSize / font.mHeight;
                char_w = char_w * _scale * 0.8f;
                char_w = char_w * 0.7f;
                float fx = start.x * tileSize + _dx + tileSize / 2f - char_w / 2f;
                float fy = start.y * tileSize + _dy + _scale * 3.1f / 0.7f;
                font.charTextureInt(c, mTextureIV);
                G.draw(gl, mTextureIV, fx, fy, char_w, tileSize * 0.8f * 0.7f);
            }
        } else if (value >= 10) {
            // Splits a two-digit value; 12 becomes '1' and '2'.
            char c1 = (char) (48 + (value / 10));
            char c2 = (char) (48 + (value % 10));
            if (c1 != 0) {
                float char_w = font.charWidth(c1);
                char_w = char_w * _tileSize / font.mHeight;
                char_w = char_w * _scale * 0.8f;
                char_w = char_w * 0.7f;
                float fx = start.x * tileSize + _dx + tileSize / 2f - char_w / 2f;
                fx += _scale * 0.3f - char_w;
                float fy = start.y * tileSize + _dy + _scale * 3.1f / 0.7f;
                font.charTextureInt(c1, mTextureIV);
                G.draw(gl, mTextureIV, fx, fy, char_w, tileSize * 0.8f * 0.7f);
            }
            if (c2 != 0) {
                float char_w = font.charWidth(c2);
                char_w = char_w * _tileSize / font.mHeight;
                char_w = char_w * _scale * 0.8f;
                char_w = char_w * 0.7f;
                float fx = start.x * tileSize + _dx + tileSize / 2f - char_w / 2f;
                fx += char_w / 1.8f;
                float fy = start.y * tileSize + _dy + _scale * 3.1f / 0.7f;
                font.charTextureInt(c2, mTextureIV);
                G.draw(gl, mTextureIV, fx, fy, char_w, tileSize * 0.8f * 0.7f);
            }
        }
    }

    /**
     * Draws the in-progress path. Each cell gets a square in the path color with its alpha scaled
     * by alpha, plus direction bars in the contrast color. Committed paths are drawn from the
     * relayout caches instead.
     */
    private void drawPath(GL10 gl, Stack<PathItem> _currenPath, float scale, ElementColor pathColor, float alpha) {
        ElementColor pathContrast = pathColor.getContrast();
        for (int i = 0; i < _currenPath.size(); i++) {
            PathItem item = _currenPath.get(i);
            float dx = item.x * scale + _dx;
            float dy = item.y * scale + _dy;
            gl.glColor4f(pathColor.fr, pathColor.fg, pathColor.fb, pathColor.fa * alpha);
            G.draw(gl, dx, dy, scale, scale);
            gl.glColor4f(pathContrast.fr, pathContrast.fg, pathContrast.fb, pathContrast.fa);
            // The first and last cells always draw end stubs, as do cells with an open side.
            boolean isEnd = item.prevDir == 0 || item.nextDir == 0;
            if (i == 0 || i == _currenPath.size() - 1) {
                isEnd = true;
            }
            drawDir(gl, scale, dx, dy, item.prevDir, isEnd);
            drawDir(gl, scale, dx, dy, item.nextDir, isEnd);
        }
    }

    /**
     * Finishes a drag. The in-progress path is committed only if it runs between two task cells of
     * equal value and color, passes through no other task cell, and has exactly that many cells. A
     * single-cell path is allowed only for value 1. Committed paths that share any cell with it
     * are removed first. Every branch leaves _currenPath null.
     */
    private void endDrag() {
        if (!_drag) {
            _currenPath = null;
            return;
        }
        if (_currenPath == null || _currenPath.size() == 0) {
            _currenPath = null;
            return;
        }
        // _drag is cleared here, before validation, so a rejected path also ends the drag.
        _drag = false;
        Point start = _currenPath.get(0);
        Point end = _currenPath.peek();
        FilipinoItem startItem = _matrix[start.x][start.y];
        FilipinoItem endItem = _matrix[end.x][end.y];

        for (Point p : _currenPath) {
            if (_matrix[p.x][p.y].isTask) {
                // Identity comparison: start and end are the very objects at the two ends of the
                // stack.
                if (p == start) {
                    continue;
                }
                if (p == end) {
                    continue;
                }
                _currenPath = null;
                return;
            }
        }

        // For example, two tasks both showing 4 in the same color pass only with a path of exactly
        // 4 cells. A lone task showing 1 passes as a one-cell path made by a tap.
        if (!(startItem.isTask && endItem.isTask
                && startItem.value == endItem.value
                && startItem.color == endItem.color
                && _currenPath.size() == startItem.value
                && (startItem != endItem || startItem.value == 1))) {
            _currenPath = null;
            return;
        }

        // The new path replaces every committed path it overlaps. A path may be listed more than
        // once here, and removing it again finds nothing.
        ArrayList<Stack<PathItem>> toDelete = new ArrayList<Stack<PathItem>>();

        for (PathItem p : _currenPath) {
            for (Stack<PathItem> line : _paths) {
                for (Point pp : line) {
                    if (p.equals(pp)) {
                        toDelete.add(line);
                        break;
                    }
                }
            }
        }
        for (Stack<PathItem> line : toDelete) {
            _paths.remove(line);
        }
        _paths.add(_currenPath);

        _currenPath = null;
        // Rebuilds the caches and checks for a win.
        onChange();
    }

    /**
     * Palette color of a cell. Its color value is a 1-based index into _path_colors; 0, or a
     * missing palette, gives mark_color.
     */
    private ElementColor getItemColor(Point start) {
        ElementColor startColor = _settings.mark_color;
        int color = _matrix[start.x][start.y].color;
        if (color != 0 && _path_colors != null) {
            startColor = _path_colors[color - 1];
        }
        return startColor;
    }

    /**
     * A path takes the color of its first cell, which is a task cell for committed paths.
     */
    private ElementColor getPathColor(Stack<PathItem> path) {
        return getItemColor(path.get(0));
    }

    /**
     * Bounding box of a shape in cells, colored by its first cell's inputColor, or null for an
     * empty shape. Cells (2,1) and (2,3) give x 2, y 1, width 1 and height 3.
     */
    private Rect2 getRect(ArrayList<FilipinoItem> shape) {
        if (shape == null || shape.size() == 0) {
            return null;
        }
        int minX = 9999;
        int maxX = 0;
        int minY = 9999;
        int maxY = 0;

        for (FilipinoItem item : shape) {
            minX = Math.min(minX, item.x);
            minY = Math.min(minY, item.y);
            maxX = Math.max(maxX, item.x);
            maxY = Math.max(maxY, item.y);
        }

        Rect2 rect = new Rect2();
        rect.x = minX;
        rect.y = minY;
        rect.maxY = maxY;
        rect.maxX = maxX;
        rect.width = maxX - minX + 1;
        rect.height = maxY - minY + 1;
        rect.color = shape.get(0).inputColor;
        return rect;
    }

    /**
     * Rebuilds the drawing caches from _paths. It clears every cell's color and used flag, then
     * colors each path's cells with its path color. Same-colored areas are flood-filled into
     * shapes and split into rectangles, and connector segments are built per path. Paths need
     * their directions set by SetDirs beforehand. New lists are assigned at the end rather than
     * modified in place.
     */
    private void relayout() {
        synchronized (_sync) {
            for (int y = 0; y < _rows; y++) {
                for (int x = 0; x < _colls; x++) {
                    FilipinoItem item = _matrix[x][y];
                    item.inputColor = null;
                    item.used = false;
                }
            }
            for (Stack<PathItem> path : _paths) {
                ElementColor pathColor = getPathColor(path);
                for (Point a : path) {
                    _matrix[a.x][a.y].inputColor = pathColor;
                }
            }

            ArrayList<ArrayList<FilipinoItem>> shapes = new ArrayList<ArrayList<FilipinoItem>>();
            for (int y = 0; y < _rows; y++) {
                for (int x = 0; x < _colls; x++) {
                    FilipinoItem src = _matrix[x][y];
                    if (src.used) {
                        continue;
                    }
                    checkItem(shapes, src, src.inputColor);

                }
            }
            ArrayList<Rect2> rects = new ArrayList<Rect2>();
            for (ArrayList<FilipinoItem> shape : shapes) {
                addRect(rects, shape);
            }
            _rects = rects;

            ArrayList<Segment> lines = new ArrayList<Segment>();
            for (Stack<PathItem> path : _paths) {
                // One-cell paths get no segments; draw marks them separately.
                if (path.size() < 2) {
                    continue;
                }
                ElementColor pathColor = getPathColor(path);
                ElementColor contrast = pathColor.getContrast();

                // A fresh list per path keeps addDir from merging bars of different paths.
                ArrayList<Segment> segments = new ArrayList<Segment>();

                for (int i = 0; i < path.size(); i++) {
                    PathItem p = path.get(i);
                    boolean isEnd = p.prevDir == 0 || p.nextDir == 0;
                    if (i == 0 || i == path.size() - 1) {
                        isEnd = true;
                    }
                    addDir(segments, p.prevDir, isEnd, contrast, p);
                    addDir(segments, p.nextDir, isEnd, contrast, p);
                }

                lines.addAll(segments);
            }
            _lines = lines;
        }
    }

    /**
     * Paints the static grid on a Canvas: cell fills, cell borders and the outer frame. Border
     * widths are scaled by sizeK and floored, but never below 1 pixel. Once done, solution cells
     * are filled as well. With answers, each answer path takes the highest color value among its
     * cells; without answers, the player's paths are filled in mark_color.
     */
    private void renderCells(Paint paintH, Canvas canvas, float offsetX, float offsetY,
                             float tileSize, float sizeK) {
        {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(_settings.cell_color.getColor());
            for (int y = 0; y < _rows; y++) {
                for (int x = 0; x < _colls; x++) {
                    float fx = offsetX + x * tileSize;
                    float fy = offsetY + y * tileSize;
                    RectF rect = new RectF(fx, fy, fx + tileSize, fy + tileSize);
                    canvas.drawRect(rect, p);
                }
            }
        }

        {
            Paint p = new Paint();
            p.setColor(_settings.cell_border_color.getColor());
            float border = (float) Math.floor(_settings.cell_border_width * sizeK);
            if (border < 1) {
                border = 1;
            }
            p.setStrokeWidth(border);
            p.setStyle(Paint.Style.STROKE);

            for (int y = 0; y < _rows; y++) {
                for (int x = 0; x < _colls; x++) {
                    float fx = offsetX + x * tileSize;
                    float fy = offsetY + y * tileSize;
                    RectF rect = new RectF(fx, fy, fx + tileSize, fy + tileSize);
                    canvas.drawRect(rect, p);
                }
            }
        }
        {
            Paint p = new Paint();
            p.setColor(_settings.outer_border_color.getColor());
            float border = (float) Math.floor(_settings.outer_border_width * sizeK);
            if (border < 1) {
                border = 1;
            }
            p.setStrokeWidth(border);
            p.setStyle(Paint.Style.STROKE);

            // The frame uses _w * sizeK, which equals _colls * tileSize because tileSize is sizeK
            // * _tileSize.
            canvas.drawLine(offsetX, offsetY, offsetX + _w * sizeK, offsetY, p);
            canvas.drawLine(offsetX, offsetY + _h * sizeK, offsetX + _w * sizeK, offsetY + _h * sizeK, p);
            canvas.drawLine(offsetX, offsetY, offsetX, offsetY + _h * sizeK, p);
            canvas.drawLine(offsetX + _w * sizeK, offsetY, offsetX + _w * sizeK, offsetY + _h * sizeK, p);
        }
        if (isDone()) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(_settings.mark_color.getColor());
            if (isDone() && _answers.size() != 0) {
                for (ArrayList<Point> line : _answers) {
                    int color = 0;
                    for (Point point : line) {
                        FilipinoItem item = _matrix[point.x][point.y];
                        if (item != null) {
                            // Color value 0 means no palette entry, so the max ignores it, and a
                            // line with no colored cells stays in mark_color.
                            if (item.color > 0) {
                                color = Math.max(color, item.color);
                            }
                        }
                    }
                    for (Point p1 : line) {
                        float y = offsetY + p1.y * tileSize;
                        float x = offsetX + p1.x * tileSize;
                        if (color > 0) {
                            p.setColor(_path_colors[color - 1].getColor());
                        } else {
                            p.setColor(_settings.mark_color.getColor());
                        }
                        RectF rect = new RectF(x, y, x + tileSize, y + tileSize);
                        canvas.drawRect(rect, p);
                    }
                }
            } else {
                for (Stack<PathItem> line : _paths) {
                    for (Point p1 : line) {
                        float y = offsetY + p1.y * tileSize;
                        float x = offsetX + p1.x * tileSize;
                        RectF rect = new RectF(x, y, x + tileSize, y + tileSize);
                        canvas.drawRect(rect, p);
                    }
                }
            }
        }
    }


    /**
     * Paints each nonzero task number centered in its cell, in the darkened palette color or in
     * text_color. It draws nothing once the page is done with known answers.
     */
    private void renderText(Paint paintH, Canvas canvas, float offsetX, float offsetY,
                            float tileSize, float sizeK) {
        paintH.setLinearText(true);
        paintH.setStyle(Paint.Style.FILL);
        paintH.setAntiAlias(true);
        paintH.setTextAlign(Paint.Align.LEFT);
        paintH.setTypeface(Typeface.DEFAULT_BOLD);
        paintH.setFakeBoldText(false);

        Paint selectionP = new Paint();
        selectionP.setColor(_settings.mark_color.getColor());
        float border = (float) Math.floor(sizeK * 2);
        if (border < 1) {
            border = 1;
        }
        selectionP.setStrokeWidth(border);
        selectionP.setStyle(Paint.Style.STROKE);

        if (!isDone() || _answers.size() == 0) {
            for (int y = 0; y < _rows; y++) {
                float fy = offsetY + y * tileSize;
                for (int x = 0; x < _colls; x++) {
                    FilipinoItem item = _matrix[x][y];
                    float fx = offsetX + x * tileSize;

                    if (!item.isTask || item.value == 0) {
                        continue;
                    }
                    if (item.color > 0 && _path_tuned_colors != null) {
                        paintH.setColor(_path_tuned_colors[item.color - 1].getColor());
                    } else {
                        paintH.setColor(_settings.text_color.getColor());
                    }
                    // Text size is the tile size over 1.3. With a 39-pixel tile it is 30, yy
                    // becomes 19.5 - 20 - 30 = -30.5, and the baseline lands 30.5 pixels below the
                    // cell top.
                    int textSize = (int) (tileSize / 1.3f);
                    paintH.setTextSize(textSize);
                    // Reads back the size the Paint actually applied.
                    textSize = (int) paintH.getTextSize();
                    String string = "" + item.value;
                    float mw = paintH.measureText(string);
                    float xx = 0;
                    xx = tileSize / 2 - mw / 2;
                    float yy = 0;
                    yy = tileSize / 2 - textSize / 1.5f - textSize;
                    canvas.drawText(string, fx + xx, fy - yy, paintH);
                }
            }
        }
    }

    /**
     * Maps the current touch position to a cell and, if that is a task cell, starts a new one-cell
     * in-progress path there. Pixels are divided by _scale to get units, truncated, then divided
     * by the 20-unit tile. For example, 130 pixels with _scale 2 gives 65 units and column 3.
     */
    private void startDrag() {
        float dx = (_currPos.mX - _dx);
        float fx = (int) (dx / _scale) / _tileSize;
        float dy = (_currPos.mY - _dy);
        int fy = (int) ((int) (dy / _scale) / _tileSize);

        int x = cursorX((int) fx);
        int y = cursorY(fy);
        FilipinoItem item = _matrix[x][y];
        if (item.isTask) {
            _firstPos.set(x, y);
            _drag = true;
            _currenPath = new Stack<PathItem>();
            _currenPath.push(new PathItem(x, y));
        }
    }

    /**
     * Serializes under key "s": "v1" followed by each path as "x,y;" pairs closed by "|". Paths
     * (0,0)-(1,0) and (3,2) give "v10,0;1,0;|3,2;|". A done page with answers stores null instead,
     * since the answers are drawn. "isDone" holds "1" or "0".
     */
    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> res = new ArrayList<String[]>();
        String saveState = "s";
        String saveVal = "v1";
        if (isDone() && _answers.size() != 0) {
            res.add(new String[] {saveState, null});
        }else {
            StringBuilder builder = new StringBuilder();
            builder.append(saveVal);
            // toArray takes a snapshot of the synchronized list to iterate over.
            Object[] array = _paths.toArray();
            for (Object path : array) {
                for (Point point : (Stack<PathItem>) path) {
                    builder.append("" + point.x + "," + point.y + ";");
                }
                builder.append("|");
            }
            res.add(new String[]{saveState, builder.toString()});
        }
        res.add(new String[] {"isDone", isDone() ? "1" : "0"});
        return res;
    }

    /**
     * Restores the done flag and paths from CloudSaver, then rebuilds the caches and rechecks the
     * win. It does nothing when no values are stored.
     */
    @Override
    public void Load() {
        synchronized (_sync) {
            HashMap<String, String> values = CloudSaver.load(_parent.Magazine, this);
            if (values == null || values.size() == 0) {
                return;
            }
            boolean done = false;
            if (values.get("isDone") != null && values.get("isDone").equals("1")) {
                done = true;
            }
            setDone(done, false);
            // A page saved as done gets its faded colors back.
            if (isDone()) {
                setTransparent();
            }
            String val = values.get("s");
            if (val != null) {
                try {
                    // Drops the two-character "v1" prefix, so a value of exactly "v1" means no
                    // paths. String.split discards trailing empty strings, so the closing "|" and
                    // ";" add no empty entries.
                    if (val.length() > 2) {
                        val = val.substring(2, val.length());
                        String[] paths = val.split("\\|");
                        _paths = new ArrayList<Stack<PathItem>>();
                        for (String path : paths) {
                            String[] positions = path.split(";");
                            Stack<PathItem> line = new Stack<PathItem>();
                            for (String position : positions) {
                                String[] pos = position.split(",");
                                int x = Integer.parseInt(pos[0]);
                                int y = Integer.parseInt(pos[1]);
                                line.push(new PathItem(x, y));
                            }
                            // Directions are set before relayout, which reads them to build
                            // segments.
                            SetDirs(line);
                            _paths.add(line);
                        }
                        relayout();
                    }
                } catch (Exception ex) {
                    // Parse errors are logged, and the win check below still runs.
                    Log.e(Game.TAG, ex.getMessage(), ex);
                }
                checkWin();
                _parent.redraw();
                return;
            }
        }
    }

    /**
     * Draws the live overlay with OpenGL while the page is unsolved; a solved page shows only the
     * static texture. Drawing order is filled rectangles, then connector segments at least 1 pixel
     * thick, then markers for one-cell paths and endpoint numbers. The in-progress path and a
     * counter of its length near the finger come last.
     */
    @Override
    public void draw(GL10 gl) {
        if (isDone()) {
            return;
        }
        synchronized (_sync) {
            int[] rect = new int[4];
            AngleFont font = Game.mainDigitFont;
            // The digit font texture stays bound for the whole pass, because drawNum samples
            // glyphs from it.
            G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);

            // Fills use ONE, ONE_MINUS_SRC_ALPHA blending. The last line of the block restores
            // SRC_ALPHA blending for the rest of the page.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            // Pixel size of one cell.
            float scale = _tileSize * _scale;

            rect[0] = font.mTexture.mWidth - 6;
            rect[1] = font.mTexture.mHeight - 2;
            rect[2] = 4;
            rect[3] = -4;

            G.specTexture(rect, gl);

            for (Rect2 rect2 : _rects) {
                ElementColor contrast = rect2.color;
                gl.glColor4f(contrast.fr, contrast.fg, contrast.fb, contrast.fa);
                G.draw(gl, rect2.x * scale + _dx, rect2.y * scale + _dy, rect2.width * scale, rect2.height * scale);
            }

            for (Segment segment : _lines) {
                ElementColor color = segment.color;
                gl.glColor4f(color.fr, color.fg, color.fb, color.fa);
                float w = segment.width * scale;
                if (w < 1) {
                    w = 1;
                }
                float h = segment.height * scale;
                if (h < 1) {
                    h = 1;
                }
                G.draw(gl, segment.x * scale + _dx, segment.y * scale + _dy, w, h);
            }

            for (Stack<PathItem> path : _paths) {
                // A one-cell path has no segments. Instead, two short bars, each a fifth of a cell
                // long, are drawn at the left and right edges near mid-height. They are about 2 *
                // _scale pixels thick, rounded up.
                if (path.size() == 1) {
                    ElementColor pathColor = getPathColor(path);
                    ElementColor pathContrast = pathColor.getContrast();
                    gl.glColor4f(pathContrast.fr, pathContrast.fg, pathContrast.fb, pathContrast.fa);
                    float k = 1;
                    k *= _scale;
                    if (k < 1) {
                        k = 1;
                    }
                    float hk = scale / 2;
                    float dx = path.get(0).x * scale + _dx;
                    float dy = path.get(0).y * scale + _dy;
                    float wk = 2;
                    wk *= _scale;
                    if (wk < 1) {
                        wk = 1;
                    }
                    wk = (float) Math.ceil(wk);
                    dy += hk - k;
                    G.draw(gl, dx, dy, scale * 0.2f, wk);
                    dx += scale * 0.8f;
                    G.draw(gl, dx, dy, scale * 0.2f, wk);
                }
            }

            // Numbers on both ends of committed paths are drawn after the fills, so they sit on
            // top of them.
            for (Stack<PathItem> path : _paths) {
                Point start = path.get(0);
                Point end = path.peek();
                drawNum(gl, scale, font, start);
                drawNum(gl, scale, font, end);
            }

            if (_currenPath != null && _currenPath.size() > 0) {
                ElementColor pathColor = getPathColor(_currenPath);
                G.specTexture(rect, gl);
                // The in-progress path uses straight alpha blending so its 0.8 alpha shows as a
                // translucent preview; the previous blend mode is then restored.
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                drawPath(gl, _currenPath, scale, pathColor, 0.8f);
                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                drawNum(gl, scale, font, _currenPath.get(0));
            }

            // Shows the in-progress path's length at the touch position.
            if (_selectionCounter != null && _currenPath != null) {
                _selectionCounter.draw(gl, _currPos, _currenPath.size());
            }
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        super.draw(gl);
    }
    /**
     * Scrolls the page so the finger stays at least one cell away from the screen edges; a visible
     * keyboard takes height away. A shift on an axis is dropped if it would move the grid's near
     * edge past the screen origin or leave its far edge short of the screen. A horizontal shift is
     * also dropped if the page's right edge would end left of the screen's right side. A finger 10
     * pixels from the left with 40-pixel cells shifts the grid right by 30.
     */
    public void ensureCursorVisible() {
        float scale = _tileSize * _scale;
        float fx = finger.x * _scale + _dx;
        float fy = finger.y * _scale + _dy;
        float width = _parent.ScreenWidth;
        float height = _parent.ScreenHeight;
        if (Game.mKeyboard != null && Game.mKeyboard.isVisible()) {
            height -= Game.mKeyboard.getVisibleHeight();
        }
        float sx = _dx;
        float sy = _dy;

        if (fx - scale < 0) {
            sx = _dx - fx + scale;
        } else if (fx + scale > width) {
            sx = _dx - (fx + scale - width);
        }

        if (fy - scale < 0) {
            sy = _dy - fy + scale;
        } else if (fy + scale > height) {
            sy = _dy - (fy + scale - height);
        }

        if ((0 < sx) || (_dw + sx - _parent.ScreenWidth + scale < 0)) {
            sx = _dx;
        }
        if ((0 < sy) || (_dh + sy - height + scale < 0)) {
            sy = _dy;
        }
        float dx = sx - _dx;
        float x = _parent.getPageX() + _parent.getPageWidth() + dx;
        if (x - _parent.ScreenWidth < 0) {
            sx = _dx;
        }
        // _dx - _parent.Dx is the grid's offset within the page, so this passes the page offset
        // that puts the grid at sx, sy.
        _parent.moveTo(sx - (_dx - _parent.Dx), sy - (_dy - _parent.Dy));
    }

    /**
     * Applies a committed change. It marks the page changed, rebuilds the caches and checks the
     * win. After a win it reloads the page texture so the static image shows the solved state,
     * then redraws.
     */
    public void onChange() {
        changed();
        relayout();
        checkWin();
        if (_isWin) {
            _parent.reloadTexture();
        }
        _parent.redraw();
    }

    /**
     * Handles one-finger gestures; extra pointers and a solved page are left to the caller. A
     * press records its position and starting cell without claiming the gesture. The first move
     * that stays within a small distance claims it and starts a drag, and later moves feed
     * dragStep. On release, a second tap on the same cell within 500 ms deletes the path there. A
     * tap on a task cell starts a drag that endDrag then checks, and any running drag is ended.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDone()) {
            return false;
        }
        if (event.getPointerCount() != 1) {
            return false;
        }
        synchronized (_sync) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                // Touch position in unscaled units; presses outside the grid are declined.
                int x = (int) ((event.getX() - _dx) / _scale);
                int y = (int) ((event.getY() - _dy) / _scale);
                _capture = false;
                if (x <= 0 || x >= _w || y <= 0 || y >= _h) {
                    return false;
                }
                finger.set(x, y);
                ensureCursorVisible();
                _checkDist = true;
                _parent.focus(this);
                _currPos.mX = event.getX();
                _currPos.mY = event.getY();
                float dx = (_currPos.mX - _dx);
                float fx = (int) (dx / _scale) / _tileSize;
                float dy = (_currPos.mY - _dy);
                int fy = (int) ((int) (dy / _scale) / _tileSize);

                _startCursorX = cursorX((int) fx);
                _startCursorY = cursorY(fy);
            } else if (action == MotionEvent.ACTION_UP) {
                _currPos.mX = event.getX();
                _currPos.mY = event.getY();

                int x = (int) ((event.getX() - _dx) / _scale);
                int y = (int) ((event.getY() - _dy) / _scale);
                boolean isControl = false;
                // A short release outside the grid, at unchanged zoom, drops focus.
                if (x <= 0 || x >= _w || y <= 0 || y >= _h) {
                    if (_mscale == _scale) {
                        if (mClickPosition.distance(event.getX(), event.getY()) < _tileSize) {
                            isControl = false;
                            focused = isControl;
                        }
                    }
                } else {
                    if (_mscale == _scale) {
                        if (mClickPosition.distance(event.getX(), event.getY()) < _tileSize) {
                            finger.set(x, y);
                            ensureCursorVisible();
                            _parent.focus(this);
                        }

                    }
                }

                float dx = (_currPos.mX - _dx);
                float fx = (int) (dx / _scale) / _tileSize;
                float dy = (_currPos.mY - _dy);
                int fy = (int) ((int) (dy / _scale) / _tileSize);
                int cx = cursorX((int) fx);
                int cy = cursorY(fy);

                if (_lastTile.equals(cx, cy) && _lastTileTime != -1 && System.currentTimeMillis() - _lastTileTime < 500) {
                    // a second tap on the same cell removes the path passing through it
                    boolean found = false;
                    for (Stack<PathItem> path : _paths) {
                        for (PathItem pathItem : path) {
                            if (pathItem.equals(cx, cy)) {
                                _paths.remove(path);
                                onChange();
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                    // Resets the tap state so a third tap starts a fresh pair.
                    _lastTile.set(-1, -1);
                    _lastTileTime = -1;
                } else {
                    // A tap that ends where it began starts a drag. For a value-1 task, the
                    // endDrag just below commits it as a one-cell path.
                    if (cx == _startCursorX && cy == _startCursorY) {
                        _lastTile.set(_startCursorX, _startCursorY);
                        _lastTileTime = System.currentTimeMillis();
                        startDrag();
                    } else {
                        _lastTile.set(-1, -1);
                        _lastTileTime = -1;
                    }
                }
                if (_drag) {
                    endDrag();
                    _parent.redraw();
                    return true;
                }
            }
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (_checkDist) {
                    // _currPos still holds the press position here, since it is updated only after
                    // capture.
                    float ddx = Math.abs(_currPos.mX - event.getX());
                    float ddy = Math.abs(_currPos.mY - event.getY());
                    // The ACTION_DOWN pass itself always returns here, because its distance is
                    // zero.
                    if (ddx == 0 && ddy == 0) {
                        return false;
                    }
                    // The threshold is a quarter of the shorter screen side divided by the
                    // diagonal in inches. A first move within it claims the gesture. A larger
                    // first move leaves _capture false, so the event is declined.
                    float max = (float) (Math.min(AngleSurfaceView.roWidth, AngleSurfaceView.roHeight) / Game.diagonalInches / 4.0);
                    if (ddx < max && ddy < max) {
                        _capture = true;
                        _checkDist = false;
                        startDrag();
                    }
                }
                if (!_capture)
                    return false;

                _currPos.mX = event.getX();
                _currPos.mY = event.getY();

                float dx = (_currPos.mX - _dx);
                float fx = (int) (dx / _scale) / _tileSize;
                float dy = (_currPos.mY - _dy);
                int fy = (int) ((int) (dy / _scale) / _tileSize);
                int cx = cursorX((int) fx);
                int cy = cursorY(fy);
                if (_drag) {
                    // finger is kept in units for ensureCursorVisible.
                    finger.set((int) (dx / _scale), (int) (dy / _scale));
                    ensureCursorVisible();
                    dragStep(cx, cy, false);
                }
                // Claims move events only while a path is being dragged.
                if (_capture)
                    return _drag;
            }
        }
        _parent.redraw();
        return false;
    }

    @Override
    public RectF realBounds(float offsetX, float offsetY, float width, float height, float w_k, float h_k, float k) {
        // Uses the same fit as renderTex: the smaller of the height and width ratios keeps the
        // grid's aspect inside the box.
        float scale = height / _h;
        float sk = width / _w;
        scale = Math.min(scale, sk);
        float mainOffsetX = offsetX;
        float mainOffsetY = offsetY;
        float mainWidth = _w * scale / w_k + mainOffsetX;
        float mainHeight = _h * scale / w_k + mainOffsetY;
        return new RectF(mainOffsetX, mainOffsetY, mainWidth, mainHeight);
    }

    /**
     * Fits the grid into the given box by the smaller ratio. A 10x8 grid (200x160 units) in a
     * 400x400 box scales by 2, giving 40-pixel tiles.
     */
    @Override
    public void renderTex(Paint paintH, Canvas canvas, float offsetX, float offsetY, float width, float height,
                          float w_k, float h_k, float k) {
        float scale = height / _h;
        float sk = width / _w;
        scale = Math.min(scale, sk);
        float tileSize = scale * _tileSize;

        renderCells(paintH, canvas, offsetX, offsetY, tileSize, scale);
        renderText(paintH, canvas, offsetX, offsetY, tileSize, scale);
    }

    /**
     * Fades the colors once the puzzle is solved. Cells go to 0.4 alpha and borders and texts to
     * 0.03, while mark_color stays at 0.8 and palette colors at 0.4 so the solution fills remain
     * visible. It changes the color objects themselves.
     */
    protected void setTransparent() {
        _settings.cell_color.setA(0.4f);
        _settings.cell_border_color.setA(0.03f);
        _settings.header_cell_color.setA(0.03f);
        _settings.header_border_color.setA(0.03f);
        _settings.outer_border_color.setA(0.03f);

        _settings.inner_border_color.setA(0.03f);
        _settings.delimiter_border_color.setA(0.03f);

        _settings.text_color.setA(0.03f);
        _settings.header_text_color.setA(0.03f);
        _settings.select_color.setA(0.03f);
        _settings.mark_color.setA(0.8f);

        if (_path_colors != null) {
            for (ElementColor color : _path_colors) {
                color.setA(0.4f);
            }
        }
    }

    @Override
    public void step(float dt) {
        super.step(dt);
    }

    /**
     * Places the grid on screen. width and height arrive here as the page offset, to which the
     * element position scaled by k is added, and the scale fits the element box as in renderTex. A
     * 200x160-unit grid in a 400x400 box gives _scale 2, _dw 400 and _dh 320.
     */
    @Override
    public void updatePageState(float width, float height, float k) {
        PageElement settings = Settings_2;
        _dx = width + settings.x * k;
        _dy = height + settings.y * k;

        float scale = settings.height * k / _h;
        float sk = settings.width * k / _w;
        scale = Math.min(scale, sk);

        _scale = scale;
        _dw = _scale * _w;
        _dh = _scale * _h;
    }
}
