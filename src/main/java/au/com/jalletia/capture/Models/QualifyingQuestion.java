/*
 * Parses one qualifying question and its answer options from JSON, reporting success as a boolean.
 */
package au.com.jalletia.capture.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualifyingQuestion {

    public int questionId;
    public int questionType;
    public String questionText = "";
    public ArrayList<QualifyingQuestionOption> options = new ArrayList<>();

    /**
     * Returns false on the first missing required key or on the first option that fails to load.
     * Fields already assigned, and any options added before the failure, remain. options is
     * replaced only when the "options" key is present; otherwise the earlier list is kept.
     */
    public boolean load(JSONObject source){
        try {
            this.questionId = source.getInt("questionId");
            this.questionText = source.getString("questionText");

            this.questionType = source.getInt("questionType");

            if(source.has("options")){
                options = new ArrayList<>();
                JSONArray optionsArray = source.getJSONArray("options");
                for (int i = 0; i < optionsArray.length(); i++){
                    QualifyingQuestionOption option = new QualifyingQuestionOption();
                    if(!option.load(optionsArray.getJSONObject(i))){
                        return false;
                    }
                    options.add(option);
                }
            }
        }catch (Exception e){
            return false;
        }

        return true;
    }
}
