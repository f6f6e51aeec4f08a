package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;

/**
 * Reads the reply to activating or deactivating a phone: resultCode and message.
 */
public class ActiveOrDeactiveXMLContentHandler extends XMLContentHandler {
    public ActiveOrDeactiveXMLContentHandler(ActiveOrDeactiveResult result) {
        super(result);
    }
}
