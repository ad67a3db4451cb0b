/*
 * Maps between the language code strings and the integer language IDs in both directions, with
 * English as the fallback for anything unmatched. getIDByRegion first tries a joined
 * language-region tag, such as the two regional variants defined here, and otherwise hands the
 * bare language to getIDByName. getNameByID goes the other way, from ID to code. The two constant
 * groups are paired by name and every switch label uses them, so each code and each ID must stay
 * distinct or the switches no longer compile.
 */
package com.lormevan.utils;

public class Language {

    /**
     * Codes are matched exactly and case-sensitively in the switches below, so the language part
     * must be lowercase, and the two region tags carry an uppercase country after the hyphen.
     */
    public static final String BELARUSIAN = "be";
    public static final String BOSNIAN = "bs";
    public static final String CATALAN = "ca";
    public static final String CROATIAN = "hr";
    public static final String DUTCH = "nl";
    public static final String ENGLISH = "en";
    public static final String FRENCH = "fr";
    public static final String GERMAN = "de";
    public static final String ITALIAN = "it";
    public static final String POLISH = "pl";
    public static final String PORTUGUESE = "pt";
    public static final String PORTUGUESE_BR = "pt-BR";
    public static final String ROMANIAN = "ro";
    public static final String RUSSIAN = "ru";
    public static final String SERBIAN = "sr";
    public static final String SLOVENE = "sl";
    public static final String SPANISH = "es";
    public static final String SPANISH_MX = "es-MX";
    public static final String SWEDISH = "sv";
    public static final String TURKISH = "tr";  
    public static final String SLOVAK = "sk";
    public static final String BULGARIAN = "bg";
    public static final String HUNGARIAN = "hu";
    public static final String GREEK = "el";
    public static final String LITHUANIAN = "lt";
    public static final String LATVIAN = "lv";
    public static final String UKRAINIAN = "uk";
    public static final String DANISH = "da";
    public static final String FINNISH = "fi";
    public static final String NORWEGIAN = "nb";
    public static final String CZECH = "cs";  
    

    /**
     * IDs are not contiguous and do not follow the order of the codes above; each one is a
     * separate case in getNameByID, so adding a language means adding a code, an ID and a case in
     * both switches.
     */
    public static final int ENGLISH_ID = 47;
    public static final int DUTCH_ID = 2;
    public static final int ITALIAN_ID = 3;
    public static final int FRENCH_ID = 5;
    public static final int GERMAN_ID = 6;
    public static final int SERBIAN_ID = 7;
    public static final int SPANISH_ID = 8;
    public static final int RUSSIAN_ID = 9;
    public static final int PORTUGUESE_ID = 10;
    public static final int CROATIAN_ID = 11;
    public static final int SWEDISH_ID = 12;
    public static final int POLISH_ID = 13;
    public static final int PORTUGUESE_BR_ID = 36;
    public static final int SPANISH_MX_ID = 42;
    public static final int TURKISH_ID = 17;  
    public static final int BELARUSIAN_ID = 49;
    public static final int BOSNIAN_ID = 50;
    public static final int CATALAN_ID = 61;
    public static final int SLOVAK_ID = 18;
    public static final int BULGARIAN_ID = 29;
    public static final int HUNGARIAN_ID = 19;
    public static final int GREEK_ID = 26;
    public static final int LITHUANIAN_ID = 27;
    public static final int LATVIAN_ID = 28;
    public static final int UKRAINIAN_ID = 25;
    public static final int DANISH_ID = 22;
    public static final int FINNISH_ID = 21;
    public static final int NORWEGIAN_ID = 20;
    public static final int CZECH_ID = 16;   
    
    public static final int ROMANIAN_ID = 24;
    public static final int SLOVENE_ID = 23;

    /**
     * Get the language ID corresponding to the named language.
     * The name passed is the 2-letter language code, like for example <code>it</code> for Italian,
     * <code>en</code> for English and so on.
     * If the named language is not supported by the api, the id for the English language will be returned.
     */
    public static int getIDByName(String languageName) {
        // A null name throws NullPointerException here, since a switch on a String dereferences
        // it; an empty string or a region tag has no case and lands in default, so
        // getIDByName("pt-BR") gives 47, not 36.
        switch (languageName) {
            case DUTCH:
                return DUTCH_ID;
            case ITALIAN:
                return ITALIAN_ID;
            case FRENCH:
                return FRENCH_ID;
            case GERMAN:
                return GERMAN_ID;
            case SERBIAN:
                return SERBIAN_ID;
            case SPANISH:
                return SPANISH_ID;
            case RUSSIAN:
                return RUSSIAN_ID;
            case PORTUGUESE:
                return PORTUGUESE_ID;
            case CROATIAN:
                return CROATIAN_ID;
            case SWEDISH:
                return SWEDISH_ID;
            case POLISH:
                return POLISH_ID;            
            case TURKISH:
                return TURKISH_ID;
            case BELARUSIAN:
                return BELARUSIAN_ID;
            case BOSNIAN:
                return BOSNIAN_ID;
            case CATALAN:
                return CATALAN_ID;
            case SLOVAK:
                return SLOVAK_ID;
            case BULGARIAN:
                return BULGARIAN_ID;
            case HUNGARIAN:
                return HUNGARIAN_ID;
            case GREEK:
                return GREEK_ID;
            case LITHUANIAN:
                return LITHUANIAN_ID;
            case LATVIAN:
                return LATVIAN_ID;
            case UKRAINIAN:
                return UKRAINIAN_ID;
            case DANISH:
                return DANISH_ID;
            case FINNISH:
                return FINNISH_ID;
            case NORWEGIAN:
                return NORWEGIAN_ID;
            case CZECH:
                return CZECH_ID;
            case SLOVENE:
                return SLOVENE_ID;
            case ROMANIAN:
                return ROMANIAN_ID;
            // English needs no separate return: its label falls through into default, so "en" and
            // an unknown code like "xx" both give 47.
            case ENGLISH:
            default:
                return ENGLISH_ID;
        }
    }

    /**
     * Get the language ID corresponding to the named language and the named region.
     * The 2-letter language code and the 2-letter region/country code are joined
     * with a hyphen, like for example <em>pt-BR</em>; if the combination has no
     * regional ID, the ID of the plain language is returned.
     */
    public static int getIDByRegion(String language, String country) {
        // Worked cases: ("pt","BR") builds "pt-BR" and returns 36; ("pt","PT") builds "pt-PT",
        // misses, and returns getIDByName("pt") = 10; ("en","") builds "en-" and still gives 47.
        // Comparison is case-sensitive, so ("pt","br") also falls back to 10. A null country
        // becomes the text null and just misses, while a null language is passed on to getIDByName
        // and throws there.
        switch (language + "-" + country) {
            case PORTUGUESE_BR:
                return PORTUGUESE_BR_ID;
            case SPANISH_MX:
                return SPANISH_MX_ID;
            default:
                return getIDByName(language);
        }
    }

    /**
     * Get the language online code,
     * like for example <em>it</em> for Italian,
     * <em>nl</em> for Dutch and so on
     */
    public static String getNameByID(int language_id) {
        // Inverse of the two lookups above: each listed ID returns the code that maps to it, so
        // getNameByID(36) is "pt-BR", although getIDByName would not accept that tag back.
        switch (language_id) {
            case ENGLISH_ID:
                return ENGLISH;
            case DUTCH_ID:
                return DUTCH;
            case ITALIAN_ID:
                return ITALIAN;
            case FRENCH_ID:
                return FRENCH;
            case GERMAN_ID:
                return GERMAN;
            case SERBIAN_ID:
                return SERBIAN;
            case SPANISH_ID:
                return SPANISH;
            case RUSSIAN_ID:
                return RUSSIAN;
            case PORTUGUESE_ID:
                return PORTUGUESE;
            case CROATIAN_ID:
                return CROATIAN;
            case SWEDISH_ID:
                return SWEDISH;
            case POLISH_ID:
                return POLISH;            
            case TURKISH_ID:
                return TURKISH;
            case PORTUGUESE_BR_ID:
                return PORTUGUESE_BR;
            case SPANISH_MX_ID:
                return SPANISH_MX;
            case BELARUSIAN_ID:
                return BELARUSIAN;
            case BOSNIAN_ID:
                return BOSNIAN;
            case CATALAN_ID:
                return CATALAN;
            case SLOVAK_ID:
                return SLOVAK;
            case BULGARIAN_ID:
                return BULGARIAN;
            case HUNGARIAN_ID:
                return HUNGARIAN;
            case GREEK_ID:
                return GREEK;
            case LITHUANIAN_ID:
                return LITHUANIAN;
            case LATVIAN_ID:
                return LATVIAN;
            case UKRAINIAN_ID:
                return UKRAINIAN;
            case DANISH_ID:
                return DANISH;
            case FINNISH_ID:
                return FINNISH;
            case NORWEGIAN_ID:
                return NORWEGIAN;
            case CZECH_ID:
                return CZECH;
            case SLOVENE_ID:
                return SLOVENE;
            case ROMANIAN_ID:
                return ROMANIAN;
            // Unknown IDs, including 0, negatives and unused values between listed ones such as 1
            // or 4, map to "en", which getIDByName turns back into 47 rather than the ID passed
            // in.
            default:
                return ENGLISH;
        }
    }
}
