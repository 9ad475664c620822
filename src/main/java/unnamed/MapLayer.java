/*
 * Holds the points of interest and line paths of one map tile at a given level, tileY and tileX.
 * load reads both through LineDrawingReader and NameDecoder. Later calls to addPoi merge search or
 * marked results into the same point list, and clearMarks and removeHighlighted prune that list
 * again. The zoom is static and shared: setZoom writes it together with level, and MapPoint.getX
 * and getY read it to choose per-zoom coordinates.
 */
package unnamed;

import java.util.Vector;

public final class MapLayer
{
	
    public  Vector pois;
    public  CoordPath[] paths;

    public  int level, tileY, tileX, panX, panY, cursor, browseMode;
    
    public  boolean showScale, showNavigator;

    /**
     * Shared by every layer and by MapPoint through getZoom; starts at level 3.
     */
    public static int zoom = 3;

	

    public final void load()
    {
        LineDrawingReader cr = new LineDrawingReader();
        // Level 1 loads no line drawings, so paths keeps its earlier value.
        if(level != 1)
        {	
            paths = cr.loadLines(level, tileY, tileX);
        }
        // When loadNames yields null, setPois leaves the previous list in place.
        setPois(new NameDecoder().loadNames(level, tileY, tileX));
    }
    
    public static boolean hasPaths(int level, int tileY, int tileX)
	{
		return new LineDrawingReader().hasDrawing(level, tileY, tileX);
	}
	
	public static boolean hasPois(int level, int tileY, int tileX)
	{
		return new NameDecoder().hasNames(level, tileY, tileX);
	}

    public final void addPoi(MapPoint mark)
    {
        boolean pointAlreadyInList = false;
        if(pois == null)
			pois = new Vector();
        // A mark with info matches an existing point by position and icon, and hands over its info
        // and name. Otherwise, name and position must both match. A matched point is highlighted,
        // and its marked flag is only ever raised here. A mark with no match is appended.
        for(int i = 0; i < pois.size(); i++)
        {
            MapPoint check = (MapPoint)pois.elementAt(i);
			if(mark.info != null && check.getX() == mark.getX() && check.getY() == mark.getY() && check.iconIndex == mark.iconIndex)
			{
				check.highlighted = true;
				check.info = mark.info;
                check.setName(mark.name);
				if(mark.marked)
					check.marked = true;
				pointAlreadyInList = true;
				break;
            }
			if(check.name.equals(mark.name) && check.getX() == mark.getX() && check.getY() == mark.getY())
            {
				check.highlighted = true;
				if(mark.marked)
					check.marked = true;
				pointAlreadyInList = true;
				break;
			}
        }
        if(!pointAlreadyInList)
            pois.addElement(mark);
    }

    public final void clearMarks()
    {
        if(pois == null)
            return;
        // Walks backward so that removing an element does not shift the ones still to visit.
        // Points carrying info are dropped; the rest only lose their highlight.
        for(int i = pois.size()-1; i >= 0; i--)
			{
			if(((MapPoint)pois.elementAt(i)).info != null)
						pois.removeElementAt(i);
				else
				((MapPoint)pois.elementAt(i)).highlighted = false;
		}
    }

    public final void removeHighlighted()
    {
        if(pois == null)
            return;
        // Same backward walk as clearMarks, stopping once i passes zero.
        int i = pois.size()-1;
        do
        {
            if(i < 0)
                break;
			if(((MapPoint)pois.elementAt(i)).highlighted)
            {
                pois.removeElementAt(i);
			}
            i--;
        } while(true);
    }

    public final int indexOf(String name, int x, int y)
    {	
        if(pois == null)
            return -1;
        for(int i = 0; i < pois.size(); i++)
        {
            // Compares worldX and worldY directly rather than getX and getY, so the current zoom
            // does not affect the match.
            if(((MapPoint)pois.elementAt(i)).name.equals(name) && ((MapPoint)pois.elementAt(i)).worldX == x && ((MapPoint)pois.elementAt(i)).worldY == y)
                return i;
        }

        return -1;
    }

    public static int getZoom()
    {
        return zoom;
    }

    public final void setZoom(int z)
	{
		zoom = z;
		// level follows the zoom, so the next load reads data for the new zoom.
		level = z;
    }

	public final MapPoint getCursorPoi()
	{
		// Requires pois to be set and cursor to be a valid index into it.
		return (MapPoint)pois.elementAt(cursor);
	}

    public final int findSelfIndex()
    {
		if(pois != null)
		{
            for(int i = 0; i < pois.size(); i++)
            {
                MapPoint st = (MapPoint)pois.elementAt(i);
				// Returns the first group 0 point at (0,0), read through getX and getY, whose icon
				// is 35, 125 or 117.
				if(st.group == 0 && st.getX() == 0 && st.getY() == 0 && (st.iconIndex == 35 || st.iconIndex == 125 || st.iconIndex == 117))
                    return i;
			}

            return -1;
		} else
		{
            return -1;
        }
    }

    private void setPois(MapPoint[] mp)
	{
        if(mp == null)
        {
            return;
        } else
        {
            // A fresh Vector replaces the old list, so marks added earlier by addPoi are lost
            // whenever load gets names.
            pois = new Vector();
            for(int i = 0; i < mp.length; i++)
                pois.addElement(mp[i]);
            return;
        }
    }

    public final void setPan(int x, int y)
    {
        panX = x;
        panY = y;
    }
}
