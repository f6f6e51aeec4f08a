package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.GroupCommonPhoneBookXmlResult;

/**
 * Reads the XSI group common phone list: the same layout as the group directory, with one
 * commonPhoneEntry element (name, number, ...) per entry.
 */
public class GroupCommonPhoneBookXMLContentHandler extends CompanyPhoneBookXMLContentHandler {
    public GroupCommonPhoneBookXMLContentHandler(GroupCommonPhoneBookXmlResult result) {
        super(result, "commonPhoneEntry");
    }
}
