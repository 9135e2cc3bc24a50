package au.com.jalletia.capture;

/**
 * Backend endpoint addresses. Each URL is built from API when it is asked for, so switching API
 * takes effect on the next request.
 */
public class Api {

    /**
     * Address used before any project is known, and when requestApi answers 201.
     */
    public static String DEFAULT_API = "http://localhost:8080/";

    /**
     * Address of the project's API server, ending in "/". Starts as DEFAULT_API and is replaced by
     * the "apiAddress" the server gives.
     */
    public static String API = DEFAULT_API;

    /**
     * Asked before any apiAddress is known, so it is always built from DEFAULT_API.
     */
    public static String requestApi() {
        return DEFAULT_API + "Project/RequestApi";
    }

    public static String registerDevice() {
        return API + "Device/Register";
    }

    public static String requestProject() {
        return API + "Project/Request";
    }

    public static String loginInformation() {
        return API + "Project/LoginInformation";
    }

    public static String getExhibitorName() {
        return API + "Exhibitor/Name";
    }

    public static String checkExhibitorCode() {
        return API + "Exhibitor/CheckCode";
    }

    public static String profileDetails() {
        return API + "Profile/Details";
    }

    public static String inviteDetails() {
        return API + "Team/InviteDetails";
    }

    public static String acceptInvite() {
        return API + "Team/AcceptInvite";
    }

    public static String rejectInvite() {
        return API + "Team/RejectInvite";
    }

    public static String projectDetails() {
        return API + "Project/Details";
    }

    public static String teamList() {
        return API + "Team/List";
    }

    public static String allLeads() {
        return API + "Leads/All";
    }

    public static String addLeads() {
        return API + "Leads/Add";
    }

    public static String allQualifyingQuestions() {
        return API + "QualifyingQuestions/All";
    }

    public static String modifyQualifyingQuestions() {
        return API + "QualifyingQuestions/Modify";
    }

    public static String allQualifyingSubmissions() {
        return API + "QualifyingQuestions/AllSubmissions";
    }

    public static String submitQualifyingQuestionForm() {
        return API + "QualifyingQuestions/SubmitForm";
    }

    public static String allNotes() {
        return API + "Notes/All";
    }

    public static String addNotes() {
        return API + "Notes/Add";
    }

    public static String addTeamMember() {
        return API + "Team/AddMember";
    }

    public static String exportLeads() {
        return API + "Leads/Export";
    }

    public static String addConsumerFeedback() {
        return API + "Feedback/Add";
    }

    public static String addDeviceLog() {
        return API + "Device/AddLog";
    }

    public static String leadProfileDetails() {
        return API + "Leads/ProfileDetails";
    }
}
