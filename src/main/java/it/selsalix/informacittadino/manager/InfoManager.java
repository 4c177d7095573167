package it.selsalix.informacittadino.manager;

import android.content.Context;

import it.selsalix.informacittadino.settings.Settings;
import it.selsalix.informacittadino.task.DownloadFileAsyncTask;
import it.selsalix.informacittadino.util.DecompressUtil;
import it.selsalix.informacittadino.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the info archive extracted under <external cache dir>/info. The "info_archive_version"
 * setting records which server version is there.
 */
public class InfoManager
{
    private static final String MAIN_FOLDER_NAME = "/info";

    private final Context context;
    private final Settings settings;

    public InfoManager(Context context, Settings settings)
    {
        this.context = context;
        this.settings = settings;
    }


    /**
     * If the local version of the archive is the same as the one given to the application from server side
     *
     * @return true if the local archive version matches the server one
     */
    public boolean hasLatestVersion()
    {
        int currentVersion;
        try
        {
            // "info_json" holds the server descriptor with "version" and "url". If it is missing
            // or malformed, this counts as out of date. The -1 default stands for no archive
            // extracted yet.
            JSONObject infoJson = new JSONObject(settings.getString("info_json"));
            currentVersion = infoJson.getInt("version");
            return settings.getInt("info_archive_version", -1) == currentVersion;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Downloads and extract the info archive
     *
     * @param listener the method to manage the result of the async task
     */
    public void downloadLatestArchive(final OnGetLatestInfoArchiveListener listener)
    {
        try
        {
            JSONObject infoJson = new JSONObject(settings.getString("info_json"));
            String zipUrl = infoJson.getString("url");

            // Read before the download starts, so the version stored later is the one that was
            // downloaded, even if "info_json" changes meanwhile.
            final int version = infoJson.getInt("version");

            final String mainFolder = ResourceUtil.getExternalCacheDir(context) + MAIN_FOLDER_NAME;
            // mkdir creates only the last path level. The external cache dir itself must already
            // exist.
            createFolder(mainFolder);

            String zipFileName = settings.getString("infoJsonFilename");
            // The zip is saved in the cache root, outside the folder it is extracted into.
            String path = ResourceUtil.getExternalCacheDir(context) + "/" + zipFileName + ".zip";
            new DownloadFileAsyncTask(path, new DownloadFileAsyncTask.FileDownloadListener()
            {
                @Override
                public void onFileDownloadDone(File downloadedFile)
                {
                    try
                    {
                        DecompressUtil decompressUtil = new DecompressUtil(new FileInputStream(downloadedFile),
                                mainFolder);

                        decompressUtil.unzip();

                        // The version is saved only after unzip and index parsing both succeed. A
                        // failed extraction leaves hasLatestVersion false, so the next call
                        // downloads again.
                        JSONObject indexJson = loadIndexFile();
                        settings.setInt("info_archive_version", version);
                        listener.onDownloadAndExtractSuccess(indexJson);

                    }
                    catch (IOException | JSONException | NullPointerException e)
                    {
                        e.printStackTrace();
                        listener.onDownloadAndExtractFailure();
                    }
                }
            }).execute(settings.getString("websiteUrl") + "/" + zipUrl);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            listener.onDownloadAndExtractFailure();
        }
    }

    /**
     * Load the index file information archive and return is as a json
     *
     * @return the json containing all info archive data
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject loadIndexFile() throws IOException, JSONException
    {
        // index.json must be at the root of the extracted archive.
        String indexFilePath = ResourceUtil.getExternalCacheDir(context) + MAIN_FOLDER_NAME + "/index.json";

        String jsonTxt = FileUtils.readFileToString(new File(indexFilePath));
        return new JSONObject(jsonTxt);
    }

    /**
     * Creates a new folder
     *
     * @param path the folder path
     */
    private void createFolder(String path)
    {

        File folder = new File(path);
        folder.mkdir();
    }


    public interface OnGetLatestInfoArchiveListener
    {
        void onDownloadAndExtractSuccess(JSONObject indexJson);

        void onDownloadAndExtractFailure();
    }
}
