package com.uc.base.params;

import java.util.Locale;

/**
 * Country names for the "na" part of the uc_cp parameter ("cc:IN;na:India").
 */
public class CountryNames {

    /**
     * The English name of an ISO 3166 country code, for example "India" for "IN". An unknown code
     * comes back unchanged, and null or empty gives "".
     */
    public static String getName(String cc) {
        if (cc == null || cc.length() == 0) {
            return "";
        }
        return new Locale("", cc.toUpperCase(Locale.ENGLISH)).getDisplayCountry(Locale.ENGLISH);
    }
}
