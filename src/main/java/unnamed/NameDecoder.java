/*
 * Decodes a bit-packed resource of place names for one map grid cell into an array of MapPoint
 * objects. loadNames reads the resource for a level and grid position and expands its bytes into a
 * string of '0' and '1' characters. It then runs decodeSection for sections 0, 1 and 2 in that
 * order, and all of them advance the shared bitPos cursor over the shared bitData. Each section
 * holds a 3-bit coordinate mode followed by entries, and ends with a run of nine ones. Each entry
 * carries coordinates, flag bits, a type or suffix field, and a name spelled from 6-bit codes that
 * select either an alphabet character or a word from that section's dictionary; the decoded points
 * collect in the entries vector.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Instances keep decoding state in fields. Each loadNames call overwrites bitData, bitPos, entries
 * and the public grid fields, so interleaved calls on one instance would share one cursor.
 */
public final class NameDecoder {
    /**
     * The position of a character here is its 6-bit code. Codes from this string's length up to 62
     * are dictionary word codes, and code 63 is the word-end marker.
     */
    public static String alphabet = "0123456789ABCÇDEFGĞHIİJKLMNOÖPQRSŞTUÜVYZ()-. ";
    /**
     * Dictionary for section 0 names, indexed by priFactor * (63 - alphabet length) + secIndex as
     * computed in decodeEntry, so the position of each entry is significant.
     */
    private static String[] wordsSection0 = {
            "KARANFİL", "ŞEHİT", "MENEKŞE", "CAMİ", "EFENDİ", "PAPATYA", "PAŞA", "ÇEŞME",
            "YILDIZ", "YILDIRIM", "ÇİĞDEM", "ÇINAR", "MANOLYA", "KANARYA", "SÜMBÜL",
            "YASEMİN", "MEHMET", "LALE", "ZAMBAK", "GELİNCİK", "BÜLBÜL", "AKASYA",
            "ÇEŞMESİ", "IHLAMUR", "SULTAN", "ÇİMEN", "GÜVERCİN", "LEYLAK", "ÇİÇEK",
            "BAHAR", "AYDIN", "ŞAHİN", "YILMAZ", "KARADENİZ", "KARDELEN", "MURAT",
            "CEYLAN", "AHMET", "KARTAL", "YAVUZ", "PINAR", "KIRLANGIÇ", "HÜSEYİN",
            "BEGONYA", "BAHÇE", "OKUL", "SELVİ", "SARMAŞIK", "YOLU", "DOĞAN",
            "MEKTEBİ", "ORKİDE", "BARBAROS", "YEŞİL", "ZÜMRÜT", "DENİZ", "BOSTAN",
            "ÇAĞLAYAN", "YENİ", "HANIMELİ", "İBRAHİM", "KÜÇÜK", "CAMİİ", "DERE",
            "HASAN", "MEKTEP", "MEZARLIK", "MEHTAP", "HACI", "BARIŞ", "NERGİS",
            "ARALIĞI", "NİLÜFER", "GÜVEN", "YONCA", "SARDUNYA", "GÜL", "BAŞAK",
            "ÇİÇEĞİ", "ÇELEBİ", "FİDAN", "ÇAMLIK", "ZAFER", "FİLİZ", "BESTEKAR",
            "ARKASI", "SAKARYA", "ŞİRİN", "ÇAYIR", "DERYA", "MERCAN", "KASIMPATI",
            "ŞAFAK", "REİS", "KAPTAN", "KAHRAMAN", "FATİH", "SERÇE", "KUMRU", "GONCA",
            "DEĞİRMEN", "BAYIR", "YOKUŞU", "MELTEM", "YAYLA", "GÜMÜŞ", "ULUBATLI",
            "KEMAL", "DİLEK", "BEY", "BAYRAM", "YUNUS", "YAPRAK", "YALÇIN", "GAZİ",
            "MUSTAFA", "SÖĞÜT", "ŞİMŞEK", "MEYDANI", "ÖZLEM", "ÖZGÜR", "MUHTAR",
            "MİMOZA", "KIZILIRMAK", "BAYRAKTAR", "ÇİFTLİK", "OSMAN", "AÇELYA",
            "ŞAİR", "TAŞOCAĞI", "HÜRRİYET", "HUZUR", "GÜLİSTAN", "YENİYOL", "SANCAK",
            "ERGUVAN", "POYRAZ", "BOSTANI", "SİNAN", "GÜLER", "FIRIN", "DEMİR",
            "ÖZTÜRK", "KARACA", "BAĞLAR", "ORTANCA", "MEVLANA", "MARTI", "HİLAL",
            "KAYA", "GÜNEŞ", "DEFNE", "BAHÇELİ", "KEKLİK", "GÜNEY", "ÇİLEK", "FIRAT",
            "BULUT", "BADEM", "ARDIÇ", "KAVAKLI", "BILDIRCIN", "BAHADIR", "MERİÇ",
            "KİRAZ", "DEREBOYU", "ASLAN", "ALİ", "SALKIM", "MERDİVENLİ", "DUMLUPINAR", "BİRLİK", "ARALIK", "MUTLU", "CİHAN", "MEHMETÇİK", "KARDEŞLER", "YAKUT", "TOMURCUK", "PEHLİVAN", "KILIÇ", "HAMAMI", "EVREN", "ERDEM", "BAYRAK", "ÇINARLI", "PALMİYE", "KELEBEK", "KARAKOL", "KAMELYA", "FULYA", "ENGİN", "SÜLEYMAN", "SEDEF", "MERDİVEN", "IŞIK", "FESLEĞEN", "KESTANE", "BAŞARAN", "ŞHT.", "ÇAKMAK", "KÜLTÜR", "EMRE", "ATMACA", "ÇELİK", "TEPE", "ZEYTİN", "YAĞMUR", "UĞUR", "SARAY", "NERGİZ", "MESCİT", "GÜNAYDIN", "DEMET", "CENGİZ", "YÜKSEL", "RÜZGAR", "GÜRBÜZ", "CEYHAN", "KUBİLAY", "SEVGİ", "RÜZGARLI", "KIZILCIK", "HAMAM", "ELMAS", "ALTIN", "TURGUT", "MAHMUT",
            "HARMAN", "VİŞNE", "HANIM", "KUYU", "KARADUT", "ESEN", "BEREKET", "ÇAĞLAR", "NEŞE",
            "MİNE", "HAKAN", "GÜLBAHÇE", "BİLLUR", "BAYIRI", "AYAZMA", "ÇETİN", "YEŞİLTEPE", "TURNA", "TAYYARECİ",
            "MODABAG", "LAVANTA", "KAVAK", "GÜZEL", "ERCİYES", "ARMAĞAN", "AKINCILAR", "AKDENİZ",
            "TUNA", "SÖNMEZ", "KESKİN", "DERESİ", "KIVILCIM", "KADER", "IRMAK", "GÜNES", "FISTIKLI",
            "FUNDA", "DAMLA", "ABDULLAH", "MEŞE", "MARMARA", "KÖKNAR", "KİRAZLI", "FINDIK", "BURÇAK",
            "BAKKAL", "SELİM", "MOLLA", "UFUK", "SAMANYOLU", "ONUR", "KARABEKİR", "DEĞİRMENİ",
            "ÇALIŞKAN", "TEVFİK", "SERHAT", "SEHER", "REYHAN", "MELEK", "KURTULUŞ", "HİSAR", "GAMZE",
            "ESKİ", "AYÇİÇEĞİ", "AYDINLIK", "AKARSU", "OĞUZHAN", "KÖROĞLU", "KARAMAN", "ERENLER",
            "EMEK", "PETEK", "CANAN", "BÜYÜK", "BİLGE", "ÇAĞDAŞ", "VEYSEL", "SEVİNÇ", "SAĞLIK",
            "MEDRESESİ", "ÖZDEMİR", "ÖNDER", "YUSUF", "YEŞİLOVA", "GİRNE", "ERTUĞRUL", "DEMİRCİ",
            "AYDINLAR", "ANADOLU", "ÖMÜR", "VOLKAN", "SANCAKTEPE", "LEVENT", "KISMET", "KINALI",
            "ORHAN", "NARİN", "KAMER", "HIZIR", "FERAH", "DİCLE", "UMUT", "ELİF", "YAKAMOZ",
            "SÖĞÜTLÜ", "ŞELALE", "ŞEKER", "ŞAHİNLER", "ÇAĞLA", "ÇAM", "ZAKKUM", "TURAN", "TEKİN",
            "PORTAKAL"
    };

    /**
     * Word table for section 1. It is indexed the same way as wordsSection0, and the position of
     * each entry is significant.
     */
    private static String[] wordsSection1 = {
            "SK", "CD", "YOLU", "KARADENİZ", "GÖLÜ", "ÇK", "MARMARA", "İSTANBUL",
            "BARAJ", "TERKOS", "BULVARI", "DENİZİ", "KARAYOLU", "BOĞAZI", "ATATÜRK",
            "ÖMERLİ", "BÜYÜKÇEKMECE", "KAVŞAĞI", "SAZLIDERE", "BAĞLANTI", "CUMHURİYET",
            "SİTESİ", "KARANFİL", "KÜÇÜKÇEKMECE", "MEHMET", "ŞEHİT", "ARALIĞI",
            "MENEKŞE", "SULTAN", "PAŞA", "YILDIRIM",
            "EFENDİ", "YASSIÖREN-HADIMKÖY-BÜYÜKÇEKMECE", "CAMİ", "BARBAROS", "FATİH", "YILDIZ",
            "PAPATYA", "ÇEŞME", "D-100", "KÖPRÜLÜ", "AHMET", "KANARYA", "HÜRRİYET",
            "ÇİĞDEM", "ÇAKMAK", "MANOLYA", "MEZARLIK", "ÇINAR", "KEMAL", "YOKUŞU",
            "KEMERBURGAZ", "ÇİFTLİK", "OTOYOLU", "YAVUZ", "ISTANBUL", "YASEMİN",
            "IHLAMUR", "SİNAN", "SÜMBÜL", "ESKİ", "ÇEŞMESİ", "GELİNCİK", "KARABEKİR",
            "ZAMBAK", "GAZİ", "BÜLBÜL", "AKASYA", "HASAN", "DARLIK", "MUSTAFA",
            "ASFALTI", "ÇAMLIK", "MURAT", "GÜVERCİN", "OKUL", "ÇİÇEK", "LALE",
            "ÇİMEN", "FEVZİ", "ŞAHİN", "YILMAZ", "DEREBOYU", "BAHAR",
            "LEYLAK", "BÜYÜKDERE", "MEVLANA", "İNÖNÜ", "KARTAL", "AYDIN", "SAKARYA",
            "PINAR", "DOĞAN", "ANKARA", "YUNUS", "OSMAN", "KARDELEN", "HÜSEYİN",
            "BÜYÜKÇAVUŞLU-DEĞİRMENKÖY", "SELVİ", "KÜÇÜK", "BAHÇE", "YEŞİL", "CEYLAN",
            "DERE", "TURGUT", "ORKİDE", "BOSTAN", "SANAYİ", "CENGİZ", "YENİ",
            "MİMAR", "HANIMELİ", "HACI", "BAĞLAR", "ZÜMRÜT", "YANYOL",
            "İBRAHİM", "MEKTEBİ", "SARMAŞIK", "KIRLANGIÇ", "DENİZ", "BEGONYA",
            "ÇİÇEĞİ", "MERCAN", "IHSANİYE-TAYAKADIN", "MENDERES", "MAHMUTBEY",
            "DUMLUPINAR", "ÇELEBİ", "ÇAĞLAYAN", "ZAFER", "CAMİİ", "AYAZMA",
            "HAVALİMANI", "MEHTAP", "BAŞAK", "MEKTEP", "BÜYÜKÇEKMECE-ESKİCE-KARAAĞAÇ",
            "ANADOLU", "FABRİKASI", "YAYLA", "ULUBATLI", "EVLERİ", "TAŞOCAĞI",
            "MEHMETÇİK", "DEĞİRMEN", "ALİBEYKÖY", "NERGİS", "REİS", "YONCA",
            "YEŞİLBAYIR-NAKKAŞ", "SELİM", "KAVAKLI", "BEYAZIT", "BAĞDAT", "BARIŞ",
            "ARKASI", "ALTINŞEHİR", "MALAZGİRT", "NİLÜFER", "ÇAYIR", "SARDUNYA",
            "GÜL", "VEYSEL", "GÜNEY", "MEYDANI", "FİDAN", "DERYA", "ÇİLİNGİR-YASSIÖREN",
            "GÜVEN", "FİLİZ", "FABRİKA", "BİRLİK", "AKDENİZ", "EMRE", "ISTİKLAL",
            "GONCA", "BESTEKAR", "(KAPALI)", "ŞİLE", "MUHTAR", "KAHVECİ", "GERME-KIZILCAALİ",
            "BAYRAKTAR", "BAHÇEKÖY", "POYRAZ", "BEY", "BAYIRI", "SÖĞÜT", "EVREN",
            "AKİF", "ÇAMLICA", "ŞİRİN", "MELTEM", "KAHRAMAN", "FIRAT", "ADNAN",
            "KASIMPATI", "ŞAFAK", "GÜMÜŞ", "BAYIR", "KAPTAN", "SERÇE", "GÜNEŞ", "DİLEK",
            "ALİ", "YOL", "YAPRAK", "YALÇIN", "HAVAALANI", "YENİYOL", "ERSOY", "ERGUVAN",
            "ŞAİR", "SÜLEYMAN", "KURTKÖY-ÖMERLİ", "KUMRU", "BAYRAM", "KAZIM", "HİLAL",
            "HUZUR", "ANADOLUFENERİ", "SAHİL", "GÜLİSTAN", "BOĞAZİÇİ", "KUBİLAY", "ŞİMŞEK",
            "MİTHATPAŞA", "MİMOZA", "ARNAVUTKÖY", "VİLLALARI", "ÖZGÜR", "VATAN", "TEM",
            "PALMİYE", "ORTANCA", "KAYABAŞI", "HALKALI", "DURSUNKÖY-BAKLALI", "DEMİR",
            "AÇELYA", "ORHAN", "FENER", "BÜYÜK", "KIZILIRMAK", "KARACA", "EDİRNE",
            "DERESİ", "DAMAMANDRA-SİNEKLİ", "DAVUTPAŞA", "BOSTANI", "ÖZLEM", "HADIMKÖY",
            "DEFNE", "ÖZTÜRK", "MİLLET", "ELMALI", "NAMIK", "KARACAKÖYÜ-GÜMÜSPINAR",
            "FULYA", "ARDIÇ", "RUMELİFENERİ", "HADIMKÖY-SAZLIBOSNA", "GÜMÜŞPINAR-AYDINLAR",
            "YEŞİLKÖY", "TEVFİK", "MARTI", "KIBRIS", "KAYA", "FIRIN", "BOSTANCI", "BILDIRCIN",
            "UĞUR", "ÇETİN", "SARAY", "HATBOYU", "HANIM", "GAZİOSMANPAŞA", "SANCAK", "TOPEL",
            "KARAAĞAÇ", "ANAFARTALAR", "SAMANYOLU", "MERDİVENLİ", "HARAÇÇI-SAZLIBOSNA",
            "BALABAN", "KILIÇ", "MERİÇ", "MERDİVEN", "KURTULUŞ", "GÜLER", "ENGİN", "BAYRAK",
            "KÖROĞLU", "BAHÇELİ", "ŞHT.", "TUNA", "SAMANDIRA", "KARDEŞLER", "ORMAN", "GİRNE",
            "BADEM", "AKŞEMSETTİN", "SİLAHTARAĞA-KAGİTHANE", "SALKIM", "KİLYOS", "KEKLİK",
            "HAMAMI", "DEMİRCİLER", "ÜSKÜDAR", "SEDEF", "KİRAZ", "ERTUĞRUL", "CİHAN", "BULUT",
            "REYHAN", "MAHMUT", "KÜLTÜR", "ÇİLEK", "YAKUT", "TALATPAŞA", "OSMANGAZİ", "HAMAM",
            "DEMOKRASİ", "KELEBEK", "BAHADIR", "ALİPAŞA", "İSTİKLAL", "ÖRCÜNLÜ-NAKKAS", "TOMURCUK",
            "PEHLİVAN", "MUTLU", "GÜNAYDIN", "GÜMÜŞPINAR-IHSNİYE", "CEBECİ", "BEYKOZ", "BEKİRLİ-AKÖREN", "ASLAN",
            "IŞIK", "ÇELİK", "KAVAK"
    };

    /**
     * Word table for section 2. It is indexed the same way as wordsSection0, and the position of
     * each entry is significant.
     */
    private static String[] wordsSection2 = {
            "SÜPERMARKET", "HİPERMARKET", "OTOPARKI", "OTOPARK", "MARKET", "HOTEL",
            "ARNAVUTKÖY", "SİLİVRİ", "MERKEZİ", "HASTANESİ", "ÖZEL", "İSTANBUL",
            "MÜDÜRLÜĞÜ", "TAKSİ", "ANADOLU", "ÇATALCA", "MERKEZ", "ÜNİVERSİTESİ",
            "MARKETLERİ", "MAHALLESİ", "MESLEK", "SÜPER", "KARAKOLU", "TÜRBESİ",
            "BÜYÜKÇEKMECE", "KÜTÜPHANESİ", "BELEDİYESİ", "KONSOLOSLUĞU", "SULTAN",
            "CAMİİ", "POLİKLİNİĞİ", "GAZİOSMANPAŞA", "BAŞKONSOLOSLUĞU", "MEHMET",
            "BAKIRKÖY", "KÜLTÜR", "UCUZLUK", "PAŞA", "KÖYÜ", "ÇEŞMESİ", "KADIKÖY",
            "YIKAMA", "CUMHURİYET", "BEYOĞLU", "GALERİSİ", "BAHÇELİEVLER",
            "ARAŞTIRMA", "OTEL", "CADDESİ", "BAŞAKŞEHİR", "FAKÜLTESİ", "LİSESİ",
            "EĞİTİM", "SARIYER", "MUSTAFA", "ÜMRANİYE", "FATİH", "BAYRAMPAŞA",
            "ÜSKÜDAR", "SANAT", "KARTAL", "EFENDİ", "BEŞİKTAŞ", "TİCARET",
            "AVCILAR", "AÇIK", "PENDİK", "ATATÜRK", "ÇAVUŞBAŞI", "DAİRESİ",
            "YALISI", "DİYALİZ", "SAMANDIRA", "KÜÇÜKÇEKMECE", "KARDEŞLER",
            "BAĞCILAR", "AHMET", "EMNİYET", "BİNASI", "ZEYTİNBURNU", "MALTEPE",
            "ÇEKMEKÖY", "ŞEFLİĞİ", "TEKNİK", "AKŞEMSETTİN", "BEYKOZ", "CUMHURİYETİ",
            "KARABEKİR", "BAHÇEŞEHİR", "ERMENİ", "YENİ", "DİA-SA", "MARMARA", "HACI",
            "BİM", "SULTANBEYLİ", "EYÜP", "AMİRLİĞİ", "HİPER", "MEVLANA", "İBRAHİM",
            "SUPERMARKET", "BİZİM", "ENDÜSTRİ", "BOSTANCI", "HİPERMARKETLERİ",
            "SELİMPAŞA", "MÜZESİ", "HÜSEYİN", "HİZMET", "KEMAL", "KAĞITHANE",
            "HASTALIKLARI", "BİRLİK", "HALKALI", "ÇAKMAK", "YILDIZ", "VERGİ",
            "KÜÇÜKBAKKALKÖY", "TESİSLERİ", "SAĞLIK", "SİNAN", "GÜRPINAR", "ÇELEBİ",
            "DEVLET", "ESENLER", "SÜLEYMAN", "POLİS", "KUMBURGAZ", "HATUN", "HASAN",
            "İGDAŞ", "TUZLA", "GÜMÜŞYAKA", "ŞİŞLİ", "YEŞİLKÖY", "VAKFI", "GÜNGÖREN",
            "FAHRİ", "YENİBOSNA", "SARIGAZİ", "BEYAZIT", "YENİDOĞAN", "İSİMSİZ",
            "MAHMUT", "YAVUZ", "ÖĞRETMEN", "YILDIRIM", "SANAYİ", "BAŞIBÜYÜK", "ŞİLE",
            "ÇAMLICA", "YUNUS", "SOKAK", "KAPALI", "ATAKÖY", "ŞEHİT", "MİMAR", "MEDRESESİ",
            "İSTİNYE", "YÜKSEKOKULU", "SANCAKTEPE", "PANSİYON", "ESENYURT", "BEYLERBEYİ",
            "ACIBADEM", "KAZIM", "ŞUBESİ", "PAŞABAHÇE", "KÜLLİYESİ", "HAMAMI", "AYAZAĞA",
            "ORTODOKS", "BELEDİYE", "ÖMERLİ", "MİMARSİNAN", "HAYDARPAŞA", "MEZARLIKLAR",
            "ABDURRAHMAN", "PROGRAMLI", "KARADENİZ", "İLÇE", "SELİM", "HÜRRİYET", "GARAJI",
            "BÜYÜK", "SEFAKÖY", "OSMAN", "FEVZİ", "ŞEBEKE", "FENERBAHÇE", "ALTINŞEHİR",
            "ÇAĞLAYAN", "TERMİNALİ", "KÜÇÜKYALI", "JANDARMA", "HAMİDİYE", "ESENTEPE",
            "ALİBEYKÖY", "KURTKÖY", "AYDINLI", "TAKSİM", "SOSYAL", "KİLİSE", "BURNU", "YENİKÖY",
            "SULTANÇİFTLİĞİ", "POLONEZKÖY", "MÜSLÜMAN", "KARTALTEPE", "KARAKÖY", "GAZİ", "FLORYA",
            "BEYLİKDÜZÜ", "ADLİYESİ", "ÇENGELKÖY", "KASIMPAŞA", "MECİDİYEKÖY", "HATİP", "SİTESİ",
            "LEVENT", "SELİMİYE", "KAMİLOBA", "HOSPİTAL", "DİSCOUNT", "BOĞAZİÇİ", "SULTANGAZİ",
            "BAŞKANLIĞI", "ALİ", "ALIŞVERİŞ", "KAÇAK", "YAKACIK", "ORTAKÖY", "MAHALLE", "GÖZTEPE",
            "EMİNÖNÜ", "AMBARLI", "SÜLEYMANİYE", "SULTANAHMET", "KOLEJİ", "KARACAAHMET", "ŞOK",
            "TİYATROSU", "TÜRBE", "KÜÇÜK", "HAYRETTİN", "GÜLTEPE", "ERENKÖY", "SEYRANTEPE",
            "HEYBELİADA", "OSMANİYE", "MURAT", "KAYNARCA", "CELALİYE", "BÖLGE", "BARBAROS",
            "İSMAİL", "TELEKOM", "SARAYI", "DENİZKÖŞKLER", "YENİMAHALLE", "KIRAÇ", "GÜMÜŞSUYU",
            "RUM", "SOĞANLIK", "RUMELİ", "MİGROS", "KAVAĞI", "HARAMİDERE", "EDİRNEKAPI",
            "TOPKAPI", "GÜNEŞLİ", "ŞEVKET", "YILMAZ", "HİSARI", "KOZYATAĞI", "KAYIŞDAĞI",
            "DAVUTPAŞA", "İKİTELLİ", "TARABYA", "ORHANLI", "MOLLA", "MESCİDİ", "KOCATEPE",
            "HALK", "GÜVEN", "ERSOY", "EMRE", "DUDULLU", "COMPUTER", "BALTALİMANI", "AYASOFYA",
            "VALİDE", "ENGELLİLER", "DUMLUPINAR", "CENTER", "BÜYÜKŞEHİR", "AKİF", "ÇARŞI",
            "SAVAŞ", "İMAM", "YAKUPLU", "PTT", "KATOLİK", "KANARYA", "FRANSIZ", "İÇERENKÖY",
            "İSTİKLAL", "YEŞİL", "YEDİKULE", "VEREM", "TELSİZ", "OKMEYDANI", "MUSEVİ",
            "MAHMUTBEY", "KOCASİNAN", "KANDİLLİ", "CİHANGİR", "ATAŞEHİR", "ÇOCUK", "SİYAVUŞPAŞA",
            "PALAS", "KEMERBURGAZ", "GALATASARAY", "AĞA", "AYDOS", "ŞİRİNEVLER", "VEYSEL", "MERTER",
            "KAZLIÇEŞME", "KARAKOL", "EMİRGAN", "EKİPLER", "AKSARAY", "İSTASYON", "ESENKENT", "REŞİTPAŞA",
            "OSMANGAZİ", "KUZGUNCUK", "BÜYÜKDERE", "UĞUR", "TANSAŞ"
    };

    /**
     * Suffixes for section 2 entries, indexed by the decoded 7-bit suffix value. With 32 rows of 4
     * the table has 128 entries, which covers every 7-bit value 0..127; empty strings add no text.
     */
    private static String[] suffixes = {
            "", "", "", "",
            "", "", "", "",
            "", "", "", "Camii",
            "", "Kilisesi", "Manastırı", "Sinagogu",
            "Mezarlığı", "Mezarlığı", "Mezarlığı", "",
            "İlköğretim Okulu", "İlköğretim Okulu", "Lisesi", "Lisesi",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "Kaymakamlığı", "Muhtarlığı", "Ptt Şubesi", "",
            "", "", "", "",
            "Belediye Başkanlığı", "", "", "",
            "Eczane", "", "Hastanesi", "Hastanesi",
            "", "Hastanesi", "", "",
            "Dispanseri", "Sağlık Ocağı", "", "",
            "", "Noterliği", "", "",
            "", "", "", "",
            "", "", "", "İskelesi",
            "", "Akaryakıt İstasyonu", "LPG İstasyonu", "İETT Durağı",
            "", "", "", "",
            "", "", "", "Cemevi",
            "", "Askerlik Şubesi", "", "Eğt. Uyg. Okulu ve İş Eğitim Merkezi",
            "Sanat Okulu", "", "", "",
            "", "Evlendirme Dairesi", "Tıp Merkezi", "Merkezi",
            "", "", "Kan Merkezi", "",
            "Nüfus Müdürlüğü", "Milli Eğitim Müdürlüğü", "", "",
            "", "", "", "Zabıta Kontrol Noktası",
            "Müfreze Amirliği", "İtfaiye Grup Amirliği", "Alışveriş Merkezi", "",
            "", "Külliyesi", "", "",
            "", "", "", "",
            "", "", "", ""
    };

    /**
     * Whole resource as one character per bit, most significant bit of each byte first, built by
     * bytesToBits.
     */
    private String bitData;
    /**
     * Holds the MapPoint objects decoded so far for all three sections; decodeEntry reads its last
     * element as the base for delta coordinates.
     */
    private Vector entries;
    /**
     * Six ones, code 63, the only 6-bit value that is neither an alphabet character nor a word
     * code with the current alphabet; it ends a name.
     */
    private String wordEnd = "111111";
    /**
     * Nine ones, which end a section or mark it as empty.
     */
    private String sectionEnd = "111111111";
    /**
     * Read cursor into bitData, shared by decodeSection and decodeEntry; every read advances it by
     * exactly the number of bits consumed.
     */
    private int bitPos;
    /**
     * gridX, gridY and level hold the arguments of the last loadNames call; decodeEntry reads
     * level and copies the grid position onto each point.
     */
    public int gridX;
    public int gridY;
    public int level;
    /**
     * Number of section 2 entries decoded by the last loadNames call that found its resource.
     */
    public int suffixCount;

    /**
     * Returns the decoded points for one cell, or null when the resource is absent or decodes to
     * no entries. The fields must be set before decoding starts because decodeEntry reads level,
     * gridX and gridY.
     */
    public final MapPoint[] loadNames(int level, int gridX, int gridY) {
        byte[] data;
        this.gridX = gridX;
        this.gridY = gridY;
        this.level = level;

        // For level 3 and grid 12 by 7 the path is "/names/3_12x7_i.dat".
        String name = "/names/" + level + "_" + gridX + "x" + gridY + "_i.dat";
        data = readResource(name);

        // Clearing entries here keeps points from an earlier call from being returned for a cell
        // that has no resource.
        if (data == null) {
            this.entries = null;
        } else {
            this.bitData = bytesToBits(data);
            this.entries = new Vector();

            // Sections are decoded in the fixed order 0, 1, 2; each one begins exactly where the
            // previous one's end marker stopped, so the order of these calls must match the
            // stream.
            this.bitPos = 0;
            this.decodeSection(0);
            this.decodeSection(1);

            // Reset just before section 2 because only section 2 entries increment this counter.
            this.suffixCount = 0;
            this.decodeSection(2);
        }

        // An empty result is reported as null rather than as a zero-length array.
        if (this.entries == null || this.entries.size() == 0) {
            return null;
        } else {
            MapPoint[] result = new MapPoint[this.entries.size()];
            this.entries.copyInto(result);

            return result;
        }
    }

    /**
     * Reports only whether the resource exists; it reads the whole resource to find out and
     * discards the bytes.
     */
    public final boolean hasNames(int level, int gridX, int gridY) {
        String name = "/names/" + level + "_" + gridX + "x" + gridY + "_i.dat";
        return readResource(name) != null;
    }

    /**
     * Decodes one section starting at bitPos and leaves bitPos just after its end marker. A stream
     * that ends before a marker makes substring throw StringIndexOutOfBoundsException.
     */
    private void decodeSection(int sectionIndex) {

        // A section that starts with the nine-one marker has no entries and no mode bits.
        String cur = this.bitData.substring(bitPos, bitPos + this.sectionEnd.length());
        if (cur.equals(this.sectionEnd)) {
            this.bitPos += this.sectionEnd.length();
            return;
        }

        // Read 3-bit mode
        String modeBits = this.bitData.substring(this.bitPos, this.bitPos + 3);
        this.bitPos += 3;

        // The mode sets the width of each delta coordinate: 000 gives 9, 001 gives 8, 010 gives 7
        // and 011 gives 6. The values 100 to 111 match no branch and keep 9, so every entry is
        // read with absolute coordinates.
        int bitSize = 9;

        if (modeBits.equals("000")) {
            bitSize = 9;
        } else if (modeBits.equals("001")) {
            bitSize = 8;
        } else if (modeBits.equals("010")) {
            bitSize = 7;
        } else if (modeBits.equals("011")) {
            bitSize = 6;
        }

        // The first entry of each section is always read with absolute coordinates, so deltas
        // never refer to a point from an earlier section.
        boolean firstEntry = true;
        while (true) {
            decodeEntry(sectionIndex, bitSize, firstEntry);
            firstEntry = false;

            // The end marker is checked only after an entry, so a section that passed the empty
            // check holds at least one entry.
            String sentinel = this.bitData.substring(this.bitPos, this.bitPos + this.sectionEnd.length());
            if (sentinel.equals(this.sectionEnd)) {
                this.bitPos += this.sectionEnd.length();
                return;
            }
        }
    }

    /**
     * Reads one entry in this order: coordinates, optional hidden bit, visible bit, a 4-bit type
     * code for sections 0 and 1 or a 7-bit suffix for section 2, then name codes up to the
     * word-end marker. It appends the resulting MapPoint to entries.
     */
    private void decodeEntry(int sectionIndex, int bitSize, boolean firstEntry) {
        int typeCode = -1;
        int suffixId = 0;
        int group = 0;
        int x;
        int y;

        // Read delta or absolute coordinates
        if (bitSize == 9 || firstEntry) {
            String rawX = this.bitData.substring(this.bitPos, this.bitPos + 9);
            this.bitPos += 9;
            String rawY = this.bitData.substring(this.bitPos, this.bitPos + 9);
            this.bitPos += 9;
            x = parseBinary(rawX);
            y = parseBinary(rawY);
        } else {
            // Each delta is sign and magnitude: the first bit is the sign and the remaining
            // bitSize - 1 bits are the size. With bitSize 7, the bits 1000101 give sign 1 and
            // magnitude 5, so a previous X of 120 becomes 115; the largest step is 63.
            String xBits = this.bitData.substring(this.bitPos, this.bitPos + bitSize);
            this.bitPos += bitSize;

            int xSign = xBits.charAt(0) == '1' ? 1 : 0;
            int xDelta = parseBinary(xBits.substring(1, xBits.length()));
            if (xSign != 0) {
                xDelta *= -1;
            }
            // In delta mode the last element is the previous entry of the same section, because
            // the first entry of every section is absolute.
            x = ((MapPoint) this.entries.lastElement()).getX() + xDelta;

            String yBits = this.bitData.substring(this.bitPos, this.bitPos + bitSize);
            this.bitPos += bitSize;

            int ySign = yBits.charAt(0) == '1' ? 1 : 0;
            int yDelta = parseBinary(yBits.substring(1, yBits.length()));
            if (ySign != 0) {
                yDelta *= -1;
            }
            y = ((MapPoint) this.entries.lastElement()).getY() + yDelta;
        }

        // Read flags based on section index.
        // Only level 3 (sectionIndex 0 or 1) has the hidden-flag bit.
        boolean hiddenFlag = true;
        // When the bit is not in the stream, hidden stays true.
        if (this.level == 3 && (sectionIndex == 0 || sectionIndex == 1)) {
            hiddenFlag = this.bitData.charAt(this.bitPos) == '1';
            this.bitPos++;
        }

        // This bit is read for every entry and is stored as the point's selected field.
        boolean visibleFlag = this.bitData.charAt(this.bitPos) == '1';
        this.bitPos++;

        if (sectionIndex == 0 || sectionIndex == 1) {
            group = 1;
            // Four bits give type codes 0 to 15; sections 0 and 1 never carry a suffix.
            typeCode = parseBinary(this.bitData.substring(this.bitPos, this.bitPos + 4));
            this.bitPos += 4;
            suffixId = 0;
        } else if (sectionIndex == 2) {
            group = 0;
            // The stored 7-bit value is raised by one, giving 1 to 128, so that suffixId 0 stays
            // free to mean no suffix in sections 0 and 1; the lookup later subtracts the one
            // again.
            suffixId = parseBinary(this.bitData.substring(this.bitPos, this.bitPos + 7));
            suffixId++;
            this.bitPos += 7;
            typeCode = -1;
            ++this.suffixCount;
        }

        // Read letter indices (each 6 bits) terminated by wordEnd (111111)
        StringBuffer nameBuf = new StringBuffer();
        // With the 45-character alphabet, codes 0 to 44 are characters and codes 45 to 62 are 63 -
        // 45 = 18 word codes.
        int numChars = alphabet.length();

        while (true) {
            // Each pass consumes one 6-bit code; the loop ends only on the word-end marker, either
            // read here or after a word code.
            String charBits = this.bitData.substring(this.bitPos, this.bitPos + 6);
            this.bitPos += 6;

            if (charBits.equals(this.wordEnd)) {
                break;
            }

            int letterIndex = parseBinary(charBits);

            if (letterIndex < numChars) {
                // Regular character
                nameBuf.append(alphabet.charAt(letterIndex));
                continue;
            }

            // The next code is only peeked here; bitPos is not advanced yet.
            String nextBits = this.bitData.substring(this.bitPos, this.bitPos + 6);
            if (nextBits.equals(this.wordEnd)) {
                // Word index directly followed by the end marker
                int priFactor = 0;
                // A word code followed by the marker always selects one of the first 18 dictionary
                // words, since priFactor is 0; code 47 gives index 2.
                int secIndex = letterIndex - numChars;

                if (sectionIndex == 0) {
                    // Separate from the previous text with a space
                    if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                        nameBuf.append(" ");
                    }
                    nameBuf.append(wordsSection0[priFactor * (63 - numChars) + secIndex]);
                } else if (sectionIndex == 1) {
                    if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                        nameBuf.append(" ");
                    }
                    nameBuf.append(wordsSection1[priFactor * (63 - numChars) + secIndex]);
                } else if (sectionIndex == 2) {
                    if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                        nameBuf.append(" ");
                    }
                    nameBuf.append(wordsSection2[priFactor * (63 - numChars) + secIndex]);
                }

                // The marker was only peeked, so it is consumed here before leaving the loop.
                this.bitPos += 6; // skip the wordEnd
                break;
            } else {
                // Word index, extended by the next 6-bit group when that group is not a character
                int priFactor;
                int secIndex;
                int nextIndex = parseBinary(nextBits);
                // When the next code is a character, this word code stands alone and the character
                // is left for the next pass of the loop.
                if (nextIndex < numChars) {
                    priFactor = 0;
                    secIndex = letterIndex - numChars;
                } else {
                    // Two word codes form one index. With the 45-character alphabet, codes 47 then
                    // 50 give priFactor 3 and secIndex 5, so index 3 * 18 + 5 = 59; pairs reach
                    // indexes 18 to 341, and the second code is consumed here.
                    priFactor = 1 + letterIndex - numChars;
                    secIndex = nextIndex - numChars;
                    this.bitPos += 6;
                }

                if (sectionIndex == 0) {
                    if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                        nameBuf.append(" ");
                    }
                    nameBuf.append(wordsSection0[priFactor * (63 - numChars) + secIndex]);
                } else if (sectionIndex == 1) {
                    if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                        nameBuf.append(" ");
                    }
                    nameBuf.append(wordsSection1[priFactor * (63 - numChars) + secIndex]);
                } else if (sectionIndex == 2) {
                    if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                        nameBuf.append(" ");
                    }
                    nameBuf.append(wordsSection2[priFactor * (63 - numChars) + secIndex]);
                }
            }
        }

        // Append appropriate suffix
        if (sectionIndex == 0) {
            if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                nameBuf.append(" ");
            }
            nameBuf.append("Sk");
        } else if (sectionIndex == 2) {
            if (nameBuf.length() > 0 && nameBuf.charAt(nameBuf.length() - 1) != ' ') {
                nameBuf.append(" ");
            }
            // suffixId is at least 1 here because section 2 raised the decoded value by one.
            nameBuf.append(suffixes[suffixId - 1]);
        }

        String finalName = nameBuf.toString();
        // The stored X and Y are the decoded coordinates. group is 1 for sections 0 and 1
        // and 0 for section 2. typeCode is -1 for section 2.
        MapPoint point = new MapPoint(finalName, x, y, (short)group, (short)suffixId, (short)typeCode);
        // The grid position comes from the loadNames arguments, not from the stream.
        point.gridX = this.gridX;
        point.gridY = this.gridY;
        point.selected = visibleFlag;
        point.hidden = hiddenFlag;

        this.entries.addElement(point);
    }

    /**
     * Returns null when the resource does not exist or cannot be read. The whole stream is read,
     * up to its end, and then closed.
     */
    private byte[] readResource(String name) {
        // Comparison with -1 ends the read loop one byte at a time at the end of the stream.
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(name);
            if (is == null) {
                return null;
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b = is.read(); b != -1; b = is.read()) {
                    bytes.write(b);
                }
                is.close();
                return bytes.toByteArray();
            }
        } catch (IOException e) {
            // A read failure returns null just like a missing resource, so callers see both as "no
            // names".
            System.out.println("file ex: " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns each byte into eight '0' or '1' characters, most significant bit first, and joins them
     * in byte order.
     */
    private static String bytesToBits(byte[] data) {
        StringBuffer bitStr = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            String bitChunk;
            Byte byteObj = new Byte(data[i]);

            // Java bytes are signed, so a negative value is shifted into 0..255 first; byte -3
            // becomes 253, written as 11111101.
            if (Integer.parseInt(byteObj.toString()) < 0) {
                bitChunk = Integer.toBinaryString(256 + Integer.parseInt(byteObj.toString()));
            } else {
                bitChunk = Integer.toBinaryString(Integer.parseInt(byteObj.toString()));
            }

            // toBinaryString drops leading zeros, so the chunk is left-padded to 8; byte 5 gives
            // "101", which becomes "00000101".
            if (bitChunk.length() < 8) {
                for (int padding = bitChunk.length(); padding < 8; padding++) {
                    bitChunk = "0" + bitChunk;
                }
            }

            bitStr.append(bitChunk);
        }

        return bitStr.toString();
    }

    /**
     * Reads the string as an unsigned big-endian binary number, where the last character is bit 0;
     * "0101" gives 4 + 1 = 5 and an empty string gives 0. Characters other than '1' count as zero.
     */
    private int parseBinary(String binStr) {
        int totalLen = binStr.length();
        int result = 0;

        for (int i = totalLen - 1; i >= 0; --i) {
            if (binStr.charAt(i) == '1') {
                result += pow(2, totalLen - 1 - i);
            }
        }

        return result;
    }

    /**
     * Integer power by repeated multiplication, used here only with base 2; an exponent of zero or
     * less returns 1.
     */
    private static int pow(int base, int exp) {
        if (exp == 0) {
            return 1;
        }

        int res = 1;
        for (int j = 1; j <= exp; ++j) {
            res *= base;
        }

        return res;
    }
}
