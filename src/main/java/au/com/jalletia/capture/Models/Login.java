/*
 * Reads the login screen settings into public fields, from JSON that is either passed in or stored
 * as text under the shared preference key loginDetails. Each Load returns true only when every
 * required key parsed, and only then sets loaded.
 */
package au.com.jalletia.capture.Models;

import android.content.Context;
import android.text.TextUtils;

import au.com.jalletia.capture.EntegyTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class Login {
    public ArrayList<LoginAuthenticationLine> authenticationLines;
    public boolean allowedLogin = false;
    public String loginUrl = "";
    public boolean allowedRecovery = false;
    public boolean allowRegistration = false;
    public String registrationUrl = "";
    public String recoveryUrl = "";
    public boolean loaded = false;

    public Login () {}

    public boolean Load (Context mContext){
        // Missing or empty stored text, or text that is not valid JSON, yields false without
        // changing any field.
        String loginDetailsJson = EntegyTools.getSharedPref(mContext,"loginDetails");

        if (!TextUtils.isEmpty(loginDetailsJson)){
            try {
                JSONObject jsonObject = new JSONObject(loginDetailsJson);
                return Load(jsonObject);
            }catch (Exception e){
                return false;
            }
        }

        return false;
    }

    /**
     * Every key is required. A missing or mistyped key makes getBoolean or getString throw, and
     * the catch returns false; fields assigned before that key keep their new values, while loaded
     * stays false.
     */
    public boolean Load(JSONObject input) {
        try{
            this.allowedLogin = input.getBoolean("loginSystemEnabled");
            this.loginUrl = input.getString("loginUrl");

            // A fresh list replaces any earlier one, so a reload does not append to old lines.
            this.authenticationLines = new ArrayList<>();

            for (int index = 0;index < input.getJSONArray("authenticationLines").length();index++){
                LoginAuthenticationLine line = new LoginAuthenticationLine();
                line.displayText = input.getJSONArray("authenticationLines").getJSONObject(index).getString("displayText");
                line.secureField = input.getJSONArray("authenticationLines").getJSONObject(index).getBoolean("secureField");

                this.authenticationLines.add(line);
            }

            this.allowedRecovery = input.getBoolean("allowRecovery");
            this.allowRegistration = input.getBoolean("allowRegistration");
            this.registrationUrl = input.getString("registrationUrl");
            this.recoveryUrl = input.getString("recoveryUrl");

            this.loaded = true;
            return true;
        } catch (Exception e){
            return false;
        }
    }


}
