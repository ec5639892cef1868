/*
 * Holds the app's fixed analytics event names and a few builders that make per-item names, all as
 * strings of tilde-separated segments. Most follow screen~action~label, such as
 * "Drawer~Open~Menu", while the LiveLine and ScoreCard names carry four segments. Every value and
 * builder sits in a companion object, so callers reach them through the nested class names without
 * creating an instance, and nothing is stored beyond these values.
 */
package cricket.swag.live.line.utility

/**
 * The outer class has no members of its own and only groups the two nested holders.
 */
class HatkeAnalyticsConstants {
    class EVENT_NAMES {
        companion object {
            /**
             * "NULL" here is literal segment text, not a Kotlin null.
             */
            val HOME_APPOPEN_NULL = "Home~AppOpen~NULL"
            val HOME_MENU_CHAT = "Home~Chat~Menu"
            val HOME_MENU_COMMUNITY = "Home~Community~Menu"
            val HOME_MENU_POLLS = "Home~Polls~Menu"
            val HOME_MENU_LANG = "Home~Language~Menu"
            val HOME_MENU_HARDBACK = "Home~HardBack~Menu"
            val HOME_SHARE_WHATSAPP = "Home~Share~WhatsApp"

            val DRAWER_MENU_LIVECHAT = "Drawer~LiveChat~Menu"
            val DRAWER_MENU_COMM = "Drawer~Comm~Menu"
            val DRAWER_MENU_POLLS = "Drawer~Polls~Menu"
            val DRAWER_MENU_POLICY = "Drawer~PrivacyPolicy~Menu"
            val DRAWER_MENU_PROFILE = "Drawer~Profile~Menu"
            val DRAWER_MENU_NOTIFICATION = "Drawer~Notification~Menu"
            val DRAWER_MENU_OPEN = "Drawer~Open~Menu"
            val DRAWER_MENU_CLOSE = "Drawer~Close~Menu"

            /**
             * The trailing tilde leaves an empty last segment, so appending an id such as "7"
             * gives "Home~PostShare~7".
             */
            val HOME_POSTSHARE = "Home~PostShare~"

            val FEEDBACK_CLOSE_MENU = "Feedback~Close~Menu"
            val FEEDBACK_ONE_RATING = "Feedback~One~Rating"
            val FEEDBACK_TWO_RATING = "Feedback~Two~Rating"
            val FEEDBACK_THREE_RATING = "Feedback~Three~Rating"
            val FEEDBACK_FOUR_RATING = "Feedback~Four~Rating"
            val FEEDBACK_FIVE_RATING = "Feedback~Five~Rating"
            val FEEDBACK_SEND_MENU = "Feedback~Send~Menu"

            val CHATLIST_MENU_LANG = "Chatlist~Lang~Menu"
            val CHATLIST_MENU_HARDBACK = "Chatlist~HardBack~Menu"
            val CHATLIST_MENU_SOFTBACK = "Chatlist~SoftBack~Menu"
            val CHATLIST_NULL_JOINNEW = "Chatlist~JoinNew~NULL"


            /**
             * The id fills the middle segment, so getUpcomingConstString(42) returns
             * "Home~42~Upcoming", and a negative id keeps its sign, as in "Home~-5~Upcoming".
             */
            fun getUpcomingConstString(matchId: Int): String{
                return "Home~$matchId~Upcoming"
            }

            /**
             * The three Home builders differ only in the last segment, so the match state is
             * carried there rather than in the id.
             */
            fun getLiveMatchConstString(matchId: Int): String{
                return "Home~$matchId~LiveMatches"
            }

            fun getCompletedMatchConstString(matchId: Int): String{
                return "Home~$matchId~CompletedMatch"
            }

            /**
             * The roomId is inserted unchanged, so a roomId with a tilde adds segments ("a~b"
             * gives "Chatlist~a~b~MyChats") and an empty one gives "Chatlist~~MyChats".
             */
            fun getChatListConsString(roomId: String): String{
                return "Chatlist~$roomId~MyChats"
            }
            /**
             * Every ChatScreen name ends with an empty segment except the WhatsApp share name
             * below, which has a fixed label.
             */
            val CHATSCREEN_HARDBACK = "ChatScreen~HardBack~"
            val CHATSCREEN_SOFTBACK = "ChatScreen~SoftBack~"
            val CHATSCREEN_SCORE_CLOSE = "ChatScreen~ScoreClose~"
            val CHATSCREEN_SCORE_OPEN = "ChatScreen~ScoreOpen~"
            val CHATSCREEN_TYPING = "ChatScreen~Typing~"
            val CHATSCREEN_SEND = "ChatScreen~MsgSent~"
            val CHATSCREEN_SCORECARD = "ChatScreen~ScoreCard~"
            val CHATSCREEN_SWITCH = "ChatScreen~Switch~"
            val CHATSCREEN_ENTERED = "ChatScreen~Entered~"
            val CHATSCREEN_DIALOG_YES = "ChatScreen~PopupYes~"
            val CHATSCREEN_DIALOG_NO = "ChatScreen~PopupNo~"
            val CHATSCREEN_DELETE_ROOM = "ChatScreen~Remove~"
            val CHATSCREEN_WHATSAPP_SHARE = "ChatScreen~Share~WhatsApp"

            val LANGSCREEN_BACK = "LangScreen~NULL~Back"
            /**
             * The restart choice sits in the middle segment, and "Restart" is the label shared by
             * the yes and no names.
             */
            val LANG_RESTART_YES = "LangScreen~Yes~Restart"
            val LANG_RESTART_NO = "LangScreen~No~Restart"
            /**
             * The langId fills the middle segment, and the entered and exit builders differ only
             * in the last segment, so both names made for one langId share their first two
             * segments.
             */
            fun getLangEnteredConsString(langId: String): String{
                return "LangScreen~$langId~Entered"
            }

            fun getLangExitConsString(langId: String): String{
                return "LangScreen~$langId~Exit"
            }

            val COMMUNITY_MENU_HARDBACK = "Community~HardBack~Menu"
            val COMMUNITY_MENU_SOFTBACK = "Community~SoftBack~Menu"
            val COMMUNITY_POSTCLICK = "Community~PostClick~"
            val COMMUNITY_POSTLIKE = "Community~PostLike~"
            val COMMUNITY_POSTDISLIKE = "Community~PostDisLike~"
            val COMMUNITY_POSTSHARE = "Community~PostShare~"

            val POST_MENU_HARDBACK = "PostScreen~HardBack~Menu"
            val POST_MENU_SOFTBACK = "PostScreen~SoftBack~Menu"
            val POST_MENU_LIKE = "PostScreen~Like~"
            val POST_MENU_DISLIKE = "PostScreen~DisLike~"
            val POST_MENU_WHATSAPPSHARE = "PostScreen~WhatsAppShare~"

            val POLLS_MENU_HARDBACK = "Polls~HardBack~Menu"
            val POLLS_MENU_SOFTBACK = "Polls~SoftBack~Menu"

            /**
             * These names and the two ScoreCard innings names have four segments: screen, tab,
             * control, then an empty slot after the final tilde.
             */
            val LIVELINE_MENU_CHAT = "FullScore~LiveLine~Chat~"
            val LIVELINE_MENU_SCORECARD = "FullScore~LiveLine~ScoreCard~"
            val LIVELINE_SLIDER_BTN = "FullScore~LiveLine~SliderButton~"
            val LIVELINE_SLIDER_TEXT = "FullScore~LiveLine~SliderText~"
            val LIVELINE_SLIDER_IMAGE = "FullScore~LiveLine~SliderImage~"

            val SCORECARD_OPENINNINGS = "FullScore~ScoreCard~OpenInnings~"
            val SCORECARD_CLOSEINNINGS = "FullScore~ScoreCard~CloseInnings~"

            val FULLSCORE_MENU_HARDBACK = "FullScore~HardBack~Menu"
            val FULLSCORE_MENU_SOFTBACK = "FullScore~SoftBack~Menu"
            val FULLSCORE_MENU_LIVELINE = "FullScore~LiveLine~Menu"
            val FULLSCORE_MENU_SCORECARD = "FullScore~ScoreCard~Menu"

            val WEBVIEW_LOADURL = "Webview~LoadUrl~"
            val WEBVIEW_MENU_HARDBACK = "Webview~HardBack~Menu"
            val WEBVIEW_MENU_SOFTBACK = "Webview~SoftBack~Menu"

            val NOTIFICATION_MENU_SOFTBACK = "Notification~Softback~Menu"
            val NOTIFICATION_MENU_HARDBACK = "Notification~Hardback~Menu"

            val PROFILE_MENU_HARDBACK = "Profile~Hardback~Menu"
            val PROFILE_MENU_SOFTBACK = "Profile~Softback~Menu"
        }
    }


    /**
     * Kept apart from the event names, this holder has two Int fields and one client identifier
     * string.
     */
    class TAG_NAMES {
        companion object {
            val EVENT_ID: Int = 100000
            val EVENT_TYPE: Int = 100000
            /**
             * Unlike the event names, this string has no tilde separators.
             */
            val CLIENT_ID = "CRICKET_SWAG_APP"
        }
    }
}
