/*
 * Holds the shared project settings for the device, all read from shared preferences. Device
 * credentials and exhibitor identity are kept as plain strings, and four nested sections each
 * parse their own stored JSON. getInstance returns one lazily created object. load fills every
 * part and then marks the object loaded, and clear empties the exhibitor fields and drops the
 * details and design sections.
 */
package au.com.jalletia.capture.Models;

import android.content.Context;
import android.text.TextUtils;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;

import org.json.JSONObject;

public class Project {

    public String deviceId;
    public String deviceSecret;
    public String exhibitorModuleId = "0";
    public String exhibitorName;

    /**
     * Created on the first getInstance call and returned to all later callers.
     */
    private static Project _project;
    public ProjectLoginHelpMessage projectLoginHelpMessage;
    public ProjectDetails projectDetails;
    public Design design;
    public CaptureTeamInfo captureTeamInfo;

    private boolean isLoaded = false;

    private Project() {
    }

    public static Project getInstance() {

        if (_project == null) {
            _project = new Project();
        }
        return _project;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Each section is built as a new object, so values left from an earlier load are discarded.
     * isLoaded is set last, after all four sections have run their Load.
     */
    public void load(Context context) {
        deviceId = EntegyTools.getSharedPref(context, "deviceId");
        deviceSecret = EntegyTools.getSharedPref(context, "deviceSecret");
        exhibitorModuleId = EntegyTools.getSharedPref(context, "exhibitorModuleId");
        exhibitorName = EntegyTools.getSharedPref(context, "exhibitorName");

        projectDetails = new ProjectDetails();
        projectDetails.Load(context);

        design = new Design();
        design.Load(context);

        projectLoginHelpMessage = new ProjectLoginHelpMessage();
        projectLoginHelpMessage.Load(context);

        captureTeamInfo = new CaptureTeamInfo();
        captureTeamInfo.Load(context);

        isLoaded = true;
    }

    /**
     * deviceId, deviceSecret, projectLoginHelpMessage and captureTeamInfo keep their values here;
     * a later load replaces them.
     */
    public void clear() {

        exhibitorModuleId = "0";
        exhibitorName = "";

        projectDetails = null;
        design = null;

        isLoaded = false;
    }


    /**
     * An inner class, so each instance is tied to a Project; load creates one for the singleton.
     * The colours stay null until Load parses the "design" preference, and each missing key then
     * becomes an empty string.
     */
    public class Design {
        private String headerColour;
        private String headerTextColour;
        private String buttonCircleColour;
        private String highlightColour;
        private String quoteBackgroundColour;

        public void Load(Context context) {
            String data = EntegyTools.getSharedPref(context, "design");

            if (!TextUtils.isEmpty(data)) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    buttonCircleColour = json.has("buttonCircleColour") ? json.getString("buttonCircleColour") : "";
                    highlightColour = json.has("highlightColour") ? json.getString("highlightColour") : "";
                    headerColour = json.has("headerColour") ? json.getString("headerColour") : "";
                    headerTextColour = json.has("headerTextColour") ? json.getString("headerTextColour") : "";
                    quoteBackgroundColour = json.has("quoteBackgroundColour") ? json.getString("quoteBackgroundColour") : "";

                } catch (Exception e) {
                }
            }
        }

        public String getButtonCircleColour() {
            return buttonCircleColour;
        }

        public String getHighlightColour() {
            return highlightColour;
        }

        public String getHeaderColour() {
            return headerColour;
        }

        public String getHeaderTextColour() {
            return headerTextColour;
        }

        public String getQuoteBackgroundColour() {
            return quoteBackgroundColour;
        }
    }

    /**
     * projectId starts as Constants.EMPTY_GUID and keeps that value when the stored JSON has no
     * projectId key.
     */
    public static class ProjectDetails{
        public String projectId = Constants.EMPTY_GUID;
        public String projectName;
        public String startDate;
        public String endDate;
        public String eventCode;
        public String iconUrl;
        public String badgeRegex;

        public void Load(Context context){
            JSONObject jsonObject;
            String project = EntegyTools.getSharedPref(context,"project");

            if (!TextUtils.isEmpty(project))
            {
                try {
                    jsonObject = new JSONObject(project);

                    projectId = jsonObject.has("projectId") ? jsonObject.getString("projectId") : Constants.EMPTY_GUID;
                    // Prefers projectDisplayName, falls back to projectName, then to an empty
                    // string. For example, an object holding only projectName "Expo" yields
                    // "Expo".
                    projectName = jsonObject.has("projectDisplayName") ?
                            jsonObject.getString("projectDisplayName") :
                            (jsonObject.has("projectName") ? jsonObject.getString("projectName") : "");
                    startDate =  jsonObject.has("startDate") ? jsonObject.getString("startDate") : "";
                    endDate = jsonObject.has("endDate") ? jsonObject.getString("endDate") : "";
                    iconUrl = jsonObject.has("iconUrl") ? jsonObject.getString("iconUrl") : "";

                }catch (Exception e){
                }
            }
            // These two preferences are read outside the JSON block, so they are loaded even when
            // the "project" preference is empty or fails to parse.
            badgeRegex = EntegyTools.getSharedPref(context,"badgeRegex");
            eventCode = EntegyTools.getSharedPref(context,"eventCode");

        }

    }

    public class ProjectLoginHelpMessage {

        public String displayTitle;
        public String displayMessage;
        public String contactPhone;
        public String contactEmail;

        /**
         * There is no empty check here. An empty or invalid string makes the JSONObject
         * constructor throw, the exception is swallowed, and all four fields stay null. Keys are
         * read in order, so a missing key leaves that field and each later field unset.
         */
        public void Load(Context context){
            JSONObject jsonObject;
            String projectLoginHelpMessage = EntegyTools.getSharedPref(context,"projectLoginHelpMessage");

            try {
                jsonObject = new JSONObject(projectLoginHelpMessage);

                displayTitle = jsonObject.getString("displayTitle");
                displayMessage = jsonObject.getString("displayMessage");
                contactPhone = jsonObject.getString("contactPhone");
                contactEmail = jsonObject.getString("contactEmail");
            }catch (Exception e){
            }
        }

    }

    public class CaptureTeamInfo
    {
        public String teamCode;
        public String androidBuildName;

        /**
         * Both keys are required and are read in order; if teamCode is missing, neither field is
         * set.
         */
        public void Load(Context context){
            JSONObject jsonObject;
            String captureTeamInfo = EntegyTools.getSharedPref(context,"captureTeamInfo");

            if (!TextUtils.isEmpty(captureTeamInfo))
            {
                try {
                    jsonObject = new JSONObject(captureTeamInfo);

                    teamCode = jsonObject.getString("teamCode");
                    androidBuildName = jsonObject.getString("androidBuildName");
                }catch (Exception e){
                }
            }

        }
    }
}
