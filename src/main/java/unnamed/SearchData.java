/*
 * Holds fixed name tables for point-of-interest categories, regions and districts, plus loaders
 * that read bundled resources under /datas. Resource files are read either whole as bytes, for the
 * region grid lists, or as UTF-8 lines, for the semicolon-separated type tables. loadTypeTables
 * reads the first line of the POI and road type files, splits each into a name array, passes both
 * arrays to MapPoint and fills poiTypeCodes in between. poiTypeCodes therefore stays null until
 * loadTypeTables or initPoiTypeCodes has run. loadRegionGrids does not depend on that setup and
 * returns a fresh Vector of two-element int arrays on each call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class SearchData
{
  /**
   * Display names of POI categories; index i here matches entry i of poiTypeCodes, and both have
   * 21 entries.
   */
  public static String[] poiTypeNames = {"Akaryakıt İstasyon", "Alışveriş Merkezi", "Araç Çekilen Otopark", "Araç Kiralama", "ATM", "Çekici", "Dini Tesis", "Durak", "Eczane", "Emniyet", "Hastahane", "İBB Sosyal Tesis", "Jandarma", "Kan Merkezi", "Kargo", "Noter", "Otel", "PTT", "Umumi WC", "Veteriner", "Zabıta"};
  /**
   * One int[] per category, filled by initPoiTypeCodes; a category can map to several numeric
   * codes, so index 0 gives {78, 79}.
   */
  public static Vector poiTypeCodes;
  public static String[] regionNames = {"3.LEVENT", "ACIBADEM", "ADALAR", "AKARETLER", "AKATLAR", "AKSARAY", "ALİBEYKÖY", "ALTINŞEHİR", "ALTUNİZADE", "AMBARLI", "ANADOLU FENERİ", "ANADOLU HİSARI", "ANADOLU KAVAĞI", "ARNAVUTKÖY", "ATAKÖY", "ATAŞEHİR", "AVCILAR", "AYAZAĞA", "AYAZMA", "AYDINLI KÖYÜ", "AYDOS", "BAĞCILAR", "BAHÇELİEVLER", "BAHÇEŞEHİR", "BAKIRKÖY", "BALAT", "BALMUMCU", "BAŞAKŞEHİR", "BAŞIBÜYÜK", "BAYRAMPAŞA", "BEBEK", "BEŞİKTAŞ", "BEŞYOL", "BEYAZIT", "BEYKOZ", "BEYLERBEYİ", "BEYLİKDÜZÜ", "BEYOĞLU", "BOSTANCI", "BOZHANE", "BULGURLU", "BURGAZADA", "BÜYÜK ARMUTLU", "BÜYÜK ÇAMLICA TEPESİ", "BÜYÜK LANGA", "BÜYÜKADA", "BÜYÜKÇEKMECE", "BÜYÜKDERE", "CADDEBOSTAN", "ÇAĞLAYAN", "ÇATALCA", "ÇAVUŞBAŞI", "ÇAYIROVA", "ÇEKMEKÖY", "CELALİYE", "ÇELİKTEPE", "CENDERE", "CENNET", "CERRAHPAŞA", "CEVİZLİBAĞ", "CİHANGİR", "ÇIRPICI", "ÇOBANÇEŞME", "ÇUBUKLU", "ÇUKURBOSTAN", "DAVUTPAŞA", "DENİZKÖŞKLER", "DİKİLİTAŞ", "DIŞ KUMSAL", "DOLAPDERE", "DRAGOS", "EDİRNEKAPI", "ELMALI", "EMİNÖNÜ", "EMİRGAN", "ERENKÖY", "ESENKENT", "ESENLER", "ESENTEPE", "ESENYURT", "ETİLER", "EYÜP", "FATİH", "FENERBAHÇE", "FENERYOLU", "FERİKÖY", "FİKİRTEPE", "FINDIKLI", "FINDIKZADE", "FLORYA", "FULYA", "GALATA", "GAYRETTEPE", "GAZİOSMANPAŞA", "GÖZTEPE", "GÜLSUYU", "GÜLTEPE", "GÜMÜŞSUYU", "GÜMÜŞYAKA", "GÜNEŞLİ", "GÜNEŞTEPE", "GÜNGÖREN", "GÜNGÖREN-SANAYİ SİTESİ", "GÜRPINAR", "HALICIOĞLU", "HALKALI", "HALKALI TOPLU KONUTLARI 1-2.ETAP", "HALKALI TOPLU KONUTLARI 3.ETAP", "HARAMİDERE", "HARBİYE", "HASANPAŞA", "HASEKİ", "HASKÖY", "HAVAALANI", "HAZNEDAR", "HEYBELİADA", "HİSARÜSTÜ-REŞİTPAŞA", "HORHOR", "İÇ KUMSAL", "İÇERENKÖY", "İDEALTEPE", "İKİTELLİ", "İNCİRLİ", "İSTİNYE", "KABATAŞ", "KADIKÖY", "KAĞITHANE", "KAMİLOBA", "KANARYA", "KANDİLLİ", "KANLICA", "KARAKÖY", "KARTAL", "KARTALTEPE", "KASIMPAŞA", "KAVACIK", "KAYIŞDAĞI", "KAZLIÇEŞME", "KEFELİKÖY", "KINALIADA", "KIRAÇ", "KİREÇBURNU", "KISIKLI", "KIZTAŞI", "KOCAMUSTAFAPAŞA", "KOŞUYOLU", "KOZYATAĞI", "KÜÇÜK ARMUTLU", "KÜÇÜK AYASOFYA", "KÜÇÜK ÇAMLICA", "KÜÇÜK LANGA", "KÜÇÜKBAKKALKÖY", "KÜÇÜKÇEKMECE", "KÜÇÜKSU", "KÜÇÜKYALI", "KULAKSIZ", "KUMBURGAZ", "KUMKAPI", "KURTKÖY", "KURTULUŞ", "KURUÇEŞME", "KUZGUNCUK", "LALELİ", "LEVAZIM", "MAHMUT ŞEVKET PAŞA", "MAHMUTBEY", "MALTEPE", "MASLAK", "MECİDİYEKÖY", "MENEKŞE", "MERCAN", "MERTER", "MİMARSİNAN", "MODA", "MURATPAŞA", "NAKKAŞTEPE", "NİŞANCA", "ÖMERLİ", "ORHANLI", "ÖRNEKTEPE", "ORTAKÖY", "OSMANBEY", "OSMANİYE", "PAŞABAHÇE", "PENDİK", "POLİGON", "POLONEZKÖY", "PTT EVLERİ", "RAHMANLAR", "RAMİ", "RİVA", "RUMELİ KAVAĞI", "RUMELİHİSARI", "SAHRAYICEDİD", "SALACAK", "SAMANDIRA", "SAMATYA", "SANAYİ MAHALLESİ", "SANCAKTEPE", "SARAYBURNU", "SARIGAZİ", "SARIYER", "ŞEHZADEBAŞI", "SELİMİYE", "SELİMPAŞA", "ŞEYHLİ", "SEYRANTEPE", "ŞİLE", "SİLİVRİ", "ŞİRİNEVLER", "SİRKECİ", "ŞİŞHANE", "ŞİŞLİ", "SOFULAR", "SOĞANLI", "SUADİYE", "SÜLEYMANİYE", "SULTANAHMET", "SULTANBEYLİ", "SULTANGAZİ", "SÜTLÜCE", "TAHTAKALE", "TAKSİM", "TARABYA", "TEPEBAŞI", "TEPEÖREN", "TEŞVİKİYE", "TOPÇULAR", "TOPHANE", "TOPKAPI-MALTEPE", "TOZKOPARAN", "TUZLA", "ULUS", "ÜMRANİYE", "ÜNALAN", "UNKAPANI", "ÜSKÜDAR", "VANİKÖY", "VEFA", "VELİEFENDİ", "VEZNECİLER", "YAKACIK", "YAKUPLU", "YARIMBURGAZ", "YAYLA", "YEDİKULE", "YEDİKULE-BELGRADKAPI", "YENİ LEVENT", "YENİ SAHRA", "YENİBOSNA", "YENİKAPI", "YENİKÖY", "YENİMAHALLE", "YENİSAHRA", "YEŞİLKÖY", "YEŞİLYURT", "ZEYTİNBURNU", "ZEYTİNLİK", "ZUHURATBABA"};
  public static String[] districtNames = {"ADALAR", "ARNAVUTKÖY", "ATAŞEHİR", "AVCILAR", "BAĞCILAR", "BAHÇELİEVLER", "BAKIRKÖY", "BAŞAKŞEHİR", "BAYRAMPAŞA", "BEŞİKTAŞ", "BEYKOZ", "BEYLİKDÜZÜ", "BEYOĞLU", "BÜYÜKÇEKMECE", "ÇATALCA", "ÇEKMEKÖY", "ESENLER", "ESENYURT", "EYÜP", "FATİH", "GAZİOSMANPAŞA", "GÜNGÖREN", "KADIKÖY", "KAĞITHANE", "KARTAL", "KÜÇÜKÇEKMECE", "MALTEPE", "PENDİK", "SANCAKTEPE", "SARIYER", "SİLİVRİ", "SULTANBEYLİ", "SULTANGAZİ", "ŞİLE", "ŞİŞLİ", "TUZLA", "ÜMRANİYE", "ÜSKÜDAR", "ZEYTİNBURNU"};

  /**
   * Builds a new Vector on every call, so repeated calls replace the codes rather than append to
   * them.
   */
  public static void initPoiTypeCodes()
  {
    // Row order must stay aligned with poiTypeNames; inserting or removing a row would shift every
    // later category onto the wrong codes.
    int[][] typeCodes = { { 78, 79 }, { 63 }, { 11 }, { 9 }, { 5 }, { 10 }, { 12, 14, 16, 88 }, { 80, 82, 83, 84, 119, 120, 121, 122 }, { 53 }, { 46, 47 }, { 54, 55, 56, 57, 58, 59 }, { 123 }, { 87 }, { 103 }, { 6 }, { 66 }, { 67, 68 }, { 43, 96 }, { 7 }, { 8 }, { 111, 112 } };

    poiTypeCodes = new Vector();
    for (int i = 0; i < typeCodes.length; i++)
      poiTypeCodes.addElement(typeCodes[i]);
  }

  /**
   * Reads /datas/region_grids_<rid>.dat and parses its comma-separated integers into consecutive
   * pairs, each stored as a new int[2]; rid 5 reads region_grids_5.dat.
   */
  public static Vector loadRegionGrids(int rid) {
    String secondValue = null;
    System.out.println(new StringBuffer().append("reading region_grids_").append(rid).append(".dat ...").toString());
    // The bytes are decoded with the platform default charset, which covers ASCII digits and
    // commas.
    String gridData = new String(readResourceBytes(new StringBuffer().append("/datas/region_grids_").append(rid).append(".dat").toString())); 

    // An empty firstValue means the parser is waiting for the first number of a pair; sPos is the
    // index of the last comma seen, so -1 makes the first field start at index 0.
    String firstValue = "";
    int sPos = -1;
    int ePos = 0;
    int[] grid = null;
    Vector grids = new Vector();

    // the file holds comma-separated integers, read as consecutive pairs
    for (int i = 0; i < gridData.length(); i++) {
      // A comma in the final position is not handled here; it falls through to the end-of-data
      // branch below.
      if ((gridData.charAt(i) == ',') && (i != gridData.length() - 1))
      {
        // First number of a pair: it is stored and the parser waits for the second.
        if (firstValue.equals("")) {
          firstValue = gridData.substring(sPos + 1, i);
        } else {
          ePos = i;
          secondValue = gridData.substring(sPos + 1, ePos);
          grid = new int[2];
          grid[0] = Integer.parseInt(firstValue);
          grid[1] = Integer.parseInt(secondValue);
          grids.addElement(grid);
          firstValue = "";
        }
        // Every comma, whether it closed the first or the second value, becomes the start boundary
        // for the next field.
        sPos = i;
      } else if (i == gridData.length() - 1)
      {
        ePos = i;
        secondValue = gridData.substring(sPos + 1, ePos);
        grid = new int[2];
        grid[0] = Integer.parseInt(firstValue);
        grid[1] = Integer.parseInt(secondValue);
        grids.addElement(grid);
        firstValue = "";
      }
    }
    return grids;
  }
  

  /**
   * Returns the whole classpath resource as a byte array, or null when the resource is absent or
   * an IOException occurs.
   */
  private static byte[] readResourceBytes(String fileName) {
      byte[] data = null;
      java.io.InputStream in = null;
      try {
          in = SearchData.class.getResourceAsStream(fileName);
          if (in == null)
              return null;
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // Copies one byte per read call until the stream reports end of data with -1.
          for (int b = in.read(); b != -1; b = in.read())
              out.write(b);
          in.close();
          data = out.toByteArray();
      } catch (IOException e) {
          System.out.println(e.toString());
          e.printStackTrace();
          return null;
      }
      return data;
  }

  
  /**
   * Reads a classpath resource as UTF-8 text and returns its non-empty lines, with line breaks
   * given as \n, \r or \r\n.
   */
  private static String[] readResourceLines(String fileName)
  {
    java.io.InputStream in = SearchData.class.getResourceAsStream(fileName);

    InputStreamReader isr = null;
    try 
    {
      // When the resource is missing, in is null, so this constructor throws and the general catch
      // below logs the error and returns null.
      isr = new InputStreamReader(in, "UTF-8");
    
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    } catch (Exception e1) {
      StringUtil.log(new StringBuffer("e1 ex: ").append(e1.toString()).toString(), 0);
      return null;
    }
    if (in == null)
      return null;
    StringBuffer tempBuf = new StringBuffer();
    Vector allLines = new Vector();
    
    try {
      int c;
      while ((c = isr.read()) != -1) {
        char curChar = (char)c;
        // Either break character ends the current line; because an empty buffer is never added, a
        // \r\n pair or a blank line produces no empty entry.
        if ((curChar == '\n') || (curChar == '\r'))
        {
          String str = tempBuf.toString();
          if (str.length() != 0) {
            allLines.addElement(str);
            tempBuf.delete(0, tempBuf.length());
          }
        } else {
          tempBuf.append(curChar);
        }
      }
      // Keeps a last line that has no trailing line break.
      if (tempBuf.length() != 0)
        allLines.addElement(tempBuf.toString());
      in.close();
    } catch (IOException ex) {
      // After a read error the lines collected so far are still returned.
      StringUtil.log(new StringBuffer("io exception while reading file: ").append(ex.toString()).toString(), 0);
      ex.printStackTrace();
    }

    String[] rs = new String[allLines.size()];
    allLines.copyInto(rs);
    
    return rs;
  }

  /**
   * Only the first line of each type file is used; each line holds all names of its table.
   */
  public static void loadTypeTables() {
    String[] poiLines = readResourceLines("/datas/poitypes.dat");
    String[] roadLines = readResourceLines("/datas/roadtypes.dat");
    
    String poiLine = poiLines[0];
    String roadLine = roadLines[0];
    
    Vector poiTypes = new Vector();
    Vector roadTypes = new Vector();
    int sPos = 0;
    int ePos = 0;
    // Only text terminated by ';' becomes a name, so anything after the last ';' is dropped:
    // "A;B;" gives {"A","B"}, while "A;B" gives {"A"}.
    for (int i = 0; i < poiLine.length(); i++) {
      if (poiLine.charAt(i) == ';') {
        ePos = i;
        poiTypes.addElement(poiLine.substring(sPos, ePos));
        sPos = ePos + 1;
      } 
    }
    sPos = 0;
    ePos = 0;
    // Road names are split on ';', and the last character also closes the final name, so "X;Y"
    // gives {"X","Y"} without a trailing separator; a line ending in ';' would keep that ';' in
    // its last name.
    for (int i = 0; i < roadLine.length(); i++) {
      if ((roadLine.charAt(i) == ';') || (i == roadLine.length() - 1)) {
        // At the last index the substring runs to the end of the line, so the final character
        // stays in the name.
        if (i == roadLine.length() - 1) {
          ePos = roadLine.length();
          roadTypes.addElement(roadLine.substring(sPos, ePos));
          
        } else {
          ePos = i;
          roadTypes.addElement(roadLine.substring(sPos, ePos));
        }
        sPos = ePos + 1;
      }
    }
    
    // Both arrays are sized from their vectors and keep the names in file order.
    String[] poiNames = new String[poiTypes.size()];
    poiTypes.copyInto(poiNames);
    
    String[] roadNames = new String[roadTypes.size()];
    roadTypes.copyInto(roadNames);
    
    MapPoint.setPoiNames(poiNames);
    
    initPoiTypeCodes();
    
    MapPoint.setRoadNames(roadNames);
  }
}
