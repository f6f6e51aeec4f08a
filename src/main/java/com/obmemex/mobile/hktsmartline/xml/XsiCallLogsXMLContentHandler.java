/*
 * Builds the call log lists through start/add/end calls on the result. Each placed, received or
 * missed element opens a list, and each callLogsEntry opens an entry in it. The field elements
 * inside an entry are added to that open entry, and the end tags close the entry and then the
 * list. The inEntry flag keeps elements outside an entry, such as resultCode and message, on the
 * base handler's path.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.XsiCallLogsXmlResult;

/**
 * Reads the XSI call logs document:
 * CallLogs / placed|received|missed / callLogsEntry / countryCode, phoneNumber, name, time,
 * callLogId.
 */
public class XsiCallLogsXMLContentHandler extends XMLContentHandler {
    private final XsiCallLogsXmlResult result;
    /**
     * True between a callLogsEntry's start and end tags; it decides whether a field goes to the
     * open entry or to the base handler.
     */
    private boolean inEntry;

    public XsiCallLogsXMLContentHandler(XsiCallLogsXmlResult result) {
        super(result);
        this.result = result;
    }

    @Override
    protected void startTag(String name) {
        switch (name) {
            case "placed": result.startOfCallLogsPlaced(); break;
            case "received": result.startOfCallLogsReceived(); break;
            case "missed": result.startOfCallLogsMissed(); break;
            case "callLogsEntry": result.startOfCallLogsEntry(); inEntry = true; break;
        }
    }

    @Override
    protected void endTag(String name, String text) {
        switch (name) {
            // List and entry ends return here, so their null text never reaches the base handler.
            case "placed": case "received": case "missed": result.endOfCallLogsType(); return;
            case "callLogsEntry": result.endOfCallLogsEntry(); inEntry = false; return;
        }
        // Outside an entry, a text element goes to resultCode, message or a setter of the same
        // name; a null text is dropped by the base handler.
        if (!inEntry || text == null) {
            super.endTag(name, text);
            return;
        }
        // Inside an entry, elements other than these five are ignored.
        switch (name) {
            case "countryCode": result.addCountryCode(text); break;
            case "phoneNumber": result.addPhoneNumber(text); break;
            case "name": result.addName(text); break;
            case "time": result.addTime(text); break;
            case "callLogId": result.addCallLogId(text); break;
        }
    }
}
