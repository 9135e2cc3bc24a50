package au.com.jalletia.capture;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a worker class that is used as a singleton to manage the Image operations of the application
 */
public class ImageManager {
    //ImageManager singleton variables
    private static ImageManager instance;
    /**
     * Must be set through setCacheDir before downloadFile is called.
     */
    private File cacheDir;

    private ImageManager() {}
    public synchronized static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * Sets a cache directory to store the images
     * @param dir The cache directory
     */
    public void setCacheDir(File dir) {
        cacheDir=dir;
    }

    /**
     * Loads a file from cache, downloading it into the cache first if it is not there
     *
     * @param obj A json object with the key "url" pointing to the desired file.
     * @return Returns a json object with the key "filePath" holding the cached file
     */
    public JSONObject downloadFile(JSONObject obj)
    {
        JSONObject results = new JSONObject();
        String filepath="";
        // Path separators become '-', so the whole url maps to one flat file name, for example
        // "img/a.png" becomes "img-a.png".
        try { filepath = obj.getString("url").replace("\\", "-").replace("/", "-"); } catch (JSONException e) {}
        try{
            File f = new File(cacheDir, filepath);
            // An existing file is reused as it is and never refreshed.
            if(!f.exists()) {
                // A failed download is ignored and the path is still returned, so the file may not
                // exist.
                EntegyTools.downloadFile(obj.getString("url"), f);
            }
            // The value is a File object, not a string.
            results.put("filePath", f.getAbsoluteFile());
        }catch(JSONException e){ }

        return results;
    }
}
