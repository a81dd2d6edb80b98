/*
 * Shows one chapter of a book section as swipeable pages and lets the reader change font size,
 * font face and colour mode. BMLLoader pages the chapter text off the UI thread using the shared
 * Paint and font sizes. setPageToPaperView then puts the current page into one of two PaperViews
 * inside a ViewAnimator, and paging fills the hidden one and swaps it in. Taps and swipes step
 * through pages and across chapter boundaries, a long press or the settings action slides the menu
 * bar in, and spinner changes recompute sizes or typeface and reload the chapter. Position and
 * settings are saved to shared preferences on create, back and pause, and the bookmark button
 * appends the current position to a delimited preference string.
 */
package com.sylanix.apps.tamil.aanmeegam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.engines.PageRenderingEngine;
import com.sylanix.apps.reader.utils.BookMLReader;
import com.sylanix.apps.reader.view.PaperView;

import java.util.List;

/**
 * The activity is its own listener for touch, long click, spinner selection, bookmark clicks and
 * menu-bar animations, so all reading state lives in the fields below and is changed only on the
 * UI thread, apart from BMLLoader's background reads.
 */
public class ReaderActivity extends Activity implements View.OnTouchListener, DialogInterface.OnClickListener, View.OnLongClickListener, Animator.AnimatorListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    private int totalChapters;
    private int currentSectionIndex;
    /**
     * One-based: 1 is the first chapter, and postMoveNextPage allows values up to totalChapters.
     */
    private int currentChapterIndex;
    /**
     * Zero-based index into chapterVO's page list; setPage shows it to the user as index + 1.
     */
    private int currentPageIndex;
    /**
     * Index 0 to 3 selecting DAY, NIGHT, SEPIA or WOOD through setReaderMode and the mode spinner.
     */
    private int currentReadingMode;
    private int currentFontSize;
    private int currentFontface;
    private boolean isMenuShown;
    /**
     * Set when stepping back into the previous chapter, so the next load opens on that chapter's
     * last page instead of its first; setPageToPaperView clears it after use.
     */
    private boolean isSetCurrentPageToLastPage;


    private Paint paint;
    private float screenWidth;
    private float screenHeight;
    private float lineSpacing;
    private float pageHeadingFontSize;
    private float titleFontSize;
    private float headerFontSize;
    private int fontSize;
    private ChapterVO chapterVO;

    private ViewAnimator viewAnimator;
    private PaperView paperViewLeft;
    private PaperView paperViewRight;

    /**
     * Minimum horizontal travel, in pixels, for a touch to count as a swipe rather than a tap; set
     * to one twentieth of the screen width in onCreate.
     */
    private float scrollThreshold = 0;
    /**
     * X position of the last ACTION_DOWN, kept so the matching ACTION_UP can compute the swipe
     * distance and so a tap can be placed in the left or right half.
     */
    private float mDownX = 0;
    /**
     * Set by onLongClick so that the touch-up ending a long press neither turns the page nor hides
     * the menu it just opened; onTouch clears it after every event.
     */
    private boolean isLongPressed;
    /**
     * True until the first chapter load finishes. While true, setPageToPaperView keeps the page
     * index passed in the intent, and when it finishes it attaches the spinner listeners and hides
     * the menu.
     */
    private boolean isPageInitiatedFromIntent;
    private PageRenderingEngine renderingEngine;
    /**
     * Smart-banner height in pixels, filled in by initializeAds and subtracted, scaled by 1.33,
     * from the screen height when BMLLoader pages a chapter.
     */
    private int adHeight = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. Ads come first so adHeight is known before any load. Font sizes
        // and typeface are set on paint before the rendering engine is built from them. The engine
        // must exist before setReaderMode, because setMode calls renderingEngine.setFontColor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);

        initializeAds();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        isMenuShown = false;
        isSetCurrentPageToLastPage = false;
        isPageInitiatedFromIntent = true;

        Spinner spinnerFontSize = (Spinner) findViewById(R.id.spinner_font_size);
        spinnerFontSize.setSelection(AppConstants.DEFAULT_FONT_SIZE_INDEX);


        // Setup the animations
        viewAnimator = ((ViewAnimator) findViewById(R.id.bookPageAnimator));
        viewAnimator.setOnLongClickListener(this);
        viewAnimator.setOnTouchListener(this);

        paperViewLeft = (PaperView) findViewById(R.id.leftView);
        paperViewRight = (PaperView) findViewById(R.id.rightView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // For example, a 1080-pixel-wide screen gives a threshold of 54 pixels.
        scrollThreshold = screenWidth / 20;

        // Intent extras pick the section, chapter and page. Chapter defaults to 1 and page to 0,
        // matching their one-based and zero-based ranges.
        totalChapters = getIntent().getIntExtra("totalChapters", 1);
        currentSectionIndex = getIntent().getIntExtra("currentSection", 1);
        currentChapterIndex = getIntent().getIntExtra("currentChapter", 1);
        currentPageIndex = getIntent().getIntExtra("currentPageIndex", 0);


        paint = new Paint();
        paint.setAntiAlias(true);
        currentFontSize = getIntent().getIntExtra("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX);
        Spinner currentFontSizeSpinner = (Spinner) findViewById(R.id.spinner_font_size);
        currentFontSizeSpinner.setSelection(currentFontSize);
        // The spinner index is mapped to a size from string resources, then converted to pixels;
        // the derived title, header and spacing sizes are set from that before the engine is
        // created.
        initializeFontSizes(getFontSizeInSp(currentFontSize));

        currentFontface = getIntent().getIntExtra("fontFace", AppConstants.DEFAULT_FONT_FACE_INDEX);
        Spinner fontFaceSpinner = (Spinner) findViewById(R.id.spinner_font_face);
        fontFaceSpinner.setSelection(currentFontface);
        setPaintTypeFace();

        // The engine shares this Paint object, so later typeface changes on paint reach it without
        // rebuilding it. The text width passed is 94% of the screen and the other horizontal value
        // is 3%; for 1080 pixels that is 1015.2 and 32.4.
        renderingEngine = new PageRenderingEngine(paint, lineSpacing, titleFontSize,
                headerFontSize, fontSize, pageHeadingFontSize,
                screenWidth * 0.94f, Color.BLACK, Color.GRAY,
                screenWidth * 0.03f, 0, ((ReaderApplication) getApplication()).isImgsExist());
        currentReadingMode = getIntent().getIntExtra("readingMode", AppConstants.DEFAULT_READ_MODE_INDEX);
        ((Spinner) findViewById(R.id.spinner_mode)).setSelection(currentReadingMode);
        // Called with refresh off, since nothing is drawn yet; setPageToPaperView invalidates the
        // views after the first load.
        setReaderMode();
        paperViewLeft.setRenderingEngine(renderingEngine);
        paperViewRight.setRenderingEngine(renderingEngine);

        findViewById(R.id.add_bookmark).setOnClickListener(this);

        initializeChapter();

        // Stores the position taken from the intent at once, so it is saved even if the user
        // leaves before paging.
        savePagePreferences();
    }

    private void initializeAds() {
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdView mAdView = (AdView) findViewById(R.id.ad_banner_page);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The height is read from the smart-banner size for this context, not from the ad view
        // after loading, so it is available before the ad arrives.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        mAdView.loadAd(adRequest);
    }

    /**
     * Tells the application which face index is chosen and loads the matching font file from
     * assets. When the application gives no face name, Tamil-format sections use the system
     * default typeface. Other sections are forced to face index 1 and its file is loaded, and the
     * face spinner is moved to match.
     */
    private void setPaintTypeFace() {
        ReaderApplication application = (ReaderApplication) getApplication();
        application.setFontFace(currentFontface);
        String fontFaceName = application.getFontFaceName();
        if (fontFaceName == null) {
            if (application.isSectionInTamilFormat(currentSectionIndex)) {
                paint.setTypeface(Typeface.DEFAULT);
            } else {
                currentFontface = 1;
                ((Spinner) findViewById(R.id.spinner_font_face)).setSelection(currentFontface);
                application.setFontFace(currentFontface);
                fontFaceName = application.getFontFaceName();
                // The asset path is the font_face_url string, then the face name, then ".ttf".
                Typeface typeFaceSelected = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName+ ".ttf");
                paint.setTypeface(typeFaceSelected);
            }
        } else {
            Typeface typeFaceSelected = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName +".ttf");
            paint.setTypeface(typeFaceSelected);
        }
    }

    /**
     * Maps the stored mode index to a layout. The switch does not depend on enum order, which
     * lists WOOD before SEPIA. An index outside 0 to 3 leaves the colours unchanged.
     */
    private void setReaderMode() {
        switch (currentReadingMode) {
            case 0:
                setMode(LAYOUT.DAY, false);
                break;
            case 1:
                setMode(LAYOUT.NIGHT, false);
                break;
            case 2:
                setMode(LAYOUT.SEPIA, false);
                break;
            case 3:
                setMode(LAYOUT.WOOD, false);
                break;
        }
    }

    private void sendFirebaseEvent(String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Writes section, chapter, page, font size, font face and layout under the app's preference
     * file. apply() writes asynchronously, so this is cheap enough to call from onPause and
     * onBackPressed.
     */
    private void savePagePreferences() {
        SharedPreferences prefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(AppConstants.LAST_READ_SECTION, currentSectionIndex);
        prefsEditor.putInt(AppConstants.LAST_READ_CHAPTER, currentChapterIndex);
        prefsEditor.putInt(AppConstants.LAST_READ_PAGE, currentPageIndex);
        prefsEditor.putInt(AppConstants.LAST_READ_FONT_SIZE, currentFontSize);
        prefsEditor.putInt(AppConstants.LAST_READ_FONT_FACE, currentFontface);
        prefsEditor.putInt(AppConstants.LAST_READ_LAYOUT, currentReadingMode);
        prefsEditor.apply();
    }

    @Override
    public void onBackPressed() {
        savePagePreferences();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        savePagePreferences();
        super.onPause();
    }

    private void initializeChapter() {
        new BMLLoader(this).execute();
    }

    /**
     * Converts with the density-independent unit, so the result scales with screen density. For
     * example, 16 at density 2.0 gives 32 pixels, truncated toward zero by the int cast.
     */
    private int getFontSizeInPixel(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, getResources().getDisplayMetrics());
    }

    /**
     * All derived sizes are fixed multiples of the body size. For a 32-pixel body: line spacing
     * 16, title 48, header 40, page heading 24.
     */
    private void initializeFontSizes(int sp) {
        fontSize = getFontSizeInPixel(sp);
        lineSpacing = 0.5f * fontSize;
        titleFontSize = fontSize * 1.5f;
        headerFontSize = fontSize * 1.25f;
        pageHeadingFontSize = fontSize * 0.75f;
    }

    /**
     * The argument is down-X minus up-X, so a positive value means the finger moved left. That
     * turns forward, and a negative value turns back. For example, 1080 width, threshold 54: down
     * at 900, up at 700 gives 200 and moves to the next page. Down at 300, up at 290 gives 10, a
     * tap in the left half, so it moves back.
     */
    public void handleTouchEvent(float swipeInPixels) {
        try {
            if (Math.abs(swipeInPixels) < scrollThreshold) {
                // A tap: the left half goes back, the right half goes forward
                if (mDownX <= viewAnimator.getWidth() / 2) {
                    performLeftClick();
                } else {
                    performRightClick();
                }
            } else if (swipeInPixels > 0) {
                performRightClick();
            } else {
                performLeftClick();
            }
        } catch (Exception e) {
            Log.e("SYLANIX READER V4", "ERROR", e);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the event unconsumed. The flag stops the following touch-up from
        // paging or hiding the menu.
        isLongPressed = true;
        if (!isMenuShown) showMenu(0);
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false from onTouch lets the long-click detector still see the events. Swipe
        // distance is measured only from the last ACTION_DOWN, and ACTION_CANCEL is handled like
        // ACTION_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!isLongPressed) {
                    handleTouchEvent(mDownX - event.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Any ordinary touch while the menu is visible hides it, including the down event that
        // starts a tap, so one tap can both close the menu and turn a page.
        if (!isLongPressed && isMenuShown) hideMenu(0);
        isLongPressed = false;
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> view, View arg1, int pos, long arg3) {

        // Font size and face changes reset to the first page and reload the chapter, because
        // pagination depends on glyph sizes. A mode change only recolours and redraws the current
        // page.
        switch (view.getId()) {
            case R.id.spinner_font_size:
                currentFontSize = pos;
                initializeFontSizes(getFontSizeInSp(pos));
                // The engine receives the new sizes here, and BMLLoader reads the same fields, so
                // the next load pages and renders with matching metrics.
                renderingEngine.setFontSizes(titleFontSize, headerFontSize, fontSize, pageHeadingFontSize);
                renderingEngine.setLineSpacing(lineSpacing);
                currentPageIndex = 0;
                initializeChapter();
                break;
            case R.id.spinner_font_face:
                currentFontface = pos;
                switch (pos) {
                    case 0:
                        sendFirebaseEvent("font_face_system");
                        break;
                    case 1:
                        sendFirebaseEvent("font_face_mylai");
                        break;
                    case 2:
                        sendFirebaseEvent("font_face_comic");
                        break;
                    case 3:
                        sendFirebaseEvent("font_face_aparanar");
                        break;
                    case 4:
                        sendFirebaseEvent("font_face_indira");
                        break;
                    case 5:
                        sendFirebaseEvent("font_face_sai");
                        break;

                }
                setPaintTypeFace();
                currentPageIndex = 0;
                initializeChapter();
                break;
            case R.id.spinner_mode:
                currentReadingMode = pos;
                switch (currentReadingMode) {

                    case 0:
                        setMode(LAYOUT.DAY, true);
                        sendFirebaseEvent("mode_day_page");
                        break;
                    case 1:
                        setMode(LAYOUT.NIGHT, true);
                        sendFirebaseEvent("mode_night_page");
                        break;
                    case 2:
                        setMode(LAYOUT.SEPIA, true);
                        sendFirebaseEvent("mode_sepia_page");
                        break;
                    case 3:
                        setMode(LAYOUT.WOOD, true);
                        sendFirebaseEvent("mode_modern_page");
                        break;
                }
                break;
        }
        // The menu is hidden after every selection, including a mode change that does not reload.
        hideMenu(0);
    }

    /**
     * Maps a spinner index 0 to 4 to an integer parsed from string resources and logs an analytics
     * event for each of those indices. Any other index falls back to the medium size without
     * logging. Because the event is sent on every call, onCreate also logs the starting size.
     */
    public int getFontSizeInSp(int index) {
        int fontSize;
        switch (index) {
            case 0:
                sendFirebaseEvent("font_size_vsmall_page");
                fontSize = Integer.parseInt(getResources().getString(R.string.font_size_vsmall));
                break;
            case 1:
                sendFirebaseEvent("font_size_small_page");
                fontSize = Integer.parseInt(getResources().getString(R.string.font_size_small));
                break;
            case 2:
                sendFirebaseEvent("font_size_medium_page");
                fontSize = Integer.parseInt(getResources().getString(R.string.font_size_medium));
                break;
            case 3:
                sendFirebaseEvent("font_size_large_page");
                fontSize = Integer.parseInt(getResources().getString(R.string.font_size_large));
                break;
            case 4:
                sendFirebaseEvent("font_xlarge_page");
                fontSize = Integer.parseInt(getResources().getString(R.string.font_size_xlarge));
                break;
            default:
                fontSize = Integer.parseInt(getResources().getString(R.string.font_size_medium));
        }
        return fontSize;
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
    }

    public void performRightClick() throws Exception {
        postMoveNextPage();

    }

    public void performLeftClick() throws Exception {
        postMovePrevPage();
    }


    /**
     * Within a chapter, the previous page goes into the view not currently shown, then the
     * animator slides it in from the left. On page 0 of chapter 1 the user is only told they are
     * at the start. Otherwise the previous chapter is loaded and the flag makes it open on its
     * last page.
     */
    public void postMovePrevPage() {

        if (currentPageIndex > 0) {
            currentPageIndex--;
            // With two children, (displayed + 1) % 2 is always the hidden one, for example 0
            // becomes 1 and 1 becomes 0. Filling it before switching keeps the shown page intact
            // during the animation.
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else if (currentChapterIndex == 1) {
            Toast.makeText(this, "You are at beginning of the section, please go back to main menu", Toast.LENGTH_SHORT).show();
        } else {
            currentChapterIndex--;
            currentPageIndex = 0;
            isSetCurrentPageToLastPage = true;
            initializeChapter();
        }
    }

    /**
     * Moves forward while pages remain: with 5 pages and index 3, the check 4 > 3 passes and index
     * becomes 4. At index 4 the next chapter loads from page 0, unless currentChapterIndex already
     * equals totalChapters, in which case a toast is shown.
     */
    public void postMoveNextPage() {

        if (chapterVO.getPages().size() - 1 > currentPageIndex) {
            currentPageIndex++;
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else if (currentChapterIndex < totalChapters) {
            currentChapterIndex++;
            currentPageIndex = 0;
            initializeChapter();
        } else {
            Toast.makeText(this, "You are at end of the section, please go back to main menu", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Slides the menu bar to translation 0 over 500 ms. isMenuShown changes at once, not when the
     * animation ends, so touches during the animation already see the new state.
     */
    private void showMenu(long delay) {
        LinearLayout popup = (LinearLayout) findViewById(R.id.menuBar);
        ObjectAnimator animator = ObjectAnimator.ofFloat(popup, "translationY", 0);
        animator.addListener(this);
        animator.setStartDelay(delay);
        animator.setDuration(500);
        animator.start();
        isMenuShown = true;
    }

    private void hideMenu(long delay) {
        LinearLayout popup = (LinearLayout) findViewById(R.id.menuBar);
        // Moves the bar up by its own measured height. Before layout, getHeight() is 0, so the bar
        // would not move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(popup, "translationY", -popup.getHeight());
        animator.addListener(this);
        animator.setStartDelay(delay);
        animator.setDuration(500);
        animator.start();
        isMenuShown = false;
    }

    /**
     * Runs after each chapter load on the UI thread. Spinner listeners are attached here, after
     * the first load, while onCreate set the spinner selections before any listener existed.
     */
    private void setPageToPaperView() {

        if (isPageInitiatedFromIntent) {
            Spinner readingModeSpinner = (Spinner) findViewById(R.id.spinner_mode);
            readingModeSpinner.setOnItemSelectedListener(this);

            Spinner fontFaceSpinner = (Spinner) findViewById(R.id.spinner_font_face);
            fontFaceSpinner.setOnItemSelectedListener(this);

            Spinner fontSizeSpinner = (Spinner) findViewById(R.id.spinner_font_size);
            fontSizeSpinner.setOnItemSelectedListener(this);
        }

        // If loading failed, chapterVO keeps its earlier value, or stays null on the first load,
        // and no page is set.
        if (chapterVO != null) {
            if (!isPageInitiatedFromIntent) {
                if (isSetCurrentPageToLastPage) {
                    // For a 12-page chapter reached by stepping back, the index becomes 11.
                    currentPageIndex = chapterVO.getPages().size() - 1;
                    isSetCurrentPageToLastPage = false;
                } else {
                    currentPageIndex = 0;
                }
            }
            // After a load the page always goes into the left view, and the animator is switched
            // to child 0 if the right one was showing.
            setPage(paperViewLeft);
            if (viewAnimator.getDisplayedChild() != 0)
                viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);

            refreshViews();
        }

        if (isPageInitiatedFromIntent) {
            hideMenu(500);
            isPageInitiatedFromIntent = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the activity is in the foreground; onStop clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void refreshViews() {
        paperViewLeft.invalidate();
        paperViewRight.invalidate();
    }

    /**
     * The page counter is one-based, so index 0 of a 7-page chapter shows as page 1 of 7. An index
     * outside the page list makes get() throw.
     */
    private void setPage(PaperView paperView) {
        paperView.setTotalPages(chapterVO.getPages().size());
        paperView.setCurrentPage(currentPageIndex + 1);
        paperView.setPageVO(chapterVO.getPages().get(currentPageIndex));
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Loads and paginates one chapter with a blocking progress dialog. It reads the current
     * section, chapter, font and size fields when it runs, so callers set those fields before
     * calling initializeChapter.
     */
    private class BMLLoader extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;
        private Context mContext;

        public BMLLoader(Context c) {
            mContext = c;
            dialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading!... Please Wait For A Moment!...");
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            BookMLReader bookMLReader = new BookMLReader();
            // Each section is its own file, for example section 3 reads "bml/part3.bml".
            bookMLReader.init("bml/part" + currentSectionIndex + ".bml");

            ReaderApplication application = (ReaderApplication) getApplication();

            // Special characters get the custom font only for Tamil-format sections. That happens
            // when a non-system face is chosen, or when the system face is chosen on a device the
            // application marks as older.
            boolean useCustomFontForSpecialCharacters = false;

            if (application.isSectionInTamilFormat(currentSectionIndex)) {

                if (currentFontface == 0) {


                    if (application.isOlderAndroidVersion) {
                        useCustomFontForSpecialCharacters = true;
                    }
                } else {
                    useCustomFontForSpecialCharacters = true;
                }
            }


            try {
                // Page height leaves room for the banner: with a 1920-pixel screen and a 150-pixel
                // ad, 1920 - 199.5 = 1720.5 pixels.
                chapterVO = bookMLReader.loadChapter(currentChapterIndex, mContext.getAssets(), paint, screenWidth * 0.94f,
                        screenHeight - (1.33f * adHeight), titleFontSize, headerFontSize, fontSize,
                        pageHeadingFontSize, lineSpacing, application.getContentPath() + "/", useCustomFontForSpecialCharacters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is not used; onPostExecute checks chapterVO instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before the page is set, on the UI thread, because
            // setPageToPaperView touches views.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            setPageToPaperView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bookmark:
                // Bookmarks are stored as one string: each entry is prefixed with "~~", and fields
                // inside an entry are joined with "~". An empty preference splits into a single
                // empty piece, so the first bookmark makes the string "~~" followed by the entry.
                SharedPreferences prefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                String favoritePages = prefs.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
                String[] favoritePageList = favoritePages.split("~~");

                // At 10 or more pieces, the oldest bookmark (piece 1, after the empty piece 0) is
                // dropped and the new entry takes the last slot, so the count stays fixed. Below
                // that the entry is appended.
                if (favoritePageList.length >= 10) {

                    for (int i = 1; i < favoritePageList.length - 1; i++) {
                        favoritePageList[i] = favoritePageList[i + 1];
                    }
                    // The entry holds section, chapter, page, mode, size index, face index and a
                    // text preview, in that order.
                    favoritePageList[favoritePageList.length - 1] = currentSectionIndex + "~" + currentChapterIndex + "~" + currentPageIndex + "~" + currentReadingMode + "~" + currentFontSize + "~" + currentFontface + "~" + getFirstTwoLinesInPageContent();

                    favoritePages = "";
                    for (int i = 1; i < favoritePageList.length; i++) {
                        favoritePages += "~~" + favoritePageList[i];
                    }
                    favoritePages.substring(2);
                } else {


                    favoritePages += "~~" + currentSectionIndex + "~" + currentChapterIndex + "~" + currentPageIndex + "~" + currentReadingMode + "~" + currentFontSize + "~" + currentFontface + "~" + getFirstTwoLinesInPageContent();
                }
                prefsEditor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, favoritePages);
                prefsEditor.apply();

                hideMenu(0);

                AlertDialog.Builder popUpBuilder = new AlertDialog.Builder(this);

                popUpBuilder.setTitle("Bookmarks");
                TextView adds = new TextView(this);
                adds.setText("The page has been added to your favorites list.");
                popUpBuilder.setView(adds);
                popUpBuilder.setPositiveButton("Ok", null);
                AlertDialog popUpAlert = popUpBuilder.create();
                popUpAlert.show();

                sendFirebaseEvent("bookmark_add");

                break;
        }

    }

    /**
     * Concatenates the text of paragraph commands on the current page. It stops as soon as the
     * total passes 256 characters, so the result can run over by the last paragraph's length: 200
     * plus a 100-character paragraph returns 300. A page with no paragraphs gives an empty string.
     */
    private String getFirstTwoLinesInPageContent() {


        List<CommandVO> commands = chapterVO.getPages().get(currentPageIndex).getCommands();
        String header = "";

        for (int i = 0; i < commands.size(); i++) {
            CommandVO commandVO = commands.get(i);
            if (commandVO.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH) {
                header += commandVO.script;
                if (header.length() > 256) return header;
            }
        }
        return header;
    }

    public ChapterVO getChapterVO() {
        return chapterVO;
    }

    public void setChapterVO(ChapterVO chapterVO) {
        this.chapterVO = chapterVO;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    private enum LAYOUT {
        DAY, NIGHT, WOOD, SEPIA
    }

    /**
     * Sets the root background, the translucent menu-bar colour and the engine's two text colours
     * for the chosen layout. WOOD uses a drawable instead of a colour. Redrawing is optional
     * because the colours reach the page only when the views next draw.
     */
    private void setMode(LAYOUT layout, boolean refreshViews) {
        switch (layout) {
            case DAY:
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.root_layout);
                relativeLayout.setBackgroundColor(Color.WHITE);
                LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menuBar);
                menuLayout.setBackgroundColor(Color.argb(222, 0, 0, 0));

                renderingEngine.setFontColor(Color.BLACK, Color.GRAY);
                break;
            case NIGHT:
                RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.root_layout);
                relativeLayout2.setBackgroundColor(Color.BLACK);
                LinearLayout menuLayout2 = (LinearLayout) findViewById(R.id.menuBar);
                menuLayout2.setBackgroundColor(Color.argb(222, 230, 230, 230));

                renderingEngine.setFontColor(Color.WHITE, Color.GRAY);
                break;
            case SEPIA:
                RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.root_layout);
                relativeLayout1.setBackgroundColor(Color.argb(255, 233, 216, 188));
                LinearLayout menuLayout1 = (LinearLayout) findViewById(R.id.menuBar);
                menuLayout1.setBackgroundColor(Color.argb(222, 180, 95, 4));

                renderingEngine.setFontColor(Color.argb(255, 89, 65, 43), Color.BLACK);
                break;
            case WOOD:

                RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.root_layout);
                relativeLayout3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wood_layout));
                LinearLayout menuLayout3 = (LinearLayout) findViewById(R.id.menuBar);
                menuLayout3.setBackgroundColor(Color.argb(222, 230, 230, 230));

                renderingEngine.setFontColor(Color.WHITE, Color.WHITE);
                break;

        }

        if (refreshViews) {
            refreshViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action opens the same slide-in menu bar as a long press.
            showMenu(0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
