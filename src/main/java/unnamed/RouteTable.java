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

    /**
     * Expects exactly three groups separated by '@', and the record's last character is dropped.
     * Each group is a run of entries ending in ';', each holding four comma-separated integers,
     * for example "1,2,30,40;". Each group is stored as [keysA, keysB, valuesA, valuesB].
     */
    public final void parse(String recString)
    {
        int groupOne;
        groupOne = recString.indexOf('@');
        int groupTwo = recString.indexOf('@', groupOne+1);
        String recGroupOne = recString.substring(0, groupOne);
        String recGroupTwo = recString.substring(groupOne+1, groupTwo);
        String recGroupThree = recString.substring(groupTwo+1, recString.length()-1);
        groups = new Vector();
        valuesA = new Vector();
        valuesB = new Vector();
        keysA = new Vector();
        keysB = new Vector();
        parseSegment(recGroupOne);
        // New vectors are created per group because the previous ones are now owned by that
        // group's entry.
        Vector vector3 = new Vector();
        vector3.addElement(keysA);
        vector3.addElement(keysB);
        vector3.addElement(valuesA);
        vector3.addElement(valuesB);
        valuesA = new Vector();
        valuesB = new Vector();
        keysA = new Vector();
        keysB = new Vector();
        parseSegment(recGroupTwo);
        Vector vector4 = new Vector();
        vector4.addElement(keysA);
        vector4.addElement(keysB);
        vector4.addElement(valuesA);
        vector4.addElement(valuesB);
        valuesA = new Vector();
        valuesB = new Vector();
        keysA = new Vector();
        keysB = new Vector();
        parseSegment(recGroupThree);
        Vector vector5 = new Vector();
        vector5.addElement(keysA);
        vector5.addElement(keysB);
        vector5.addElement(valuesA);
        vector5.addElement(valuesB);
        groups.addElement(vector3);
        groups.addElement(vector4);
        groups.addElement(vector5);
    }

    /**
     * Handles one entry, then recurses on the rest. Any text after the last ';' is ignored, and a
     * non-number throws NumberFormatException.
     */
    private void parseSegment(String str)
    {
        int idx = str.indexOf(';');
        if(idx == -1)
            return;
        String quad = str.substring(0, idx);
        pos = 0;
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
     * The group number is 1-based. It returns null rather than an empty array when no entry
     * matches both a and b.
     */
    public final GridPoint[] findSegments(int group, int a, int b)
    {
        if(groups.elementAt(group-1) == null || ((Vector)groups.elementAt(group-1)).elementAt(0) == null)
            return null;
        Vector results = new Vector();
        Vector keysA = (Vector)((Vector)groups.elementAt(group-1)).elementAt(0);
        Vector keysB = (Vector)((Vector)groups.elementAt(group-1)).elementAt(1);
        Vector  valsA = (Vector)((Vector)groups.elementAt(group-1)).elementAt(2);
        Vector valsB = (Vector)((Vector)groups.elementAt(group-1)).elementAt(3);

        for(int i = 0; i < keysA.size(); i++)
        {
			if(((Integer)keysA.elementAt(i)).intValue() == a && ((Integer)keysB.elementAt(i)).intValue() == b)
                results.addElement(new GridPoint((Integer)valsA.elementAt(i), (Integer)valsB.elementAt(i), (short) 4));
        }

        if(results.size() == 0)
            return null;
        GridPoint[] rs = new GridPoint[results.size()];
        results.copyInto(rs);
        return rs;
    }
    
}
