/*
 * Downloads the URL passed as the first execute argument to a fixed path on a background thread,
 * publishing progress as percentage strings. When it finishes, the listener is called on the UI
 * thread. The file field carries the result from doInBackground to onPostExecute, and
 * doInBackground's own return value is always null. Any exception leaves file null, which is how
 * failure reaches the listener.
 */
package it.selsalix.informacittadino.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsyncTask extends AsyncTask<String, String, String> {

    private final static String TAG = DownloadFileAsyncTask.class.toString();

    private File file;
    private FileDownloadListener listener;
    private String downloadLocation;

    public DownloadFileAsyncTask(String downloadLocation, FileDownloadListener listener)
    {
        this.listener = listener;
        this.downloadLocation = downloadLocation;
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            // Only the first argument is used; any further URLs are ignored.
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = connection.getContentLength();
            Log.d(TAG, "Length of the file: " + lenghtOfFile);

            file = new File(downloadLocation);

            // download the file
            try (InputStream input = new BufferedInputStream(url.openStream());
                 FileOutputStream output = new FileOutputStream(file)) {
                Log.d(TAG, "file saved at " + file.getAbsolutePath());

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // With 512 of 2048 bytes read so far, (512 * 100) / 2048 publishes "25".
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
            }

        } catch (Exception e) {
            Log.e(TAG, "Download Failed", e);
            file = null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Without a listener the result is dropped.
        if(listener != null)
        {
            // file is null if the download failed.
            listener.onFileDownloadDone(file);
        }
    }

    /**
     * Receives the saved File, or null after a failed download.
     */
    public interface FileDownloadListener
    {
        void onFileDownloadDone(File file);
    }
}
