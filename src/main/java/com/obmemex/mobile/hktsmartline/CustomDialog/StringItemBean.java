package com.obmemex.mobile.hktsmartline.CustomDialog;

/**
 * One text row of an IosDialog list.
 */
public class StringItemBean {
    private final String itemStr;

    public StringItemBean(String itemStr) {
        this.itemStr = itemStr;
    }

    public String getItemStr() {
        return itemStr;
    }
}
