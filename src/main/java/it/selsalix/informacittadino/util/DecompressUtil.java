package it.selsalix.informacittadino.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip stream under a folder, creating sub-folders.
 */
public class DecompressUtil
{
    private final InputStream zip;
    private final File folder;

    public DecompressUtil(InputStream zip, String folder)
    {
        this.zip = zip;
        this.folder = new File(folder);
    }

    public void unzip() throws IOException
    {
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(zip);
        try
        {
            ZipEntry entry = in.getNextEntry();
            // ZipInputStream reads a stream that is not a zip as one without entries.
            if (entry == null)
                throw new IOException("Not a zip archive, or an empty one");
            for (; entry != null; entry = in.getNextEntry())
            {
                File target = new File(folder, entry.getName());
                // An entry naming a path outside the folder ("../x") is refused.
                if (!target.getCanonicalPath().startsWith(root))
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                if (entry.isDirectory())
                {
                    mkdirs(target);
                    continue;
                }
                mkdirs(target.getParentFile());
                OutputStream out = new FileOutputStream(target);
                try
                {
                    IOUtils.copy(in, out);
                }
                finally
                {
                    out.close();
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    private static void mkdirs(File dir) throws IOException
    {
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
    }
}
