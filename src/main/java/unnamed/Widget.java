package unnamed;

import javax.microedition.lcdui.Image;

public final class Widget
{
	public String[] items;
	public String[] lines;
	public String caption, hint;
	public int xMode, index, fieldWidth, width, constraints, height, offsetX;
	public int y, fontStyle;
	public short kind;
	public int mode;
	public Image icon;
	public boolean active, selectable, button, checked, visible, defaultStyle;
	public String title;

    public Widget()
	{
		xMode = -2;
		caption = "";
		active = false;
		button = false;
		checked = false;
		selectable = true;
		hint = null;
    }

	/**
	 * Mode 4 resets index to 0, and getWidth gives it a minimum width of 50.
	 */
	public final void setMode(int mode)
	{
		this.mode = mode;

		if(mode == 4)
			index = 0;
	}

	/**
	 * Width is the pixel width of the widest item plus 20.
	 */
	public final void setItems(String[] items)
	{
		this.items = items;
		int max = StringUtil.longestIndex(this.items);
		width = StringUtil.textWidth(this.items[max]) + 20;
	}

	public final String getCurrentItem()
	{
		return items[index];
	}

	/**
	 * A non-negative value goes into offsetX and sets xMode to -1. A negative value is stored
	 * as the xMode itself.
	 */
	public final void setX(int x)
	{
		if(x >= 0) {
			xMode = -1;
			offsetX = x;
		} else
			xMode = x;
	}

	public final int getWidth()
	{
		if(mode == 4 && width < 50)
			return 50;
		return width;
	}

	/**
	 * -1 means the width is derived from the screen width. For example, 176 - 30 - 2 = 144 when
	 * offsetX is 30.
	 */
	public final void setFieldWidth(int value)
	{
		if(value == -1) {
			fieldWidth = Resources.screenWidth - offsetX - 2;
		}
		else
			this.fieldWidth = value;
	}

}
