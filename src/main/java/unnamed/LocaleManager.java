package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Language registry and string translator for the app's locale support.
 *
 * Translations are read from the strings.<lang> resource of the current locale ("ar" for locale
 * 1, "en" otherwise). The string cache is reloaded whenever the current locale changes, and Arabic
 * text is shaped for presentation.
 */
public final class LocaleManager {

    private static Vector ids = new Vector();
    private static Vector names = new Vector();
    private static int defaultIndex = 0;
    private static int currentIndex = 0;

    private static Hashtable strings = null;


    public static void load(XmlNode root){
        XmlNode[] nodes = null;
        String str = null;

        // Load all of the defined locales that are part of the app configuration.
        nodes = root.getChildren("locale"); //$NON-NLS-1$
        // With no locale nodes the lists stay empty and the current index stays 0, which still
        // selects "en".
        if(nodes == null) return;

        for(int i=0; i<nodes.length; i++){
            System.out.println(nodes[i].getAttribute("id") + "................");
            ids.addElement(nodes[i].getAttribute("id")); //$NON-NLS-1$
            str = nodes[i].getAttribute("name"); //$NON-NLS-1$
            if(ArabicText.hasArabic(str)) str = ArabicText.shapeArabic(str);
            names.addElement(str);
            str = nodes[i].getAttribute("default"); //$NON-NLS-1$
            // When several locales are marked default, the last one wins.
            if(str != null && str.toLowerCase().equals("true")) //$NON-NLS-1$
                defaultIndex = i;
        }
        currentIndex = defaultIndex;
    }


    public static int count(){
        return ids.size();
    }


    public static String getName(int index){
        return (String)names.elementAt(index);
    }


    public static void setLocale(int index){
        // Setting the same locale keeps the cache, avoiding a reload.
        if(currentIndex == index) return;
        currentIndex = index;
        // force the string cache to be rebuilt for the new locale
        strings = null;
    }


    public static int getLocale(){
        return currentIndex;
    }


    public static String translate(String value){
        String result = null;

        if(strings == null){
            String lang;
            if(currentIndex == 1) { lang = "ar"; System.out.println("ar"); } //$NON-NLS-1$
            else { lang = "en"; System.out.println("en"); } //$NON-NLS-1$
            // the translation table is read from the resource strings.<lang>
            String path = "strings." + lang; //$NON-NLS-1$

            // strip a leading slash
            if(path.indexOf('/') == 0) path = path.substring(1);

            // Both branches load the same path, so the locale count does not change which table is
            // read.
            if(ids.size() == 0) strings = loadTable("/" + path); //$NON-NLS-1$
            else strings = loadTable("/" + path); //$NON-NLS-1$
        }

        // Lookups lower-case the key, so entries are only found when their stored names are lower
        // case.
        result = (String)strings.get(value.toLowerCase());

        // fallback to the literal string if not found
        if(result == null) result = value;
        return result;
    }


    /**
     * builds the bundle's name for the current language; the result is not used.
     */
    public static void touchBundle(String name){
        if(name != null){
            String lang;
            if(currentIndex == 1) { lang = "ar"; System.out.println("ar"); } //$NON-NLS-1$
            else { lang = "en"; System.out.println("en"); } //$NON-NLS-1$

            name += "." + lang; //$NON-NLS-1$
        }
    }


    private static Hashtable loadTable(String filename){
        XmlParser parser = null;
        XmlNode doc = null;
        XmlNode entry = null;
        Hashtable items = new Hashtable(32);
        String key;
        String text;

        parser = new XmlParser();
        doc = parser.parse(PakStream.open(filename), true);
        // A missing or empty document gives an empty table, which makes every translation fall
        // back to its key.
        if(doc == null || doc.isEmpty()) return items;
        int size = doc.nodeCount();

        for(int i=0; i<doc.nodeCount(); i++){
            entry = doc.nodeAt(i);
            key = entry.getTag();
            text = entry.getText();
            // a repeated key keeps the first entry
            if(key != null && !items.containsKey(key) && text != null){
                // store shaped Arabic text ready for rendering, others as-is
                if(ArabicText.hasArabic(text)) text = ArabicText.shapeArabic(text);
                items.put(key, text);
            }
        }
        return items;
    }


}
