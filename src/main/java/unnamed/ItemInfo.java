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
	
	/**
	 * Maps only the listed codes onto 0 through 9, each once; any other code returns -1.
	 */
	public static int mapCode(int code) {
		int wc;
		
		switch (code) {
			case -1: 
				wc = 0; break;
			case 1:
				wc = 1; break;
			case 3:
				wc = 3; break;
			case 4:
				wc = 7; break;
			case 8:
				wc = 5; break;
			case 10:
				wc = 9; break;
			case 12:
				wc = 6; break;
			case 18:
				wc = 2; break;
			case 19:
				wc = 8; break;
			case 20:
				wc = 4; break;
			default:
				wc = -1; break;
		}
				
		return wc;
	}
}
