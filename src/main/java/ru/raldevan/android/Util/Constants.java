/*
 * Gathers string and number constants shared across the app into one class of static fields,
 * nearly all final, with no methods. The analytics names work in pairs: an EVENT_ string names a
 * category and LABEL_ strings name the actions logged within it, most of them declared right after
 * their category. PREF_, PARAM_ and other lower-case strings serve as keys. ACTION_ strings are
 * package-prefixed action names. The int groups hold notification ids, service ids, page ids, mode
 * codes and server response codes.
 */
package ru.raldevan.android.Util;

public class Constants {
    /**
     * These two notification ids differ. Android's NotificationManager replaces a shown
     * notification that has the same id, so if both ids are posted, the upload notification and
     * the other one can be visible together.
     */
    public static final int UPLOAD_PHOTO_NOTIFICATION_ID = 1513523;
    public static final int NOTIFCATION_ID = 24912354;
    /**
     * These are preference keys for five notification types: visitors, mutual, liked, admitted
     * love and messages. Each type has a matching On/Off label pair under EVENT_SETTINGS below, so
     * adding a type means adding its key and both labels.
     */
    public static final String PREF_NOTIFICATION_VISITORS = "NotificationVisitors";
    public static final String PREF_NOTIFICATION_MUTUAL = "NotificationMutualSympathies";
    public static final String PREF_NOTIFICATION_LIKED = "NotificationLiked";
    public static final String PREF_NOTIFICATION_ADMITTEDLOVE = "NotificationAdmittedLove";
    public static final String PREF_NOTIFICATION_MESSAGES = "NotificationMessages";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Label strings repeat across categories. For example, "Facebook" appears under both click and
     * login, and "Vk", "MailRu" and "Yandex" also appear twice. So a logged label is only
     * unambiguous together with its event.
     */
    public static final String EVENT_INSTALL_REFERRER = "Referrer";
    public static final String EVENT_INSTALL_VERSION = "Version";
    public static final String LABEL_INSTALL_VERSION_BETA = "Beta";
    public static final String LABEL_INSTALL_VERSION_ALPHA = "Alpha";
    public static final String EVENT_BUY = "Buy";
    public static final String EVENT_PHOTO_UPLOAD = "UploadPhoto";
    public static final String LABEL_PHOTO_UPLOAD_SUCCESS = "UploadedPhotoSucces";
    public static final String LABEL_PHOTO_ERROR_UNKNOWN = "ErrorUnknown";
    public static final String LABEL_PHOTO_UPLOAD_SIZE_ERROR = "ErrorSize";
    public static final String EVENT_FAST_SPEAK = "FastSpeak";
    public static final String LABEL_FAST_SPEAK_SEND = "FastSpeakSend";
    public static final String LABEL_FAST_SPEAK_LATER = "FastSpeakLater";
    public static final String LABEL_FAST_SPEAK_CANCEL = "FastSpeakCancel";
    public static final String LABEL_FAST_SPEAK_ANY_QUESTION = "FastSpeakAnyQuestion";
    /**
     * The event string has the same text as LABEL_EDIT_NAME. A filter on the text "EditName" alone
     * therefore matches both the category and the action.
     */
    public static final String EVENT_EDIT = "EditName";
    public static final String LABEL_EDIT_NAME = "EditName";
    public static final String LABEL_EDIT_CITY = "EditCity";
    public static final String LABEL_EDIT_SEARCH_PREFS = "EditSearchPrefs";
    public static final String LABEL_EDIT_AGE = "EditAge";
    public static final String EVENT_BONUS = "Bonus";
    public static final String LABEL_BONUS_FIRST_UPLOAD_PHOTO = "FirstPhotoUploaded";
    public static final String LABEL_BONUS_FIRST_RATE_10_PEOPLE = "FirstRate10People";
    public static final String LABEL_BONUS_FIRST_FIVE_QUESTIONS_SEND = "FirstFiveQuestionsSend";
    public static final String LABEL_BONUS_FIRST_MESSAGE_SEND = "FirstMessageSend";
    public static final String LABEL_BONUS_FIRST_GIFT_SEND = "FirstGiftSend";
    public static final String LABEL_BONUS_FIRST_MONSTER_EAT = "FirstMonsterEat";
    public static final String LABEL_CLICK_SEND_GIFT_REPLY = "SendGiftReply";
    public static final String LABEL_BONUS_FIRST_MONSTER_WIN_TEN_BATTLES = "FirstMonsterWinTenBattles";
    public static final String LABEL_CLICK_SEND_SMILE = "SendSmile";
    public static final String LABEL_BONUS_CLICK_GET_BONUS = "ClickBonus";
    public static final String LABEL_BONUS_FINISH_BONUS = "FinishBonus";
    /**
     * The settings labels come in On/Off pairs, one pair for each PREF_NOTIFICATION_ key at the
     * top. There is one further label for sharing the app.
     */
    public static final String EVENT_SETTINGS = "Settings";
    public static final String LABEL_SETTINGS_SHARE_APP = "ShareApp";
    public static final String LABEL_SETTINGS_MESSAGES_NOTIFICATIONS_OFF = "MessagesOff";
    public static final String LABEL_SETTINGS_MESSAGES_NOTIFICATIONS_ON = "MessagesOn";
    public static final String LABEL_SETTINGS_LIKED_NOTIFICATIONS_OFF = "LikedOff";
    public static final String LABEL_SETTINGS_LIKED_NOTIFICATIONS_ON = "LikedOn";
    public static final String LABEL_SETTINGS_VISITORS_NOTIFICATIONS_OFF = "VisitorsOff";
    public static final String LABEL_SETTINGS_VISITORS_NOTIFICATIONS_ON = "VisitorsOn";
    public static final String LABEL_SETTINGS_MUTUAL_NOTIFICATIONS_OFF = "MutualOff";
    public static final String LABEL_SETTINGS_MUTUAL_NOTIFICATIONS_ON = "MutualOn";
    public static final String LABEL_SETTINGS_ADMITTEDLOVE_NOTIFICATIONS_OFF = "AdmittedLoveOff";
    public static final String LABEL_SETTINGS_ADMITTEDLOVE_NOTIFICATIONS_ON = "AdmittedLoveOn";
    public static final String EVENT_DIALOG_GET_COINS = "GetCoins";
    /**
     * The dialog labels are lower camel case, unlike most other labels. Any report that matches
     * these strings must use exactly this case.
     */
    public static final String LABEL_DIALOG_SHOWN = "shown";
    public static final String LABEL_DIALOG_CLICK_CANCEL = "clickCancel";
    public static final String LABEL_DIALOG_CLICK_OK = "clickOk";
    public static final String LABEL_DIALOG_CLICK_LATER = "clickLater";
    public static final String LABEL_DIALOG_CLICK_EARN_COINS = "earn";
    public static final String LABEL_DIALOG_BUY_COINS_SMS = "buySMS";
    public static final String LABEL_DIALOG_BUY_COINS_WALLET = "buyWallet";
    public static final String EVENT_CLICK_LEFTMENU = "ClickLeftMenu";
    /**
     * The left-menu labels are upper case with underscores, such as "MY_PROFILE". A lookup must
     * match that exact case, because String.equals is case-sensitive.
     */
    public static final String LABEL_LEFTMENU_MY_PROFILE = "MY_PROFILE";
    public static final String LABEL_LEFTMENU_WALLET = "WALLET";
    public static final String LABEL_LEFTMENU_LIKED_ME = "LIKED_ME";
    public static final String LABEL_LEFTMENU_MONSTER = "MONSTER";
    public static final String LABEL_LEFTMENU_ARENA = "ARENA";
    public static final String LABEL_LEFTMENU_RATED = "RATED";
    public static final String LABEL_LEFTMENU_VISITORS = "VISITORS";
    public static final String LABEL_LEFTMENU_MESSAGES = "MESSAGES";
    public static final String LABEL_LEFTMENU_MUTUAL = "MUTUAL";
    public static final String LABEL_LEFTMENU_I_LIKE = "I_LIKE";
    public static final String LABEL_LEFTMENU_ADMITTED_LOVE = "ADMITTED_LOVE";
    public static final String LABEL_LEFTMENU_EXIT = "EXIT";
    public static final String LABEL_LEFTMENU_SETTINGS = "SETTINGS";
    public static final String LABEL_LEFTMENU_RATE = "RATE";
    public static final String EVENT_RATE_LIMIT = "RateLimit";
    public static final String EVENT_RATE = "Rate";
    public static final String LABEL_RATE_LOVE = "Love";
    public static final String LABEL_RATE_KISS = "Kiss";
    public static final String LABEL_RATE_WINK = "Wink";
    /**
     * This label has the same text as EVENT_BONUS, so "Bonus" is both a category name and an
     * action under EVENT_RATE.
     */
    public static final String LABEL_RATE_BONUS = "Bonus";
    public static final String EVENT_MESSAGE = "Message";
    public static final String EVENT_CLICK = "Click";
    public static final String LABEL_CLICK_ENTER_MAIN = "EnterMain";
    public static final String LABEL_CLICK_SEND_MESSAGE = "SendMessage";
    public static final String LABEL_CLICK_SEND_MESSAGE_PROFILE = "SendGiftProfile";
    public static final String LABEL_CLICK_SEND_MESSAGE_RATE = "SendMessageRate";
    public static final String LABEL_CLICK_SEND_GIFT_RATE = "SendGiftRate";
    public static final String LABEL_CLICK_SEND_GIFT_PROFILE = "SendGiftProfile";
    public static final String LABEL_CLICK_SEND_GIFT_DIALOG = "SendGiftDialog";
    public static final String LABEL_CLICK_LIKE = "Like";
    public static final String LABEL_CLICK_BADGE = "Badge";
    public static final String LABEL_CLICK_LOGIN = "Login";
    public static final String LABEL_CLICK_REGISTER_USER = "RegisterUser";
    public static final String LABEL_CLICK_LADNING_USER = "LandingUser";
    public static String LABEL_CLICK_START_DIALOG = "StartDialog";
    public static final String LABEL_CLICK_GIFT = "Gift";
    public static final String LABEL_CLICK_FACEBOOK = "Facebook";
    public static final String LABEL_CLICK_FACEBOOK_MAIN = "FacebookMain";
    public static final String LABEL_CLICK_VK = "Vk";
    public static final String LABEL_CLICK_VK_MAIN = "VkMain";
    public static final String LABEL_CLICK_PHOTO_PROFILE = "PhotoProfile";
    public static final String LABEL_CLICK_UPLOAD_PHOTO_PROFILE = "UploadPhotoProfile";
    public static final String LABEL_CLICK_MAILRU_MAIN = "MailRuMain";
    public static final String LABEL_CLICK_MAILRU = "MailRu";
    public static final String LABEL_CLICK_YANDEX = "Yandex";
    public static final String LABEL_CLICK_ADD_ATTACH = "addAttach";
    /**
     * The login labels reuse the text of several click labels ("Facebook", "Vk", "MailRu",
     * "Yandex"). Only EVENT_LOGIN versus EVENT_CLICK separates them.
     */
    public static final String EVENT_LOGIN = "LogIn";
    public static final String LABEL_LOGIN_DIRECT = "Direct";
    public static final String LABEL_LOGIN_FACEBOOK = "Facebook";
    public static final String LABEL_LOGIN_VK = "Vk";
    public static final String LABEL_LOGIN_MAILRU = "MailRu";
    public static final String LABEL_LOGIN_YANDEX = "Yandex";
    public static final String LABEL_LOGIN_REGISTRATION = "Registration";
    public static final String EVENT_LANDING = "Landing";
    public static final String LABEL_LANDING_LOGIN = "firstLogin";
    public static final String LABEL_LANDING_LAUNCH = "firstLaunch";
    public static final String EVENT_WALLET_CONTEXT = "WalletContext";
    public static final String LABEL_WALLET_CONTEXT_DIALOG = "Dialog";
    public static final String LABEL_WALLET_CONTEXT_MENU = "Menu";
    public static final String EVENT_REFILL = "RefillCoins";
    public static final String LABEL_REFILL_CHECKOUT = "Checkout";
    public static final String LABEL_REFILL_SMS = "Sms";
    public static final String EVENT_START_PAYMENT = "StartPayment";
    public static final String LABEL_START_PAYMENT_CHOOSE_CARD = "CardChoose";
    public static final String LABEL_START_PAYMENT_CHOOSE_SMS = "SmsChoose";
    public static final String LABEL_START_PAYMENT_DEFAULT_CARD = "CardDeafault";
    /**
     * These labels are upper case with underscores, like the left-menu labels. They go with
     * EVENT_PAYMENT_FAILED, which has the same style.
     */
    public static final String EVENT_PAYMENT_FAILED = "PAYMENT_FAILED";
    public static final String LABEL_ITEM_UNAVALIABLE = "ITEM_UNAVALIABLE";
    public static final String LABEL_DEVELOPER_ERROR = "DEVELOPER_ERROR";
    public static final String LABEL_BILLING_UNAVALIABLE = "BILLING_UNAVALIABLE";
    public static final String LABEL_RESULT_ITEM_ALREADY_OWNED = "RESULT_ITEM_ALREADY_OWNED";
    public static final String LABEL_RESULT_ERROR = "RESULT_ERROR";
    public static final String LABEL_USER_CANCELED = "USER_CANCELED";
    /**
     * The purchase labels are declared apart from EVENT_BUY. Their texts overlap with the
     * notification labels further down: MutualSympathy, Rated, Visitors, Gift, AdmittedLove and
     * Wink. So the event decides which list a logged value belongs to.
     */
    public static final String LABEL_BUY_MUTUAL_SYMPATHIES = "MutualSympathy";
    public static final String LABEL_BUY_NEW_CONTACT = "NewContact";
    public static final String LABEL_BUY_OPENRATE = "Openrate";
    public static final String LABEL_BUY_RATED = "Rated";
    public static final String LABEL_BUY_VISITORS = "Visitors";
    public static final String LABEL_BUY_GIFT = "Gift";
    public static final String LABEL_BUY_LIKED = "Liked";
    public static final String LABEL_BUY_ADMITTED_LOVE = "AdmittedLove";
    public static final String LABEL_BUY_WINK = "Wink";
    public static final String EVENT_DIALOG_VOTEAPP = "VoteApp";
    public static final String EVENT_NOTIFICATION = "Notification";
    public static final String LABEL_NOTIFICATION_MESSAGE_GENERATED = "MessageGenerated";
    public static final String LABEL_NOTIFICATION_MUTUAL = "MutualSympathy";
    public static final String LABEL_NOTIFICATION_BADGE = "Badge";
    public static final String LABEL_NOTIFICATION_RATED = "Rated";
    public static final String LABEL_NOTIFICATION_PLAIN = "Messages";
    public static final String LABEL_NOTIFICATION_LIKED_ME = "LikedMe";
    public static final String LABEL_NOTIFICATION_VISITORS = "Visitors";
    public static final String LABEL_NOTIFICATION_GIFT = "Gift";
    public static final String LABEL_NOTIFICATION_RATE = "Rates";
    public static final String LABEL_NOTIFICATION_WINK = "Wink";
    public static final String LABEL_NOTIFICATION_ADMITTEDLOVE = "AdmittedLove";
    /**
     * The trailing space is part of the value. Appending a version name gives "Version " followed
     * directly by that name, with the space already in place between them.
     */
    public static final String CATEGORY_APP_VERSION = "Version ";
    public static final String LABEL_FIRST_MESSAGE_BONUS = "FirstMessage";
    public static final String LABEL_MESSAGE_READ = "Read";
    public static final String LABEL_MESSAGE_REMOVE = "Remove";
    public static final String LABEL_MESSAGE_SEND = "Send";
    public static final String LABEL_MESSAGE_SEND_FAST = "SendFastSpeak";
    /**
     * From here on, the strings are storage or request keys, not analytics names. Changing one of
     * these values makes data stored under the old text unreachable through the new key.
     */
    public static final String USE_CITY = "use_city";
    public static final String CITY_ID = "city_id";
    public static final String GENDER_PARAM = "gender";
    public static final String PARAM_FIRST_INSTALL = "first_install";
    /**
     * There are five timestamp keys, each ending in _buy_ts. Each one names the section it covers.
     */
    public static final String BUY_TS_PARAM_MUTUAL_SYMPATHIES = "mutual_sympathies_buy_ts";
    public static final String BUY_TS_PARAM_VISITORS = "visitor_buy_ts";
    public static final String BUY_TS_PARAM_LIKED_ME = "liked_me_buy_ts";
    public static final String BUY_TS_PARAM_ADMITTED_LOVE = "admitted_love_buy_ts";
    public static final String BUY_TS_PARAM_RATED = "rated_buy_ts";
    public static final String PARAM_PARTNER_ID = "partner_id";
    public static final String NEED_CAPTCHA = "need_captcha";
    /**
     * The gender values are single lower-case letters. Because comparisons with equals are
     * case-sensitive, "F" or "female" matches neither of them.
     */
    public static final String GENDER_FEMALE = "f";
    public static final String GENDER_MALE = "m";
    public static final String AGE_START_PARAM = "age_start";
    public static final String AGE_END_PARAM = "age_end";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_SUBVERSION = "subversion";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_PAYMENT_ORDER_CONTEXT = "payment_order_context";
    public static final String DAY_OF_LAUNCH = "dayOfLaunch";
    public static final String NOTIFICATION_SETTINGS = "NOTIFICATION_SETTINGS";
    /**
     * Each action string starts with the package name, which is the usual way to keep app-specific
     * actions from colliding with those of other apps. The sender and the receiver of an action
     * must both use the same constant for it to match.
     */
    public static final String ACTION_UPDATE_MARKERS = "ru.raldevan.android.ACTION_UPDATE_MARKERS";
    public static final String ACTION_DIALOGS_MARKERS = "ru.raldevan.android.ACTION_DIALOGS_MARKERS";
    public static final String ACTION_LOGOUT = "ru.raldevan.android.ACTION_LOGOUT";
    public static final String ACTION_UPDATE_PROFILE = "ru.raldevan.android.ACTION_UPDATE_PROFILE";
    public static final String ACTION_LOGIN = "ru.raldevan.android.ACTION_LOGIN";
    public static final String ACTION_UPDATE_THUMBS = "ru.raldevan.android.ACTION_UPDATE_THUMBS";
    public static final String ACTION_SETTINGS_UPDATED = "ru.raldevan.android.ACTION_SETTINGS_UPDATED";
    /**
     * This one is a boxed Integer, while the other service ids are int. Compared with == against
     * an int it is unboxed and compared by value. Against another Integer object, == compares
     * references, so equals is the comparison that works in both cases.
     */
    public static final Integer SERVICE_NEAR_PEOPLE = 11;
    /**
     * The service ids are distinct but not contiguous (1, 2, 6, 7, 8, 9, 10, 11). They suit
     * lookups by value, not array indexes.
     */
    public static final int SERVICE_NEW_CONTACT = 8;
    public static final int SERVICE_VISITORS = 1;
    public static final int SERVICE_RATED = 9;
    public static final int SERVICE_LIKED = 2;
    public static final int SERVICE_MUTUAL_SYMPATHIES = 6;
    public static final int SERVICE_OPEN_RATE = 7;
    public static final int SERVICE_IN_TOP = 10;
    /**
     * The page ids are declared out of order, but together they fill two unbroken ranges: 16 to 26
     * and 37 to 42. A new page id must take a number outside both ranges so that it does not
     * collide with an existing page.
     */
    public static final int PAGE_ID_MESSAGES = 17;
    public static final int PAGE_ID_PEOPLES = 16;
    public static final int PAGE_ID_LIKED = 21;
    public static final int PAGE_ID_ILIKE = 22;
    public static final int PAGE_ID_MUTUALS = 23;
    public static final int PAGE_ID_DIALOG = 18;
    public static final int PAGE_ID_PROFILE = 19;
    public static final int PAGE_ID_VISITORS = 20;
    public static final int PAGE_ID_RATED = 24;
    public static final int PAGE_ID_RATES = 25;
    public static final String PARAM_PAYMENT_ORDER_JSON = "payment_order_json";
    public static final String PARAM_PAYMENT_ORDER_SIGNATURE = "payment_order_signature";
    public static final String PARAM_PAYMENT_ORDER_TYPE = "payment_order_type";
    public static final int PAGE_ID_ADMITTED_LOVE = 26 ;
    /**
     * The monster ids 37, 38 and 39 are split across this line and the arena entry further down,
     * which completes the 37 to 42 range.
     */
    public static final int PAGE_ID_MONSTER = 37 ;
    public static final int PAGE_ID_MONSTER_FIGHT = 39 ;
    public static final int PAGE_ID_FAST_SPEAK = 40 ;
    public static final int PAGE_ID_SETTINGS = 41 ;
    public static final int PAGE_ID_LEADER_BOARD = 42 ;
    public static final int PAGE_ID_MONSTER_ARENA = 38;
    public static final String PARAM_PAYMENT_FINISHED = "payment_finished";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_LAST_SESSION_DAY_OF_YEAR = "lastSessionDayOfYear";

    /**
     * This key string is separate from RESPONSE_CODE_NOT_ENOUGH_COINS below. One is text and the
     * other is an int code, so they cannot be compared directly.
     */
    public static final String NOT_ENOUGH_COINS = "notEnoughCoins";

    /**
     * The tariffs are stored as strings. Numeric use needs parsing; for example,
     * Integer.parseInt(TARIFF_2) gives 700. String comparison orders them differently from
     * numbers: "1600" sorts before "300".
     */
    public static final String TARIFF_1 = "300";
    public static final String TARIFF_2 = "700";
    public static final String TARIFF_3 = "1600";

    /**
     * These values are declared long, so arithmetic that mixes them with int values widens to
     * long. For example, VALUE_REFILL_5 * 3 gives 15L.
     */
    public static final long VALUE_REFILL_2 = 2;
    public static final long VALUE_REFILL_5 = 5;
    public static final long VALUE_REFILL_8 = 8;

    /**
     * The five notification modes run consecutively from 0 to 4. A stored mode can therefore be
     * checked with 0 <= mode && mode <= 4 before it is used.
     */
    public static final int NOTIF_ALLOW_ALL = 0;
    public static final int NOTIF_DISABLE_ALL = 1;
    public static final int NOTIF_DISABLE_GEN = 2;
    public static final int NOTIF_ALLOW_HOUR = 3;
    public static final int NOTIF_ALLOW_DAY = 4;

    /**
     * Int values repeat across groups: 1 is this message type, NOTIF_DISABLE_ALL and
     * SERVICE_VISITORS. A bare int therefore does not say which group it came from.
     */
    public static final int NOTIFICATION_TYPE_MESSAGE = 1;

    // SERVER RESPONSE CODES
    public static final int RESPONSE_CODE_OK = 200;
    /**
     * Only 200, 400 and 403 line up with the meanings of the HTTP status codes of the same
     * numbers. In HTTP, 407, 408 and 501 mean different things, so codes in this group should be
     * read through these names rather than as HTTP statuses.
     */
    public static final int RESPONSE_CODE_API_ERROR = 400;
    public static final int RESPONSE_CODE_USER_BANNED = 403;
    public static final int RESPONSE_CODE_NOT_ENOUGH_COINS = 407;
    public static final int RESPONSE_CODE_NEED_CAPTCHA = 408;
    public static final int RESPONSE_CODE_POPULAR_USER = 501;
}
