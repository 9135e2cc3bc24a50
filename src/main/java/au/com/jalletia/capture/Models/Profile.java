/*
 * Keeps one shared, in-memory copy of the signed-in user's profile, filled from a JSON string
 * saved in shared preferences under "profileObject". Callers get the object through getInstance,
 * call load with a Context to fill it, and call clear to reset every field to its blank default.
 * After loading, acceptedInvite and hasInvite scan the module links parsed from the same JSON.
 */
package au.com.jalletia.capture.Models;

import android.content.Context;
import android.text.TextUtils;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller reads and
     * writes the same fields.
     */
    private static Profile _profile;

    public String publicId = Constants.EMPTY_GUID;
    public String title;
    public String firstName;
    public String lastName;
    public String displayName;
    public String badgeReference;
    public String externalReference;
    public String internalReference;
    public String organisation;
    public String position;
    public String contactNumber;
    public String image;
    public String email;
    public String permissions;
    public String lastUpdated;
    public boolean active;
    public ArrayList<ProfileModuleLink> profileModuleLinks = new ArrayList<>();
    /**
     * Set only when load parses the whole stored object, including its module link array; clear
     * resets it.
     */
    private boolean _loaded = false;

    private Profile(){

    }
    public static Profile getInstance(){

        if(_profile == null){
            _profile = new Profile();
        }
        return _profile;
    }

    /**
     * Each absent text key becomes an empty string and an absent active becomes false, so a
     * missing publicId gives "" here rather than Constants.EMPTY_GUID. When nothing is stored, the
     * method returns without touching any field.
     */
    public void load(Context context){
        JSONObject jsonObject;
        JSONArray jsonArray;
        String profile = EntegyTools.getSharedPref(context,"profileObject");

        if (!TextUtils.isEmpty(profile))
        {
            try {
                jsonObject = new JSONObject(profile);
                publicId = jsonObject.has("publicId") ? jsonObject.getString("publicId") : "";
                title = jsonObject.has("title") ? jsonObject.getString("title") : "";
                firstName = jsonObject.has("firstName") ? jsonObject.getString("firstName") : "";
                lastName = jsonObject.has("lastName") ? jsonObject.getString("lastName") : "";
                displayName = jsonObject.has("displayName") ? jsonObject.getString("displayName") : "";
                internalReference = jsonObject.has("internalReference") ? jsonObject.getString("internalReference") : "";
                externalReference = jsonObject.has("externalReference") ? jsonObject.getString("externalReference") : "";
                badgeReference = jsonObject.has("badgeReference") ? jsonObject.getString("badgeReference") : "";
                organisation = jsonObject.has("organisation") ? jsonObject.getString("organisation") : "";
                position = jsonObject.has("position") ? jsonObject.getString("position") : "";
                contactNumber = jsonObject.has("contactNumber") ? jsonObject.getString("contactNumber") : "";
                permissions = jsonObject.has("permissions") ? jsonObject.getString("permissions") : "";
                image = jsonObject.has("image") ? jsonObject.getString("image") : "";
                email = jsonObject.has("email") ? jsonObject.getString("email") : "";
                active = jsonObject.has("active") && jsonObject.getBoolean("active");


                // getJSONArray throws when the key is missing. The exception is swallowed below,
                // so the scalar fields already assigned keep their new values and _loaded stays
                // false.
                jsonArray = jsonObject.getJSONArray("profileModuleLinks");
                // The list is replaced rather than appended to, so reloading does not duplicate
                // links from an earlier load.
                profileModuleLinks = new ArrayList<>();
                for (int i=0; i < jsonArray.length(); i++){
                    profileModuleLinks.add(new ProfileModuleLink(jsonArray.getJSONObject(i)));
                }
                _loaded = true;
            }catch (Exception e){
            }
        }

    }

    public void clear(){
        publicId = Constants.EMPTY_GUID;
        title = "";
        firstName = "";
        lastName = "";
        displayName = "";
        internalReference = "";
        externalReference = "";
        badgeReference = "";
        organisation = "";
        position = "";
        contactNumber = "";
        permissions = "";
        image = "";
        email = "";
        lastUpdated = "";
        active = false;
        profileModuleLinks = new ArrayList<>();
        _loaded = false;
    }

    /**
     * True only for a link with templateId 86 whose lowest flag bit is set. For example, flags 5
     * (binary 101) passes while flags 4 (binary 100) does not. Any link that passes here also
     * makes hasInvite true.
     */
    public boolean acceptedInvite(){

        for (int i = 0; i < profileModuleLinks.size(); i++){

            if( profileModuleLinks.get(i).templateId == 86 &&
                    (profileModuleLinks.get(i).flags & 0x0001) == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on templateId alone and ignores flags.
     */
    public boolean hasInvite(){

        for (int i = 0; i < profileModuleLinks.size(); i++){

            if( profileModuleLinks.get(i).templateId == 86){
                return true;
            }
        }
        return false;
    }
}
