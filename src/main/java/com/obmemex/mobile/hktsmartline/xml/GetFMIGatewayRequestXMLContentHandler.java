package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;

/**
 * Reads the FMI gateway reply: resultCode, message and linePort.
 */
public class GetFMIGatewayRequestXMLContentHandler extends XMLContentHandler {
    public GetFMIGatewayRequestXMLContentHandler(GetFMIGatewayRequest result) {
        super(result);
    }
}
