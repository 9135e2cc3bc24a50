/*
 * Loads the qualifying question form, an editable flag plus a list of questions, from the
 * "qualifyingQuestions" shared preference. It also writes a replacement question list back under
 * the same key.
 */
package au.com.jalletia.capture.Models;

import android.content.Context;

import au.com.jalletia.capture.EntegyTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualifyingQuestionForm {

    public boolean editable;
    public ArrayList<QualifyingQuestion> qualifyingQuestions;
    private Context context;

    public QualifyingQuestionForm(Context context){
        this.context = context;
    }

    public boolean load(){
        String data = EntegyTools.getSharedPref(context, "qualifyingQuestions");
        return load(data);
    }

    /**
     * Returns false when the string is not JSON, when it lacks editable or qualifyingQuestions, or
     * when any question fails to load. In that last case qualifyingQuestions holds only the
     * questions before the failing one.
     */
    public boolean load(String data){
        JSONObject json;
        try {
            json = new JSONObject(data);
            editable = json.getBoolean("editable");
            JSONArray questionArray = json.getJSONArray("qualifyingQuestions");
            qualifyingQuestions = new ArrayList<>();
            for (int i = 0; i < questionArray.length(); i++){
                QualifyingQuestion question = new QualifyingQuestion();
                if(!question.load(questionArray.getJSONObject(i))){
                    return false;
                }
                qualifyingQuestions.add(question);
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Keeps the current editable value and stores only the given array. The in-memory
     * qualifyingQuestions list is unchanged until load is called again.
     */
    public void saveWithNewQualifyingQuestions(JSONArray newQualifyingQuestions){
        JSONObject json = new JSONObject();
        try {
            json.put("editable", editable);
            json.put("qualifyingQuestions", newQualifyingQuestions);
            EntegyTools.setSharedPref(context, "qualifyingQuestions", json.toString());
        }catch (Exception e){
        }
    }


}
