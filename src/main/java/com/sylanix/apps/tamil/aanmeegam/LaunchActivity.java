/*
 * Runs the home screen of a reader app. It shows a title, an expandable section and chapter menu
 * and a bookmark list as pages of one ViewFlipper, and it starts ReaderActivity with extras for
 * section, chapter, page, font size, font face and reading mode. Bookmarks live in shared
 * preferences as one delimited string. That string is parsed into BookmarkFragment objects on
 * every resume and rewritten when one is deleted. The settings dialog writes spinner positions to
 * the same preferences, and the menu and resume paths read them back. pageShown records which
 * flipper page is visible so that back returns to the launch page.
 */
package com.sylanix.apps.tamil.aanmeegam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.aanmeegam.data.BookmarkFragment;
import com.sylanix.apps.tamil.aanmeegam.data.MenuData;
import com.sylanix.apps.tamil.aanmeegam.util.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaunchActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Holds three pages in order: launch, menu, bookmarks. The navigation code moves by counting
     * showNext and showPrevious steps, so that order must not change.
     */
    private ViewFlipper viewFlipper;
    /**
     * The three spinners are kept in fields because the settings dialog's Ok callback reads them
     * later in savePageSettings. They stay null until the settings dialog has been built once.
     */
    private Spinner fontFaceSpinner;
    private Spinner fontSizeSpinner;
    private Spinner readModeSpinner;
    /**
     * Rebuilt from preferences on every refresh. A list position here is the index that
     * onItemClick stores in selectedBookmarkIndex.
     */
    private List<BookmarkFragment> bookmarks;
    private MenuData menuData;
    /**
     * Kept in step with the flipper by the read-now and bookmarks buttons and by onBackPressed.
     */
    private PageShown pageShown;
    private Typeface fontFace = null;
    private ReaderApplication readerApplication;
    /**
     * Stays -1 until a bookmark row is clicked. The open and delete handlers assume a click has
     * set it.
     */
    private int selectedBookmarkIndex = -1;
    /**
     * Set together with fontFace in initializeFontFace. When true, titles are converted with
     * UnicodeUtil.unicode2tsc and drawn with fontFace; when false, the default typeface and
     * unconverted text are used.
     */
    private boolean applyTTFFont = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initializeAds and findViewById, since both look up views
        // in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
        initializeAds();
        pageShown = PageShown.LAUNCH;
        readerApplication = (ReaderApplication) getApplication();
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        menuData = new MenuData();
        // Needs readerApplication and menuData, so it runs only after both are assigned.
        refreshTitleAndMenus();

        // Only the dialog is created here. Its buttons call sendFirebaseEvent after a user tap,
        // and by then initializeFirebaseAnalytics has already set mFirebaseAnalytics.
        if (readerApplication.canRatingNowShown())
            showRateNowPopup();

        initializeFirebaseAnalytics();
    }

    /**
     * Called at creation and again after the settings dialog's Ok, so the title and menu take up
     * whatever font ReaderApplication reports at that moment.
     */
    private void refreshTitleAndMenus() {
        initializeFontFace();
        setTitleText();
        setMenuText();
    }

    private void initializeFontFace() {
        // A null name means the system font. Any other name is loaded as an asset at the
        // font_face_url prefix plus the name plus ".ttf".
        String fontFaceName = readerApplication.getFontFaceName();
        if (fontFaceName != null) {
            fontFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf");
            applyTTFFont = true;
        } else {
            fontFace = null;
            applyTTFFont = false;
        }
    }

    private void setTitleText() {
        TextView titleTextView = (TextView) findViewById(R.id.title_text_top);
        if (applyTTFFont)
            titleTextView.setTypeface(fontFace);
        else
            titleTextView.setTypeface(Typeface.DEFAULT);
        // The flag is passed so MenuData can return a title matched to the chosen font.
        titleTextView.setText(menuData.getAppTitle(applyTTFFont));
    }

    private void setMenuText() {
        List<String> menuTitles = menuData.getMenuTitles();
        HashMap<Integer, List<String>> submenuTitles = menuData.getSubmenuTitles();
        // Titles are converted in place, through set on the lists MenuData returned, before the
        // adapter is built. This way the adapter receives text that matches the asset typeface.
        if (applyTTFFont) {
            setUnicodeToList(menuTitles);

            // The submenu map is read as keyed by consecutive group indices from 0 to size-1, one
            // entry per menu title.
            for (int i = 0; i < submenuTitles.size(); i++) {
                setUnicodeToList(submenuTitles.get(i));
            }
        }

        ExpandableListView menuDataListView = (ExpandableListView) findViewById(R.id.exp_list_view);
        ExpandableListAdapter listAdapter = new ExpandableListAdapter(this, menuTitles, submenuTitles, fontFace, applyTTFFont);
        menuDataListView.setAdapter(listAdapter);
        menuDataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Groups and children are 0-based, but ReaderActivity gets 1-based numbers. For
                // example, the third chapter of the first group opens section 1, chapter 3.
                // Returning false leaves the click unconsumed.
                openReaderActivity(groupPosition + 1, childPosition + 1);
                return false;
            }
        });
    }

    /**
     * Besides setting up analytics, this acts on the launching intent. An "app_url" extra opens
     * that id appended to the play_store_direct_url string; otherwise an "http_url" extra opens as
     * a plain link. An "app_url" extra, when present, wins over "http_url".
     */
    private void initializeFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String appUrl = getIntent().getStringExtra("app_url");
            if (appUrl != null)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + appUrl)));
            else {
                String httpUrl = getIntent().getStringExtra("http_url");
                if (httpUrl != null)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl)));
            }
        }
    }

    private void initializeAds() {
        // The Ads SDK is initialized before the banner asks for its first ad.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.ad_banner_launch);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Every analytics call here logs the same "select_content" event. Only the content_type value
     * tells the actions apart.
     */
    private void sendFirebaseEvent(String value) {
        Bundle params = new Bundle();
        params.putString("content_type", value);
        mFirebaseAnalytics.logEvent("select_content", params);
    }

    /**
     * Entries are separated by "~~" and fields within an entry by "~". An entry with no preference
     * saved gives a single empty piece, which is skipped, so the list comes out empty.
     */
    private void loadBookmarksFromPreferences() {
        SharedPreferences sharedpreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        String[] favorites = sharedpreferences.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "").split("~~");
        bookmarks = new ArrayList<BookmarkFragment>();

        for (int i = 0; i < favorites.length; i++) {
            String[] sections = favorites[i].split("~");
            // Only entries with exactly seven fields become bookmarks. A fields value that is not
            // a number throws NumberFormatException and stops the load.
            if (sections.length == 7) {
                // Fields 0 and 1 are the 1-based section and chapter numbers used to look up
                // titles. For example, "3~2~…" takes menu title 2 and submenu list 2, item 1.
                // Fields 2 to 5 go to the constructor as four integers in that order, and field 6
                // is passed as the text.
                int sectionIndex = Integer.parseInt(sections[0]);
                bookmarks.add(new BookmarkFragment(menuData.getMenuTitles().get(sectionIndex - 1),
                        menuData.getSubmenuTitles().get(sectionIndex - 1).get(Integer.parseInt(sections[1]) - 1),
                        sections[6],
                        Integer.parseInt(sections[2]),
                        Integer.parseInt(sections[3]),
                        Integer.parseInt(sections[4]),
                        Integer.parseInt(sections[5]),
                        Integer.parseInt(sections[1]),
                        sectionIndex
                ));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The list position is stored first so that the dialog buttons, which run later, know
        // which bookmark to open or delete.
        selectedBookmarkIndex = index;
        askUserForBookmark();
    }

    private void askUserForBookmark() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bookmarks!");
        builder.setMessage("Would you like to open the bookmark or delete it?");

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("bookmark_open");
                openBookmark();
            }
        });

        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("bookmark_delete");
                deleteBookmark();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openBookmark() {
        Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);
        // Indexes the list built by the most recent refresh. Each resume and each delete rebuilds
        // it, so this stays in step with the rows on screen.
        BookmarkFragment fragment = bookmarks.get(selectedBookmarkIndex);
        int currentSection = fragment.getSectionId();
        intent.putExtra("currentSection", currentSection);
        // totalChapters is the size of that section's chapter list; sections are 1-based, so
        // section 2 uses list index 1.
        intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(currentSection - 1).size());
        intent.putExtra("currentChapter", fragment.getChapterId());
        intent.putExtra("currentPageIndex", fragment.getPageNo());
        intent.putExtra("fontSize", fragment.getFontSize());
        intent.putExtra("fontFace", fragment.getFontFace());
        intent.putExtra("readingMode", fragment.getReadMode());
        startActivity(intent);
    }

    /**
     * Rebuilds the stored string without the chosen entry. Each kept entry is prefixed with "~~",
     * so the result begins with the separator and splits with an empty piece at index 0.
     */
    private void deleteBookmark() {
        SharedPreferences sharedpreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        String[] favorites = sharedpreferences.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "").split("~~");
        String finalFavoriteStr = "";

        // Starts at 1 to skip that empty leading piece, which makes list position k correspond to
        // piece k+1. For example, deleting row 0 drops favorites[1] and keeps favorites[2]
        // onwards.
        for (int i = 1; i < favorites.length; i++) {
            if (i != (selectedBookmarkIndex + 1)) {
                finalFavoriteStr = finalFavoriteStr + "~~" + favorites[i];
            }
        }

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, finalFavoriteStr);
        editor.apply();

        // Rebuilds both the list and the adapter from the new string, so selectedBookmarkIndex
        // positions match the new rows.
        refreshBookmarksListView();
    }

    /**
     * Each button reports a different outcome to ReaderApplication: rated, reset the counter and
     * ask again later, or denied. Dismissing the dialog only logs an event.
     */
    private void showRateNowPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please help us to improve!");
        builder.setMessage("Like the App? Please take a moment to rate the app and leave your valuable comments!");

        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_app");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

                // Recorded after the store is launched, so it is saved even if the user leaves the
                // store page without rating.
                readerApplication.setUserRated();
            }
        });

        builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendFirebaseEvent("ratenow_remind_later");
                // Resets the counter that canRatingNowShown depends on, so the popup can come back
                // later.
                readerApplication.resetTotalTimesPlayed();
            }
        });

        builder.setNegativeButton("Not Interested", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_not_interested");
                readerApplication.setUserDenied();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendFirebaseEvent("ratenow_canceled");
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openReaderActivity(int sectionNo, int chapterNo) {
        Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);
        intent.putExtra("currentSection", sectionNo);
        intent.putExtra("currentChapter", chapterNo);
        // Builds a fresh MenuData only to count the chapters in the section. The 1-based section
        // number is converted to a 0-based key.
        intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(sectionNo - 1).size());
        SharedPreferences sharedpreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        // Opening from the menu uses the last saved reader settings. When none are saved, the
        // AppConstants defaults are used.
        intent.putExtra("fontSize", sharedpreferences.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
        intent.putExtra("fontFace", sharedpreferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
        intent.putExtra("readingMode", sharedpreferences.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
        startActivity(intent);
    }

    /**
     * Replaces each element in place, so the caller's list holds the converted titles afterwards.
     */
    private void setUnicodeToList(List<String> menuTitles) {
        for (int i = 0; i < menuTitles.size(); i++) {
            menuTitles.set(i, UnicodeUtil.unicode2tsc(menuTitles.get(i)));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d("WHILOGS", "Post Resume called..");
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only on the launch page. From the menu page it steps back one
        // page; from the bookmarks page, which sits two steps forward, it steps back twice.
        switch (pageShown) {
            case LAUNCH:
                super.onBackPressed();
                break;
            case MENU_DATA:
                viewFlipper.showPrevious();
                pageShown = PageShown.LAUNCH;
                break;
            case BOOKMARKS:
                viewFlipper.showPrevious();
                viewFlipper.showPrevious();
                pageShown = PageShown.LAUNCH;
                break;
        }
    }

    /**
     * Handles clicks from the home screen's buttons and picks the action by view id. Ids not
     * listed here do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_image:
                // The title image resumes the last reading position. When nothing is saved it
                // falls back to section 1, chapter 1, page index 0, and to the default font size,
                // font face and reading mode.
                Intent intent = new Intent(LaunchActivity.this, ReaderActivity.class);
                SharedPreferences sharedpreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                int currentSection = sharedpreferences.getInt(AppConstants.LAST_READ_SECTION, 1);
                intent.putExtra("currentSection", currentSection);
                intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(currentSection - 1).size());
                intent.putExtra("currentChapter", sharedpreferences.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                intent.putExtra("currentPageIndex", sharedpreferences.getInt(AppConstants.LAST_READ_PAGE, 0));
                intent.putExtra("fontSize", sharedpreferences.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                intent.putExtra("fontFace", sharedpreferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                intent.putExtra("readingMode", sharedpreferences.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                startActivity(intent);
                sendFirebaseEvent("title_image");
                break;

            case R.id.settings_btn:
                SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                int fontFaceIndex = preferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
                int fontSize = preferences.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
                int pageMode = preferences.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Reader Settings!");

                // Each spinner is preset to its saved position, so a position means the same thing
                // in the dialog, in preferences and in the reader.
                View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
                fontFaceSpinner = (Spinner) dialogView.findViewById(R.id.dialog_spinner_fontface);
                fontFaceSpinner.setSelection(fontFaceIndex);
                fontSizeSpinner = (Spinner) dialogView.findViewById(R.id.dialog_spinner_font);
                fontSizeSpinner.setSelection(fontSize);
                readModeSpinner = (Spinner) dialogView.findViewById(R.id.dialog_spinner_mode);
                readModeSpinner.setSelection(pageMode);

                builder.setView(dialogView);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings are saved before the refresh. This order matters only for
                        // preferences; initializeFontFace reads its font name from
                        // readerApplication.
                        savePageSettings();
                        refreshTitleAndMenus();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.read_now_btn:
                // One step forward reaches the menu page.
                viewFlipper.showNext();
                pageShown = PageShown.MENU_DATA;
                sendFirebaseEvent("read_now_btn");
                break;

            case R.id.bookmarks_btn:
                // Two steps forward skip the menu page and reach the bookmarks page, which matches
                // the two steps back in onBackPressed.
                viewFlipper.showNext();
                viewFlipper.showNext();
                pageShown = PageShown.BOOKMARKS;
                sendFirebaseEvent("bookmark_view");
                break;

            case R.id.help_us_btn:
                AlertDialog.Builder builderHelpUs = new AlertDialog.Builder(this);
                builderHelpUs.setTitle("Please help me to improve!");
                builderHelpUs.setMessage("Can you please help me by rating the app, or mail me your suggestions or download my other apps & games?");

                builderHelpUs.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_app_rating");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });

                // Opens an email draft to a fixed address, with the app name in the subject,
                // through a chooser.
                builderHelpUs.setNeutralButton("Mail Me",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendFirebaseEvent("helpus_mail");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","alex@mail.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " - Suggestions");
                        intent.putExtra(Intent.EXTRA_TEXT, "Hi Alex, ");
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                });

                builderHelpUs.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_more");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                        startActivity(intent);
                    }
                });

                builderHelpUs.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });

                AlertDialog alertDialogHelpUs = builderHelpUs.create();
                alertDialogHelpUs.show();

                break;
        }
    }

    private void savePageSettings() {
        // Returns early if the settings dialog was never built, which leaves the spinner fields
        // null.
        if ((fontSizeSpinner == null) || (readModeSpinner == null))
            return;

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        int fontFaceIndex = fontFaceSpinner.getSelectedItemPosition();
        int fontSizeIndex = fontSizeSpinner.getSelectedItemPosition();
        int pageReadingMode = readModeSpinner.getSelectedItemPosition();

        // The switches below only log which option was chosen. Positions with no matching case are
        // saved without an event.
        switch (fontFaceIndex) {
            case 0: sendFirebaseEvent("font_face_system_launch"); break;
            case 1: sendFirebaseEvent("font_face_mylai_launch"); break;
            case 2: sendFirebaseEvent("font_face_comic_launch"); break;
            case 3: sendFirebaseEvent("font_face_aparanar_launch"); break;
            case 4: sendFirebaseEvent("font_face_indira_launch"); break;
            case 5: sendFirebaseEvent("font_face_sai_launch"); break;
        }

        switch (fontSizeIndex) {
            case 0: sendFirebaseEvent("font_size_vsmall_launch"); break;
            case 1: sendFirebaseEvent("font_size_small_launch"); break;
            case 2: sendFirebaseEvent("font_size_medium_launch"); break;
            case 3: sendFirebaseEvent("font_size_large_launch"); break;
            case 4: sendFirebaseEvent("font_xlarge_launch"); break;
        }

        switch (pageReadingMode) {
            case 0: sendFirebaseEvent("mode_day_launch"); break;
            case 1: sendFirebaseEvent("mode_night_launch"); break;
            case 2: sendFirebaseEvent("mode_sepia_launch"); break;
            case 3: sendFirebaseEvent("mode_modern_launch"); break;
        }

        // Stores raw spinner positions. BookmarkAdapter and ReaderActivity read them back as
        // indexes into their own font, size and mode lists.
        editor.putInt(AppConstants.LAST_READ_FONT_FACE, fontFaceIndex);
        editor.putInt(AppConstants.LAST_READ_FONT_SIZE, fontSizeIndex);
        editor.putInt(AppConstants.LAST_READ_LAYOUT, pageReadingMode);
        // apply writes in the background. The in-memory preferences already hold the new values
        // when refreshTitleAndMenus runs next.
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads bookmarks on every return to this activity, so the list reflects any bookmarks
        // changed while the user was away.
        refreshBookmarksListView();
    }

    private void refreshBookmarksListView() {
        loadBookmarksFromPreferences();
        ListView listView = (ListView) findViewById(R.id.bookmarks_view);
        // When the bookmark list is empty, the empty text view is shown in its place.
        listView.setEmptyView(findViewById(R.id.empty_text_view));

        // Six typefaces are added so that positions 0 to 5 line up with the six font-face spinner
        // positions. This lets bookmark.getFontFace() index the list directly, and position 0 is
        // the system-font choice.
        List<Typeface> fontFaces = new ArrayList<Typeface>();
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Mylai.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Mylai.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Comic.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Aparanar.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Indira.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Sai.ttf"));

        BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this, bookmarks, fontFaces);
        listView.setAdapter(bookmarkAdapter);
        // This activity handles row clicks, which leads to onItemClick and the open-or-delete
        // dialog.
        listView.setOnItemClickListener(this);
    }

    private enum PageShown {
        LAUNCH, MENU_DATA, BOOKMARKS
    }

    /**
     * Draws each bookmark row in the colors and font it was saved with. The inner class reads
     * readerApplication from the activity to decide whether text needs converting.
     */
    class BookmarkAdapter extends ArrayAdapter<BookmarkFragment> {
        private Context mContext;
        private List<BookmarkFragment> bookmarks;
        private List<Typeface> fontFaces;

        public BookmarkAdapter(Context context, List<BookmarkFragment> objects, List<Typeface> fontFaces) {
            super(context, R.layout.fragment_bookmark, objects);
            this.mContext = context;
            this.bookmarks = objects;
            this.fontFaces = fontFaces;
        }

        @Override
        public int getCount() {
            // Counts from the list handed to the constructor. That is the same list object the
            // activity built in loadBookmarksFromPreferences.
            return this.bookmarks.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call.
            BookmarkFragment bookmark = this.bookmarks.get(index);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout bookmarkView = (RelativeLayout) inflater.inflate(R.layout.fragment_bookmark, parent, false);

            int fontColor = 0;

            // Read modes 0 to 3 match the reading-mode spinner positions. Any other value keeps
            // the layout's own background and leaves fontColor at 0.
            switch (bookmark.getReadMode()) {
                case 0: //Day
                    bookmarkView.setBackgroundColor(Color.WHITE);
                    fontColor = Color.BLACK;
                    break;
                case 1: // Night
                    bookmarkView.setBackgroundColor(Color.BLACK);
                    fontColor = Color.WHITE;
                    break;
                case 2: // Sepia
                    bookmarkView.setBackgroundColor(Color.argb(255, 233, 216, 188));
                    fontColor = Color.argb(255, 68, 31, 3);
                    break;
                case 3: // Modern
                    bookmarkView.setBackgroundResource(R.drawable.wood_layout);
                    fontColor = Color.WHITE;
                    break;
            }

            // An index beyond 5 has no typeface in this list and would throw
            // IndexOutOfBoundsException.
            Typeface fontFace = fontFaces.get(bookmark.getFontFace());

            TextView sectionTitle = (TextView) bookmarkView.findViewById(R.id.sectionTitle);
            // On older Android versions the titles are converted and drawn in the bookmark's font.
            // Otherwise they are shown unchanged with the view's existing typeface.
            setTextProperties(sectionTitle, fontColor, bookmark.getSectionTitle(), fontFace, readerApplication.isOlderAndroidVersion, readerApplication.isOlderAndroidVersion);

            TextView chapterTitle = (TextView) bookmarkView.findViewById(R.id.chapterTitle);
            setTextProperties(chapterTitle, fontColor, bookmark.getChapterTitle(), fontFace, readerApplication.isOlderAndroidVersion, readerApplication.isOlderAndroidVersion);

            // Page text goes down one of three paths. A Tamil-format section on older Android is
            // converted and drawn in the bookmark font. A Tamil-format section saved with font 0
            // is left unchanged in the view's typeface. Anything else is left unchanged but drawn
            // in the chosen font.
            boolean isInTamilFormat = readerApplication.isSectionInTamilFormat(bookmark.getSectionId());
            TextView pageContentView = (TextView) bookmarkView.findViewById(R.id.pageContent);
            if (isInTamilFormat) {
                if (readerApplication.isOlderAndroidVersion) {
                    setTextProperties(pageContentView, fontColor, bookmark.getPageContent(), fontFace, true, true);
                } else if (bookmark.getFontFace() == 0) { // System font
                    setTextProperties(pageContentView, fontColor, bookmark.getPageContent(), fontFace, false, false);
                } else {
                    setTextProperties(pageContentView, fontColor, bookmark.getPageContent(), fontFace, false, true);
                }
            } else {
                setTextProperties(pageContentView, fontColor, bookmark.getPageContent(), fontFace, false, true);
            }

            TextView pageNoView = (TextView) bookmarkView.findViewById(R.id.pageNo);
            // Page numbers are stored from 0 and shown from 1, so page index 0 displays as "1".
            setTextProperties(pageNoView, fontColor, "" + (bookmark.getPageNo() + 1), fontFace, false, false);

            return bookmarkView;
        }

        /**
         * convertToTTF converts the text with unicode2tsc and always applies the font. Without it,
         * the text is set as given and the font is applied only when setFontFace is true.
         */
        private void setTextProperties(TextView textView, int fontColor, String text, Typeface fontFace, boolean convertToTTF, boolean setFontFace) {
            textView.setTextColor(fontColor);

            if (convertToTTF) {
                textView.setText(UnicodeUtil.unicode2tsc(text));
                textView.setTypeface(fontFace);
            } else {
                textView.setText(text);
                if (setFontFace)
                    textView.setTypeface(fontFace);
            }
        }
    }
}
