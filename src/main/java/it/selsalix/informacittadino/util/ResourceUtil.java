/*
 * Looks up app resources by their name at runtime, and picks a writable cache directory.
 */
package it.selsalix.informacittadino.util;

import android.content.Context;

import java.io.File;

public class ResourceUtil {

    public static String getString(Context ctx, String id) {
        return ctx.getString(getResourceByName(ctx, id, "string"));
    }

    public static int getResourceByName(Context ctx, String id, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(id, type, ctx.getPackageName());
    }

    public static String getExternalCacheDir(Context ctx)
    {
        File parentDir = ctx.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, so internal storage is
        // used instead.
        if(parentDir == null)
        {
            // fallback option
            parentDir = ctx.getFilesDir();
        }

        String cacheDir = parentDir.getPath();

        File dir = new File(cacheDir);
        if(!dir.exists())
        {
            dir.mkdirs();
        }

        return cacheDir;
    }
}
