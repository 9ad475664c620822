/*
 * An anchored rectangle for hit tests. The constructor moves x and y to the top-left corner
 * according to the Graphics anchor bits; for example, x 100, width 40 and HCENTER give x 80.
 * contains rejects points on the left and top edges but accepts those on the right and bottom, so
 * with x 80 and width 40 it rejects x 80 and accepts x 120.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Region
{
	public int x, y, width, height, anchor;

    public Region(int x, int y, int w, int h, int anchor)
	{
		this.x = x; this.y = y;
		this.width = w; this.height = h;
		this.anchor = anchor;

		if((anchor & Graphics.HCENTER) != 0)
			this.x -= w/2;
		
		if((anchor & Graphics.VCENTER) != 0)
			this.y -= h/2;

		if((anchor & Graphics.RIGHT) != 0)
			this.x -= w;

		if((anchor & Graphics.BOTTOM) != 0)
			this.y -= h;

    }
	
	public final boolean contains(int x, int y)
	{
		if(x <= this.x)
			return false;
		if(x > this.x + width)
			return false;
		if(y <= this.y)
			return false;
		if(y > this.y + height)
			return false;
		return true;
	}
	
	public final String serialize()
	{
		return new StringBuffer(String.valueOf(x)).append(";").append(y).append(";").append(width).append(";").
		append(height).append(";").append(anchor).append(";").toString();
	}

}
