/*
 * Drives the reader screen end to end under Robolectric, starting it from the launch screen's
 * chapter menu, bookmarks list or title image, as a user would. Chapter loads go through
 * AsyncTask, and they are held in a queue until load() runs them, so each test first opens or acts
 * and then calls load() before checking. shownPage() draws the current page onto a canvas and
 * reads back the drawn texts, and pages() gives the chapter's page count. The tests share the
 * app's preferences, which the reader and the bookmarks list both read and write.
 */
package com.sylanix.apps.tamil.aanmeegam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.nineoldandroids.animation.ValueAnimator;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.aanmeegam.data.BookmarkFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    /**
     * The same preferences file the app uses, so tests can seed bookmarks and read back saved
     * settings and bookmarks.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
    // The chapter loads, like on a device, only after the reader is on the screen
    private final List<Runnable> loads = new ArrayList<>();
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    @Before
    public void holdChapterLoads() {
        // Queues each AsyncTask's background work in loads instead of running it, until load()
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
    }

    @After
    public void clearAnimations() {
        // ValueAnimator keeps animations across instances, so they are cleared after each test to
        // keep one test's menu-bar slides out of the next test.
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Runs the queued loads in order and idles the main looper after each one, so its result is
     * posted and any load that queues another is also run. It then moves the paused looper's clock
     * on by two seconds so that delayed messages, such as animation frames, finish before the
     * checks.
     */
    private void load() {
        while (!loads.isEmpty()) {
            loads.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static LaunchActivity launch() {
        // setup() takes the activity through create, start and resume, and idle() runs whatever
        // those steps posted.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return launch;
    }

    /**
     * Opens the reader from the chapter menu, as the user does.
     */
    private void openFromMenu(int section, int chapter) {
        LaunchActivity launch = launch();
        launch.findViewById(R.id.read_now_btn).performClick();
        ExpandableListView menu = (ExpandableListView) launch.findViewById(R.id.exp_list_view);
        // Section and chapter are counted from 1, and the list from 0. For openFromMenu(3, 15)
        // this gives group 2, child 14. The group is expanded first so that its child rows are in
        // the flat list that the click position indexes.
        menu.expandGroup(section - 1);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(section - 1, chapter - 1)), 0);
        // Robolectric records the started intent without starting the activity, so the reader is
        // built from that intent here.
        open(shadowOf(launch).getNextStartedActivity());
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        reader = controller.get();
        load();
    }

    /**
     * The texts drawn on the page that the reader shows, the "page / pages" heading first.
     */
    private List<String> shownPage() {
        // Robolectric's canvas records every drawText call in order, and those records become the
        // returned list.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        ((ViewAnimator) reader.findViewById(R.id.bookPageAnimator)).getCurrentView().draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private int pages() {
        return reader.getChapterVO().getPages().size();
    }

    /**
     * Down and up are sent at the same height 50 ms apart. Equal x values make a tap, and
     * different ones make a swipe. load() runs the chapter load that a turn across chapters
     * queues.
     */
    private void touch(float downX, float upX) {
        View page = reader.findViewById(R.id.bookPageAnimator);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 100, 0));
        load();
    }

    private void tapRight() {
        // A tap at x = 300 turns forward and one at x = 20 turns back, as the tests below show.
        touch(300, 300);
    }

    private void tapLeft() {
        touch(20, 20);
    }

    @Test
    public void aChapterLoadsAndItsFirstPageShowsWithItsPageNumber() {
        openFromMenu(1, 1);
        // At least three pages are needed for the next test to reach page 3.
        assertTrue(pages() > 2);
        List<String> page = shownPage();
        assertEquals("1 / " + pages(), page.get(0));
        assertEquals("பகுதி - 1", page.get(1));
        assertEquals("இயேசு கிறிஸ்து", page.get(2));
        assertEquals("அன்பே கடவுள்; அன்பில் வாழ்பவன் கடவுளில் வாழ்கிறான்.", page.get(3));
    }

    @Test
    public void pagesTurnAcrossChaptersAndStopWithAToastAtTheSectionEnds() {
        openFromMenu(1, 1);
        // On the first page of the first chapter, turning back stays on that page and only shows
        // the toast.
        tapLeft();
        assertEquals("You are at beginning of the section, please go back to main menu", ShadowToast.getTextOfLatestToast());

        int pages = pages();
        tapRight();
        assertEquals("2 / " + pages, shownPage().get(0));
        touch(300, 20); // a swipe to the left turns forward too
        assertEquals("3 / " + pages, shownPage().get(0));
        touch(20, 300);
        assertEquals("2 / " + pages, shownPage().get(0));
        // From page 2, pages - 1 forward taps run past the last page. With 5 pages, the taps reach
        // pages 3, 4 and 5, and the fourth opens the next chapter at 1 / 1.
        for (int i = 2; i <= pages; i++) {
            tapRight();
        }
        assertEquals("பகுதி - 2", shownPage().get(1));
        assertEquals("1 / 1", shownPage().get(0));
        // Turning back from the next chapter's first page lands on the previous chapter's last
        // page, not its first.
        tapLeft();
        assertEquals(pages + " / " + pages, shownPage().get(0));

        openFromMenu(3, 15);
        tapRight();
        // This chapter has a single page, so one forward tap hits the end and the page stays on
        // chapter 15.
        assertEquals("You are at end of the section, please go back to main menu", ShadowToast.getTextOfLatestToast());
        assertEquals("பகுதி - 15", shownPage().get(1));
    }

    @Test
    public void theMenuBarSlidesInAndItsSettingsRelayoutAndRecolour() {
        openFromMenu(1, 1);
        View menuBar = reader.findViewById(R.id.menuBar);
        assertTrue(menuBar.getHeight() > 0);
        // The hidden bar is moved up by its own height, out of view.
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0);
        reader.findViewById(R.id.bookPageAnimator).performLongClick();
        load();
        assertEquals(0, menuBar.getTranslationY(), 0);
        tapRight(); // a touch hides the menu bar again
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0);
        shadowOf(reader).clickMenuItem(R.id.action_settings);
        load();
        assertEquals(0, menuBar.getTranslationY(), 0);

        int mediumPages = pages();
        ((Spinner) reader.findViewById(R.id.spinner_font_size)).setSelection(4);
        load();
        assertTrue(pages() > mediumPages);
        assertEquals("1 / " + pages(), shownPage().get(0));

        ((Spinner) reader.findViewById(R.id.spinner_font_face)).setSelection(3);
        load();
        // Font face position 3 draws the text converted by UnicodeUtil.unicode2tsc.
        assertEquals(UnicodeUtil.unicode2tsc("பகுதி - 1"), shownPage().get(1));

        ((Spinner) reader.findViewById(R.id.spinner_mode)).setSelection(0);
        load();
        assertEquals(Color.WHITE, ((ColorDrawable) reader.findViewById(R.id.root_layout).getBackground()).getColor());
        // onPause stores the spinner positions. The default of 1 for "layout" shows that the 0
        // read back was written.
        reader.onPause();
        assertEquals(4, prefs.getInt("fontSize", 0));
        assertEquals(3, prefs.getInt("fontFace", 0));
        assertEquals(0, prefs.getInt("layout", 1));
    }

    @Test
    public void aBookmarkStoresThePageAsTheBookmarksPageReadsIt() {
        openFromMenu(1, 1);
        tapRight();
        reader.findViewById(R.id.add_bookmark).performClick();
        assertEquals("Bookmarks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Bookmarks are stored as one string, each entry starting with "~~". This entry ends with
        // the bookmarked page's chapter heading.
        assertTrue(prefs.getString("favoritePage", "").startsWith("~~1~1~1~1~2~0~" + shownPage().get(1)));

        ListView bookmarks = (ListView) launch().findViewById(R.id.bookmarks_view);
        assertEquals(1, bookmarks.getAdapter().getCount());
        // The bookmark made on page 2 reads back with page number 1.
        assertEquals(1, ((BookmarkFragment) bookmarks.getAdapter().getItem(0)).getPageNo());
    }

    @Test
    public void addsPastTheCapDropTheOldestAndKeepTheCount() {
        StringBuilder nine = new StringBuilder();
        for (int chapter = 1; chapter <= 9; chapter++) {
            nine.append("~~2~").append(chapter).append("~0~1~2~0~text");
        }
        // Nine entries are seeded before the reader opens, so the two adds below push the total to
        // 11.
        prefs.edit().putString("favoritePage", nine.toString()).apply();
        openFromMenu(1, 1);
        reader.findViewById(R.id.add_bookmark).performClick();
        tapRight();
        reader.findViewById(R.id.add_bookmark).performClick();

        // With 11 entries, the two oldest, chapters 1 and 2, are dropped to keep nine. Splitting
        // on "~~" gives an empty string before the first entry, so there are ten parts, with the
        // two new adds last.
        String[] stored = prefs.getString("favoritePage", "").split("~~");
        assertEquals(10, stored.length);
        assertEquals("", stored[0]);
        assertTrue(stored[1].startsWith("2~3~"));
        assertTrue(stored[8].startsWith("1~1~0~"));
        assertTrue(stored[9].startsWith("1~1~1~"));

        LaunchActivity launch = launch();
        ListView bookmarks = (ListView) launch.findViewById(R.id.bookmarks_view);
        assertEquals(9, bookmarks.getAdapter().getCount());
        // The last list row is the newest add, and the positive button opens the reader at its
        // page index.
        bookmarks.performItemClick(null, 8, 8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(launch).getNextStartedActivity().getIntExtra("currentPageIndex", 0));
        // The first row is the oldest kept entry, chapter 3. The negative button deletes it, so
        // the stored string then starts with chapter 4.
        bookmarks.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(8, bookmarks.getAdapter().getCount());
        assertTrue(prefs.getString("favoritePage", "").startsWith("~~2~4~"));
    }

    @Test
    public void theTitleImageResumesTheLastPageRead() {
        openFromMenu(1, 1);
        ((Spinner) reader.findViewById(R.id.spinner_mode)).setSelection(3);
        load();
        tapRight();
        tapRight();
        // Pausing saves the page and the mode, which the title image later reopens.
        controller.pause();

        LaunchActivity launch = launch();
        launch.findViewById(R.id.title_image).performClick();
        open(shadowOf(launch).getNextStartedActivity());
        assertEquals("3 / " + pages(), shownPage().get(0));
        assertEquals(3, ((Spinner) reader.findViewById(R.id.spinner_mode)).getSelectedItemPosition());
    }
}
