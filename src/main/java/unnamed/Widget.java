package unnamed;

import javax.microedition.lcdui.Image;

public final class Widget
{
	public String[] items;
	public String[] labels;
	public String caption, hint;
	public int selection, index, posY, width, count, padding, offsetY;
	public int scrollX, spacing;
	public short kind;
	public int mode;
	public Image icon;
	public boolean active, selectable, wrap, scrolling, visible, defaultStyle;
	public String title;

    public Widget()
	{
		selection = -2;
		caption = "";
		active = false;
		wrap = false;
		scrolling = false;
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
	 * A non-negative value goes into offsetY and sets selection to -1. A negative value is stored
	 * as the selection itself.
	 */
	public final void setSelection(int index)
	{
		if(index >= 0) {
			selection = -1;
			offsetY = index;
		} else
			selection = index;
	}

	public final int getWidth()
	{
		if(mode == 4 && width < 50)
			return 50;
		return width;
	}

	/**
	 * -1 means the position is derived from the screen width. For example, 176 - 30 - 2 = 144 when
	 * offsetY is 30.
	 */
	public final void setPosY(int value)
	{
		if(value == -1) {
			posY = Resources.screenWidth - offsetY - 2;
		}
		else
			this.posY = value;
	}

}
