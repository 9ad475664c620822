package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: text drawing with the selected font, the key state of GameCanvas, resource
 * reading, ';' records and memory release.
 */
public final class StringUtil
{
    /**
     * Shared by every drawing and measuring call. setFontStyle switches it for all later calls.
     */
    private static Font font = Resources.smallFont;

    /**
     * Style 0 is the plain small font; every other style is the bold font.
     */
    public static void setFontStyle(int style)
    {
        font = style == 0 ? Resources.smallFont : Resources.boldFont;
    }

    public static int lineHeight()
    {
        return font.getHeight();
    }

    public static int textWidth(String text)
    {
        return font.stringWidth(text);
    }

    public static int charWidth(char c)
    {
        return font.charWidth(c);
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        // Set on every draw because the Graphics may carry another font by now.
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A boxed name on the map; the box is kept below the header bar.
     */
    public static void drawLabel(Graphics g, String text, int x, int y, int anchor, int type, int top)
    {
        // The box is 4 px wider than the text, which is drawn 2 px in from the left edge. A type
        // below 0 gets a light yellow fill instead of white.
        Region box = new Region(x, y, textWidth(text) + 4, lineHeight(), anchor);
        if (box.y < top)
            box.y = top;
        g.setColor(type < 0 ? 0xFFFFE0 : 0xFFFFFF);
        g.fillRect(box.x, box.y, box.width, box.height);
        g.setColor(0x155284);
        g.drawRect(box.x, box.y, box.width, box.height);
        drawText(g, text, box.x + 2, box.y, Graphics.LEFT | Graphics.TOP);
    }

    public static String[] wrapText(String text, int width)
    {
        return MapScreen.GameCanvas.wrapText(text, width, font);
    }

    public static int longestIndex(String[] texts)
    {
        // Ties keep the earlier index. An empty array also gives 0.
        int longest = 0;
        for (int i = 1; i < texts.length; i++)
        {
            if (textWidth(texts[i]) > textWidth(texts[longest]))
                longest = i;
        }
        return longest;
    }

    public static String formatName(String name)
    {
        return name == null ? "" : name.trim();
    }

    public static String formatLabel(String name)
    {
        return turkishCase(name, false);
    }

    /**
     * Lower case with the Turkish dotted and dotless i, so search text and names compare alike.
     */
    public static String normalize(String text)
    {
        return turkishCase(text, true).trim();
    }

    private static String turkishCase(String text, boolean lower)
    {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (lower)
                sb.append(c == 'I' ? '\u0131' : c == '\u0130' ? 'i' : Character.toLowerCase(c));
            else
                sb.append(c == 'i' ? '\u0130' : c == '\u0131' ? 'I' : Character.toUpperCase(c));
        }
        return sb.toString();
    }

    /**
     * Replaces every match left to right without rescanning inserted text: replace("aaa", "aa",
     * "b") gives "ba". from must not be empty, or indexOf keeps matching at start and the loop
     * never ends.
     */
    public static String replace(String text, String from, String to)
    {
        StringBuffer sb = new StringBuffer();
        int start = 0, pos;
        while ((pos = text.indexOf(from, start)) != -1)
        {
            sb.append(text.substring(start, pos)).append(to);
            start = pos + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    public static boolean isKeyPressed(int action)
    {
        return MapScreen.GameCanvas.isActionPressed(action);
    }

    public static int keyCode()
    {
        return MapScreen.GameCanvas.currentKey;
    }

    public static void clearKey()
    {
        MapScreen.GameCanvas.clearKeys();
    }

    /**
     * Field n (from 1) of a record whose fields end with the separator; the last one may not.
     */
    public static String getField(String record, int n, char separator)
    {
        // For example, getField("F;a;b", 2, ';') gives "a". An n of 1 or less gives the first
        // field.
        int start = 0;
        for (int i = 1; i < n; i++)
            start = record.indexOf(separator, start) + 1;
        int end = record.indexOf(separator, start);
        return end == -1 ? record.substring(start) : record.substring(start, end);
    }

    public static Image loadImage(String path)
    {
        return MapScreen.GameCanvas.loadImage(path);
    }

    /**
     * The UTF-8 text of a resource, or null when it is missing.
     */
    public static String readResource(String path)
    {
        try
        {
            // Any failure, including a missing resource, is logged and gives null.
            return new String(MapScreen.GameCanvas.readResource(path), "UTF-8");
        }
        catch (Exception e)
        {
            log("readResource " + path + ": " + e.toString(), 0);
            return null;
        }
    }

    /**
     * "key=value" lines, read as GameCanvas reads props.dat; empty when the file is missing.
     */
    public static Hashtable loadTable(String path)
    {
        try
        {
            return MapScreen.GameCanvas.loadProperties(path);
        }
        catch (Exception e)
        {
            log("loadTable " + path + ": " + e.toString(), 0);
            return new Hashtable();
        }
    }

    public static void log(String text, int level)
    {
        System.out.println(text);
    }

    /**
     * Runs the garbage collector the given number of times.
     */
    public static void collectGarbage(int passes)
    {
        for (int i = 0; i < passes; i++)
            System.gc();
    }
}
