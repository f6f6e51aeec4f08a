package com.obmemex.mobile.hktsmartline;

/**
 * A country and its dialling code, from the country_name and country_code arrays.
 */
public class CountryCode {
    private final String countryName;
    private final String code;

    public CountryCode(String countryName, String code) {
        this.countryName = countryName;
        this.code = code;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCode() {
        return code;
    }
}
