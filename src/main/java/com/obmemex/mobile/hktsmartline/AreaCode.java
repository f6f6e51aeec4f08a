package com.obmemex.mobile.hktsmartline;

/**
 * An area of a country and its dialling code.
 */
public class AreaCode {
    private final String areaName;
    private final String code;

    public AreaCode(String areaName, String code) {
        this.areaName = areaName;
        this.code = code;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCode() {
        return code;
    }
}
