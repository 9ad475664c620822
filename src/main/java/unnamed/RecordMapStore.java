/*
 * Wraps a record store named "maprec" whose records are UTF-8 strings tagged by a two-character
 * prefix: "F;" for favorites, "L;" for a last location, "S;" for a resolution and "O;" for
 * settings. The writers add, replace or delete records by id on the currently open store, so open
 * must have run first. Each getter first calls reload, which reopens the store and rebuilds the
 * static entries table from every record, then scans that table for its prefix. The getters that
 * return a single entry give the first match in Hashtable enumeration order, which is unspecified
 * when several records share a prefix.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordMapStore {
	private RecordStore store = null;
	/**
	 * Static, so it is shared by all instances and replaced on every reload; keys are Integer
	 * record ids and values are the decoded strings.
	 */
	public static Hashtable entries;
	
	public final void open() throws Exception {
		try {
			// Passing true creates the store if it does not exist yet.
			store = RecordStore.openRecordStore("maprec", true);
			System.out.println("rms opened!");
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public final void close() {
		try {
			store.closeRecordStore();
			System.out.println("rms closed!");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes as UTF-8 and falls back to the platform default charset if UTF-8 is unsupported; the
	 * id of the new record is not returned.
	 */
	public final void addRecord(String data) throws Exception {		
		byte[] rawbytes = null;
		
		try {
			rawbytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			rawbytes = data.getBytes();
		}
		
		try {	
			store.addRecord(rawbytes, 0, rawbytes.length);
			System.out.println("record added!");
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Store errors, such as an unknown id, are printed and then rethrown to the caller.
	 */
	public final void deleteRecord(Integer recId) throws Exception {
		try {
			store.deleteRecord(recId.intValue());
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public final void updateRecord(Integer recId, String data) throws Exception {		
		byte[] rawbytes = null;
		
		try {
			rawbytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			rawbytes = data.getBytes();
		}
		
		try {	
			// After setRecord, the record is read back only to log its contents.
			store.setRecord(recId.intValue(), rawbytes, 0, rawbytes.length);
			System.out.println("record updated: "+(new String(readRecord(recId.intValue()))));
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns null on any record store error, after printing it.
	 */
	private byte[] readRecord(int recId) {
		byte[] rawbytes = null;
		
		try {
			rawbytes = store.getRecord(recId);
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
		} catch (InvalidRecordIDException iride) {
			iride.printStackTrace();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
		return rawbytes;
	}
	
	/**
	 * Maps record id strings to the text after "F;", so record 4 holding "F;Home" maps "4" to
	 * "Home"; returns null rather than an empty table when no record matches.
	 */
	public final Hashtable getFavoriteEntries() {
		reload();
		Hashtable favorites = new Hashtable();
		Enumeration keys = entries.keys();
		while ( keys.hasMoreElements() ) {
			Object key = keys.nextElement();
			String recid = key.toString();
			String value = entries.get(key).toString();
			if (value.startsWith("F;")) {
				favorites.put(recid, value.substring(2, value.length()));
			}
		}
		if (favorites.isEmpty()) {
			favorites = null;
		}
		return favorites;
	}
	
	public final String getLastLocationEntry() {
		reload();
		Enumeration keys = entries.keys();
		while ( keys.hasMoreElements() ) {
			Object key = keys.nextElement();
			String recid = key.toString();
			String value = entries.get(key).toString();
			if (value.startsWith("L;")) {
				// Record 7 holding "L;12;34" gives "7;12;34".
				return recid + ";" + value.substring(2, value.length());
			}
		}
		return null;
	}
	
	/**
	 * Unlike the last-location and settings lookups, this returns only the text after "S;" without the
	 * record id.
	 */
	public final String getResolutionEntry() {
		reload();
		Enumeration keys = entries.keys();
		while ( keys.hasMoreElements() ) {
			Object key = keys.nextElement();
			String value = entries.get(key).toString();
			if (value.startsWith("S;")) {
				return value.substring(2, value.length());
			}
		}
		return null;
	}
	
	public final String getSettingsEntry() {
		reload();
		Enumeration keys = entries.keys();
		while ( keys.hasMoreElements() ) {
			Object key = keys.nextElement();
			String recid = key.toString();
			String value = entries.get(key).toString();
			if (value.startsWith("O;")) {
				return recid + ";" + value.substring(2, value.length());
			}
		}
		return null;
	}
	
	// Reopens the store and reads every record into entries, keyed by record id.
	private void reload() {
		try {
			// Open failures are only printed, and enumeration then uses whatever store reference
			// this object already holds.
			open();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		entries = new Hashtable();
		
		RecordEnumeration recEnum = null;
		try {
			// With a null filter and comparator, every record is enumerated in no set order; false
			// means the enumeration does not follow later changes to the store.
			recEnum = store.enumerateRecords(null, null, false);
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
		}
		
		try {
			while (recEnum.hasNextElement()) {
				int nextId = recEnum.nextRecordId();
				// Decoding as UTF-8 matches the encoding that addRecord and updateRecord try
				// first.
				String content = new String(readRecord(nextId), "UTF-8");
				entries.put(new Integer(nextId), content);
			}
			recEnum.destroy();
		} catch (InvalidRecordIDException iride) {
			System.out.println("iride: "+iride.toString());
			iride.printStackTrace();
		} catch (UnsupportedEncodingException uee) {
			System.out.println("uee: "+uee.toString());
			uee.printStackTrace();
		}
	}
}
