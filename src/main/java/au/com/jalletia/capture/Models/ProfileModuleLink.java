/*
 * Holds one module link entry parsed from a JSON object.
 */
package au.com.jalletia.capture.Models;

import org.json.JSONObject;

public class ProfileModuleLink {

    public int templateId;
    public int moduleId;
    public int flags;

    public ProfileModuleLink(JSONObject source){

        // Keys are read in order and errors are swallowed, so a missing key leaves that field and
        // every later field at 0.
        try {
            this.templateId = source.getInt("templateId");
            this.moduleId = source.getInt("moduleId");
            this.flags = source.getInt("flags");
        }catch (Exception e){
        }

    }

}
