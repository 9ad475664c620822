/*
 * Parses one record into three groups of integer quadruples and looks them up by tile. parse
 * splits the record at its first two '@' signs, and parseSegment fills four parallel Vectors per
 * group from ';'-terminated entries of four comma-separated numbers. findSegments scans the group
 * chosen by level for entries whose first two numbers equal tileY and tileX, and turns their last
 * two numbers into GridPoints. parse must run before findSegments, since groups is created only
 * there.
 */
package unnamed;

import java.util.Vector;

public final class RouteTable
{
    private Vector valuesA, valuesB;
    private Vector keysA, keysB;
    private Vector groups;
    private int pos, end;
    private int fieldCount = 4;

    public RouteTable()
    {
    }

    public final void parse(String recString)
    {
        int firstSeparator;
        firstSeparator = recString.indexOf('@');
        int secondSeparator = recString.indexOf('@', firstSeparator+1);
        String recGroupOne = recString.substring(0, firstSeparator);
        String recGroupTwo = recString.substring(firstSeparator+1, secondSeparator);
        // The record's last character is dropped. For example, "1,2,30,40;@@3,4,5,6;#" gives group
        // one "1,2,30,40;", an empty group two and group three "3,4,5,6;".
        String recGroupThree = recString.substring(secondSeparator+1, recString.length()-1);
        groups = new Vector();
        valuesA = new Vector();
        valuesB = new Vector();
        keysA = new Vector();
        keysB = new Vector();
        parseSegment(recGroupOne);
        Vector firstGroup = new Vector();
        firstGroup.addElement(keysA);
        firstGroup.addElement(keysB);
        firstGroup.addElement(valuesA);
        firstGroup.addElement(valuesB);
        // Fresh Vectors are needed because firstGroup holds the old ones by reference; reusing
        // them would merge the groups.
        valuesA = new Vector();
        valuesB = new Vector();
        keysA = new Vector();
        keysB = new Vector();
        parseSegment(recGroupTwo);
        Vector secondGroup = new Vector();
        secondGroup.addElement(keysA);
        secondGroup.addElement(keysB);
        secondGroup.addElement(valuesA);
        secondGroup.addElement(valuesB);
        valuesA = new Vector();
        valuesB = new Vector();
        keysA = new Vector();
        keysB = new Vector();
        parseSegment(recGroupThree);
        Vector thirdGroup = new Vector();
        thirdGroup.addElement(keysA);
        thirdGroup.addElement(keysB);
        thirdGroup.addElement(valuesA);
        thirdGroup.addElement(valuesB);
        groups.addElement(firstGroup);
        groups.addElement(secondGroup);
        groups.addElement(thirdGroup);
    }

    private void parseSegment(String str)
    {
        int idx = str.indexOf(';');
        // Recursion ends when no ';' remains, so any text after the last ';' is ignored and an
        // empty segment adds nothing.
        if(idx == -1)
            return;
        String quad = str.substring(0, idx);
        pos = 0;
        // For the quad "12,3,40,5", each field runs from pos to the next comma, giving 12, 3 and
        // 40, and the last runs to the end, giving 5. pos and end are fields reset for each quad.
        for(int i=0; i<fieldCount; i++)
        {
            if(i == fieldCount-1)
                end = quad.length();
            else
                end = quad.indexOf(',', pos+1);
            String val = quad.substring(pos, end);
            if(i == 0)
                keysA.addElement(new Integer(Integer.parseInt(val)));
            if(i == 1)
                keysB.addElement(new Integer(Integer.parseInt(val)));
            if(i == 2)
                valuesA.addElement(new Integer(Integer.parseInt(val)));
            if(i == 3)
                valuesB.addElement(new Integer(Integer.parseInt(val)));
            pos = end + 1;
        }

        parseSegment(str.substring(idx+1, str.length()));
    }

    /**
     * The level picks the group and is 1-based. It returns null rather than an empty array when no
     * entry matches both tileY and tileX.
     */
    public final GridPoint[] findSegments(int level, int tileY, int tileX)
    {
        // Levels 1 to 3 select the three groups; any other level makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        if(groups.elementAt(level-1) == null || ((Vector)groups.elementAt(level-1)).elementAt(0) == null)
            return null;
        Vector results = new Vector();
        Vector keysA = (Vector)((Vector)groups.elementAt(level-1)).elementAt(0);
        Vector keysB = (Vector)((Vector)groups.elementAt(level-1)).elementAt(1);
        Vector  valsA = (Vector)((Vector)groups.elementAt(level-1)).elementAt(2);
        Vector valsB = (Vector)((Vector)groups.elementAt(level-1)).elementAt(3);

        for(int i = 0; i < keysA.size(); i++)
        {
			// The four Vectors are parallel, so index i joins the four numbers of one entry.
			if(((Integer)keysA.elementAt(i)).intValue() == tileY && ((Integer)keysB.elementAt(i)).intValue() == tileX)
                results.addElement(new GridPoint((Integer)valsA.elementAt(i), (Integer)valsB.elementAt(i), (short) 4));
        }

        if(results.size() == 0)
            return null;
        GridPoint[] rs = new GridPoint[results.size()];
        results.copyInto(rs);
        return rs;
    }
    
}
