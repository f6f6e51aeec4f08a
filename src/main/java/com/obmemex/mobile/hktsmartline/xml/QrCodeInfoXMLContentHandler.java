package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.QrcodeInfo;

/**
 * Reads the XSI FlexibleSeatingGuest document (active, deviceName, hostUserId, ...). When hostUserId is absent, QrcodeInfo keeps its initial "hostUserId".
 */
public class QrCodeInfoXMLContentHandler extends XMLContentHandler {
    public QrCodeInfoXMLContentHandler(QrcodeInfo result) {
        super(result);
    }
}
