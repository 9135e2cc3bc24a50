package au.com.jalletia.capture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of different utility functions
 *
 * Essentially a big bucket of functions grouped here to keep them out of the way.
 */
public class EntegyTools {

    /**
     * Content type for JSON request bodies.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Content type for the signed request bodies posted by getJSONfromURL.
     */
    public static final MediaType JWT
            = MediaType.parse("application/jwt");


    /**
     * This function is used to retrieve a JSONObject from the Exhibitor Server.
     * It is called asynchronously by the GenericJsonAsync class.
     * The jwt string is posted to the given url and the response is parsed as a JSONObject.
     *
     * @return The parsed response, or null if the request or parsing failed.
     */
    public static JSONObject getJSONfromURL(String jwtString, String url) {
        JSONObject jObj = null;
        String json = "";

        // Any failure here, including a network error or a response that is not a JSON object, is
        // logged and turned into null.
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JWT, jwtString);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            json = response.body().string();

            // Reads out the return data into the response string
            InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            is.close();
            json = sb.toString();

            // Attempts to parse the response as a JSONObject
            jObj = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // return JSON String
        return jObj;
    }

    /**
     * Use this function to retrieve a stored shared preference that may or may not be empty.
     *
     * @param context The context within which the function is being used.
     * @param name The name of the shared preference.
     * @return Non null string value - guaranteed to not be null.
     */
    public static String getSharedPref(Context context, String name) {
        // All preferences live in one private file named after the package, shared with
        // setSharedPref and logout.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key gives "" rather than null.
        return sp.getString(name, "");
    }

    /**
     * Use this function to save a shared preference to the scope application context
     *
     * @param context The context within which the function is being used,
     * @param name The name of the shared preference
     * @param value The value of the shared preference
     * @return Returns true if the shared preference could be set and false otherwise
     */
    public static boolean setSharedPref(Context context, String name, String value) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the returned flag reflects whether the value reached
        // storage.
        return sp.edit().putString(name, value).commit();
    }

    /**
     * This function takes a value in density independent pixels and converts it to pixels using
     * the display density of the device.
     *
     * @param context The context within which the function is being used.
     * @param dp The dp value to calculate the pixel equivalent from.
     * @return The pixel value equivalent of the dp supplied
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 16dp at density 2.0 gives 32px.
        return Math.round(dp * (displayMetrics.density));
    }

    public static int pxTodp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    /**
     * A simple function that determines the access that the scope application has to the network.
     * It return true if there is Network active and connected and false otherwise.
     * It can be used to determine if a user should requeue the operation or fail the operation.
     *
     * @param context The context within which the function is being used.
     * @return Returns true if the network is active and connected or false otherwise.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active at all.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * This function provides a method to convert a JSONObject into a
     * JWT encoded String, signed with the stored device secret.
     *
     * Accepts a JSONObject and prepares it for transport.
     * Adds the device id, project id, exhibitor module id and a request nounce,
     * then signs the payload into a jwt encoded string.
     *
     * @param context The context within which the function is being used.
     * @param jsonObject The JSONObject that is to be converted into the form of a jwt string.
     * @return Returns a string containing the jwt version of the JSONObject that was provided.
     */
    public static String generateJWT(Context context, JSONObject jsonObject) {
        // Device values come from shared preferences at call time, so they follow the latest login
        // or logout.
        String secret = getSharedPref(context, "deviceSecret");
        String deviceId = getSharedPref(context, "deviceId");
        String projectId = getSharedPref(context, "projectId");
        // A missing project id is sent as the empty guid rather than an empty string.
        projectId = TextUtils.isEmpty(projectId) ? Constants.EMPTY_GUID : projectId;
        int exhibitorModuleId = 0; // empty default value

        try {
            // A missing or non-numeric value ("" included) fails to parse and leaves the id at 0.
            exhibitorModuleId = Integer.parseInt(getSharedPref(context, "exhibitorModuleId"));
        } catch (Exception e) {}

        String nounce = TimeManager.getCurrentUTCTimeString();
        try {
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("projectId", projectId);
            jsonObject.put("exhibitorModuleId", exhibitorModuleId);
            // The nonce is padded with random letters to 40 characters in total. For example, a
            // 19-character time string gives 19 + 1 + 20 = 40. A time string of 39 or more
            // characters gets no random part.
            jsonObject.put("requestNounce", nounce + "|" + generateRandomString(40 - nounce.length() - 1));
        } catch (Exception e) {}

        String jwt = "";
        // A signing failure is logged and an empty string is returned.
        try {
            jwt = Jwts.builder()
                    .setPayload(jsonObject.toString())
                    .signWith(SignatureAlgorithm.HS256, secret.getBytes("UTF-8"))
                    .compact();
        }catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
        }
        return jwt;
    }
    /**
     * This function provides a method to generate a JWT request out of a
     * given JSON Object and a given secret.
     * This is used by the generic Json adapter when a signature is supplied
     * explicitly; no extra fields are added to the payload.
     *
     * @param context The context within which the function is being used.
     * @param jsonObject The JSONObject that is to be converted into the form of a jwt string.
     * @param secret A String reference  to the secret that we are using.
     * @return Returns a string containing the jwt version of the JSONObject that was provided.
     */
    public static String generateJWT(Context context, JSONObject jsonObject, String secret) {
        String jwt = "";
        try {
            // A failure here returns an empty string without logging.
            jwt = Jwts.builder()
                    .setPayload(jsonObject.toString())
                    .signWith(SignatureAlgorithm.HS256, secret.getBytes("UTF-8"))
                    .compact();
        }catch (Exception e) {}
        return jwt;
    }

    /**
     * Loads the content of a text file into a String object.
     *
     * @param filepath The filepath of the file.
     * @return Returns the string representation of the contents of a file.
     */
    public static String getStringFromFile(File filepath) throws Exception
    {
        FileInputStream fis = new FileInputStream(filepath);
        // convertStreamToString already closes the stream through its reader.
        String ret = convertStreamToString(fis);
        fis.close();
        return ret;
    }

    /**
     * This function creates a random string of upper and lower case letters
     * using a SecureRandom source.
     *
     * @param size The size of the string that will be generated.
     * @return Returns a random string.
     */
    public static String generateRandomString(int size) {
        String returnString = "";
        // Each character is drawn separately from the 52 letters; a size of 0 or less gives "".
        SecureRandom random = new SecureRandom();
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0 ; i < size; i++) {
            int index = random.nextInt(letters.length());
            returnString += letters.charAt(index);
        }
        return returnString;
    }

    /**
     * This function produces a string from a given input stream
     *
     * @param is The input stream.
     * @return Returns a string created from the input stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // Uses the platform default charset, and every line, the last included, ends with "\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * A function to download a file from the given url and store
     * it in the location pointed to by output file path
     *
     * @param url The url to download the file from.
     * @param output The output file to store the downloaded data to.
     * @return Returns true if the file was downloaded and written, false otherwise.
     */
    public static boolean downloadFile(String url, File output) {
        try {
            URL u = new URL (url);
            URLConnection conn = u.openConnection();
            int contentLength = conn.getContentLength ();

            // The whole body is buffered in memory before the output file is opened, so a failed
            // read leaves any existing output untouched.
            DataInputStream stream = new DataInputStream(u.openStream());
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            byte[] buffer = new byte[65535];
            int bytes_read;
            while ((bytes_read = stream.read(buffer)) != -1) {
                baout.write(buffer, 0, bytes_read);
            }
            baout.flush();
            stream.close();

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(output));
            fos.write(baout.toByteArray());
            fos.flush();
            fos.close();

            baout.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A function that creates a JSONObject consisting of all the leads taken on this particular
     * scope device
     *
     * @param context The context within which the function is being used.
     * @return Returns JSONObject with key leads and an array of lead objects.
     */
    public static JSONObject getUnsyncedScans(Context context) {
        JSONObject results = new JSONObject();

        DatabaseManager databaseManager = new DatabaseManager(context);
        SQLiteDatabase database = databaseManager.getDB();

        try {
            JSONArray leads = new JSONArray();

            // Columns are read by index, so the Constants indices must follow the table's column
            // order.
            Cursor cursor = database.rawQuery("SELECT * FROM lead_unsynced_lead", new String[]{});
            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("badgeReference", cursor.getString(Constants.Database.UnsyncedLead.badge_ref));
                item.put("leadTime", cursor.getString(Constants.Database.UnsyncedLead.client_created));
                leads.put(item);
            }

            // A JSONException leaves the result without a "leads" key.
            results.put("leads", leads);
        } catch (JSONException e) {
            // no results
        } finally {
            database.close();
        }

        return results;
    }

    /**
     * This function attempts to determine if the user is logged in based on certain facets of the
     * current state of the application: the profile public id must not be the empty guid and the
     * project event code must be defined.
     *
     * @param context The context within which the function is being used.
     * @return Returns true if the user is logged in and false otherwise.
     */
    public static boolean isLoggedIn(Context context) {
        // Both singletons are reloaded from storage first, so the check reflects the stored state.
        Project.getInstance().load(context);
        Profile.getInstance().load(context);
        return !Constants.EMPTY_GUID.equals(Profile.getInstance().publicId) &&
                !TextUtils.isEmpty(Project.getInstance().projectDetails.eventCode);
    }

    /**
     * A simple function that returns a string representation of the project date range. Where
     * for example the relevant string looks like 30 Jun 2016 - 1 Jul 2016 or 1 Jan 2017 depending on
     * the project specific dates. This function does minimal formating to ensure a desired UI result
     *
     * @return Returns a formatted date range string representation of the start and end date of this project
     */
    public static String getProjectDateString() {
        String startDateString = Project.getInstance().projectDetails.startDate;
        String endDateString = Project.getInstance().projectDetails.endDate;

        try {
            Date startDate = new SimpleDateFormat(Constants.timeFormat).parse(startDateString);
            DateFormat format = new SimpleDateFormat("d MMM yyyy");
            String formatted = format.format(startDate);
            // Some locales abbreviate month names with a dot, which is removed for display.
            if (formatted.contains(".")) {
                formatted = formatted.replace(".", "");
            }
            String formattedDate =
                    String.format(Locale.ENGLISH, "%s", formatted);
            // A single date is shown when there is no end date or it equals the start date.
            if (!TextUtils.isEmpty(endDateString) && !startDateString.equals(endDateString)) {
                Date endDate = new SimpleDateFormat(Constants.timeFormat).parse(endDateString);
                String endFormatted = format.format(endDate);
                if (endFormatted.contains(".")) {
                    endFormatted = endFormatted.replace(".", "");
                }
                formattedDate =
                        String.format(Locale.ENGLISH, "%s - %s", formatted, endFormatted);
            }
            return formattedDate;
        }
        catch(Exception e) {
            System.out.println("****************\n* " + e.getMessage() + "\n****************");
            return "";
        }
    }

    /**
     * This function is a helper function that is used to add device logs to the local log buffer
     * and then tries to send all unsynced logs to the exhibitor server.
     *
     * @param context The context within which the function is being used.
     * @param type The log type to do with this particular log
     * @param message The message of the log.
     * @param data The data recorded with this log.
     * @return Always returns false.
     */
    public static boolean addLog(Context context, Constants.DeviceLogType type, String message, String data) {
        try {
            DatabaseManager dbManager = new DatabaseManager(context);
            SQLiteDatabase db = dbManager.getDB();
            ContentValues insert = new ContentValues();

            // The enum ordinal is stored, so reordering DeviceLogType changes the meaning of rows
            // already saved.
            insert.put("log_type", type.ordinal());
            insert.put("message", message);
            insert.put("data", data);
            insert.put("synced", 0);

            db.insert("device_log", null, insert);
            db.close();
            // Every call also retries all earlier logs that are still unsynced.
            syncLogs(context);
        } catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
        }
        return false;
    }

    /**
     * Sends every unsynced device log in one request and marks them synced only when the server
     * answers 200.
     */
    public static void syncLogs(final Context context) {
        DatabaseManager dbManager = new DatabaseManager(context);
        SQLiteDatabase db = dbManager.getDB();
        try {
            final ArrayList<Integer> logIds = new ArrayList<>();
            Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH,
                    "SELECT * FROM device_log WHERE synced=0"), new String[0]);
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject log = new JSONObject();
                // The identifier is read when the logs are sent, not when they were recorded.
                log.put("identifier", EntegyTools.getSharedPref(
                        context, "exhibitorModuleId"));
                log.put("logType", cursor.getString(Constants.Database.DeviceLog.log_type));
                log.put("message", cursor.getString(Constants.Database.DeviceLog.message));
                log.put("data", cursor.getString(Constants.Database.DeviceLog.data));
                // Only the ids collected here are marked synced later, so rows added while the
                // request is in flight stay unsynced.
                logIds.add(cursor.getInt(Constants.Database.DeviceLog.id));
                array.put(log);
            }
            cursor.close();
            db.close();

            result.put("logs", array);

            // With nothing to send, no request is made.
            if (array.length() <= 0) return;

            GenericJsonAsync syncLogCall = new GenericJsonAsync(context, Api.addDeviceLog()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        // Any other response leaves the rows at synced=0, to be resent by the next
                        // addLog.
                        if (result.getInt("response") == 200) {
                            DatabaseManager dbManager = new DatabaseManager(context);
                            SQLiteDatabase db = dbManager.getDB();
                            db.execSQL("UPDATE device_log SET synced = 1 WHERE id IN (" +
                                    TextUtils.join(",", logIds) + ")");
                            db.close();
                        }
                    } catch (Exception e) {
                        Log.i("ENTEGY", e.getMessage());
                    }
                }

                @Override
                public void badResult() {

                }
            };
            syncLogCall.execute(result);
        } catch (Exception e) {

        }
        db.close();
    }


    /**
     * This function checks whether the activity has been granted the given permission.
     * If it has not, the activity will prompt the user to grant this permission.
     *
     * @param activity A reference to the activity that is making this permission request.
     * @param permission A String representation of the desired permission to be requested.
     * @param requestCode An integer identifier to uniquely identify this permission request for easier management
     * @return Returns true if the accepted permissions of the given activity contains the given permission, false otherwise.
     */
    public static boolean requestPermission(final Activity activity, String permission, int requestCode) {
        if(!EntegyTools.hasPermission(activity, permission)) {
            // The result arrives later in the activity's onRequestPermissionsResult with this
            // request code.
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * This function checks whether the activity has been granted the given permission.
     * Unlike request permission, this function will not attempt to prompt the user to allow the permission.
     *
     * @param activity A reference to the activity that is making this permission request.
     * @param permission A String representation of the desired permission to be requested.
     * @return Returns true if the accepted permissions of the given activity contains the given permission, false otherwise.
     */
    public static boolean hasPermission(final Activity activity, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets the platform id of the device.
     * @param context The context within which the function is being used.
     * @return Returns 21 for a tablet and 20 for a phone.
     */
    public static int getPlatformId(Context context) {
        // The platform id depends only on the is_tablet resource.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            return 21; // android tablet
        } else {
            return 20; // android phone
        }
    }

    /**
     * As the name implies, this function parses a string hex value into an integer for use by the Android UI.
     *
     * @param value String hex value.
     * @return Returns the color as an int, or white if the value cannot be parsed.
     */
    public static int parseColorString(String value) {
        try {
            // Color.parseColor needs a leading '#', so a bare hex value gets one. A null value
            // throws, which also ends in white.
            if (!value.startsWith("#")) { value = "#" + value; }
            return Color.parseColor(value);
        } catch (Exception e) {
            return Color.WHITE;
        }
    };

    /**
     * A very simple function that polls the email address and ensures that is appropriately formatted.
     * This is a very simple check for the presence of the @ symbol and that there is a dot after this specific symbol.
     * Then ensures that there is at least one character between the @ and the last .; so aa@a.com is valid but aa@.com
     * is not valid.
     *
     * @param email String value to be tested
     * @return Returns true if the email address is valid and false otherwise.
     */
    public static boolean validateEmail(String email) {
        return email.contains("@") && email.contains(".") && email.lastIndexOf(".") > email.indexOf("@") + 1;
    }

    /**
     * This function is used to perform a simple lookup to determine the three lettered month name of
     * a given month given that we have a zero indexed series of months.
     *
     * @param month Zero based month index, for example 4 for May
     * @return Returns the three lettered name of this month, for example January = Jan etc.
     */
    public static String monthToName(int month) {
        String[] months = {
                "Jan",
                "Feb",
                "Mar",
                "Apr",
                "May",
                "Jun",
                "Jul",
                "Aug",
                "Sep",
                "Oct",
                "Nov",
                "Dec"
        };
        // Out-of-range months fall back to "Jan" instead of throwing.
        return month >= 0 && month < months.length ? months[month] : months[0];
    }

    /**
     * This function create an implicit intent that triggers the phone app with the
     * desired phone number.
     *
     * @param a A reference to the activity that is envoking this function.
     * @param phone A String representation for the phone number to call.
     */
    public static void startPhone(Activity a, String phone) {
        try {
            // Without the permission this only prompts and returns; no call is placed, so the
            // caller must try again once it is granted.
            if (EntegyTools.requestPermission(a, Manifest.permission.CALL_PHONE, Constants.PermissionRequestCodes.PHONE)) {
                a.startActivity(new Intent(
                        Intent.ACTION_CALL, Uri.fromParts("tel", phone,null)));
            }
        } catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
        }
    }

    /**
     * As the name implies this function creates an implicit intent for the email app of the device and
     * populates this from the data in the email address.
     *
     * @param a A reference to the activity that is envoking this function.
     * @param email A String representation for the desired email address.
     */
    public static void startEmail(Activity a, String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", email,null));
        // Throws ActivityNotFoundException when no app handles mailto.
        a.startActivity(emailIntent);
    }

    /**
     * Similar too others, this function creates an implicit intent that startsup the
     * web browser for the device.
     *
     * @param a A reference to the activity that is envoking this function.
     * @param url A String representation for the desired url.
     */
    public static void startBrowser(Activity a, String url) {
        String address = url;
        if(!address.startsWith("http://") && !address.startsWith("https://")){
            // An address without a scheme is opened over https.
            address = "https://" + address;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(address));
        a.startActivity(intent);
    }

    /**
     * A helpful function to allow the logout functionality of the device through the app.
     * Clears all shared preferences except the device id, device secret and tutorial state,
     * and clears the profile and project.
     *
     * @param context The context within which the function is being used.
     */
    public static void logout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // These values are read before clear() because clear() wipes them.
        String secret = getSharedPref(context, "deviceSecret");
        String deviceId = getSharedPref(context, "deviceId");
        String tutorialFinished = getSharedPref(context, "finishedTutorial");
        String tutorialKey = getSharedPref(context, "tutorial");

        sp.edit().clear().commit();

        // Keys that were absent before logout come back as stored empty strings.
        setSharedPref(context, "deviceId", deviceId);
        setSharedPref(context, "deviceSecret", secret);
        setSharedPref(context, "finishedTutorial", tutorialFinished);
        setSharedPref(context, "tutorial", tutorialKey);

        Profile.getInstance().clear();
        Project.getInstance().clear();
    }

    /**
     * A helpful utility function that copies a file from the web/ assets folder into the given
     * directory, creating the directories along the path first.
     *
     * @param context The context within which the function is being used.
     * @param directoryPath The directory path.
     * @param fileName The file name.
     */
    public static void copyFromAssets(Context context, String directoryPath, String fileName) {
        (new File(directoryPath)).mkdirs();
        try {
            // Assets are read from the web/ subfolder.
            InputStream in = new BufferedInputStream(context.getAssets().open("web/"+fileName));
            // directoryPath is joined to fileName directly, so it must end with a separator.
            FileOutputStream out = new FileOutputStream(directoryPath+fileName);

            byte[] b = new byte[1024];
            int read;
            while((read = in.read(b)) !=-1){
                try {
                    out.write(b,0,read);
                } catch (Exception e) {
                    Log.i("ENTEGY", e.getMessage());
                }
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.i("ENTEGY", e.getMessage());
        }
    }

    /**
     * As the name implies, this function converts a java drawable into a bitmap.
     *
     * @param drawable A java drawable to convert
     * @return Returns a java BitMap object representing this drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, which createBitmap rejects.
        return drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * This convertes the java drawable to a java BitMap object at the pixel dimensions specified.
     *
     * @param drawable A java drawable to convert.
     * @param width The desired witdth of the output.
     * @param height The desired height fo the output.
     * @return Returns a bitmap of the given size representing this drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap thisBitmap = ((BitmapDrawable)drawable).getBitmap();
            if (thisBitmap.getWidth() == width && thisBitmap.getHeight() == height) {
                // The drawable's own bitmap is returned as is, not a copy.
                return thisBitmap;
            } else {
                // filter=false scales without smoothing.
                return Bitmap.createScaledBitmap(thisBitmap, width, height, false);
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return result;
    }

    /**
     * This function programatically hides the Android on screen keyboard.
     *
     * @param context The context within which the function is being used.
     * @param v The current view where the keyboard is being removed from.
     */
    public static void hideKeyboard(Context context, View v) {
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * As the name implies, this function shows the on-screen keyboard for the given view.
     * @param context The context within which the function is being used.
     * @param v The view that should receive the keyboard input.
     */
    public static void showKeyboard(Context context, View v) {
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * This function sets the drawable background colour for the given view.
     *
     * @param view The View whose background colour is to be modified.
     * @param color Given BG colour
     */
    public static void setDrawableBackgroundColor(View view, int color) {
        // mutate() keeps the tint from reaching other views that share the same drawable state. A
        // view without a background throws here.
        Drawable drawable = view.getBackground().mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setBackground(drawable);
    }
}
