package me.twig.twigme.api;

import me.twig.twigme.global.TwigMe;
import me.twig.twigme.helpers.ConfigHelper;
import me.twig.twigme.util.StoredData;

/**
 * Project Helper file that holds all of the constants
 */

public class Constants {

    /**
     * The first access to any field here that is not a compile-time constant runs every
     * initializer in this class once, top to bottom. That includes the ConfigHelper reads and the
     * StoredData reads through TwigMe.getAppContext(). Literal constants such as TAG are inlined
     * by the compiler and don't trigger it. An exception from any initializer surfaces as
     * ExceptionInInitializerError, and the class stays unusable for the rest of the process.
     */
    public static final String APP_NAME = ConfigHelper.getConfigValue(ConfigHelper.KEY_APP_NAME);
    //tag given to app related messages
    public static final String TAG = "TwigMe";

    //Scheme for app
    public static final String APP_SCHEME = "twigme://";

    //Make this true if the product is using flat design.
    public static final boolean isFlatLayout = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_IS_FLAT_LAYOUT);

    //make this true if this product is using flat design with borders.
    public static final boolean showFlatLayoutWithBorder = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_IS_FLAT_LAYOUT_WITH_BORDER);

    public static final boolean SHOW_THREE_DOTS_ACTION = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_SHOW_THREE_DOTS_ACTION);
    public static final String THREE_DOTS_ICON_NAME = ConfigHelper.getConfigValue(ConfigHelper.KEY_THREE_DOTS_ICON_NAME);
    public static final boolean SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT);

    public static final boolean FORM_CARD_EXPAND_COLLAPSE_TYPE = ConfigHelper.getConfigValueBoolean(ConfigHelper.FORM_CARD_EXPAND_COLLAPSE_TYPE);
    public static final boolean FORM_CARD_IS_EXPAND = ConfigHelper.getConfigValueBoolean(ConfigHelper.FORM_CARD_IS_EXPAND);
    public static final boolean SHOW_QR_ON_MENU = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_QR_ON_MENU);
    //Set this to true to show the new Card button and config card button as buttons on the top bar.
    public static final boolean NEW_CARD_ON_TOPBAR = ConfigHelper.getConfigValueBoolean(ConfigHelper.NEW_CARD_ON_TOPBAR);
    public static final boolean CONFIG_CARD_ON_TOPBAR = ConfigHelper.getConfigValueBoolean(ConfigHelper.CONFIG_CARD_ON_TOPBAR);
    //Set this true to lock the tool bar expansion.
    public static final boolean TOOL_BAR_EXPAND_LOCK = ConfigHelper.getConfigValueBoolean(ConfigHelper.TOOL_BAR_EXPAND_LOCK);

    //set this true to enable title bar to home navigation.
    public static final boolean TITLE_BAR_TO_HOME_NAVIGATION = ConfigHelper.getConfigValueBoolean(ConfigHelper.TITLE_BAR_TO_HOME_NAVIGATION);

    //To determine whether the product is a workflow business app.
    public static final boolean IS_WORKFLOW_TYPE_BUSINESS = ConfigHelper.getConfigValueBoolean(ConfigHelper.IS_WORKFLOW_TYPE_BUSINESS);

    //Make this true to show Home and notification in bottom navigation bar.
    public static final boolean IS_BOTTOMBAR_WITH_HOME_AND_NOTIFICATION = ConfigHelper.getConfigValueBoolean(ConfigHelper.IS_BOTTOMBAR_WITH_HOME_AND_NOTIFICATION);
    //Make this true to show Group type notifications. Otherwise show individual notifications
    public static final boolean IS_GROUP_TYPE_NOTIFICATIONS = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_IS_GROUP_TYPE_NOTIFICATIONS);
    //Make this true to show notifications on top bar. Otherwise don't show
    public static final boolean NOTIFICATION_ON_TOP_BAR = ConfigHelper.getConfigValueBoolean(ConfigHelper.NOTIFICATION_ON_TOPBAR);
    //Make this true to not allow login through google.
    public static final boolean BLOCK_GOOGLE_LOGIN = ConfigHelper.getConfigValueBoolean(ConfigHelper.BLOCK_GOOGLE_LOGIN);
    public static final boolean ALLOW_LOGIN_ONLY_BUSINESS_USER = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_LOGIN_ONLY_BUSINESS_USER);
    //Make this true to show logged in username as title in top of the app.
    public static final boolean SHOW_LOGGED_IN_USERNAME_AS_TITLE_IN_APP = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_LOGGED_IN_USERNAME_AS_TITLE_IN_APP);
    //Make this true to allow the users to login with just email.
    public static final boolean ALLOW_LOGIN_WITH_ONLY_EMAIL = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_LOGIN_WITH_ONLY_EMAIL);
    //Make this true to allow the users to login with just mobile number.
    public static final boolean ALLOW_LOGIN_WITH_ONLY_MOBILE = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_LOGIN_WITH_ONLY_MOBILE);
    public static final boolean SHOW_LOGGEDIN_USER_DETAILS = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_LOGGEDIN_USER_DETAILS);
    //Make To bypass the crop image popup
    public static final boolean BY_PASS_CROP_IMAGE = ConfigHelper.getConfigValueBoolean(ConfigHelper.BY_PASS_CROP_IMAGE);
    //Make To bypass the compress popup
    public static final boolean BY_PASS_COMPRESS_POPUP = ConfigHelper.getConfigValueBoolean(ConfigHelper.BY_PASS_COMPRESS_POPUP);
    //Make this true to show only the camera, make it false to show camera and gallery open options to pick the images
    public static final boolean SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER);
    //Make this true to show only the File browse, make it false to show camera and gallery open options to pick the images
    public static final boolean SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER);
    //Make this true to show Language selection screen in first time.
    public static final boolean SHOW_LANGUAGE_SELECTION_SCREEN_FIRST_TIME = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_LANGUAGE_SELECTION_SCREEN_FIRST_TIME);
    //Make this true if you want to show the hidden elements in form card directly.
    public static final boolean FORM_ELEMENT_SHOW_HIDDEN_ELEMENT_ON_FORM_CARD = ConfigHelper.getConfigValueBoolean(ConfigHelper.FORM_ELEMENT_SHOW_HIDDEN_ELEMENT_ON_FORM_CARD);
    //Number of Projects to be cached from the My Projects page.
    public static final int PROJECT_TO_BE_CACHED = Integer.parseInt(ConfigHelper.getConfigValue(ConfigHelper.PROJECT_TO_BE_CACHED));
    //Make this true to enable business switch feature
    public static final boolean ALLOW_BUSINESS_SWITCH = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_BUSINESS_SWITCH);
    // Show Information Popup With Message In  MyTasksListActivity screen
    public static final String SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN = ConfigHelper.getConfigValue(ConfigHelper.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN);
    //Make this true to show record option in home screen menu
    public static final boolean SHOW_RECORD_MENU_BUTTON = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_RECORD_MENU_BUTTON);
    public static final String SCAN_QR_BUTTON_SEARCH_ADD_FORM = ConfigHelper.getConfigValue(ConfigHelper.SCAN_QR_BUTTON_SEARCH_ADD_FORM);
    //Make this "yes" to show workflow switcher in three dots and menu also. Make that other than this i.e, anything null or NULL or "no" to make it as off
    public static final String WORKFLOW_SWITCHER = ConfigHelper.getConfigValue(ConfigHelper.WORKFLOW_SWITCHER);

    //GCM Sender ID
    public static final String GCM_SENDER_ID = ConfigHelper.getConfigValue(ConfigHelper.KEY_GCM_SENDER_ID);

    //Business legacy tag ID.
    public static String BUSINESS_LEGACY_TAG_ID = StoredData.get(TwigMe.getAppContext(), "business_legacy_id") != null ? StoredData.get(TwigMe.getAppContext(), "business_legacy_id") : "";
    //Business tag ID.
    public static String BUSINESS_ID = StoredData.get(TwigMe.getAppContext(), "businessTagID") != null ? StoredData.get(TwigMe.getAppContext(), "businessTagID") : "";
    /**
     * Marker text, not a real id. Any substitution must match these exact strings, including the
     * ### delimiters on both sides.
     */
    public static final String BUSINESS_ID_PLACE_IN_URL = "###BUSINESS_ID###";
    public static final String FORM_ID_PLACE_IN_URL = "###FORM_ID###";
    //Time margins between logged in device time and device to server current time
    public static int LOGIN_TIME_AND_SERVER_TIME_MARGIN = 5;

    //Protocol for connection
    public static final String PROTOCOL = ConfigHelper.getConfigValue(ConfigHelper.KEY_PROTOCOL);

    //String Protocols
    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";

    public static final String WEB = "www.";
    //Current server domain
    public static final String DOMAIN = ConfigHelper.getConfigValue(ConfigHelper.KEY_DOMAIN);

    //Current URL for host
    public static final String URL_HOST = PROTOCOL + DOMAIN;

    // Base domain of the host.
    public static final String BASE_HOST = "app.example";
    public static final String QR_SCAN_DEFAULT_URL = PROTOCOL + BASE_HOST;

    //Request code to maintain flow when permissions granted by user
    public static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * The request code comes back in onRequestPermissionsResult and is how the caller tells which
     * request was answered, so each stays distinct from the others handled by the same screen.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 201;
    public static final int PERMISSION_REQUEST_CALL_PHONE = 202;
    public static final int PERMISSION_REQUEST_LOCATION = 203;
    public static final int PERMISSION_REQUEST_LOCATION_FOR_WIFI = 204;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 205;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK = 206;
    public static final int PERMISSION_REQUEST_LOCATION_TRACK = 207;
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 208;
    public static final int PERMISSION_REQUEST_LOCATION_SAVE = 209;
    public static final int PERMISSION_REQUEST_AUDIO_RECORD = 210;
    public static final int PERMISSION_REQUEST_PHONE_STATE = 501;

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final int ENABLE_LOCATION_TRACKING = 23;

    //Toast message length
    public static final int TOAST_MESSAGE_LENGTH = 200;

    //Type of backend API.
    public static final String APP_TYPE = "WorkFlow";

    public static final int PUSH_TYPE_CHATROOM = 1;
    public static final int PUSH_TYPE_USER = 2;

    /**
     * Theme names are compared as exact strings; note the camel case in "blueGrey".
     */
    public static final String APP_THEME_RED = "red";
    public static final String APP_THEME_BLUE_GREY = "blueGrey";
    public static final String APP_THEME_ORANGE = "orange";
    public static final String APP_THEME_PURPLE = "purple";
    public static final String APP_THEME_BROWN = "brown";
    public static final String APP_THEME_BLUE = "blue";
    public static final String APP_THEME_TEAL = "teal";
    public static final String APP_THEME_LIME = "lime";
    public static final String APP_THEME_YELLOW = "yellow";
    public static final String APP_THEME_PINK = "pink";
    public static final String APP_THEME_DEFAULT = "default";

    //Default api method to make api call.
    public static final String DEFAULT_FETCH_METHOD = "GET";

    //Milliseconds for Snackbar to be visible.
    public static final int OFFLINE_SNACKBAR_VISIBLE_DURATION = 5000;

    //Number of times the Form submit should retry the request before showing fails as message.
    public static final int OFFLINE_SYNC_FAIL_RETRY_COUNT = 5;

    //Constants for types of content to be synced
    public static final String SYNC_TYPE_INTERACTION = "interaction";
    public static final String SUBMIT_TYPE_INPUT = "INTERACTION_TO_INTERACTION";
    public static final String OFFLINE_IMAGES_IN_SUBMIT_FORM = "offlineImagesInSubmitForm";

    //split time
    public static final String SECONDS = "SECONDS";
    /**
     * These names are spelled exactly like the java.util.concurrent.TimeUnit constants, so
     * TimeUnit.valueOf accepts them.
     */
    public static final String MINUTES = "MINUTES";
    public static final String HOURS = "HOURS";
    public static final String DAYS = "DAYS";

//    Image Cache folder path.
    public static final String CARD_IMAGE_CACHE_FOLDER = "CardImageCache";

    //Names given to images locally
    public static final String temporaryHolderFileName = "temporary_holder.jpg";
    public static final String temporaryHolderBeforeCropFileName = "temporary_holder_before_crop.jpg";

    //Offline thread types
    public static final int THREAD_REQUEST_TYPE_SYNC_ATTENDANCE_DATA = 0x1;
    /**
     * Thread types are plain values, not flags: 0x3 equals 0x1|0x2, so they must be matched with
     * ==, never by masking.
     */
    public static final int THREAD_REQUEST_TYPE_SYNC_LOCATION_DATA = 0x2;
    public static final int THREAD_REQUEST_TYPE_RECEIVE_LOCATION_DATA = 0x3;

    //Minute duration refresh inbox when we receive bluetooth or wifi identity broadcast
    public static final int BLUETOOTH_BROADCAST_IDENTITY_DURATION = 1000 * 60;
    /**
     * 1000 * 60 = 60000 milliseconds, one minute, the same as the Bluetooth value above.
     */
    public static final int WIFI_BROADCAST_IDENTITY_DURATION = 1000 * 60;

    /**
     * SimpleDateFormat-style pattern: MM is the month, mm the minutes, HH the 24-hour clock. With
     * four-digit years a formatted value is always 19 characters.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String BASECARD_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/basecard";
    /**
     * Built once at class load from the business legacy id read above. A later reassignment of
     * BUSINESS_LEGACY_TAG_ID does not change this final value. With no stored id the id is "", so
     * the URL ends in "/zvice/detailscard/".
     */
    public static final String BUSINESS_DETAILCARD_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/detailscard/".concat(BUSINESS_LEGACY_TAG_ID);
    public static final String DETAILCARD_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/detailscard/";
    /**
     * Non-final, but it is only computed from BUSINESS_LEGACY_TAG_ID at class load. When that id
     * changes, this field has to be reassigned for the new id to reach it. With an empty id the
     * path reads "/org//dashboard".
     */
    public static String DASHBOARD_URL = URL_HOST + "/" + Constants.API_VERSION + "/org/".concat(BUSINESS_LEGACY_TAG_ID).concat("/dashboard");
    //Twigme dashboard page.
    public static final String TWIGME_DASHBOARD_TITLE = APP_NAME;
    public static final String TWIGME_DASHBOARD_URL =  URL_HOST + "/" + Constants.API_VERSION + "/zvice/dashboard";

    public static final String MAP_DETAILCARD_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/interaction";

    public static final String REGISTER_URL = URL_HOST + "/" + Constants.API_VERSION + "/user/apptoken";

    public static final String FAVORITE_TAGS_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/favorites";//For getting all the Favorite tags
    public static final String REGISTERED_TAGS_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/registered";//For getting all the Registered tags
    public static final String OWNED_TAGS_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/owned";//For getting all the Owned tags
    public static final String FOLLOWING_TAGS_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/following";//For getting all the Following tags
    public static final String SHARED_TAGS_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/shared";//For getting all the Shared tags

    public static final String FAVORITE_USERS_URL = URL_HOST + "/" + Constants.API_VERSION + "/user/favorite";//For getting all the Favorite Users
    public static final String FOLLOWING_USERS_URL = URL_HOST + "/" + Constants.API_VERSION + "/user/following";//For getting all the Following Users
    public static final String RECENT_USERS_URL = URL_HOST + "/" + Constants.API_VERSION + "/user/recent";//For getting all the Recent Users
    public static final String NEARBY_TAGS_URL = URL_HOST + "/" + Constants.API_VERSION + "/user/proximitytags";//For getting all the Near By Tags

    /**
     * Ends with "/" so a following path segment can be appended directly.
     */
    public static final String CUSTOMIZE_CARDS_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/interaction/";
    public static final String SEARCH_URL = URL_HOST + "/" + Constants.API_VERSION + "/tag/search";//Search Panel

    /**
     * Ends with "/" so the ISBN can be appended as the last segment.
     */
    public static final String ISBN_SEARCH_URL = URL_HOST + "/" + Constants.API_VERSION + "/book/isbn/";
    /**
     * Has no API version segment, unlike most URLs here: it is URL_HOST +
     * "/user/send_activate_link".
     */
    public static final String RESEND_USER_ACTIVATION_LINK = URL_HOST + "/user/send_activate_link";

    public static final String IMAGE_UPLOAD_URL = URL_HOST + "/" + Constants.API_VERSION + "/image/upload"; // url for uploading image by chat
    public static final String PASSWORD_INTERACTION = URL_HOST + "/" + Constants.API_VERSION + "/users/passwordinteraction";
    public static final String LOCATION_TRACKING_URL = URL_HOST + "/" + Constants.API_VERSION + "/entity/track"; // for tracking location periodically
    public static final String LOCATION_GET_SHARE_URL = URL_HOST + "/" + Constants.API_VERSION + "/track/shareurl"; // get url after sharing location, send to backend Api

    public static final String PRODUCT_GET_CATEGORY_FILTER_URL = URL_HOST + "/" + Constants.API_VERSION + "/products/filters"; // get category array


    //url for tasks, get list of tasks
    public static final String TASK_GET_LIST = URL_HOST + "/" + Constants.API_VERSION + "/user/tasks/get/";// + counter + "/" + status(active/end cycle/completed)

    //twigme help card
    public static final String TWIGME_HELP_URL = URL_HOST + "/" + Constants.API_VERSION + "/zvice/detailscard/BAZ4WY2NLUZPW";

    /**
     * Ends with "/" so a following segment can be appended directly.
     */
    public static final String MARK_AS_FAVOURITE = URL_HOST + "/" + Constants.API_VERSION + "/ztag/favourite/";

    /**
     * Only the host with a trailing slash, so the rest of the path is appended directly.
     */
    public static final String ACCESS_DETAILSCARD_FROM_STRING = URL_HOST + "/";

    public static final String FEEDBACK_FORM = URL_HOST + "/" + Constants.API_VERSION + "/feedback_form";

    /**
     * The business legacy id is fixed into this final string at class load, and the form number is
     * fixed at 170. A later change of business does not reach it.
     */
    public static final String FEEDBACK_FORM_SEASONS_MALL = URL_HOST + "/" + Constants.API_VERSION + "/submit_action/" + Constants.BUSINESS_LEGACY_TAG_ID + "/form/170";
    //Gannt Chart url.
    public static final String GANNT_CHART_URL = URL_HOST + "/ganttChart.html?data=";

    //Form search element url
    public static final String FORM_SEARCH_ELEMENT_URL = URL_HOST + "/" + Constants.API_VERSION + "/formsearch/element/";

    //for workflow profile n home
    public static String WORKFLOW_VIEW_TASKS = Constants.URL_HOST.concat("/").concat(Constants.API_VERSION).concat("/").concat("search").concat("/").concat(BUSINESS_LEGACY_TAG_ID).concat("/tags/").concat(BUSINESS_LEGACY_TAG_ID).concat("/cards");
    /**
     * Ends with "/" so a card tag id can be appended directly. Like DASHBOARD_URL, it keeps the
     * legacy id captured at class load until it is reassigned.
     */
    public static String WORKFLOW_GET_CARD = Constants.URL_HOST.concat("/").concat(Constants.API_VERSION).concat("/get/card/").concat(BUSINESS_LEGACY_TAG_ID).concat("/");//+ businessLegacyTagID + "/"+ cardTagId
    /**
     * Captures BUSINESS_LEGACY_TAG_ID at class load, the same as above. With an empty id the path
     * becomes "/v17//textcard/29/page".
     */
    public static final String SEASONS_MALL_BOTTOM_BAR_OFFERS = URL_HOST + "/" + Constants.API_VERSION + "/" + Constants.BUSINESS_LEGACY_TAG_ID + "/textcard/29/page";
    /**
     * Captures the legacy id at class load, so it stays on the business that was stored when the
     * class loaded.
     */
    public static final String SEASONS_MALL_BOTTOM_BAR_MY_COUPONS = URL_HOST + "/" + Constants.API_VERSION + "/" + Constants.BUSINESS_LEGACY_TAG_ID + "/loyalty/usercoupons";

//    Key name for title and url param.
    public static final String OPEN_INTERACTION_SCREEN_FROM_BOTTOM_BAR_URL_PARAM_NAME = "openForm";

    public static final int INVALID_SYSTEM_TIME = 901;
    public static final int USER_IS_NOT_LINK_YET = 902;

    //    middle bar url boolean if the form associated with the bar link should show the history in form.
    public static final String DO_NOT_STORE_IN_HISTORY = "do_not_store_in_history";

    /**
     * Page types
     */
    public static final int PAGE_TYPE_LIST = 1;
    public static final int PAGE_TYPE_PAGER = 2;
    public static final int PAGE_TYPE_MAP = 3;
    public static final int PAGE_TYPE_CUSTOMIZE_CARDS = 4;
    public static final int PAGE_TYPE_LIST_WITH_COLLAPSING_TOOLBAR = 5;
    public static final int PAGE_TYPE_GRID = 6;
    public static final int PAGE_TYPE_GRID_WITH_COLLAPSING_TOOLBAR = 7;
    public static final int PAGE_TYPE_CALENDAR = 8;
    public static final int PAGE_TYPE_HOME = 9;
    public static final int PAGE_TYPE_SEARCH = 10;
    public static final int PAGE_TYPE_CHAT = 11;
    public static final int PAGE_TYPE_NOTIFICATIONS_PAGER = 12;
    public static final int PAGE_TYPE_TABLES = 13;
    public static final int PAGE_TYPE_GANTT_VIEW = 14;
    public static final int PAGE_TYPE_GANNT_VIEW_FROM_BAR_CHART = 15;

    /**
     * Types for cards
     */
    public static final int HEADER_CARD_TYPE = 1;
    /**
     * Numeric card types run 1 to 24, listed in the same order as the card name strings further
     * down. That string list has one extra entry, "dummycard", with no number here.
     */
    public static final int FOOTER_CARD_TYPE = 2;
    public static final int BASE_CARD_TYPE = 3;
    public static final int LOCATION_CARD_TYPE = 4;
    public static final int LINK_CARD_TYPE = 5;
    public static final int MASTER_CARD_TYPE = 6;
    public static final int IMAGE_CARD_TYPE = 7;
    public static final int SLIDE_SHOW_CARD_TYPE = 8;
    public static final int VIDEO_CARD_TYPE = 9;
    public static final int YOUTUBE_CARD_TYPE = 10;
    public static final int NEXT_CARD_TYPE = 11;
    public static final int BUTTON_CARD_TYPE = 12;
    public static final int FORM_CARD_TYPE = 13;
    public static final int WEB_VIEW_CARD_TYPE = 14;
    public static final int EVENT_CARD_TYPE = 15;
    public static final int LOCATION_TRACK_CARD_TYPE = 16;
    public static final int TEXT_CARD_TYPE = 17;
    public static final int CAROUSEL_CARD_TYPE = 18;
    public static final int BANNER_CARD_TYPE = 19;
    public static final int CHAT_CARD_TYPE = 20;
    public static final int QR_CARD_TYPE = 21;
    public static final int PRODUCT_CARD_TYPE = 22;
    public static final int CHART_CARD_TYPE = 23;
    public static final int INTERACTION_CARD_TYPE = 24;

    public static final int CAROUSEL_CARD_AUTO_SCROLL_AFTER_TIME = 2000;

    /**
     * Favorite add or remove Types for tags
     */
    //User tags types and action types..
    public static final int FAVORITE_TAGS = 11;
    /**
     * Tag list codes sit in 10 to 16 and user list codes in 20 to 22, so one int tells tags from
     * users. RECENT_TAGS is listed after FAVORITE_TAGS but has the lower value.
     */
    public static final int RECENT_TAGS = 10;
    public static final int OWNED_TAGS = 12;
    public static final int FOLLOWING_TAGS = 13;
    public static final int SHARED_TAGS = 14;
    public static final int REGISTERED_TAGS = 15;
    public static final int NEARBY_TAGS = 16;
    public static final int MANUAL_TAG_REQUEST = 10240;

    //User types
    public static final int FAVORITE_USERS = 21;
    /**
     * RECENT_USERS is 20, below FAVORITE_USERS, mirroring the tag codes.
     */
    public static final int RECENT_USERS = 20;
    public static final int FOLLOWING_USERS = 22;

    //Show Identity call type
    public static final int SHOW_IDENTITY = 6;

    //Draw header profile pic call type
    public static final int DRAWER_HEADER_PROFILE_PIC = 25;

    /**
     * Type of Actions to be done on form
     */
    public static final String ACTION_TYPE_INPUT = "INPUT";
    public static final String ACTION_TYPE_INPUT_FETCH = "INPUT_FETCH";
    public static final String ACTION_TYPE_SCAN = "SCAN";
    public static final String ACTION_TYPE_FAST_SCAN = "FAST_SCAN";
    public static final String ACTION_TYPE_FAST_SCAN_ATTENDANCE = "FAST_SCAN_ATTENDANCE";
    public static final String ACTION_TYPE_GET_DIRECTIONS = "GET_DIRECTIONS";
    public static final String ACTION_TYPE_FETCH = "FETCH";
    public static final String ACTION_TYPE_SEARCH = "SEARCH";
    public static final String ACTION_TYPE_HELP_INFORMATION = "HELP_INFORMATION";
    public static final String ACTION_TYPE_SET_GEOFENCE = "SET_GEOFENCE";
    public static final String ACTION_TYPE_SHARE_LOCATION = "SHARE_LOCATION";
    /**
     * The field name and value differ here: the string sent or compared is "PLOT_LOCATION_LINE".
     */
    public static final String ACTION_TYPE_PLOT_LOCATION = "PLOT_LOCATION_LINE";
    public static final String ACTION_TYPE_ON_DEMAND = "ON_DEMAND";
    public static final String ACTION_TYPE_TOGGLE = "TOGGLE";
    /**
     * The value is the short form "LIST_TO_CAL", not the field name.
     */
    public static final String ACTION_TYPE_LIST_TO_CALENDAR = "LIST_TO_CAL";
    public static final String ACTION_TYPE_CLOSE_POPUP = "CLOSE_POPUP";
    public static final String ACTION_TYPE_SHOW_TABLE = "SHOW_TABLE";
    public static final String ACTION_TYPE_SET_LOCATION = "SET_LOCATION";
    public static final String ACTION_TYPE_MESSAGE = "MESSAGE";
    public static final String ACTION_TYPE_NATIVE = "NATIVE";
    public static final String ACTION_TYPE_HTML_CHARTS = "HTML_CHARTS";
    public static final String ACTION_TYPE_ADD_PRODUCT = "ADD_PRODUCT";
    public static final String ACTION_TYPE_EDIT_PRODUCT = "EDIT_PRODUCT";
    /**
     * The value is "RAZORPAY" without an underscore.
     */
    public static final String ACTION_TYPE_RAZOR_PAY = "RAZORPAY";
    public static final String ACTION_TYPE_PAYUBIZ = "PAYUBIZ";
    public static final String ACTION_TYPE_SUBMIT_FORM = "SUBMIT_FORM";
    public static final String ACTION_TYPE_ADD_FORM = "ADD_FORM";
    public static final String ACTION_TYPE_EDIT_FORM = "EDIT_FORM";
    public static final String ACTION_TYPE_CUSTOMIZE_CARDS = "CUSTOMIZE_CARDS";

    /**
     * Table cells types
     */
    public static final String TABLE_CELL_BAR = "BAR";
    public static final String TABLE_CELL_CIRCULAR = "CIRCULAR";
    public static final String TABLE_CELL_RATING = "RATING";

    /**
     * Broadcast action names carry the service's full class name as a prefix so they don't clash
     * with other apps' actions. Sender and receiver must use the identical string.
     */
    public static final String GEOFENCE_TRACK_RESULT = "me.twig.twigme.service.LocationTrackerService.GEO_FENCE_ENTER_EXIT_RESULT";
    public static final String LTS_SHARE_RESULT = "me.twig.twigme.service.LocationTrackerService.REQUEST_LOCATION_UPDATED";
    public static final String LTS_TRACK_RESULT = "me.twig.twigme.service.LocationTrackerService.REQUEST_LOCATION_RECEIVED";
    public static final String GEO_FENCE_ENTRY = "geoFenceEntry";
    public static final String GEO_FENCE_EXIT = "geoFenceExit";

    /**
     * Card names are lower case with no separators and are compared as exact strings. The values,
     * such as "slideshowcard" and "webviewcard", are what is matched, not the field names.
     */
    public static final String HEADER_CARD = "headercard";
    public static final String FOOTER_CARD = "footercard";
    public static final String BASE_CARD = "basecard";
    public static final String LOCATION_CARD = "locationcard";
    public static final String LINK_CARD = "linkcard";
    public static final String MASTER_CARD = "mastercard";
    public static final String IMAGE_CARD = "imagecard";
    public static final String SLID_SHOW_CARD = "slideshowcard";
    public static final String VIDEO_CARD = "videocard";
    public static final String YOU_TUBE_CARD = "youtubecard";
    public static final String NEXT_CARD = "nextcard";
    public static final String BUTTON_CARD = "buttoncard";
    public static final String FORM_CARD = "formcard";
    public static final String DUMMY_CARD = "dummycard";
    public static final String WEB_VEIW_CARD = "webviewcard";
    public static final String EVENT_CARD = "calendareventcard";
    public static final String LOCATION_TRACK_CARD = "ltcard";
    public static final String TEXT_CARD = "textcard";
    public static final String CAROUSEL_CARD = "carouselcard";
    public static final String BANNER_CARD = "bannercard";
    public static final String CHAT_CARD = "chatcard";
    public static final String QR_CARD = "qrcard";
    public static final String PRODUCT_CARD = "productcard";
    public static final String CHART_CARD = "chartcard";
    public static final String INTERACTION_CARD = "interactioncard";


    /**
     * Record Location Actions
     */
    public static final int SET_LOCATION_REQUEST = 1000;

    /**
     * Notification usage
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String PUSH_NOTIFICATION = "push_message_notification";
    public static final String PUSH_NOTIFICATION_CHAT_CARD = "push_chat_card_notification";
    public static final String PUSH_NOTIFICATION_LAST_MESSAGE_UNREAD_UPDATE = "push_message_notification_last_message_unread_update";
    public static final String UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES = "upload_file_element_with_offline_upload_files";
    public static final String UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES_URL = "upload_Url";
    public static final String UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES_METHOD = "upload_url_method";


    public static final String UPLOAD_FILE_ELEMENT_HAS_OFFLINE_UPLOAD_FILES = "upload_file_element_has_offline_upload_files";


    /**
     * Non-final. This and the flag below are shared mutable state, and an assignment is seen by
     * every later reader in the process.
     */
    public static String NOTIFICATION_BUSINESS_TAG_ID = "NOTIFICATION_BUSINESS_TAG_ID";
    public static boolean appendNotificationMessages = true;
    public static final String MESSAGE_SENT_UPDATE_STATUS = "message_sent_update_status";
    public static final String NEXT_PAGE_JSON = "NEXT_PAGE_JSON";
    public static final String NEXT_PAGE_JSON_URL = "NEXT_PAGE_JSON_URL";
    public static final String LT_TRACK_SERVICE_STOP = "lt_track_service_stop";

    public static final String SHOW_ATTENDANCE_MARKED_UNMARKED_IN_LOCK_MODE = "show_attendance_marked_unmarked_in_lock_mode";
    public static final String SCAN_PERFORM_IN_LOCK_MODE = "scan_perform_in_lock_mode";

    public static final String CURRENT_PAGE_DATA_BEFORE_THEME_CHANGE = "CurrentPageDataBeforeThemeChange";

    /**
     * Each folder name is APP_NAME plus a suffix, e.g. APP_NAME "X" gives "X Images". APP_NAME
     * must be non-null by this point, since concat on null throws during class initialization.
     */
    public static final String TWIGME_MEDIA_IMAGE_FOLDER = APP_NAME.concat(" Images");
    public static final String TWIGME_MEDIA_VIDEO_FOLDER = APP_NAME.concat(" Video");
    public static final String TWIGME_MEDIA_AUDIO_FOLDER = APP_NAME.concat(" Audio");
    public static final String TWIGME_MEDIA_DOCUMENTS_FOLDER = APP_NAME.concat(" Documents");
    public static final String TWIGME_MEDIA_OTHER_FOLDER = APP_NAME.concat(" Other Files");

    public static final String OFFLINE_INTERACTION_IMAGES_FOLDER = "OfflineInteractionImages";

    public static final String SHARE_LOCATION_ACTION_DATA = "SHARE_LOCATION_ACTION_DATA";
    /**
     * Same string as SHARE_LOCATION_ACTION_DATA above, so the two constants name the same key
     * wherever they are used as keys.
     */
    public static final String SHARE_PREF_LOCATION_ACTION_DATA = "SHARE_LOCATION_ACTION_DATA";

    public static final String JOURNEY_STARTED_FOR_ROUTE = "JOURNEY_STARTED_FOR_ROUTE";
    public static final String SHARE_PREF_LOCATION_IS_JOURNEY_STARTED = "SHARE_PREF_LOCATION_IS_JOURNEY_STARTED";
    public static final String IS_JOURNEY_STARTED = "IS_JOURNEY_STARTED";
    public static final String SHARE_PREF_SCREENS_HISTORY_VARIABLES = "SHARE_PREF_SCREENS_HISTORY_VARIABLES";
    /**
     * Activity finishing results
     */
    public static final int RESULT_SETTINGS = 1;
    public static final int SPLASH_DISPLAY_LENGTH = 3000;


    /**
     * Card ldvice status filer constants
     */
    public static final String CHECKBOX_TYPE_FILTER = "CheckBox";
    public static final String RANGE_TYPE_FILTER = "Range";
    public static final String RADIO_TYPE_FILTER = "Radio";

    public static final String TABLE_REPORT_TABLE_TYPE = "table";//text card table type
    public static final String TABLE_REPORT_GANTT_TYPE = "gantt";//text card table type

    public static final String TABLE_INPUT_WIDGET_TEXT_TYPE = "label";
    public static final String TABLE_INPUT_WIDGET_INPUT_TYPE = "editText";
    public static final String TABLE_INPUT_WIDGET_INPUT_TEXT_TYPE = "text";
    public static final String TABLE_INPUT_WIDGET_INPUT_INT_TYPE = "int";
    public static final String TABLE_INPUT_WIDGET_INPUT_FLOAT_TYPE = "float";
    /**
     * Uses the same ### delimiters as the URL markers, so it cannot be mistaken for ordinary cell
     * text.
     */
    public static final String TABLE_CELL_CLICKED = "###table_cell_clicked###";

    public static final String BAR_CHART_HORIZONTAL_TYPE = "barHorizontal";
    public static final String BAR_CHART_GROUP_TYPE = "barGroup";
    public static final String PIE_CHART_TYPE = "pie";
    public static final String LINE_CHART_TYPE = "line";
    public static final String SBAR_CHART_TYPE = "sbar";
    public static final String BAR_CHART_TYPE = "bar";
    /**
     * Query-string fragments in key=true form, ready to append after "?" or "&"; the "=true" is
     * part of the constant.
     */
    public static final String IS_WORKFLOW_TASKSVIEW = "isWorkFlowTasksView=true";
    public static final String IS_WORKFLOW_TASKS_FORM_SUBMISSION_VIEW = "isWorkFlowTasksFormSubmissionFromAppView=true";
    public static final String IS_WORKFLOW_TASKS_FORM_SUBMISSION_VIEW_WITHOUT_ACTION = "isWorkFlowTasksFormSubmissionWithoutActionFromAppView=true";
    public static final String TASKS_PAGE_CONTEXT = "myTasks";
    public static final String TASKS_ACTIVE_PAGE_CONTEXT = "tasksActive";
    public static final String TASKS_UPCOMING_PAGE_CONTEXT = "tasksUpcoming";
    public static final String TASKS_SHEET_WIDGET_ALL_PAGE_CONTEXT = "nestedForm";
    public static final String TASKS_ALL_PAGE_CONTEXT = "tasksAll";
    public static final String TASKS_COMPLETED_PAGE_CONTEXT = "tasksCompleted";
    public static final String TASKS_FORM_PAGE_CONTEXT = "taskForm";
    public static final String PROJECT_PAGE_CONTEXT = "myProjects";
    public static final String FORM_SUBMISSIONS_LIST_CONTEXT = "submissions";

    public static final String TASKS_ESCALATED = "escalated";
    public static final String TASKS_DELAYED = "delayed";
    public static final String TASKS_ACTIVE = "active";
    public static final String TASKS_COMPLETED = "completed";
    public static final String TASKS_ASSIGNED = "assigned";
    public static final String TASKS_LOCKED = "locked";

    /**
     * Each filter is a JSON object with a single "status" array. Every label must match the
     * server's status text exactly, including case, spaces and the "(Delayed)" suffix. Active
     * tasks cover four statuses, while active projects cover only two.
     */
    public static final String ACTIVE_PROJECTS_PAGE_FILTER = "{\"status\":[\"Active\",\"Active (Delayed)\"]}";
    public static final String ACTIVE_TASKS_PAGE_FILTER = "{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}";
    public static final String UPCOMING_TASKS_PAGE_FILTER = "{\"status\":[\"Assigned\",\"On hold\"]}";
    /**
     * Completed tasks also include "Locked". The completed projects filter below does not.
     */
    public static final String COMPLETED_TASKS_PAGE_FILTER = "{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}";
    public static final String COMPLETED_PROJECTS_PAGE_FILTER = "{\"status\":[\"Completed\",\"Completed (Delayed)\"]}";
    public static final String PROJECTS_ACTIVE_FILTER_TAB_VALUE = "activeProject";
    public static final String PROJECTS_COMPLETED_FILTER_TAB_VALUE = "completedProject";
    public static final String TASKS_ACTIVE_FILTER_TAB_VALUE = "activeTask";
    public static final String TASKS_UPCOMING_FILTER_TAB_VALUE = "upcomingTask";
    public static final String TASKS_COMPLETED_FILTER_TAB_VALUE = "completedTask";

    public static final String ENTRY_CHECKLIST = "ENTRY";
    public static final String EXIT_CHECKLIST = "EXIT";

    public static final String WF_TYPE = "wftype";

    //To determine whether to scan all the RF and tag or only bluetooth or only wifi
    public static final int SCAN_ALL = 0;
    /**
     * Three exclusive modes, 0 to 2, not flags. Bluetooth plus Wi-Fi is SCAN_ALL, not 1|2 = 3.
     */
    public static final int SCAN_BLUETOOTH_ONLY = 1;
    public static final int SCAN_WIFI_ONLY = 2;
    public static final String FIRST_TIME_HELP_SHOWN = "FIRST_TIME_HELP_SHOWN";

    /**
     * Sidebar ids are identifiers, not positions. They are not contiguous (8 and 9 come before 7,
     * then 24 to 29, 101 and 999), so a menu cannot index by them.
     */
    public static final int SIDEBAR_INBOX = 1;
    public static final int SIDEBAR_SETTINGS = 2;
    public static final int SIDEBAR_LOGOUT = 3;
    public static final int SIDEBAR_FEEDBACK = 4;
    public static final int SIDEBAR_ABOUT = 5;
    public static final int SIDEBAR_HELP = 8;
    public static final int SIDEBAR_TEST = 9;
    public static final int SIDEBAR_NOTIFICATIONS = 7;
    public static final int SIDEBAR_POWERED_BY = 999;
    public static final int SIDEBAR_WORKFLOW_SWITCH = 101;
    public static final int SIDEBAR_HOME = 24;
    public static final int SIDEBAR_MYTASK = 26;
    public static final int SIDEBAR_MY_CONNECTION = 27;
    public static final int SIDEBAR_SCAN_OPTIONS = 28;
    public static final int SIDEBAR_SCAN_QR = 29;

    //API header result types
    public static final int AUTO_LOGOUT_ERROR_CODE = 0x05;

    //    Broadcast sender name to receive tour available after login in API.
    public static final String BROADCAST_DASHBOARD_THROUGH_LOGIN_AVAILABLE = "broadcast_dashboard_through_login_available";
    public static final String BROADCAST_NEW_VERSION_AVAILABLE = "broadcast_new_version_available";

    public static final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * NFC services data
     */
    public static final int NFC_NOT_AVAILABEL = -1;
    public static final int NFC_DISABLED = 0;
    public static final int NFC_ENABLED = 1;
    public static final int NFC_ENABLE_REQUEST_CODE = 10;

    /**
     * Result for Startactivityresult calls
     */
    public static final int REQUEST_ISBN_IDENTITY = 917;
    public static final String IMAGE_DOWNLOADED_LOCALLY = "image_download_locally";
    public static final int REQUEST_RESULT_INTERACTION = 911;
    public static final int REQUEST_USER_IDENTITY = 912;
    public static final int REQUEST_USER_IDENTITY_QR = 913;
    public static final int REQUEST_USER_IDENTITY_BT = 914;
    public static final int REQUEST_USER_IDENTITY_WIFI = 915;
    public static final int REQUEST_CONTACTS_READ = 923;
    public static final int REQUEST_SCAN_QR = 49374;
    public static final int REQUEST_LOCATION_SETTINGS = 916;
    public static final int REQUEST_RETURN = 918;
    public static final int REQUEST_NOTIFICATIONS = 919;
    public static final int REQUEST_REFRESH_NEEDED = 921;
    public static final int REQUEST_RESULT_RAZOR_PAY_SUCCESS = 929;
    public static final int REQUEST_RESULT_FORM_SUBMIT_AND_FETCH = 928;
    public static final int REQUEST_RESULT_MULTIPLE_ATTACHMENT = 925;
    public static final int REQUEST_RESULT_PRODUCT_INPUT = 924;
    public static final int REQUEST_RESULT_FILE_PICK = 920;
    public static final int REQUEST_INBOX = 921;
    public static final int REQUEST_LOCATION_TRACK_SETTINGS = 922;
    public static final int REQUEST_LOCATION_SAVE_SETTINGS = 932;
    public static final int REQUEST_LOCATIONS_GEOFENCE = 926;
    public static final int SET_GEOFENCE_REQUEST = 927;
    public static final int REQUEST_PAYU_REQUEST_CODE = 930;
    public static final int REQUEST_LANGUAGE_SET = 931;
    public static final int REQUEST_RESULT_INTERACTION_INPUT = 909;
    public static final int REQUEST_RESULT_INTERACTION_INPUT_FETCH = 910;
    public static final int REQUEST_INTERACTION_FROM_INTERACTION = 933;

    /**
     * App logged in with Types
     */
    public static final int LOGIN_TWIGME = 0;
    public static final int LOGIN_GOOGLE = 1;

    /**
     * REturn Codes for Error codes from API's header
     */
    public static final int EMAIL_USER_NOT_ACTIVE_ERROR_CODE = 0x01;
    public static final int USER_INVALID_ERROR_CODE = 0x02;
    public static final int INVALID_LOGIN_TOKEN_ERROR_CODE = 0x03;
    public static final int USER_INACTIVE_PHONE_ERROR_CODE = 0x04;
    public static final int INVALID_PASSWORD_ERROR_CODE = 0x08;

    /**
     * API version number
     */
    public static final String API_VERSION = "v17";

    /**
     * Separate from API_VERSION: this is the build's own number, while "v17" is the path segment
     * in the API URLs.
     */
    public static final String BUILD_NUMBER = "1.1.24";

    /**
     * API header device type
     */
    public static final String API_HEADER_DEVICE = "android";

    /**
     * Dashboard filter tab values
     */
    public static final String ONE_DAY_DASHBOARD_FILTER_TAB_VALUE = "one_day";
    public static final String SEVEN_DAY_DASHBOARD_FILTER_TAB_VALUE = "seven_day";
    public static final String ONE_MONTH_DASHBOARD_FILTER_TAB_VALUE = "one_month";
    public static final String ALL_DASHBOARD_FILTER_TAB_VALUE = "all";
    public static final String CARD_LAYOUT_TYPE_LITE = "lite";
    public static final String CHART_FORMAT_PLAIN = "plain";
    public static final String CARD_IN_TAB_TABLE_INDEX = "card_in_tab_table_index";//saved in card for perpetuity.
    public final static String METHOD_GET = "GET";
    public final static String METHOD_PUT = "PUT";
    public final static String METHOD_DELETE = "DELETE";
    /**
     * Holds the same "POST" as METHOD_POST.
     */
    public static final String METHOD = "POST";
    public static final String METHOD_POST = "POST";
    // Google Client ID for Google Sign In
    public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    public static final String NOTIFICATION_CHANNEL_NAME = "Business";
    /**
     * Derived from APP_NAME at class load: with APP_NAME "X" the channel id is "X_Business". A
     * null APP_NAME makes concat throw here and fails the whole class initialization.
     */
    public static final String NOTIFICATION_CHANNEL_ID = APP_NAME.concat("_").concat(NOTIFICATION_CHANNEL_NAME);
    /**
     * These ids are passed to NotificationManager.notify, where posting again with the same id
     * replaces the shown notification instead of adding another one.
     */
    public static final int NOTIFICATION_MESSAGE_ID = 1;
    public static final int NOTIFICATION_GENERAL_ID = 2;

    /**
     * These are type values, not notification ids; they equal NOTIFICATION_MESSAGE_ID and
     * NOTIFICATION_GENERAL_ID only by number.
     */
    public static final int NOTIFICATION_MESSAGE = 0x01;
    public static final int NOTIFICATION_GENERAL = 0x02;

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

}
