/*
 * Holds the fixed strings and integers the app shares. These include socket endpoints and event
 * names, tags, keys for passing values between screens, request codes, MIME types, analytics
 * labels, outside links, notification flags and sound file names. Each group lives in the
 * companion object of a nested class, so callers read it as Constants.GROUP.NAME without making an
 * instance. Apart from NOTIFICATION.LANGUAGE_FLAG, which is a val, every member is a var with a
 * private setter. Nothing inside any companion assigns them, so each keeps its literal value for
 * the life of the process, and no member depends on another's initialization.
 */
package cricket.swag.live.line.utility

class Constants {

    /**
     * Event names in this group are camelCase while the chat group below uses snake_case, so the
     * two EVENT_SWITCH_ROOM entries are different strings ("switchRoom" versus "switch_room") and
     * cannot stand in for each other.
     */
    class SCORE_SOCKET {
        companion object {
            /**
             * The query string of this address already carries the same value as ALL_LIT; editing
             * one does not update the other, so they must be changed together.
             */
            var BASE_URL = "https://socket.scores.example/?mid=all_literally&miniVersion=1"
                private set
            var EVENT_SWITCH_ROOM = "switchRoom"
                private set
            var ALL_DATA = "all_data"
                private set
            var ALL = "all"
                private set
            var ALL_LIT = "all_literally"
                private set
            var DELTA_CHANGE = "delta_change"
                private set
            var ANSWER_ME = "answerMe"
                private set
            var FULL_SCORE = "score~"
                private set
            var YOUR_ANSWER = "yourAnswer"
                private set
            var EVENT_BALL_STARTED = "ballStarted"
                private set
            var EVENT_BALL_UPDATE = "ballUpdate"
                private set
            /**
             * FLAG_BASE_URL and PLAYER_BASE_URL both end with a slash, so a file name appended to
             * either needs no extra separator.
             */
            var FLAG_BASE_URL = "https://assets.scores.example/assets/"
                private set
            var PLAYER_BASE_URL = "https://www.cricbuzz.com/stats/img/faceImages/"
                private set

            var MATCH_TYPE_TEST = "TEST"
                private set
            var MATCH_TYPE_ODI = "ODI"
                private set

            /**
             * The six entries from here to FETCHCURRENTAN form three pairs whose names differ only
             * by a Qn or An suffix; renaming one side of a pair without the other breaks the match
             * between them.
             */
            var CONNECTEDUSERDETAILSQN = "connectedUserDetailsQn"
                private set
            var CONNECTEDUSERDETAILSAN = "connectedUserDetailsAn"
                private set

            var NEWQNREADY = "newQnReady"
                private set
            var NEWWINREADY = "newWinReady"
                private set

            var LASTWINQN = "lastWinQn"
                private set
            var LASTWINAN = "lastWinAn"
                private set

            var FETCHCURRENTQN = "fetchCurrentQn"
                private set
            var FETCHCURRENTAN = "fetchCurrentAn"
                private set
        }
    }

    class CHAT_SOCKET {
        companion object {
            var BASE_URL = "https://chat.scores.example"
                private set
            var EVENT_SWITCH_ROOM = "switch_room"
                private set
            var EVENT_JOIN_ROOM = "join_room"
                private set
            var EVENT_CHAT_ROOM = "chat_room"
                private set
            var EVENT_KEY_PRESS_START = "keypress_start"
                private set
            var EVENT_PIN_MSG_CHANGE = "pin_change"
                private set
            var WELCOME_BOT_NAME = "Swag Bot"
                private set
            /**
             * The id is a String, not an Int, so it is equal only to other string ids with exactly
             * the same text.
             */
            var WELCOME_BOT_ID = "-2"
                private set
        }
    }

    /**
     * The ten tags are pairwise distinct, so a lookup by one tag never matches an entry added
     * under another.
     */
    class TAG {
        companion object {
            var TAG_HOME_FRAGMENT = "home_frag_tag"
                private set
            var TAG_MY_CHATS_FRAGMENT = "my_chat_rooms_tag"
                private set

            var TAG_USER_NAME_DIALOG = "dialog_user_name_dialog_tag"
                private set
            var TAG_LANGUAGE_SELECTION_FRAG = "lang_selection_frag_tag"
                private set

            var TAG_IMAGE_PICKER_DIRECTORY_LIST = "frag_directory_list_tag"
                private set
            var TAG_IMAGE_PICKER_IMAGE_LIST = "frag_image_list_tag"
                private set

            var TAG_CONFIRM_EXIT_DIALOG = "confirm_exit_dialog_tag"
                private set
            var TAG_COMMUNITY_POST_FRAG = "community_post_frag_tag"
                private set

            var TAG_LANG_DIALOG = "lang_dialog_tag"
                private set
            var TAG_DIALOG = "dialog_tag"
                private set
        }
    }

    /**
     * All twenty strings here are distinct, so values stored in one keyed container under
     * different entries never overwrite each other. The code that stores a value and the code that
     * reads it back must use the same constant.
     */
    class INTENT_PARAMS {
        companion object {
            var INTENT_PARAM_OLD_ROOM_ID = "old_room_id"
                private set
            var INTENT_PARAM_NEW_ROOM_ID = "new_room_id"
                private set
            var INTENT_PARAM_ROOM_LANG = "room_lang"
                private set

            var INTENT_PARAM_IMAGE_PATH = "image_path"
                private set
            var INTENT_PARAM_DIRECTORY_KEY = "directory_key"
                private set

            var INTENT_PARAM_LANGUAGE_SELECTION_SOURCE = "language_source"
                private set
            var INTENT_PARAM_SOURCE_MAIN = "lang_source_main"
                private set
            var INTENT_PARAM_SOURCE_CHAT_SCREEN = "lang_source_chat_screen"
                private set
            var INTENT_PARAM_SOURCE_CHAT_ROOMS = "lang_source_chat_rooms"
                private set

            var INTENT_PARAM_DIALOG_TITLE = "dialog_title"
                private set
            var INTENT_PARAM_DIALOG_YES_TEXT = "yes_text"
                private set
            var INTENT_PARAM_DIALOG_TEXT = "text"
                private set
            var INTENT_PARAM_DIALOG_NO_TEXT = "no_text"
                private set
            var INTENT_PARAM_DIALOG_REQUEST_CODE = "request_code"
                private set

            var INTENT_PARAM_POST_OBJ = "post_obj"
                private set

            var INTENT_PARAM_MATCH_ID = "match_id"
                private set
            var INTENT_PARAM_MATCH_NAME = "match_name"
                private set
            var INTENT_PARAM_SELECTED_LANG = "selected_lang"
                private set

            var INTENT_PARAM_OPENFULL = "open_full"
                private set
            var INTENT_PARAM_REDIRECT = "activity_redirect"
                private set
        }
    }

    /**
     * Each code differs from every other across the 1xx, 2xx and 3xx ranges, so a single result
     * handler can branch on the code alone. A new code must take an unused number, for example 307
     * after DIALOG_BACKEND_POPUP.
     */
    class REQUEST_CODES {
        companion object {
            var CAMERA_REQUEST_CODE = 101
                private set
            var GALLERY_REQUEST_CODE = 102
                private set
            var EXTERNAL_STORAGE_PERMISSION_CODE = 201
                private set

            var DIALOG_REQUEST_CODE = 300
                private set
            var DIALOG_REQUEST_CODE_GO_BACK = 301
                private set
            var DIALOG_PRIMARY_EVENT = 302
                private set
            var DIALOG_SECONDARY_EVENT = 303
                private set
            var DIALOG_REQUEST_CODE_SWITCH = 304
                private set
            var DIALOG_WHATSAPP_SHARE = 305
                private set
            var DIALOG_BACKEND_POPUP = 306
                private set
        }
    }

    /**
     * image/jpeg is the registered MIME type for JPEG, while image/jpg is a separate string, so a
     * check that matches only one spelling misses files labeled with the other.
     */
    class IMAGE_TYPE {
        companion object {
            var TYPE_JPG = "image/jpg"
                private set
            var TYPE_JPEG = "image/jpeg"
                private set
            var TYPE_PNG = "image/png"
                private set
        }
    }

    /**
     * Unlike the snake_case tags above, these labels are PascalCase words with no spaces or
     * underscores; changing one changes the text recorded under that label.
     */
    class FIREBASE_ANALYTICS_TAG {
        companion object {
            var ACTOR = "Actor"
                private set
            var ACTION = "Action"
                private set
            var TIME = "Time"
                private set

            var LIVE_CHAT = "LiveChat"
                private set
            var COMMUNITY = "Community"
                private set
            var POLLS = "Polls"
                private set
            var LANGUAGE = "Language"
                private set

            var JOIN_ROOM = "JoinRoom"
                private set
            var JOIN_NEW_ROOM = "JoinNewRoom"
                private set
            var CONSTANT_ADAPTER_POS = "ConstantAdapter"
                private set
            var INVALID_ROOM = "InvalidRoom"
                private set
            var ERROR_ROOM = "ErrorRoom"
                private set

            var MSG_SENT = "MsgSent"
                private set
            var MSG_RECEIVED = "MsgReceived"
                private set
            var ERROR_MSG = "ErrorMsg"
                private set
        }
    }

    class OTHERS {
        companion object {
            var PLAYSTORE_URL =
                "https://play.google.com/store/apps/details?id=cricket.swag.live.line&hl=en"
                private set

            /**
             * The referrer value is percent-encoded (%3D for an equals sign, %26 for an
             * ampersand), so both utm pairs stay inside the single referrer parameter instead of
             * splitting the outer query string.
             */
            var PLAYSTORE_URL_WITH_WHATSAPP_SOURCE =
                "https://play.google.com/store/apps/details?id=cricket.swag.live.line&referrer=utm_source%3Dshare%26utm_medium%3Dwhatsapp"
                private set

            /**
             * Describes a fixed desktop browser, not the device the app actually runs on.
             */
            var USER_AGENT =
                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6"
                private set

            var PRIVACY_POLICY_URL = "https://app.scores.example/privacy-policy.html"
                private set

            var BALL_STARTED_GIF =
                "https://cdn.discordapp.com/attachments/549037731464871936/566275485105913935/ic_ball.gif"
                private set
        }
    }

    /**
     * LANGUAGE_FLAG is 0 and TEAM_FLAG is 1, so the two kinds differ by value. LANGUAGE_FLAG is a
     * val and TEAM_FLAG a var with a private setter, but code outside the companion can change
     * neither.
     */
    class NOTIFICATION {
        companion object {
            val LANGUAGE_FLAG = 0
            var TEAM_FLAG = 1
                private set
        }
    }

    /**
     * BASE_URL ends with a slash and no file name starts with one, so joining BASE_URL with a name
     * gives a complete address. The file names are not uniform: ZERO_RUN and ONE_RUN use "run",
     * while TWO_RUN and later use "runs". A name therefore cannot be built from the run count
     * alone; for 2 the file is "two_runs.mp3", not "two_run.mp3". There is also no entry for five
     * runs.
     */
    class SOUND {
        companion object {
            var BASE_URL = "https://media.scores.example/"
                private set
            var ZERO_RUN = "zero_run.mp3"
                private set
            var ONE_RUN = "one_run.mp3"
                private set
            var TWO_RUN = "two_runs.mp3"
                private set
            var THREE_RUN = "three_runs.mp3"
                private set
            var FOUR_RUN = "four_runs.mp3"
                private set
            var SIX_RUN = "six_runs.mp3"
                private set
            var WICKET = "wicket.mp3"
                private set
            var WIDE = "wide.mp3"
                private set
            var NO_BALL = "noball.mp3"
                private set
            var BALL_STARTED = "ball_started.mp3"
                private set
        }
    }
}
