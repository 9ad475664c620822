/*
 * Pairs a label with an integer code and active and marked flags, with new items starting active;
 * shortcutDigit maps each of ten codes to a distinct digit from 0 to 9 and returns -1 for any
 * other code.
 */
package unnamed;

public final class ItemInfo {
	public String label;
	public int code;
	public boolean active;
	public boolean marked;
	
	public ItemInfo(String label, int code) {
		this.label = label;
		this.code = code;
		active = true;
	}
	
	public static int shortcutDigit(int code) {
		int digit;
		
		switch (code) {
			case -1: 
				digit = 0; break;
			case 1:
				digit = 1; break;
			case 3:
				digit = 3; break;
			case 4:
				digit = 7; break;
			case 8:
				digit = 5; break;
			case 10:
				digit = 9; break;
			case 12:
				digit = 6; break;
			case 18:
				digit = 2; break;
			case 19:
				digit = 8; break;
			case 20:
				digit = 4; break;
			default:
				digit = -1; break;
		}
				
		return digit;
	}
}
