/*
 * Turns a markup string into positioned, drawable text. parse splits the input into TextItem
 * tokens: words, spaces, non-breaking spaces, and escapes for line, column, bold, color and rule
 * breaks. impose lays those tokens out in the element's columns, wrapping and hyphenating, then
 * applies horizontal and vertical alignment. render draws the resulting ImposeItem list onto a
 * Canvas. Widths measured in impose only match the drawing if render gets a Paint in the same
 * state, as TextObject arranges. clear strips some of the same escapes to give plain text, and
 * lineCount counts line runs in an imposed list.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.TextAlign;
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.TextItem;
import com.obnevo.puzzlebook.model.TextItemType;
import com.obnevo.puzzlebook.model.VerticalAlign;

import java.util.ArrayList;
import java.util.Vector;

public class TextHelper
{

    /**
     * Removes the bold, newline, non-breaking space and color escapes, including a color code's
     * eight lowercase hex digits, so a\cff00ff00b becomes ab; \l and \hr escapes are left in the
     * text.
     */
    public static String clear(String text)
    {
        text = text.replace("\\b", "");
        text = text.replace("\\n", "");
        text = text.replace("\\s", "");
        // This regex step has to run before the bare \c removal below, otherwise the eight hex
        // digits of a color code would be left behind as text.
        text = text.replaceAll("\\\\c[0-9a-f]{8}", "");
        return text.replace("\\c", "");
    }

    /**
     * Places each token of items inside the element's box and returns one ImposeItem per drawn
     * piece, with x and y relative to the element's top-left corner and line and column indices
     * kept for the alignment passes. Returns an empty list for missing input, a non-positive size
     * or fewer than one column, and drops the remaining tokens once text runs past the last
     * column.
     */
    public static ArrayList<ImposeItem> impose(TextElement element, ArrayList<TextItem> items, Paint paint)
    {
        ArrayList<ImposeItem> res = new ArrayList<ImposeItem>();
        if (element == null || items == null || items.size() == 0 || paint == null || element.width <= 0 || element.height <= 0 || element.cols_count < 1)
            return res;

        // With width 300, 3 columns and margin 10 this gives (300 - 20) / 3, about 93.3.
        float colWidth = (float) (element.width - element.cols_margin * (element.cols_count - 1)) / element.cols_count;
        // line and col are whole-number counters kept as floats so they multiply straight into
        // positions; width is the x already used on the current line, and spaceStartWith is the
        // extra height that rules have added in the current column.
        float line = 0.0f;
        float col = 0.0f;
        float lineSize = paint.getTextSize() * element.line_height;
        float width = 0.0f;
        float spaceStartWith = 0.0f;
        // Width of the hyphen added when a word is split across lines.
        float dotLength = paint.measureText("-");
        // spaceStart and spaceEnd hold the token indices of the opening and closing word of a run
        // joined by non-breaking spaces, or -1 when no run is open.
        int spaceStart = -1;
        int spaceEnd = -1;
        int itemCount = items.size();

        // words joined by non-breaking spaces are collected here and placed together
        ArrayList<ImposeItem> spaceItems = new ArrayList<ImposeItem>();
        boolean isBold = false;
        // -1 means the element's default color
        int color = -1;
        for (int i = 0; i < itemCount; i++)
        {
            TextItem itme = items.get(i);
            // Any breakable gap ends a non-breaking run.
            if (itme.type == TextItemType.space || itme.type == TextItemType.newLine || itme.type == TextItemType.newColumn)
            {
                spaceEnd = -1;
                spaceStart = -1;
            }
            if (itme.type == TextItemType.hr)
            {
                // A rule takes its image height plus its top and bottom margins, less half a line;
                // because parse follows every hr token with a newLine token, text after a rule
                // drops by h plus one more line.
                float h = element.hr_height + element.hr_margin.top + element.hr_margin.buttom - lineSize / 2;
                if (line * lineSize + spaceStartWith + h > element.height)
                {
                    col++;
                    if (element.cols_count <= col)
                        break;
                    spaceStartWith = 0.0f;
                    line = 0.0f;
                }

                // The rule is centered in its column: with colWidth 100, hr_width 40, cols_margin
                // 10 and column 1 the left edge is 30 + 110 = 140. Its line is -1, so it never
                // matches a text line.
                ImposeItem hr = new ImposeItem(null, (colWidth / 2 - element.hr_width / 2.0f) + col * (colWidth + element.cols_margin), line * lineSize + spaceStartWith + element.hr_margin.top, false, -1, (int) col, -1, -1);
                hr.isHr = true;
                res.add(hr);
                width = 0;
                spaceStartWith += h;
                continue;
            }
            if (itme.type == TextItemType.newLine)
            {
                line++;
                if (line * lineSize + spaceStartWith > element.height)
                {
                    col++;
                    if (element.cols_count <= col)
                        break;
                    spaceStartWith = 0.0f;
                    line = 0.0f;
                }
                width = 0;
                continue;
            }
            // On the last column a column break acts as a plain line break, without the height
            // check that a newLine token gets.
            if (itme.type == TextItemType.newColumn)
            {
                if (element.cols_count <= col + 1)
                {
                    line++;
                    width = 0;
                } else
                {
                    col++;
                    spaceStartWith = 0.0f;
                    line = 0.0f;
                    width = 0;
                }
                continue;
            }
            if (itme.type == TextItemType.bold)
            {
                isBold = !isBold;
                continue;
            }
            if (itme.type == TextItemType.color)
            {
                // An empty code resets to the element's color; otherwise the eight hex digits are
                // parsed as a long because values from 80000000 up overflow int, and the cast
                // keeps the ARGB bits, so ff000000 becomes -16777216.
                if (itme.content.isEmpty())
                    color = -1;
                else
                    color = (int) Long.parseLong(itme.content, 16);
                continue;
            }

            if (itme.content == null) continue;

            // A word opens a non-breaking run only if a noBr token comes before the next word: in
            // "a\sb c" the word a opens a run, in "a b" it does not.
            if (itme.type == TextItemType.word && spaceStart == -1)
            {
                for (int j = i + 1; j < itemCount; j++)
                {
                    TextItemType m = items.get(j).type;
                    if (m == TextItemType.word)
                    {
                        break;
                    } else if (m == TextItemType.noBr)
                    {
                        spaceStart = i;
                        break;
                    }
                }
            }
            float w = paint.measureText(itme.content);
            // Finds the run's closing word as the first word after position i; the scan stops at
            // the next token with content after that word, and leaves spaceEnd at -1 if no word
            // follows.
            if (spaceStart != -1 && spaceEnd == -1)
            {
                boolean f = false;
                for (int k = i + 1; k < itemCount; k++)
                {
                    TextItem s = items.get(k);
                    if (s.content != null)
                    {
                        if (f)
                            break;
                        if (s.type == TextItemType.word)
                        {
                            spaceEnd = k;
                            f = true;
                        }
                    }
                    if (s.type == TextItemType.noBr)
                    {
                        f = false;
                    }
                }

            }

            Vector<String> vec;

            // A word that overflows the line is split into the pieces returned by
            // DBUtil.Hyphen.hyphenateWord, unless it sits inside a run before the run's closing
            // word; every other token stays one piece.
            if (width + w > colWidth && itme.type == TextItemType.word && (spaceEnd == -1 || spaceEnd == i))
            {
                vec = DBUtil.Hyphen.hyphenateWord(itme.content);
            } else
            {
                vec = new Vector<String>();
                vec.add(itme.content);
            }
            int cw = vec.size();
            for (int m = 0; m < cw; m++)
            {
                String ritem = vec.get(m);
                boolean dot = false;
                float w1 = paint.measureText(ritem);
                // When this piece, the next one and a hyphen would not fit together, the hyphen
                // width is reserved now, so the wrap test below already allows for the "-" the
                // piece will carry.
                if (!ritem.endsWith("-") && m + 1 < cw && paint.measureText(vec.get(m + 1)) + w1 + width + dotLength > colWidth)
                {
                    w1 += dotLength;
                    dot = true;
                }
                // A piece that does not fit starts a new line, and a new column if the column is
                // full; past the last column the piece loop stops and the check after it ends the
                // layout.
                if (width + w1 > colWidth)
                {
                    line++;
                    if (line * lineSize + spaceStartWith > element.height)
                    {
                        col++;
                        if (element.cols_count <= col)
                        {
                            spaceStartWith = 0;
                            break;
                        }

                        spaceStartWith = 0;
                        line = 0.0f;
                        width = 0;

                    }
                    width = 0;
                }
                // The hyphen is appended only when the piece is not first on its line; at a line
                // start the reserved width is given back.
                if (dot)
                    if (width != 0)
                        ritem += "-";
                    else
                        w1 -= dotLength;
                float l1 = col * colWidth + col * element.cols_margin;
                float h1 = line * lineSize + spaceStartWith;
                // Pieces inside an open run are buffered with their width stored in the x slot,
                // and they advance width as if placed, so later pieces are measured from after
                // them.
                if (spaceStart != -1 && spaceEnd != -1 && spaceStart <= i && spaceEnd > i)
                {
                    spaceItems.add(new ImposeItem(ritem, w1, 0, isBold, 0, 0, 0, color));
                    width += w1;
                    continue;
                }
                // At the closing word the buffered widths are subtracted from width to find where
                // the run began on this line. If the closing word wrapped, the result is negative
                // and is clamped to 0, so the whole run moves to the start of the new line.
                // Example: width 80 with buffered widths 30 and 5 places the run at 45.
                if (spaceEnd == i)
                {
                    for (ImposeItem m1 : spaceItems)
                    {
                        width -= m1.x;
                    }
                    if (width < 0)
                        width = 0;
                    for (ImposeItem m1 : spaceItems)
                    {
                        res.add(new ImposeItem(m1.content, l1 + width, h1, m1.isBold, (int) line, (int) col, m1.x, m1.color));
                        width += m1.x;
                    }
                    spaceItems.clear();
                }
                // A space token is not placed at the start of a line.
                if (width != 0 || itme.type != TextItemType.space)
                {
                    res.add(new ImposeItem(ritem, l1 + width, h1, isBold, (int) line, (int) col, w1, color));
                    width += w1;
                }
            }
            if (element.cols_count <= col)
                break;
        }
        // Justify pass: items are grouped by line and column in list order, and rules are skipped.
        if (element.align == TextAlign.justify && res.size() > 0)
        {
            float space = paint.measureText(" ");
            float col1 = 0, line1 = 0;
            ArrayList<ImposeItem> spaces = new ArrayList<ImposeItem>();
            ImposeItem item;
            // The loop runs one step past the end and reuses the last item, so the final line is
            // flushed too; the item added on that extra step is never laid out.
            for (int i = 0, c = res.size(); i < c + 1; i++)
            {
                if (i == c)
                    item = res.get(i - 1);
                else
                    item = res.get(i);
                if (item.isHr)
                    continue;
                if (line1 != item.line || col1 != item.column || i == c)
                {
                    float x = col1 * colWidth + col1 * element.cols_margin;
                    // Trailing spaces are dropped so they take no share of the slack.
                    for (int j = spaces.size() - 1; j >= 0; j--)
                    {
                        ImposeItem im = spaces.get(j);
                        if (!im.content.equals(" "))
                            break;
                        spaces.remove(j);
                    }
                    float len = 0;
                    float count = 0;
                    for (ImposeItem im : spaces)
                    {
                        len += im.width;
                        if (im.content.equals(" "))
                            count++;
                    }
                    // Only lines that fill between 90% and 100% of the column are stretched, so
                    // short closing lines stay left-aligned.
                    if (0.9f * colWidth < len && colWidth > len)
                    {
                        // Each space keeps its own width plus an equal share of the slack:
                        // colWidth 100, len 95 and two spaces of width 5 give 7.5 per space.
                        float sp = (colWidth - len) / count + space;
                        len = 0;
                        for (ImposeItem im : spaces)
                        {
                            im.x = x + len;
                            if (im.content.equals(" "))
                                len += sp;
                            else
                                len += im.width;
                        }
                    }
                    spaces.clear();
                    line1 = item.line;
                    col1 = item.column;
                }
                spaces.add(item);
            }

        }
        if (element.align == TextAlign.center && res.size() > 0)
        {
            float col1 = 0, line1 = 0;
            ArrayList<ImposeItem> spaces = new ArrayList<ImposeItem>();
            ImposeItem item;
            for (int i = 0, c = res.size(); i < c + 1; i++)
            {
                if (i == c)
                    item = res.get(i - 1);
                else
                    item = res.get(i);
                if (item.isHr)
                    continue;
                if (line1 != item.line || col1 != item.column || i == c)
                {
                    float x = col1 * colWidth + col1 * element.cols_margin;
                    for (int j = spaces.size() - 1; j >= 0; j--)
                    {
                        ImposeItem im = spaces.get(j);
                        if (!im.content.equals(" "))
                            break;
                        spaces.remove(j);
                    }
                    float len = 0;
                    for (ImposeItem im : spaces)
                        len += im.width;
                    // The line starts half the free width into its column: with colWidth 100 and
                    // len 60 it starts at 20. Grouping and flushing work as in the justify pass.
                    len = (colWidth - len) / 2;
                    for (ImposeItem im : spaces)
                    {
                        im.x = x + len;
                        len += im.width;
                    }
                    spaces.clear();
                    line1 = item.line;
                    col1 = item.column;
                }
                spaces.add(item);
            }

        }
        else if (element.align == TextAlign.right && res.size() > 0)
        {
            float col1 = 0, line1 = 0;
            ArrayList<ImposeItem> spaces = new ArrayList<ImposeItem>();
            ImposeItem item;
            for (int i = 0, c = res.size(); i < c + 1; i++)
            {
                if (i == c)
                    item = res.get(i - 1);
                else
                    item = res.get(i);
                if (item.isHr)
                    continue;
                if (line1 != item.line || col1 != item.column || i == c)
                {
                    float x = col1 * colWidth + col1 * element.cols_margin;
                    for (int j = spaces.size() - 1; j >= 0; j--)
                    {
                        ImposeItem im = spaces.get(j);
                        if (!im.content.equals(" "))
                            break;
                        spaces.remove(j);
                    }
                    float len = 0;
                    for (ImposeItem im : spaces)
                        len += im.width;
                    // The line ends flush with the column edge: with colWidth 100 and len 60 it
                    // starts at 40.
                    len = colWidth - len;
                    for (ImposeItem im : spaces)
                    {
                        im.x = x + len;
                        len += im.width;
                    }
                    spaces.clear();
                    line1 = item.line;
                    col1 = item.column;
                }
                spaces.add(item);
            }
        }
        int size = res.size();
        if (element.vertical_align == VerticalAlign.middle && size > 0)
        {
            ImposeItem item = res.get(size - 1);
            // The last item's y plus one line counts as the used height: with height 200, last y
            // 100 and lineSize 20, every item, rules included, moves down 40. Nothing moves when
            // there is no free space.
            float height = element.height - (item.y + lineSize);
            if (height > 0)
            {
                height /= 2;
                for (ImposeItem i : res)
                    i.y += height;
            }
        }
        return res;
    }

    public static int lineCount(ArrayList<ImposeItem> items)
    {
        int res = 0;
        int prew = -1;
        for (ImposeItem im : items)
        {
            if (im.line != prew)
            {
                res++;
                prew = im.line;
            }
        }
        return res;
    }

    /**
     * Splits the input into tokens. Runs of spaces and non-breaking spaces (char 160) collapse to
     * one space token, and every escape ends the current word.
     */
    public static ArrayList<TextItem> parse(String input)
    {
        ArrayList<TextItem> res = new ArrayList<TextItem>();
        if (input == null || input.equals(""))
            return res;

        // Tabs and line breaks become plain spaces, so only the \n and \l escapes can break a line
        // or column.
        input = input.replace('\t', ' ');
        input = input.replace('\n', ' ');
        input = input.replace('\r', ' ');
        int c = input.length();
        char ch, ch_prew;
        String word = "";
        for (int i = 0; i < c; i++)
        {
            ch = input.charAt(i);
            if (i > 0)
                ch_prew = input.charAt(i - 1);
            else
                ch_prew = 0;
            // A backslash at the very end stays as text, and a backslash before an unknown letter
            // stays in the word, with that letter read normally on the next step.
            if (ch == '\\' && c > i + 1)
            {
                word = endWord(word, res);
                ch = input.charAt(i + 1);
                if (ch == 'n')
                {
                    res.add(new TextItem(TextItemType.newLine));
                    i++;
                } else if (ch == 'b')
                {
                    res.add(new TextItem(TextItemType.bold));
                    i++;
                } else if (ch == 'l')
                {
                    res.add(new TextItem(TextItemType.newColumn));
                    i++;
                } else if (ch == 's')
                {
                    res.add(new TextItem(" ", TextItemType.noBr));
                    i++;
                } else if (ch == 'c')
                {
                    // A color code needs exactly eight lowercase hex digits right after \c.
                    // "\c00ff00ff" yields the token "00ff00ff" and skips all ten characters;
                    // anything else yields an empty color token, which impose reads as a reset,
                    // and skips only "\c".
                    String ci = "";
                    if (c > i + 9)
                        ci = input.substring(i, i + 10);
                    String color = "";
                    if (ci.matches("\\\\c[0-9a-f]{8}"))
                        color = ci.substring(2);
                    res.add(new TextItem(color, TextItemType.color));
                    i += color.isEmpty() ? 1 : 9;
                } else if (ch == 'h' && c > i + 2 && input.charAt(i + 2) == 'r')
                {
                    // The newLine token after hr makes text resume below the rule.
                    res.add(new TextItem(TextItemType.hr));
                    res.add(new TextItem(TextItemType.newLine));
                    i += 2;
                } else
                    word += "\\";
            } else if (ch == ' ' || ch == (char) 160)
            {
                // Only the first character of a whitespace run produces a space token.
                if (ch_prew == ' ' || ch_prew == (char) 160) continue;
                word = endWord(word, res);
                res.add(new TextItem(" ", TextItemType.space));
            } else
                word += ch;

            // The last word is flushed at the final character; when an escape ends the input, the
            // word is already empty.
            if (i == c - 1)
                word = endWord(word, res);
        }

        return res;
    }

    /**
     * Adds a non-empty word as a word token and returns the emptied buffer, so callers reassign
     * their buffer from the result.
     */
    private static String endWord(String w, ArrayList<TextItem> res)
    {
        if (w != null && !w.equals(""))
        {
            res.add(new TextItem(w, TextItemType.word));
            w = "";
        }
        return w;
    }

    /**
     * Draws imposed items with the element's top-left corner at (x, y), using the paint as
     * configured by the caller.
     */
    public static void render(TextElement element, ArrayList<ImposeItem> items, Paint paint, Canvas canvas, float x, float y)
    {
        Bitmap bitmap = null;
        if (element.hr_img != null)
            try
            {
                // A decode failure is reported through DBUtil.postError; while bitmap is null,
                // rules are not drawn.
                bitmap = BitmapFactory.decodeFile(element.hr_img);
            } catch (Exception e)
            {
                DBUtil.postError(e, "Can't load image");
            }
        // impose positions mark line tops while drawText takes a baseline, so the whole block
        // moves down by the text size.
        y += element.size;
        int size = items.size();

        // prewColor tracks the color currently set on the paint so setColor is only called on a
        // change; myColor is the element default that -1 maps to.
        int prewColor = element.color == null ? Color.BLACK : element.color.getColor();
        int myColor = element.color == null ? Color.BLACK : element.color.getColor();
        paint.setColor(prewColor);

        for (int i = 0; i < size; i++)
        {
            ImposeItem m = items.get(i);
            if (m.isHr)
            {
                if (bitmap != null)
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(m.x + x, m.y + y, m.x + x + element.hr_width, m.y + y + element.hr_height), paint);
            } else
            {
                // Fake bold is switched on and back off per item so it never carries over to the
                // next one.
                if (m.isBold)
                    paint.setFakeBoldText(true);
                if (prewColor != m.color)
                {
                    if (m.color == -1)
                        paint.setColor(myColor);
                    else
                        paint.setColor(m.color);
                    prewColor = m.color;
                }
                canvas.drawText(m.content, m.x + x, m.y + y, paint);
                if (m.isBold)
                    paint.setFakeBoldText(false);
            }
        }
        // The bitmap is recycled only after every rule has been drawn.
        if (bitmap != null)
            bitmap.recycle();
    }
}
