/*
 * Maps two-letter country codes to numeric country ids and tells which ids are active. getIDByISO
 * and isCountryActive cover the same 28 countries. Any code without a switch case falls back to
 * Germany's id 10, which AppParams also stores as its default country. The five codes in the
 * non-active block have ids but no switch case, so they resolve to 10 as well.
 */
package com.lormevan.utils;

public class Country {
    /**
     * Uppercase codes; the String switch compares them exactly, so lowercase input does not match
     * any case.
     */
    public static final String UK_ISO = "GB";
    public static final String FRANCE_ISO = "FR";
    public static final String NETHERLANDS_ISO = "NL";
    public static final String RUSSIA_ISO = "RU";
    public static final String SPAIN_ISO = "ES";
    public static final String POLAND_ISO = "PL";
    public static final String GERMANY_ISO = "DE";
    public static final String UKRAINE_ISO = "UA";
    public static final String CZECH_ISO = "CZ";
    public static final String ITALY_ISO = "IT";
    public static final String AUSTRIA_ISO = "AT";
    public static final String GREECE_ISO = "GR";
    public static final String SLOVAKIA_ISO = "SK";
    public static final String HUNGARY_ISO = "HU";
    public static final String DENMARK_ISO = "DK";
    public static final String SWITZERLAND_ISO = "CH";
    public static final String NORWAY_ISO = "NO";
    public static final String SWEDEN_ISO = "SE";
    public static final String LATVIA_ISO = "LV";
    public static final String LITHUANIA_ISO = "LT";
    public static final String ROMANIA_ISO = "RO";
    public static final String BELGIUM_ISO = "BE";
    public static final String USA_ISO = "US";
    public static final String FINLAND_ISO = "FI";
    public static final String BULGARIA_ISO = "BG";
    public static final String PORTUGAL_ISO = "PT";
    public static final String CROATIA_ISO = "HR";
    /**
     * Each code in this active block has a matching _ID constant and a case in getIDByISO.
     */
    public static final String LUXEMBOURG_ISO = "LU";

    //**********Non active for us*****************//
    public static final String CANADA_ISO = "CA";
    /**
     * None of these five codes is matched in getIDByISO.
     */
    public static final String IRELAND_ISO = "IE";
    public static final String MEXICO_ISO = "MX";
    public static final String BRAZIL_ISO = "BR";
    public static final String SOUTH_AFRICA_ISO = "ZA";


    /**
     * Ids are sparse and not in code order: Germany is 10, Greece 95 and Croatia 190. Only the
     * constants are compared, so their order in this list has no effect.
     */
    public static final int UK_ID = 1;
    public static final int USA_ID = 2;
    public static final int CANADA_ID = 3;
    public static final int MEXICO_ID = 4;
    public static final int SWEDEN_ID = 6;
    public static final int ITALY_ID = 7;
    public static final int NETHERLANDS_ID = 14;
    public static final int FRANCE_ID = 15;
    public static final int SPAIN_ID = 17;
    public static final int BELGIUM_ID = 23;
    public static final int IRELAND_ID = 24;
    public static final int BRAZIL_ID = 26;
    public static final int SWITZERLAND_ID = 28;
    public static final int SOUTH_AFRICA_ID = 29;
    public static final int CZECH_ID = 99;
    public static final int RUSSIA_ID = 100;
    public static final int NORWAY_ID = 102;
    public static final int AUSTRIA_ID = 103;
    public static final int UKRAINE_ID = 104;
    public static final int DENMARK_ID = 106;
    public static final int PORTUGAL_ID = 107;
    public static final int BULGARIA_ID = 115;
    public static final int FINLAND_ID = 116;
    public static final int LATVIA_ID = 118;
    public static final int SLOVAKIA_ID = 121;
    public static final int HUNGARY_ID = 123;
    public static final int LITHUANIA_ID = 126;
    public static final int ROMANIA_ID = 128;
    public static final int GREECE_ID = 95;
    public static final int CROATIA_ID = 190;
    public static final int POLAND_ID = 97;
    public static final int LUXEMBOURG_ID = 130;
    /**
     * Returned by the default switch branch and stored by AppParams when the saved country is
     * missing or inactive.
     */
    public static final int GERMANY_ID = 10;


    /**
     * Resolves a code through a String switch: "FR" gives 15 and "PL" gives 97. Unknown, lowercase
     * or non-active codes such as "fr" or "CA" return 10 rather than failing, and a null iso
     * throws NullPointerException.
     */
    public static int getIDByISO(String iso) {
        switch (iso) {
            // Case labels must be compile-time constants, which these static final Strings are.
            case UK_ISO:
                return UK_ID;
            case USA_ISO:
                return USA_ID;
            case FRANCE_ISO:
                return FRANCE_ID;
            case NETHERLANDS_ISO:
                return NETHERLANDS_ID;
            case RUSSIA_ISO:
                return RUSSIA_ID;
            case SPAIN_ISO:
                return SPAIN_ID;
            case POLAND_ISO:
                return POLAND_ID;
            case GERMANY_ISO:
                return GERMANY_ID;
            case UKRAINE_ISO:
                return UKRAINE_ID;
            case CZECH_ISO:
                return CZECH_ID;
            case ITALY_ISO:
                return ITALY_ID;
            case AUSTRIA_ISO:
                return AUSTRIA_ID;
            case GREECE_ISO:
                return GREECE_ID;
            case SLOVAKIA_ISO:
                return SLOVAKIA_ID;
            case HUNGARY_ISO:
                return HUNGARY_ID;
            case DENMARK_ISO:
                return DENMARK_ID;
            case SWITZERLAND_ISO:
                return SWITZERLAND_ID;
            case NORWAY_ISO:
                return NORWAY_ID;
            case SWEDEN_ISO:
                return SWEDEN_ID;
            case LATVIA_ISO:
                return LATVIA_ID;
            case LITHUANIA_ISO:
                return LITHUANIA_ID;
            case ROMANIA_ISO:
                return ROMANIA_ID;
            case BELGIUM_ISO:
                return BELGIUM_ID;
            case FINLAND_ISO:
                return FINLAND_ID;
            case BULGARIA_ISO:
                return BULGARIA_ID;
            case PORTUGAL_ISO:
                return PORTUGAL_ID;
            case CROATIA_ISO:
                return CROATIA_ID;
            case LUXEMBOURG_ISO:
                return LUXEMBOURG_ID;
            // The fallback keeps every result active, since 10 passes isCountryActive.
            default:
                return GERMANY_ID;

        }
    }

    /**
     * Any int is accepted, and the answer depends only on membership in the listed ids. Adding a
     * country therefore means adding a constant, a case in getIDByISO and an entry here.
     */
    public static boolean isCountryActive(int idCountry) {
        // Holds the same 28 ids getIDByISO can return, so every id it yields is active. Ids 3, 4,
        // 24, 26, 29 and any unlisted id give false, which makes AppParams fall back to Germany.
        if (idCountry == UK_ID
                || idCountry == USA_ID
                || idCountry == GERMANY_ID
                || idCountry == ITALY_ID
                || idCountry == SPAIN_ID
                || idCountry == NETHERLANDS_ID
                || idCountry == FRANCE_ID
                || idCountry == SWEDEN_ID
                || idCountry == CZECH_ID
                || idCountry == RUSSIA_ID
                || idCountry == BELGIUM_ID
                || idCountry == SWITZERLAND_ID
                || idCountry == AUSTRIA_ID
                || idCountry == UKRAINE_ID
                || idCountry == GREECE_ID
                || idCountry == SLOVAKIA_ID
                || idCountry == HUNGARY_ID
                || idCountry == DENMARK_ID
                || idCountry == NORWAY_ID
                || idCountry == LATVIA_ID
                || idCountry == LITHUANIA_ID
                || idCountry == ROMANIA_ID
                || idCountry == FINLAND_ID
                || idCountry == BULGARIA_ID
                || idCountry == PORTUGAL_ID
                || idCountry == POLAND_ID
                || idCountry == CROATIA_ID
                || idCountry == LUXEMBOURG_ID
                ) {
            return true;
        } else {
            return false;
        }
    }
}
