package au.com.jalletia.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * This is a generic json async task that is used to make requests to the backend server.
 * Use for lightweight requests where the amount of data communicated is of a small size.
 * If you expect to need to download large amounts of data this asyncTask should not be used.
 *
 * Subclasses implement processResult for a received response and badResult for a failed request.
 */
public abstract class GenericJsonAsync extends AsyncTask<JSONObject, Void, JSONObject>{
    /**
     * Weak so the task does not keep an activity alive; get() may return null once it is gone.
     */
    private WeakReference<Context> context;
    private String url;
    private String signature = "";
    public abstract void processResult(JSONObject result);
    public abstract void badResult();

    public GenericJsonAsync(Context context, String url) {
        this.context = new WeakReference<>(context);
        this.url = url;
    }

    public GenericJsonAsync(Context context, String url, String signature) {
        this.context = new WeakReference<>(context);
        this.url = url;
        this.signature = signature;
    }

    /**
     * This method is used to simplify the request to the exhibitor server. The first json object
     * is converted to a jwt string and passed to the getJSONfromURL method for transport to the
     * exhibitor server for processing
     *
     * @param jsonOb The json objects passed to execute; only the first one is sent
     * @return Returns the json object retrieved from the request, or null if the request failed
     */
    protected JSONObject doInBackground(JSONObject... jsonOb) {
        if (jsonOb == null || jsonOb.length == 0) {
            // With no argument an empty payload is sent, still carrying the device fields added by
            // generateJWT.
            return EntegyTools.getJSONfromURL(EntegyTools.generateJWT(context.get(), new JSONObject()), url);
        }

        if (TextUtils.isEmpty(signature)) {
            return EntegyTools.getJSONfromURL(EntegyTools.generateJWT(context.get(), jsonOb[0]), url);
        } else {
            // With an explicit signature the payload is signed with it and sent without the device
            // fields.
            return EntegyTools.getJSONfromURL(EntegyTools.generateJWT(context.get(), jsonOb[0], signature), url);
        }
    }

    /**
     * Handles a changed api address (414) and an unauthorised device (415) before passing the
     * result on, or reports a bad result if no response was received
     */
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            badResult();
            return;
        }

        try {
            // A missing "response" or "message" key throws and skips the handling below, but the
            // result is still passed on.
            int response = result.getInt("response");
            String msg = result.getString("message");

            if (response == 414) {
                if (result.has("apiAddress")) {
                    EntegyTools.setSharedPref(context.get(), "apiAddress", result.getString("apiAddress"));
                    // Later requests use the new address; this result is still passed to
                    // processResult.
                    Api.API = result.getString("apiAddress");
                }
            } else if (response == 415 && msg.toLowerCase().startsWith("unauthorised")) {
                SharedPreferences sp = context.get().getSharedPreferences(context.get().getPackageName(), Context.MODE_PRIVATE);
                // Unlike logout, this also clears the device id and secret.
                sp.edit().clear().commit();
                if (context.get() instanceof MainActivity) {
                    ((MainActivity)context.get()).popToRoot();
                }
            }
        } catch (Exception e) {}
        processResult(result);
    }
}
