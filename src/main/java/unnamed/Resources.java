/*
 * Static shared resources, set up when the class is first used: small plain and bold system fonts,
 * a fixed 176 by 208 screen size, a margin and the string table read from /datas/lang.dat.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class Resources
{
    public static Font smallFont, boldFont;
    public static int screenWidth, screenHeight;
    public static String appVersion;
    public static int margin;
    public static Image background;
    private static Hashtable strings;

    static
	{
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        screenWidth = 176;
        screenHeight = 208;
        
        margin = 4;
        strings = StringUtil.loadTable("/datas/lang.dat");
    }

    public static String getString(String name)
    {                
        // For a key missing from the table, get returns null, so toString throws
        // NullPointerException.
        return strings.get(name).toString();
    }

    public static void loadBackground()
	{
		background = StringUtil.loadImage("/screenBack.png");
	}


}
