/*
 * A ContentProvider that gives other processes read-write access to one file in the app's files
 * directory. insert and query return null, delete and update return 0, and getType only recognises
 * ".txt". openFile resolves the URI path under the files directory and rejects it unless the file
 * exists, the path ends in "tgid_file.txt" and it contains no "/../". It then asks
 * LoginErrors.isPackageAllowed about the caller's package before opening the file. onCreate stores
 * the Context that openFile later uses.
 */
package com.login.nativesso.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.login.nativesso.exception.ServerException;
import com.login.nativesso.config.Logger;
import com.login.nativesso.config.LoginErrors;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class TgidSaver extends ContentProvider {
    /**
     * Maps a file extension to a MIME type. It is filled once in the static block and holds only
     * ".txt".
     */
    private static final HashMap<String, String> mimeTypes;
    private Context context;

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    static {
        HashMap<String, String> hashMap = new HashMap<>();
        mimeTypes = hashMap;
        hashMap.put(".txt", "text/plain");
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        String uriString = uri.toString();
        // Matches on the end of the whole URI string, so ".../tgid_file.txt" gives "text/plain"
        // and anything else gives null.
        for (String extension : mimeTypes.keySet()) {
            if (uriString.endsWith(extension)) {
                return mimeTypes.get(extension);
            }
        }
        return null;
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        Context context = getContext();
        this.context = context;
        new File(context.getFilesDir(), "tgid_file.txt");
        return true;
    }

    @Override // android.content.ContentProvider
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uid of the process making this binder call; getNameForUid turns it into the package
        // or shared-user name that the allow check tests.
        int callingUid = Binder.getCallingUid();
        String nameForUid = this.context.getPackageManager().getNameForUid(callingUid);
        File file = new File(getContext().getFilesDir(), uri.getPath());
        Logger.log("Tgid binder Package: " + nameForUid);
        Logger.log("Tgid Owner Package: " + this.context.getPackageName());
        // These path checks run before the caller check. For example, "/tgid_file.txt" passes,
        // "/a/../tgid_file.txt" fails on "/../", and "/other.txt" fails the suffix check.
        if (!file.exists() || !uri.getPath().endsWith("tgid_file.txt") || uri.getPath().contains("/../")) {
            throw new FileNotFoundException(uri.getPath());
        }
        if (LoginErrors.isPackageAllowed(this.context, nameForUid)) {
            // 805306368 = ParcelFileDescriptor.MODE_READ_WRITE
            return ParcelFileDescriptor.open(file, 805306368);
        }
        // A caller whose package is not allowed gets a ServerException with "SERVER_ERROR" instead
        // of a descriptor.
        throw new ServerException("SERVER_ERROR");
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Logger.log("Needs Update " + uri);
        return 0;
    }
}
