/*
 * Downloads files over HTTP and saves them into MediaStore, with small helpers for free space,
 * file names and MIME types. getSavedFileURI drives the flow: getBytes fetches the raw bytes,
 * EncryptionUtils.decrypt XORs them in place with a repeating key, and Utils.decompress expands
 * them. The result is then written to a pending MediaStore entry whose collection follows the
 * folder name, and the four getSaved*URI wrappers only pick that folder. Failures are logged
 * through Utils.show and reported as null or -1 rather than thrown.
 */
package com.zalnotor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileUtils {

    /**
     * Blocks until the whole response body is read and returns null on any failure; disconnect
     * runs in finally whether or not the read succeeded, and an error from it is logged rather
     * than thrown.
     */
    public static final byte[] getBytes(final String urlString) {
        //Don't call this on main thread
        byte[] bytes = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            bytes = ByteStreams.toByteArray(inputStream);
        } catch (Exception e) {
            Utils.show(e);
        } finally {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                Utils.show(e);
            }
        }
        return bytes;
    }

    /**
     * Returns -1 when the directory cannot be resolved or queried. From API 29 it measures the
     * app's internal files directory; below that, the app-specific external files directory.
     */
    public static long getExternalAvailableSpaceInBytes(Context context) {
        long freeSpace = -1;
        try {
            File file=null;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                file = contextWrapper.getFilesDir();
            }else {
                file = context.getExternalFilesDir(null);
            }
            StatFs stat = new StatFs(file.getPath());
            // Both factors are widened to long before multiplying: 1,000,000 blocks of 4096 bytes
            // give 4,096,000,000, which is beyond the int range.
            freeSpace = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        } catch (Exception e) {
            Utils.show(e);
        }
        return freeSpace;
    }


    public static long getExternalAvailableSpaceInMB(Context context) {
        // Divides by 2^20; integer division turns the -1 failure value into 0, so a caller sees 0
        // MB rather than a negative number.
        return getExternalAvailableSpaceInBytes(context) / 1048576L;
    }


    public static String getFileName(String url) {
        String fileName = null;
        try {
            // Keeps the text after the last slash; with no slash, lastIndexOf gives -1, so the
            // whole string is returned. A null url is caught and gives null.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            Utils.show(e);
        }
        return fileName;
    }

    public static String getMimeType(String url) {
        String type = null;
        try {
            // Cuts from the last dot so only the extension is passed on, e.g. "a/b/song.mp3"
            // becomes ".mp3" and then "mp3"; a url without a dot makes substring(-1) throw, which
            // is caught and yields null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url.substring(url.lastIndexOf(".")));
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
            Utils.show(e);
        }
        return type;
    }

    public static Uri getSavedAudioURI(Context context, String url) {
        return getSavedFileURI(context, url, Environment.DIRECTORY_MUSIC);
    }

    public static Uri getSavedDocumentURI(Context context, String url) {
        return getSavedFileURI(context, url, Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * FOLDER must equal, ignoring case, one of the four Environment directory names handled below;
     * any other value inserts nothing and returns null after the download has already happened.
     * The entry is created with IS_PENDING set, so it stays hidden from other apps until its bytes
     * are written.
     */
    public static Uri getSavedFileURI(Context context, String url, String FOLDER) {
        //Use myAsyncTask at main thread to run this method
        Uri uri = null;
        try {
            byte[] encryptedBytes = getBytes(url);
            if (encryptedBytes == null)
                return uri;
            // decrypt changes encryptedBytes in place and returns the same array, which is then
            // decompressed.
            byte[] bytes = Utils.decompress(EncryptionUtils.decrypt(encryptedBytes));
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();

            if (Environment.DIRECTORY_PICTURES.equalsIgnoreCase(FOLDER)) {
                contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, FOLDER);
                contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, true);
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, getMimeType(url));
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, getFileName(url));
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else if (Environment.DIRECTORY_MUSIC.equalsIgnoreCase(FOLDER)) {
                contentValues.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, FOLDER);
                contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING, true);
                contentValues.put(MediaStore.Audio.AudioColumns.MIME_TYPE, getMimeType(url));
                contentValues.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, getFileName(url));
                uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else if (Environment.DIRECTORY_MOVIES.equalsIgnoreCase(FOLDER)) {
                contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, FOLDER);
                contentValues.put(MediaStore.Video.VideoColumns.IS_PENDING, true);
                contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, getMimeType(url));
                contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, getFileName(url));
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else if (Environment.DIRECTORY_DOCUMENTS.equalsIgnoreCase(FOLDER)) {
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, FOLDER);
                contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, true);
                contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, getMimeType(url));
                contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, getFileName(url));
                uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
            }
            // IS_PENDING is cleared only after the write completes; the update re-sends the same
            // ContentValues with the flag flipped, which publishes the finished file.
            if (uri != null) {
                try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                    outputStream.write(bytes);
                }
                if (Environment.DIRECTORY_PICTURES.equalsIgnoreCase(FOLDER)) {
                    contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, false);
                } else if (Environment.DIRECTORY_MUSIC.equalsIgnoreCase(FOLDER)) {
                    contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING, false);
                } else if (Environment.DIRECTORY_MOVIES.equalsIgnoreCase(FOLDER)) {
                    contentValues.put(MediaStore.Video.VideoColumns.IS_PENDING, false);
                } else if (Environment.DIRECTORY_DOCUMENTS.equalsIgnoreCase(FOLDER)) {
                    contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, false);
                }
                contentResolver.update(uri, contentValues, null, null);
            }
        } catch (Exception e) {
            Utils.show(e);
            // An entry that was inserted but not written is removed, and no uri is returned.
            if (uri != null) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception deleteException) {
                    Utils.show(deleteException);
                }
                uri = null;
            }
        }
        // Null when the download, the insert or any later step failed.
        return uri;
    }

    public static Uri getSavedImageURI(Context context, String url) {
        return getSavedFileURI(context, url, Environment.DIRECTORY_PICTURES);
    }

    public static Uri getSavedVideoURI(Context context, String url) {
        return getSavedFileURI(context, url, Environment.DIRECTORY_MOVIES);
    }

}
