package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the XSI group directory: startIndex, numberOfRecords, totalAvailableRecords, then one
 * directoryDetails element per person. Each entry is built by startOfPhoneBook, the addPbUser*
 * calls for its elements (userId, firstName, lastName, number, extension, emailAddress, ...) and
 * endOfPhoneBook.
 */
public class CompanyPhoneBookXMLContentHandler extends XMLContentHandler {
    private static final Map<String, String> ADD_METHODS = new HashMap<>();
    static {
        ADD_METHODS.put("userId", "addPbUserId");
        ADD_METHODS.put("name", "addPbUserName");
        ADD_METHODS.put("firstName", "addPbUserFName");
        ADD_METHODS.put("lastName", "addPbUserLName");
        ADD_METHODS.put("hiraganaLastName", "addPbUserHLName");
        ADD_METHODS.put("hiraganaFirstName", "addPbUserHFName");
        ADD_METHODS.put("groupId", "addPbUserGroupId");
        ADD_METHODS.put("number", "addPbUserNumber");
        ADD_METHODS.put("extension", "addPbUserExtension");
        ADD_METHODS.put("firstNameUnicode", "addPbUserFNU");
        ADD_METHODS.put("lastNameUnicode", "addPbUserLNU");
        ADD_METHODS.put("yahooId", "addPbUserYahooId");
        ADD_METHODS.put("emailAddress", "addPbUserEmail");
        ADD_METHODS.put("zip", "addPbUserZip");
        ADD_METHODS.put("country", "addPbUserCountry");
    }

    private final String entryTag;
    private boolean inEntry;

    public CompanyPhoneBookXMLContentHandler(CompanyPhoneBookXmlResult result) {
        this(result, "directoryDetails");
    }

    /**
     * For a phone book model with the same start/addPbUser/end methods whose entries are named
     * entryTag.
     */
    protected CompanyPhoneBookXMLContentHandler(CommonXmlResult result, String entryTag) {
        super(result);
        this.entryTag = entryTag;
    }

    @Override
    protected void startTag(String name) {
        if (name.equals(entryTag)) {
            call("startOfPhoneBook");
            inEntry = true;
        }
    }

    @Override
    protected void endTag(String name, String text) {
        if (name.equals(entryTag)) {
            call("endOfPhoneBook");
            inEntry = false;
        } else if (inEntry) {
            if (text != null && ADD_METHODS.containsKey(name)) {
                call(ADD_METHODS.get(name), text);
            }
        } else {
            super.endTag(name, text);
        }
    }
}
