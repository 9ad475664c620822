/*
 * A map point in one of two groups, 0 for points of interest and 1 for roads. It carries world
 * coordinates, optional per-zoom coordinates and display flags. setLevel turns a tile grid
 * position plus an in-tile cell into a position on one global pixel grid, and getCoords and
 * getCells turn that pixel back into grid and cell for any of the three levels. Icons live in
 * static arrays sized from poiNames and roadNames, so those must be set and loadIcons run before
 * any point is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MapPoint
{
	public int pixelX, pixelY, worldX, worldY;
	public String name;
	public short iconIndex, poiType, group;
	public String info;
	public boolean selected;
	public boolean highlighted, marked, hidden;

	/**
	 * getX and getY return level1X/level1Y or level2X/level2Y for highlighted or icon -2 points at
	 * zoom 1 or 2. gridY offsets pixelX and gridX offsets pixelY.
	 */
	public int level2X, level2Y, level1X, level1Y, level, gridY, gridX;
	

	public static String[] poiNames;
	public static String[] roadNames;
	public String label;

        public final void setLevel(int level)
    	{
    		this.level = level;

    		if(level == 1)
    		{
    			// Level 1 is one tile in which each cell spans 64 pixels; for example, getX 16
    			// gives pixelX 1024.
    			pixelX = getX()*64;
    			pixelY = getY()*64;
    		}
    		if(level == 2)
    		{
    			// Level 2 tiles span 4096 pixels, with 8-pixel cells grouped 64 to a 512-pixel
    			// block. For example, gridY 1 and getX 130 give 0 + 2*512 + 2*8 = 1040.
    			pixelX = ((gridY-1)*8*512)+getX()/64*512+getX()%64*8;
    			pixelY = (((gridX-1)*8*512))+getY()/64*512+getY()%64*8;
    		}

    		if(level == 3)
    		{
    			// Level 3 tiles span 512 pixels at one pixel per cell. For example, gridY 2 and
    			// getX 100 give pixelX 612.
    			pixelX = ((gridY-1)*512)+getX();
    			pixelY = ((gridX-1)*512)+getY();
    		}
    	}
        
        public final int getX()
    	{
    		// Only highlighted or icon -2 points use the per-zoom values; any zoom other than 1 or
    		// 2 falls back to worldX.
    		if(!highlighted && iconIndex!=-2)
    		return worldX;
    		else
    		{
    			if(MapLayer.getZoom()==2)
    				return level2X;
    			else 
    				if(MapLayer.getZoom()==1)
    					return level1X;
    			return worldX;
    		}
    	}
	
	    public final int getY()
		{
			if(!highlighted&& iconIndex!=-2)
			return worldY;
			else
			{
				if(MapLayer.getZoom()==2)
					return level2Y;
				else 
					if(MapLayer.getZoom()==1)
						return level1Y;
				return worldY;
			}
		}

        public MapPoint(String name, int x, int y, short group, short icon, short type)
        {
            setName(name);
            this.worldX = x;
            this.worldY = y;
            this.group = group;
            iconIndex = icon;
            poiType = type;
            info = null;
           // A slot is loaded only for an in-range type outside -1 to -5 whose slot is still
           // empty, so each image is read once for all points sharing it. The negative types -2 to
           // -5 come from MapScreen images in iconFor.
           if(group==0 && iconIndex < poiIcons.length && iconIndex!=-1 && iconIndex!=-2 && iconIndex!=-3&& iconIndex!=-4&& iconIndex!=-5 && poiIcons[icon] == null)
            {
                loadPoiIcon(icon);
            }
            if(group==1 && iconIndex < roadIcons.length && iconIndex!=-1 && roadIcons[icon] == null)
            {
                loadRoadIcon(icon);
            }
            selected = false;
            highlighted = false;
            marked = false;
            label = null;
        }

        public static void setPoiNames(String[] names)
        {
            poiNames = names;
        }
        
        public static void setRoadNames(String[] names)
        {
            roadNames = names;
        }

        
        public final void setName(String name)
        {
            this.name = StringUtil.formatName(name);
        }

        /**
         * Reads the point and road type tables, then prepares the icon slots for them.
         */
        public static void init()
        {
            SearchData.loadTypeTables();
            loadIcons();
        }

        private static Image defaultIcon;
        
        private static Image[] poiIcons;
        private static Image[] roadIcons;
        
        
        public static void loadIcons()
        {
        	// Every slot starts empty so that icons load lazily from the constructor.
        	poiIcons = new Image[poiNames.length];
        	for(int i=0; i<poiNames.length; i++)
                {
                    poiIcons[i] = null;
                }
        	
        	roadIcons = new Image[roadNames.length];
        	for(int i=0; i<roadNames.length; i++)
                {
                    roadIcons[i] = null;
                }
            
           	defaultIcon = StringUtil.loadImage("/pois/default.png");
        }
        private static void loadPoiIcon(short type)
        {
            poiIcons[type] = StringUtil.loadImage("/pois/POI_"+type+".png");
            // When the type-specific image yields null, the slot takes the default image, so later
            // points of this type do not retry the load.
            if(poiIcons[type] == null)
                poiIcons[type] = StringUtil.loadImage("/pois/default.png");
        }
        
        private static void loadRoadIcon(short type)
        {
            roadIcons[type] = StringUtil.loadImage("/pois/road"+type+".png");
            if(roadIcons[type] == null)
            	roadIcons[type] = StringUtil.loadImage("/pois/default.png");
        }
        
        public static Image iconFor(short group, short type)
        {
        	if(group==0)
        	{
	        	// Type -1 and any type at or beyond the table length get defaultIcon. Types -2 to
	        	// -5 pass this check and map to fixed MapScreen images.
	        	if(type < poiIcons.length && type!=-1)
	            {
	                if(type == -2)
	                    return MapScreen.lbsPointImage;
	                if(type == -3)
	                	return MapScreen.favoriteImage;
	                if(type == -4)
	                   return MapScreen.startPointImage;
	                if(type == -5)
	                   return MapScreen.endPointImage;
	                
	                if(poiIcons[type] == null)
	                {
	                	return defaultIcon;
	                }
	                return poiIcons[type];
	            }
	            else
	                return defaultIcon;
        	}
        	else
        	{
        		if(type < roadIcons.length && type!=-1)
	            {
	                if(roadIcons[type] == null)
	                {
	                	return defaultIcon;
	                }
	                return roadIcons[type];
	            }
        		else
        		{
        			return defaultIcon;
        		}
        	}
            
        }
        
        public final int[] getCoords(int lev)
    	{
    		// At the point's own level the stored grid comes back unchanged. Level 1 always has
    		// the single tile {1,1}.
    		if(lev==level)
    		return new int[]{gridX, gridY};

    		if(lev==1)
    		return new int[]{1,1};

    		if(lev==2)
    		{
    			return new int[]{(pixelY/4096)+1, (pixelX/4096)+1};
    		}
    		if(lev==3)
    		{
    			// Results are ordered like {gridX, gridY}: pixelY 30 and pixelX 612 at level 3
    			// give {1, 2}, reversing setLevel.
    			return new int[]{(pixelY/512)+1, (pixelX/512)+1};
    		}
    		return null;
    	}
    	
    	public final int[] getCells(int lev)
    	{
    		if(lev==level)
    		return new int[]{getX(), getY()};

    		if(lev==1)
    		return new int[]{pixelX/64, pixelY/64};

    		// The cells reverse setLevel: at level 2, pixelX 1040 gives (1040 % 4096) / 8 = 130,
    		// and at level 3, pixelX 612 gives 100. Any other level returns null.
    		if(lev==2)
    		{
    			return new int[]{(pixelX%4096)/8, (pixelY%4096)/8};
    		}
    		if(lev==3)
    		{
    			return new int[]{pixelX%512, pixelY%512};
    		}
    		return null;
    	}

}
