/*
 * wdssqlite: native part of com.melrebex.wds.database.SQLiteDBase ("around me").
 *
 * CollectAroundMe opens the app's database file read-only, adds the SQL function
 * gpsdistance(lat1, lng1, lat2, lng2) (great-circle distance in metres, haversine,
 * Earth radius 6371000 m; REAL or TEXT arguments), runs the query it is given and calls
 * the Java object's callbackaroundme(idpoi, title, subtitle, lat, lng) with the first five
 * columns of each row. It returns the number of rows, or -1 when the database or the query
 * fails. version() returns the library version.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <sqlite3.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define WDSSQLITE_VERSION 1
#define EARTH_RADIUS_M 6371000.0

static double rad(double deg)
{
	return deg * (M_PI / 180.0);
}

/* gpsdistance(lat1, lng1, lat2, lng2): metres between two points; NULL if any argument is NULL. */
static void gpsdistance(sqlite3_context *ctx, int argc, sqlite3_value **argv)
{
	double lat1, lat2, dlat, dlng, a;
	int i;

	for (i = 0; i < argc; i++)
		if (sqlite3_value_type(argv[i]) == SQLITE_NULL) { sqlite3_result_null(ctx); return; }
	lat1 = rad(sqlite3_value_double(argv[0]));
	lat2 = rad(sqlite3_value_double(argv[2]));
	dlat = lat2 - lat1;
	dlng = rad(sqlite3_value_double(argv[3]) - sqlite3_value_double(argv[1]));
	a = sin(dlat / 2) * sin(dlat / 2) + cos(lat1) * cos(lat2) * sin(dlng / 2) * sin(dlng / 2);
	sqlite3_result_double(ctx, 2.0 * EARTH_RADIUS_M * atan2(sqrt(a), sqrt(1.0 - a)));
}

/* Column text as a Java string (through UTF-16, so any Unicode text is safe); NULL gives null. */
static jstring column_string(JNIEnv *env, sqlite3_stmt *stmt, int col)
{
	const jchar *text = sqlite3_column_text16(stmt, col);

	if (text == NULL) return NULL;
	return (*env)->NewString(env, text, sqlite3_column_bytes16(stmt, col) / (jsize)sizeof(jchar));
}

JNIEXPORT jint JNICALL Java_com_melrebex_wds_database_SQLiteDBase_version(JNIEnv *env, jclass clazz)
{
	(void)env; (void)clazz;
	return WDSSQLITE_VERSION;
}

JNIEXPORT jint JNICALL Java_com_melrebex_wds_database_SQLiteDBase_CollectAroundMe(JNIEnv *env, jobject thiz,
		jobject assetManager, jstring dbFileName, jstring query)
{
	sqlite3 *db = NULL;
	sqlite3_stmt *stmt = NULL;
	const char *path, *sql;
	jmethodID callback;
	jstring title, subtitle, lat, lng;
	int rc, rows = 0;

	(void)assetManager; /* the database is read from its file, not from the assets */
	/* The object's own class, so an override in a subclass (DatabaseFTHelper) is called. */
	callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "callbackaroundme",
			"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	if (callback == NULL) return -1; /* NoSuchMethodError is pending */

	path = (*env)->GetStringUTFChars(env, dbFileName, NULL);
	rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY, NULL);
	(*env)->ReleaseStringUTFChars(env, dbFileName, path);
	if (rc == SQLITE_OK) {
		sqlite3_busy_timeout(db, 2000); /* the app keeps its own connection to the same file */
		rc = sqlite3_create_function_v2(db, "gpsdistance", 4, SQLITE_UTF8 | SQLITE_DETERMINISTIC, NULL,
				gpsdistance, NULL, NULL, NULL);
	}
	if (rc == SQLITE_OK) {
		sql = (*env)->GetStringUTFChars(env, query, NULL);
		rc = sqlite3_prepare_v2(db, sql, -1, &stmt, NULL);
		(*env)->ReleaseStringUTFChars(env, query, sql);
	}
	while (rc == SQLITE_OK && (rc = sqlite3_step(stmt)) == SQLITE_ROW) {
		title = column_string(env, stmt, 1);
		subtitle = column_string(env, stmt, 2);
		lat = column_string(env, stmt, 3);
		lng = column_string(env, stmt, 4);
		(*env)->CallVoidMethod(env, thiz, callback, (jint)sqlite3_column_int(stmt, 0), title, subtitle, lat, lng);
		if (title) (*env)->DeleteLocalRef(env, title);
		if (subtitle) (*env)->DeleteLocalRef(env, subtitle);
		if (lat) (*env)->DeleteLocalRef(env, lat);
		if (lng) (*env)->DeleteLocalRef(env, lng);
		rows++;
		if ((*env)->ExceptionCheck(env)) break; /* leave it for the Java caller */
		rc = SQLITE_OK;
	}
	if (rc != SQLITE_DONE && rc != SQLITE_ROW) {
		fprintf(stderr, "wdssqlite: CollectAroundMe: %s\n", db ? sqlite3_errmsg(db) : "out of memory");
		rows = -1;
	}
	sqlite3_finalize(stmt);
	sqlite3_close(db);
	return rows;
}
