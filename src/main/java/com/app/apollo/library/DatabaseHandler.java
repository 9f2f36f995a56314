/*
 * Keeps a local SQLite cache of clinics and city branches in two tables, with a bulk clear, a
 * one-row insert and a per-city lookup for each. A table is filled by emptying it and then calling
 * the add method once per row. Reads return only the rows for one city, sorted by area. Every
 * public method opens its own database handle and closes it before returning, so no connection is
 * held between calls.
 */
package com.app.apollo.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "apollo_db";

	// Table name
	private static final String TABLE_CLINICS = "clinics";
	private static final String TABLE_CITYBRANCHES = "citybranches";

	// Clinics Table Columns names
	private static String ROW_ID = "id";
	private static String CLINIC_ID = "clinicid";
	private static String CLINIC_CITY = "city";
	private static String CLINIC_AREA = "area";
	private static String CLINIC_ADDRESS = "address";
	private static String CLINIC_PHONE = "phone";
	private static String CLINIC_LATITUDE = "latitude";
	private static String CLINIC_LONGITUDE = "longitude";

	// Branches Table Columns names
	private static String BRAN_ROW_ID = "id";
	private static String BRAN_CITY = "city";
	private static String BRAN_AREA = "area";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order fixes the cursor positions read later: id 0, clinicid 1, city 2, area
		// 3, address 4, phone 5, latitude 6, longitude 7. Coordinates are stored as TEXT and come
		// back as strings.
		String CREATE_CLINICS_TABLE = "CREATE TABLE " + TABLE_CLINICS + "("
				+ ROW_ID + " INTEGER PRIMARY KEY," + CLINIC_ID + " TEXT,"
				+ CLINIC_CITY + " TEXT," + CLINIC_AREA + " TEXT,"
				+ CLINIC_ADDRESS + " TEXT," + CLINIC_PHONE + " TEXT,"
				+ CLINIC_LATITUDE + " TEXT," + CLINIC_LONGITUDE + " TEXT)";
		// Here id is position 0, city 1 and area 2, and getBranchList reads position 2.
		String CREATE_BRANCHES_TABLE = "CREATE TABLE " + TABLE_CITYBRANCHES + "("
				+ BRAN_ROW_ID + " INTEGER PRIMARY KEY," + BRAN_CITY + " TEXT,"
				+ BRAN_AREA + " TEXT)";
		db.execSQL(CREATE_CLINICS_TABLE);
		db.execSQL(CREATE_BRANCHES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLINICS);
		// Nothing is migrated: for any oldVersion and newVersion both tables are recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITYBRANCHES);
		// Create tables again
		onCreate(db);
	}

	/**
	 * addClinicList never checks for an existing row, so loading the same list twice without this
	 * clear stores every clinic twice.
	 */
	public void emptyClinicList() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_CLINICS);
		db.close();
	}

	/**
	 * The id column is left out, so SQLite assigns it. The result of insert is not passed back to
	 * the caller.
	 */
	public void addClinicList(String clinicid, String city, String area,
			String address, String phone, String latitude, String longitude) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CLINIC_ID, clinicid);
		values.put(CLINIC_CITY, city);
		values.put(CLINIC_AREA, area);
		values.put(CLINIC_ADDRESS, address);
		values.put(CLINIC_PHONE, phone);
		values.put(CLINIC_LATITUDE, latitude);
		values.put(CLINIC_LONGITUDE, longitude);

		db.insert(TABLE_CLINICS, null, values);
		db.close();
	}

	public ArrayList<HashMap<String, String>> getCityClinics(String cityname) {
		ArrayList<HashMap<String, String>> clinicList = new ArrayList<HashMap<String, String>>();

		// The city is bound as an argument, not concatenated. The sort on TEXT uses SQLite's
		// default binary comparison, so "Zeta" comes before "alpha".
		String selectQuery = "SELECT * FROM " + TABLE_CLINICS + " WHERE "
				+ CLINIC_CITY + " = ?" + " ORDER BY "
				+ CLINIC_AREA + " ASC";

		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null city into the text "null", so a null argument matches only
		// rows stored with that literal text.
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(cityname) });

		// Each row becomes a map keyed by the column names area, address, phone, latitude and
		// longitude. The id, clinicid and city columns are not copied. A city with no rows gives
		// an empty list.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(CLINIC_AREA, cursor.getString(3));
				map.put(CLINIC_ADDRESS, cursor.getString(4));
				map.put(CLINIC_PHONE, cursor.getString(5));
				map.put(CLINIC_LATITUDE, cursor.getString(6));
				map.put(CLINIC_LONGITUDE, cursor.getString(7));
				clinicList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return clinicList;
	}

	public void emptyBranchList() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_CITYBRANCHES);
		db.close();
	}

	public void addBranchList(String city, String area) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(BRAN_CITY, city);
		values.put(BRAN_AREA, area);

		db.insert(TABLE_CITYBRANCHES, null, values);
		db.close();
	}

	public List<String> getBranchList(String city) {
		List<String> branches = new ArrayList<String>();

		String selectQuery = "SELECT  * FROM " + TABLE_CITYBRANCHES + " WHERE "
				+ BRAN_CITY + " = ?" + " ORDER BY " + BRAN_AREA
				+ " ASC";

		// Because of this fixed first entry the list is never empty and real branches start at
		// index 1; a city with two areas yields a list of size 3.
		branches.add("Select a Branch");

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(city) });

		if (cursor.moveToFirst()) {
			do {
				branches.add(cursor.getString(2));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return branches;
	}

	/**
	 * Has the same effect as emptyClinicList followed by emptyBranchList, but uses one handle.
	 */
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CLINICS, null, null);
		db.delete(TABLE_CITYBRANCHES, null, null);
		db.close();
	}
}
