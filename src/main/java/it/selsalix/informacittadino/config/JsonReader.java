package it.selsalix.informacittadino.config;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON object from a stream (UTF-8). Gives null when the text is not a JSON object.
 */
public class JsonReader
{
    public JSONObject parse(InputStream in) throws IOException
    {
        try
        {
            return new JSONObject(IOUtils.toString(in, "UTF-8"));
        }
        catch (JSONException e)
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
}
