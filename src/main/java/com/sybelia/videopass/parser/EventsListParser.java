/*
 * Parses an XML events calendar into SessionTimeline objects and returns them, together with
 * calendar flags, in a map. parseText reads the root "events_list" attributes and then walks each
 * "championship" element with id 1 to 3. It creates one SessionTimeline per event id, or merges
 * into the existing one when the same event appears under another championship. Lookup uses
 * binarySearch on eventList kept in id order, so the list is re-sorted after every insertion.
 * parseSessions fills each timeline's sessions and reference times, and the final list is
 * re-sorted by the "pos" attribute.
 */
package com.sybelia.videopass.parser;

import com.fenlenex.extendedandroidasynchttp.StringResponseParser;
import com.sybelia.videopass.AppUtils;
import com.sybelia.videopass.TagLogger;
import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EventsListParser extends StringResponseParser {

	private static final String TAG = EventsListParser.class.getSimpleName();
	
	/**
	 * Sorts on the position field, which parseText fills from the event's "pos" attribute.
	 */
	private class EventPositionComparator implements Comparator<Object> {
		/*
		 * Orders events by their 'pos' value.
		 */
		public int compareByPosition(SessionTimeline ste1, SessionTimeline ste2) {
			// Orders ascending by position by subtracting ints; it is used only for the final
			// ordering of the returned list.
			return ste1.getPosition() - ste2.getPosition();
		}

		public int compare(Object object1, Object object2) {
			return compareByPosition((SessionTimeline) object1, (SessionTimeline) object2);
		}
	}

	/**
	 * Orders ascending by event id; the binarySearch in parseText only works while eventList is
	 * sorted with this same comparator.
	 */
	private class EventIdComparator implements Comparator<Object> {
		/*
		 * Orders events by their id.
		 */
		public int compareById(SessionTimeline ste1, SessionTimeline ste2) {
			return ste1.getId() - ste2.getId();
		}

		public int compare(Object object1, Object object2) {
			return compareById((SessionTimeline) object1, (SessionTimeline) object2);
		}
	}

	/**
	 * Adds each "session" element under event (getElementsByTagName searches all descendants) to
	 * ste for championshipID, and widens ste's reference window. "PRESS" sessions are never added
	 * as entries; only the start of the first one seen becomes the practice end.
	 */
	private void parseSessions(int championshipID, Element event, SessionTimeline ste) {
		NodeList nodeLst = event.getElementsByTagName("session");
		
		for (int i=0; i<nodeLst.getLength(); i++) {
			Element n = (Element)nodeLst.item(i);

			String sessionName = n.getAttribute("name");
			String sessionCode = n.getAttribute("shortname");
			String offset_hours = n.getAttribute("gmt");
			// "gmt" holds whole hours; times arrive in seconds, are converted to milliseconds and
			// are shifted back by that offset. Example: gmt "2" and start_time 36000 give
			// 36,000,000 − 7,200,000 = 28,800,000 ms.
			Long offset_millis = (Long.valueOf(offset_hours) * 60 * 60 * 1000);
			Date startTime = new Date(Long.valueOf(n.getAttribute("start_time")) * 1000 - offset_millis);
			Date endTime = new Date(Long.valueOf(n.getAttribute("end_time")) * 1000 - offset_millis);
		
			if (sessionCode.equals("PRESS")) {
				if (ste.getPracticeEnd() == null)
					ste.setPracticeEnd(startTime);
			} else {
				// startReference tracks the earliest non-PRESS start across every championship
				// merged into ste.
				if (startTime.before(ste.getStartReference()))
					ste.setStartReference(startTime);
				
				// Each session is taken to end four hours (14,400,000 ms) after its start; the
				// session with the latest such end sets both endReference and practiceStart.
				Date endReference = new Date(startTime.getTime() + (4 * 60 * 60 * 1000));
				if (endReference.after(ste.getEndReference())) {
					ste.setEndReference(endReference);
					ste.setPracticeStart(startTime);
				}

				int id = Integer.parseInt(n.getAttribute("id"));
				// Live only when the attribute text is exactly "1".
				Boolean live = "1".equals(n.getAttribute("live"));
				String results_available = n.getAttribute("results_available");
				String od_available = n.getAttribute("od_available");
				// nid stays 0 when the attribute is absent (getAttribute then returns an empty
				// string) or is not numeric.
				int nid = 0;
				try {
					nid = Integer.parseInt(n.getAttribute("nid")); 
				} catch (NumberFormatException e) {
					TagLogger.logVerbose("", "nid is not a number");
				}
				String video_title = n.getAttribute("video_title");
				String video_thumb = AppUtils.urlEncode(n.getAttribute("video_thumb"));
					
				EventSession se = new EventSession(id, startTime, endTime, sessionName, sessionCode, offset_hours, 0, false, false, live, championshipID, nid, video_title, video_thumb);
				ste.addEntry(championshipID, se);
			}
		}
	}

	@Override
	public Object parseText(int statusCode, Header[] headers, String response) {
		TagLogger.logDebug("[EventsListRequest][parser]", "RESPONSE: " + response);

		List<Object> eventList = new ArrayList<Object>();
		int gp_current = -1;
		boolean isLive = false;
		boolean calendarProvisional = false;
		String context = "";
        
		try {
	    	// Turns off external general and parameter entities before building the parser; if the
	    	// factory rejects those features, parsing still goes ahead.
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// Do not resolve external entities
	    	try {
	    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	} catch (ParserConfigurationException e2) {
	    		// Features not supported by this parser
	    	}
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	InputSource is = new InputSource(new StringReader(response));
	    	Document doc = db.parse(is);
			
	    	// normalize merges adjacent text nodes, so the child walk below sees a consistent
	    	// tree.
	    	doc.getDocumentElement().normalize();
	    	
	    	// Only the first "events_list" element is read; if there is none, node is null and the
	    	// resulting exception is wrapped like any other parse error.
	    	Node node = doc.getElementsByTagName("events_list").item(0);
	    	NamedNodeMap attrs = node.getAttributes();
	    	
	    	try {
	    		// A non-numeric current_gp_eid leaves gp_current at -1, but a missing attribute
	    		// throws and aborts the whole parse, as does a missing context, live or
	    		// calendar_provisional.
	    		gp_current = Integer.valueOf(attrs.getNamedItem("current_gp_eid").getNodeValue());
			} catch (NumberFormatException e1) {}
			context = attrs.getNamedItem("context").getNodeValue();
			isLive = Integer.parseInt(attrs.getNamedItem("live").getNodeValue()) == 1;
			calendarProvisional = Integer.parseInt(attrs.getNamedItem("calendar_provisional").getNodeValue()) == 1;
			
			NodeList nodeLst = doc.getElementsByTagName("championship");
	    	// A single key object is reused for every lookup; only its id is set before each
	    	// search.
	    	SessionTimeline searchKey = new SessionTimeline();
			EventIdComparator eic = new EventIdComparator();
			
			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node event = nodeLst.item(s);
				NodeList children = event.getChildNodes();
				NamedNodeMap atts = event.getAttributes();
				int championshipID = Integer.valueOf(atts.getNamedItem("id").getNodeValue());
				
				// Championships outside ids 1 to 3 are skipped along with all their events.
				if (championshipID < 1 || championshipID > 3)
					continue;
				
				int num_embedded_events = children.getLength();
				for (int i=0; i<num_embedded_events; i++) {
					Node n = children.item(i);
					NamedNodeMap attrs2 = n.getAttributes();
					// Text and other non-element children have null attributes and are skipped, so
					// only elements reach the cast below.
					if (attrs2 != null) {
						Element n2 = (Element)children.item(i);
				
						searchKey.setId(Integer.valueOf(attrs2.getNamedItem("id").getNodeValue()));
						// A negative result means this event id was not seen under an earlier
						// championship, so a new timeline is built; otherwise the existing one is
						// updated for this championship.
						int idx = Collections.binarySearch(eventList, searchKey, eic);
						if (idx < 0) {
							SessionTimeline ste = new SessionTimeline();
							ste.setId(Integer.valueOf(attrs2.getNamedItem("id").getNodeValue()));
							ste.setPosition(Integer.valueOf(attrs2.getNamedItem("pos").getNodeValue()));
							ste.setName(attrs2.getNamedItem("name").getNodeValue());
							ste.setCode(attrs2.getNamedItem("shortname").getNodeValue());
							ste.setTimezone(attrs2.getNamedItem("gmt").getNodeValue());
							ste.setStartTime(new Date(Long.valueOf(attrs2.getNamedItem("date_begin").getNodeValue()) * 1000));
							ste.setEndTime(new Date(Long.valueOf(attrs2.getNamedItem("date_finish").getNodeValue()) * 1000));
							ste.setStatus(Integer.valueOf(attrs2.getNamedItem("circuit_id").getNodeValue()));
							ste.setTrackName(attrs2.getNamedItem("circuit_name").getNodeValue());
							ste.setLocation(attrs2.getNamedItem("urlname").getNodeValue());
							ste.setSessionCount(Integer.valueOf(attrs2.getNamedItem("country_id").getNodeValue()));
							ste.setSummary(attrs2.getNamedItem("country_shortname").getNodeValue());
							ste.setCountryName(attrs2.getNamedItem("country").getNodeValue());
							ste.setCircuitFlag(AppUtils.getAttribute(attrs2, "circuit_flag"));
							ste.setEventImage(AppUtils.getAttribute(attrs2, "event_image"));
							ste.markStarted(championshipID);
						
					        Node mediaAvailable = attrs2.getNamedItem("media_available");
					        // A media_available value above zero marks the event finished for this
					        // championship; without it, the event is only marked started.
					        if (mediaAvailable != null && Integer.parseInt(mediaAvailable.getNodeValue()) > 0) {
					        	ste.markFinished(championshipID);
					        }
					        
					        parseSessions(championshipID, n2, ste);
					        
					        eventList.add(ste);
					        // The list is re-sorted after every add so the next binarySearch stays
					        // valid.
					        Collections.sort(eventList, eic);
					        
						} else {
							((SessionTimeline)eventList.get(idx)).markStarted(championshipID);

					        Node mediaAvailable = attrs2.getNamedItem("media_available");
					        if (mediaAvailable != null && Integer.parseInt(mediaAvailable.getNodeValue()) > 0) {
					        	((SessionTimeline)eventList.get(idx)).markFinished(championshipID);
					        }
							
							parseSessions(championshipID, n2, (SessionTimeline)eventList.get(idx));
						}
					}
				}
			}

			// The final order follows "pos", replacing the id order used during lookup.
			Collections.sort(eventList, new EventPositionComparator());

		} catch (Exception e) {
			e.printStackTrace();
			TagLogger.logInfo("VIDEOPASS", "Error parsing Events List" + ": " + e.getMessage());
			
			PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
			we.setThrowable(e);
			
			throw we;
		}

		// These map keys are what callers read: the timeline list, the live and provisional flags,
		// the server date, the current event id (-1 when unknown) and the context string.
		HashMap<String, Object> output = new HashMap<String, Object>();
		output.put("granPrixList", eventList);
		output.put("isLive", isLive);
		output.put("calendar_provisional", calendarProvisional);
		// Only the first header named exactly "Date" is copied; without one, "serverDate" is
		// absent from the map.
		for (Header header: headers) {
			if (header.getName().equals("Date")) {
				output.put("serverDate", header.getValue());
				break;
			}
		}
		output.put("currentGpEid", gp_current);
		output.put("gpContext", context);
		
		return output;
	}
}
