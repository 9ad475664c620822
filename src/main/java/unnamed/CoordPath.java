/*
 * Stores one polyline as parallel vectors of boxed x and y values with a layer number; the shift
 * methods append a value relative to the last one stored.
 */
package unnamed;

import java.util.Vector;

public final class CoordPath {
	public Vector xs = new Vector();
	public Vector ys = new Vector();
	public int layer;
	
	public final void addX(int val) {
		xs.addElement(new Integer(val));
	}
	
	public final void addY(int val) {
		ys.addElement(new Integer(val));
	}
	
	public final void shiftX(int val) {
		// Needs an earlier addX, because lastElement throws on an empty vector instead of using 0
		// as getLastX does.
		int current = ((Integer)xs.lastElement()).intValue();
		addX(current + val);
	}
	
	public final void shiftY(int val) {
		int current = ((Integer)ys.lastElement()).intValue();
		addY(current + val);
	}
	
	public final int getLastX() {
		if (xs.size()==0) return 0;
		return ((Integer)xs.elementAt(xs.size()-1)).intValue();
	}
	
	public final int getLastY() {
		if (ys.size()==0) return 0;
		return ((Integer)ys.elementAt(ys.size()-1)).intValue();
	}
}
