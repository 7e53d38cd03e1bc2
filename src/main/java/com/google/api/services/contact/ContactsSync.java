/*
 * Bridges a local card-contact model and the GData contacts and groups feeds, mostly through
 * static helpers that act through a caller-supplied ContactsService. setContactEntry turns a
 * ContactInfo into a ContactEntry, and parserContactEntry maps a ContactEntry back. The two share
 * bracketed markers such as [fn2], [csn] and [ciid], so fields the API has no slot for survive a
 * round trip. createContact and updateContact push an entry, then upload or remove the photo with
 * insertContactPhoto or deleteContactPhoto and poll the server until the change shows. The query
 * methods page through feeds in fixed-size blocks to build sync tables of self link, etag and edit
 * time, or lists of group entries.
 */
package com.google.api.services.contact;

import android.content.Context;
import android.util.Log;

import com.google.api.services.model.PPContactEntry;
import com.google.api.services.model.SyncEntry;
import com.google.gdata.client.Query;
import com.google.gdata.client.Service;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.Category;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Extension;
import com.google.gdata.data.Link;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.contacts.Birthday;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.ContactGroupEntry;
import com.google.gdata.data.contacts.ContactGroupFeed;
import com.google.gdata.data.contacts.Event;
import com.google.gdata.data.contacts.GroupMembershipInfo;
import com.google.gdata.data.contacts.Hobby;
import com.google.gdata.data.contacts.Nickname;
import com.google.gdata.data.contacts.Relation;
import com.google.gdata.data.contacts.UserDefinedField;
import com.google.gdata.data.contacts.Website;
import com.google.gdata.data.extensions.AdditionalName;
import com.google.gdata.data.extensions.City;
import com.google.gdata.data.extensions.Country;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.ExtendedProperty;
import com.google.gdata.data.extensions.FamilyName;
import com.google.gdata.data.extensions.FullName;
import com.google.gdata.data.extensions.GivenName;
import com.google.gdata.data.extensions.Im;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.NamePrefix;
import com.google.gdata.data.extensions.NameSuffix;
import com.google.gdata.data.extensions.OrgDepartment;
import com.google.gdata.data.extensions.OrgName;
import com.google.gdata.data.extensions.OrgTitle;
import com.google.gdata.data.extensions.Organization;
import com.google.gdata.data.extensions.PhoneNumber;
import com.google.gdata.data.extensions.PostCode;
import com.google.gdata.data.extensions.Region;
import com.google.gdata.data.extensions.Street;
import com.google.gdata.data.extensions.StructuredPostalAddress;
import com.google.gdata.data.extensions.When;
import com.google.gdata.util.ContentType;
import com.google.gdata.util.InvalidEntryException;
import com.google.gdata.util.PreconditionFailedException;
import com.google.gdata.util.ResourceNotFoundException;
import com.google.gdata.util.ServiceException;
import com.google.gdata.util.ServiceForbiddenException;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no instance state; the only fields are two statics, so an instance is needed just to reach
 * the three instance methods near the end.
 */
public class ContactsSync {

	/**
	 * Page size for the contact feeds and for queryPartialGroups. Each paging loop asks for start
	 * indexes 1, 1001, 2001 and so on, and treats a page of exactly this many entries as a sign
	 * that another page may follow.
	 */
	public static final int MAX_RESULT = 1000;

	/**
	 * Base URL of the contacts and groups feeds; a setting, pointed elsewhere (a stand-in
	 * server) where Google's can't be reached.
	 */
	public static String FEEDS_URL = "https://www.google.com/m8/feeds";
	
	/**
	 * Builds a sync table with one row per contact in the full feed, holding the self link as ID,
	 * the entry etag, the edited time and any card image info. Every row is marked not deleted
	 * because this query does not ask for deleted entries.
	 */
	public static ArrayList<ContactSyncInfo> queryAllContactsSyncTable(
			ContactsService netService) throws ServiceException, IOException {

		URL feedUrl = new URL(
				FEEDS_URL + "/contacts/default/full");
		// The same Query object is reused for every page; only its start index changes inside the
		// loop.
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);

		ArrayList<ContactSyncInfo> list = new ArrayList<ContactSyncInfo>();
		int count = 0;
		while (true) {
			// Start indexes are 1-based: count 0 asks for entries from 1, count 1 from 1001. If
			// the feed holds exactly 1000 contacts, a second request is made and returns an empty
			// page, which ends the loop.
			myQuery.setStartIndex(count * MAX_RESULT + 1);
			ContactFeed resultFeed = netService.getFeed(myQuery,
					ContactFeed.class);
			for (ContactEntry entry : resultFeed.getEntries()) {

				ContactSyncInfo info = new ContactSyncInfo();
				// Scans the extended properties for the one setContactEntry writes under the card
				// image name. The first match is stored and the scan stops, so later duplicates
				// are ignored; a match with a null value still ends the scan and leaves the image
				// info unset.
				List<ExtendedProperty> xpList = entry.getExtendedProperties();
				Iterator xpit = xpList.iterator();
				while (xpit.hasNext()) {
					ExtendedProperty xp = (ExtendedProperty) xpit.next();
					if (xp.getName() != null) {
						if (xp.getName().equals("CardImageID[ciid]")) {
							if (xp.getValue() != null) {
								info.setImageInfo(xp.getValue());
							}
							break;
						}
					}
				}
				
				info.setIsDelete(false);
				// The self link href is the key the rest of this class uses to fetch, update and
				// delete the entry, as queryContact and updateContact do.
				info.setContactID(entry.getSelfLink().getHref());
				info.setContactETag(entry.getEtag());
				info.setModifiedTime(entry.getEdited());
				list.add(info);
			}
			// A short page, including an empty one, ends paging; only a full page advances count.
			if (resultFeed.getEntries().size() == MAX_RESULT) {
				count++;
			} else {
				break;
			}
		}
		return list;
	}

	/**
	 * Works like queryAllContactsSyncTable but is limited to entries changed since updateMin, and
	 * it includes deleted entries so the caller can tell removals from edits.
	 */
	public static ArrayList<ContactSyncInfo> queryPartialContactsSyncTable(
			ContactsService netService, DateTime updateMin)
			throws ServiceException, IOException {
		URL feedUrl = new URL(
				FEEDS_URL + "/contacts/default/full");
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		myQuery.setUpdatedMin(updateMin);
		// The showdeleted parameter makes the server also return entries removed since updateMin;
		// these carry the deleted element checked below.
		myQuery.setStringCustomParameter("showdeleted", "true");

		ArrayList<ContactSyncInfo> list = new ArrayList<ContactSyncInfo>();
		int count = 0;
		while (true) {
			myQuery.setStartIndex(count * MAX_RESULT + 1);
			ContactFeed resultFeed = netService.getFeed(myQuery,
					ContactFeed.class);
			for (ContactEntry entry : resultFeed.getEntries()) {
				ContactSyncInfo info = new ContactSyncInfo();
				List<ExtendedProperty> xpList = entry.getExtendedProperties();
				Iterator xpit = xpList.iterator();
				while (xpit.hasNext()) {
					ExtendedProperty xp = (ExtendedProperty) xpit.next();
					if (xp.getName() != null) {
						if (xp.getName().equals("CardImageID[ciid]")) {
							if (xp.getValue() != null) {
								info.setImageInfo(xp.getValue());
							}
							break;
						}
					}
				}
				// A row is flagged deleted only when the entry has a deleted element whose
				// extension local name is "deleted", compared without regard to case. Any other
				// entry, with or without that element, is flagged live.
				if (entry.getDeleted() != null) {
					if (entry.getDeleted().getExtensionLocalName()
							.compareToIgnoreCase("deleted") == 0) {
						info.setIsDelete(true);
					} else {
						info.setIsDelete(false);
					}
				} else {
					info.setIsDelete(false);
				}
				info.setContactID(entry.getSelfLink().getHref());
				info.setContactETag(entry.getEtag());
				info.setModifiedTime(entry.getEdited());
				list.add(info);
			}
			if (resultFeed.getEntries().size() == MAX_RESULT) {
				count++;
			} else {
				break;
			}
		}
		return list;
	}

	/**
	 * Creates a contact on the server from contactInfo and reports the outcome in a
	 * PPContactEntry. mIsSuccessContact reflects the insert, and mIsSuccessPhoto holds the code
	 * from the last insertContactPhoto call, or 0 when no logo was given. Because setContactEntry
	 * runs first, the list fields of contactInfo are changed as a side effect.
	 */
	public static PPContactEntry createContact(Context context, SyncEntry saveEntry,
			ContactsService netService, ContactInfo contactInfo)
			throws ServiceException, IOException, Exception,
			InvalidEntryException {
		PPContactEntry ppContactEntry = new PPContactEntry();
		ppContactEntry.mContactEntry = setContactEntry(contactInfo);
		if (ppContactEntry.mContactEntry != null) {
			ppContactEntry.mIsEmpty = false;
			URL postUrl = new URL(
					FEEDS_URL + "/contacts/default/full");
			// The entry returned by the server replaces the local one, so its self link, etag and
			// photo link come from the server.
			ppContactEntry.mContactEntry = netService.insert(postUrl, ppContactEntry.mContactEntry);

			if (ppContactEntry.mContactEntry != null) {
				// Photo status starts at 0, the same code insertContactPhoto returns on success,
				// so a contact without a logo counts as a photo success.
				ppContactEntry.mIsSuccessPhoto = 0;
				ppContactEntry.mIsSuccessContact = true;

				if (contactInfo.getLogo() != null) {
					LogUtil.writeToLogFile(context, "1.getEdited()="
							+ ppContactEntry.mContactEntry.getEdited().toString() + "\n");
					LogUtil.writeToLogFile(context, "1.getEtag()="
							+ ppContactEntry.mContactEntry.getEtag() + "\n");
					LogUtil.writeToLogFile(context, "--------------------------------------------\n");
					// The photo upload is tried only when the server returned a non-empty etag for
					// the new entry.
					String oldEtag = ppContactEntry.mContactEntry.getEtag();
					if (oldEtag != null && oldEtag.length() > 0) {
						int count = 0;
						// Retry the photo upload until it succeeds or the attempts run out
						while (count < 20) {
							// Each attempt refetches the entry by its self link, so the photo link
							// and etag handed to insertContactPhoto are the server's current ones.
							// The same self link is recorded in saveEntry.mGoogleID on every pass.
							ppContactEntry.mContactEntry = netService
									.getEntry(
											new URL(ppContactEntry.mContactEntry
													.getSelfLink().getHref()),
											ContactEntry.class);
							saveEntry.mGoogleID = ppContactEntry.mContactEntry
									.getSelfLink().getHref();
							try {
								Thread.currentThread();
								// A 300 ms pause comes before each upload; with 20 attempts the
								// pauses alone add up to at most 6 seconds. An interrupt only
								// prints its stack trace, and the loop goes on.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							ppContactEntry.mIsSuccessPhoto = insertContactPhoto(context, 
									saveEntry, ppContactEntry.mContactEntry,
									netService, contactInfo.getLogo());
							// Any nonzero result, such as -1 or -2, leads to another attempt until
							// count reaches 20; the last code is what the caller sees.
							count++;
							if (ppContactEntry.mIsSuccessPhoto == 0) {
								break;
							}
						}
					}
				}
			} else {
				ppContactEntry.mIsSuccessContact = false;
			}
		} else {
			ppContactEntry.mIsEmpty = true;
		}
		return ppContactEntry;
	}

	/**
	 * Builds a new ContactEntry from contactInfo without touching the network. For names,
	 * organizations, phones, addresses, emails, URLs and IMs, the entry marked main is written
	 * first and then removed from the caller's list, so the ContactInfo passed in is changed.
	 * isEmpty is cleared as the sections below add data; if it is still set at the end, a
	 * single-space text content is added.
	 */
	private static ContactEntry setContactEntry(ContactInfo contactInfo) {
		ContactEntry entry = new ContactEntry();
		// The local etag is copied onto the entry; updateContact later overwrites it with the
		// server's current etag before sending.
		entry.setEtag(contactInfo.getContactETag());

		boolean isEmpty = true;
		ArrayList<ContactNameInfo> nameList = contactInfo.getNameFields();
		if (nameList != null && nameList.size() > 0) {
			// foundNum is the slot for the next name. It becomes 2 once a main name has been used
			// as the structured Name, and the second loop uses it to decide where each remaining
			// name goes.
			int foundNum = 1;
			Iterator nameListIt = nameList.iterator();
			while (nameListIt.hasNext()) {
				ContactNameInfo nameInfo = (ContactNameInfo) nameListIt.next();
				if (nameInfo.mIsMain) {
					Name name = new Name();

					// The full name and its phonetic form come from getFullName(0) and
					// getFullNamePhonetic(0); each structured part below is added only when it is
					// non-empty.
					String fullName = nameInfo.getFullName(0);
					if (fullName.length() > 0) {
						name.setFullName(new FullName(fullName, nameInfo
								.getFullNamePhonetic(0)));
					}
					if (nameInfo.mFirst.length() > 0) {
						name.setGivenName(new GivenName(nameInfo.mFirst,
								nameInfo.mFirstPhonetic));
					}
					if (nameInfo.mLast.length() > 0) {
						name.setFamilyName(new FamilyName(nameInfo.mLast,
								nameInfo.mLastPhonetic));
					}
					if (nameInfo.mPrefix.length() > 0) {
						name.setNamePrefix(new NamePrefix(nameInfo.mPrefix));
					}
					if (nameInfo.mSuffix.length() > 0) {
						name.setNameSuffix(new NameSuffix(nameInfo.mSuffix));
					}
					if (nameInfo.mMiddle.length() > 0) {
						name.setAdditionalName(new AdditionalName(
								nameInfo.mMiddle, null));
					}
					entry.setName(name);
					// Breaking right after the removal means this iterator is never advanced after
					// the list changed, which ArrayList iterators reject with
					// ConcurrentModificationException.
					nameList.remove(nameInfo);
					foundNum = 2;
					break;
				}
			}

			// A fresh iterator walks the remaining names. Without a main name, the first one here
			// becomes the structured Name; after that, slots 2, 3 and 4 go to numbered user
			// defined fields and later names are dropped. Example: a main name plus three others
			// gives suffixes 2, 3, 4. Five names with no main gives a Name plus suffixes 2, 3, 4,
			// and the fifth is skipped.
			nameListIt = nameList.iterator();
			while (nameListIt.hasNext()) {
				ContactNameInfo nameInfo = (ContactNameInfo) nameListIt.next();
				Name name = new Name();

				if (foundNum == 1) {
					String fullName = nameInfo.getFullName(0);
					if (fullName.length() > 0) {
						name.setFullName(new FullName(fullName, nameInfo
								.getFullNamePhonetic(0)));
					}
					if (nameInfo.mFirst.length() > 0) {
						name.setGivenName(new GivenName(nameInfo.mFirst,
								nameInfo.mFirstPhonetic));
					}
					if (nameInfo.mLast.length() > 0) {
						name.setFamilyName(new FamilyName(nameInfo.mLast,
								nameInfo.mLastPhonetic));
					}
					if (nameInfo.mPrefix.length() > 0) {
						name.setNamePrefix(new NamePrefix(nameInfo.mPrefix));
					}
					if (nameInfo.mSuffix.length() > 0) {
						name.setNameSuffix(new NameSuffix(nameInfo.mSuffix));
					}
					if (nameInfo.mMiddle.length() > 0) {
						name.setAdditionalName(new AdditionalName(
								nameInfo.mMiddle, null));
					}
					entry.setName(name);
				} else if (foundNum <= 4) {
					// Additional names are stored as numbered user defined fields
					String subfix = "";
					// The suffix is the foundNum digit, so parserContactEntry can regroup the
					// fields by bracketed key endings such as [fn2] or [pln3].
					switch (foundNum) {
					case 2:
						subfix = "2";
						break;
					case 3:
						subfix = "3";
						break;
					case 4:
						subfix = "4";
						break;
					}

					if (nameInfo.mFirst != null) {
						if (nameInfo.mFirst.length() > 0) {
							String nameKey = "";
							// Keys pair a readable label with a bracketed code, for example "First
							// Name2[fn2]" for foundNum 2; the reader matches only the bracketed
							// part.
							nameKey = String.format("First Name%s[fn%s]",
									subfix, subfix);

							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mFirst);
							entry.addUserDefinedField(udfName);
						}
					}
					if (nameInfo.mFirstPhonetic != null) {
						if (nameInfo.mFirstPhonetic.length() > 0) {
							String nameKey = "";
							nameKey = String.format(
									"Phonetic First%s[pfn%s]", subfix, subfix);
							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mFirstPhonetic);
							entry.addUserDefinedField(udfName);
						}
					}
					if (nameInfo.mLast != null) {
						if (nameInfo.mLast.length() > 0) {
							String nameKey = "";
							nameKey = String.format("Last Name%s[ln%s]",
									subfix, subfix);
							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mLast);
							entry.addUserDefinedField(udfName);
						}
					}
					if (nameInfo.mLastPhonetic != null) {
						if (nameInfo.mLastPhonetic.length() > 0) {
							String nameKey = "";
							nameKey = String.format(
									"Phonetic Last%s[pln%s]", subfix, subfix);
							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mLastPhonetic);
							entry.addUserDefinedField(udfName);
						}
					}
					if (nameInfo.mMiddle != null) {
						if (nameInfo.mMiddle.length() > 0) {
							String nameKey = "";
							nameKey = String.format(
									"Middle Name%s[mn%s]", subfix, subfix);
							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mMiddle);
							entry.addUserDefinedField(udfName);
						}
					}
					if (nameInfo.mPrefix != null) {
						if (nameInfo.mPrefix.length() > 0) {
							String nameKey = "";
							nameKey = String.format("Prefix%s[pf%s]",
									subfix, subfix);
							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mPrefix);
							entry.addUserDefinedField(udfName);
						}
					}
					if (nameInfo.mSuffix != null) {
						if (nameInfo.mSuffix.length() > 0) {
							String nameKey = "";
							nameKey = String.format("Suffix%s[sf%s]",
									subfix, subfix);
							UserDefinedField udfName = new UserDefinedField();
							udfName.setKey(nameKey);
							udfName.setValue(nameInfo.mSuffix);
							entry.addUserDefinedField(udfName);
						}
					}
				}
				// foundNum advances for every remaining name, even one that wrote nothing, so an
				// empty name still uses up one of the numbered slots.
				foundNum++;
				isEmpty = false;
			}
		}

		// Organizations follow the same main-first order as names, except that every organization,
		// main or not, is written as an Organization element and none goes to user defined fields.
		ArrayList<ContactOrganizationInfo> organizationList = contactInfo
				.getContactOrganizationInfo();
		if (organizationList != null && organizationList.size() > 0) {
			Iterator organizationListIt = organizationList.iterator();
			while (organizationListIt.hasNext()) {
				ContactOrganizationInfo orgInfo = (ContactOrganizationInfo) organizationListIt
						.next();
				if (orgInfo.mIsMain) {
					Organization org = new Organization();
					if (orgInfo.mCompany != null) {
						if (orgInfo.mCompany.length() > 0) {
							OrgName orgName = new OrgName();
							orgName.setValue(orgInfo.mCompany);
							if (orgInfo.mCompanyPhonetic != null) {
								if (orgInfo.mCompanyPhonetic.length() > 0) {
									orgName.setYomi(orgInfo.mCompanyPhonetic);
								}
							}
							org.setOrgName(orgName);
						}
					}
					if (orgInfo.mDepartment != null) {
						if (orgInfo.mDepartment.length() > 0) {
							OrgDepartment orgDep = new OrgDepartment();
							orgDep.setValue(orgInfo.mDepartment);
							org.setOrgDepartment(orgDep);
						}
					}
					if (orgInfo.mJobTitle != null) {
						if (orgInfo.mJobTitle.length() > 0) {
							OrgTitle orgTitle = new OrgTitle();
							orgTitle.setValue(orgInfo.mJobTitle);
							org.setOrgTitle(orgTitle);
						}
					}
					// Every organization gets the work rel, whatever its data.
					org.setRel("http://schemas.google.com/g/2005#work");
					entry.addOrganization(org);

					// As with names, the main entry is removed from the caller's list and the scan
					// stops at once, before the iterator is advanced again.
					organizationList.remove(orgInfo);
					break;
				}
			}

			organizationListIt = organizationList.iterator();
			while (organizationListIt.hasNext()) {
				ContactOrganizationInfo orgInfo = (ContactOrganizationInfo) organizationListIt
						.next();
				Organization org = new Organization();
				if (orgInfo.mCompany != null) {
					if (orgInfo.mCompany.length() > 0) {
						OrgName orgName = new OrgName();
						orgName.setValue(orgInfo.mCompany);
						if (orgInfo.mCompanyPhonetic != null) {
							if (orgInfo.mCompanyPhonetic.length() > 0) {
								orgName.setYomi(orgInfo.mCompanyPhonetic);
							}
						}
						org.setOrgName(orgName);
					}
				}
				if (orgInfo.mDepartment != null) {
					if (orgInfo.mDepartment.length() > 0) {
						OrgDepartment orgDep = new OrgDepartment();
						orgDep.setValue(orgInfo.mDepartment);
						org.setOrgDepartment(orgDep);
					}
				}
				if (orgInfo.mJobTitle != null) {
					if (orgInfo.mJobTitle.length() > 0) {
						OrgTitle orgTitle = new OrgTitle();
						orgTitle.setValue(orgInfo.mJobTitle);
						org.setOrgTitle(orgTitle);
					}
				}
				org.setRel("http://schemas.google.com/g/2005#work");
				entry.addOrganization(org);
			}
		}

		// The main phone is written first, then the rest in list order. Type codes map to rels:
		// 601 to work, 602 to home, 603 to mobile, and so on. Codes 605 and 611 become labels
		// instead of rels, and any unknown code falls back to work; parserContactEntry maps these
		// back.
		ArrayList<ContactPhoneInfo> phoneList = contactInfo.getPhoneFields();
		if (phoneList != null && phoneList.size() > 0) {
			Iterator phoneListIt = phoneList.iterator();
			while (phoneListIt.hasNext()) {
				ContactPhoneInfo phoneInfo = (ContactPhoneInfo) phoneListIt
						.next();
				if (phoneInfo.mIsMain) {
					if (phoneInfo.mValue != null) {
						if (phoneInfo.mValue.length() > 0) {
							PhoneNumber phone = new PhoneNumber();
							phone.setPhoneNumber(phoneInfo.mValue);
							switch (phoneInfo.mType) {
							case 601:
								phone.setRel("http://schemas.google.com/g/2005#work");
								break;
							case 602:
								phone.setRel("http://schemas.google.com/g/2005#home");
								break;
							case 603:
								phone.setRel("http://schemas.google.com/g/2005#mobile");
								break;
							case 604:
								phone.setRel("http://schemas.google.com/g/2005#company_main");
								break;
							case 605:
								phone.setLabel("iPhone");
								break;
							case 606:
								phone.setRel("http://schemas.google.com/g/2005#pager");
								break;
							case 607:
								phone.setRel("http://schemas.google.com/g/2005#work_fax");
								break;
							case 608:
								phone.setRel("http://schemas.google.com/g/2005#home_fax");
								break;
							case 609:
								phone.setRel("http://schemas.google.com/g/2005#other");
								break;
							case 611:
								phone.setLabel("grandcentral");
								break;
							default:
								phone.setRel("http://schemas.google.com/g/2005#work");
								break;
							}
							entry.addPhoneNumber(phone);
						}
					}
					// The main entry is removed and isEmpty is cleared even when its value was
					// empty and nothing was written.
					phoneList.remove(phoneInfo);
					isEmpty = false;
					break;
				}
			}

			phoneListIt = phoneList.iterator();
			while (phoneListIt.hasNext()) {
				ContactPhoneInfo phoneInfo = (ContactPhoneInfo) phoneListIt
						.next();
				if (phoneInfo.mValue != null) {
					if (phoneInfo.mValue.length() > 0) {
						PhoneNumber phone = new PhoneNumber();
						phone.setPhoneNumber(phoneInfo.mValue);
						switch (phoneInfo.mType) {
						case 601:
							phone.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 602:
							phone.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 603:
							phone.setRel("http://schemas.google.com/g/2005#mobile");
							break;
						case 604:
							phone.setRel("http://schemas.google.com/g/2005#company_main");
							break;
						case 605:
							phone.setLabel("iPhone");
							break;
						case 606:
							phone.setRel("http://schemas.google.com/g/2005#pager");
							break;
						case 607:
							phone.setRel("http://schemas.google.com/g/2005#work_fax");
							break;
						case 608:
							phone.setRel("http://schemas.google.com/g/2005#home_fax");
							break;
						case 609:
							phone.setRel("http://schemas.google.com/g/2005#other");
							break;
						case 611:
							phone.setLabel("grandcentral");
							break;
						default:
							phone.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						entry.addPhoneNumber(phone);
					}
				}
				isEmpty = false;
			}
		}

		// A StructuredPostalAddress is added only when at least one of street, city, country,
		// postcode or region is non-empty, which isSuccess records. Type 301 maps to work, 302 to
		// home, 303 to other, and any other code to work. A country code is written only together
		// with a non-empty country name.
		ArrayList<ContactAddressInfo> addressList = contactInfo
				.getAddressFields();
		if (addressList != null && addressList.size() > 0) {
			Iterator addressListIt = addressList.iterator();
			while (addressListIt.hasNext()) {
				ContactAddressInfo addressInfo = (ContactAddressInfo) addressListIt
						.next();
				if (addressInfo.mIsMain) {
					StructuredPostalAddress postal = new StructuredPostalAddress();
					boolean isSuccess = false;
					if (addressInfo.mStreet != null) {
						if (addressInfo.mStreet.length() > 0) {
							Street street = new Street();
							street.setValue(addressInfo.mStreet);
							postal.setStreet(street);
							isSuccess = true;
						}
					}
					if (addressInfo.mCity != null) {
						if (addressInfo.mCity.length() > 0) {
							City city = new City();
							city.setValue(addressInfo.mCity);
							postal.setCity(city);
							isSuccess = true;
						}
					}
					if (addressInfo.mCountryName != null) {
						if (addressInfo.mCountryName.length() > 0) {
							Country country = new Country();
							country.setValue(addressInfo.mCountryName);
							if (addressInfo.mCountryCode != null) {
								if (addressInfo.mCountryCode.length() > 0) {
									country.setCode(addressInfo.mCountryCode);
								}
							}
							postal.setCountry(country);
							isSuccess = true;
						}
					}
					if (addressInfo.mPostCode != null) {
						if (addressInfo.mPostCode.length() > 0) {
							PostCode post = new PostCode();
							post.setValue(addressInfo.mPostCode);
							postal.setPostcode(post);
							isSuccess = true;
						}
					}
					if (addressInfo.mRegion != null) {
						if (addressInfo.mRegion.length() > 0) {
							Region region = new Region();
							region.setValue(addressInfo.mRegion);
							postal.setRegion(region);
							isSuccess = true;
						}
					}
					// Without this check, an address with no filled part would still be sent as an
					// empty element.
					if (isSuccess) {
						switch (addressInfo.mType) {
						case 301:
							postal.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 302:
							postal.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 303:
							postal.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							postal.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						entry.addStructuredPostalAddress(postal);
					}
					addressList.remove(addressInfo);
					isEmpty = false;
					break;
				}
			}

			addressListIt = addressList.iterator();
			while (addressListIt.hasNext()) {
				ContactAddressInfo addressInfo = (ContactAddressInfo) addressListIt
						.next();
				StructuredPostalAddress postal = new StructuredPostalAddress();
				boolean isSuccess = false;
				if (addressInfo.mStreet != null) {
					if (addressInfo.mStreet.length() > 0) {
						Street street = new Street();
						street.setValue(addressInfo.mStreet);
						postal.setStreet(street);
						isSuccess = true;
					}
				}
				if (addressInfo.mCity != null) {
					if (addressInfo.mCity.length() > 0) {
						City city = new City();
						city.setValue(addressInfo.mCity);
						postal.setCity(city);
						isSuccess = true;
					}
				}
				if (addressInfo.mCountryName != null) {
					if (addressInfo.mCountryName.length() > 0) {
						Country country = new Country();
						country.setValue(addressInfo.mCountryName);
						if (addressInfo.mCountryCode != null) {
							if (addressInfo.mCountryCode.length() > 0) {
								country.setCode(addressInfo.mCountryCode);
							}
						}
						postal.setCountry(country);
						isSuccess = true;
					}
				}
				if (addressInfo.mPostCode != null) {
					if (addressInfo.mPostCode.length() > 0) {
						PostCode post = new PostCode();
						post.setValue(addressInfo.mPostCode);
						postal.setPostcode(post);
						isSuccess = true;
					}
				}
				if (addressInfo.mRegion != null) {
					if (addressInfo.mRegion.length() > 0) {
						Region region = new Region();
						region.setValue(addressInfo.mRegion);
						postal.setRegion(region);
						isSuccess = true;
					}
				}
				if (isSuccess) {
					switch (addressInfo.mType) {
					case 301:
						postal.setRel("http://schemas.google.com/g/2005#work");
						break;
					case 302:
						postal.setRel("http://schemas.google.com/g/2005#home");
						break;
					case 303:
						postal.setRel("http://schemas.google.com/g/2005#other");
						break;
					default:
						postal.setRel("http://schemas.google.com/g/2005#work");
						break;
					}
					entry.addStructuredPostalAddress(postal);
				}
				isEmpty = false;
			}
		}

		// Emails use the same main-first order; 701 maps to work, 702 to home, 703 to other, and
		// anything else to work. Empty or null addresses are skipped but still clear isEmpty.
		ArrayList<ContactEmailInfo> emailList = contactInfo.getEmailFields();
		if (emailList != null && emailList.size() > 0) {
			Iterator emailListIt = emailList.iterator();
			while (emailListIt.hasNext()) {
				ContactEmailInfo emailInfo = (ContactEmailInfo) emailListIt
						.next();
				if (emailInfo.mIsMain) {
					if (emailInfo.mValue != null) {
						if (emailInfo.mValue.length() > 0) {
							Email email = new Email();
							email.setAddress(emailInfo.mValue);
							switch (emailInfo.mType) {
							case 701:
								email.setRel("http://schemas.google.com/g/2005#work");
								break;
							case 702:
								email.setRel("http://schemas.google.com/g/2005#home");
								break;
							case 703:
								email.setRel("http://schemas.google.com/g/2005#other");
								break;
							default:
								email.setRel("http://schemas.google.com/g/2005#work");
								break;
							}
							entry.addEmailAddress(email);
						}
					}
					emailList.remove(emailInfo);
					isEmpty = false;
					break;
				}
			}

			emailListIt = emailList.iterator();
			while (emailListIt.hasNext()) {
				ContactEmailInfo emailInfo = (ContactEmailInfo) emailListIt
						.next();
				if (emailInfo.mValue != null) {
					if (emailInfo.mValue.length() > 0) {
						Email email = new Email();
						email.setAddress(emailInfo.mValue);
						switch (emailInfo.mType) {
						case 701:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 702:
							email.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 703:
							email.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						entry.addEmailAddress(email);
					}
				}
				isEmpty = false;
			}
		}

		// Websites map 801 to home page, 802 to work, 803 to home, 804 to other, 809 to blog, 810
		// to profile, and anything else to work. The card image links added later use labels
		// instead of rels, which is how parserContactEntry tells them apart.
		ArrayList<ContactUrlInfo> urlList = contactInfo.getUrlFields();
		if (urlList != null && urlList.size() > 0) {
			Iterator urlListIt = urlList.iterator();
			while (urlListIt.hasNext()) {
				ContactUrlInfo urlInfo = (ContactUrlInfo) urlListIt.next();
				if (urlInfo.mIsMain) {
					if (urlInfo.mValue != null) {
						if (urlInfo.mValue.length() > 0) {
							Website website = new Website();
							website.setHref(urlInfo.mValue);
							switch (urlInfo.mType) {
							case 801:
								website.setRel(Website.Rel.HOME_PAGE);
								break;
							case 802:
								website.setRel(Website.Rel.WORK);
								break;
							case 803:
								website.setRel(Website.Rel.HOME);
								break;
							case 804:
								website.setRel(Website.Rel.OTHER);
								break;
							case 809:
								website.setRel(Website.Rel.BLOG);
								break;
							case 810:
								website.setRel(Website.Rel.PROFILE);
								break;
							default:
								website.setRel(Website.Rel.WORK);
								break;
							}
							entry.addWebsite(website);
						}
					}
					urlList.remove(urlInfo);
					isEmpty = false;
					break;
				}
			}

			urlListIt = urlList.iterator();
			while (urlListIt.hasNext()) {
				ContactUrlInfo urlInfo = (ContactUrlInfo) urlListIt.next();
				if (urlInfo.mValue != null) {
					if (urlInfo.mValue.length() > 0) {
						Website website = new Website();
						website.setHref(urlInfo.mValue);
						switch (urlInfo.mType) {
						case 801:
							website.setRel(Website.Rel.HOME_PAGE);
							break;
						case 802:
							website.setRel(Website.Rel.WORK);
							break;
						case 803:
							website.setRel(Website.Rel.HOME);
							break;
						case 804:
							website.setRel(Website.Rel.OTHER);
							break;
						case 809:
							website.setRel(Website.Rel.BLOG);
							break;
						case 810:
							website.setRel(Website.Rel.PROFILE);
							break;
						default:
							website.setRel(Website.Rel.WORK);
							break;
						}
						entry.addWebsite(website);
					}
				}
				isEmpty = false;
			}
		}

		// Every IM gets the other rel and carries its service in the protocol, for codes 901
		// through 908. An unknown type hits the default branch and adds nothing, though isEmpty is
		// still cleared.
		ArrayList<ContactImInfo> imList = contactInfo.getIMFields();
		if (imList != null && imList.size() > 0) {
			Iterator imListIt = imList.iterator();
			while (imListIt.hasNext()) {
				ContactImInfo imInfo = (ContactImInfo) imListIt.next();
				if (imInfo.mIsMain) {
					if (imInfo.mValue != null) {
						if (imInfo.mValue.length() > 0) {
							Im im = new Im();
							im.setAddress(imInfo.mValue);
							switch (imInfo.mType) {
							case 901:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#SKYPE");
								entry.addImAddress(im);
								break;
							case 902:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#MSN");
								entry.addImAddress(im);
								break;
							case 903:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#YAHOO");
								entry.addImAddress(im);
								break;
							case 904:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#ICQ");
								entry.addImAddress(im);
								break;
							case 905:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#QQ");
								entry.addImAddress(im);
								break;
							case 906:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#JABBER");
								entry.addImAddress(im);
								break;
							case 907:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#GOOGLE_TALK");
								entry.addImAddress(im);
								break;
							case 908:
								im.setRel("http://schemas.google.com/g/2005#other");
								im.setProtocol("http://schemas.google.com/g/2005#AIM");
								entry.addImAddress(im);
								break;
							default:
								break;
							}
						}
					}
					imList.remove(imInfo);
					isEmpty = false;
					break;
				}
			}

			imListIt = imList.iterator();
			while (imListIt.hasNext()) {
				ContactImInfo imInfo = (ContactImInfo) imListIt.next();
				if (imInfo.mValue != null) {
					if (imInfo.mValue.length() > 0) {
						Im im = new Im();
						im.setAddress(imInfo.mValue);
						switch (imInfo.mType) {
						case 901:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#SKYPE");
							entry.addImAddress(im);
							break;
						case 902:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#MSN");
							entry.addImAddress(im);
							break;
						case 903:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#YAHOO");
							entry.addImAddress(im);
							break;
						case 904:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#ICQ");
							entry.addImAddress(im);
							break;
						case 905:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#QQ");
							entry.addImAddress(im);
							break;
						case 906:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#JABBER");
							entry.addImAddress(im);
							break;
						case 907:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#GOOGLE_TALK");
							entry.addImAddress(im);
							break;
						case 908:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#AIM");
							entry.addImAddress(im);
							break;
						default:
							break;
						}
					}
				}
				isEmpty = false;
			}
		}

		// Each date with a positive millisecond value becomes an Event whose When holds only a
		// start date, formatted as yyyy-MM-dd in the device's default time zone. Type 1002 gets
		// rel anniversary and every other type gets rel other; parserContactEntry maps them back
		// to 1002 and 1003. A value of 0 or less is skipped.
		ArrayList<ContactDateTimeInfo> dateTimeList = contactInfo
				.getDateTimeFields();
		if (dateTimeList != null && dateTimeList.size() > 0) {
			Iterator dateTimeListIt = dateTimeList.iterator();
			while (dateTimeListIt.hasNext()) {
				ContactDateTimeInfo dateTimeInfo = (ContactDateTimeInfo) dateTimeListIt
						.next();
				if (dateTimeInfo.mValue != null) {
					if (dateTimeInfo.mValue.getValue() > 0) {
						Date date = new Date(dateTimeInfo.mValue.getValue());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String strDate = sdf.format(date);

						When event = new When();
						event.setStartTime(DateTime.parseDate(strDate));
						event.setEndTime(null);
						if (dateTimeInfo.mType == 1002) {
							Event event1 = new Event();
							event1.setWhen(event);
							event1.setRel("anniversary");
							entry.addEvent(event1);
						} else {
							Event event2 = new Event();
							event2.setWhen(event);
							event2.setRel("other");
							entry.addEvent(event2);
						}
					}
				}
				isEmpty = false;
			}
		}

		// The birthday is formatted the same way and stored as a yyyy-MM-dd Birthday string, so
		// what is written always carries a year. parserContactEntry also accepts the yearless
		// --MM-dd form.
		ContactDateTimeInfo dateTimeInfo = contactInfo.getBirthday();
		if (dateTimeInfo != null) {
			if (dateTimeInfo.mValue != null) {
				if (dateTimeInfo.mValue.getValue() > 0) {
					Date date = new Date(dateTimeInfo.mValue.getValue());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String strDate = sdf.format(date);

					When event = new When();
					event.setStartTime(DateTime.parseDate(strDate));
					event.setEndTime(null);
					Birthday birthday = new Birthday(strDate);
					entry.setBirthday(birthday);
					isEmpty = false;
				}
			}
		}

		String strNickname = contactInfo.getNickName();
		if (strNickname != null) {
			if (strNickname.length() > 0) {
				Nickname nickname = new Nickname(strNickname);
				entry.setNickname(nickname);
				isEmpty = false;
			}
		}

		// The note becomes the entry's plain text content; with no note and nothing else written,
		// the single-space content at the end takes its place.
		String note = contactInfo.getNote();
		if (note != null) {
			if (note.length() > 0) {
				PlainTextConstruct content = new PlainTextConstruct(note);
				entry.setContent(content);
				isEmpty = false;
			}
		}

		// The card image ID is stored as an extended property whose name and realm are both the
		// card image key. The sync table queries read it back by exact name, and
		// parserContactEntry by its [ciid] part. This property does not clear isEmpty.
		String imageID = contactInfo.getImageID();
		if (imageID != null) {
			if (imageID.length() > 0) {
				ExtendedProperty extendedProperty = new ExtendedProperty();
				extendedProperty.setName("CardImageID[ciid]");
				extendedProperty.setRealm("CardImageID[ciid]");
				extendedProperty.setValue(imageID);
				entry.addExtendedProperty(extendedProperty);
			}
		}

		// Collect later duplicates of hidden field names so only the first one is written
		ArrayList<ContactHideField> tempList = new ArrayList<ContactHideField>();
		// Each pair i < j is compared by name, so the work grows with the square of the number of
		// hidden fields. For names A, B, A, the element at index 2 is collected. getHideField() is
		// called on every pass and must not return null here.
		for (int i = 0; i < contactInfo.getHideField().size(); i++) {
			ContactHideField cc1 = contactInfo
					.getHideField().get(i);
			for (int j = i + 1; j < contactInfo.getHideField().size(); j++) {
				ContactHideField cc2 = contactInfo
						.getHideField().get(j);
				if (cc1.mName.compareTo(cc2.mName) == 0) {
					if (!tempList.contains(cc2)) {
						tempList.add(cc2);
					}
				}
			}
		}

		// Hidden fields are written as extended properties, with the name also used as realm.
		// Fields with a null or empty name are skipped, as are those collected above, which are
		// matched through ArrayList.contains and so through ContactHideField's equals.
		Iterator hideListIt2 = contactInfo.getHideField().iterator();
		while (hideListIt2.hasNext()) {
			ContactHideField hideInfo = (ContactHideField) hideListIt2.next();
			ExtendedProperty extendedProperty = new ExtendedProperty();
			if (hideInfo.mName != null) {
				if (hideInfo.mName.length() > 0) {
					boolean isFound = tempList.size() > 0
							&& tempList.contains(hideInfo);
					if (isFound) {
						continue;
					}
					extendedProperty.setName(hideInfo.mName);
					extendedProperty.setRealm(hideInfo.mName);
					extendedProperty.setValue(hideInfo.mValue);
					entry.addExtendedProperty(extendedProperty);
				}
			}
		}

		// Custom fields are copied as user defined fields with name and value unchanged.
		// parserContactEntry restores every user defined field whose key matches none of the
		// bracketed codes it knows.
		ArrayList<ContactCustom> customList = contactInfo.getCustomFields();
		if (customList != null && customList.size() > 0) {
			Iterator customListIt = customList.iterator();
			while (customListIt.hasNext()) {
				ContactCustom customInfo = (ContactCustom) customListIt.next();
				UserDefinedField userField = new UserDefinedField();
				userField.setKey(customInfo.mName);
				userField.setValue(customInfo.mValue);
				entry.addUserDefinedField(userField);
				isEmpty = false;
			}
		}

		// The company serial number uses the fixed key ending in [csn], which parserContactEntry
		// recognizes.
		String strCompanySN = contactInfo.getCompanySN();
		if (strCompanySN != null) {
			if (strCompanySN.length() > 0) {
				UserDefinedField userField = new UserDefinedField();
				userField.setKey("Company SN[csn]");
				userField.setValue(strCompanySN);
				entry.addUserDefinedField(userField);
				isEmpty = false;
			}
		}

		// Front and back card image links are stored as websites labeled with [fci] and [rci].
		// Because they have no rel, they are read back as image links and not as ordinary URLs.
		String strFrontImageLink = contactInfo.getImageLink(true);
		if (strFrontImageLink != null) {
			if (strFrontImageLink.length() > 0) {
				Website website = new Website();
				website.setLabel("Front Side Image[fci]");
				website.setHref(strFrontImageLink);
				entry.addWebsite(website);
				isEmpty = false;
			}
		}
		String strBackImageLink = contactInfo.getImageLink(false);
		if (strBackImageLink != null) {
			if (strBackImageLink.length() > 0) {
				Website website = new Website();
				website.setLabel("Back Side Image[rci]");
				website.setHref(strBackImageLink);
				entry.addWebsite(website);
				isEmpty = false;
			}
		}

		// Group memberships are added as given, each string serving as a group href; adding them
		// does not clear isEmpty.
		ArrayList<String> groupMembershipList = contactInfo
				.getGroupMembership();
		if (groupMembershipList != null && groupMembershipList.size() > 0) {
			Iterator groupMembershipListIt = groupMembershipList.iterator();
			while (groupMembershipListIt.hasNext()) {
				String groupHref = (String) groupMembershipListIt.next();
				GroupMembershipInfo groupIG = new GroupMembershipInfo();
				groupIG.setHref(groupHref);
				entry.addGroupMembershipInfo(groupIG);
			}
		}

		// A contact with none of the counted fields still gets a single-space content element, so
		// the entry that is sent always has content.
		if (isEmpty) {
			PlainTextConstruct content = new PlainTextConstruct(" ");
			entry.setContent(content);
		}
		return entry;
	}

	/**
	 * Uploads imageBytes as the contact's photo with a raw UPDATE request of type image/jpeg to
	 * the entry's photo link. Returns 0 on success, -2 on a general service error, and -1 on a
	 * missing resource, a precondition failure, an I/O error or any other exception. The catch
	 * order matters: PreconditionFailedException and ResourceNotFoundException extend
	 * ServiceException, so they must be caught before it.
	 */
	public static int insertContactPhoto(Context context, SyncEntry saveEntry, ContactEntry entry,
			ContactsService netService, byte[] imageBytes) throws ServiceException, IOException,
			ResourceNotFoundException, Exception {
		Service.GDataRequest insertPhotoRequest = null;
		try {
			Link photoLink = entry.getContactPhotoLink();
			URL editUrl = null;
			editUrl = new URL(photoLink.getHref());
			insertPhotoRequest = netService.createRequest(Service.GDataRequest.RequestType.UPDATE,
					editUrl, new ContentType("image/jpeg"));
			// These timeouts are also set on the shared service, so later calls with the same
			// netService use 30 seconds unless something changes them again.
			netService.setConnectTimeout(30000);
			netService.setReadTimeout(30000);

			insertPhotoRequest.setConnectTimeout(30000);
			insertPhotoRequest.setReadTimeout(30000);

			// The photo link's etag becomes the request's match condition; with no etag, the
			// wildcard "*" is used, which matches whatever photo is present.
			if (photoLink.getEtag() != null) {
				insertPhotoRequest.setEtag(photoLink.getEtag());
			} else {
				insertPhotoRequest.setEtag("*");
			}
			// The stream is closed after the whole array is written and before execute, so the
			// full body is in place when the request is sent.
			OutputStream out = insertPhotoRequest.getRequestStream();
			out.write(imageBytes, 0, imageBytes.length);
			out.close();
			LogUtil.writeToFile(context, "=====>execute start\n");
			insertPhotoRequest.execute();
			LogUtil.writeToFile(context, "=====>execute end\n");
			// end() is called here on success and in every catch below, so the request is ended on
			// each exit path of the try.
			if (insertPhotoRequest != null) {
				insertPhotoRequest.end();
			}
			return 0;
		} catch (PreconditionFailedException pfe) {
			// A precondition failure, where the etag no longer matched, is logged and falls
			// through to the final return of -1.
			LogUtil.writeToFile(context, "insertContactPhoto PreconditionFailedException\n");
			if (insertPhotoRequest != null) {
				insertPhotoRequest.end();
			}
		} catch (ResourceNotFoundException rnfe) {
			LogUtil.writeToFile(context, "insertContactPhoto ResourceNotFoundException="
					+ rnfe.getCodeName() + "\n");
			if (insertPhotoRequest != null) {
				insertPhotoRequest.end();
			}
			return -1;
		} catch (ServiceException se) {
			LogUtil.writeToFile(context, "insertContactPhoto ServiceException=" + se.getMessage()
					+ "\n");
			se.printStackTrace();
			if (insertPhotoRequest != null) {
				insertPhotoRequest.end();
			}
			return -2;
		} catch (IOException ie) {
			LogUtil.writeToFile(context, "insertContactPhoto IOException=" + ie.getMessage() + "\n");
			ie.printStackTrace();
			if (insertPhotoRequest != null) {
				insertPhotoRequest.end();
			}
		} catch (Exception e) {
			LogUtil.writeToFile(context, "insertContactPhoto Exception=" + e.getMessage() + "\n");
			e.printStackTrace();
			if (insertPhotoRequest != null) {
				insertPhotoRequest.end();
			}
		}
		return -1;
	}

	/**
	 * Replaces the server copy of a contact with an entry built from contactInfo, then sets or
	 * removes its photo and waits until the photo link's etag changes. The server's current etag
	 * is fetched first and put on the new entry so the update matches the latest version. The
	 * result uses the same PPContactEntry flags as createContact, though mIsSuccessContact is not
	 * set here.
	 */
	public static PPContactEntry updateContact(Context context, SyncEntry saveEntry,
			ContactsService netService, String contactId, ContactInfo contactInfo)
			throws ServiceException, IOException, Exception,
			InvalidEntryException {
		PPContactEntry ppContactEntry = new PPContactEntry();
		ppContactEntry.mContactEntry = setContactEntry(contactInfo);
		if (ppContactEntry.mContactEntry != null) {
			ppContactEntry.mIsEmpty = false;
			// queryContact does a full fetch and parse to get the current entry etag and the photo
			// etag that a later delete uses.
			ContactInfo tempContactInfo = queryContact(netService, contactId);
			if (tempContactInfo != null) {
				ppContactEntry.mContactEntry.setEtag(tempContactInfo
						.getContactETag());

				// The update goes to contactInfo's own ID, while the fetches above and below use
				// contactId; the two are expected to name the same entry.
				URL postUrl = new URL(contactInfo.getContactID());
				ppContactEntry.mContactEntry = netService.update(postUrl, ppContactEntry.mContactEntry);
				// The photo etag right after the update is the baseline the polling loop compares
				// against.
				String oldEtag = "";
				if (ppContactEntry.mContactEntry.getContactPhotoLink()
						.getEtag() != null) {
					oldEtag = ppContactEntry.mContactEntry.getContactPhotoLink()
							.getEtag();
				}
				if (contactInfo.getLogo() != null) {
					ppContactEntry.mIsSuccessPhoto = insertContactPhoto(context, 
							saveEntry, ppContactEntry.mContactEntry,
							netService, contactInfo.getLogo());
				} else {
					// With no logo, the photo is deleted using the photo etag seen before the
					// update. The photo result is reported as 0 whatever the delete did, since
					// deleteContactPhoto swallows precondition and forbidden errors.
					deleteContactPhoto(netService, ppContactEntry.mContactEntry,
							tempContactInfo.getPhotoETag());
					ppContactEntry.mIsSuccessPhoto = 0;
				}

				// Poll until the photo etag reflects the change
				URL feedUrl = new URL(contactId);
				// The loop makes at most 40 fetches, each followed by a 200 ms pause unless it
				// breaks, so the pauses total up to 8 seconds. It stops as soon as the fetched
				// photo etag differs from the baseline. Each fetch replaces mContactEntry, so the
				// caller gets the latest server copy.
				int count = 0;
				while (count < 40) {
					ppContactEntry.mContactEntry = netService.getEntry(feedUrl,
							ContactEntry.class);
					String newEtag = "";
					if (ppContactEntry.mContactEntry.getContactPhotoLink()
							.getEtag() != null) {
						newEtag = ppContactEntry.mContactEntry
								.getContactPhotoLink().getEtag();
					}
					count++;
					if ((oldEtag == null) && (newEtag.length() > 0) ||
					(oldEtag.length() > 0) && (newEtag == null) ||
					(oldEtag != null) && (newEtag != null)
							&& (!oldEtag.equals(newEtag))) {
						break;
					}
					try {
						Thread.currentThread();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			ppContactEntry.mIsEmpty = true;
		}

		return ppContactEntry;
	}

	/**
	 * Fetches one contact by its full entry URL and converts it with parserContactEntry; contactId
	 * must be an absolute URL such as an entry's self link.
	 */
	public static ContactInfo queryContact(ContactsService netService,
			String contactId) throws ServiceException, IOException {
		ContactEntry entry = netService.getEntry(new URL(contactId),
				ContactEntry.class);
		if (entry != null) {
			return parserContactEntry(entry);
		} else {
			return null;
		}
	}

	/**
	 * Deletes the contact's photo through its photo link, passing photoETag as the version to
	 * match. Nothing is sent when the link or its href is missing or empty. Precondition and
	 * forbidden errors are swallowed, so the caller can't tell them from success; other service
	 * and I/O errors still propagate.
	 */
	public static void deleteContactPhoto(ContactsService netService,
			ContactEntry entry, String photoETag) throws ServiceException,
			IOException {
		Link photoLink = entry.getContactPhotoLink();
		if (photoLink != null) {
			if (photoLink.getHref() != null) {
				if (photoLink.getHref().length() > 0) {
					try {
						netService.delete(new URL(photoLink.getHref()),
								photoETag);
					} catch (PreconditionFailedException pfe) {
					} catch (ServiceForbiddenException hpse) {
					}
				}
			}
		}
	}

	/**
	 * Turns a fetched ContactEntry into a ContactInfo, the reverse of setContactEntry. Standard
	 * elements map to the local type codes. The bracketed markers in website labels, extended
	 * property names and user defined field keys route data back to image links, hidden fields,
	 * extra names and the company serial number. Elements the mapping doesn't cover, such as a
	 * website with neither rel nor label, are dropped.
	 */
	public static ContactInfo parserContactEntry(ContactEntry aContactEntry) {
		ContactInfo tempContactInfo = new ContactInfo();
		tempContactInfo.setContactID(aContactEntry.getSelfLink().getHref());
		if (aContactEntry.hasNickname()) {
			if (aContactEntry.getNickname().hasValue()) {
				tempContactInfo.setNickName(aContactEntry.getNickname().getValue());
			}
		}
		
		// Only the structured Name goes into this first name slot, and its full name is not read;
		// the extra names come from user defined fields near the end.
		if (aContactEntry.hasName()) {
			ContactNameInfo nameInfo = new ContactNameInfo();
			Name name = aContactEntry.getName();
			if (name.hasNamePrefix()) {
				nameInfo.mPrefix = name.getNamePrefix().getValue();
			}
			if (name.hasGivenName()) {
				nameInfo.mFirst = name.getGivenName().getValue();
				if (name.getGivenName().hasYomi()) {
					nameInfo.mFirstPhonetic = name.getGivenName().getYomi();
				}
			}
			if (name.hasAdditionalName()) {
				nameInfo.mMiddle = name.getAdditionalName().getValue();
			}
			if (name.hasFamilyName()) {
				nameInfo.mLast = name.getFamilyName().getValue();
				if (name.getFamilyName().hasYomi()) {
					nameInfo.mLastPhonetic = name.getFamilyName().getYomi();
				}
			}
			if (name.hasNameSuffix()) {
				nameInfo.mSuffix = name.getNameSuffix().getValue();
			}
			tempContactInfo.addNameFields(nameInfo);
		}

		if (aContactEntry.hasEmailAddresses()) {
			List<Email> emails = aContactEntry.getEmailAddresses();
			for (Email email : emails) {
				ContactEmailInfo emailInfo = new ContactEmailInfo();
				emailInfo.mValue = email.getAddress();
				// Work maps to 701, home to 702, and every other rel, including a missing one, to
				// 703.
				if (email.getRel() != null) {
					if (email.getRel().equals(
							"http://schemas.google.com/g/2005#work")) {
						emailInfo.mType = 701;
					} else if (email.getRel().equals(
							"http://schemas.google.com/g/2005#home")) {
						emailInfo.mType = 702;
					} else {
						emailInfo.mType = 703;
					}
				} else {
					emailInfo.mType = 703;
				}
				tempContactInfo.addEmailFields(emailInfo);
			}
		}

		if (aContactEntry.hasImAddresses()) {
			List<Im> ImAddresses = aContactEntry.getImAddresses();
			Iterator imListIt2 = ImAddresses.iterator();
			while (imListIt2.hasNext()) {
				Im imAddress = (Im) imListIt2.next();
				// Only IMs with the other rel and one of the eight known protocols are kept; any
				// other IM is dropped.
				if (imAddress.hasRel()) {
					if (imAddress.getRel().equals("http://schemas.google.com/g/2005#other")) {
						ContactImInfo imInfo = new ContactImInfo();
						imInfo.mValue = imAddress.getAddress();
						if (imAddress.getProtocol() != null) {
							if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#AIM")) {
								imInfo.mType = 908;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#GOOGLE_TALK")) {
								imInfo.mType = 907;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#ICQ")) {
								imInfo.mType = 904;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#JABBER")) {
								imInfo.mType = 906;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#MSN")) {
								imInfo.mType = 902;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#QQ")) {
								imInfo.mType = 905;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#SKYPE")) {
								imInfo.mType = 901;
								tempContactInfo.addIMFields(imInfo);
							} else if (imAddress.getProtocol().equals(
									"http://schemas.google.com/g/2005#YAHOO")) {
								imInfo.mType = 903;
								tempContactInfo.addIMFields(imInfo);
							}
						}
					}
				}
			}
		}

		if (aContactEntry.hasWebsites()) {
			List<Website> urls = aContactEntry.getWebsites();
			for (Website url : urls) {
				// A website with a rel is an ordinary URL; one whose rel matches none of the
				// branches keeps the type the new ContactUrlInfo starts with. A website without a
				// rel but with a label is checked for the front [fci] or rear [rci] card image
				// markers.
				if (url.hasRel()) {
					ContactUrlInfo urlInfo = new ContactUrlInfo();
					urlInfo.mValue = url.getHref();
					if (url.getRel() != null) {
						if (url.getRel().equals(Website.Rel.WORK)) {
							urlInfo.mType = 802;
						} else if (url.getRel().equals(Website.Rel.HOME)) {
							urlInfo.mType = 803;
						} else if (url.getRel().equals(Website.Rel.OTHER)) {
							urlInfo.mType = 804;
						} else if (url.getRel().equals(
								Website.Rel.HOME_PAGE)) {
							urlInfo.mType = 801;
						} else if (url.getRel().equals(Website.Rel.BLOG)) {
							urlInfo.mType = 809;
						} else if (url.getRel().equals(
								Website.Rel.PROFILE)) {
							urlInfo.mType = 810;
						}
					}
					tempContactInfo.addUrlFields(urlInfo);
				} else if (url.hasLabel()) {
					if (url.getLabel().contains("[fci]")) {
						String link = url.getHref();
						Log.i("CardSync", "FRONT_LINK_KW href=" + link);
						if (link != null) {
							// Two shapes are handled. A link ending in "download" yields the text
							// between the first "=" and the first "&" as the file ID; a query part
							// id=ABC&export=download gives ABC. The stored link is then rewritten
							// to the file/d/ABC/view form, and setChangeLink records the rewrite.
							// Otherwise the link is split on "/": the scheme, an empty piece and
							// the host take indexes 0 to 2, so for the path file/d/ABC/view, index
							// 5 is ABC.
							if (link.contains("drive.google.com")) {
								if (link.endsWith("download")) {
									int startIndex = link.indexOf("=") + 1;
									int endIndex = link.indexOf("&");
									String gDriveId = link.substring(startIndex,
											endIndex);
									tempContactInfo.setGDriveID(true, gDriveId);
									tempContactInfo.setChangeLink(true);
									String newImageLink = "https://drive.google.com/file/d/"
											+ gDriveId + "/view?usp=drivesdk";
									link = newImageLink;
								} else {
									String[] tempStr = link.split("/");
									if (tempStr != null) {
										if (tempStr.length > 5) {
											tempContactInfo.setGDriveID(true,
													tempStr[5]);
										}
									}
								}
							} else if (link.contains("plus.google.com/photos")) {
								// The pid value runs from "pid=" to the first "&", and the oid
								// value from "oid=" to the end of the link. The link is therefore
								// expected to have oid as its last parameter and the first "&"
								// after pid.
								String oid = "";
								String pid = "";
								int startIndex = link.indexOf("pid=") + 4;
								int endIndex = link.indexOf("&");
								pid = link.substring(startIndex, endIndex);
								startIndex = link.indexOf("oid=") + 4;
								endIndex = link.length();
								oid = link.substring(startIndex, endIndex);
								tempContactInfo.setFrontCardImageID(oid, pid);
							} else if (link.contains("picasaweb.google.com")) {
								// After splitting on "/", a five-piece link holds the owner at
								// index 3 and a last piece whose ID follows a fixed marker; the
								// +10 skips exactly that marker's ten characters. A twelve-piece
								// link holds the owner at index 9 and the ID at index 11, up to
								// its "?". Links of any other length record no image ID.
								String[] tempStr = link.split("/");
								if (tempStr != null) {
									if (tempStr.length == 5) {
										String oid = tempStr[3];
										String pid = tempStr[4];
										if (pid != null) {
											if (pid.contains("WorldCard#")) {
												int startIndex = pid.indexOf("WorldCard#") + 10;
												int endIndex = pid.length();
												pid = pid.substring(startIndex,
														endIndex);
												tempContactInfo
														.setFrontCardImageID(
																oid, pid);
											}
										}
									} else if (tempStr.length == 12) {
										String oid = tempStr[9];
										String pid = tempStr[11];
										if (pid != null) {
											if (pid.contains("?")) {
												int startIndex = 0;
												int endIndex = pid.indexOf("?");
												pid = pid.substring(startIndex,
														endIndex);
												tempContactInfo
														.setFrontCardImageID(
																oid, pid);
											}
										}
									}
								}
							}
						}
						// The link, possibly rewritten above, is stored as the front image link in
						// every case, even when no ID could be extracted.
						tempContactInfo.setImageLink(link, true);
					} else if (url.getLabel().contains("[rci]")) {
						String link = url.getHref();
						Log.i("CardSync", "REAR_LINK_KW href=" + link);
						if (link != null) {
							if (link.contains("drive.google.com")) {
								if (link.endsWith("download")) {
									int startIndex = link.indexOf("=") + 1;
									int endIndex = link.indexOf("&");
									String gDriveId = link.substring(startIndex,
											endIndex);
									tempContactInfo.setGDriveID(false, gDriveId);
									tempContactInfo.setChangeLink(true);
									String newImageLink = "https://drive.google.com/file/d/"
											+ gDriveId + "/view?usp=drivesdk";
									link = newImageLink;
								} else {
									String[] tempStr = link.split("/");
									if (tempStr != null) {
										if (tempStr.length > 5) {
											tempContactInfo.setGDriveID(false,
													tempStr[5]);
										}
									}
								}
							} else if (link.contains("plus.google.com/photos")) {
								String oid = "";
								String pid = "";
								int startIndex = link.indexOf("pid=") + 4;
								int endIndex = link.indexOf("&");
								pid = link.substring(startIndex, endIndex);
								startIndex = link.indexOf("oid=") + 4;
								endIndex = link.length();
								oid = link.substring(startIndex, endIndex);
								tempContactInfo.setRearCardImageID(oid, pid);
							} else if (link.contains("picasaweb.google.com")) {
								String[] tempStr = link.split("/");
								if (tempStr != null) {
									if (tempStr.length == 5) {
										String oid = tempStr[3];
										String pid = tempStr[4];
										if (pid != null) {
											if (pid.contains("WorldCard#")) {
												int startIndex = pid.indexOf("WorldCard#") + 10;
												int endIndex = pid.length();
												pid = pid.substring(startIndex,
														endIndex);
												tempContactInfo
														.setRearCardImageID(oid,
																pid);
											}
										}
									} else if (tempStr.length == 12) {
										String oid = tempStr[9];
										String pid = tempStr[11];
										if (pid != null) {
											if (pid.contains("?")) {
												int startIndex = 0;
												int endIndex = pid.indexOf("?");
												pid = pid.substring(startIndex,
														endIndex);
												tempContactInfo
														.setRearCardImageID(oid,
																pid);
											}
										}
									}
								}
							}
						}
						tempContactInfo.setImageLink(link, false);
					}
				}
			}
		}

		if (aContactEntry.hasPhoneNumbers()) {
			List<PhoneNumber> phones = aContactEntry.getPhoneNumbers();
			for (PhoneNumber phone : phones) {
				ContactPhoneInfo phoneInfo = new ContactPhoneInfo();
				phoneInfo.mValue = phone.getPhoneNumber();
				// Rels map back to the codes setContactEntry writes, and both main and
				// company_main become 604. A rel outside the list keeps the new ContactPhoneInfo's
				// starting type. Label-only numbers map the two known labels to 605 and 611, and a
				// phone with neither rel nor label is dropped.
				if (phone.getRel() != null) {
					if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#work")) {
						phoneInfo.mType = 601;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#work_fax")) {
						phoneInfo.mType = 607;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#home")) {
						phoneInfo.mType = 602;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#home_fax")) {
						phoneInfo.mType = 608;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#mobile")) {
						phoneInfo.mType = 603;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#main")
							|| phone.getRel().equals(
							"http://schemas.google.com/g/2005#company_main")) {
						phoneInfo.mType = 604;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#other")) {
						phoneInfo.mType = 609;
					} else if (phone.getRel().equals(
							"http://schemas.google.com/g/2005#pager")) {
						phoneInfo.mType = 606;
					}
					tempContactInfo.addPhoneFields(phoneInfo);
				} else if (phone.getLabel() != null) {
					if (phone.getLabel().equals("iPhone")) {
						phoneInfo.mType = 605;
					} else if (phone.getLabel().equals("grandcentral")) {
						phoneInfo.mType = 611;
					}
					tempContactInfo.addPhoneFields(phoneInfo);
				}
			}
		}

		if (aContactEntry.hasStructuredPostalAddresses()) {
			List<StructuredPostalAddress> postalAddressList = aContactEntry
					.getStructuredPostalAddresses();
			Iterator postalAddressListIt = postalAddressList.iterator();
			while (postalAddressListIt.hasNext()) {
				StructuredPostalAddress postalAddress = (StructuredPostalAddress) postalAddressListIt
						.next();
				ContactAddressInfo addressInfo = new ContactAddressInfo();
				if (postalAddress.getStreet() != null) {
					addressInfo.mStreet = postalAddress.getStreet()
							.getValue();
				}
				if (postalAddress.getCity() != null) {
					addressInfo.mCity = postalAddress.getCity().getValue();
				}
				if (postalAddress.getCountry() != null) {
					addressInfo.mCountryName = postalAddress.getCountry()
							.getValue();
					addressInfo.mCountryCode = postalAddress.getCountry()
							.getCode();
				}
				if (postalAddress.getPostcode() != null) {
					addressInfo.mPostCode = postalAddress.getPostcode()
							.getValue();
				}
				if (postalAddress.getRegion() != null) {
					addressInfo.mRegion = postalAddress.getRegion()
							.getValue();
				}
				// An address is kept only when it has a rel; work, home and other map to 301, 302
				// and 303, and any other rel leaves the starting type.
				if (postalAddress.getRel() != null) {
					if (postalAddress.getRel().equals(
							"http://schemas.google.com/g/2005#work")) {
						addressInfo.mType = 301;
					} else if (postalAddress.getRel().equals(
							"http://schemas.google.com/g/2005#home")) {
						addressInfo.mType = 302;
					} else if (postalAddress.getRel().equals(
							"http://schemas.google.com/g/2005#other")) {
						addressInfo.mType = 303;
					}
					tempContactInfo.addAddressFields(addressInfo);
				}
			}
		}

		// Organizations are added in list order, and this method sets no main flag on any of them.
		if (aContactEntry.hasOrganizations()) {
			List<Organization> orgs = aContactEntry.getOrganizations();
			for (Organization org : orgs) {
				ContactOrganizationInfo orgInfo = new ContactOrganizationInfo();
				if (org.getOrgName() != null) {
					if (org.getOrgName().hasValue()) {
						orgInfo.mCompany = org.getOrgName().getValue();
					}
					if (org.getOrgName().hasYomi()) {
						orgInfo.mCompanyPhonetic = org.getOrgName()
								.getYomi();
					}
				}
				if (org.getOrgDepartment() != null) {
					if (org.getOrgDepartment().hasValue()) {
						orgInfo.mDepartment = org.getOrgDepartment()
								.getValue();
					}
				}
				if (org.getOrgTitle() != null) {
					if (org.getOrgTitle().hasValue()) {
						orgInfo.mJobTitle = org.getOrgTitle().getValue();
					}
				}
				tempContactInfo.addOrganizationFields(orgInfo);
			}
		}

		// A birthday element without a when string sets nothing, while a missing birthday
		// explicitly sets null. Either way the type stays 1001 when a birthday is parsed.
		if (aContactEntry.hasBirthday()) {
			if (aContactEntry.getBirthday() != null) {
				Birthday birthday = aContactEntry.getBirthday();
				if (birthday.getWhen() != null) {
					ContactDateTimeInfo dateTimeInfo = new ContactDateTimeInfo();
					String strWhen = birthday.getWhen();
					// A birthday without a year starts with "--"
					if (strWhen.startsWith("--")) {
						// convertDate takes the year from SimpleDateFormat's default, so a
						// yearless birthday comes back as that day in 1970; a full date goes
						// through DateTime.parseDate.
						dateTimeInfo.mValue = convertDate(strWhen);
					} else {
						dateTimeInfo.mValue = DateTime.parseDate(strWhen);
					}
					dateTimeInfo.mType = 1001;
					tempContactInfo.setBirthday(dateTimeInfo);
				}
			}
		} else {
			tempContactInfo.setBirthday(null);
		}

		if (aContactEntry.hasEvents()) {
			List<Event> eventList = aContactEntry.getEvents();
			Iterator eventListIt = eventList.iterator();
			while (eventListIt.hasNext()) {
				Event event = (Event) eventListIt.next();
				ContactDateTimeInfo dateTimeInfo = new ContactDateTimeInfo();
				// Each event's start time becomes the date value. Events without a rel are
				// dropped, anniversary maps to 1002, and any other rel maps to 1003.
				dateTimeInfo.mValue = event.getWhen().getStartTime();
				if (event.getRel() != null) {
					if (event.getRel().equals("anniversary")) {
						dateTimeInfo.mType = 1002;
					} else {
						dateTimeInfo.mType = 1003;
					}
					tempContactInfo.addDateTimeFields(dateTimeInfo);
				}
			}
		}

		// Any content, including the single space written for otherwise empty contacts, is copied
		// into the note.
		if (aContactEntry.getContent() != null) {
			tempContactInfo.setNote(aContactEntry.getPlainTextContent());
		}

		if (aContactEntry.hasGroupMembershipInfos()) {
			List<GroupMembershipInfo> groupMembershipList = aContactEntry
					.getGroupMembershipInfos();
			Iterator groupMembershipListIt = groupMembershipList.iterator();
			while (groupMembershipListIt.hasNext()) {
				GroupMembershipInfo groupMembership = (GroupMembershipInfo) groupMembershipListIt
						.next();
				if (groupMembership.hasHref()) {
					tempContactInfo.addGroupMembership(groupMembership.getHref());
				}
			}
		}

		// Extended properties with a value are sorted by name marker. [ciid] goes to
		// parserImageInfo, and the [lang], [unver], [favor], [paid] and [ppext2] markers go to
		// parserHideFieldInfo. Any other name is kept whole as a hidden field, which
		// setContactEntry writes back unchanged.
		if (aContactEntry.hasExtendedProperties()) {
			List<ExtendedProperty> xpList = aContactEntry
					.getExtendedProperties();
			Iterator xpListIt = xpList.iterator();
			while (xpListIt.hasNext()) {
				ExtendedProperty xp = (ExtendedProperty) xpListIt.next();
				if (xp.hasValue()) {
					if (xp.getName() != null) {
						Log.i("CardSync", "getName=" + xp.getName());
						if (xp.getName().contains("[ciid]")) {
							tempContactInfo.parserImageInfo(xp.getValue());
						} else if (xp.getName().contains("[lang]")) {
							tempContactInfo.parserHideFieldInfo(xp.getValue());
						} else if (xp.getName().contains("[unver]")) {
							tempContactInfo.parserHideFieldInfo(xp.getValue());
						} else if (xp.getName().contains("[favor]")) {
							tempContactInfo.parserHideFieldInfo(xp.getValue());
						} else if (xp.getName().contains("[paid]")) {
							tempContactInfo.parserHideFieldInfo(xp.getValue());
						} else if (xp.getName().contains("[ppext2]")) {
							Log.i("CardSync", "getValue=" + xp.getValue());
							tempContactInfo.parserHideFieldInfo(xp.getValue());
						} else {
							ContactHideField hideInfo = new ContactHideField();
							hideInfo.mName = xp.getName();
							hideInfo.mValue = xp.getValue();
							tempContactInfo.addHideField(hideInfo);
						}
					}
				}
			}
		}

		// User defined fields are matched by bracketed key code, and the three numbered name slots
		// are filled from keys ending in 2], 3] and 4]. A slot is added only if at least one of
		// its fields had a value. Slots are added in the order 2, 3, 4 after the structured name,
		// which keeps the positions setContactEntry gave them.
		if (aContactEntry.hasUserDefinedFields()) {
			ContactNameInfo nameInfo2 = new ContactNameInfo();
			ContactNameInfo nameInfo3 = new ContactNameInfo();
			ContactNameInfo nameInfo4 = new ContactNameInfo();
			boolean isFound2 = false;
			boolean isFound3 = false;
			boolean isFound4 = false;
			Iterator udfListIt = aContactEntry.getUserDefinedFields()
					.iterator();
			while (udfListIt.hasNext()) {
				UserDefinedField userInfo = (UserDefinedField) udfListIt.next();
				if (userInfo.hasKey()) {
					if (userInfo.getKey().contains("[fn2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mFirst = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[pfn2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mFirstPhonetic = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[ln2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mLast = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[pln2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mLastPhonetic = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[mn2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mMiddle = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[pf2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mPrefix = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[sf2]")) {
						if (userInfo.hasValue()) {
							nameInfo2.mSuffix = userInfo.getValue();
							isFound2 = true;
						}
					} else if (userInfo.getKey().contains("[fn3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mFirst = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[pfn3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mFirstPhonetic = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[ln3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mLast = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[pln3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mLastPhonetic = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[mn3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mMiddle = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[pf3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mPrefix = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[sf3]")) {
						if (userInfo.hasValue()) {
							nameInfo3.mSuffix = userInfo.getValue();
							isFound3 = true;
						}
					} else if (userInfo.getKey().contains("[fn4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mFirst = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[pfn4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mFirstPhonetic = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[ln4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mLast = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[pln4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mLastPhonetic = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[mn4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mMiddle = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[pf4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mPrefix = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[sf4]")) {
						if (userInfo.hasValue()) {
							nameInfo4.mSuffix = userInfo.getValue();
							isFound4 = true;
						}
					} else if (userInfo.getKey().contains("[csn]")) {
						if (userInfo.hasValue()) {
							tempContactInfo.setCompanySN(userInfo.getValue());
						}
					} else if (userInfo.hasValue()) {
						ContactCustom customInfo = new ContactCustom();
						customInfo.mName = userInfo.getKey();
						customInfo.mValue = userInfo.getValue();
						tempContactInfo.addCustomField(customInfo);
					}
				}
			}
			if (isFound2 == true) {
				tempContactInfo.addNameFields(nameInfo2);
			}
			if (isFound3 == true) {
				tempContactInfo.addNameFields(nameInfo3);
			}
			if (isFound4 == true) {
				tempContactInfo.addNameFields(nameInfo4);
			}
		}

		// The photo href and etag are stored separately; updateContact relies on the stored photo
		// etag when it deletes a photo.
		Link photoLink = aContactEntry.getContactPhotoLink();
		if (photoLink != null) {
			if (photoLink.getHref() != null) {
				tempContactInfo.setPhotoLink(photoLink.getHref());
			}
		}

		if (photoLink != null) {
			if (photoLink.getEtag() != null) {
				tempContactInfo.setPhotoETag(photoLink.getEtag());
			}
		}

		// The entry etag, publish time and edit time are copied last. The etag is what
		// updateContact sends back so that its update matches this version.
		if (aContactEntry.getEtag() != null) {
			tempContactInfo.setContactETag(aContactEntry.getEtag());
		}
		
		if(aContactEntry.getPublished()!=null){
			tempContactInfo.setCreateTime(aContactEntry.getPublished());
		}
		
		if (aContactEntry.getEdited() != null) {
			tempContactInfo.setModifiedTime(aContactEntry.getEdited());
		}

		return tempContactInfo;
	}

	/**
	 * Parses a yearless --MM-dd date. Fields missing from the pattern take SimpleDateFormat's
	 * defaults, so "--03-14" becomes 14 March 1970 at midnight in the default time zone. A string
	 * that doesn't fit returns null after its stack trace is printed.
	 */
	private static DateTime convertDate(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("--MM-dd");
		try {
			Date date = sdf.parse(dateTime);
			DateTime dt = new DateTime(date, TimeZone.getDefault());
			return dt;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The entry is fetched first so that delete() on it uses the fetched version. A precondition
	 * failure, where the entry changed between fetch and delete, is logged and not thrown.
	 */
	public static void deleteContact(ContactsService netService, URL feedUrl)
			throws ServiceException, IOException {
		try {
			ContactEntry contact = netService.getEntry(feedUrl,
					ContactEntry.class);
			contact.delete();
		} catch (PreconditionFailedException pfe) {
			Log.i("CardSync", "PreconditionFailedException="
					+ pfe.getMessage());
		}
	}

	/**
	 * Adds a group membership entry to a contact.
	 * 
	 * @param netService
	 *            a {@link ContactsService} object.
	 * @param feedUrl
	 *            contact entry url.
	 * @param groupId
	 *            contact group url.
	 * @param deleted
	 *            deleted flag of the membership.
	 * @return the updated {@link ContactEntry}, or null on a precondition failure.
	 * @throws IOException
	 *             If there is a problem communicating with the server.
	 * @throws ServiceException
	 *             If the service is unable to handle the request.
	 */
	public static ContactEntry changeGroupMembership(
			ContactsService netService, URL feedUrl, String groupId, boolean deleted)
			throws IOException, ServiceException {
		// The membership is added to the freshly fetched entry, and the whole entry is sent back
		// through its edit link, so other fields keep their server values.
		ContactEntry contact = netService.getEntry(feedUrl, ContactEntry.class);
		GroupMembershipInfo info = new GroupMembershipInfo(deleted, groupId);
		contact.addGroupMembershipInfo(info);

		Link editLink = contact.getEditLink();
		URL editUrl = new URL(editLink.getHref());
		try {
			return netService.update(editUrl, contact);
		} catch (PreconditionFailedException e) {
			return null;
		}
	}

	/**
	 * Gets all contact groups from Google
	 */
	public static ArrayList<ContactGroupEntry> queryGroups(
			ContactsService netService) throws ServiceException, IOException {
		// Group paging uses a fixed page size of 100: start indexes 1, 101, 201, and a page of
		// fewer than 100 ends the loop.
		URL feedUrl = new URL(FEEDS_URL + "/groups/default/full");
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(100);

		ArrayList<ContactGroupEntry> list = new ArrayList<ContactGroupEntry>();
		int count = 0;
		while (true) {
			myQuery.setStartIndex(count * 100 + 1);
			ContactGroupFeed resultFeed = netService.getFeed(myQuery,
					ContactGroupFeed.class);
			for (ContactGroupEntry entry : resultFeed.getEntries()) {
				list.add(entry);
			}
			if (resultFeed.getEntries().size() == 100) {
				count++;
			} else {
				break;
			}
		}
		return list;
	}
	
	public static ArrayList<ContactGroupEntry> queryPartialGroups(
			ContactsService netService, DateTime updateMin) throws ServiceException,
			IOException {
	
		// A null service or token factory throws ServiceException before any request is made. When
		// only the token is null, getAuthToken is called again and the query goes ahead.
		if(netService == null || netService.getAuthTokenFactory() == null
			       || netService.getAuthTokenFactory().getAuthToken() == null) {
			// not logged in
			if (netService == null || netService.getAuthTokenFactory() == null) {
				throw new ServiceException("not logged in");
			}
			netService.getAuthTokenFactory().getAuthToken();
		}
		
		URL feedUrl = new URL(FEEDS_URL + "/groups/default/full");
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		myQuery.setUpdatedMin(updateMin);
		// Ascending sort order is combined with updateMin and the same paging as the contact
		// queries.
		myQuery.setStringCustomParameter("sortorder","ascending");
		ArrayList<ContactGroupEntry> list = new ArrayList<ContactGroupEntry>();
		int count = 0;
		while (true) {
			myQuery.setStartIndex(count*MAX_RESULT+1);
			ContactGroupFeed resultFeed = netService.getFeed(myQuery,
					ContactGroupFeed.class);
			for (ContactGroupEntry entry : resultFeed.getEntries()) {
				list.add(entry);
			}
			if (resultFeed.getEntries().size() == MAX_RESULT) {
				count++;
			} else {
				break;
			}
		}
		return list;
	}

	/**
	 * Creates a new contact group of the user.
	 */
	public static ContactGroupEntry createContactGroup(String title,
			ContactsService netService) throws ServiceException, IOException {
		ContactGroupEntry group = new ContactGroupEntry();
		// The title is the only field set; the server assigns the group's ID, which appears in the
		// returned entry.
		group.setTitle(new PlainTextConstruct(title));
		URL postUrl = new URL(FEEDS_URL + "/groups/default/full");

		return netService.insert(postUrl, group);
	}

	/**
	 * Retrieves a contact group of the user.
	 */
	public static ContactGroupEntry retrieveContactGroup(String groupId,
			ContactsService netService) throws ServiceException, IOException {
		// groupId is appended to the groups feed path, so it must be the bare group ID and not a
		// full URL, unlike the URL arguments taken by updateContactGroup and deleteContactGroup.
		String groupIdFix = groupId;
		URL feedUrl = new URL(FEEDS_URL + "/groups/default/full/" + groupIdFix);
		return netService.getEntry(feedUrl, ContactGroupEntry.class);
	}

	/**
	 * Updates a contact group of the user.
	 */
	public static ContactGroupEntry updateContactGroup(String feedUrl,
			String title, ContactsService netService) throws ServiceException,
			IOException {
		// Fetches the group by its full URL, changes only the title and sends it back through the
		// edit link; a precondition failure returns null.
		URL feedUrl2 = new URL(feedUrl);
		ContactGroupEntry group = netService.getEntry(feedUrl2, ContactGroupEntry.class);
		group.setTitle(new PlainTextConstruct(title));

		Link editLink = group.getEditLink();
		URL editUrl = new URL(editLink.getHref());
		try {
			return netService.update(editUrl, group);
		} catch (PreconditionFailedException e) {
			return null;
		}
	}

	/**
	 * Deletes a contact group of the user.
	 */
	public static void deleteContactGroup(String groupId,
			ContactsService netService) throws ServiceException, IOException {
		// groupId here is a full entry URL. The group is fetched and then deleted; a precondition
		// failure is ignored, so the call returns normally.
		URL feedUrl2 = new URL(groupId);
		ContactGroupEntry group = netService.getEntry(feedUrl2, ContactGroupEntry.class);
		try {

			group.delete();
		} catch (PreconditionFailedException e) {
		}
	}

	/**
	 * Dumps parts of an entry to the log under the CardSync tag for debugging; it changes nothing
	 * and returns nothing.
	 */
	public static void LogContactEntry(ContactEntry aContactEntry) {
		// print the result
		Log.i("CardSync", "aContactEntry.hasName()="
				+ aContactEntry.hasName());
		if (aContactEntry.hasName()) {
			Log.i("CardSync", "FullName="
					+ aContactEntry.getName().getFullName());
			Log.i("CardSync", "FamilyName="
					+ aContactEntry.getName().getFamilyName());
			Log.i("CardSync", "GivenName="
					+ aContactEntry.getName().getGivenName());
		}

		Log.i("CardSync", "aContactEntry.hasWebsites()="
				+ aContactEntry.hasWebsites());

		if (aContactEntry.hasWebsites()) {
			List<Website> urls = aContactEntry.getWebsites();
			for (Website url : urls) {
				Log.i("CardSync", "Href()=" + url.getHref());
				Log.i("CardSync", "Label()=" + url.getLabel());
				Log.i("CardSync", "Rel()=" + url.getRel());
				Log.i("CardSync", "ExtensionLocalName()="
						+ url.getExtensionLocalName());
			}
		}

		// Categories and extensions are copied into ArrayLists so they can be walked with a plain
		// iterator.
		List<Category> cs = new ArrayList<Category>(aContactEntry.getCategories());
		Iterator csit = cs.iterator();
		while (csit.hasNext()) {
			Category c = (Category) csit.next();
			Log.i("CardSync",
					"Category toString()=" + c.toString());
		}

		List<Event> elist = aContactEntry.getEvents();
		Iterator elistit = elist.iterator();
		while (elistit.hasNext()) {
			Event e = (Event) elistit.next();
			Log.i("CardSync", "Event toString()=" + e.toString());
		}

		List<ExtendedProperty> xpList = aContactEntry
				.getExtendedProperties();
		Iterator xpit = xpList.iterator();
		while (xpit.hasNext()) {
			ExtendedProperty xp = (ExtendedProperty) xpit.next();
			Log.i("CardSync", "ExtendedProperty toString()="
					+ xp.toString());
		}

		List<Hobby> hList = aContactEntry.getHobbies();
		Iterator hit = hList.iterator();
		while (hit.hasNext()) {
			Hobby h = (Hobby) hit.next();
			Log.i("CardSync",
					"Hobby toString()=" + h.toString());
		}

		List<Relation> rList = aContactEntry.getRelations();
		Iterator rit = rList.iterator();
		while (rit.hasNext()) {
			Relation r = (Relation) rit.next();
			Log.i("CardSync", "Relation toString()="
					+ r.toString());
		}

		Log.i("CardSync", "aContactEntry toString()="
				+ aContactEntry.toString());

		List<Extension> eList = new ArrayList<Extension>(aContactEntry.getExtensions());
		Iterator eit = eList.iterator();
		while (eit.hasNext()) {
			Extension e = (Extension) eit.next();
			Log.i("CardSync", "Extension toString()="
					+ e.toString());
		}

		// The generator is read only when both the source and its generator are present.
		if (aContactEntry.getSource() != null) {
			if (aContactEntry.getSource().getGenerator() != null) {
				Log.i("CardSync", "getSource getName()="
						+ aContactEntry.getSource().getGenerator().getName());
				Log.i("CardSync", "getSource getHref()="
						+ aContactEntry.getSource().getGenerator().getHref());
			}
		}

		Log.i("CardSync", "getPlainTextContent()="
				+ aContactEntry.getPlainTextContent());

		if (aContactEntry.hasGroupMembershipInfos()) {
			List<GroupMembershipInfo> gList = aContactEntry
					.getGroupMembershipInfos();
			Iterator git = gList.iterator();
			while (git.hasNext()) {
				GroupMembershipInfo g = (GroupMembershipInfo) git.next();
				Log.i("CardSync", "Group Href()=" + g.getHref());
				Log.i("CardSync", "Group getExtensionLocalName()="
						+ g.getExtensionLocalName());
				Log.i("CardSync", "Group toString()=" + g.toString());
			}
		}
	}

	/**
	 * Creates a service, applies the timeout to connect and read, then logs in with the given ID
	 * and password. Any exception, including a failed login, is printed and swallowed. The return
	 * is null if construction failed, and otherwise a service that may not be logged in.
	 */
	public ContactsService authenticateId(String id, String password, int timeout) {
		ContactsService netService = null;
		try {
			netService = new ContactsService("cardsync_contact_sync");

			netService.setConnectTimeout(timeout);
			netService.setReadTimeout(timeout);

			netService.setUserCredentials(id, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netService;
	}

	/**
	 * Works like authenticateId but authorizes with an existing token passed to setAuthSubToken;
	 * failures are printed, and the service, or null, is returned the same way.
	 */
	public ContactsService setAuthToken(String authToken, int timeout) {
		ContactsService netService = null;
		try {
			netService = new ContactsService("cardsync_contact_sync");

			netService.setConnectTimeout(timeout);
			netService.setReadTimeout(timeout);

			netService.setAuthSubToken(authToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netService;
	}

	/**
	 * Uses the same paging and per-entry fields as queryAllContactsSyncTable, but rows are keyed
	 * by the entry's Atom ID in a HashMap, so two entries with one ID keep only the last. The
	 * deleted flag is not set here.
	 */
	public HashMap<String, ContactSyncInfo> downloadContactsSyncTable(
			ContactsService netService) throws ServiceException, IOException {

		HashMap<String, ContactSyncInfo> list = new HashMap<String, ContactSyncInfo>();

		URL feedUrl = new URL(
				FEEDS_URL + "/contacts/default/full");
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);

		int count = 0;
		while (true) {
			myQuery.setStartIndex(count * MAX_RESULT + 1);
			ContactFeed resultFeed = netService.getFeed(myQuery,
					ContactFeed.class);
			for (ContactEntry entry : resultFeed.getEntries()) {

				ContactSyncInfo info = new ContactSyncInfo();
				List<ExtendedProperty> xpList = entry.getExtendedProperties();
				Iterator xpit = xpList.iterator();
				while (xpit.hasNext()) {
					ExtendedProperty xp = (ExtendedProperty) xpit.next();
					if (xp.getName() != null) {
						if (xp.getName().equals("CardImageID[ciid]")) {
							if (xp.getValue() != null) {
								info.setImageInfo(xp.getValue());
							}
							break;
						}
					}
				}
				
				info.setContactID(entry.getSelfLink().getHref());
				info.setContactETag(entry.getEtag());
				info.setModifiedTime(entry.getEdited());
				
				// The Atom ID key differs from the self link stored as contact ID, so callers must
				// look rows up by getId().
				list.put(entry.getId(), info);
			}
			if (resultFeed.getEntries().size() == MAX_RESULT) {
				count++;
			} else {
				break;
			}
		}
		return list;
	}
}
