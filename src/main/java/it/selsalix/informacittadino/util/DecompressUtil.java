package it.selsalix.informacittadino.util;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
        try (ZipInputStream in = new ZipInputStream(zip))
        {
            ZipEntry entry = in.getNextEntry();
            // ZipInputStream reads a stream that is not a zip as one without entries.
            if (entry == null)
                throw new IOException("Not a zip archive, or an empty one");
            for (; entry != null; entry = in.getNextEntry())
            {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory())
                    FileUtils.forceMkdir(target);
                else
                    FileUtils.copyToFile(in, target);
            }
        }
    }
}
