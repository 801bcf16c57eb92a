/*
 * Holds the app's shared constants as static fields: language codes, content prefixes, preference
 * and filter keys, state codes, server and local path strings, and location thresholds. Most
 * fields are final compile-time values, but several are plain statics that any code can reassign
 * at runtime. The one derived value, the internal files URI, is filled only when getInstance first
 * builds the singleton. Building it reads the application context through AppController, so that
 * context has to exist first.
 */
package com.lanlarix.sentieriparlanti.common;

import com.lanlarix.sentieriparlanti.common.core.AppController;

/**
 * A read write set of Constants.
 * Access from your class/activity like this:
 *      Constants c = Constants.getInstance();
 */
public final class Constants {
    private static Constants instance;

    public static final String kLanguageEn = "en";
    public static final String kLanguageIt = "it";
    /**
     * Defined by reference, so the fallback language is the same "en" as kLanguageEn and follows
     * it if that value changes.
     */
    public static final String kLanguageToUseIfAny = kLanguageEn;

    /**
     * Three-letter prefixes, one per content kind; all sixteen values are distinct.
     */
    public static final String kPrefixLocale = "loc";
    public static final String kPrefixMassif = "mas";
    public static final String kPrefixHut = "hut";
    public static final String kPrefixObservationPoint = "obs";
    public static final String kPrefixGate = "gat";
    public static final String kPrefixDestination = "dst";
    public static final String kPrefixItinerary = "itn";
    public static final String kPrefixCard = "crd";
    public static final String kPrefixArticle = "art";
    public static final String kPrefixText = "txt";
    public static final String kPrefixPicture = "pic";
    public static final String kPrefixVideo = "vid";
    public static final String kPrefixAudio = "aud";
    public static final String kPrefixString = "str";
    public static final String kPrefixChecklistItem = "chk";
    public static final String kPrefixMap = "map";



    //
    // Hut filter keys
    //

    public static String kHutFilterStatus = "filterStatus";
    /**
     * These filter keys are not final, so any code can reassign them at runtime.
     */
    public static String kHutMountainGroupKey = "filterMountainGroup";
    public static String kHutAltitudeRangeKey = "filterHutQuote";
    public static String kHutManagerFilterKey = "filterHutManager";

    //
    // Lookup keys for sensible point types
    //
    public static final int kSensiblePointTypeIntersection  = 0;
    /**
     * Type codes run 0 to 5, and kSensiblePointTypeUnknown at -1 lies outside that range.
     */
    public static final int kSensiblePointTypeRootElement   = 1;
    public static final int kSensiblePointTypeRootDesElement= 2;
    public static final int kSensiblePointTypeRootGatElement= 3;
    public static final int kSensiblePointTypeRootHutElement= 4;
    public static final int kSensiblePointTypeRootObsElement= 5;

    public static final int kSensiblePointTypeUnknown = -1;

    //
    // Maji User data key
    //

    public static final String kMapSubdir = "map";
    /**
     * Reuses the prefix value, so the audio subdirectory is "aud", the same segment as in
     * SERVER_BASE_AUDIO_URL_STR; the video subdirectory is "vid" in the same way.
     */
    public static final String kAudioSubdir = kPrefixAudio;
    public static final String kImageSubdir = "img";
    public static final String kVideoSubdir = kPrefixVideo;
    public static final String kItineraryDwlRequestedStatus = "idrsj";
    public static final String kItineraryChecklistActiveJson = "iclaj";

    public static final String kLastInstalledCatalogForAppVersion = "licappver";
    public static final Boolean GENERATE_SERIALIZED_FULLDUMP = false;
    public static final Boolean STAGING_VERSION = true;
    /**
     * Stays null until getInstance first runs the constructor, so code that reads it directly
     * before then gets null.
     */
    public static String INTERNAL_FILESYS_BASE_PATH_URI_STR = null; //will be setup once the class is initialized within Constants' Constructor

    public static final String kLastDumpInBundleModificationTimeKey = "lti"; //reference to when the last dump has been created

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** Offline multimedia dir */
    public static final String kBundleMultimediaDir = "multimedia";


    // The offline availability of the itinerary
    public static final int kAvlOfflineUnknown = 0;
    /**
     * Codes 0 to 3; AVL_OFFLINE_UNKNOWN through AVL_OFFLINE_NO further down carry the same four
     * values.
     */
    public static final int kAvlOfflineSupportYes = 1;
    public static final int kAvlOfflineBundleYes = 2;
    public static final int kAvlOfflineNo = 3;


    //Back-end remote files URIs
    public static final String AS_BASE_HTTP_DOMAIN = "http://as2.trailguide.example";

    /**
     * JSON text of an empty array.
     */
    public static final String EMPTY_ELEMENTS_TO_BE_REQUESTED = "[]";

    /**
     * Each base URL ends with a slash, so a file name can be appended directly.
     */
    public static final String SERVER_BASE_MAPS_URL_STR = AS_BASE_HTTP_DOMAIN + "/map/";
    public static final String SERVER_BASE_AUDIO_URL_STR = AS_BASE_HTTP_DOMAIN + "/aud/";
    public static final String SERVER_BASE_IMAGES_URL_STR = AS_BASE_HTTP_DOMAIN + "/img/";
    public static final String SERVER_BASE_VIDEO_URL_STR = AS_BASE_HTTP_DOMAIN + "/vid/";

    /**
     * Streaming URLs use their own host and port 8800 rather than AS_BASE_HTTP_DOMAIN.
     */
    public static final String SERVER_STREAMING_BASE_AUDIO_URL_STR = "http://ss.trailguide.example:8800" + "/stream/aud/";
    public static final String SERVER_STREAMING_BASE_VIDEO_URL_STR = "http://ss.trailguide.example:8800" + "/stream/vid/";

    private int data;

    /**
     * Private, so the only instance comes from getInstance; the null check keeps the files URI
     * from being rebuilt once it is set.
     */
    private Constants() {
        //initialize class's fields which depend on the app's context
        if (INTERNAL_FILESYS_BASE_PATH_URI_STR == null) {
           INTERNAL_FILESYS_BASE_PATH_URI_STR =
                   "file://" + AppController.getInstance().getApplicationContext().getFilesDir().getPath() + "/";
        }
    }

    /**
     * Synchronized so two threads calling at once cannot both see a null instance and build two;
     * the first call triggers the files URI setup in the constructor.
     */
    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    //
    // Maji User data keys
    //
    public static final String kFilterMassifKey = "filter_mountain_group";
    public static final String kFilterAltitudeRange = "filter_altitude_range";
    public static final String kFilterHutManager = "filter_hut_manager";
    public static final String kFilterActiveKey = "switch_filter_active";
    public static final String kSwitchTutorialKey = "tutorialActive";
    public static final String kSwitchAssistedKey = "switch_assisted";

    //Local files access
    public static final String MAP_SUBDIR = "map/";
    public static final String AUDIO_SUBDIR = "aud/";
    public static final String IMG_SUBDIR = "img/";
    public static final String VIDEO_SUBDIR = "vid/";

    public static final String CATALOG_ASSETS_DUMP_DIR = "catalog";
    public static final String FULL_DUMP_FILENAME = "full_dump.dmp";


    public static final int kMediumConnectionTimeoutSeconds = 10;
    public static final int kMediumConnectionTimeoutMilliseconds = 2000;
    public static final int kMediumConnectionMaxRetries = 1;

    public static final int kClosedSensiblePointMeters = 1000;


    //
    // Article item types
    //
    public static final int ARTICLE_ITEM_TYPE_TITLE = 1;
    public static final int ARTICLE_ITEM_TYPE_TEXT = 2;
    public static final int ARTICLE_ITEM_TYPE_PICTURE = 3;
    public static final int ARTICLE_ITEM_TYPE_VIDEO = 4;
    public static final int ARTICLE_ITEM_TYPE_AUDIO = 5;

    /**
     * Same values 1 to 5 as the ARTICLE_ITEM_TYPE_* set, so a stored type compares equal under
     * either name.
     */
    public static final int kArticleItemTypeTitle = 1;
    public static final int kArticleItemTypeText = 2;
    public static final int kArticleItemTypePicture = 3;
    public static final int kArticleItemTypeVideo = 4;
    public static final int kArticleItemTypeAudio = 5;


    public static final int kHutTypeAlpine = 1;
    public static final int kHutTypeExcurs = 2;
    public static final int kHutTypeUnknown = 3;

    /**
     * Same values 1 to 3 as the kHutType* set above.
     */
    public static final int HUT_TYPE_ALPINE = 1;
    public static final int HUT_TYPE_EXCURSION = 2;
    public static final int HUT_TYPE_UNKNOWN = 3;


    //
    // Location manager states
    //
    public static final int kLocationManagerStateTemporaryDisabledByUserRequest = -1;
    public static final int kLocationManagerStateDisabled = 0;
    public static final int kLocationManagerStateActive = 1;

    //the min max distance to be still active after event has occurred
    public static double kMaxDistanceToKeepLocationActive = 2000.0f;
    //the maximum acceptable accuracy for the current location
    public static float kMinHorizAcc = 200.0f;
    //the radius for sensible point detections
    public static double kSensiblePointRadiusMeters = 50.0;
    //no events occur in a time period less than this
    public static long kSensiblePointMinimumDelayBeforeRealertSecs = 10 * 60;
    //minimum distance between two events in meters
    public static long kSensiblePointMinimumDistanceInBetweenMeters = 50;


    public static float kMovementThresholdDistanceFilter = 2.0f; //meters
    public static long kMovementThresholdTimeFilter = 2; //seconds


    //the speed considered possible from a user without an active transportation
    public static double kPossibleMaxUserVelocity = 130.0 * 1000.0 / 3600; //in m/s

    /* Itinerary download request states */
    public static final int kItineraryDownloadUnknown = 0;
    /**
     * Request states start at 0 for unknown, while the local download states below start at 1, so
     * a stored int alone does not show which set it belongs to.
     */
    public static final int kItineraryDownloadRequestedIsInProgress = 1;
    public static final int kItineraryDownloadRequestedIsCompleted = 2;
    public static final int kItineraryDeleteRequestedIsInProgress = 3;

    /* Itinerary local download states */
    public static final int kItineraryNotDownloaded = 1;
    public static final int kItineraryFullyDownloaded = 2;
    public static final int kItineraryDownloading = 3;
    public static final int kItineraryRemoving = 4;


    /* Activation states of the Hands-free Navigation Assistant's detector */
    public static final int kHandsfreeStateUnknown = 0;
    /**
     * Five states, 0 to 4, with 0 as unknown.
     */
    public static final int kHandsfreeStateChoosing = 1;
    public static final int kHandsfreeStateEnabled = 2;
    public static final int kHandsfreeStateDisabled = 3;
    public static final int kHandsfreeStateDontDetectIamInItineraryInThisSessionAnymore = 4;


    /* The offline availability of the itinerary */
    public static final int AVL_OFFLINE_UNKNOWN = 0;
    public static final int AVL_OFFLINE_IN_LOCALFILESYS = 1;
    public static final int AVL_OFFLINE_IN_ASSETS = 2;
    public static final int AVL_OFFLINE_NO = 3;


    /* Itinerary difficulty levels */
    public static final int ITINERARY_DIFFICULT_TOURIST = 0;
    public static final int ITINERARY_DIFFICULT_HIKING = 1;
    public static final int ITINERARY_DIFFICULT_MOUNTAINEERING = 2;
    public static final int ITINERARY_DIFFICULT_EXPERT = 3;

    /**
     * The standard Android URI prefix for files bundled in the app's assets folder.
     */
    public static final String ASSETS_PATH_URI_STR = "file:///android_asset/";

    public static final String PLATFORM_TYPE_ANDROID = "a";


    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
