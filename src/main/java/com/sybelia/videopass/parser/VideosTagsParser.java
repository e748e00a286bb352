/*
 * Parses an XML video-bar reply into a Map holding "content_list" and "init_time". "content_list"
 * is a list of Content built from each "item" element, and "init_time" is the integer initime
 * attribute of the first "videobar" element. Items of type "video" are dropped, "comment" items
 * become plain Content, and every other type becomes a VideoContent with its type, family and
 * rider data. Any failure is logged and rethrown as a PlatformErrorWithOrigException with the
 * cause attached, so no partial list is returned.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.StringResponseParser;
import com.sybelia.videopass.data.Content;
import com.sybelia.videopass.data.Rider;
import com.sybelia.videopass.data.VideoContent;

import java.io.StringReader;
import java.util.ArrayList;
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

public class VideosTagsParser extends StringResponseParser {

    @Override
    public Object parseText(int statusCode, Header[] headers, String textData) {
        Log.v("[VideosTagsRequestParser][parser]", "RESPONSE: " + textData);

        ArrayList<Content> list = new ArrayList<Content>();
        // Stays 0 when initime is an empty string.
        int initTime = 0;

        try {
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
            NodeList videobarList = doc.getElementsByTagName("videobar");

            Node videobar = videobarList.item(0);
            NamedNodeMap attributes = videobar.getAttributes();
            // A missing videobar element or initime attribute gives a null node here, and the
            // NullPointerException ends the parse.
            String initTimeStr = attributes.getNamedItem("initime").getNodeValue();
            if (initTimeStr != null && !initTimeStr.equals("")) {
                initTime = Integer.parseInt(initTimeStr);
            }

            // getElementsByTagName finds "item" elements at any depth, in document order.
            NodeList itemList = doc.getElementsByTagName("item");

            for (int i = 0; i < itemList.getLength(); i++) {
                Node entry = itemList.item(i);
                attributes = entry.getAttributes();

                // Per-item values: a child element that is absent leaves its value null or 0 in
                // the object built below.
                String title = null;
                String description = null;
                int typeId = 0;
                int familyId = 0;
                String family = null;
                String type = null;
                ArrayList<Rider> riders = new ArrayList<>();

                com.sybelia.videopass.data.Content.Type contentType = null;
                // The match ignores case, so "Comment" counts as a comment, and any unrecognised
                // type, empty included, falls to IPDIRECTOR_TAG; a missing type attribute throws
                // NullPointerException.
                if (attributes.getNamedItem("type").getNodeValue().equalsIgnoreCase("comment")) {
                    contentType = com.sybelia.videopass.data.Content.Type.COMMENT;
                } else if (attributes.getNamedItem("type").getNodeValue().equalsIgnoreCase("commented_tag")) {
                    contentType = com.sybelia.videopass.data.Content.Type.COMMENTED_TAG;
                } else if (attributes.getNamedItem("type").getNodeValue().equalsIgnoreCase("video")) {
                    continue;
                } else {
                    contentType = com.sybelia.videopass.data.Content.Type.IPDIRECTOR_TAG;
                }

                // The item's own type and timecode must be read before the child loop, because
                // that loop reassigns attributes to each child's attribute map.
                long timecode = Long.parseLong(attributes.getNamedItem("timecode").getNodeValue());

                NodeList head_itemList = entry.getChildNodes();

                // Child nodes include text and whitespace nodes, whose name "#text" matches no
                // branch, so they are passed over.
                for (int j = 0; j < head_itemList.getLength(); j++) {
                    Node head_entry = head_itemList.item(j);

                    if (head_entry.getNodeName().equalsIgnoreCase("title")) {
                        if (head_entry.getChildNodes().getLength() > 0) {
                            // Only the first child node is taken as the text, and an empty element
                            // gives "".
                            title = head_entry.getChildNodes().item(0).getNodeValue();
                        } else {
                            title = "";
                        }
                    } else if (head_entry.getNodeName().equalsIgnoreCase("description")) {
                        if (head_entry.getChildNodes().getLength() > 0) {
                            description = head_entry.getChildNodes().item(0).getNodeValue();
                        } else {
                            description = "";
                        }
                    } else if (head_entry.getNodeName().equalsIgnoreCase("type")) {
                        attributes = head_entry.getAttributes();
                        // tid and f_id must be integers and all three attributes present, or the
                        // whole parse fails.
                        typeId = Integer.parseInt(attributes.getNamedItem("tid").getNodeValue());
                        familyId = Integer.parseInt(attributes.getNamedItem("f_id").getNodeValue());
                        family = attributes.getNamedItem("family").getNodeValue();

                        if (head_entry.getChildNodes().getLength() > 0) {
                            type = head_entry.getChildNodes().item(0).getNodeValue();
                        } else {
                            type = "";
                        }
                    } else if (head_entry.getNodeName().equalsIgnoreCase("rider")) {
                        attributes = head_entry.getAttributes();

                        // The rider's name is the element's first child text and its id the
                        // integer rid attribute. An empty rider element makes item(0) null and
                        // throws. The other constructor arguments are the same for every rider.
                        Rider rider = new Rider(head_entry.getChildNodes().item(0).getNodeValue(), null, null, null, 0, Integer.parseInt(attributes.getNamedItem("rid").getNodeValue()));

                        riders.add(rider);
                    }
                }

                // Comments keep only timecode, title and description, while the tag types also
                // carry typeId, familyId, family, type and the riders list.
                if (contentType == com.sybelia.videopass.data.Content.Type.COMMENT) {
                    Content videoTag = new Content(timecode, title, description);
                    list.add(videoTag);
                } else {
                    VideoContent videoTag = new VideoContent(contentType, timecode, title, description, typeId, familyId, family, type, riders);
                    list.add(videoTag);
                }
            }
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Video Tags: " + e.getLocalizedMessage());

            PlatformErrorWithOrigException plate = new PlatformErrorWithOrigException();
            plate.setThrowable(e);
            throw plate;
        }

        // The map is built only after every item has parsed.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("content_list", list);
        data.put("init_time", initTime);

        return data;
    }
}
