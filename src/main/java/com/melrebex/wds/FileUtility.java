package com.melrebex.wds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.melrebex.wds.net.Net;
import com.melrebex.wds.views.GifAnimationDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({
  "WorldReadableFiles", "DefaultLocale"
})
public class FileUtility {
  private static final String TAG = "FileUtility";
  // This value is a default
  private static String UTF8 = "UTF-8";

  /**
   * Default: video
   */
  public static String MOVIES_SUBFOLDER = "video";
  /**
   * Default: images
   */
  public static String IMAGES_SUBFOLDER = "images";
  /**
   * Default: localdb
   */
  public static String DATABASE_SUBFOLDER = "localdb";
  /**
   * Default: audio
   */
  public static String AUDIO_SUBFOLDER = "audio";

  /**
   * This flag allows the methods to search files also on the external SD. Default: true
   */
  public static boolean SEARCH_IN_EXTERNAL_FOLDERS = true;
  /**
   * This flag enables the methods to search files also in predefined external SD folders like "Pictures" or"Movies.
   * Default: false
   */
  public static boolean SEARCH_IN_EXTERNALPICMOV_FOLDERS = false;

  /**
   * You can set this flag to 'false' if you want to diable this feature. Default: TRUE
   */
  public static boolean ALLOW_IMAGESIZE_OPTIMALIZATION = true;
  /**
   * You can change this value to have different target size for big images. Default: 1200
   */
  public static int IMAGESIZE_MAXSIZE = 1200;

  /**
   * You can use this public property to change the content server base url.
   */
  public static String ContentServerURL = "http://www.content-server.example/mobile/content/";
  /**
   * This public property contains the pattern where to find downloaded database. Default: "/data/data/%s/databases/%s"
   */
  @SuppressLint("SdCardPath")
  public static String DATABASE_DATAPATH = "/data/data/%s/databases/%s";
  /**
   * This public property contains the external location, to look for files when needed. Default:
   * "%s/Android/data/%s/files/"
   */
  public static String EXTERNAL_APPPATH = "%s/Android/data/%s/files/";
  /**
   * This public property contains the external application location pattern. Default:
   * "%s/Android/data/%s/files/%s"
   */
  public static String EXTERNAL_APP_FILEPATH = "%s/Android/data/%s/files/%s";

  /**
   * Empty constructor
   */
  public FileUtility() {
  }

  /**
   * Constructor taking serverURL parameter
   */
  public FileUtility(Context context, String URLContentServer) {
    // This instance constructor writes the static ContentServerURL, so every caller in the process
    // sees the new base. The context argument is not used.
    FileUtility.ContentServerURL = URLContentServer;
  }

  /**
   * This method safely composes the file path using the File.class provided methods
   *
   * @param path1 - base path part
   * @param path2 - filename or the relative path part
   * @return composed filepath
   */
  public static String composeFilePath(String path1, String path2) {
    String retc = "";
    try {
      File dir1 = new File(path1);
      File dir2 = new File(dir1, path2);
      retc = dir2.getPath();
    } catch (Exception e) {
      Log.e("FileUtilitycomposeFilePath", e.getMessage());
    }
    return retc;
  }  

  /**
   * This method returns the application package name from manifest.xml
   *
   * @return package name like "com.example.myapplication"
   */
  public static String GetPackageName(Context context) {    
    String retc = "";
    try {
      // A null context, or any lookup failure, gives "".
      if (context != null) { 
        PackageManager manager = context.getPackageManager();
        PackageInfo info;        
        info = manager.getPackageInfo(context.getPackageName(), 0);
        retc = info.packageName;
      } else {
        Log.w(TAG, "GetPackageName context null");
      }      
    } catch (Exception e) {
      Log.e("FileUtilityGetPackageName", e.getMessage());
    }
    return retc;
  }

  /**
   * This method returns the data path to the selected database file. You must pass a filename parameter (without
   * extension).
   *
   * @param context - It's required. You can pass activity reference
   * @param dbFileName - It's required. Filename without path
   * @return full filepath for the required database file
   */
  public static String GetPathToDatabaseFile(Context context, String dbFileName) {
    String retc = "";
    try {
      if (context != null) { 
        // Example: package com.x and "app" give "/data/data/com.x/databases/app". No extension is
        // added. A null context gives "".
        retc = String.format(DATABASE_DATAPATH, GetPackageName(context), dbFileName);
      } else {
        Log.w(TAG, "GetPathToDatabaseFile context null");
      }      
    } catch (Exception e) {
      Log.e("FileUtilityGetPathToDatabaseFile", e.getMessage());
    }
    return retc;
  }

  /**
   * This method returns the data path to internal file. This method does not check if the file exists or not.
   *
   * @param context - It's required. You can pass activity reference
   * @param FileName - required. Filename without path
   * @return full filepath for the required file
   */
  public static String GetPathToInternalFile(Context context, String FileName) {
    String retc = "";
    try {
      if (context != null) {
        File intFiles = context.getFileStreamPath(FileName);
        retc = intFiles.getAbsolutePath();
      } else {
        Log.w(TAG, "GetPathToInternalFile context null");
      }
    } catch (Exception ex) {
      Log.e(TAG, "GetPathToInternalFile=" + ex.getMessage());
    }
    return retc;
  }

  /**
   * This method builds the filepath to the Asset file
   *
   * @param FileName - File name in the assets folder
   * @return filepath that can be used to read the filecontent
   */
  public static String GetPathToAssetFile(String FileName) {
    String retc = "";
    try {
      // Not a file-system path: "a.png" becomes "/android_asset/a.png". GetUriForMediaFile parses
      // it into a Uri as it stands.
      retc = "/android_asset/" + FileName;
    } catch (Exception ex) {
      Log.e(TAG, "GetPathToAssetFile=" + ex.getMessage());
    }
    return retc;
  }

  /**
   * This method builds the filepath to the Asset file
   *
   * @param context - required activity context
   * @param FileName - File name in the assets folder
   * @return filepath that can be used to read the filecontent
   */
  public static String GetPathToAssetFile(Context context, String FileName) {
    return GetPathToAssetFile(FileName);
  }

  /**
   * This method returns Uri to internal file. This method does not check if the file exists or not.
   *
   * @param context - It's required. You can pass activity reference
   * @param fname - required. Filename without path, OR file included some path (fileslash filename)
   * @return full filepath uri for the required file OR null in case of some error
   */
  public static Uri GetUriToInternalFile(Context context, String fname) {
    Uri uri = null;
    try {
      if (fname != null) {
        // Only the name part is used, and the file need not exist.
        String path = GetPathToInternalFile(context, (fname.contains("/")) ? StringUtility.getFilenameFrom(fname) : fname);
        uri = Uri.fromFile(new File(path));
      } else {
        Log.e(TAG, "GetUriToInternalFile error. fname=null");
      }
    } catch (Exception e) {
    }
    return uri;
  }

  /**
   * This method builds the filepath to the External file
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this) Or null in case of utility methods.
   * @param FileName - File name without any path prefix.
   * @return arbitrary filepath that sure to be on the external SD card
   */
  public static String GetPathToExternalFile(Context context, String FileName) {
    String retc = null;
    try {
      // Returns null, not "", when the name is null or the card isn't mounted. Callers test for
      // null.
      if (FileName != null && isExternalMediaAvailable()) {
        File externalPath = Environment.getExternalStorageDirectory();
        retc = externalPath.getAbsolutePath();
        // Without a context only the storage root is returned. That is a folder, not the requested
        // file.
        if (context != null) { 
          String fname = FileName;
          // Names holding '/' are reduced by StringUtility.getFilenameFrom before being placed in
          // the app files folder.
          if (fname.contains("/"))
            fname = StringUtility.getFilenameFrom(FileName);
          String packageName = context.getPackageName();
          // Example: root /sdcard, package com.x and "a.png" give
          // /sdcard/Android/data/com.x/files/a.png.
          String path = String.format(EXTERNAL_APP_FILEPATH, externalPath.getAbsolutePath(), packageName, fname);
          File appPath = new File(path);
          retc = appPath.getAbsolutePath();
        }
      } else {
        Log.w(TAG, "GetPathToExternalFile: the external media is NOT available or FileName is null");
      }
    } catch (Exception e) {
      Log.e("FileUtilityGetPathToExternalFile ", e.getMessage());
    }
    return retc;
  }

  /**
   * Method that return if the External storage is available or not
   *
   * @return true if Media available, False if not
   */
  public static boolean isExternalMediaAvailable() {
    // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * This method return the External storage URI, or null in case of missing Media SD.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this) Or null in case of utility methods.
   * @param FileName - File name without any path prefix.
   * @return Uri to the provided externally located file, or null in case external media is not available.
   */
  public static Uri GetUriToExternalFile(Context context, String FileName) {
    try {
      String path = GetPathToExternalFile(context, FileName);
      if (path != null) {
        return Uri.fromFile(new File(path));
      }
    } catch (Exception e) {
      Log.e("FileUtilityGetUriToExternalFile ", e.getMessage());
    }
    return null;
  }

  /**
   * This method will create an application external folder if not found. This method will not throw an exception.
   */
  public static void checkExternalFolder(Context context) {    
    try {
      if (isExternalMediaAvailable()) { 
        File externalPath = Environment.getExternalStorageDirectory();
        if (context != null) {
          String packageName = context.getPackageName();
          String path = String.format(EXTERNAL_APPPATH, externalPath.getAbsolutePath(), packageName);
          File appPath = new File(path);
          // mkdirs runs only when the folder is missing. A failure is logged and not reported to
          // the caller.
          if (!appPath.exists() && !appPath.mkdirs()) {
            Log.w(TAG, "checkExternalFolder: can't create folder on the external media: " + appPath.getAbsolutePath());
          }
        }
      } else {
        Log.w(TAG, "checkExternalFolder: the external media is NOT available");
      }
    } catch (Exception e) {
      Log.e("FileUtilitycheckExternalFolder ", e.getMessage());
    }
  }

  /**
   * This method builds the filepath to the shared external SD Pictures folder
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this) Or null in case of utility methods.
   * @param FileName - File name without any path prefix.
   * @return arbitrary filepath that sure to be on the external SD card
   */
  public static String GetPathToExternalSDPictures(Context context, String FileName) {
    String retc = "";
    try {
      if (isExternalMediaAvailable()) {
        // Returns the shared Pictures folder itself; FileName is not used. The result is "" when
        // external media isn't mounted.
        File path = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        retc = path.getAbsolutePath();
      }
    } catch (Exception e) {
    }
    return retc;
  }

  /**
   * This method builds the filepath to the shared external SD Movies folder
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this) Or null in case of utility methods.
   * @param FileName - File name without any path prefix.
   * @return arbitrary filepath that sure to be on the external SD card
   */
  public static String GetPathToExternalSDMovies(Context context, String FileName) {
    String retc = "";
    try {
      if (isExternalMediaAvailable()) {
        // Returns the shared Movies folder itself; FileName is not used. The result is "" when
        // external media isn't mounted.
        File path = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES);
        retc = path.getAbsolutePath();
      }
    } catch (Exception e) {
    }
    return retc;
  }

  /**
   * This method return the External storage URI, or null in case of missing Media SD.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this) Or null in case of utility methods.
   * @param FileName - File name without any path prefix.
   * @return Uri to the provided externally located file, or null in case external media is not available.
   */
  public static Uri GetUriToExternalFileSDPictures(Context context, String FileName) {
    Uri uri = null;
    try {
      if (isExternalMediaAvailable()) {
        // Uri.parse of a plain path gives a Uri with no scheme.
        uri = Uri.parse(composeFilePath(GetPathToExternalSDPictures(context, FileName), FileName));
      }
    } catch (Exception e) {
    }
    return uri;
  }

  /**
   * This method return the External storage URI, or null in case of missing Media SD.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this) Or null in case of utility methods.
   * @param FileName - File name without any path prefix.
   * @return Uri to the provided externally located file, or null in case external media is not available.
   */
  public static Uri GetUriToFileSDMovies(Context context, String FileName) {
    Uri uri = null;
    try {
      if (isExternalMediaAvailable()) {
        uri = Uri.parse(composeFilePath(GetPathToExternalSDMovies(context, FileName), FileName));
      }
    } catch (Exception e) {
    }
    return uri;
  }

  /**
   * Method that returns the image uri for internal or remote files
   *
   * @param context - Activity context
   * @param FileName - required - filename of image
   * @return Uri
   */
  public static Uri GetUriToImageFile(Context context, String FileName) {
    Uri uri = null;
    try {
      String fpath = GetFilePathForLocalFolders(context, FileName);
      if (fpath != null) {
        File file = new File(fpath);
        if (file.exists()) {
          uri = Uri.fromFile(file);
        }
      } else {
        // try to load from remote locations     
        if (isThisURL(FileName)) {
          uri = Uri.parse(FileName);
        }
      }
    } catch (Exception e) { 
    }
    return uri;
  }

  /**
   * This function resolves the media content location and returns the valid URI for it. It first checks the internal
   * folder, then the assets, then whether the name is a URL. If the file content is not found, it resolves the url on
   * the content server by the media type of the file.
   *
   * @param context - params from the activity
   * @param FileName - filename without path, or a URL
   * @return URI to the local file or to the network file. If it's not found, and related exception thrown, it may
   *         return null
   */
  public static Uri GetUriForMediaFile(Context context, String FileName) {
    Uri uri = null;
    try {
      // Lookup order: a non-empty internal file, then an asset, then the name itself if it is a
      // URL, and last a content-server URL chosen by extension.
      File file = getFileInInternalFolder(context, FileName);
      if (file != null && file.exists()) {
        uri = Uri.fromFile(file);
      } else if (isFileInAssetFolder(context, FileName)) {
        // we can simply read the file with Uri
        String path = GetPathToAssetFile(context, FileName);
        uri = Uri.parse(path);
      } else {
        // last chance: try to read from internet   
        if (isThisURL(FileName)) {
          uri = Uri.parse(FileName);
        }
      }
      // A name with none of the image, audio or movie extensions leaves uri null here.
      if (uri == null) {
        // Movie is tested before audio because ".3gp" is in both lists. Such a name therefore
        // resolves to MOVIES_SUBFOLDER on the content server.
        if (isThisMovieFile(FileName)) {
          uri = GetContentServerUriForMovies(FileName);
        } else if (isThisAudioFile(FileName)) {
          uri = GetContentServerUriForAudio(FileName);        
        } else if (isThisImageFile(FileName)) {
          uri = GetContentServerUriForImages(FileName);
        }
      }
    } catch (Exception e) {
    }
    return uri;
  }

  /**
   * This method returns a File reference if the file exists, first in Internal, after check for file in External
   * folder.
   */
  public static File GetLocalFileFor(Context context, String FileName) {
    try {
      String fpath = GetFilePathForLocalFolders(context, FileName);
      if (fpath != null) {
        File file = new File(fpath);
        if (file.exists())
          return file;
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Test if file is in application resources.
   *
   * @param context - Activity context
   * @param FileName - Filename including extension.
   * @return - true if found or false if not.
   */
  public static boolean isFileInResource(Context context, String FileName) {
    // Valid resource IDs are positive, so > 0 means a match.
    return getResourceIdForFile(context, FileName) > 0;
  }

  /**
   * Method that gets the resource ID if the file is coming from our application resources.
   *
   * @param context - Activity context
   * @param FileName - Filename including extension.
   * @return - the drawable resource ID, or 0 if not found.
   */
  public static int getResourceIdForFile(Context context, String FileName) {
    int retc = 0;
    try {      
      String fnamepartonly = StringUtility.prefixFromPath(FileName);
      // getIdentifier returns 0 when no drawable of that name exists in this package. Any
      // exception, such as a null context, also gives 0.
      retc = context.getResources().getIdentifier(fnamepartonly, "drawable", context.getPackageName());     
    } catch (Exception e) {
    }
    return retc;
  }

  /**
   * Test if file is in Assets folder. This is generally application path, /android_assets/filename
   *
   * @param context - this parameter must be supplied from the activity.
   * @param FileName - core filename with extension for valid file, or null to create
   * @return - true if the requested FileName can be found in the 'assets' folder, or false if not.
   */
  public static boolean isFileInAssetFolder(Context context, String FileName) {
    boolean retc = false;
    try {
      InputStream myInput = context.getAssets().open(FileName);
      // A missing asset throws and gives false. An asset whose available() is 0 is also treated as
      // absent.
      if (myInput != null && myInput.available() > 0) {
        retc = true;
      }
      if (myInput != null)
        myInput.close();
    } catch (Exception e) {
      retc = false;
    }
    return retc;
  }

  /**
   * Method that tests if the file is in internal storage folder.
   *
   * @param context - Activity context
   * @param FileName - required - core filename with extension for valid file, or null to create
   * @return - true if file exists, otherwise false.
   */
  public static boolean isFileInInternalFolder(Context context, String FileName) {
    boolean retc = false;
    try {      
      File file = getFileInInternalFolder(context, FileName);
      if (file != null && file.isFile() && file.exists() && file.length()>0) {
        retc = true;
      } else 
        retc = false;
    } catch (Exception ex) {
      Log.e(TAG, "isFileInInternalFolder=" + ex.getMessage());
    }
    return retc;
  }

  /**
   * This method returns the File from internal folder. Empty files are deleted.
   *
   * @return File reference, or null if not found
   */
  public static File getFileInInternalFolder(Context context, String FileName) {
    File file = null;
    try {
      // getFileStreamPath resolves the name inside the app's private files folder. A name holding
      // a path separator makes it throw; that is logged and gives null.
      file = context.getFileStreamPath(FileName);
      // Side effect: a zero-length file is deleted here and reported as missing. Every caller
      // (isFileInInternalFolder, isFileExist, GetUriForMediaFile, getImageSizeFor, the image
      // loaders) therefore treats an empty file as absent and removes it.
      if (file != null && file.exists() && file.isFile()) {
        if (file.length()>0)
          return file;
        else {
          file.delete();
          return null;
        }
      } else {
        // Directories and missing names give null, so a non-null result is always an existing,
        // non-empty regular file.
        file = null;
      }
    } catch (Exception ex) {
      Log.e(TAG, "getFileInInternalFolder=" + ex.getMessage());
    }
    return file;
  }

  /**
   * Remove the file from internal application files
   *
   * @param context - Activity reference
   * @param FileName - required - core filename with extension.
   * @return true if the file existed and was deleted
   */
  public static boolean RemoveFileFromInternalFolder(Context context, String FileName) {
    boolean retc = false;
    try {
      File file = context.getFileStreamPath(FileName);
      // true means the file existed before this call; a missing file gives false.
      if (file.exists()) {
        file.delete();
        retc = true;
      }
    } catch (Exception e) {
      Log.e("Filetility:RemoveFileFromInternalFolder", e.getMessage());
      retc = false;
    }
    return retc;
  }

  /**
   * Test if file is in External folder location.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this).
   * @param FileName - Filename with extension.
   * @return - true if the file is found in External folder, or false if not.
   */
  public static boolean isFileInExternalFolder(Context context, String FileName) {    
    boolean retc = false;
    try {
      if (isExternalMediaAvailable()) {
        String path = GetPathToExternalFile(context, FileName);
        // Rejects the null path returned when the media is missing or the name is null, as well as
        // paths too short to name a file.
        if (path != null && path.length() > 3) {
          File file = new File(path);          
          if (file != null && file.exists() && file.isFile()) {
            if (file.length()>0) {
              retc = true;              
            } else {
              // Same rule as the internal folder: an empty external file is deleted and reported
              // as absent.
              file.delete();
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e("FileUtilityisFileInExternalFolder", e.getMessage());
    }
    return retc;
  }

  /**
   * This method returns external filereference.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this).
   * @param FileName - Filename with extension.
   * @return - the File if it is found in External folder, or null if not.
   */
  public static File getFileInExternalFolder(Context context, String FileName) {
    try {
      if (isExternalMediaAvailable()) {
        // Only the file-name part is looked up, inside the app's external files folder.
        String path = GetPathToExternalFile(context, getFilenameFrom(FileName));
        if (path != null && path.length() > 3) {
          File file = new File(path);        
          if (file != null && file.exists() && file.isFile()) {
            if (file.length()>0) {
              return file;  
            } else {
              file.delete();
            }              
          }
        }
      }
    } catch (Exception e) {
      Log.e("FileUtilitygetFileInExternalFolder", e.getMessage());
    }
    return null;
  }

  /**
   * Test if file is in the shared external Pictures folder.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this).
   * @param FileName - Filename with extension.
   * @return - true if the file is found in External folder, or false if not.
   */
  public static boolean isFileInExternalSDPictureFolder(Context context, String FileName) {
    boolean retc = false;
    try {
      if (isExternalMediaAvailable()) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileName);
        if (file != null && file.exists() && file.isFile()) {
          if (file.length()>0)
            retc = true;
          else
            retc = false;
        }
      }
    } catch (Exception e) {
    }
    return retc;
  }

  /**
   * Test if file is in the shared external Movies folder.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this).
   * @param FileName - Filename with extension.
   * @return - true if the file is found in External folder, or false if not.
   */
  public static boolean isFileInExternalSDMovieFolder(Context context, String FileName) {
    boolean retc = false;
    try {
      if (isExternalMediaAvailable()) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), FileName);
        if (file != null && file.exists() && file.isFile()) {
          if (file.length()>0)
          retc = true;
        else
          retc = false;
        }
      }
    } catch (Exception e) {
    }
    return retc;
  }

  /**
   * This method returns if file exists either in internal application/private folder, or in external private folder, or in local asset folder.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this).
   * @param FileName - It's filename without prefix. "image.png", "song.mp3", movie_flash.flv, etc.
   * @return true if the file is found, otherwise false.
   */
  public static boolean isFileExist(Context context, String FileName) {
    boolean retc = false;
    try {
      // Names shorter than 4 characters, or null, are logged and give false.
      if (FileName != null && FileName.length() >= 4) {       
        // local folder in internal memory
        if (isFileInInternalFolder(context, FileName)) {
          retc = true;
        } else
        // asset folder?
        if (isFileInAssetFolder(context, FileName)) {
          retc = true;
        } else           
        // local file in External SD card?
        if (isFileInExternalFolder(context, FileName)) {
          retc = true;
        } else {
          retc = false;
        }
      } else {
        Log.e("isFileExist", "Param Error");
        retc = false;
      }
    } catch (Exception ex) {
      Log.e("isFileExist", "Error: " + ex);
    }
    return retc;
  }

  /**
   * This method returns full file path if file exists either in internal application/private folder, or in external private folder.
   *
   * @param context - this parameter you can provide ONLY from the Activity. (this).
   * @param FileName - It's filename without prefix. "image.png", "song.mp3", movie_flash.flv, etc.
   * @return full file path if the file is found, otherwise null.
   */
  public static String GetFilePathForLocalFolders(Context context, String FileName) {
    String s = null;
    try {
      // Names shorter than 4 characters are rejected: "a.png" passes, "a.p" doesn't. The result is
      // null when nothing is found, the name is invalid, or an error occurs.
      if (FileName != null && FileName.length() >= 4) {
        // local folder in internal memory?
        if (isFileInInternalFolder(context, FileName)) {
          s = GetPathToInternalFile(context, FileName);
        } else {
          if (SEARCH_IN_EXTERNAL_FOLDERS) {
            // local folder in External memory?
            if (isFileInExternalFolder(context, FileName)) {
              s = GetPathToExternalFile(context, FileName);
            } else {
              // more external folders?
              if (SEARCH_IN_EXTERNALPICMOV_FOLDERS) {
                if (isFileInExternalSDPictureFolder(context, FileName)) {
                  s = composeFilePath(GetPathToExternalSDPictures(context, FileName), FileName);
                } else {
                  if (isFileInExternalSDMovieFolder(context, FileName)) {
                    s = composeFilePath(GetPathToExternalSDMovies(context, FileName), FileName);
                  } else {
                    s = null;
                  }
                }
              }
            }
          }
        }
      } else {
        Log.e("isFileExistInLocalFolders", "Param Error");
      }
    } catch (Exception ex) {
      Log.e("isFileExistInLocalFolders", "Error: " + ex);
    }
    return s;
  }

  /**
   * Method that splits the provided string to get only the Filename part, if the path included.
   *
   * @param lastPartOfPath
   */
  public static String getFilenameFromLastPathPart(String lastPartOfPath) {
    return StringUtility.getFilenameFrom(lastPartOfPath);
  }

  /**
   * Method that splits the provided string to get only the Filename part, if the path included.
   *
   * @param lastPartOfPath
   */
  public static String getFilenameFrom(String lastPartOfPath) {
    return StringUtility.getFilenameFrom(lastPartOfPath);
  }

  /**
   * This method tests the name of the filename if it's Image. Image types/extensions: jpg,jpeg,png,bmp,gif,tiff,tif
   *
   * @param FileName - Filename with extension.
   * @return true if extension is .jpg, .jpeg, .png. .bmp, .gif, .tiff or .tif
   */
  public static boolean isThisImageFile(String FileName) {
    boolean retc = false;
    if (FileName != null) {
      try {
        // Locale.US keeps case mapping independent of the device locale. Under Turkish rules "I"
        // lowercases to a dotless i, and ".GIF" would no longer match.
        String name = FileName.toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif") 
            || name.endsWith(".tiff") || name.endsWith(".tif")) {
          retc = true;
        } else {
          retc = false;
        }
      } catch (Exception e) {
        Log.e("FileUtility:isThisImageFile", e.getMessage());
      }
    }
    return retc;
  }

  /**
   * This method tests the name of the filename if it's GIF Image. Image types/extensions: gif
   *
   * @param FileName - Filename with extension.
   * @return - true if it's GIF file
   */
  public static boolean isThisGifFile(String FileName) {
    boolean retc = false;
    if (FileName != null) {
      try {
        // Requires more than 4 characters, so the bare ".gif" is rejected. Unlike the audio and
        // movie checks, the name is not trimmed.
        if (FileName.length()>4)
          retc = (FileName.toLowerCase(Locale.US).endsWith(".gif")) ? true : false;          
      } catch (Exception ex) {
        Log.e(TAG, "isThisGifFile" + ex.getMessage());
      }
    }
    return retc;
  }

  /**
   * This method tests the name of the filename, if it's Audio media file. Audio types/extensions: 3gp,mp3,ogg,wav,m4a,mid
   *
   * @param FileName - Filename with extension.
   * @return - true if the filename extension match the Audio extensions.
   */
  public static boolean isThisAudioFile(String FileName) {
    boolean retc = false;
    if (FileName != null) {
      try {
        if (FileName.length()>4) {          
          // Trimmed before matching, so "song.mp3 " counts as audio. Note that ".3gp" also passes
          // isThisMovieFile.
          String name = FileName.trim().toLowerCase(Locale.US);
          if (name.endsWith(".3gp") || name.endsWith(".mp3") || name.endsWith(".ogg") || name.endsWith(".wav") || name.endsWith(".m4a")
              || name.endsWith(".mid")) {
            retc = true;
          } else {
            retc = false;
          }
        }
      } catch (Exception ex) {
        Log.e(TAG, "isThisAudioFile " + ex.getMessage());
      }
    }
    return retc;
  }

  /**
   * This method detects if the filename match the movie file extensions. Movie types/extensions: 3gp,mp4,mpg,m4v,m4r,webm
   * (html5),avi (html5)
   * 
   * @param FileName - Filename with extension.
   * @return - true if file is a Movie
   */
  public static boolean isThisMovieFile(String FileName) {
    boolean retc = false;
    if (FileName != null) {
      try {
        if (FileName.length()>4) {
          String name = FileName.trim().toLowerCase(Locale.US);
          if (name.endsWith(".3gp") || name.endsWith(".mp4") || name.endsWith(".mpg") || name.endsWith(".m4v") || name.endsWith(".m4r")
              || name.endsWith(".webm") || name.endsWith(".avi")) {
            retc = true;
          } else {
            retc = false;
          }
        }
      } catch (Exception ex) {
        Log.e(TAG, "isThisMovieFile " + ex.getMessage());
      }
    }
    return retc;
  }

  /**
   * This method returns true if the file has zip extension. (.zip)
   *
   * @param FileName - Filename with extension.
   * @return - true the file type found by the extension
   */
  public static boolean isThisZipFile(String FileName) {
    boolean retc = false;
    if (FileName != null) {
      try {
        if (FileName.length()>4) {
          retc = FileName.trim().toLowerCase(Locale.US).endsWith(".zip") ? true : false;          
        }
      } catch (Exception ex) {
        Log.e(TAG, "isThisZipFile " + ex.getMessage());
      }
    }
    return retc;
  }

  /**
   * This checks if the file is media type. Image/Audio/Movie are the media types.
   * 
   * @param FileName - Filename with extension.
   * @return True if file is IMAGE, AUDIO or MOVIE file.
   */
  public static boolean isThisMultimediaFile(String FileName) {
    // URLs are never multimedia files here, even when they end in ".mp4" or ".png".
    if (isThisURL(FileName)) {
      return false;
    }
    return (isThisImageFile(FileName) || isThisAudioFile(FileName) || isThisMovieFile(FileName));
  }

  /**
   * Test if the url is from youtube.com or youtu.be
   * 
   * @param FileName - Filename can be also a URL.
   * @return boolean
   */
  public static boolean isThisYoutubeURL(String FileName) {
    boolean retc = false;
    try {
      if (FileName != null && FileName.length() > 8) {
        String name = FileName.trim().toLowerCase(Locale.US);
        // Plain substring match anywhere in the text, so a query parameter mentioning youtu.be
        // also matches. Inputs of 8 characters or fewer are rejected and logged.
        if (name.contains("youtube.com") || name.contains("youtu.be")) {
          retc = true;
        } else {
          retc = false;
        }
      } else {
        Log.e(TAG, "isThisYoutubeURL error. fname=null");
      }
    } catch (Exception ex) {
      Log.e(TAG, "isThisYoutubeURL " + ex.getMessage());
    }
    return retc;
  }

  /**
   * Test if the url is really PDF file, or if the url was used with pdf options parameter like: https://docs.google.com/viewer?url=http://adobe.com/devnet/acrobat/pdfs/pdf_open_parameters.pdf&embedded=true
   * @param fname
   */
  public static boolean isThisPdfPathorFile(String fname) {
    boolean retc = false;
    try {
      if (fname != null && fname.length() > 4) {
          String name = fname.trim().toLowerCase(Locale.US);
          retc = false;
          // The input is lowercased first, so ".PDF" matches and the URL below is parsed in
          // lowercase.
          if (name.contains(".pdf")) {
            if (isThisURL(name)) {
              try {
                URL url = new URL(name);
                String q = url.getQuery();
                if (q == null)
                  return true;
                // it was /?url=path.pdf&param=true
                if (q.contains(".pdf"))
                  return false;
              } catch (Exception ex) {
                Log.i(TAG, "isThisYoutubeURL parse error. OK. " + ex.getMessage());
              }

              // but it can be the docs.google doc file as well
              return !name.contains("//docs.google.com");
            } else {
              // Non-URL names must end with ".pdf"; "a.pdf.txt" returns false.
              retc = name.endsWith(".pdf") ? true : false;
            }
          }
      } else {
        Log.e(TAG, "isThisPdfPathorFile error. fname=null");
      }
    } catch (Exception ex) {
      Log.e(TAG, "isThisYoutubeURL " + ex.getMessage());
    }
    return retc;
  }

  /**
   * Test if the path or filename is from itunes.apple.com
   * 
   * @param FileName - Filename can be also a URL.
   * @return boolean
   */
  public static boolean isThisiTunesURL(String FileName) {
    boolean retc = false;
    try {
      // Inputs of 12 characters or fewer are rejected before the substring test.
      if (FileName != null && FileName.length() > 12) {
        String name = FileName.trim().toLowerCase(Locale.US);
        if (name.contains("itunes.apple.com")) {
          retc = true;
        } else {
          retc = false;
        }
      } else {
        Log.e(TAG, "isThisiTunesURL error. fname=null");
      }
    } catch (Exception ex) {
      Log.e(TAG, "isThisiTunesURL " + ex.getMessage());
    }
    return retc;
  }

  /**
   * This method returns if the URL contains "mailto:"
   * 
   * @param FileName - it can be also an Email
   */
  public static boolean isThisEmailURL(String FileName) {
    boolean retc = false;
    try {
      if (FileName != null) {
        String name = FileName.trim().toLowerCase(Locale.US);
        // Matches "mailto:" anywhere, not only as a prefix.
        if (name.contains("mailto:")) {
          retc = true;
        } else {
          retc = false;
        }
      } else {
        Log.e(TAG, "isThisEmailURL error. fname=null");
      }
    } catch (Exception ex) {
      Log.e(TAG, "isThisEmailURL " + ex.getMessage());
    }
    return retc;
  }

  /**
   * Test if the filename/URL points to the sqlite file. (.sqlite, .sql, .sqlite.txt, sql.txt, sqlite.zip)
   *
   * @param FileName - Filename with extension.
   * @return true if the FileName/URL looks like ".sqlite" or ".sql" or ".sqlite.txtt" etc.
   */
  public static boolean isThisDBFile(String FileName) {
    boolean retc = false;
    if (FileName != null) {
      try {
        if (FileName.length()>4) {
          String name = FileName.toLowerCase(Locale.US);
          if (name.endsWith(".sqlite") || name.endsWith("sqlite.txt") || name.endsWith(".sql") || name.endsWith(".sql.txt")
              || name.endsWith(".sqlite.zip")) {
            retc = true;
          } else {
            retc = false;
          }
        }
      } catch (Exception ex) {
        Log.e(TAG, "isThisDBFile " + ex.getMessage());
      }
    }
    return retc;
  }

  /**
   * Test if the provided url path is valid or not. NOTE: Valid means that it's not NULL, and it looks like URL. We can
   * not guarantee that the URL points to valid online web page.
   *
   * @param FileName
   * @return true if we belive, the url is valid one.
   */
  public static boolean isThisURL(String FileName) {
    return (Net.isValidURL(FileName));
  }

  /**
   * Returns list of the internal stored private files, or null in case of problems.
   *
   * @param context - Activity context
   */
  public static File[] getFilesInInternalFolder(Context context) {
    File path = null;
    try {
      path = context.getFilesDir();
      if (path != null) {
        // listFiles() returns an empty array for an empty folder and null on an I/O error.
        return path.listFiles();
      }
    } catch (Exception ex) {
      Log.e(TAG, "getFilesInInternalFolder=" + ex.getMessage());
    }
    return null;
  }

  /**
   * This method returns the complete URL from the Content server.
   * 
   * @param FileName - filename, or relative path included filename
   * @return the URL of the file on the content server, in the subfolder matching the file type, or
   *         FileServerUrl + "/" + FileName for other files
   */
  public static String GetContentServerUrlFor(String FileName) {
    // Tested in this order, so a ".3gp" name, which is both audio and movie, never reaches the
    // audio branch and goes to MOVIES_SUBFOLDER.
    if (isThisImageFile(FileName)) {
      return GetContentServerUrlForImages(FileName);
    } else if (isThisMovieFile(FileName)) {
      return GetContentServerUrlForMovies(FileName);
    } else if (isThisAudioFile(FileName)) {
      return GetContentServerUrlForAudio(FileName);
    } else if (isThisDBFile(FileName)) {
      return GetContentServerUrlForDatabaseFile(FileName);
    } else if (isThisZipFile(FileName)) {
      return GetContentServerUrlForZipFile(FileName);
    } else {
      return ContentServerURL + ((ContentServerURL.endsWith("/")) ? "" : "/") + FileName;
    }
  }

  // Same routing as GetContentServerUrlFor; a parse failure gives null.
  public static Uri GetContentServerUriFor(String FileName) {
    Uri uri = null;
    try {
      uri = Uri.parse(GetContentServerUrlFor(FileName));
    } catch (Exception e) {
      Log.e("FileUtilityGetContentServerUriFor", e.getMessage());
    }
    return uri;
  }

  /**
   * This method returns the complete URL from the Content server.
   * 
   * @param FileName - filename, or relative path included filename
   * @return FileServerUrl + "/" +MOVIES_SUBFOLDER+ "/" + FileName
   */
  public static String GetContentServerUrlForMovies(String FileName) {
    try {
      // A null name, one of 3 characters or fewer, or an encoding failure gives back the bare
      // ContentServerURL.
      if (FileName != null && FileName.length() > 3) {
        // Full URLs are returned unchanged and are not encoded.
        if (isThisURL(FileName)) {
          return FileName;
        }
        // URLEncoder form-encodes the name, so "my clip.mp4" becomes "my+clip.mp4".
        String fname = URLEncoder.encode(FileName, UTF8);

        return ContentServerURL + ((ContentServerURL.endsWith("/")) ? "" : "/") + MOVIES_SUBFOLDER + "/" + fname;
      }
    } catch (Exception e) {
      Log.e("GetContentServerUrlForMovies", e.getMessage());
    }
    return ContentServerURL;
  }

  /**
   * This method returns the complete URL from the Content server.
   * 
   * @param FileName - filename, or relative path included filename
   * @return FileServerUrl + "/" +IMAGES_SUBFOLDER+ "/" + FileName
   */
  public static String GetContentServerUrlForImages(String FileName) {
    try {     
      if (FileName != null && FileName.length() > 3) {
        if (isThisURL(FileName)) {
          return FileName;
        }
        String fname = URLEncoder.encode(FileName, UTF8);

        return ContentServerURL + ((ContentServerURL.endsWith("/")) ? "" : "/") + IMAGES_SUBFOLDER + "/" + fname;
      }
      
    } catch (Exception e) {
      Log.e("GetContentServerUrlForImages", e.getMessage());
    }
    return ContentServerURL;
  }

  /**
   * This method returns the complete URL from the Content server.
   * 
   * @param FileName - filename, or relative path included filename
   * @return FileServerUrl + "/" +DATABASE_SUBFOLDER+ "/" + FileName
   */
  public static String GetContentServerUrlForDatabaseFile(String FileName) {
    try {
      if (FileName != null && FileName.length() > 3) {
        if (isThisURL(FileName)) {
          return FileName;
        }
        String fname = URLEncoder.encode(FileName, UTF8);

        // Example: "app.sqlite" gives "<base>/localdb/app.sqlite" with the default
        // DATABASE_SUBFOLDER.
        return ContentServerURL + ((ContentServerURL.endsWith("/")) ? "" : "/") + DATABASE_SUBFOLDER + "/" + fname;
      }
    } catch (Exception e) {
      Log.e("GetContentServerUrlForDatabaseFile", e.getMessage());
    }
    return ContentServerURL;
  }

  /**
   * This method returns the complete URL from the Content server.
   * 
   * @param FileName - filename, or relative path included filename
   * @return FileServerUrl + "/" +DATABASE_SUBFOLDER+ "/" + FileName
   */
  public static String GetContentServerUrlForZipFile(String FileName) {
    try {
      if (FileName != null && FileName.length() > 3) {
        if (isThisURL(FileName)) {
          return FileName;
        }
        String fname = URLEncoder.encode(FileName, UTF8);

        return ContentServerURL + ((ContentServerURL.endsWith("/")) ? "" : "/") + DATABASE_SUBFOLDER + "/" + fname;
      }
    } catch (Exception e) {
      Log.e("GetContentServerUrlForZipFile", e.getMessage());
    }
    return ContentServerURL;
  }

  /**
   * This method returns the complete URL from the Content server.
   * 
   * @param FileName - filename, or relative path included filename
   * @return FileServerUrl + "/" +AUDIO_SUBFOLDER+ "/" + FileName
   */
  public static String GetContentServerUrlForAudio(String FileName) {
    try {
      if (FileName != null && FileName.length() > 3) {
        if (isThisURL(FileName)) {
          return FileName;
        }
        String fname = URLEncoder.encode(FileName, UTF8);

        // Example: "song.mp3" gives "<base>/audio/song.mp3" with the default AUDIO_SUBFOLDER.
        return ContentServerURL + ((ContentServerURL.endsWith("/")) ? "" : "/") + AUDIO_SUBFOLDER + "/" + fname;
      }
    } catch (Exception e) {
      Log.e("GetContentServerUrlForImages", e.getMessage());
    }
    return ContentServerURL;
  }

  // A parse failure gives null instead of throwing.
  public static Uri GetContentServerUriForMovies(String FileName) {
    Uri uri = null;
    try {
      uri = Uri.parse(GetContentServerUrlForMovies(FileName));
    } catch (Exception e) {
      Log.e("FileUtility:GetContentServerUriForMovies", e.getMessage());
    }
    return uri;
  }

  public static Uri GetContentServerUriForImages(String FileName) {
    Uri uri = null;
    try {
      uri = Uri.parse(GetContentServerUrlForImages(FileName));
    } catch (Exception e) {
      Log.e("FileUtility:GetContentServerUrlForImages", e.getMessage());
    }
    return uri;
  }

  public static Uri GetContentServerUriForDatabaseFile(String FileName) {
    Uri uri = null;
    try {
      uri = Uri.parse(GetContentServerUrlForDatabaseFile(FileName));
    } catch (Exception ex) {
      Log.e(TAG, "GetContentServerUrlForDatabaseFile " + ex.getMessage());
    }
    return uri;
  }

  public static Uri GetContentServerUriForZipFile(String FileName) {
    Uri uri = null;
    try {
      uri = Uri.parse(GetContentServerUrlForZipFile(FileName));
    } catch (Exception ex) {
      Log.e(TAG, "GetContentServerUriForZipFile " + ex.getMessage());
    }
    return uri;
  }

  public static Uri GetContentServerUriForAudio(String FileName) {
    Uri uri = null;
    try {
      uri = Uri.parse(GetContentServerUrlForAudio(FileName));     
    } catch (Exception ex) {
      Log.e(TAG, "GetContentServerUrlForAudio " + ex.getMessage());
    }
    return uri;
  }

  public static Drawable ReadDrawableFromContentServer(Context context, String FileName) {
    try {
      if (Net.isOnline(context)) {        
        // we keep the original Filename, and not the generated total path and filename
        String urlPath = GetContentServerUrlForImages(FileName);
        InputStream is = (InputStream) new URL(urlPath).getContent();
        // The second argument is only the source name Drawable.createFromStream records, not a
        // path.
        try {
          return Drawable.createFromStream(is, FileName);
        } finally {
          is.close();
        }
      }
    } catch (Exception e) {
      Log.e("FileUtility", "ReadDrawableFromContentServer exception=" + e.getMessage());
    }
    return null;
  }

  public static Drawable ReadDrawableFromURL(Context context, String urlPath) {
    try {
      if (Net.isOnline(context)) {
        URL url = new URL(urlPath);
        if (url != null) {
          InputStream is = (InputStream) url.getContent();
          try {
            return Drawable.createFromStream(is, "tempimage.jpg");
          } finally {
            is.close();
          }
        }
      }
    } catch (Exception e) {
      WdsConfig.LOG_E("FileUtility", "ReadDrawableFromURL exception=" + e.getMessage());
    }
    return null;
  }

  /**
   * This method returns Bitmap from the URL provided params. This method does not verify the param! If the image is
   * from remote location, the param shall be URL. If it's scanned File from SD card, then shall be File Uri.
   * 
   * @param urlPath - this is the complete URL to the image on network server
   * @return Bitmap or null if some error.
   */
  public static Bitmap getBitmapFromUrl(String urlPath) {
    Bitmap x = null;
    try {
      URL url = new URL(Net.encode(urlPath));
      if (url != null) {
        URLConnection connection = url.openConnection();
        String contentType = connection.getHeaderField("Content-Type");
        boolean isImage = contentType.startsWith("image/");        
        if (isImage) {          
          HttpGet httpRequest = new HttpGet(url.toURI());
          if (httpRequest != null) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
            if (response == null) {
              Log.w(TAG, "getBitmapFromUrl() got http error for: " + urlPath+" encoded="+ Net.encode(urlPath));
            } else {
              StatusLine status = response.getStatusLine();
              int statusCode = status.getStatusCode();
              // Any final status other than 200 is logged and yields null.
              if (statusCode != 200) {
                Log.w(TAG, "getBitmapFromUrl() got http error for: " + urlPath+" encoded="+ Net.encode(urlPath)+" Error: " + status.toString());
              } else {
                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory before decoding.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                InputStream instream = bufHttpEntity.getContent();
                if (instream != null) {
                  x = BitmapFactory.decodeStream(instream);                
                }
              }
            }
          }
        }
      }      
    } catch (Exception e) {
      Log.e("FileUtility", "getBitmapFromUrl exception=" + e.getMessage() + " for=" + urlPath+" encoded="+ Net.encode(urlPath));
    }
    return x;
  }

  /**
   * This method returns Bitmap from Online resource, and stores a copy of the image into private internal storage, depending on the parameter 'downloadIfNotFound'.
   *
   * @param context - Activity context
   * @param FileName - filename of the requested image.
   * @param downloadIfNotFound - initiates save to the local storage
   * @return null in case of some problems, otherwise Bitmap.
   */
  public static Bitmap ReadBitmapFromContentServer(Context context, String FileName, boolean downloadIfNotFound) {
    Bitmap retc = null;
    try {
      // Offline, this returns null without touching storage.
      if (Net.isOnline(context)) {        
        String urlPath = GetContentServerUrlForImages(FileName);
        URL url = new URL(urlPath);
        if (downloadIfNotFound) {
          // Any previous internal copy is removed before the download is written.
          RemoveFileFromInternalFolder(context, FileName);
          // Open a connection to that URL and write to local file
          InputStream instream = (InputStream) url.getContent();
          // MODE_PRIVATE creates or truncates the file in the app's private files folder.
          FileOutputStream outputStream = context.openFileOutput(FileName, Context.MODE_PRIVATE);
          int len = 0;
          byte[] buffer = new byte[8192];
          while ((len = instream.read(buffer, 0, buffer.length)) > 0) {
            outputStream.write(buffer, 0, len);
          }
          outputStream.flush();
          outputStream.close();
          instream.close();
          // Decoding from the saved file goes through ReadBitmapFromFile, so IMAGESIZE_MAXSIZE
          // downsampling applies on this path.
          retc = ReadBitmapFromFile(GetPathToInternalFile(context, FileName));          
        } else {
          InputStream instream = (InputStream) url.getContent();
          // Decoded straight from the network at full size, with no downsampling and no local
          // copy.
          retc = BitmapFactory.decodeStream(instream);
          instream.close();
        }        
      }
    } catch (Exception e) {
      Log.w("FileUtility:ReadBitmapFrom", e.getMessage());
    }
    return retc;
  }
  
  /**
   * This method returns Drawable from Online resource, and stores a copy of the image into private internal storage, depending on the parameter 'downloadIfNotFound'.
   *
   * @param context - Activity context
   * @param FileName - filename of the requested image.
   * @param downloadIfNotFound - initiates save to the local storage
   * @return null in case of some problems, otherwise Drawable.
   */
  public static Drawable ReadDrawableFromContentServer(Context context, String FileName, boolean downloadIfNotFound) {
    Drawable retc = null;
    String urlPath = "empty";
    try {
      if (Net.isOnline(context)) {
        urlPath = GetContentServerUrlForImages(FileName);
        URL url = new URL(urlPath);        
        InputStream instream = url.openStream();
        if (instream!=null && downloadIfNotFound) {
          RemoveFileFromInternalFolder(context, FileName);
          // write the stream to a local file
          FileOutputStream outputStream = context.openFileOutput(FileName, Context.MODE_PRIVATE);
          int len = 0;
          byte[] buffer = new byte[8192];
          while ((len = instream.read(buffer, 0, buffer.length)) > 0) {
            outputStream.write(buffer, 0, len);
          }
          outputStream.flush();
          outputStream.close();          
        } 
        if (instream != null && downloadIfNotFound) {
          instream.close();
          instream = new FileInputStream(GetPathToInternalFile(context, FileName));
        }
        if (instream != null) {
          retc = Drawable.createFromStream(instream, "fromserver");
          instream.close();
        }
      }
    } catch (Exception ex) {
      Log.e(TAG, "ReadDrawableFromContentServer url=" + urlPath + " Error: " + ((ex.getMessage() == null) ? "null" : ex.getMessage()));
    }
    return retc;
  }
  
  /**
   * This method deletes a file from the external folder
   *
   * @param context - Activity context
   * @param fpath - path to the big file
   */
  public static boolean deleteFileFromExternalFolder(Context context, String fpath) {
    boolean retc = false;
    try {
      if (isExternalMediaAvailable()) {
        // Resolved by name in the app's external folder. An empty file there is already deleted by
        // the lookup and reported as false.
        File fileSource = getFileInExternalFolder(context, fpath);
        if (fileSource != null && fileSource.isFile()) {
          fileSource.delete();          
          retc = true;          
        } 
      }
    } catch (Exception ex) {
      Log.e(TAG, "deleteFileFromExternalFolder Source file my not exists at all. " + ex.getMessage());
    }
    return retc;
  }  
  
  /**
   * This method deletes a file from the Internal private folder
   *
   * @param context - Activity context
   * @param fpath - path to the big file
   */
  public static boolean deleteFileFromInternalFolder(Context context, String fpath) {
    boolean retc = false;
    try {
      if (context != null) {
        File fileSource = getFileInInternalFolder(context, fpath);
        if (fileSource != null && fileSource.isFile()) {
          fileSource.delete();          
          retc = true;          
        } 
      }
    } catch (Exception ex) {
      Log.e(TAG, "deleteFileFromInternalFolder Source file my not exists at all. " + ex.getMessage());
    }
    return retc;
  }
  
  /**
   * This method will copy a file from Asset folder to internal folder
   *
   * @param context - Activity context
   * @param FileName - path to the big file
   * @return true if the file was copied
   */
  @SuppressLint("WorldReadableFiles")
  public static boolean CopyFileFromAssetToInternalFolder(Context context, String FileName) {
    boolean retc = false;
    try {
      File file = context.getFileStreamPath(FileName);
      boolean exists = file.exists();
      // An existing internal copy is deleted first, so the result holds exactly the asset's bytes.
      if (exists) { 
        file.delete();
      }

      InputStream inputStream = context.getAssets().open(FileName);
      FileOutputStream outputStream = context.openFileOutput(FileName, Context.MODE_PRIVATE);

      byte[] buffer = new byte[8192];
      int length;
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
      }

      inputStream.close();
      outputStream.flush();
      outputStream.close();
      // Returns true only after the whole asset is copied. Any exception, such as a missing asset,
      // gives false.
      return true;
    } catch (Exception ex) {
      Log.w(TAG, "Source file my not exists at all. CopyFileFromAssetToInternalFolder=" + ex.getMessage());
    }
    return retc;
  }
  
  /**
   * This method will copy a file from external folder to internal folder
   *
   * @param context - Activity context
   * @param fpath - path to the big file
   */
  public static boolean CopyFileFromExternalToInternalFolder(Context context, String fpath) {
    boolean retc = false;
    try {
      if (isExternalMediaAvailable()) {
        // fpath is resolved by file name inside the app's external files folder. An empty source
        // is deleted there, and nothing is copied.
        File fileSource = getFileInExternalFolder(context, fpath);
        if (fileSource != null && fileSource.isFile()) {
          // The destination keeps the source's plain file name in the private files folder and
          // replaces any file of that name.
          File fileDest = context.getFileStreamPath(fileSource.getName());
          if (fileDest.exists())
            fileDest.delete();
          FileInputStream inputStream = new FileInputStream(fileSource);
          FileOutputStream outputStream = new FileOutputStream(fileDest);
          FileChannel inChannel = inputStream.getChannel();
          FileChannel outChannel = outputStream.getChannel();
          boolean copied = false;
          try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
            copied = true;
          } catch (Exception ex) {
            Log.e(TAG, "CopyFileFromExternalToInternalFolder " + ex.getMessage());
          }
          if (inChannel != null)
            inChannel.close();
          if (outChannel != null)
            outChannel.close();
          inputStream.close();
          outputStream.close();
          if (!copied)
            fileDest.delete();
          retc = copied;
        }
      } else {
        Log.w(TAG, "CopyFileFromExternalToInternalFolder: isExternalMediaAvailable() returned false");
      }
    } catch (Exception ex) {
      Log.e(TAG, "CopyFileFromExternalToInternalFolder Source file my not exists at all. " + ex.getMessage());
    }
    return retc;
  }  

  public static Bitmap ReadBitmapFrom(InputStream inputImage) { 
    Bitmap retc = null;
    try {
      // fixed 16K size to decode bitmap as Temp buffer
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      if (ALLOW_IMAGESIZE_OPTIMALIZATION) {
        options.inJustDecodeBounds = true;
        if (!inputImage.markSupported())
          inputImage = new BufferedInputStream(inputImage);
        inputImage.mark(Integer.MAX_VALUE);
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.decodeStream(inputImage, null, options);
        inputImage.reset();
        if (options.outHeight > IMAGESIZE_MAXSIZE || options.outWidth > IMAGESIZE_MAXSIZE) {
          Log.w("FileUtility", "Bitmap Stream image height=" + options.outHeight + " width=" + options.outWidth);
          options.inSampleSize = calculateBitmapInSampleSize(options);
        }
      }   
      options.inJustDecodeBounds = false;
      options.inTempStorage = new byte[16 * 1024];
      retc = BitmapFactory.decodeStream(inputImage, null, options);
    } catch (OutOfMemoryError e) {
      Log.e("FileUtility", "ReadBitmapFrom LOW Memory Error !");
    } catch (Exception e) {
      Log.e("ReadBitmapFrom", e.getMessage());
    }
    return retc;
  }

  public static Bitmap ReadBitmapFromFile(String FullPathName) {
    Bitmap retc = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      if (ALLOW_IMAGESIZE_OPTIMALIZATION) {
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth/outHeight and allocates no pixels. The decodeFile
        // call below does the real decode with the chosen inSampleSize.
        BitmapFactory.decodeFile(FullPathName, options);
        // Reset before the size test, so images within IMAGESIZE_MAXSIZE are decoded at full size.
        options.inSampleSize = 1;
        // Either side over the limit triggers downsampling. For example, 1000x2400 with the
        // default 1200 gets inSampleSize 2.
        if (options.outHeight > IMAGESIZE_MAXSIZE || options.outWidth > IMAGESIZE_MAXSIZE) {
          Log.w("FileUtility", "Image=" + FullPathName + " height=" + options.outHeight + " width=" + options.outWidth);
          options.inSampleSize = calculateBitmapInSampleSize(options);
        }
      }      
      // Must be cleared here, or the second decode would again return no bitmap and only fill in
      // the bounds.
      options.inJustDecodeBounds = false;
      options.inTempStorage = new byte[16 * 1024];
      retc = BitmapFactory.decodeFile(FullPathName, options);      
    } catch (OutOfMemoryError e) {
      Log.e("FileUtility", "ReadBitmapFromFile LOW Memory Error !");
    } catch (Exception e) {
      Log.e("ReadBitmapFromFile", e.getMessage());
    }
    return retc;
  }
  
  public static Drawable ReadDrawableFromFile(Context context, String FullPathName) {
    return ReadDrawableFromFile(context, FullPathName, 0, 0);
  }
  
  /**
   * This method reads a drawable from the FullPathName. GIF files are loaded as animations. If the bitmap does not fit
   * into memory, it is read again at half size when image size optimization is allowed.
   * @param context - Activity context
   * @param FullPathName - Full file path
   * @param minWidth - minimal image width for the visual component
   * @param minHeight - minimal image height for the visual component
   * @return Returns the drawable, or null if it can't be loaded
   */
  public static Drawable ReadDrawableFromFile(Context context, String FullPathName, int minWidth, int minHeight) {
    Drawable retc = null;
    Bitmap bmp = null;    
    File file = null;
    try {
      // GIF is detected by extension only. Such files become a GifAnimationDrawable; everything
      // else becomes a BitmapDrawable.
      if (isThisGifFile(FullPathName)) {
        try {
          retc = new GifAnimationDrawable(FullPathName);                 
        } catch (IOException e) { 
          Log.w("FileUtility", "ReadDrawableFromFile can't be loaded: " + FullPathName);
          retc = null;
        }        
      } else {
        file = new File(FullPathName);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = false;
        int scale = 1;  
        // The first attempt decodes at full size. Downsampling happens only in the
        // OutOfMemoryError handler below.
        o.inSampleSize = scale;
          FileInputStream fis = new FileInputStream(file);
          bmp = BitmapFactory.decodeStream(fis, null, o);
          fis.close();
        if (bmp != null) {
          retc = new BitmapDrawable(context.getResources(), bmp);
        } 
        if (retc == null) {
          Log.w("FileUtility", "ReadDrawableFromFile can't be loaded: " + FullPathName);          
        }
      }
    } catch (OutOfMemoryError e) {
      // Retry after OutOfMemoryError with inSampleSize 2 (half width and height, a quarter of the
      // pixels) when ALLOW_IMAGESIZE_OPTIMALIZATION is on. Otherwise the retry is again at full
      // size.
      try {
        System.gc();
        Log.w("FileUtility", "OutOfMemoryError at loading=" + FullPathName);
        int scale = 1;
        if (ALLOW_IMAGESIZE_OPTIMALIZATION) {
          scale = 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        FileInputStream fis = new FileInputStream(file);
        bmp = BitmapFactory.decodeStream(fis, null, o2);
        fis.close();
        if (bmp != null) {
          retc = new BitmapDrawable(context.getResources(), bmp);
        }
      } catch (Exception ex) {
        Log.w("FileUtility", "ReadDrawableFromFile inner exception: " + ex.getMessage());
      }
    } catch (Exception e) {
      Log.w("FileUtility", "ReadDrawableFromFile exception: " + e.getMessage());
    }
    return retc;
  }

 /**
  * This method returns the image size for the image file that is present either as resource, or asset, or as local file in private internal folder.
 * @param context - Activity context
 * @param FileName - the file name of the asset file, application resource file, or private internal file
 * @return - returns rect if the image found, otherwise Rect(0,0,0,0)
 */
public static Rect getImageSizeFor(Context context, String FileName) {
     // The Rect carries width in right and height in bottom, with left and top always 0. All four
     // stay 0 when the image isn't found or can't be read.
     Rect retc = new Rect(0,0,0,0);
     if (FileName != null) {
       try {
         // Search order: internal file, then drawable resource, then asset. An internal match
         // returns here even if its size can't be read.
         if (isFileInInternalFolder(context, FileName)) {
           File file = getFileInInternalFolder(context, FileName);
           if (file != null) {
             FileInputStream fis =  new FileInputStream(file);
             if (fis != null) {                 
                 getImageSizeFrom(fis, retc);
             }
             return retc;
           }  
         } 
         int resID = getResourceIdForFile(context, FileName);
         if (resID != 0) {
           InputStream fis = context.getResources().openRawResource(resID);
           Drawable drawableReturn = ReadDrawableFrom(context, fis, 0, 0, false);
           if (drawableReturn != null) {                         
             // Drawables without an intrinsic size report a non-positive value, which leaves that
             // field at 0.
             if (drawableReturn.getIntrinsicHeight()>0)
               retc.bottom = drawableReturn.getIntrinsicHeight();
             if (drawableReturn.getIntrinsicWidth()>0)
               retc.right = drawableReturn.getIntrinsicWidth();
           }
         } else {
           // A missing asset throws, which is caught below; the Rect then stays zero.
           InputStream fis = context.getAssets().open(FileName);
           if (fis != null) {                 
               getImageSizeFrom(fis, retc);
           }           
         }
       } catch (OutOfMemoryError e) {
         Log.e("FileUtility", "getImageSizeFor LOW Memory Error !");
       }
       catch (Exception e) {
         Log.e("FileUtility", "getImageSizeFor: "+e.getMessage());
       }
     }    
     return retc;
   }

 /**
  * This method reads the bitmap size from stream and closes the stream
 * @param fis
 * @param rect
 * @return true if the size could be read
 */
protected static boolean getImageSizeFrom(InputStream fis, Rect rect) {
     boolean retc = false;
     if (fis != null) {
     try {        
             BitmapFactory.Options o = new BitmapFactory.Options();
             // Bounds-only decode: fills outWidth/outHeight without allocating pixels.
             o.inJustDecodeBounds = true;
             BitmapFactory.decodeStream(fis, null, o);
             // outHeight is not positive when the header can't be decoded. A failed read therefore
             // leaves the Rect unchanged and returns false.
             if (o.outHeight>0) {                 
                 rect.right = o.outWidth;
                 rect.bottom = o.outHeight;
                 retc = true;
             }
         // The stream is closed here on the normal path, so callers must not read it afterwards.
         fis.close();        
     } catch (OutOfMemoryError e) {
         Log.e("FileUtility", "getImageSizeFrom LOW Memory Error !");
       } catch (Exception ex) {
         Log.e("FileUtility", "getImageSizeFrom: "+ex.getMessage());
     }
     }
     return retc;
 }  
  
  /**
   * This method returns InputStream file content optimized for the visual components. 
   * @param context - Activity context
   * @param fis - InputStream of the file with image
   * @return - Drawable component.
   */
  public static Drawable ReadDrawableFrom(Context context, InputStream fis) {
    return ReadDrawableFrom(context, fis, 0, 0);
  }

  public static Drawable ReadDrawableFrom(Context context, InputStream fis, int minWidth, int minHeight) {
    return ReadDrawableFrom(context, fis, minWidth, minHeight, false);
  }

  public static Drawable ReadDrawableFrom(Context context, InputStream fis, int minWidth, int minHeight, boolean GIF) {
    Drawable retc = null;
    int scale = 1;
    try {
      if (GIF && fis != null) {
        try {
          retc = new GifAnimationDrawable(fis);
        } catch (IOException e) {
          Log.w("FileUtility", "ReadDrawableFrom GIF can't be loaded");
          retc = null;
        }
      } else {
        scale = 1;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // the bounds decode reads the stream, so it is rewound for the decodes below
        fis.mark(Integer.MAX_VALUE);
        Bitmap bmp = BitmapFactory.decodeStream(fis, null, o);
        fis.reset();
        try { 
          retc = Drawable.createFromStream(fis, "scrimg");
        } catch (OutOfMemoryError e) {
          retc = null;
          // try to load optimized
          System.gc();
          Log.w("FileUtility", "OutOfMemoryError at loading image stream");
          if (ALLOW_IMAGESIZE_OPTIMALIZATION) {
            scale = calculateBitmapInSampleSize(o);
            if (scale<2)
              scale = 2;
          }
        }
        if (retc == null) {
          BitmapFactory.Options o2 = new BitmapFactory.Options();
          o2.inSampleSize = scale;
          fis.reset();
          bmp = BitmapFactory.decodeStream(fis, null, o2);
          if (bmp != null) {
            retc = new BitmapDrawable(context.getResources(), bmp);
          } 
        }
        fis.close();
      }
    } catch (OutOfMemoryError e) {
      Log.e("FileUtility", "ReadDrawableFrom LOW Memory Error !");
    } catch (Exception e) {
      Log.e("FileUtility", "ReadDrawableFrom: " + e.getMessage());
    }
    return retc;
  }

  /**
   * Method used to calculate the image sampleSize so that the larger side fits into IMAGESIZE_MAXSIZE.
   * 
   * @param options - decoded bounds of the image
   * @return sample size for BitmapFactory.Options.inSampleSize
   */
  public static int calculateBitmapInSampleSize(BitmapFactory.Options options) {
    // Raw height and width of image
    final float height = (float) options.outHeight;
    final float width = (float) options.outWidth;
    int inSampleSize = 1;

    // Both sides are divided by the same factor, mult = longest side / IMAGESIZE_MAXSIZE, so the
    // two ratios below always come out as round(mult). Example with the default 1200: a 3000x2000
    // image gives mult 2.5, reqHeight 1200 and reqWidth 800. Both ratios are round(2.5) = 3, so
    // inSampleSize is 3.
    float maxWidth = (height > width) ? height : width;
    
    float mult = maxWidth / IMAGESIZE_MAXSIZE;

    float reqHeight = height / mult;
    float reqWidth = width / mult;

    // Zero bounds, as left by a failed header decode, make mult 0 and give 0/0 = NaN here. NaN
    // fails this test, so the result stays 1 and the image is decoded at full size.
    if (reqHeight > 0 && reqWidth > 0) {
      // For positive sizes, height > reqHeight holds exactly when mult > 1, so sampling starts
      // only above IMAGESIZE_MAXSIZE. Because of rounding, a longest side from 1201 to 1799 still
      // yields 1, and 1800 yields 2.
      if (mult > 1 || height > reqHeight || width > reqWidth) {
        // Calculate ratios of height and width to requested height and width
        final int heightRatio = Math.round(height / reqHeight);
        final int widthRatio = Math.round(width / reqWidth);

        // Choose the smallest ratio as inSampleSize value
        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
      }
    }
    return inSampleSize;
  }

  public static String ReadAssetFileToString(Context context, String fname) {
    StringBuffer data = new StringBuffer();
    try {
      // A null context or a name shorter than 3 characters returns "" without reading.
      if (context != null && fname != null && fname.length() >= 3) {
        InputStream inputStream = context.getAssets().open(fname);        
        InputStreamReader reader = new InputStreamReader(inputStream, UTF8);
        char[] buffer = new char[8192];
        int length;
        while ((length = reader.read(buffer)) > 0) {
          data.append(buffer, 0, length);
        }
        reader.close();
      } else {
        Log.w(TAG, "Invalid call for ReadAssetFileToString");
        return "";
      }
    } catch (Exception ex) {
      Log.w(TAG, "ReadAssetFileToString=" + ex.getMessage());
    }
    return data.toString();
  }

  /**
   * This method tries to load image file from the local folders, then from the content server. If file is not found, returns null.
   * @param context - this parameter must be supplied from the activity.
   * @param FileName - You can provide here the filename only, or the full path part + filename
   * @return an ImageView reference with the loaded image, if the file can be loaded, otherwise null.
   */
  public static ImageView LoadImageFile(Context context, String FileName) {
    return LoadImageFile(context, FileName, false);
  }

  /**
   * This method tries to load image file from the local folders (internal, resources, assets, external), then from the
   * content server. The flag 'downloadIfNotFound' specifies if the remote image is stored into the phone for later use.
   * If file is not found, returns null.
   * @param context - this parameter must be supplied from the activity.
   * @param FileName - You can provide here the filename only, or the full path part + filename
   * @param downloadIfNotFound - For external or remote sources, set this flag true. For local, i sets false.
   * @return an ImageView reference with the loaded image, if the file can be loaded, otherwise null.
   */
  public static ImageView LoadImageFile(Context context, String FileName, boolean downloadIfNotFound) {
    ImageView imViewReturn = null;
    
    try {
      // A) local file in private folder?
      if (FileName != null && FileName.length() >= 4 && isThisImageFile(FileName)) {        
        imViewReturn = LoadImageFileFromLocalFolders(context, FileName);

        // B) do we have instruction to read the remote location image? 
        if (imViewReturn == null) {          
          // downloadIfNotFound stores the remote image in the private folder, so later calls find
          // it locally.
          Bitmap bitmap = ReadBitmapFromContentServer(context, FileName, downloadIfNotFound);
          if (bitmap != null) {            
            ImageView imView = new ImageView(context);
            imView.setScaleType(ImageView.ScaleType.FIT_XY);
            imView.setImageBitmap(bitmap);
            imViewReturn = imView;            
          }
        }
      } else {
        Log.e("LoadImageFile", "Param error for " + FileName);
      }
    } catch (Exception ex) {
      Log.e("LoadImageFile", "Error: " + ex);
    }
    return imViewReturn;
  }  

  /**
   * This method tries to load image file from a) internal folder, b) application resources, c) assets, d) external
   * folder. If file is not found, returns null.
   * @param context - this parameter must be supplied from the activity.
   * @param FileName - You can provide here the filename only, or the full path part + filename
   * @return an ImageView reference with the loaded image, if the file can be loaded, otherwise null.
   */
  public static ImageView LoadImageFileFromLocalFolders(Context context, String FileName) {
    try {
      // Preconditions: a context, a name of at least 4 characters, and an image extension.
      // Otherwise the call logs and returns null.
      if (context == null || FileName == null || FileName.length() < 4 || !isThisImageFile(FileName)) {
        Log.e("FileUtility:LoadImageFileFromLocalFolders", "Param error");
        return null;
      }
      ImageView imView = new ImageView(context);
      imView.setScaleType(ImageView.ScaleType.FIT_XY);
      // A) local file in private folder?
      if (isFileInInternalFolder(context, FileName)) {
        Drawable bitmap = ReadDrawableFromFile(context, GetPathToInternalFile(context, FileName));
        if (bitmap != null) {
          imView.setImageDrawable(bitmap);
          return imView;          
        }
      } 

      int resID = getResourceIdForFile(context, FileName);
      if (resID>0) {
        // Resources are set by ID, so the ImageView loads and scales them itself.
        imView.setImageResource(resID);
        return imView;
      }
      // B) or maybe it's asset?
      if (isFileInAssetFolder(context, FileName)) {
        Drawable bitmap = ReadDrawableFrom(context, context.getAssets().open(FileName));
        if (bitmap != null) {
          imView.setImageDrawable(bitmap);          
          return imView;
        }
      }
      if (SEARCH_IN_EXTERNAL_FOLDERS) {
        // let's try to read file form the external folders?
        if (isExternalMediaAvailable() && isFileInExternalFolder(context, FileName)) {
          FileInputStream extStream = new FileInputStream(GetPathToExternalFile(context, FileName));
          Bitmap bitmap = ReadBitmapFrom(extStream);
          extStream.close();
          if (bitmap != null) {
          imView.setImageBitmap(bitmap);          
          return imView;
          }
        }
      }
    } catch (Exception ex) {      
      Log.e(TAG, "LoadImageFileFromLocalFolders", ex);
    }
    return null;
  }  

  
  public static Drawable LoadDrawableFromLocalFolders(Context context,String FileName) {
    return LoadDrawableFromLocalFolders(context, FileName, 0, 0);
  }
    
  
  public static Drawable LoadDrawableFromLocalFolders(Context context,String FileName, int minWidth, int minHeight) {
  Drawable drawableReturn = null;
    
    try {
      if (context == null || FileName == null || FileName.length() < 4 || !isThisImageFile(FileName)) {
        Log.w(TAG, "LoadDrawableFromLocalFolders Param error. FileName is empty or invalid.");
        return null;
      }
      // local file in private folder?  
      
      if (isFileInInternalFolder(context, FileName)) {
        drawableReturn = ReadDrawableFromFile(context, GetPathToInternalFile(context, FileName), minWidth, minHeight);
        if (drawableReturn != null) {
          return drawableReturn;          
        }
      } 
         
      // The GIF flag is passed down so that resource and asset GIFs load as animations.
      boolean isGIF = isThisGifFile(FileName);      
      int resID = getResourceIdForFile(context, FileName);
      if (resID != 0) {        
        InputStream fis = context.getResources().openRawResource(resID);
        drawableReturn = ReadDrawableFrom(context, fis, minWidth, minHeight, isGIF);
        if (drawableReturn != null) {          
          return drawableReturn;          
        }
      }
      // or maybe it's asset?
      if (isFileInAssetFolder(context, FileName)) {        
        drawableReturn = ReadDrawableFrom(context, context.getAssets().open(FileName), minWidth, minHeight, isGIF);
        return drawableReturn;        
      }
      if (SEARCH_IN_EXTERNAL_FOLDERS) {
        // let's try to read file form the external folders?
        if (isExternalMediaAvailable() && isFileInExternalFolder(context, FileName)) {    
          FileInputStream extStream = new FileInputStream(GetPathToExternalFile(context, FileName));
          Bitmap bitmap = ReadBitmapFrom(extStream);
          extStream.close();
          if (bitmap != null) {
            drawableReturn = new BitmapDrawable(context.getResources(), bitmap);            
            return drawableReturn;
          }
        }
      }
    } catch (OutOfMemoryError e) {      
      Log.e(TAG, "LoadDrawableFromLocalFolders LOW Memory Error ! "+FileName);
    } catch (Exception ex) {      
      Log.e("LoadDrawableFromLocalFolders", "Error: " + ex);
    }
    return drawableReturn; 
  }
  
 
  public static String ReadTempFileToString(Context context, String fname) {
    StringBuffer data = new StringBuffer();
    try {
      if (context != null && fname != null && fname.length() >= 3) {
        // fname is resolved inside the cache folder, matching the bare names SaveStringToTempFile
        // returns.
        File source = new File(context.getCacheDir(), fname);
        // The limit is 2 * 1000000 = 2,000,000 bytes. A missing file also has length 0, so it
        // returns "" just like an empty one.
        if (source.length() == 0 || source.length() > 2 * 1000000) { // limit 2MB
          Log.e(TAG, "ReadTempFileToString zero or too large file size (limit 2MB): " + source.length());
          return "";
        }
        FileReader fr = new FileReader(source);
        BufferedReader br = new BufferedReader(fr);
        char[] buffer = new char[8 * 1024];
        int len = 0;
        while ((len = br.read(buffer, 0, buffer.length)) != -1) {
          data.append(new String(buffer, 0, len));
        }
        br.close();
        fr.close();
        return data.toString();
      } else {
        Log.e(TAG, "Invalid call for ReadTempFileToString");
        return "";
      }
    } catch (OutOfMemoryError e) {     
      Log.e("FileUtility", "ReadTempFileToString LOW Memory Error !");
    } catch (Exception ex) {
      Log.w(TAG, "ReadStringToTempFile=" + ex.getMessage());
    }
    return "";
  }

  public static String SaveStringToTempFile(Context context, String data) {
    String fname = "";
    try {      
      if (context != null && data != null) {        
        // createTempFile picks a new unique name starting with "wds" and ending in ".tmp" inside
        // the cache folder, so earlier temp files are never overwritten.
        File file = File.createTempFile("wds", ".tmp", context.getCacheDir());
        FileWriter fw = new FileWriter(file);
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(data);
        bw.close();
        fw.close();
        // Only the bare name is returned. Pass it to ReadTempFileToString or DeleteTempFile, which
        // resolve it against getCacheDir(). An empty result means failure.
        fname = file.getName();
      } else {
        Log.w(TAG, "Invalid call for SaveStringToTempFile");
        return "";
      }
    } catch (Exception ex) {
      Log.e(TAG, "SaveStringToTempFile=" + ex.getMessage());
    }
    return fname;
  }

  public static void DeleteTempFile(Context context, String fname) {
    try {
      if (context != null && fname != null) {
        File source = new File(context.getCacheDir(), fname);
        source.delete();
      } else {
        Log.w(TAG, "Invalid call for DeleteTempFile");
        return;
      }
    } catch (Exception ex) {
      Log.e(TAG, "DeleteTempFile=" + ex.getMessage());
    }
  }
  
  /**
   * This method clears all temp files from the application temp folder.
   * @param context
   */
  public static void ClearTempFolder(Context context) {
    try {
      File dir = context.getCacheDir();
      // Removes everything inside the cache folder, including files from SaveStringToTempFile. The
      // folder itself stays.
      clearFolderFor(dir);
    } catch (Exception ex) {
      Log.e(TAG, "ClearTempFolder="+ex.getMessage());
    }
  }

  
  public static void clearFolderFor(File dir) {    
    if (dir != null && dir.isDirectory()) {
      try {
        // Depth-first: a child folder is emptied before its own delete, since File.delete() fails
        // on a non-empty directory. If listFiles() returns null, the loop throws, and the
        // exception is logged.
        for (File child : dir.listFiles()) {
          
          if (child.isDirectory()) {
                  clearFolderFor(child);
              }
  
              child.delete();
          }         
          
      } catch (Exception e) {
          Log.e(TAG, String.format("Failed to clean folder, error %s", e.getMessage()));
      }
  }
  }

  /**
   * This method will unzip the local file to the internal folder filder. We assume that the source zip file is located in external folder.
   * @param context Android.content.Context
   * @param zipfile full path to the zip file located in external folder
   * @param deleteZip set true to removed the zip after unzip.
   * @return true if the file is unzip to internal folder, or false if not.
   */
  public static boolean unzipToInternalFolder(Context context, String zipfile, boolean deleteZip) {        
      boolean retc = false;
      try {
        
          // zipfile is looked up by name inside the app's external files folder. An empty zip
          // there is deleted by that lookup, and false is returned.
          File fSource = getFileInExternalFolder(context, zipfile);
          if (fSource != null && fSource.exists()) {
              FileInputStream fin = new FileInputStream(fSource);
              ZipInputStream zin = new ZipInputStream(fin);
              ZipEntry ze;              
              try {
              while ((ze = zin.getNextEntry()) != null) {
                // Entry paths are cut to the name StringUtility.getFilenameFrom returns, so all
                // files land directly in the private files folder. A later entry with the same
                // name replaces an earlier one.
                String fname = StringUtility.getFilenameFrom(ze.getName());
                Log.i("FileUtility", "Unzipping: "+fname);
                  if (ze.isDirectory()) { 
                    dirCheckerInInternal(context, fname);
                  } else {
                    FileOutputStream fout = new FileOutputStream(GetPathToInternalFile(context, fname));                    
                    try {
                    byte[] buffer = new byte[2048];
                    int count;
                    while ((count = zin.read(buffer)) != -1) {
                      fout.write(buffer, 0, count);
                    }
                    // Each entry is closed before getNextEntry moves to the next one.
                    zin.closeEntry();
                    } finally {
                    fout.close();                    
                  }
              }        
              }
              } finally {
              zin.close();
              }
              // The zip is deleted only after every entry has been written.
              if (deleteZip == true)
                fSource.delete();     
              return true;
          } 
      } catch (Exception e) {
          Log.e("FileUtility", "unzipToInternalFolder "+e);
      }
      return retc;
  } 
  
  private static void dirCheckerInInternal(Context context, String dir) {
    File f = new File(GetPathToInternalFile(context, dir));
      // Creates the folder only when it isn't already a directory; mkdirs also creates missing
      // parents.
      if (!f.isDirectory()) {
          f.mkdirs();
      }
  }
  
  public void setDatabaseDatapath(String pathFormatString) {
    // Writes the static pattern shared by all instances and all static callers. It needs two %s
    // slots: package name, then file name.
    DATABASE_DATAPATH = pathFormatString;
  }

  public String getDatabaseDatapath() {
    return DATABASE_DATAPATH;
  }

  /**
   * Method you can use to set the Content Server URL
   * @param contentServerURL
   */
  public void setContentServerURL(String contentServerURL) {
    // Writes the static field, so the change applies process-wide, not just to this instance.
    ContentServerURL = contentServerURL;
  }
  
  /**
   * Method you can use to get the Content Server URL
   */
  public String getContentServerURL() {
    return ContentServerURL;
  }
}
