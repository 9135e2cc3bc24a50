/*
 * Parses one answer option, its id and its text, from JSON, returning false if either key is
 * missing or mistyped.
 */
package au.com.jalletia.capture.Models;

import org.json.JSONObject;

public class QualifyingQuestionOption {

    public int optionId;
    public String optionText;

    public boolean load(JSONObject source){
        try {
            this.optionId = source.getInt("optionId");
            this.optionText = source.getString("optionText");

        }catch (Exception e){
            return false;
        }

        return true;
    }
}
