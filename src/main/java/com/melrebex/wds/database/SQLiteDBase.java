/*
 * Wraps one SQLite database file in the app's databases folder and keeps a single writable handle
 * in db, which the read, count and delete helpers use when no other handle is passed. A caller
 * supplies a Context through init. init stores it, makes sure the folder exists and opens the
 * handle through mysqliteOpenHelper, whose create and upgrade hooks add or drop the SQLITESEQUENCE
 * table. Prebuilt database files can be put in place from assets, raw resources, zip archives,
 * chunked parts or the internal files folder; the move and replace methods close the handle first,
 * and candidates are checked for size and for that sequence table. Per-table counters stored in
 * SQLITESEQUENCE are read and advanced by the sequence methods. Static helpers convert dates and
 * milliseconds, and the getSafe methods parse strings with fixed fallbacks.
 */
package com.melrebex.wds.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.melrebex.wds.WdsConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipInputStream;

/**
 * Instances hold state that the inner helpers and most methods read: db, context, DBNAME and
 * DBVERSION. Set the name and version before init or open builds an open helper, because each
 * helper reads them when it is constructed.
 */
@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
//Base class for SQLite database access
public class SQLiteDBase
	{
		static { try { System.loadLibrary("wdssqlite"); } catch (UnsatisfiedLinkError e) { Log.e("SQLiteDBase", "Loading wdslibsqlite.so is in error:"+e.getMessage()); } }
		// Both methods are implemented in the native library loaded above; nothing in this class
		// calls them.
		private static native int version();
		protected native int CollectAroundMe(AssetManager assetManager, String dbFileName, String fileName);

		public static final String CONTENT_PROVIDER_AUTHORITY = "com.melrebex.wds.database.SQLiteDBase.mysqliteContentProvider";
		public static Uri CONTENT_URI = Uri.parse("content://" + CONTENT_PROVIDER_AUTHORITY + "/");

		// name is the primary key, so the table holds at most one counter row per table name.
		private static final String SQL_CREATE_SQLITESEQUENCE = "CREATE TABLE \"SQLITESEQUENCE\" (\"seq\" INTEGER, \"name\" TEXT PRIMARY KEY)";
		private static final String SQL_SQLITESEQUENCE_DROP = "DROP TABLE IF EXISTS \"SQLITESEQUENCE\"";
		private static final String SQL_SEQUENCE_TABLE_QUERY = "SELECT seq FROM SQLITESEQUENCE";

		private static final String SQL_SEQSELECT_TABLE = "SELECT seq FROM SQLITESEQUENCE WHERE name=\"%s\"";
		// The OR IGNORE together with the primary key on name makes a second insert for the same
		// table a no-op. The stored seq is then left as it is and never reset to 0.
		private static final String SQL_SEQINSERT_TABLE = "INSERT OR IGNORE INTO SQLITESEQUENCE(seq, name) VALUES (\"0\",\"%s\")";

		// Helper used only by SetDatabaseVersionForNewFile. It opens the file named DBNAME and
		// writes DBVERSION into the file's version without creating or dropping any table, so a
		// file copied in from elsewhere is accepted as current.
		private class CheckDatabaseHelper extends SQLiteOpenHelper
			{
				 CheckDatabaseHelper()
					{
						super(context, DBNAME, null, DBVERSION);
					}

				/**
				 * onOpen runs on every open, not only on create or upgrade. The version is
				 * therefore stamped even when the stored version already matched, but only on a
				 * writable handle, because setVersion writes to the file.
				 */
				public void onOpen(SQLiteDatabase db)
					{
						if (db.isOpen() == true && db.isReadOnly() == false)
							{
								//SET THE VERSION
								db.setVersion(DBVERSION);
							}
					}

				public void onCreate(SQLiteDatabase db)
					{
						try
							{
								if (db.isOpen() == true && db.isReadOnly() == false)
									{
										//SET THE VERSION
										db.setVersion(DBVERSION);
									}
							} catch (Exception ex){ Log.v("CheckDatabaseHelper onCreate", ex.getMessage()); }
					}

				/**
				 * The version is rewritten only when it actually differs and the handle is
				 * writable; the schema itself is left unchanged.
				 */
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
					{
						try
							{
								if (oldVersion != newVersion && db.isOpen() == true && db.isReadOnly() == false)
									{
										//SET THE NEW VERSION
										db.setVersion(DBVERSION);
									}
							} catch (Exception ex){ Log.v("CheckDatabaseHelper:onUpgrade", ex.getMessage()); }
					}
			}

		//USED BY AROUNDME
		public void callbackaroundme(int idpoi, String lpoiname, String lpoitype, String Lat, String Lng)
			{
				// The default body only logs a warning; a subclass has to override this method for
				// the five values to be used.
				Log.w("SQLiteDBase", "callbackaroundme is called. Implemetation is missing.");
			}

		// Non-static inner class, so every instance is tied to the SQLiteDBase that created it and
		// to that object's DBNAME and DBVERSION.
		public class mysqliteContentProvider extends ContentProvider
			{
				private Context context = null;
				private mysqliteOpenHelper mDB = null;

				mysqliteContentProvider(Context context)
					{
						super();
						this.context = context;
					}

				public boolean onCreate()
					{
						// The open helper is only constructed here. No database file is opened
						// until something calls getReadableDatabase or getWritableDatabase on it.
						setmDB(new SQLiteDBase.mysqliteOpenHelper(context));
						return true;
					}

				/**
				 * Every data operation is a stub: query, getType and insert return null, delete
				 * and update return 0, so the provider serves no rows.
				 */
				public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
					{
						return null;
					}

				public String getType(Uri uri)
					{
						return null;
					}

				public Uri insert(Uri uri, ContentValues values)
					{
						return null;
					}

				public int delete(Uri uri, String selection, String[] selectionArgs)
					{
						return 0;
					}

				public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
					{
						return 0;
					}

				public mysqliteOpenHelper getmDB()
					{
						return mDB;
					}

				public void setmDB(mysqliteOpenHelper mDB)
					{
						this.mDB = mDB;
					}
			}

		// Main open helper behind open(Context): it creates the file under DBNAME at DBVERSION and
		// hands the create and upgrade work to the enclosing instance's methods.
		public class mysqliteOpenHelper extends SQLiteOpenHelper
			{
				private Context	context = null;

				mysqliteOpenHelper(Context context)
					{
						super(context, DBNAME, null, DBVERSION);
						setContext(context);
					}

				public void onCreate(SQLiteDatabase db)
					{
						try
							{
								// onCreate runs only when the file has no version yet;
								// createDatabase adds SQLITESEQUENCE if it is missing, and any
								// failure is logged rather than rethrown.
								SQLiteDBase.this.createDatabase(db);
							} catch (Exception ex){ Log.v("OpenHelper onCreate", ex.getMessage()); }
					}

				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
					{
						try
							{
								if (oldVersion != newVersion)
									{
										//Upgrading initiated. Drop the internal sequence table
										Log.i("OpenHelper:onUpgrade", "Upgrade initiated. Old version="+oldVersion+" New="+newVersion);
										// An upgrade drops SQLITESEQUENCE, so the per-table
										// counters are lost and the stored seq values start over.
										SQLiteDBase.this.initalizeDatabase(db);
									}
							} catch (Exception ex){ Log.v("OpenHelper:onUpgrade", ex.getMessage()); }
					}

				public Context getContext()
					{
						return context;
					}

				public void setContext(Context context)
					{
						this.context = context;
					}
			}

		// Plain holder for one text and one integer read from a row. id stays 0 unless the
		// three-argument constructor sets it, and readAllValuePairFieldFrom uses the two-argument
		// form.
		public static class TextIntFieldValues
			{
				public int id = 0;
				public String text = "";
				public int value = 0;

				public TextIntFieldValues()
					{
					}

				public TextIntFieldValues(String text, int value)
					{
						super();
						this.text = text;
						this.value = value;
					}

				public TextIntFieldValues(String text, int value, int id)
					{
						super();
						this.text = text;
						this.value = value;
						this.id = id;
					}
			}

		protected String getTableName()
			{
				// Returns the TableName field, which stays "" until a derived class assigns it.
				return TableName;
			}

		// The shared handle. open(Context) fills it, close ends and closes it, and the no-database
		// overloads of the read and sequence methods use it.
		private SQLiteDatabase db = null;
		// File name inside the app's databases folder. Both open helpers and every path helper
		// that does not take an explicit file name resolve it from here.
		private String DBNAME = "wdsapp.sqlite"; //Name of the database
		private int DBVERSION = 1; //Default version, changes in the extented class!
		public Context context = null; //Context needs from a calling activity
		protected Class<?> classTable = null; //Maybe this is not used
		// When set, readFor builds each row object with classDB.newInstance(), so the class needs
		// an accessible no-argument constructor.
		protected Class<? extends DB> classDB = null; //Used for table descriptor
		protected String TableName = ""; //Any derived class should implement name as well

		protected SQLiteDBase() {}

		protected SQLiteDBase(String databasename, int version)
			{
				// The name and version must be fixed before init, because the open helpers copy
				// them when they are created.
				DBNAME=databasename;
				DBVERSION=version;
			}

		public void init()
			{
				init(context);
			}

		// A null context is ignored and nothing is opened. The context is stored first because
		// getAssetManager and GetDatabaseFilePath read the field rather than a parameter; then the
		// folder is checked before the file is opened inside it.
		public void init(Context ctx)
			{
				if (ctx != null)
					{
						try
							{
								setContext(ctx);
								CheckDatabaseFolder(ctx);
								open(ctx); //Make sure the database is opened, even empty it is open
							} catch (Exception ex)
							{
								Log.e("SQLiteDBase init", ex.getMessage());
							}
					}
			}

		// mkdir creates only the last folder level, so the parent of the databases path must
		// already exist; a failure is only logged and open is still attempted afterwards.
		protected void CheckDatabaseFolder(Context ctx)
			{
				try
					{
						//Firstly, check the folder existance
						String dbpath = GetPathToDatabase(ctx);
						File file = new File(dbpath);
						if (file != null && file.exists() == false)
							{
								Log.i("SQLiteDBase", "Local database folder is missing. Adding..." + dbpath);
								//DIRECTORY DOES NOT EXISTS
								boolean bval = file.mkdir();
								if (bval == false) { Log.e("SQLiteDBase", "Local database folder can't be added." + dbpath);	}
							}
					} catch (Exception ex) { Log.e("SQLiteDBase", "CheckDatabaseFolder="+ex.getMessage()); }
			}

		// The existence check against sqlite_master keeps a second call from failing on CREATE
		// TABLE, so the method can run on an existing file as well as a new one.
		public boolean createDatabase(SQLiteDatabase db)
			{
				boolean retc = false;
				if (db != null)
					{
						try
							{
								if (//Only make sure SQLITESEQUENCE is created at least
										db.isOpen() == true &&
										this.isTableExistsInDatabase(db, "SQLITESEQUENCE") == false)
									{
										db.execSQL(SQL_CREATE_SQLITESEQUENCE);
										Log.v("createDatabase", "SQLITESEQUENCE is added");
									}
							} catch (Exception ex){ Log.e("SQLiteDBase", "createDatabase(): "+ex.getMessage()); }
					}
				return retc;
			}

		// The handle passed in is closed before the file is deleted, and the file removed is
		// always the one named DBNAME, whichever handle is given.
		public boolean deleteDatabase(SQLiteDatabase db, Context ctx)
			{
				boolean retc = false;
				try
					{
						if (db != null && db.isOpen() == true)
							{
								db.close();
							}
						//Calls to delete, this is Java call!
						ctx.deleteDatabase(DBNAME);
					}
				catch (Exception ex)
					{
						Log.e("SQLiteDBase", ex.getMessage());
					}
				return retc;
			}

		public boolean initalizeDatabase(SQLiteDatabase db)
			{
				boolean retc = false;
				if (db != null)
					{
						try
							{
								// The drop uses IF EXISTS, so running it on a file without the
								// table does not raise an error.
								if (db.isOpen() == true)
									{
										//Drop the internal sequence table
										db.execSQL(SQL_SQLITESEQUENCE_DROP);
									}
							}
						catch (Exception ex)
							{
								Log.v("SQLiteDBase", ex.getMessage());
							}
					}
				return retc;
			}

		protected AssetManager getAssetManager()
			{
				// Needs the context field to be set, through init or setContext; with a null
				// context the call throws NullPointerException.
				Resources ress = context.getResources();
				return ress.getAssets();
			}

		// Opens DBNAME through CheckDatabaseHelper so that the file's stored version equals
		// DBVERSION. Later opens through mysqliteOpenHelper then see a matching version and run
		// neither onCreate nor onUpgrade. The returned handle is not kept in db, so the caller has
		// to close it; null is returned if opening fails.
		protected SQLiteDatabase SetDatabaseVersionForNewFile()
			{
				SQLiteDatabase dbold = null;
				try
					{
						final CheckDatabaseHelper openHelper = new CheckDatabaseHelper();
						dbold = openHelper.getWritableDatabase();
					}
				catch (Exception ex)
					{
						Log.e("SQLiteDBase", ex.getMessage());
					}
				return dbold;
			}

		public void open()
			{
				// Goes through init, so it does nothing while the context field is null and
				// otherwise also re-checks the folder.
				init(context); //Make sure the database is opened, even empty it is open
			}

		public void open(Context context)
			{
				// An already open handle is kept as it is, so calling open repeatedly creates no
				// new helpers or connections.
				if (isOpen() == false)
					{
						close(); //Save
						final mysqliteOpenHelper openHelper = new mysqliteOpenHelper(context);
						// getWritableDatabase runs the helper's onCreate or onUpgrade when the
						// stored version differs, before the handle is returned.
						db = openHelper.getWritableDatabase();
					}
			}

		public boolean isOpen()
			{
				return db != null && db.isOpen();
			}

		public void close()
			{
				try
					{
						if (isOpen() == true)
							{
								// A transaction left open is ended without being marked
								// successful, so its changes are rolled back before the handle
								// closes.
								if (db.inTransaction())	{ db.endTransaction(); }
								db.close();
							}
					}
				catch (Exception ex)
					{
						Log.e("SQLiteDBase", "close()="+ex.getMessage());
					}
			}

		// Returns the stored counter for tableName, or -1 when the database is null or the query
		// fails. For a table without a row, e.g. "poi" on a fresh file, the SELECT finds nothing,
		// a row (0, "poi") is inserted and 0 is returned, so each table gets a row on first use.
		public static int getSQLiteSequenceFor(SQLiteDatabase database, String tableName)
			{
				int retc = -1; //default is failure
				if (database != null)
					{
						try
							{
								//Read the sequence value of the table
								final Cursor cursor = database.rawQuery(String.format(SQL_SEQSELECT_TABLE, tableName), null);
								// Only the first matching row is read; because name is the primary
								// key there can be no second row.
								if (cursor != null && cursor.moveToFirst()) { retc = cursor.getInt(0); }

								//If not sequence is added or affected if not exists, make sure get back zero
								if (retc == -1)
									{
										// The "0" is inserted as text, and the INTEGER column's
										// type affinity stores it as the number 0.
										database.execSQL(String.format(SQL_SEQINSERT_TABLE, tableName)); //Insert this table to the sequence with 0 as default if not exists
										Log.v("getSQLiteSequenceFor", "SQLITESEQUENCE row is added for table="+tableName);
										retc = 0;
									}
								cursor.close();
							} catch (Exception ex){ Log.v("getSQLiteSequenceFor", ex.getMessage()); }
					}
				return retc;
			}

		public int getSQLiteSequenceFor(String tableName)
			{
				// Uses the instance handle db, so the result is -1 while the instance is not open.
				return SQLiteDBase.getSQLiteSequenceFor(db, tableName);
			}

		// Reads the counter, writes counter + 1 and returns the new value. With seq 4 stored, the
		// UPDATE sets 5 and 5 is returned; for a table with no row yet, the read inserts 0, so the
		// first call returns 1. The result is -1 for a null database or when the UPDATE throws.
		public static int setNextSQLiteSequenceFor(SQLiteDatabase database, String tableName)
			{
				int retc = -1; //default is failure
				if (database != null)
					{
						try
							{
								//First, read the actual sequence (last by value out)
								final int lastpk = getSQLiteSequenceFor(database, tableName);
								// The read already inserts a missing row, so this branch is
								// reached only when the read itself failed. The method then
								// inserts a row and reports 1.
								if (lastpk < 0)
									{
										database.execSQL(String.format(SQL_SEQINSERT_TABLE, tableName)); //Insert this table to the sequence with the value
										retc = 1;
									}
								else
									{
										//Increase by one
										final String sql = "UPDATE SQLITESEQUENCE SET seq=\"" + (lastpk + 1) + "\" WHERE name=\"" + tableName + "\"";
										// The read and the update are two separate statements with
										// no transaction around them.
										database.execSQL(sql);
										retc = (lastpk + 1);
									}
							} catch (Exception ex){ Log.v("setNextSQLiteSequenceFor", ex.getMessage()); }
					}
				return retc;
			}

		public int setNextSQLiteSequenceFor(String tableName)
			{
				return SQLiteDBase.setNextSQLiteSequenceFor(db, tableName);
			}


		// Parses text of the form "/Date(1234567890000+0100)/". The wrapper is removed, giving
		// "1234567890000+0100", which is split at the sign into "1234567890000" and "0100", and
		// the first part is returned as milliseconds. For null input, or text without a + or -
		// offset, the current time is returned instead.
		public static long ConvertJSONMySQLDateStringToMs(String MSDate)
			{
				long value = System.currentTimeMillis();
				if (MSDate != null)
					{
						try
							{
								String s = MSDate.replace("/Date(", "");
								s = s.replace(")/", "");		
								// split takes a regular expression, so [+-] splits at either sign
								// character; without a sign the array has one element and reading
								// dateParts[1] throws, which falls through to the current-time
								// default.
								final String[] dateParts = s.split("[+-]"); //Split to millisec and timezone
								final Calendar calendar = Calendar.getInstance();
								// Setting a time zone does not change the instant held by the
								// calendar, so getTimeInMillis returns exactly the parsed number
								// whatever the offset text is.
								calendar.setTimeZone(TimeZone.getTimeZone(dateParts[1]));
								calendar.setTimeInMillis(Long.parseLong(dateParts[0]));
								value = calendar.getTimeInMillis();
							} catch (Exception ex) { Log.v("ConvertJSONMySQLDateStringToMs", ex.getMessage()); }
					}
				return value;
			}

		public static String ConvertMillisecondsToString(long milliSeconds)
			{
				// hh is the 12-hour field and the pattern has no AM/PM marker, so 13:05:09 prints
				// as 01:05:09. The date is rendered in the device's default time zone.
				final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss", Locale.getDefault());
				// Create a calendar object that will convert the date and time value in milliseconds to date.
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(milliSeconds);
				final Date date = calendar.getTime();
				return formatter.format(date);
			}

		// The Calendar round trip gives the same instant as new Date(milliSeconds), shown in the
		// device's time zone when printed.
		public static Date ConvertMillisecondsToDate(long milliSeconds)
			{
				// Create a calendar object that will convert the date and time value in milliseconds to date.
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(milliSeconds);
				return calendar.getTime();
			}

		/**
		 * Calculate the number of milliseconds since January 1, 1970 from a Java
		 * Date.
		 * 
		 * @param date
		 *            The Java Date to convert.
		 * @return The number of milliseconds since January 1, 1970.
		 */
		public static long ConvertDateToMilliseconds(Date date)
			{
				return date.getTime();
			}

		// Returns 0 for null or text that is not a plain integer, e.g. "42" gives 42 while "12a"
		// and "3.5" give 0, so 0 cannot be told apart from a parse failure.
		public int getSafeIntValueFrom(String field)
			{
				int retc = 0;
				if (field != null)
					{
						try { retc = Integer.parseInt(field); } catch (Exception ex){}
					}
				return retc;
			}

		// Same fallback rule as the int version: "3.5" gives 3.5, null or "abc" give 0.0.
		public double getSafeDoubleValueFrom(String field)
			{
				double retc = 0;
				if (field != null)
					{
						try { retc = Double.parseDouble(field); } catch (Exception ex){}
					}
				return retc;
			}

		// splitchar is a regular expression, not a literal. "a;b;;c" split on ";" gives a, b, "",
		// c, while trailing empties are dropped, so "a;b;" gives only a and b. Null input returns
		// an empty array.
		public String[] getSafeStringArrayFrom(String tobesplitted, String splitchar)
			{
				String[] retc = new String[0]; //Empty
				if (tobesplitted != null && splitchar != null)
					{
						try { retc = tobesplitted.split(splitchar);	} catch (Exception ex) { }
					}
				return retc;
			}

		public String[] getSafeStringArrayFrom(String tobesplitted)
			{
				return getSafeStringArrayFrom(tobesplitted, ";"); //Split = ;
			}

		// Returns the folder that holds DBNAME, or "" when the context is null or the lookup
		// fails; CheckDatabaseFolder creates this folder.
		public String GetPathToDatabase(Context context)
			{
				String retc = "";
				try
					{
						retc = context.getDatabasePath(DBNAME).getParent();
					}
				catch (Exception ex) { Log.e("SQLiteDBase:GetPathToDatabase", ex.getMessage()); }
				return retc;
			}

		// Resolves any file name inside the databases folder; the file does not have to exist.
		public String GetPathToDatabaseFile(Context context, String dbFileName)
			{
				String retc = "";
				try
					{
						retc = context.getDatabasePath(dbFileName).getPath();
					}
				catch (Exception ex) { Log.e("SQLiteDBase:GetPathToDatabaseFile", ex.getMessage()); }
				return retc;
			}

		// Same as GetPathToDatabaseFile for DBNAME, but taken from the stored context field.
		public String GetDatabaseFilePath()
			{
				String retc = "";
				try
					{
						retc = context.getDatabasePath(DBNAME).getPath();
					}
				catch (Exception ex) { Log.e("SQLiteDBase:GetDatabaseFilePath", ex.getMessage()); }
				return retc;
			}

		// Returns null only when the lookup throws, for example with a null context; callers that
		// then call exists() fall into their own catch blocks.
		public File GetFileToDatabaseFile(Context context, String dbFileName)
			{
				File retc = null;
				try
					{
						retc = context.getDatabasePath(dbFileName);
					}
				catch (Exception ex) { Log.e("SQLiteDBase:GetFileToDatabaseFile", ex.getMessage()); }
				return retc;
			}

		// Returns "" if the package info cannot be read.
		public String GetPackageName(Context context)
			{
				String retc = "";
				try
					{
						PackageManager manager = context.getPackageManager();
						PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
						retc = info.packageName;
					}
				catch (Exception ex) { Log.e("SQLiteDBase:GetPackageName", ex.getMessage()); }
				return retc;
			}

		public boolean isDatabaseFileExists(Context context, String dbFileName)
			{
				// check if database exists
				Boolean retc = false;
				try
					{
						File fileDB = this.GetFileToDatabaseFile(context, dbFileName);
						// A null File from the lookup throws here and is caught, giving false.
						retc = fileDB.exists();
					}
				catch (Exception ex) { Log.e("SQLiteDBase:isDatabaseFileExists", ex.getMessage()); }
				return retc;
			}

		public boolean isExistsInInternalFilesFolder(Context context, String FileName)
			{
				// check if file exists
				Boolean retc = false;
				try
					{
						// getFileStreamPath resolves inside the app's internal files folder, a
						// different folder from the one used for databases.
						File intFiles = context.getFileStreamPath(FileName);
						retc = intFiles.exists();
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "isExistsInInternalFilesFolder="+ex.getMessage()); }
				return retc;
			}

		public void removeFromInternalFilesFolder(Context context, String FileName)
			{
				try
				{
					File intFile = context.getFileStreamPath(FileName);
					if (intFile != null && intFile.exists()) { intFile.delete(); }
				}
				catch (Exception ex) { Log.e("SQLiteDBase", "removeFromInternalFilesFolder="+ex.getMessage()); }
			}
			
		// Deletes a file of any name from the databases folder; a missing file is silently
		// skipped.
		public void removeFromDatabaseFolder(Context context, String dbFileName)
		{
			try
				{
					final File fileDB = this.GetFileToDatabaseFile(context, dbFileName);
					final boolean exists = fileDB.exists();
					if (exists == true)
						{
							fileDB.delete(); //Clean always
							Log.i("SQLiteDBase", "Removed from Database folder="+dbFileName);
						}
				}
			catch (Exception ex) { Log.w("SQLiteDBase", "removeFromDatabaseFolder not found="+ex.getMessage()); }
		}	
	
		// Copies FileName from the internal files folder to the same name in the databases folder,
		// then deletes the source. Returns false if the source is missing or any step throws.
		public boolean moveFromInternalFilesToDatabaseFolder(Context context, String FileName)
			{
				boolean retc = false;
				try
					{
						// The instance's own handle is closed first, so it is no longer open on
						// the file that gets overwritten; callers must open again afterwards.
						this.close(); //Close must be called before overwriting file
						File source = context.getFileStreamPath(FileName);
						if (source != null && source.exists() == true)
							{
								File dest = this.GetFileToDatabaseFile(context, FileName);
								if (dest != null && dest.exists() == true) { dest.delete(); } //Remove from database folder too
								
								OutputStream os = new FileOutputStream(dest.getAbsolutePath());
								InputStream is = new FileInputStream(source.getAbsolutePath());
								final byte[] buffer = new byte[2048];
								int length;
								// read returns -1 at end of stream, which ends the loop; a full
								// copy is made in blocks of 2048 bytes.
								while ((length = is.read(buffer)) > 0) {os.write(buffer, 0, length); }
								is.close(); 
								os.flush();
								os.close();
								source.delete(); //Delete from internal
								retc = true;
							}
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "isExistsInInternalFilesFolder="+ex.getMessage()); }
				return retc;
			}

	 	// Swaps a downloaded file into place. With ActiveFileName "wdsapp.sqlite" and
	 	// DownloadedFileName "new.sqlite", the active file is first renamed to
	 	// "wdsapp.sqlite.bak", then "new.sqlite" is renamed to "wdsapp.sqlite" and checked with
	 	// isDatabaseFileValid. On success the backup is deleted and true returned; otherwise the
	 	// backup is restored. Nothing happens when the downloaded file does not exist.
	 	public boolean ReplaceActiveDatabaseFile(final Context context, String ActiveFileName, String DownloadedFileName)
			{
				boolean retc = false;
				try
					{
						this.close(); //Close must be called before overwriting file
						final String tempname=ActiveFileName+".bak";
						final File source = this.GetFileToDatabaseFile(context, DownloadedFileName);
						if (source != null && source.exists() == true)
							{
								//Save current isntalled database into bak file
								File dest = this.GetFileToDatabaseFile(context, ActiveFileName);
								final File temp = this.GetFileToDatabaseFile(context, tempname);
								// When no active file exists there is nothing to back up, and temp
								// is never created.
								if (dest != null && dest.exists() == true) { dest.renameTo(temp); }
								//Move downloaded new database to function
								dest = this.GetFileToDatabaseFile(context, ActiveFileName); //Refresh from new path
								// The && means validation runs only after the rename succeeded; a
								// failed rename skips it and goes to the restore path.
								if (source.renameTo(dest) && this.isDatabaseFileValid(context, ActiveFileName) == true)
									{
										if (temp.exists()) { temp.delete(); }
										Log.i("SQLiteDBase", "--> New database is installed. Old is removed.");
										retc = true;
									}
								// If the source no longer exists, the rename happened and
								// validation failed, so the new file at the active path is deleted
								// to make room for the backup. If the rename failed, the active
								// path is already empty, because the active file was moved to the
								// backup.
								if (retc == false)
									{
										//Rename was not successfully made to database folder
										if (source.exists() == false) { this.GetFileToDatabaseFile(context, ActiveFileName).delete(); }
										temp.renameTo(this.GetFileToDatabaseFile(context, ActiveFileName));
										// The downloaded file is removed on failure whether or not
										// the rename happened, so a failed install leaves only the
										// restored active file.
										this.GetFileToDatabaseFile(context, DownloadedFileName).delete(); //Clean always
										Log.w("SQLiteDBase", "New database cannot be installed. Rename error.");
									}
							}
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "ReplaceActiveDatabaseFile="+ex.getMessage()); }
				return retc;
			}

		// check that the file is a usable database with the sequence table
		public boolean isDatabaseFileValid(Context context, String dbFileName)
			{
				Boolean retc = false;
				SQLiteDatabase dbase = null;
				try
					{
						File fileDB = this.GetFileToDatabaseFile(context, dbFileName);
						// Files of 1000 bytes or less are rejected before opening, which excludes
						// an empty database file.
						if (fileDB.exists() == true && fileDB.length() > 1000) //Sure it is not localdb which is empty
							{
								// Opened read-only and separately from db, so the check does not
								// touch the instance's handle.
								dbase = SQLiteDatabase.openDatabase(this.GetPathToDatabaseFile(context, dbFileName), null, SQLiteDatabase.OPEN_READONLY);
								retc = false;
								if (dbase != null)
									{
										// The sequence query succeeds whenever SQLITESEQUENCE
										// exists, even with no rows; a missing table makes the
										// query throw, which leaves false.
										if (this.isTableExists(dbase, SQL_SEQUENCE_TABLE_QUERY)) {retc = true; }
									}
							}
					} catch (Exception ex){ Log.e("SQLiteDBase:isDatabaseFileValid", ex.getMessage()); }
				//Close as is was opened by this function
				try{ if (dbase != null && dbase.isOpen() == true) { dbase.close(); } } catch (Exception ex) {};
				return retc;
			}

		// A missing asset makes open throw; this is logged as a warning and false is returned. A
		// present asset counts only if available() reports more than 0 bytes.
		public boolean isDatabaseFileInAsset(Context context, String dbFileName)
			{
				boolean retc = false;
				try
					{
						InputStream myInput = context.getAssets().open(dbFileName);
						if (myInput != null && myInput.available() > 0)
							{
								retc = true;
							}
						if (myInput != null) { myInput.close(); }
					}
				catch (Exception ex) { Log.w("SQLiteDBase", "isDatabaseFileInAsset " + ex.getMessage()); }
				return retc;
			}

		// Copies an asset into the databases folder under the same name; saveStreamToDataFolder
		// does the writing and closes the asset stream.
		public boolean copyDBFileFromAssetToDataFolder(Context context, String dbFileName)
			{
				boolean retc = false;
				try
					{
						//This is ok if asset database file size is less than 1MB
						final InputStream databaseInputStream = context.getAssets().open(dbFileName);
						if (databaseInputStream != null)
							{
								retc = this.saveStreamToDataFolder(context, dbFileName, databaseInputStream);
							}
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "Too large? > 1MB? copyDBFileFromAssetToDataFolder=" + ex.getMessage()); }
				return retc;
			}

		// Same as copyDBFileFromAssetToDataFolder, but the copy is stored under dbDestFileName.
		public boolean copyDBFileFromAssetToDataFolderAs(Context context, String dbSourceFileName, String dbDestFileName)
			{
				boolean retc = false;
				try
					{
						//This is ok if asset database file size is less than 1MB
						final InputStream databaseInputStream = context.getAssets().open(dbSourceFileName);
						if (databaseInputStream != null)
							{
								retc = this.saveStreamToDataFolder(context, dbDestFileName, databaseInputStream);
							}
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "Too large? > 1MB? copyDBFileFromAssetToDataFolder=" + ex.getMessage()); }
				return retc;
			}
	
		// Copies the raw resource rawid into the databases folder under dbFileName, through the
		// same stream writer.
		public boolean copyDBFileFromRawToDataFolder(Context context, String dbFileName, int rawid)
			{
				boolean retc = false;
				try
					{
						//This is ok if asset database file size is less than 1MB
						InputStream databaseInputStream = context.getResources().openRawResource(rawid);
						if (databaseInputStream != null)
							{
								retc = this.saveStreamToDataFolder(context, dbFileName, databaseInputStream);
							}
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "Too large? > 1MB? copyDBFileFromRawToDataFolder=" + ex.getMessage()); }
				return retc;
			}

		// Replaces dbFileName in the databases folder with the full content of the stream, in 16
		// KB blocks. The stream is closed here on success, so a caller must not reuse it. The
		// folder must exist, because FileOutputStream does not create folders.
		public boolean saveStreamToDataFolder(Context context, String dbFileName, InputStream databaseInputStream)
			{
				boolean retc = false;
				try
					{
						File fileDB = this.GetFileToDatabaseFile(context, dbFileName);
						boolean exists = fileDB.exists();
						// Deleting first means the target is written fresh rather than over an
						// older, longer file.
						if (exists == true) { fileDB.delete(); } //Clean always
						
						String outFileName = this.GetPathToDatabaseFile(context, dbFileName);
						OutputStream databaseOutputStream = new FileOutputStream(outFileName);
						final byte[] buffer = new byte[16 * 1024];
						int len;
						while ((len = databaseInputStream.read(buffer)) > 0) { databaseOutputStream.write(buffer, 0, len); }
						databaseInputStream.close();
						databaseOutputStream.flush();
						databaseOutputStream.close();
						retc = true;
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "Too large? > 1MB? saveStreamToDataFolder=" + ex.getMessage()); }
				return retc;
			}
		
		// Joins the assets in fileNames, in array order, into one file: with "db.001" and
		// "db.002", the bytes of db.001 come first and db.002 follows. FileOutputStream truncates
		// an existing target. An empty array gives an empty file and still returns true.
		public boolean mergeDBChunkFilesFromAssetToDatabaseFolder(Context context, String dbFileName, String[] fileNames)
			{
				boolean retc = false;
				try
					{
						String outFileName = this.GetPathToDatabaseFile(context, dbFileName);
						OutputStream databaseOutput = new FileOutputStream(outFileName);
						final byte[] buffer = new byte[8 * 1024];
						for (int i = 0; i < fileNames.length; i++)
							{
								InputStream databaseInputStream = context.getAssets().open(fileNames[i]);
								int length;
								while ((length = databaseInputStream.read(buffer)) > 0)
									{
										databaseOutput.write(buffer, 0, length);
										// Flushing after each block pushes each part to the file
										// as it is copied rather than only at the end.
										databaseOutput.flush();
									}
								databaseInputStream.close();
							}
						// Close the streams
						databaseOutput.flush();
						databaseOutput.close();
						retc = true;
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "mergeDBChunkFilesFromAssetToDatabaseFolder="+ex.getMessage()); }
				return retc;
			}

		// Same joining as the asset version, taking raw resource ids from the list in order, and
		// deleting any old target first.
		public boolean mergeDBChunkFilesFromRawToDatabaseFolder(Context context, String dbFileName, ArrayList<Integer> rawids)
			{
				boolean retc = false;
				try
					{
						File fileDB = this.GetFileToDatabaseFile(context, dbFileName);
						boolean exists = fileDB.exists();
						if (exists == true) { fileDB.delete(); } //Clean always
						
						String outFileName = this.GetPathToDatabaseFile(context, dbFileName);
						OutputStream databaseOutput = new FileOutputStream(outFileName);
						final byte[] buffer = new byte[8 * 1024];
						for (int i = 0; i < rawids.size(); i++)
							{
								InputStream databaseInputStream = context.getResources().openRawResource(rawids.get(i));
								int length;
								while ((length = databaseInputStream.read(buffer)) > 0)
									{
										databaseOutput.write(buffer, 0, length);
										databaseOutput.flush();
									}
								databaseInputStream.close();
							}
						// Close the streams
						databaseOutput.flush();
						databaseOutput.close();
						retc = true;
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "mergeDBChunkFilesFromRawToDatabaseFolder="+ex.getMessage()); }
				return retc;
			}
	
		// Writes every entry of the zipped raw resource, one after another, into a single file.
		// Each entry is first collected whole in memory before being appended, so memory use grows
		// with the largest entry. Errors are only logged; the method gives no result.
		public void copyDBFromRawZipFile(Context context, String dbFileName, int rawid)
			{
				try
					{
						InputStream is = context.getResources().openRawResource(rawid);
						String outFileName = this.GetPathToDatabaseFile(context, dbFileName);
						OutputStream myOutput = new FileOutputStream(outFileName);
						ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
						while (zis.getNextEntry() != null)
							{
								int count;
								final ByteArrayOutputStream baos = new ByteArrayOutputStream();
								final byte[] buffer = new byte[8192];
								while ((count = zis.read(buffer)) != -1) { baos.write(buffer, 0, count); }
								baos.writeTo(myOutput);
							}
						zis.close();
						// Close the streams
						myOutput.flush();
						myOutput.close();
						is.close();
					}
				catch (Exception ex) { Log.e("SQLiteDBase", "copyDBFromRawZipFile="+ex.getMessage()); }
			}

		// Unzips an asset archive into dbFileName; all entries are appended into the same file, so
		// a one-entry archive yields exactly that entry. Returns true once the streams are closed.
		public boolean copyDBFromAssetZipFile(Context context, String zipfile, String dbFileName)
			{
				boolean retc = false;
				try
					{
						// The folder is created first because FileOutputStream fails when the
						// databases folder does not exist yet, as on a fresh install.
						CheckDatabaseFolder(context);
						InputStream databaseInputStream = context.getAssets().open(zipfile);
						if (databaseInputStream != null)
							{
								String outFileName = this.GetPathToDatabaseFile(context, dbFileName);
								OutputStream myOutput = new FileOutputStream(outFileName);
								final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(databaseInputStream));
								final byte[] buffer = new byte[1024 * 4];
								while (zis.getNextEntry() != null)
									{
										int count;
										// After getNextEntry, read returns -1 at the end of the
										// current entry, which ends the inner loop before the next
										// entry is opened.
										while ((count = zis.read(buffer)) != -1) { myOutput.write(buffer, 0, count); }
									}
								zis.close();
								// Close the streams
								myOutput.flush();
								myOutput.close();
								databaseInputStream.close();
								retc = true;
								Log.i("SQLiteDBase", "Default local database is unzipped and copied to data folder, file="+zipfile);
							}
					} catch (Exception ex) { Log.e("SQLiteDBase", "copyDBFromAssetZipFile exception="+ ex.getMessage()); }
				return retc;
			}

		// Reads zipfile from the app's internal files folder and unzips it exactly as
		// copyDBFromAssetZipFile does; a missing archive is logged as a warning and returns false.
		public boolean copyDBFromInternalZipFile(Context context, String zipfile, String dbFileName)
			{
				boolean retc = false;
				try
					{
						// CheckDatabaseFolder runs before the archive is opened for the same
						// reason as in copyDBFromAssetZipFile.
						CheckDatabaseFolder(context);
						InputStream databaseInputStream = context.openFileInput(zipfile);
						if (databaseInputStream != null)
							{
								String outFileName = this.GetPathToDatabaseFile(context, dbFileName);
								OutputStream myOutput = new FileOutputStream(outFileName);
								final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(databaseInputStream));
								final byte[] buffer = new byte[1024 * 4];
								while (zis.getNextEntry() != null)
									{
										int count;
										while ((count = zis.read(buffer)) != -1) { myOutput.write(buffer, 0, count); }
									}
								zis.close();
								// Close the streams
								myOutput.flush();
								myOutput.close();
								databaseInputStream.close();
								retc = true;
								Log.i("SQLiteDBase", "Database file is unzipped and copied to data folder, file="+zipfile);
							}
					} catch (Exception ex) { Log.w("SQLiteDBase", "copyDBFromInternalZipFile="+ex.getMessage()+" is not found. It's OK"); }
				return retc;
			}

		//PUBLIC DATA FUNCTIONS, SQLITE SPECIFIC
	
		public boolean isTableExists(String tableQuery)
			{
				boolean retc = false;
				try
					{
						// Uses the instance handle db; when it is null the two-argument overload
						// returns false without querying.
						retc = this.isTableExists(getDatabase(), tableQuery);
					}
				catch (Exception ex)
					{
						WdsConfig.LOG("SQLiteDBase", "Probably not exists yet:" + ex.getMessage());
					}
				return retc;
			}

		// Runs tableQuery and returns true when it compiles and yields at least one column; no
		// rows are needed. A query on a missing table throws, is logged and gives false.
		public boolean isTableExists(SQLiteDatabase dbase, String tableQuery)
			{
				boolean retc = false;
				Cursor cur = null;
				if (dbase != null)
					{
						try
							{
								cur = dbase.rawQuery(tableQuery, null);
								if (cur != null && cur.getColumnCount() > 0) {retc = true; }
							}
						catch (Exception ex)
							{
								Log.w("isTableExists", "Probably not exists yet:" + ex.getMessage());
							}
					}
				if (cur != null && cur.isClosed() == false) { try { cur.close(); cur = null; } catch (Exception ex) {} }
				return retc;
			}

		public boolean isTableExistsInDatabase(SQLiteDatabase dbase, String tableName)
			{
				boolean retc = false;
				Cursor cur = null;
				if (dbase != null)
					{
						try
							{
								// tableName is put straight into the SQL text, and the name
								// comparison in sqlite_master is case-sensitive.
								final String sql = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
								cur = dbase.rawQuery(sql, null);
								// Any row means the table exists, whether or not it holds data.
								if (cur != null && cur.moveToFirst()) { retc = true; }
							}
						catch (Exception ex)
							{
								WdsConfig.LOG("isTableExists", "Probably not exists yet:" + ex.getMessage());
							}
					}
				try{ if (cur.isClosed() == false) { cur.close(); cur = null; } } catch (Exception ex){}
				return retc;
			}

		public int getCountOfRowsFor(String tableQuery)
			{
				return getCountOfRowsFor(getDatabase(), tableQuery);
			}

		// Returns the integer in the first column of the first row, so the query has the form
		// "SELECT COUNT(*) FROM poi"; 5 matching rows give 5. A null database, no rows or an error
		// give 0.
		public int getCountOfRowsFor(SQLiteDatabase dbase, String tableQuery)
			{
				int retc = 0;
				Cursor cur = null;
				if (dbase != null)
					{
						try
							{
								cur = dbase.rawQuery(tableQuery, null);
								if (cur != null)
									{
										if (cur.moveToFirst()) { retc = cur.getInt(0); }
									}
							}
						catch (Exception ex)
							{
								Log.w("SQLiteDBase", "getCountOfRowsFor="+ex.getMessage()); //Exception
							}
					}
				try{ if (cur != null && cur.isClosed() == false) { cur.close(); cur = null; } } catch (Exception ex){}
				return retc;
			}

		// Opens this instance if needed and falls back to db when the given handle is null or
		// closed. It reads the first row matching where and passes the cursor, positioned on that
		// row, to objData.setValuesFrom. Returns true only when a row was found.
		@SuppressWarnings("rawtypes")
		public boolean readOneFrom(SQLiteDatabase database, DB objData, String tableName, String fieldnames, String where)
			{
				boolean retc = false;			
				Cursor cursor = null;
				try
					{
						if (isOpen() == false) { this.open(); }
						if (database == null || database.isOpen() == false) { database = db; }
						// The whole fieldnames text becomes one entry of the column list, so
						// "name, lat, lng" ends up verbatim in the SELECT clause.
						final String[] fields = new String[] { fieldnames };
						final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
						builder.setTables(tableName);
						cursor = builder.query(database, fields, where, null, null, null, null);
						if (cursor != null && cursor.moveToFirst() == true) 
							{
								objData.setValuesFrom(cursor);
								retc = true; 
							}
						// The cursor is closed here and again below if still open, so it is
						// released on both the success and the exception path.
						if (cursor != null) { cursor.close(); }
					}
				catch (Exception ex)
					{
						Log.w("SQLiteDBase", "readOneFrom singleton=" + ex.getMessage());
					}
				//Close cursor always
				try{ if (cursor != null && cursor.isClosed() == false) { cursor.close(); cursor = null; } } catch (Exception ex){}
				return retc;
			}

		@SuppressWarnings("rawtypes")
		public boolean readOneFrom(DB objData, String tableName, String fieldnames, String where)
			{
				// Passes db, which readOneFrom replaces with the opened handle when it is still
				// null.
				return readOneFrom(db, objData, tableName, fieldnames, where);
			}

		@SuppressWarnings("rawtypes")
		public List<? extends DB> readAllFrom(SQLiteDatabase database, String tableName, String fieldnames)
			{
				// Reads every row of tableName, with no where, order or limit.
				return readFor(database, tableName, fieldnames, null, null, null);
			}
	
		public List<TextIntFieldValues> readAllValuePairFieldFrom(SQLiteDatabase dbase, String tableName, String fieldnameText, String fieldnameInt)
			{
				return readAllValuePairFieldFrom(dbase, tableName, fieldnameText, fieldnameInt, null);	
			}
	
		// Builds, for fieldnameText "name", fieldnameInt "id" and where "type=2", the query SELECT
		// name,id FROM poi WHERE (name IS NOT NULL AND name<>'') AND type=2. Each row becomes a
		// TextIntFieldValues with the trimmed text and the integer. An empty list is returned on
		// null database or error.
		public List<TextIntFieldValues> readAllValuePairFieldFrom(SQLiteDatabase dbase, String tableName, String fieldnameText, String fieldnameInt, String where)
			{
				final List<TextIntFieldValues> data = new ArrayList<TextIntFieldValues>();
				Cursor cursor = null;
				if (dbase != null)
					{
						try
							{
								String field;
								int fieldint;
								String WHERE = "("+fieldnameText+" IS NOT NULL AND "+fieldnameText+"<>'')";
								// A where of one character or less is ignored, so only the built
								// non-empty filter is applied.
								if (where != null && where.length() > 1) { WHERE += " AND "+where; }
								final String query = "SELECT "+fieldnameText+","+fieldnameInt+" FROM "+tableName+" WHERE "+WHERE;
								cursor = dbase.rawQuery(query, null);
								if (cursor != null && cursor.moveToFirst()) {
									do {
										field = cursor.getString(0);
										if (field != null && field.length() > 0) {
											field = field.trim();
											// Text of only spaces passes the SQL filter but is
											// empty once trimmed, so such rows are dropped here.
											if (field.length() > 0) { 
												fieldint = cursor.getInt(1);
												data.add(new TextIntFieldValues(field, fieldint));
											}
										}
									} while (cursor.moveToNext());
								}
							}
						catch (Exception ex)
							{
								Log.w("SQLiteDBase", "readAllValuePairFieldFrom=" + ex.getMessage());
							}
					}
				try{ if (cursor != null && cursor.isClosed() == false) { cursor.close(); cursor = null; } } catch (Exception ex){}
				return data;
			}

		// Returns the trimmed text of fieldname for every row, skipping null and blank values;
		// duplicates are kept and row order is SQLite's.
		public List<String> readAllTextFieldFrom(SQLiteDatabase dbase, String tableName, String fieldname)
			{
				final List<String> data = new ArrayList<String>();
				Cursor cursor = null;
				if (dbase != null)
					{
						try
							{
								String field;
								final String query = "SELECT "+fieldname+" FROM "+tableName;
								cursor = dbase.rawQuery(query, null);
								if (cursor != null && cursor.moveToFirst()) {
									do {
										field = cursor.getString(0);
										if (field != null && field.length() > 0) {
											field = field.trim();
											if (field.length() > 0) { data.add(field); }
										}
									} while (cursor.moveToNext());
								}
							}
						catch (Exception ex)
							{
								Log.w("SQLiteDBase", "readAllTextFieldFrom=" + ex.getMessage());
							}
					}
				try{ if (cursor != null && cursor.isClosed() == false) { cursor.close(); cursor = null; } } catch (Exception ex){}
				return data;
			}

		@SuppressWarnings("rawtypes")
		public List<? extends DB> readAllFrom(String tableName, String fieldnames)
			{
				return readAllFrom(getDatabase(), tableName, fieldnames);
			}
	
		// Each result row becomes one object, and rows already added stay in the list if an
		// exception stops the loop. An exception before the first row, such as a null database,
		// gives an empty list.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public List<? extends DB> readFor(SQLiteDatabase database, String tableName, String fieldnames, String whereClause, String sortOrder, String limit)
			{
				final List<DB> list = new ArrayList<DB>();
				try
					{
						// As in readOneFrom, fieldnames is a single column entry, so it may hold a
						// comma-separated list.
						final String[] fields = new String[] { fieldnames };
						final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
						builder.setTables(tableName);
						final Cursor cursor = builder.query(database, fields, whereClause, null, null, null, sortOrder, limit); //fieldnames, like "data",
						if (cursor.moveToFirst()) {
							DB obj; 
							do {
								// With classDB set, every row gets a fresh instance of that class;
								// otherwise a plain DB object is created for the row.
								if (classDB != null) { obj = classDB.newInstance(); obj.setValuesFrom(cursor); list.add(obj); }
								else { obj = new DB(); obj.setValuesFrom(cursor); list.add(obj); }
							}
							while (cursor.moveToNext());
						}
						//Close the cursor
						if (cursor != null && cursor.isClosed() == false) { cursor.close(); }
					}
				catch (Exception ex)
					{
						Log.w("SQLiteDBase", "readFor: " + ex.getMessage());
					}
				return list;
			}

		public void deleteAllFrom(SQLiteDatabase database, String tableName)
			{
				if (database != null)
					{
						try 
							{
								// A null where clause tells SQLiteDatabase.delete to remove every
								// row; the table itself is kept.
								database.delete(tableName, null, null); //Delete all row	
							}
						catch (Exception ex)
							{
								Log.w("SQLiteDBase", ex.getMessage());
							}
					}
			}

		public void deleteAllFrom(String tableName)
			{
				deleteAllFrom(getDatabase(), tableName);
			}

		@SuppressWarnings("rawtypes")
		public boolean isAvailableFor(SQLiteDatabase database, String tableName, String fieldnames, String whereClause)
			{
				// The limit "1" stops the query after the first match, since only the presence of
				// a row matters.
				final List<? extends DB> list = readFor(database, tableName, fieldnames, whereClause, null, "1");
				//Return success if there is a valid record for where or not
				return list != null && list.isEmpty() == false;
			}
		
		// Looks for columnName as plain text inside the table's stored CREATE statement; the
		// characters can appear anywhere in it, e.g. "name" is found in text containing "poiname".
		// Returns false for a missing table or an error.
		public boolean isTableColumnExist(SQLiteDatabase dbase, String tableName, String columnName)
			{
				boolean retc = false;
				try
					{
						final String tableSQL = String.format("SELECT sql FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
						final Cursor cursor = dbase.rawQuery(tableSQL, null);
						if (cursor.moveToFirst())
							{
								final String sql = cursor.getString(0);
								retc = sql.contains(columnName);
							}
						cursor.close();
					}
				catch (Exception ex)
					{
						Log.e("SQLiteDBase", "isTableColumnExist"+ex.getMessage());
					}
				return retc;
			}
		
		// Adds a column described by text such as "rating INTEGER DEFAULT 0" unless it is already
		// there. Returns true when the table exists, whether or not the column was added, and
		// false when it does not exist or the statement fails.
		protected boolean addColumnToTable(SQLiteDatabase dbase, String tableName, String columnDescription)
			{
				boolean retc = false;
				try
					{
						String s = columnDescription.trim();
						// The first word is taken as the column name, so the description must
						// begin with it and use single spaces after trimming; "rating INTEGER"
						// checks for "rating".
						final String[] desc = s.split(" ");
						final String tableSQL = String.format("SELECT sql FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
						final Cursor cursor = dbase.rawQuery(tableSQL, null);
						if (cursor.moveToFirst())
							{
								final String sql = cursor.getString(0);
								if (sql.contains(desc[0]) == false) { dbase.execSQL("ALTER TABLE "+tableName+" ADD COLUMN "+s); }
								retc = true;
							}
						cursor.close();
					}
				catch (Exception ex)
					{
						Log.e("SQLiteDBase", "addColumnToTable"+ex.getMessage());
					}	
				return retc;
			}

		//Getter & Setter

		public void setDatabaseName(String dBNAME) { DBNAME = dBNAME; }
		public String getDatabaseName() { return DBNAME; }
		
		// Changing the version affects only helpers created afterwards; an open handle keeps the
		// version it was opened with until close and open.
		public void setDatabaseVersion(int dBVERSION) { DBVERSION = dBVERSION; }
		public int getDatabaseVersion() { return DBVERSION; }

		// Replaces the shared handle without closing the previous one, which stays open unless the
		// caller closes it.
		public void setDatabase(SQLiteDatabase db) { this.db = db; }
		public SQLiteDatabase getDatabase() { return db; }
	
		public Context getContext() { return context; }
		public void setContext(Context context) { this.context = context; }		
	}
