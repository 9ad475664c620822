package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MapScreen {

    public static int mode;

    // ListScreen and form variables
    private ListScreen currentForm;
    private Vector formStack;

    // Map-View variables
    private int cursorX;
    private int cursorY;

    public int bottomBarHeight = 0;

    // Icons
    public Image cursorImage;
    public Image arrowImage;
    public Image pinImage;
    public static Image arrowIcon;
    public Image arrowLeftImage;
    public Image arrowRightImage;
    public static Image cursorImage2;
    public static Image iconTwo;
    public Image checkIcon;

    private boolean needsRedraw;

    private boolean routeUpdatePending;

    public GameCanvas gameCanvas;

    private RouteTable routeParser;
    public GridPoint[] mapLayers;

    public int currentScreen;

    private int selectedIndex2;

    public MapLayer mapData;

    public int subTop;
    public int subBottom;

    public boolean confirmGprs = true;

    public int lastTileX;
    public int lastTileY;
    public long lastUpdateTime;
    public boolean hasLocation;

    public String[] longKeyLabels;
    public String[] menuValues;

    // List
    public Vector results;

    public MapPoint currentLocation;
    public int accuracyMeters;
    public String requestParams;

    // Response parser
    public int segmentStart;
    public int segmentEnd;
    public int fieldCount;
    public char fieldSeparator;
    public char segmentSeparator;
    public HttpRequestThread connection;

    private MapPoint pendingFavorite; // point waiting to be saved as a favorite
    public Vector favorites;
    private String lastLocationData; // last saved location record

    public final void sendFavoriteRequest(int index) {
        MapPoint fav = (MapPoint) results.elementAt(index);
        if (fav.info == null) {
            String x = fav.gridX + "";
            String y = fav.gridY + "";
            String wx = fav.worldX + "";
            String wy = fav.worldY + "";
            String ic = fav.iconIndex + "";

            // The payload is gridX;gridY;worldX;worldY;icon;3; and uses the same ';' field layout
            // the server replies with.
            requestParams = x
                    + ";" + y
                    + ";" + wx
                    + ";" + wy
                    + ";" + ic
                    + ";" + "3" + ";";
            // The confirmation alert is shown only while confirmGprs is set. The alert id sends
            // the request either by coordinates (18) or by a known info key (13).
            if (confirmGprs) {
                showAlert("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 18);
            }
        } else {
            requestParams = fav.info;
            if (confirmGprs) {
                showAlert("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 13);
            }
        }
        if (formStack == null) {
            formStack = new Vector();
        }
        // The current form is pushed before any new screen opens, so back navigation can return to
        // it.
        formStack.addElement(currentForm);

    }

    public final void resetNavigation() {
        results = null;
        mode = 0;
        needsRedraw = true;
        formStack = null;
        currentForm = null;
        StringUtil.setState(10);
    }

    public final void saveAndClose() {
        // The location is saved only when a map is loaded, because saveLastLocation reads the
        // mapData tile fields.
        if (mapData != null) {
            saveLastLocation();
        }
        gameCanvas.startLoading();
    }

    private void parseRouteSegments(String segments) {
        int separatorIndex;
        // Stops when no segmentSeparator is left, so any text after the last separator is dropped.
        // Every record must therefore end with one. The method recurses once per record, so stack
        // depth grows with the record count.
        if ((separatorIndex = segments.indexOf(this.segmentSeparator)) == -1) {
            return;
        }

        String current = segments.substring(0, separatorIndex);
        this.segmentStart = 0;

        // Variables for POI info
        String poiName = "";
        String poiLabel = "";
        String poiInfo = null;
        int x = 0, y = 0;
        String worldX = "0", worldY = "0";
        short icon = 0;

        // Each record holds fieldCount fields separated by fieldSeparator
        for (int i = 0; i < this.fieldCount; i++) {
            if (i == this.fieldCount - 1) {
                this.segmentEnd = current.length();
            } else {
                this.segmentEnd = current.indexOf(this.fieldSeparator, this.segmentStart + 1);
            }

            String part = current.substring(this.segmentStart, this.segmentEnd);

            if (i == 0) {
                poiName = part;
            }

            if (i == 1) {
                poiLabel = part;
            }

            if (i == 2) {
                poiInfo = part;
            }
            // Fields 3 and 4 (grid) and 5 and 6 (world) must be numeric. Only a bad field 7 (icon)
            // is tolerated, and it becomes -1.
            if (i == 3) {
                x = Integer.parseInt(part);
            }
            if (i == 4) {
                y = Integer.parseInt(part);
            }
            if (i == 5) {
                worldX = part;
            }
            if (i == 6) {
                worldY = part;
            }
            try {
                if (i == 7) {
                    icon = Short.parseShort(part);
                }
            } catch (NumberFormatException e) {
                icon = -1;
            }
            this.segmentStart = this.segmentEnd + 1;
        }

        // Store POI into results vector
        MapPoint pointOfInterest = new MapPoint(poiName, Integer.parseInt(worldX), Integer.parseInt(worldY), (short) 0, icon, (short) -1);
        pointOfInterest.highlighted = true;
        pointOfInterest.info = poiInfo;

        pointOfInterest.gridY = y;
        pointOfInterest.gridX = x;

        pointOfInterest.subtitle = poiLabel;
        results.addElement(pointOfInterest);

        // Recursively parse remaining segments
        this.parseRouteSegments(segments.substring(separatorIndex + 1, segments.length()));
    }

    private Vector getTileCoordinates(int selectedIndex) {
        int[] tile = null;
        Vector tiles;
        if (selectedIndex == -1) {
            tiles = new Vector();
            if (mapData.level == 3) {
                tile = new int[2];
                tile[0] = mapData.tileY;
                tile[1] = mapData.tileX;

                tiles.addElement(tile);
            } else if (mapData.level == 2) {
                tile = new int[2];


                // Level 2 expands the current tile into its 8x8 children and picks the one under
                // the cursor at 64 px per child. With tileY 3 and cursorY 130, the row is (3-1)*8
                // + 130/64 + 1 = 19, 1-based.
                tile[0] = (mapData.tileY - 1) * 8 + cursorY / 64 + 1;
                tile[1] = (mapData.tileX - 1) * 8 + cursorX / 64 + 1;
                tiles.addElement(tile);
            } else if (mapData.level == 1) {
                int offsetX;
                int offsetY;
                for (offsetY = 0; offsetY < 8; offsetY++) {
                    for (offsetX = 0; offsetX < 8; offsetX++) {
                        tile = new int[2];


                        // Level 1 collects 64 tiles in an 8x8 block around the cursor, starting 32
                        // px up and left and stepping 8 px. For cursorY 100 and offsetY 0, the row
                        // is (100-32)/8 + 1 = 9. This branch returns early; the other branches
                        // fall through to the shared return.
                        tile[0] = (cursorY - 32 + offsetY * 8) / 8 + 1;
                        tile[1] = (cursorX - 32 + offsetX * 8) / 8 + 1;
                        tiles.addElement(tile);
                    }
                }
                return tiles;
            }
        } else {
            // Region grids are looked up 1-based, while the caller passes a 0-based list index.
            // The value -1 is reserved for the cursor-based lookup above.
            selectedIndex++;
            tiles = MapData.loadRegionGrids(selectedIndex);
        }
        return tiles;
    }

    public final void navigateToFavorite(String key) {

        selectedIndex2 = Integer.parseInt(key);
        MapPoint favorite = (MapPoint) results.elementAt(selectedIndex2);

        // The grid is focused before the mode is applied and the view centred, because those steps
        // depend on the loaded level 3 tile.
        focusKind3(favorite.gridX, favorite.gridY);
        if (routeUpdatePending) {
            selectCellAtCursor();
        }

        applyMapMode(1, true);
        //Geçerli ID'ye  göre indis alınıyor
        int index = mapData.indexOf(favorite.name, favorite.worldX, favorite.worldY);
        centerOn(((MapPoint) mapData.pois.elementAt(index)).getX(), ((MapPoint) mapData.pois.elementAt(index)).getY());

        mode = 0;
        needsRedraw = true;
        formStack = null;
        currentForm = null;
        StringUtil.setState(10);
    }

    public final void handleServerResponse(int http, int bytes, String data) {
        String bufferLength;
        // The connection is closed first, so every reply, including a failed one, frees the
        // request thread.
        releaseConnection();
        String sizeLabel = null;
        // Size label in kb with one decimal. totalBytes decides the branch, but the value shown
        // comes from lastLength; for example, 2560 bytes gives 2 and 512/100 = 5, so "2.5".
        if (HttpRequestThread.totalBytes == 0L) {
            bufferLength = "0";
        } else if (HttpRequestThread.totalBytes < 1024L) {
            bufferLength = "1";
        } else {
            sizeLabel = "" + (int) (HttpRequestThread.lastLength % 1024L / 100L);
            bufferLength = (HttpRequestThread.lastLength / 1024L) + "." + sizeLabel;
        }
        String sizeText = new StringBuffer("Alınan Veri: ").append(bufferLength).append(" kb").toString();
        showMessage(sizeText, 3);
        // A negative byte count means the transfer failed. For the route request (14), the pending
        // route state is also cancelled so it is not left half applied.
        if (bytes < 0) { // Alınamadı hatası döndürüldü
            showServerMessage("Veri Alımında Hata Oluştu");
            if (http == 14) {
                cancelRouteRequest();
            }
        } else {
            // Uygulama hatası var mı?
            String errorMsg = "";
            int resultCode;
            // The first character is the result code: 0 means error and 1 means success, with the
            // payload starting at index 2 after the separator. Any other non-numeric first
            // character throws NumberFormatException.
            if ((resultCode = Integer.parseInt(data.substring(0, 1))) == 0) {
                errorMsg = data.substring(2, data.length());
            } else {
                data = data.substring(2, data.length());
            }
            // The flag is cleared on every successful reply. Only a list reply for request 17 sets
            // it again, which makes navigateToFavorite select the cell at the cursor.
            routeUpdatePending = false;
            switch (http) {
                case 10:
                case 11:
                case 12:
                case 17:
                    if (resultCode == 1) {
                        results = null;
                        results = new Vector();
                        parseRouteSegments(data);
                        finishRouteLoad();
                        if (http == 17) {
                            routeUpdatePending = true;
                        }
                    } else {
                        showServerMessage(errorMsg);
                    }
                    break;
                case 13:
                case 18:
                    if (resultCode == 0) {
                        showServerMessage(errorMsg);
                    } else {
                        applyRouteReply(data);
                    }
                    break;
                case 14:
                    if (resultCode == 0) {
                        cancelRouteRequest();

                        showServerMessage(errorMsg);
                    } else {
                        loadRouteData(data);

                        mode = 0;
                        currentScreen = 3;
                        // Take First Point 
                        GridPoint cell = routeParser.findSegments(mapData.level, mapData.tileY, mapData.tileX)[0];
                        centerOn(cell.gridX, cell.gridY);
                        mapData.selectedIndex = 1;
                    }
                    break;
                case 15:
                    // Sorgu Sonucu
                    if (bytes >= 0) {
                        showRouteDetails(data);
                    } else {
                        showServerMessage("Veri Alımında Hata Oluştu");
                    }
                    break;
                case 16:
                    if (resultCode == 0) {
                        showServerMessage(errorMsg);
                    } else {
                        parseLocationReply(data);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs on both the error and the success path, so request cleanup always follows a reply.
        endRequest();
        needsRedraw = true;
        return;
    }

    private void releaseConnection() {
        if (connection != null) {
            connection.closeConnection();
            connection.stopRunning();
            connection = null;
        }
    }

    private void loadRouteData(String response) {
        routeParser = new RouteTable();
        routeParser.parse(response);
        this.mapLayers = routeParser.findSegments(mapData.level, mapData.tileY, mapData.tileX);
    }

    private void parseLocationReply(String response) {
        // Parse response values
        int gridX = Integer.parseInt(StringUtil.getField(response, 1, ';'));
        int gridY = Integer.parseInt(StringUtil.getField(response, 2, ';'));
        int worldX = Integer.parseInt(StringUtil.getField(response, 3, ';'));
        int worldY = Integer.parseInt(StringUtil.getField(response, 4, ';'));
        accuracyMeters = Integer.parseInt(StringUtil.getField(response, 5, ';'));

        // Create current location MapPoint
        currentLocation = new MapPoint("Konumunuz", worldX, worldY, (short) 0, (short) -2, (short) -1);
        currentLocation.selected = true;
        currentLocation.gridX = gridX;
        currentLocation.gridY = gridY;

        // Calculate position within map layers
        int cellX = gridX % 8;
        int cellY = gridY % 8;
        int level3X = (cellY - 1) * 64 + worldX / 8;
        int level3Y = (cellX - 1) * 64 + worldY / 8;

        currentLocation.level3X = level3X;
        currentLocation.level3Y = level3Y;

        int tileX = gridY - 1;
        int tileY = gridX - 1;
        int localX = level3X / 64;
        int localY = level3Y / 64;

        // With the numbers above, tileX 10 and localX 2 give layerX 82, and tileY 9 and localY 1
        // give layerY 73.
        int layerX = tileX * 8 + localX;
        int layerY = tileY * 8 + localY;

        currentLocation.level1X = layerX;
        currentLocation.level1Y = layerY;

        mode = 0;
        focusKind1(1, 1);

        centerOn(layerX, layerY);
        selectGridCell();
        mapData.selectedIndex = 1;

        StringBuffer msgBuilder = new StringBuffer();
        String message = new StringBuffer().append(msgBuilder.append(accuracyMeters).append(" mt hata payıyla konumunuz")).toString();
        showMessage(message, 2);
        return;
    }

    private void showRouteDetails(String info) {
        currentForm = new ListScreen(this, "network", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
        currentForm.addSpacer(10);
        currentForm.addLabel("title", "YOL TARİFİ", -2, true, false);
        currentForm.itemAt(-1).selectable = true;
        currentForm.addSpacer(5);
        currentForm.addLabel("details", info, 2, true, false);
        mode = 1;

        currentForm.requestRedraw();
        needsRedraw = true;
    }

    private void showAddFavorite(MapPoint poi) {
        pendingFavorite = poi;
        currentForm = new ListScreen(this, "addfav", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
        currentForm.addSpacer(10);
        currentForm.addLabel("title", "FAVORİ EKLE", -2, true, false);
        currentForm.itemAt(-1).selectable = true;
        currentForm.addSpacer(15);

        if (poi == null) {
            currentForm.addLabel("point", "Nokta: İşaretçi konumu", -2, true, false);
        } else {
            currentForm.addLabel("point", "Nokta: " + pendingFavorite.name, -2, true, false);
        }
        currentForm.addSpacer(25);
        currentForm.addLabel("text2", "Favori kaydı için isim giriniz:", 15, true, false);
        currentForm.addSpacer(5);
        currentForm.addField("favname", "", 15, Resources.screenWidth / 2, true, 0, 15);
        currentForm.addSpacer(15);
        currentForm.addLink("save", "KAYDET", -2, true, true, (short) -1, null);
        currentForm.selectVisibleItem();
        mode = 1;
        currentForm.requestRedraw();
        needsRedraw = true;
    }

    public final void addFavorite(String name) {
        String favoriteLabel;
        int id;
        int newId;
        int layer;

        short newLayer;

        int worldX;
        int worldY;

        // An empty name and a duplicate name are rejected before the store is opened. The
        // uniqueness check covers the already loaded favorites only.
        if (name.length() == 0) {
            showAlert("Favori ismine en az 1 karakter girmeniz gerekmektedir.", "İsim alanı eksik", 1);
            return;
        } else if (findFavoriteByLabel(name) != null) {
            showAlert("Bu isimde bir Favori kayıtlı. Farklı bir isim giriniz, ya da kayıtlı favoriyi düzenleyiniz", "Kayıtlı Favori Hatası", 1);
            return;
        }
        String favoriteName = name;
        // With no pending POI, the favorite is the cursor on the current tile, stored with icon
        // -3. A POI saved while not on level 3 and not from the server uses the current tile.
        // Otherwise it uses the POI's own level 3 container.
        if (pendingFavorite == null) { // Seçilen pin'i kaydet
            favoriteLabel = "Harita Noktası";
            layer = mapData.level;
            newId = mapData.tileY;
            id = mapData.tileX;
            worldX = cursorX;
            worldY = cursorY;
            newLayer = -3;
        } else { // POI'yi kaydet
            favoriteLabel = pendingFavorite.name;
            newLayer = pendingFavorite.iconIndex;
            if (mapData.level != 3 && !pendingFavorite.highlighted) {
                layer = mapData.level;
                newId = mapData.tileY;
                id = mapData.tileX;
                worldX = pendingFavorite.getX();
                worldY = pendingFavorite.getY();
            } else { // POI'nin bulunduğu kapsayıcıyı kullan
                layer = 3;
                newId = pendingFavorite.gridX;
                id = pendingFavorite.gridY;
                worldX = pendingFavorite.worldX;
                worldY = pendingFavorite.worldY;
            }
        }

        // The record layout is F;name;label;icon;level;gridY-ish;gridX-ish;worldX;worldY.
        // loadFavorites reads fields 1 to 8 back in this same order, so both must change together.
        String serializedData = new StringBuffer("F;").append(favoriteName).append(";").append(favoriteLabel).append(";").append(newLayer).append(";").append(layer).append(";").append(newId).append(";").append(id).append(";").append(worldX).append(";").append(worldY).toString();

        // Kaydı oluştur
        RecordMapStore rstore = new RecordMapStore();
        try {
            rstore.open();
        } catch (Exception e) {
            e.printStackTrace();
            showAlert("Favori Ekleme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        try {
            rstore.addRecord(serializedData);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert("Favori Ekleme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        rstore.close();

        showMessage("Favori eklendi", 2);
        showFavorites();
    }

    public final void deleteFavorite(String key) {
        RecordMapStore rstore = new RecordMapStore();
        try {
            rstore.open();
        } catch (Exception e) {
            e.printStackTrace();
            rstore.close();
            showAlert("Favori silme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        try {
            rstore.deleteRecord(Integer.valueOf(key).intValue());
        } catch (Exception e) {
            e.printStackTrace();
            rstore.close();
            showAlert("Favori silme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        rstore.close();
        showFavorites();
        showMessage("Favori silindi", 2);
    }

    public final void deleteAllFavorites() {
        RecordMapStore rstore = new RecordMapStore();
        try {
            rstore.open();
        } catch (Exception e) {
            e.printStackTrace();
            rstore.close();
            showAlert("Favorileri silme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }

        try {
            // The loop deletes records by the keys of the list loaded last time. It stops at the
            // first failure, so earlier records stay deleted.
            for (int i = 0; i < favorites.size(); i++) {
                rstore.deleteRecord(Integer.valueOf(((FavoriteEntry) favorites.elementAt(i)).key).intValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            rstore.close();
            showAlert("Tüm favorileri silme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        rstore.close();
        showFavorites();
        showMessage("Favoriler silindi", 2);
    }

    private void loadFavorites() {
        Hashtable entries;
        RecordMapStore rstore = new RecordMapStore();
        entries = rstore.getFileEntries();
        rstore.close();
        // favorites stays null when the store returns no entries. Callers test for null before
        // iterating. The Hashtable order, not the insertion order, decides the list order.
        favorites = null;
        if (entries != null) {
            favorites = new Vector();
            Enumeration keys = entries.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                String idStr = key.toString();
                String serializedValue = entries.get(key).toString();
                String label = StringUtil.getField(serializedValue, 1, ';');
                String name = StringUtil.getField(serializedValue, 2, ';');
                // A record whose numeric fields do not parse throws here and aborts the whole
                // load.
                short icon = Short.parseShort(StringUtil.getField(serializedValue, 3, ';'));
                int level = Integer.parseInt(StringUtil.getField(serializedValue, 4, ';'));
                int gridX = Integer.parseInt(StringUtil.getField(serializedValue, 5, ';'));
                int gridY = Integer.parseInt(StringUtil.getField(serializedValue, 6, ';'));
                int worldX = Integer.parseInt(StringUtil.getField(serializedValue, 7, ';'));
                int worldY = Integer.parseInt(StringUtil.getField(serializedValue, 8, ';'));
                FavoriteEntry fav = new FavoriteEntry(name, worldX, worldY, (short) 0, icon, (short) -1);
                fav.gridY = gridY;
                fav.gridX = gridX;
                fav.setLevel(level);
                fav.key = idStr;
                fav.label = label;
                favorites.addElement(fav);
            }

        }
    }

    private void showFavorites() {

        currentForm = new ListScreen(this, "favorites", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
        currentForm.addSpacer(10);
        currentForm.addLabel("title", "FAVORİLERİM", -2, true, false);
        currentForm.addSpacer(10);
        loadFavorites();
        if (favorites != null) {
            currentForm.markLinksStart();
            for (int i = 0; i < favorites.size(); i++) {
                FavoriteEntry fav = (FavoriteEntry) favorites.elementAt(i);
                String num = String.valueOf(i + 1);
                String label = num + "- " + fav.label + ": " + fav.name;
                currentForm.addLink(fav.key, label, 10, true, false, fav.iconIndex, null);

            }
            currentForm.markLinksEnd();
            currentForm.selectVisibleItem();
        }
        mode = 1;

        currentForm.requestRedraw();
        needsRedraw = true;
    }

    public final void showEditFavorite(String key) {
        showEditFavoriteForm(key);
    }

    private void showEditFavoriteForm(String favoriteName) {
        currentForm = new ListScreen(this, "editfavorite", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
        currentForm.addSpacer(10);
        currentForm.addLabel("title", "FAVORİ DÜZENLE", -2, true, false);
        currentForm.itemAt(-1).selectable = true;
        currentForm.addSpacer(20);
        currentForm.addLabel("namelab", "Seçilen Favori: ", 15, true, false);
        // The key is looked up in the loaded favorites, and a key that is not found throws on
        // .label.
        currentForm.addLabel("favname", findFavoriteByName(favoriteName).label, -4, false, false);
        currentForm.addSpacer(15);
        currentForm.addLabel("editlab", "Yeni İsim Giriniz: ", 15, true, false);
        currentForm.addField("newfavname", "", 15, Resources.screenWidth / 2, true, 0, 10);
        currentForm.addSpacer(25);
        currentForm.addLink("save", "KAYDET", -2, true, true, (short) -1, null);
        currentForm.selectVisibleItem();
        mode = 1;
        currentForm.requestRedraw();
        needsRedraw = true;
    }

    public final void renameFavorite(String oldName, String newName) {
        // update record at key
        RecordMapStore rstore = new RecordMapStore();
        try {
            rstore.open();
        } catch (Exception e) {
            e.printStackTrace();
            rstore.close();
            showAlert("Favori düzenleme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        try {
            // The favorite is found by its current label. A missing label throws, and the catch
            // below reports it as an edit failure.
            FavoriteEntry favoriteEntry = findFavoriteByLabel(oldName);
            favoriteEntry.label = newName;
            int key = Integer.valueOf(favoriteEntry.key).intValue();
            String value = favoriteEntry.serialize();
            rstore.updateRecord(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            rstore.close();
            showAlert("Favori düzenleme işlemi gerçekleştirilemedi", "HATA", 1);
            return;
        }
        rstore.close();
        showFavorites();
        showMessage("Favori düzenlendi", 2);

    }

    private FavoriteEntry findFavoriteByName(String favoriteName) {
        for (int k = 0; k < favorites.size(); k++) {
            if (((FavoriteEntry) favorites.elementAt(k)).key.equals(favoriteName)) {
                return (FavoriteEntry) favorites.elementAt(k);
            }
        }
        return null;
    }

    private FavoriteEntry findFavoriteByLabel(String favoriteName) {
        if (favorites == null) {
            return null;
        }
        for (int k = 0; k < favorites.size(); k++) {
            if (((FavoriteEntry) favorites.elementAt(k)).label.equals(favoriteName)) {
                return (FavoriteEntry) favorites.elementAt(k);
            }
        }
        return null;
    }

    public final void goToFavorite(String key) {
        // Enumerate favorites to find matching key
        MapPoint favorite = null;
        for (int i = 0; i < favorites.size(); i++) {
            if (((FavoriteEntry) favorites.elementAt(i)).key.equals(key)) {
                favorite = (FavoriteEntry) favorites.elementAt(i);
                break;
            }
        }
        // A key with no match leaves favorite null, and this line throws.
        String name = favorite.name;

        int kind = favorite.level;
        int newId;
        int id;
        int worldX;

        int worldY;

        newId = favorite.gridX;
        id = favorite.gridY;
        worldX = favorite.getX();
        worldY = favorite.getY();

        // The focus routine is chosen by the stored level. Unknown levels keep the current tile
        // but still centre on the saved point.
        if (kind == 1) {
            focusKind1(newId, id);
        } else if (kind == 2) {
            focusKind2(newId, id);
        } else if (kind == 3) {
            focusKind3(newId, id);
        }

        if (mapData.pois != null) {
            for (int i = 0; i < mapData.pois.size(); i++) {
                if (((MapPoint) mapData.pois.elementAt(i)).name.equals(name) && ((MapPoint) mapData.pois.elementAt(i)).getX() == worldX) {
                    mapData.pois.elementAt(i);
                }
            }
        }

        applyMapMode(1, true);
        centerOn(worldX, worldY);
        mode = 0;
        needsRedraw = true;
        formStack = null;
        currentForm = null;
        StringUtil.setState(10);
    }

    private boolean restoreLastLocation() {
        RecordMapStore rstore = new RecordMapStore();
        lastLocationData = rstore.getLabelEntry();
        rstore.close();
        if (lastLocationData != null) {
            // The last location record is L;level;tileY;tileX;x;y; and is written by
            // saveLastLocation. Field 0 holds the tag.
            int level = Integer.parseInt(StringUtil.getField(lastLocationData, 2, ';'));
            int y = Integer.parseInt(StringUtil.getField(lastLocationData, 3, ';'));
            int x = Integer.parseInt(StringUtil.getField(lastLocationData, 4, ';'));
            int pointX = Integer.parseInt(StringUtil.getField(lastLocationData, 5, ';'));
            int pointY = Integer.parseInt(StringUtil.getField(lastLocationData, 6, ';'));
            if (level == 1) { // Haritada Aç
                focusKind1(1, 1);
            } else if (level == 2) {
                focusKind2(y, x);
            } else if (level == 3) {
                focusKind3(y, x);
            }
            centerOn(pointX, pointY);
            return true;
        } else {
            return false;
        }
    }

    private String getLastLocationId() {
        // This assumes the record id precedes the first ';' in lastLocationData. It throws if
        // there is no ';'.
        return lastLocationData.substring(0, lastLocationData.indexOf(";"));
    }

    private void saveLastLocation() {
        RecordMapStore rstore = new RecordMapStore();
        try {
            rstore.open();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int layer = mapData.level;
        int y;
        y = mapData.tileY;
        int x;
        x = mapData.tileX;
        int worldX = cursorX;
        int worldY = cursorY;
        String data = new StringBuffer("L;").append(layer).append(";").append(y).append(";").append(x).append(";").append(worldX).append(";").append(worldY).append(";").toString();
        // There is one last location record. It is added the first time and updated by id
        // afterwards. Write failures are ignored, so leaving the screen is never blocked.
        if (lastLocationData == null) {
            try {
                rstore.addRecord(data);
            } catch (Exception e) {
            }
        } else {
            try {
                rstore.updateRecord(Integer.valueOf(getLastLocationId()).intValue(), data);
            } catch (Exception e) {
            }
        }
        rstore.close();

        return;
    }
}
