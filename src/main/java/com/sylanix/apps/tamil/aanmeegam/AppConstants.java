package com.sylanix.apps.tamil.aanmeegam;

/**
 * This is user defined Constants file to keep all data storing variables which
 * can be used across the application
 */
public class AppConstants {
    /**
     * Name of the single SharedPreferences file that every reader setting and rating counter in
     * ReaderApplication is stored in.
     */
    public static final String APP_PREF_KEY = "SYLANIX_READER_APP";

    public static final String APP_PREF_FAVORITE_PAGE = "favoritePage";

    public static final String LAST_READ_SECTION = "section";
    public static final String LAST_READ_CHAPTER = "chapter";
    public static final String LAST_READ_PAGE = "page";
    public static final String LAST_READ_FONT_SIZE = "fontSize";
    public static final String LAST_READ_FONT_FACE = "fontFace";
    public static final String LAST_READ_LAYOUT = "layout";

    /**
     * Used when no stored value exists; font face index 0 is handled specially by getFontFaceName.
     */
    public static final int DEFAULT_READ_MODE_INDEX = 1;
    public static final int DEFAULT_FONT_SIZE_INDEX = 2;
    public static final int DEFAULT_FONT_FACE_INDEX = 0;
}
