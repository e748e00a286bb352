/*
 * Reads an XML update-check reply and returns a Map with isUpdateNeeded, isUpdateRecommended and
 * year, taken from the attributes of the first "update" element. Any failure is logged and
 * rethrown as a PlatformErrorWithOrigException whose cause is the original exception.
 */
package com.sybelia.videopass.parser;

import android.content.Context;

import com.fenlenex.extendedandroidasynchttp.StringResponseParser;
import com.sybelia.videopass.TagLogger;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpdateNeededParser extends StringResponseParser {
    /**
     * The Context argument is accepted but not read.
     */
    public UpdateNeededParser(Context context) {
    }

    @Override
    public Object parseText(int statusCode, Header[] headers, String textData) {
        TagLogger.logError("[UpdateNeededRequest][parser]", "RESPONSE: " + textData);

        try {
            boolean isUpdateNeeded = false;
            boolean isUpdateRecommended = false;
            int year = -1;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse external entities where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(textData));

            Document doc = docBuilder.parse(is);
            doc.getDocumentElement().normalize();
            NodeList updateList = doc.getElementsByTagName("update");

            // With no "update" element, item(0) is null and getAttributes throws
            // NullPointerException, which the catch wraps.
            Node update = updateList.item(0);
            NamedNodeMap attributes = update.getAttributes();
            if (attributes != null) {
                // Each of the three attributes must be present and a whole number, or getNamedItem
                // returns null or valueOf throws. Any nonzero value counts as true, so "2" does as
                // well as "1". "recomended" has to match the reply's attribute name exactly.
                isUpdateNeeded = Integer.valueOf(attributes.getNamedItem("needed").getNodeValue()) != 0;
                isUpdateRecommended = Integer.valueOf(attributes.getNamedItem("recomended").getNodeValue()) != 0;
                year = Integer.valueOf(attributes.getNamedItem("year").getNodeValue());
            }

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("isUpdateNeeded", isUpdateNeeded);
            data.put("isUpdateRecommended", isUpdateRecommended);
            data.put("year", year);

            return data;
        } catch (Exception e) {
            TagLogger.logInfo("VIDEOPASS", "Error parsing Update Needed Request: " + e.getMessage());

            PlatformErrorWithOrigException plate = new PlatformErrorWithOrigException();
            plate.setThrowable(e);
            throw plate;
        }
    }
}
