package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MapScreen {

	public static int mode;
	
	public static int selectedIndex;
	
	private ListScreen currentForm;
	private Vector formStack;
	
	private int cursorX;
	private int cursorY;
	
	public int bottomBarHeight = 0;
	
	public Image cursorImage;
	public Image pinImage;
	public static Image arrowIcon;
	public Image arrowLeftImage;
	
	private boolean needsRedraw;
	private boolean showAllPoints;
	private boolean includeInactive;
	
	public MapLayer mapData;
	public boolean confirmGprs = true; 
	
	public int[] gridCells;
	public int gridColumns;
	public int gridRows;

	public Vector results;
	public String searchLabel;
	public String requestParams;
	public HttpRequestThread connection;

	
	/**
	 * Returns the index of the nearest visible point strictly on the given side of poiIndex: 0
	 * left, 1 right, 2 up, 3 down. If none qualifies it returns poiIndex itself and shows a
	 * message. Distances are squared pixel distances, and bestDist stays Integer.MAX_VALUE when
	 * nothing is found.
	 */
	private int findNeighbor(int poiIndex, int direction) {
		int bestNbIndex = poiIndex;
		int bestDist = Integer.MAX_VALUE;
		int bestNbIndex2 = poiIndex;
		int bestDist2 = Integer.MAX_VALUE;
		
		for (int i = 0; i < mapData.pois.size(); ++i) {
			MapPoint nbp;
			MapPoint thisp = (MapPoint)mapData.pois.elementAt(poiIndex);
			// The visibility filter matches findNearestPoint, so stepping by direction and picking
			// by position see the same set of points. Group 0 points are skipped unless all points
			// are shown or the point is highlighted or selected. Group 1 points are skipped unless
			// highlighted or inactive points are included.
			if (!showAllPoints && ((MapPoint)mapData.pois.elementAt(i)).group == 0) {
				nbp = (MapPoint)mapData.pois.elementAt(i);
				if (!nbp.highlighted && !nbp.selected) continue;
			} else if (((MapPoint)mapData.pois.elementAt(i)).group == 1) {
				if (!((MapPoint)mapData.pois.elementAt(i)).highlighted && !includeInactive) continue;
			}
			// The point returned by findSelfIndex is never a candidate, so navigation cannot land
			// on it.
			if (i == mapData.findSelfIndex()) continue;
			switch (direction) {
				case 0: { // left
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getX() >= thisp.getX()) break;
					// A point counts as off-axis when it lies further across the move than along
					// it. It is kept separately in bestNbIndex2 and is taken only if it also beats
					// the current on-axis best, so an off-axis point never replaces a closer
					// on-axis one.
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && bestDist2 > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							bestNbIndex2 = i;
							bestDist2 = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
					break;
				}
				case 1: { // right
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getX() <= thisp.getX()) break;
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && bestDist2 > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							bestNbIndex2 = i;
							bestDist2 = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
					break;
				}
				case 2: { // up
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getY() >= thisp.getY()) break;
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && bestDist2 > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							bestNbIndex2 = i;
							bestDist2 = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
					break;
				}
				case 3: { // down
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getY() <= thisp.getY()) break;
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && bestDist2 > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							bestNbIndex2 = i;
							bestDist2 = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
				}
			}
		}
		// prefer the off-axis candidate only when it is much closer
		int n = bestNbIndex;
		// The off-axis candidate wins only when its squared distance is at most a quarter of the
		// on-axis one, so it must be at most half as far. For example, bestDist 400 (20 px)
		// against bestDist2 100 (10 px) picks the off-axis point, but bestDist2 101 does not.
		if (bestDist2 <= bestDist / 4) {
			n = bestNbIndex2;
		}
		// Getting poiIndex back means no candidate was found. Callers keep the current point and
		// the user only sees the message.
		if (n == poiIndex) {

			showMessage("Seçtiğiniz yönde bulunduğunuz bölgeye ait önemli nokta kalmadı", 2);
		}
		return n;
	}
	
	/**
	 * Tests whether two x,y,w,h rectangles intersect. The left and top edges use <= while the
	 * right and bottom edges use >, so touching on the first rectangle's far edge counts as
	 * overlap but touching on its near edge does not.
	 */
	private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x2 + w2 <= x1) {
			return false;
		}
		if (x2 > x1 + w1) {
			return false;
		}
		if (y2 + h2 <= y1) {
			return false;
		}
		if (y2 > y1 + h1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the index of the visible point closest to x,y by squared distance. If every point is
	 * filtered out it returns 0, which is not itself checked against the filter.
	 */
	private int findNearestPoint(int x, int y) {
		int bestDist = Integer.MAX_VALUE;
		int bestNbIndex = 0;
	
		for (int i = 0; i < mapData.pois.size(); ++i) {
			MapPoint p;
			if (!showAllPoints && ((MapPoint)mapData.pois.elementAt(i)).group == 0) {
				p = (MapPoint)mapData.pois.elementAt(i);
				if (!p.highlighted && !p.selected) continue;
			} else if (((MapPoint)mapData.pois.elementAt(i)).group == 1) {
				if (!((MapPoint)mapData.pois.elementAt(i)).highlighted && !includeInactive) continue;
			}
			if (i == mapData.findSelfIndex()) continue;
			if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - x) * (((MapPoint)mapData.pois.elementAt(i)).getX() - x) + (((MapPoint)mapData.pois.elementAt(i)).getY() - y) * (((MapPoint)mapData.pois.elementAt(i)).getY() - y)) {
				bestNbIndex = i;
				bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - x) * (((MapPoint)mapData.pois.elementAt(i)).getX() - x) + (((MapPoint)mapData.pois.elementAt(i)).getY() - y) * (((MapPoint)mapData.pois.elementAt(i)).getY() - y);
			}
		}
		return bestNbIndex;
	}

	/**
	 * Pops the previous form from formStack when there is one. Otherwise it closes all forms,
	 * switching to the map (mode 0) only if map data is loaded.
	 */
	public final void goBack() {
		if (formStack != null && formStack.size() != 0) {
			// Search results belong to the "foundpoi" screen, so they are dropped when leaving it.
			if (currentForm.screenId.equals("foundpoi")) {
				results = null;
			}
			currentForm = null;
			StringUtil.pause(10);
			currentForm  = (ListScreen)formStack.lastElement();
			formStack.removeElementAt(formStack.size() - 1);
			// Any popped form is a list screen, so mode is forced back to 1.
			mode = 1;
			needsRedraw = true;
			currentForm.requestRedraw();
		} else {
			if (mapData!= null) { 
				currentForm = null;
				formStack = null;
				mode = 0;
				needsRedraw = true;
			} else{
				currentForm = null;
				formStack = null;
			}
		}
	}

	private void showAddressSearchForm() {
		currentForm = new ListScreen(this, "searchform", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(5);
		currentForm.addLabel("title", "ARAMA", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		currentForm.addLabel("text1", "Cadde/Sokak/Önemli Yer Adı:", 15, true, false);
		currentForm.addField("isimtext", "", 15, 150, true, 0, 10);
		currentForm.itemAt(-1).width = Resources.screenWidth / 2;
		currentForm.addSpacer(5);
		if (((Canvas)getGameHost()).hasPointerEvents()) {
			currentForm.addLabel("text2", "İlçe/Semt Seç:", 15, true, false);
		} else {
			currentForm.addLabel("text2", "İlçe/Semt Adı:", 15, true, false);
		}
		// Slot 0 is an empty entry so the user can leave the region blank. An empty region makes
		// the search cover the whole active area, as the form's note says.
		String[] bolgeliste = new String[MapData.regionNames.length + 1];
		bolgeliste[0] = "";
		System.arraycopy(MapData.regionNames, 0, bolgeliste, 1, MapData.regionNames.length);
		currentForm.addButton("bolgeliste", bolgeliste, 15, true);
		currentForm.itemAt(-1).width = 150;
		currentForm.addSpacer(5);
		currentForm.addLink("search", "ARA", 15, true, true, (short)-1, null);
		currentForm.addSpacer(10);
		currentForm.addLink("onlinesearch", "DETAYLI ARA", 15, true, true, (short)-1, null);
		currentForm.addSpacer(5);
		currentForm.addLabel("text3", "* İlçe veya semt girmediğiniz durumunda girdiğiniz ad, etkin alanda aranacaktır.", 15, true, false);
		currentForm.itemAt(-1).spacing = 3;
		currentForm.selectVisibleItem();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	private void showNearMeForm() {
		currentForm = new ListScreen(this, "neartomescreen", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(25);
		currentForm.addLabel("title", "YAKINIMDA ARA", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(15);
		currentForm.addLabel("text3", "Tür Seçiniz:", 15, true, false);
		currentForm.addDropdown("yakinpoiler", MapData.poiTypeNames, 15, true);
		currentForm.itemAt(-1).width = Resources.screenWidth / 2 + 20;
		currentForm.addSpacer(10);
		currentForm.addLink("search", "ARA", -2, true, true, (short)-1, null);
		currentForm.addSpacer(5);
		currentForm.addLink("onlinesearch", "ONLINE GÜNCEL ARA", -2, true, true, (short)-1, null);
		currentForm.addSpacer(10);
		currentForm.addLabel("text4", "Not: Yakınımda Ara hizmeti, harita üzerinde gezdiğiniz son noktanın etrafındaki bölgede, seçtiğiniz türde yerleri aramaktadır.", -2, true, false);
		currentForm.selectVisibleItem();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	private void showPharmacyForm() {
		currentForm = new ListScreen(this, "searchphar", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(15);
		currentForm.addLabel("title", "NÖBETÇİ ECZANE ARAMA", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(30);
		if (!((Canvas)getGameHost()).hasPointerEvents()) {
			currentForm .addLabel("text1","İlçe ismi giriniz:", 15, true, false);
			currentForm.addButton("ilceliste", MapData.subRegionNames, 15, true);
			currentForm.itemAt(-1).width = 150;
		} else {
			currentForm .addLabel("text1","İlçe seçiniz:", 15, true, false);
			currentForm.addDropdown("ilceliste", MapData.subRegionNames, 15, true);
			currentForm.itemAt(-1).width = Resources.screenWidth / 2 + 20;
		}
		currentForm.addSpacer(5);
		currentForm.addLink("search", "GETİR", -2, true, true, (short)-1, null);
		currentForm.selectVisibleItem();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}


	private void showError(String title, String msg) {
		showDialog(msg, title, 1);
	}
	
	/**
	 * Searches the tile name data offline, matching both the normalized query and its
	 * street-abbreviated form. Matches are limited to 50 and only points flagged hidden are
	 * matched. The current form is pushed before the results are shown, so goBack returns to it.
	 */
	public final void searchAddress(String text1, String text2) {
		
		// queries starting with a digit may be shorter than 3 characters
		if (text2.length() > 0) {
			try {
				// If the first character parses as a digit, the 3-character minimum is skipped. An
				// empty text2 skips the check entirely.
				Integer.parseInt(text2.charAt(0) + "");
			} catch (NumberFormatException nfe) {
				if (text2.length() < 3) {
					showDialog("Arama alanına en az 3 karakter girmeniz gerekmektedir.", "Arama alanı eksik", 1);
					return;
				}
			}
		}
		
		int bolgeIdx = -1;
		if (text1.length() != 0) {
			String regName = text1;
			bolgeIdx = -1;
			for (int i = 0; i < MapData.regionNames.length; ++i) {
				if (regName.equals(MapData.regionNames[i])) {
					bolgeIdx = i;
					break;
				}
			}
			// A region name that is not in regionNames aborts the search. With no region, bolgeIdx
			// stays -1 and getTileCoordinates(-1) is used.
			if (bolgeIdx == -1) {
				showError("Bölge Bulunamadı", "Girdiğiniz bölge ismi, bölge listesinde mevcut değil. Lütfen açılan listeden bir bölge seçiniz");
				return;
			}
		}
		results = null;
		Vector tiles = getTileCoordinates(bolgeIdx);
		
			this.searchLabel = text2;
			if (tiles != null) {
				int searchLimit = 50;
				String query = StringUtil.normalize(text2);

					String alternativeQuery = abbreviateStreet(query);
				NameDecoder pd = null;
				for (int i = 0; i < tiles.size(); ++i) {
					int[] tileCoordinate = new int[2];
					tileCoordinate[0] = ((int[])tiles.elementAt(i))[0];
					tileCoordinate[1] = ((int[])tiles.elementAt(i))[1];
					// Tiles outside 1..64 by 1..128 are skipped before they are loaded.
					if (tileCoordinate[0] < 1 || tileCoordinate[1] < 1 || tileCoordinate[0] > 64 || tileCoordinate[1] > 128) continue;
					pd = new NameDecoder();
					MapPoint[] ldata = pd.loadNames(3, tileCoordinate[0], tileCoordinate[1]);
					if (ldata == null || ldata.length == 0) continue; 
					
					if (results == null) {
						results = new Vector();
					}
					for (int j = 0; j < ldata.length; ++j) {
						MapPoint poi = ldata[j] ;
						if (poi.hidden && (StringUtil.normalize(poi.name).indexOf(query) != -1 || alternativeQuery != null && StringUtil.normalize(poi.name).indexOf(alternativeQuery) != -1)) {
							poi.highlighted = true;
							poi.gridX = tileCoordinate[0];
							poi.gridY = tileCoordinate[1];
							results.addElement(poi);
							if (results.size() >= searchLimit) {
								break;
							}
						}
					}
					// The inner break only leaves the point loop, so this check also stops the
					// tile loop once 50 results are collected.
					if (results != null && results.size() >= searchLimit) break;
				}
			}
			if (formStack == null) {
				formStack = new Vector();
			}
			formStack.addElement(currentForm);
			this.showResults();
	}

	/**
	 * Returns null when nothing matches, and callers treat null as "no alternative". The checks
	 * run in order and each match replaces the previous result, so the last matching form wins.
	 * For "x caddesi", the "cadde" check gives "x cdsi" first, then the "caddesi" check overrides
	 * it with "x cd".
	 */
	private static String abbreviateStreet(String query) {
		String found = null;
		if (query.indexOf("sokak") != -1) {
			found = StringUtil.replace(query, "sokak", "sk");
		}
		if (query.indexOf("sokagı") != -1) {
			found = StringUtil.replace(query, "sokagı", "sk");
		}
		if (query.indexOf("sokağı") != -1) {
			found = StringUtil.replace(query, "sokağı", "sk");
		}
		if (query.indexOf("cadde") != -1) {
			found = StringUtil.replace(query, "cadde", "cd");
		}
		if (query.indexOf("caddesi") != -1) {
			found = StringUtil.replace(query, "caddesi", "cd");
		}
		if (query.indexOf("çıkmaz") != -1) {
			found = StringUtil.replace(query, "çıkmaz", "çk");
		}
		if (query.indexOf("çıkmazı") != -1) {
			found = StringUtil.replace(query, "çıkmazı", "çk");
		}
		return found;
	}

	/**
	 * Builds a semicolon-separated request for the server search. With confirmGprs set, it only
	 * stores requestParams and shows a confirmation dialog whose id (10, 11, 12, 17) matches the
	 * request type. Otherwise it cancels any pending request and starts a new one.
	 */
	public final void searchDetailed(String text1, String text2) {
		if (text2.length() < 3) {
			showDialog("Arama alanına en az 3 karakter girmeniz gerekmektedir.", "Arama alanı eksik", 1);
			return;
		}
		
		int bolgeIdx = -1;
		if (text1.length() != 0) {
			String regName = text1;
			bolgeIdx = -1;
			for (int i = 0; i < MapData.regionNames.length; ++i) {
				if (regName.equals(MapData.regionNames[i])) {
					bolgeIdx = i;
					break;
				}
			}
			if (bolgeIdx == -1) {
				showError("Bölge Bulunamadı", "Girdiğiniz bölge ismi, bölge listesinde mevcut değil. Lütfen açılan listeden bir bölge seçiniz");
				return;
			}
		}
		this.searchLabel = text2;
		if (bolgeIdx != -1) {
			this.requestParams = new StringBuffer(String.valueOf(text1)).append(";").append(text2).append(";").append("50").append(";").toString();
			if (confirmGprs) {
				showDialog("'Detaylı Arama' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 10);
				return;
			}
			cancelPendingRequest();
			connection = new HttpRequestThread(this, requestParams, 10);
			connection.start();
		} else {
			if (mapData.level == 3) {
				// At level 3 the box is the full tile, 0,0 to 512,512. At other levels it is a
				// 64-px square centred on the cursor. For example, a cursor at 100,200 gives
				// 68;168;132;232.
				this.requestParams = new StringBuffer(String.valueOf(text2)).append(";").append("50").append(";").append(mapData.level).append(";").append(mapData.tileY).append(";").append(mapData.tileX).append(";").append("0").append(";").append("0").append(";").append("512").append(";").append("512").append(";").toString();
			} else {
				this.requestParams = new StringBuffer(String.valueOf(text2)).append(";").append("50").append(";").append(mapData.level).append(";").append(mapData.tileY).append(";").append(mapData.tileX).append(";").append(cursorX - 32).append(";").append(cursorY - 32).append(";").append(cursorX + 32).append(";").append(cursorY + 32).append(";").toString();
			}
			if (confirmGprs) {
				showDialog("'Detaylı Arama' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 11);
				return;
			}
			cancelPendingRequest();
			connection = new HttpRequestThread(this, requestParams, 11);
			connection.start();
		}
	}
	
	
	
	
	/**
	 * Offline category search of the current area. It matches group 0 points whose iconIndex
	 * appears in regionGroups[region_index], and stops at 50 results. A first entry of -1 means
	 * the group has no local codes, so no tiles are scanned and an empty result is shown.
	 */
	public final void searchRegion(int region_index) {
		
 		this.searchLabel = MapData.poiTypeNames[region_index];
		results = null;
		NameDecoder pd = null; 
		Vector tiles = getTileCoordinates(-1);
 		int[] searchArray = (int[])MapData.regionGroups.elementAt(region_index);
		
		int searchLimit = 50;
		MapPoint poi = null;
		
		if (tiles != null && searchArray[0] != -1) {

			for (int i = 0; i < tiles.size(); ++i) {
				int[] tileCoordinate = new int[2];
				tileCoordinate[0] = ((int[])tiles.elementAt(i))[0];
				tileCoordinate[1] = ((int[])tiles.elementAt(i))[1];
				if (tileCoordinate[0] < 1 || tileCoordinate[1] < 1 || tileCoordinate[0] > 64 || tileCoordinate[1] > 128) {
					System.out.println(new StringBuffer("grid is out of bound: ").append(tileCoordinate[0]).append("-").append(tileCoordinate[1]).toString());
					continue;
				}
				pd = new NameDecoder();
				MapPoint[] ldata = pd.loadNames(3, tileCoordinate[0], tileCoordinate[1]);
				if (ldata == null || ldata.length == 0) continue;

				StringUtil.log(new StringBuffer("searching ").append(tileCoordinate[0]).append("x").append(tileCoordinate[1]).append("...").toString(), 1);

				if (results == null) {
					results = new Vector();
				}
				for (int j = 0; j < ldata.length; ++j) {
					poi = ldata[j];

					int q = 0;
					for (int k = 0; k < searchArray.length; k++) {
						// q is set when any code matches. The loop does not stop early, so a
						// duplicate code cannot add a point twice.
						if ( (poi.group == 0) && (poi.iconIndex == searchArray[k]) ) {
							q = 1;
						}
					}
					if (q != 0) {
						poi.highlighted = true;
						poi.gridX = tileCoordinate[0];
						poi.gridY = tileCoordinate[1];
						results.addElement(poi);
						if (results.size() >= searchLimit) {
							break;
						}
					}
				}

				if (results != null && results.size() >= searchLimit) break;
			}
		}
		if (formStack == null) {
			formStack = new Vector();
		}
		formStack.addElement(currentForm);
		this.showResults();
	}
	public final void searchByCategory(int poitypeindex) {
		this.searchLabel = MapData.poiTypeNames[poitypeindex];
		// The request is tileY,tileX,cursorX,cursorY;codes;level, with the codes joined by commas
		// and no trailing comma. For example, codes {3,7} give "…;3,7;2".
		String requestargs = new StringBuffer(String.valueOf(mapData.tileY)).append(",").append(mapData.tileX).append(",").append(cursorX).append(",").append(cursorY).toString();
		String sgrp = "";
		int[] searchArray = (int[])MapData.regionGroups.elementAt(poitypeindex);
		for (int i = 0; i < searchArray.length; ++i) {
			if (i == searchArray.length - 1) {
				sgrp = new StringBuffer(String.valueOf(sgrp)).append(searchArray[i]).toString();
				continue;
			}
			sgrp = new StringBuffer(String.valueOf(sgrp)).append(searchArray[i]).append(",").toString();
		}
		this.requestParams = new StringBuffer(String.valueOf(requestargs)).append(";").append(sgrp).append(";").append(mapData.level).toString();
		if (confirmGprs) {
			showDialog("'Detaylı Arama' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 12);
			return;
		}
		cancelPendingRequest();
		connection = new HttpRequestThread(this, requestParams, 12);
		connection.start();
	}
	public final void searchOnDutyPharmacy(String data) {
		// Only keyboard devices type the district name freely, so only those names are checked
		// against subRegionNames. Pointer devices pick from a dropdown and skip this check.
		if (!((Canvas)getGameHost()).hasPointerEvents()) {
			String dist = data;
			int distIdx = -1;
			for (int i = 0; i < MapData.subRegionNames.length; ++i) {
				if (dist.equals(MapData.subRegionNames[i])) {
					distIdx = i;
					break;
				}
			}
			if (distIdx == -1) {
				showError("İlçe Bulunamadı", "Girdiğiniz ilçe ismi, ilçe listesinde mevcut değil. Lütfen açılan listeden bir ilçe seçiniz");
				return;
			}
		}

		this.requestParams = data;
		this.searchLabel = "Nöbetçi Eczane";
		if (confirmGprs) {
			showDialog("'Nöbetçi Eczaneler' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 17);
			return;
		}
		cancelPendingRequest();
		connection = new HttpRequestThread(this, requestParams, 17);
		connection.start();
	}



}
