package com.obmemex.mobile.hktsmartline.xml;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Method;

/**
 * SAX handler that fills one model from a reply. It collects the text of each element and, when
 * the element ends, hands it to endTag: resultCode and message go to the CommonXmlResult, and any
 * other element goes to the model's setter of the same name (set + element name, case ignored).
 * Subclasses override startTag/endTag where element names differ from the setters or where the
 * model is built by start/add/end calls.
 */
public abstract class XMLContentHandler extends DefaultHandler {
    private final CommonXmlResult commonXmlResult;
    private final StringBuilder text = new StringBuilder();
    private boolean leaf;

    public XMLContentHandler(CommonXmlResult commonXmlResult) {
        this.commonXmlResult = commonXmlResult;
    }

    public CommonXmlResult getCommonXmlResult() {
        return commonXmlResult;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        leaf = true;
        startTag(name(localName, qName));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        endTag(name(localName, qName), leaf ? text.toString().trim() : null);
        text.setLength(0);
        leaf = false;
    }

    /**
     * Called when an element starts. Does nothing by default.
     */
    protected void startTag(String name) {
    }

    /**
     * Called when an element ends; text is its trimmed text, or null when it held other elements.
     */
    protected void endTag(String name, String text) {
        if (text == null) {
            return;
        }
        if (name.equals("resultCode")) {
            commonXmlResult.setResultCode(text);
        } else if (name.equals("message")) {
            commonXmlResult.setMessage(text);
        } else {
            call("set" + name, text);
        }
    }

    /**
     * Calls the model's public method of this name (case ignored) that takes these String
     * arguments. Returns false when the model has no such method.
     */
    protected boolean call(String method, String... args) {
        for (Method m : commonXmlResult.getClass().getMethods()) {
            boolean strings = m.getParameterTypes().length == args.length;
            for (Class<?> type : m.getParameterTypes()) {
                strings &= type == String.class;
            }
            if (strings && m.getName().equalsIgnoreCase(method)) {
                try {
                    m.invoke(commonXmlResult, (Object[]) args);
                    return true;
                } catch (Exception e) {
                    if (!Constants.release) Log.d("On-the-go", "XMLContentHandler - " + method + " failed: " + e);
                    return false;
                }
            }
        }
        return false;
    }

    private static String name(String localName, String qName) {
        return (localName == null || localName.isEmpty()) ? qName : localName;
    }
}
