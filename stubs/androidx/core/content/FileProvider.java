/*
 * Maps a file under a declared files or cache root to a content URI; the provider's operations
 * return fixed values.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for AndroidX's FileProvider (AndroidX is not served here): the provider the manifest
 * declares, and getUriForFile, which maps a file under one of the provider's declared
 * files-path or cache-path roots to content://authority/name/path.
 */
public class FileProvider extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser xml = info == null ? null : info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        if (xml == null) {
            throw new IllegalArgumentException("no FileProvider paths for " + authority);
        }
        try (xml) {
            String path = file.getCanonicalPath();
            for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                // Only files-path and cache-path roots are read in this stub, and the first match
                // wins; AndroidX also maps root and external paths and picks the longest matching
                // root.
                File base = "files-path".equals(xml.getName()) ? context.getFilesDir()
                        : "cache-path".equals(xml.getName()) ? context.getCacheDir() : null;
                if (base == null) continue;
                String root = new File(base, xml.getAttributeValue(null, "path")).getCanonicalPath();
                if (path.startsWith(root + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(xml.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("cannot map " + file, e);
        }
        throw new IllegalArgumentException("not under a declared path: " + file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
