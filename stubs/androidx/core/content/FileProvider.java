package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for AndroidX's FileProvider (AndroidX is not served here): only getUriForFile, for
 * files under the app's files or cache directory, as content://authority/files/... or
 * content://authority/cache/...
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            String[][] roots = {
                {"files", context.getFilesDir().getCanonicalPath()},
                {"cache", context.getCacheDir().getCanonicalPath()},
            };
            for (String[] root : roots) {
                if (path.startsWith(root[1] + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(root[0]).appendEncodedPath(Uri.encode(path.substring(root[1].length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("no canonical path: " + file, e);
        }
        throw new IllegalArgumentException("not under the files or cache directory: " + file);
    }
}
