/*
 * Stand-in for the Google Contacts data API server (m8 feeds), which can't be had: a loopback HTTP
 * server keeping contacts, their photos and groups in memory; it answers ContactsSync's feed, entry
 * and photo requests with etags, in Atom written by gdata's own classes. Point
 * ContactsSync.FEEDS_URL at getFeedsUrl() to use it.
 */
package com.google.gdata.client.contacts;

import com.google.gdata.data.BaseEntry;
import com.google.gdata.data.BaseFeed;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.ExtensionProfile;
import com.google.gdata.data.Link;
import com.google.gdata.data.ParseSource;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.ContactGroupEntry;
import com.google.gdata.data.contacts.ContactGroupFeed;
import com.google.gdata.data.contacts.ContactLink;
import com.google.gdata.data.contacts.GroupMembershipInfo;
import com.google.gdata.data.extensions.Deleted;
import com.google.gdata.util.VersionRegistry;
import com.google.gdata.util.common.xml.XmlWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ContactsServer {

	private static final String CONTACTS = "/m8/feeds/contacts/default/full";
	private static final String GROUPS = "/m8/feeds/groups/default/full";
	private static final String PHOTOS = "/m8/feeds/photos/media/default";

	/** A stored contact or group. */
	private static final class Item {
		String mId;
		BaseEntry<?> mEntry;
		String mEtag;
		DateTime mPublished;
		DateTime mEdited;
		boolean mDeleted;
		byte[] mPhoto;
		String mPhotoEtag;
	}

	private final HttpServer mServer;
	private final String mBase;
	private final ExtensionProfile mProfile = new ContactsService("contacts-server").getExtensionProfile();
	private final Map<String, Item> mContacts = new LinkedHashMap<String, Item>();
	private final Map<String, Item> mGroups = new LinkedHashMap<String, Item>();
	private long mNextId;
	private long mNextEtag;
	private long mLastTime;

	public ContactsServer() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		mBase = "http://" + loopback.getHostAddress() + ":" + mServer.getAddress().getPort();
		mServer.createContext("/m8/feeds/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		mServer.start();
	}

	/** The base URL of the feeds, as ContactsSync.FEEDS_URL takes it. */
	public String getFeedsUrl() {
		return mBase + "/m8/feeds";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Stores a contact as an insert would, without a request; for filling the store. */
	public synchronized ContactEntry addContact(ContactEntry entry) {
		return (ContactEntry) output(store(mContacts, null, entry), true);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		// the server speaks version 3 (etags, app:edited of the 2007 namespace)
		VersionRegistry.get().setThreadVersion(ContactsService.Versions.V3);
		// Requests are served without checking any Authorization header, unlike Google's Contacts
		// API, which refuses unauthorized requests.
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
		boolean isContacts = path.startsWith(CONTACTS);
		if (path.startsWith(PHOTOS + "/")) {
			photo(exchange, method, mContacts.get(path.substring(PHOTOS.length() + 1)), ifMatch);
			return;
		}
		Map<String, Item> items = isContacts ? mContacts : mGroups;
		String base = isContacts ? CONTACTS : GROUPS;
		if (path.equals(base) || path.equals(base + "/")) {
			if (method.equals("GET")) {
				feed(exchange, items, isContacts, query(exchange.getRequestURI().getRawQuery()));
			} else {
				BaseEntry<?> entry = read(exchange, isContacts);
				sendEntry(exchange, 201, store(items, null, entry), isContacts);
			}
			return;
		}
		Item item = items.get(path.substring(base.length() + 1));
		if (item == null || item.mDeleted) {
			send(exchange, 404, "text/plain", "Entry not found".getBytes(StandardCharsets.UTF_8));
		} else if (!etagMatches(ifMatch, item.mEtag) && !method.equals("GET")) {
			send(exchange, 412, "text/plain", "Etags mismatch".getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("GET")) {
			sendEntry(exchange, 200, item, isContacts);
		} else if (method.equals("PUT")) {
			sendEntry(exchange, 200, store(items, item, read(exchange, isContacts)), isContacts);
		} else {
			item.mDeleted = true;
			item.mEdited = now();
			item.mPhoto = null;
			if (!isContacts) {
				// a deleted group leaves every contact it had
				for (Item contact : mContacts.values()) {
					if (((ContactEntry) contact.mEntry).getGroupMembershipInfos()
							.remove(new GroupMembershipInfo(null, groupHref(item)))) {
						touch(contact);
					}
				}
			}
			send(exchange, 200, "text/plain", new byte[0]);
		}
	}

	private void photo(HttpExchange exchange, String method, Item item, String ifMatch) throws IOException {
		if (item == null || item.mDeleted) {
			send(exchange, 404, "text/plain", "Contact not found".getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("GET")) {
			if (item.mPhoto == null) {
				send(exchange, 404, "text/plain", "No photo".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/jpeg", item.mPhoto);
			}
		} else if (item.mPhoto != null && !etagMatches(ifMatch, item.mPhotoEtag)) {
			send(exchange, 412, "text/plain", "Etags mismatch".getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("PUT")) {
			item.mPhoto = readAll(exchange.getRequestBody());
			item.mPhotoEtag = newEtag();
			send(exchange, 200, "text/plain", new byte[0]);
		} else {
			item.mPhoto = null;
			item.mPhotoEtag = null;
			send(exchange, 200, "text/plain", new byte[0]);
		}
	}

	/** An If-Match of "*" (or none, or empty) matches any version. */
	private static boolean etagMatches(String ifMatch, String etag) {
		return ifMatch == null || ifMatch.length() == 0 || ifMatch.equals("*") || ifMatch.equals(etag);
	}

	private void feed(HttpExchange exchange, Map<String, Item> items, boolean isContacts,
			Map<String, String> query) throws IOException {
		// Only start-index, max-results, updated-min and showdeleted are read here; parameters
		// such as q, group or alt are ignored, while Google's Contacts API filters or reformats
		// the feed by them.
		int start = Math.max(1, parseInt(query.get("start-index"), 1));
		int max = parseInt(query.get("max-results"), 25);
		DateTime updatedMin = query.containsKey("updated-min") ? DateTime.parseDateTime(query.get("updated-min")) : null;
		boolean showDeleted = "true".equals(query.get("showdeleted"));

		List<Item> matches = new ArrayList<Item>();
		for (Item item : items.values()) {
			if ((item.mDeleted && !(showDeleted && updatedMin != null))
					|| (updatedMin != null && item.mEdited.compareTo(updatedMin) < 0)) {
				continue;
			}
			matches.add(item);
		}
		BaseFeed<?, ?> feed = isContacts ? new ContactFeed() : new ContactGroupFeed();
		feed.setId(mBase + (isContacts ? CONTACTS : GROUPS));
		feed.setTitle(new PlainTextConstruct(isContacts ? "Contacts" : "Groups"));
		feed.setUpdated(now());
		feed.setTotalResults(matches.size());
		feed.setStartIndex(start);
		feed.setItemsPerPage(max);
		for (int i = start - 1; i < matches.size() && i < start - 1 + max; i++) {
			if (isContacts) {
				((ContactFeed) feed).getEntries().add((ContactEntry) output(matches.get(i), true));
			} else {
				((ContactGroupFeed) feed).getEntries().add((ContactGroupEntry) output(matches.get(i), false));
			}
		}
		StringWriter text = new StringWriter();
		XmlWriter writer = new XmlWriter(text);
		feed.generateAtom(writer, mProfile);
		writer.flush();
		send(exchange, 200, "application/atom+xml; charset=UTF-8; type=feed",
				text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private BaseEntry<?> read(HttpExchange exchange, boolean isContacts) throws Exception {
		ParseSource source = new ParseSource(exchange.getRequestBody());
		if (isContacts) {
			return BaseEntry.readEntry(source, ContactEntry.class, mProfile);
		}
		return BaseEntry.readEntry(source, ContactGroupEntry.class, mProfile);
	}

	/** Stores a new entry (item null) or the new version of item, with a new etag. */
	private Item store(Map<String, Item> items, Item item, BaseEntry<?> entry) {
		if (item == null) {
			item = new Item();
			item.mId = Long.toString(++mNextId, 16);
			item.mPublished = now();
			items.put(item.mId, item);
		}
		entry.getLinks().clear();
		if (entry instanceof ContactEntry) {
			// a membership marked deleted takes the contact out of that group
			List<GroupMembershipInfo> memberships = ((ContactEntry) entry).getGroupMembershipInfos();
			LinkedHashSet<String> hrefs = new LinkedHashSet<String>();
			for (GroupMembershipInfo membership : memberships) {
				if (Boolean.TRUE.equals(membership.getDeleted())) {
					hrefs.remove(membership.getHref());
				} else {
					hrefs.add(membership.getHref());
				}
			}
			memberships.clear();
			for (String href : hrefs) {
				memberships.add(new GroupMembershipInfo(null, href));
			}
		}
		item.mEntry = entry;
		touch(item);
		return item;
	}

	private void touch(Item item) {
		item.mEtag = newEtag();
		item.mEdited = now();
	}

	private String groupHref(Item group) {
		return mBase + "/m8/feeds/groups/default/base/" + group.mId;
	}

	/** The stored entry with the server's id, times, etag and links set. */
	private BaseEntry<?> output(Item item, boolean isContact) {
		BaseEntry<?> entry = item.mEntry;
		if (item.mDeleted) {
			entry = isContact ? new ContactEntry() : new ContactGroupEntry();
			if (isContact) {
				((ContactEntry) entry).setDeleted(new Deleted());
			}
		}
		entry.setId(isContact ? mBase + "/m8/feeds/contacts/default/base/" + item.mId : groupHref(item));
		entry.setEtag(item.mEtag);
		entry.setPublished(item.mPublished);
		entry.setUpdated(item.mEdited);
		entry.setEdited(item.mEdited);
		entry.getLinks().clear();
		String href = mBase + (isContact ? CONTACTS : GROUPS) + "/" + item.mId;
		if (isContact) {
			Link photo = new Link(ContactLink.Rel.CONTACT_PHOTO, "image/*", mBase + PHOTOS + "/" + item.mId);
			photo.setEtag(item.mPhotoEtag);
			entry.addLink(photo);
		}
		entry.addLink(Link.Rel.SELF, "application/atom+xml", href);
		entry.addLink(Link.Rel.ENTRY_EDIT, "application/atom+xml", href);
		return entry;
	}

	private void sendEntry(HttpExchange exchange, int code, Item item, boolean isContact) throws IOException {
		StringWriter text = new StringWriter();
		XmlWriter writer = new XmlWriter(text);
		output(item, isContact).generateAtom(writer, mProfile);
		writer.flush();
		exchange.getResponseHeaders().set("ETag", item.mEtag);
		send(exchange, code, "application/atom+xml; charset=UTF-8; type=entry",
				text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private String newEtag() {
		return "\"" + Long.toString(++mNextEtag, 36) + "\"";
	}

	/** Now, strictly later than any time handed out before, so updated-min can tell changes apart. */
	private DateTime now() {
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		return new DateTime(mLastTime, 0);
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static int parseInt(String text, int fallback) {
		return text == null ? fallback : Integer.parseInt(text);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("GData-Version", "3.0");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
