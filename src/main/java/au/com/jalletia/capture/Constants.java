package au.com.jalletia.capture;

/**
 * App-wide constant values: time formats, the empty GUID, request codes, enums and the column
 * indexes of the local database tables.
 */
public class Constants {

    /**
     * The server's time format. It is 19 characters long, which the request nonce relies on.
     */
    public static final String timeFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Display format for qualifying question dates, for example "05 Jan, 2020".
     */
    public static final String qqDisplayFormat = "dd MMM, yyyy";

    /**
     * A time in timeFormat older than any data, used as the first sync watermark.
     */
    public static final String defaultTime = "1900-01-01 00:00:00";

    public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    public enum ViewState {
        COLLAPSED,
        EXPANDED
    }

    /**
     * The ordinal is what gets stored and sent, so new types go at the end.
     */
    public enum DeviceLogType {
        CaptureScanInvalidRegex
    }

    public static class PermissionRequestCodes {
        // Request code 1 is taken by the camera permission in MainActivity.
        public static final int PHONE = 2;
    }

    public static class ParseCameraTimoutValue {
        /**
         * Turns the "cameraTimeout" preference into milliseconds. "1" to "4" are 15, 30, 45 and 60
         * seconds. "0" (Never), an empty or unknown value gives -1, which keeps the camera open.
         */
        public static int ParseValue(String value) {
            if (value == null) return -1;
            switch (value) {
                case "1":
                    return 15 * 1000;
                case "2":
                    return 30 * 1000;
                case "3":
                    return 45 * 1000;
                case "4":
                    return 60 * 1000;
                default:
                    return -1;
            }
        }
    }

    /**
     * Column indexes into SELECT * cursors. They follow the column order of the CREATE TABLE
     * statements in DatabaseManager.
     */
    public static class Database {

        /** lead_lead */
        public static class Lead {
            public static final int lead_id = 0;
            public static final int creator_id = 1;
            public static final int profile_id = 2;
            public static final int server_created = 3;
            public static final int client_created = 4;
        }

        /** lead_unsynced_lead */
        public static class UnsyncedLead {
            public static final int badge_ref = 0;
            public static final int client_created = 1;
        }

        /** prf_profile */
        public static class Profile {
            public static final int profile_id = 0;
            public static final int badge_ref = 1;
            public static final int title = 2;
            public static final int first_name = 3;
            public static final int last_name = 4;
            public static final int position = 5;
            public static final int organisation = 6;
            public static final int image = 7;
            public static final int rating = 8;
            public static final int part_of_team = 9;
        }

        /** lead_note */
        public static class Note {
            public static final int note_id = 0;
            public static final int profile_id = 1;
            public static final int creator_profile_id = 2;
            public static final int badge_reference = 3;
            public static final int note = 4;
            public static final int created = 5;
            public static final int synced = 6;
            public static final int temp_note_id = 7;
            public static final int deleted = 8;
        }

        /** lead_submission */
        public static class LeadSubmission {
            public static final int submission_id = 0;
            public static final int profile_id = 1;
            public static final int badge_reference = 2;
            public static final int exhibitor_profile_id = 3;
            public static final int edited_time = 4;
            public static final int rating = 5;
            public static final int synced = 6;
        }

        /** lead_answer */
        public static class LeadAnswer {
            public static final int question_module = 1;
            public static final int answer = 2;
        }

        /** device_log */
        public static class DeviceLog {
            public static final int id = 0;
            public static final int log_type = 1;
            public static final int message = 2;
            public static final int data = 3;
        }
    }
}
