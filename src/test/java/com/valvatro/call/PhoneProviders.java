/*
 * Stands in for the phone's contacts and call log providers, plus a gallery provider, so app code
 * that reads them through a ContentResolver works under Robolectric. install registers the
 * contacts and call log providers; the gallery has to be registered separately. The contacts and
 * call log providers each build an in-memory SQLite database from their schema() in onCreate.
 * addContact writes through the resolver like the phone book: first a raw contact, then its name
 * and number rows. Every write to the contacts provider notifies the contacts and raw contacts
 * URIs, and a data change raises the owning raw contact's version, so observers in the app see the
 * change and resync.
 */
package com.valvatro.call;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-ins for the phone's contacts and call log providers (Robolectric has none): one
 * in-memory SQLite database each, with the columns the app reads. A raw contact is its own
 * contact (contact_id = _id); a change to its data raises its version and notifies the
 * contacts observers.
 */
public class PhoneProviders {

	/** Registers both providers for this test's application. */
	public static void install() {
		// Each provider is created for its authority, so ContentResolver calls under that
		// authority reach it; Gallery is not registered here.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
	}

	/** Adds a contact with a name and numbers, as the phone book does; returns its contact id. */
	public static long addContact(String name, String... numbers) {
		android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		// An empty ContentValues is enough: insert gives the raw contact its own contact_id, and
		// parseId reads the new _id from the last segment of the returned URI.
		long id = ContentUris.parseId(r.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		// StructuredName.DISPLAY_NAME and Phone.NUMBER both map to column data1, which is why
		// v_data can read display_name from the name row's data1.
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		r.insert(Data.CONTENT_URI, v);
		// Each number becomes its own Phone row, and each of those inserts raises the raw
		// contact's version again; with no numbers, only the name row is added.
		for (String n : numbers) {
			v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, id);
			v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, n);
			r.insert(Data.CONTENT_URI, v);
		}
		return id;
	}

	abstract static class Db extends ContentProvider {
		SQLiteDatabase db;

		abstract String[] schema();

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider instance starts empty and
			// its rows disappear with it.
			db = SQLiteDatabase.create(null);
			for (String sql : schema()) {
				db.execSQL(sql);
			}
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Notifies with a null observer, so every registered ContentObserver is told, including
		 * those the app registered.
		 */
		void changed(Uri... uris) {
			for (Uri u : uris) {
				RuntimeEnvironment.getApplication().getContentResolver().notifyChange(u, null);
			}
		}
	}

	public static class Contacts extends Db {
		/**
		 * Appended to a selection to keep only phone number rows of v_data.
		 */
		private static final String PHONE = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";

		/**
		 * Statements run in order, so the view comes after both tables. v_data joins each data row
		 * to its raw contact and adds the per-contact columns the app projects: display_name from
		 * the name row, a lookup key that is the contact id as text, photo_id from a photo row if
		 * one exists, times_contacted and version.
		 */
		String[] schema() {
			return new String[] {
					"create table raw_contacts(_id integer primary key autoincrement, contact_id integer, version integer default 1, deleted integer default 0, times_contacted integer default 0, last_time_contacted integer, account_name text, account_type text)",
					"create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype text, data1 text, data2 text, data3 text, data15 blob)",
					"create view v_data as select d._id as _id, d.raw_contact_id as raw_contact_id, r.contact_id as contact_id, d.mimetype as mimetype, d.data1 as data1, d.data2 as data2, d.data3 as data3, d.data15 as data15,"
							+ " (select n.data1 from data n where n.raw_contact_id = d.raw_contact_id and n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') as display_name,"
							+ " cast(r.contact_id as text) as lookup, (select p._id from data p where p.raw_contact_id = d.raw_contact_id and p.mimetype = 'vnd.android.cursor.item/photo') as photo_id,"
							+ " null as photo_thumb_uri, null as photo_uri, r.times_contacted as times_contacted, r.version as version from data d join raw_contacts r on d.raw_contact_id = r._id" };
		}

		/**
		 * The first path segment picks the table; for example .../data/phones gives data, and
		 * .../raw_contacts gives raw_contacts.
		 */
		private String table(Uri uri) {
			return uri.getPathSegments().get(0);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (table(uri).equals("raw_contacts")) {
				return db.query("raw_contacts", projection, selection, args, null, null, sort);
			}
			// A second segment of phones, as in Phone.CONTENT_URI, limits the rows to phones. The
			// caller's selection is wrapped in parentheses so that an OR inside it cannot escape
			// the AND.
			if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("phones")) {
				selection = selection == null ? PHONE : "(" + selection + ") and " + PHONE;
			}
			return db.query("v_data", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Passing _id as the null-column hack lets an empty ContentValues still insert a row
			// of defaults, which addContact relies on.
			long id = db.insert(table(uri), "_id", values);
			if (table(uri).equals("raw_contacts")) {
				db.execSQL("update raw_contacts set contact_id = _id where _id = ?", new Object[] { id });
			} else {
				// For a data row, bump matches "_id = ?" against data and raises the version of
				// the raw contact that owns the new row.
				bump("_id = ?", new String[] { "" + id });
			}
			changed(ContactsContract.Contacts.CONTENT_URI, RawContacts.CONTENT_URI);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int count = db.update(table(uri), values, selection, args);
			if (table(uri).equals("data")) {
				// The update runs before bump, so bump's selection is matched against the rows as
				// they now are.
				bump(selection, args);
			}
			changed(ContactsContract.Contacts.CONTENT_URI, RawContacts.CONTENT_URI);
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count;
			if (table(uri).equals("raw_contacts")) {
				// The data rows of the matching raw contacts are removed first, while the same
				// selection can still find those raw contacts.
				Cursor c = db.query("raw_contacts", new String[] { "_id" }, selection, args, null, null, null);
				while (c.moveToNext()) {
					db.delete("data", "raw_contact_id = ?", new String[] { c.getString(0) });
				}
				c.close();
				count = db.delete("raw_contacts", selection, args);
			} else {
				// bump must run before the delete; once the rows are gone, its subquery would
				// match nothing and no version would rise.
				bump(selection, args);
				count = db.delete("data", selection, args);
			}
			changed(ContactsContract.Contacts.CONTENT_URI, RawContacts.CONTENT_URI);
			return count;
		}

		/** raises the version of the raw contacts whose data rows match */
		private void bump(String selection, String[] args) {
			// The caller's selection is applied inside the subquery on data. For example, "_id =
			// ?" with {"5"} raises the version of whichever raw contact owns data row 5; null args
			// become an empty bind array.
			db.execSQL("update raw_contacts set version = version + 1 where _id in (select raw_contact_id from data"
					+ (selection == null ? "" : " where " + selection) + ")", args == null ? new Object[0] : args);
		}
	}

	/**
	 * One calls table, with the columns the app reads from the call log; every URI under the
	 * authority maps to it.
	 */
	public static class Calls extends Db {
		String[] schema() {
			return new String[] { "create table calls(_id integer primary key autoincrement, number text, date integer, duration integer, name text, type integer, new integer)" };
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query("calls", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("calls", "_id", values);
			changed(CallLog.Calls.CONTENT_URI);
			// The returned URI is built on CallLog.Calls.CONTENT_URI, whatever URI was passed in.
			return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Returns the count without sending a change notification, unlike insert and delete.
			return db.update("calls", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = db.delete("calls", selection, args);
			changed(CallLog.Calls.CONTENT_URI);
			return count;
		}
	}

	/** The phone's gallery (its media store): the pictures at PATHS; a title comes before each path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and shared by every query; tests fill it before the app reads it. Row ids are
		 * positions counted from 1.
		 */
		public static final List<String> PATHS = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows are rebuilt on each query, and selection, args and order are ignored, so every
			// query sees every path.
			MatrixCursor all = new MatrixCursor(new String[] { "_id", "title", "_data" });
			for (int i = 0; i < PATHS.size(); i++) {
				all.addRow(new Object[] { i + 1, "photo", PATHS.get(i) });
			}
			if (projection == null) {
				return all;
			}
			MatrixCursor c = new MatrixCursor(projection);
			while (all.moveToNext()) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					// Values are copied as strings, so _id comes back as "1", "2", and so on; a
					// requested column other than the three throws IllegalArgumentException.
					row[i] = all.getString(all.getColumnIndexOrThrow(projection[i]));
				}
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/** A scan (as a camera intent with a file asks) indexes nothing yet: the file stays as given. */
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, arg is treated as a file path and returned as a file URI under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not stored: insert gives no URI, and update and delete report zero rows.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
