package com.huawei.soundrecorder.model.local;

/**
 * Table and column names used verbatim in SQL strings. Changing a value changes which table or
 * column every query addresses, while existing database files keep the old names.
 */
public final class DatabaseContract {
    /**
     * No instances; only the nested constant holders are used.
     */
    private DatabaseContract() {

    }

    /**
     * Table names. Several tables share column names such as _id, file_path and _data, so qualify
     * columns when tables are joined.
     */
    public static final class Tables {
        public static final String RECOGNIZE_TABLE = "recognize";

        public static final String PRIVACY_TABLE = "privacy";

        public static final String NORMAL_RECORD_TABLE = "normal_record_table";
        /**
         * Mixed-case names. SQLite matches table names case-insensitively, but keep the spelling
         * exactly as it is here.
         */
        public static final String T_ORDERINFO = "T_OrderInfo";
        public static final String T_SUBID = "T_SubID";
        /**
         * tag table
         */
        public static final String TABLE_TAG = "tag";
        /**
         * speech table
         */
        public static final String TABLE_SPEECH = "speech";
        /**
         * direction table
         */
        public static final String TABLE_DIRECTION = "direction";

    }

    /**
     * Privacy table columns. The privacy statement and the user agreement each have a parallel set
     * of branch id, version, sign time and agreed flag.
     */
    public static final class PrivacyColumns {
        /**
         * Android cursor adapters expect the row id column to be named _id.
         */
        public static final String ID = "_id";
        public static final String UID = "uid";
        public static final String FLAG = "flag";
        public static final String PRIVACY_STATEMENT_BRANCH_ID = "privacy_statement_branch_id";
        public static final String PRIVACY_STATEMENT_VERSION = "privacy_statement_version";
        public static final String PRIVACY_STATEMENT_SIGN_TIME = "privacy_statement_sign_time";
        /**
         * Here and for USER_AGREEMENT_AGREED the stored column starts with is_, although the
         * constant name does not.
         */
        public static final String PRIVACY_STATEMENT_AGREED = "is_privacy_statement_agreed";
        public static final String USER_AGREEMENT_BRANCH_ID = "user_agreement_branch_id";
        public static final String USER_AGREEMENT_VERSION = "user_agreement_version";
        public static final String USER_AGREEMENT_SIGN_TIME = "user_agreement_sign_time";
        public static final String USER_AGREEMENT_AGREED = "is_user_agreement_agreed";
        /**
         * A single update time for the whole row, shared by both agreements.
         */
        public static final String UPDATE_TIME = "update_time";
    }

    /**
     * Recognize table columns. file_path is also the column name in the order info, subid and
     * speech tables.
     */
    public static final class RecognizeColumns {
        public static final String ID = "_id";
        public static final String TASK_ID = "task_id";
        public static final String FILE_PATH = "file_path";
        public static final String FILE_URI = "file_uri";
        public static final String ENGINE_TYPE = "engine_type";
        public static final String CREATE_TIME = "create_time";
        /**
         * The stored column is just "state", so refer to it through this constant rather than by
         * its name.
         */
        public static final String RECOGNIZE_STATE = "state";
        /**
         * The stored column is just "domain".
         */
        public static final String RECOGNIZE_DOMAIN = "domain";
        /**
         * Order id recorded against this recognize entry.
         */
        public static final String CONSUMED_ORDER_ID = "consumed_order_id";
    }

    /**
     * orderinfo table columns
     */
    public static final class OrderInfoColumns {
        /**
         * orderInfo orderid
         */
        public static final String T_ORDERINFO_ORDERID = "orderID";
        /**
         * orderInfo file path
         */
        public static final String T_ORDERINFO_PATH = "file_path";
        /**
         * orderInfo hmac
         */
        public static final String T_ORDERINFO_HMAC = "hmac";
        /**
         * orderInfo iv
         */
        public static final String T_ORDERINFO_IV = "iv";
    }

    /**
     * subid table columns
     */
    public static final class SubIdColumns {
        /**
         * subid file path
         */
        public static final String T_SUBID_PATH = "file_path";
        /**
         * identifies the subid
         */
        public static final String T_SUBID_SUBID = "subID";
        /**
         * Identifies the index in a record session
         */
        public static final String T_SUBID_INDEX = "recordSessionIndex";
        /**
         * subid valid
         */
        public static final String T_SUBID_ISVALID = "isValid";
        /**
         * subid column iv
         */
        public static final String T_SUBID_IV = "iv";
        /**
         * subid column hmac
         */
        public static final String T_SUBID_HMAC = "hmac";
    }

    /**
     * speech columns
     */
    public static final class SpeechColumns {
        /**
         * id column
         */
        public static final String SPEECH_ID = "_id";
        /**
         * Column the speech path
         */
        public static final String SPEECH_PATH = "file_path";
        /**
         * Role description result
         */
        public static final String SPEECH_ROLE = "role";
        /**
         * Role priority
         */
        public static final String SPEECH_ROLE_PRIORITY = "role_priority";
        /**
         * start time
         */
        public static final String SPEECH_START = "start_time";
        /**
         * end time
         */
        public static final String SPEECH_END = "end_time";
        /**
         * text
         */
        public static final String SPEECH_TEXT = "speech_text";
        /**
         * text index
         */
        public static final String SPEECH_TEXT_INDEX = "text_index";
        /**
         * angle
         */
        public static final String SPEECH_ANGLE = "angle";
        /**
         * iv
         */
        public static final String SPEECH_IV = "iv";
        /**
         * hmac
         */
        public static final String SPEECH_HMAC = "hmac";
    }

    /**
     * direction columns
     */
    public static final class DirectionColumns {
        /**
         * id column
         */
        public static final String DIRECTION_ID = "_id";
        /**
         * direction data file path
         */
        public static final String DIRECTION_DATA = "_data";

        /**
         * direction session id
         */
        public static final String DIRECTION_SESSION_ID = "session_id";

        /**
         * direction start time
         */
        public static final String DIRECTION_START_TIME = "start_time";

        /**
         * direction end time
         */
        public static final String DIRECTION_END_TIME = "end_time";

        /**
         * direction number
         */
        public static final String DIRECTION_DIRECTION = "direction";

        /**
         * direction angle
         */
        public static final String DIRECTION_ANGLE = "angle";

        /**
         * direction back text
         */
        public static final String DIRECTION_BACK_UP_TEXT = "back_up_text";

        /**
         * direction back up num
         */
        public static final String DIRECTION_BACK_UP_NUM = "back_up_num";

        /**
         * the direction angle type
         */
        public static final String DIRECTION_ANGLE_TYPE = "angle_type";

        /**
         * the direction data type
         */
        public static final String DIRECTION_DATA_TYPE = "data_type";
    }

    /**
     * tag columns
     */
    public static final class TagColumns {
        /**
         * tag id
         */
        public static final String TAG_ID = "_id";

        /**
         * tag data file path
         */
        public static final String TAG_DATA = "_data";

        /**
         * tag type
         */
        public static final String TAG_TYPE = "type";

        /**
         * tag session id
         */
        public static final String TAG_SESSION_ID = "session_id";

        /**
         * tag time in the session
         */
        public static final String TAG_TIME_IN_SESSION = "time_in_session";

        /**
         * tag picture path
         */
        public static final String TAG_PIC_PATH = "picpath";

        /**
         * tag copy pic  path
         */
        public static final String TAG_COPY_PIC_PATH = "copypicpach";

        /**
         * tag content
         */
        public static final String TAG_CONTENT = "content";

        /**
         * tag back up text
         */
        public static final String TAG_BACK_UP_TEXT = "back_up_text";

        /**
         * tag back up num
         */
        public static final String TAG_BACK_UP_NUM = "back_up_num";

        /**
         * tag quick tag text index
         */
        public static final String TAG_QUICK_TAG_TEXT_INDEX = "quick_tag_text_index";
    }

    /**
     * recorder table
     */
    public static final class RecorderDbColumns {
        /**
         * the id colume
         */
        public static final String ID = "_id";
        /**
         * the file path colume
         */
        public static final String DATA = "_data";
        /**
         * the file name colume
         */
        public static final String TITLE = "title";
        /**
         * the file add time
         */
        public static final String DATE_ADDED = "date_added";
        /**
         * the file length
         */
        public static final String DURATION = "duration";
        /**
         * the file size
         */
        public static final String FILE_SIZE = "file_size";
        /**
         * the record mode
         */
        public static final String RECORD_MODE = "record_mode";
        /**
         * the text data
         */
        public static final String SPEECH_TEXT = "speech_text";
        /**
         * the angle pic file path
         */
        public static final String ANGLE_PATH = "angle_path";
        /**
         * transfer voice
         */
        public static final String TRANSFER_VOICE = "transfer_voice";
        /**
         * whether the file has been uploaded
         */
        public static final String IS_FILE_UPLOADED = "is_file_uploaded";
        /**
         * is support session calibration
         */
        public static final String IS_SUPPORT_SESSION_CALIBRATION = "is_support_session_calibration";
    }
}
