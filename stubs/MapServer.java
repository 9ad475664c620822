/*
 * MapServer: a stand-in for the map server the program calls
 * (http://mobile.example/MobileServer/mobileServer), which cannot be had.
 *
 * Run:  java stubs/MapServer.java [port] [location]      (port defaults to 8088)
 * then start the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>: the request
 * comes in as "GET http://mobile.example/MobileServer/mobileServer?m=<type>_<params> HTTP/1.1".
 * A plain ServerSocket is used because com.sun.net.httpserver answers "400 Bad request URI" when
 * typed search text holds characters such as | or " that the program sends unencoded.
 *
 * The program encodes spaces as %20 and both cases of ş ü ğ ö ç ı/İ as /S /U /G /O /C /I; they are
 * decoded to the upper-case letters, and all text matching folds case and the Turkish letters
 * (ı, i, I, İ all match one another). Replies are UTF-8: "1;<payload>" or "0;<message>".
 *
 * Coordinates: a place is a level 3 cell (row, col, 1-based) and a position x,y (0..511) in it.
 * Internally everything is in level 3 pixels over the whole map (gx = (col-1)*512 + x, likewise gy),
 * and 1 level 3 pixel is taken as 1 metre. A level 2 cell spans 8x8 level 3 cells at 64 px per
 * level 3 cell (1 level 2 px = 8 level 3 px); level 1 is one cell (1,1) of 1024x512 px, 8 px per
 * level 3 cell (1 level 1 px = 64 level 3 px).
 *
 * Types: 10 search by district (district;text;max;)  11 search in a box
 * (text;max;level;tileY;tileX;x1;y1;x2;y2;)  12 category near the cursor
 * (tileY,tileX,cursorX,cursorY;codes;level: places with one of the icon codes within NEAR_METRES
 * of the cursor, nearest first)  17 pharmacies (icon 53) of a district  13 details by the info key
 * of a result  18 details by row;col;x;y;icon;level; (nearest place in that cell with that icon)
 * 14 route and 15 route text between two points "level,row,col,x,y@level,row,col,x,y" (an
 * L-shaped path: east/west first, then north/south)  16 where am I (the location setting).
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class MapServer {

    static final String NO_RESULT = "Aradığınız kriterlere uygun sonuç bulunamadı";
    static final int NEAR_METRES = 1000;   // radius of the type 12 search
    static final int ROUTE_STEP = 32;      // route sample spacing, in level 3 px
    static final int PHARMACY = 53;

    static class Place {
        String id, type, name, street, quarter, district, phone;
        int row, col, x, y, icon;
        int gx() { return (col - 1) * 512 + x; }
        int gy() { return (row - 1) * 512 + y; }
    }

    static List<Place> places = new ArrayList<>();
    static String location;   // reply of type 16: row;col;x;y;accuracy

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        location = (args.length > 1 ? args[1]
                : System.getProperty("mapserver.location", "45;67;300;200;150")).replace(',', ';');
        Path file = Paths.get(System.getProperty("mapserver.places", "stubs/places.txt"));
        if (!Files.exists(file)) file = Paths.get("places.txt");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            Place p = new Place();
            p.id = f[0]; p.row = Integer.parseInt(f[1]); p.col = Integer.parseInt(f[2]);
            p.x = Integer.parseInt(f[3]); p.y = Integer.parseInt(f[4]); p.icon = Integer.parseInt(f[5]);
            p.type = f[6]; p.name = f[7]; p.street = f[8]; p.quarter = f[9]; p.district = f[10]; p.phone = f[11];
            places.add(p);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("MapServer: " + places.size() + " places from " + file + ", listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    // One request per connection: read the request line and headers, answer, close.
    static void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            while (readLine(in).length() > 0) { }   // headers are not needed
            int a = requestLine.indexOf(' '), b = requestLine.lastIndexOf(' ');
            String target = a > 0 && b > a ? requestLine.substring(a + 1, b) : "";
            int m = target.indexOf("?m=");
            int status = 200;
            String body;
            if (m < 0) {
                status = 404;
                body = "0;Bilinmeyen adres";
            } else {
                String request = decode(target.substring(m + 3));
                try {
                    body = answer(request);
                } catch (RuntimeException e) {
                    body = "0;İstek anlaşılamadı";
                }
                System.out.println("request: " + request + "\n  reply: " + body);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                    + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            System.out.println("connection error: " + e);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    // %XX escapes to bytes (read as UTF-8), then /S /U /G /O /C /I to the Turkish capitals.
    static String decode(String raw) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2))) {
                bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        String s = bytes.toString(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int k = i + 1 < s.length() && s.charAt(i) == '/' ? "SUGOCI".indexOf(s.charAt(i + 1)) : -1;
            if (k >= 0) {
                out.append("ŞÜĞÖÇİ".charAt(k));
                i++;
            } else {
                out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    // Lower case with the Turkish letters folded to ASCII, so "KADIKÖY", "kadıköy" and "KADİKOY" match.
    static String fold(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            int k = "ŞşÜüĞğÖöÇçİıI".indexOf(c);
            b.append(k < 0 ? Character.toLowerCase(c) : "ssuuggoocciii".charAt(k));
        }
        return b.toString();
    }

    static String answer(String request) {
        int u = request.indexOf('_');
        int type = Integer.parseInt(request.substring(0, u));
        String params = request.substring(u + 1);
        String[] f = params.split(";", -1);
        List<Place> found = new ArrayList<>();
        switch (type) {
            case 10: {   // district;text;max;
                for (Place p : places)
                    if (inArea(p, f[0]) && matches(p, f[1])) found.add(p);
                return records(found, Integer.parseInt(f[2]));
            }
            case 11: {   // text;max;level;tileY;tileX;x1;y1;x2;y2;
                int level = Integer.parseInt(f[2]), row = Integer.parseInt(f[3]), col = Integer.parseInt(f[4]);
                int[] p1 = toGlobal(level, row, col, Integer.parseInt(f[5]), Integer.parseInt(f[6]));
                int[] p2 = toGlobal(level, row, col, Integer.parseInt(f[7]), Integer.parseInt(f[8]));
                for (Place p : places)
                    if (p.gx() >= p1[0] && p.gx() <= p2[0] && p.gy() >= p1[1] && p.gy() <= p2[1] && matches(p, f[0]))
                        found.add(p);
                return records(found, Integer.parseInt(f[1]));
            }
            case 12: {   // tileY,tileX,cursorX,cursorY;codes;level
                String[] c = f[0].split(",");
                int[] at = toGlobal(Integer.parseInt(f[2].trim()), Integer.parseInt(c[0]), Integer.parseInt(c[1]),
                        Integer.parseInt(c[2]), Integer.parseInt(c[3]));
                List<String> codes = Arrays.asList(f[1].split(","));
                for (Place p : places)
                    if (codes.contains(String.valueOf(p.icon)) && distance(at, p.gx(), p.gy()) <= NEAR_METRES) found.add(p);
                found.sort(Comparator.comparingDouble(p -> distance(at, p.gx(), p.gy())));
                return records(found, 50);
            }
            case 17: {   // district name: every pharmacy of it is "on duty"
                for (Place p : places)
                    if (p.icon == PHARMACY && inArea(p, f[0])) found.add(p);
                return records(found, 50);
            }
            case 13: {   // the info key of a result
                for (Place p : places)
                    if (p.id.equals(f[0].trim())) return "1;" + details(p);
                return "0;Aradığınız yerin ayrıntısı bulunamadı";
            }
            case 18: {   // row;col;x;y;icon;level;   (x,y are level 3 positions in the cell)
                int row = Integer.parseInt(f[0]), col = Integer.parseInt(f[1]), icon = Integer.parseInt(f[4]);
                int[] at = toGlobal(3, row, col, Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                Place best = null;
                for (Place p : places)
                    if (p.row == row && p.col == col && p.icon == icon
                            && (best == null || distance(at, p.gx(), p.gy()) < distance(at, best.gx(), best.gy())))
                        best = p;
                return best == null ? "0;Bu nokta için ayrıntı bilgisi bulunamadı" : "1;" + details(best);
            }
            case 14:
            case 15: {   // level,row,col,x,y@level,row,col,x,y
                String[] ends = params.split("@");
                int[] from = routePoint(ends[0]), to = routePoint(ends[1]);
                if (from[0] == to[0] && from[1] == to[1]) return "0;Başlangıç ve varış noktaları aynı";
                return "1;" + (type == 14 ? route(from, to) : routeText(from, to));
            }
            case 16:
                return "1;" + location;
            default:
                return "0;Bilinmeyen istek türü";
        }
    }

    static boolean inArea(Place p, String area) {
        String a = fold(area);
        return a.equals(fold(p.district)) || a.equals(fold(p.quarter));
    }

    static boolean matches(Place p, String text) {
        String t = fold(text);
        return fold(p.name).contains(t) || fold(p.type).contains(t) || fold(p.street).contains(t);
    }

    // name;label;info;gridX;gridY;worldX;worldY;icon@ ...  (label is shown as "Tür:", so it is the type)
    static String records(List<Place> found, int max) {
        if (found.isEmpty()) return "0;" + NO_RESULT;
        StringBuilder b = new StringBuilder("1;");
        for (Place p : found.subList(0, Math.min(max, found.size())))
            b.append(p.name).append(';').append(p.type).append(';').append(p.id).append(';').append(p.row).append(';')
                    .append(p.col).append(';').append(p.x).append(';').append(p.y).append(';').append(p.icon).append('@');
        return b.toString();
    }

    static String details(Place p) {
        String area = p.quarter.isEmpty() ? p.district : p.quarter + " / " + p.district;
        return p.name + "\nTür: " + p.type + "\nAdres: " + p.street + ", " + area + ", İSTANBUL\nTel: " + p.phone;
    }

    // A point of the cell (row, col) at the given level, in level 3 pixels over the whole map.
    static int[] toGlobal(int level, int row, int col, int x, int y) {
        if (level == 3) return new int[] {(col - 1) * 512 + x, (row - 1) * 512 + y};
        if (level == 2) return new int[] {((col - 1) * 512 + x) * 8, ((row - 1) * 512 + y) * 8};
        return new int[] {x * 64, y * 64};   // level 1: the overview is the single cell 1,1
    }

    // "level,row,col,x,y" as setRoutePoint writes it
    static int[] routePoint(String s) {
        String[] v = s.trim().split(",");
        return toGlobal(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
                Integer.parseInt(v[3]), Integer.parseInt(v[4]));
    }

    static double distance(int[] a, int x, int y) { return Math.hypot(a[0] - x, a[1] - y); }

    // Three groups (levels 1, 2, 3) of "row,col,x,y;" entries joined by '@', plus the one trailing
    // character RouteTable.parse drops. The path is L-shaped (along x to a corner, then along y) and
    // is walked in ROUTE_STEP px samples; a cell's polyline gets the start, corner and end when they
    // lie in it, and, where the path crosses a cell edge, the sample on either side in both cells
    // (so outside 0..511), which makes each cell's line run to its edge.
    static String route(int[] from, int[] to) {
        int[] corner = {to[0], from[1]};
        List<int[]> pts = new ArrayList<>();
        int cornerIndex = 0;
        for (int[][] leg : new int[][][] {{from, corner}, {corner, to}}) {
            int len = Math.abs(leg[1][0] - leg[0][0]) + Math.abs(leg[1][1] - leg[0][1]);
            if (leg[0] == corner) cornerIndex = pts.size();
            for (int d = 0; d < len; d += ROUTE_STEP)
                pts.add(new int[] {leg[0][0] + Integer.signum(leg[1][0] - leg[0][0]) * d,
                        leg[0][1] + Integer.signum(leg[1][1] - leg[0][1]) * d});
        }
        pts.add(to);
        StringBuilder b = new StringBuilder();
        for (int level = 1; level <= 3; level++) {
            int scale = level == 3 ? 1 : level == 2 ? 8 : 64;
            List<String> out = new ArrayList<>();
            int[] prevCell = null, prev = null;
            for (int i = 0; i < pts.size(); i++) {
                int[] p = pts.get(i);
                int[] cell = level == 1 ? new int[] {1, 1}
                        : new int[] {p[1] / scale / 512 + 1, p[0] / scale / 512 + 1};
                if (prevCell != null && !Arrays.equals(cell, prevCell)) {
                    add(out, prevCell, p, scale);
                    add(out, cell, prev, scale);
                }
                if (i == 0 || i == cornerIndex || i == pts.size() - 1) add(out, cell, p, scale);
                prevCell = cell;
                prev = p;
            }
            out.forEach(b::append);
            b.append('@');
        }
        return b.toString();   // ends with '@': the trailing character
    }

    static void add(List<String> out, int[] cell, int[] p, int scale) {
        int size = scale == 64 ? 0 : 512;   // level 1: one cell, no offset
        String e = cell[0] + "," + cell[1] + "," + (p[0] / scale - (cell[1] - 1) * size) + ","
                + (p[1] / scale - (cell[0] - 1) * size) + ";";
        if (out.isEmpty() || !out.get(out.size() - 1).equals(e)) out.add(e);
    }

    static String routeText(int[] from, int[] to) {
        int dx = to[0] - from[0], dy = to[1] - from[1];   // east and south, in metres
        StringBuilder b = new StringBuilder();
        b.append("Başlangıç: ").append(near(from)).append("\nVarış: ").append(near(to)).append('\n');
        int step = 1;
        if (dx != 0) b.append(step++).append(". ").append(dx > 0 ? "Doğu" : "Batı")
                .append(" yönünde ").append(Math.abs(dx)).append(" metre ilerleyin.\n");
        if (dy != 0) b.append(step).append(". ").append(dx != 0 ? "Ardından " : "").append(dy > 0 ? "güney" : "kuzey")
                .append(" yönünde ").append(Math.abs(dy)).append(" metre ilerleyin.\n");
        String[] dirs = {"doğu", "kuzeydoğu", "kuzey", "kuzeybatı", "batı", "güneybatı", "güney", "güneydoğu"};
        int sector = (int) Math.round(Math.atan2(-dy, dx) / (Math.PI / 4));
        b.append("Varış noktanıza ulaştınız.\nToplam yol: ").append(Math.abs(dx) + Math.abs(dy))
                .append(" metre (kuş uçuşu ").append(Math.round(Math.hypot(dx, dy))).append(" metre, ")
                .append(dirs[(sector + 8) % 8]).append(" yönünde).");
        return b.toString();
    }

    // "<nearest place> yakını, <street>" when a place is within 300 m, else the cell.
    static String near(int[] at) {
        Place best = null;
        for (Place p : places)
            if (best == null || distance(at, p.gx(), p.gy()) < distance(at, best.gx(), best.gy())) best = p;
        if (best != null && distance(at, best.gx(), best.gy()) <= 300)
            return best.name + " yakını, " + best.street;
        return "pafta " + (at[1] / 512 + 1) + "-" + (at[0] / 512 + 1);
    }
}
