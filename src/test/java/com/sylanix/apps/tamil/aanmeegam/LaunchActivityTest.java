/*
 * Drives LaunchActivity under Robolectric and checks the home screen and what each button, dialog
 * and list tap leads to: which flipper child is shown, which intents start with which extras, and
 * what is written to the app's shared preferences. Every start goes through start(), which also
 * runs pending main-looper work, so dialogs and posted actions have happened before the
 * assertions. Several starts within one test share the same preferences, and this is how the
 * launch counting behind the rating prompt and the saved bookmarks are exercised.
 */
package com.sylanix.apps.tamil.aanmeegam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.sylanix.apps.reader.utils.UnicodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * This is the same preferences file the activity uses, so tests can seed values before a start
     * and read what the activity stored afterwards.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);

    private LaunchActivity activity;

    private LaunchActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // launch-time logic has run.
        activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // Runs tasks the activity posted to the main looper; without this, a dialog or intent
        // posted during start could be missed.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private LaunchActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
    }

    private static String text(LaunchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets anything the handler posted, such as a dismissal or a
        // started activity, finish before the next assertion.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent nextStarted(LaunchActivity activity) {
        // Takes the oldest intent this activity started that has not been read yet, so repeated
        // calls walk through the started activities in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheHomePageFromTheLauncher() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(LaunchActivity.class.getName(), launcher);
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);

        LaunchActivity activity = start();
        assertEquals("ஆன்மீகம்", text(activity, R.id.title_text_top));
        assertEquals("Read now", text(activity, R.id.read_now_btn));
        assertEquals("Bookmarks", text(activity, R.id.bookmarks_btn));
        assertEquals("Settings", text(activity, R.id.settings_btn));
        assertEquals("Help us", text(activity, R.id.help_us_btn));
        assertTrue(activity.findViewById(R.id.title_image).isShown());
        assertTrue(activity.findViewById(R.id.ad_banner_launch) instanceof AdView);
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Starts the app until the rating prompt shows, at most max times, and gives the starts taken.
     */
    private int startsUntilRatingPrompt(int max) {
        // Compares by identity with the dialog that was latest before the loop, so a prompt left
        // over from earlier starts in the same test does not count as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int starts = 1; starts <= max; starts++) {
            start();
            if (ShadowAlertDialog.getLatestAlertDialog() != before)
                return starts;
        }
        return -1;
    }

    @Test
    public void ratingPromptShowsOnTheFifthStartAndNotInterestedEndsItUntilANewVersion() {
        // Starts one to four show no prompt; the fifth one does.
        assertEquals(5, startsUntilRatingPrompt(5));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please help us to improve!", shadowOf(prompt).getTitle().toString());
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        // After the negative choice, eight more starts show no prompt.
        assertEquals(-1, startsUntilRatingPrompt(8));

        // A new version resets the choice and the count
        prefs.edit().putInt("GAME_CURRENT_VERSION_NO", 0).apply();
        // The count starts again from one, so it once more takes exactly five starts.
        assertEquals(5, startsUntilRatingPrompt(5));
    }

    @Test
    public void rateNowOpensTheStoreAndNeverAsksAgain() {
        startsUntilRatingPrompt(5);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store listing for this app's own package.
        assertEquals("market://details?id=com.sylanix.apps.tamil.aanmeegam", nextStarted(activity).getDataString());
        assertEquals(-1, startsUntilRatingPrompt(8));
    }

    @Test
    public void remindLaterAsksAgainAfterFiveMoreStarts() {
        startsUntilRatingPrompt(5);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        // The neutral choice postpones the prompt rather than cancelling it: it returns on the
        // fifth of the following starts.
        assertEquals(5, startsUntilRatingPrompt(8));
    }

    @Test
    public void readNowOpensAPartInTheReaderWithTheSavedSettings() {
        // These are seeded before the start so the activity reads them at launch; layout 0 comes
        // back below as the readingMode extra.
        prefs.edit().putInt("fontSize", 3).putInt("fontFace", 2).putInt("layout", 0).apply();
        LaunchActivity activity = start();
        activity.findViewById(R.id.read_now_btn).performClick();
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());

        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.exp_list_view);
        assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
        // Face 2 is a TSC font, so the menus are in TSC form
        assertEquals(UnicodeUtil.unicode2tsc("ஓஷோ"), menu.getExpandableListAdapter().getGroup(1));
        assertEquals(15, menu.getExpandableListAdapter().getChildrenCount(2));
        menu.expandGroup(1);
        // The flat position is computed after expandGroup because children of a collapsed group
        // are not in the flat list; the null view is accepted by performItemClick.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);

        Intent reader = nextStarted(activity);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Menu positions count from 0 but the extras count from 1, so group 1, child 2 becomes
        // section 2, chapter 3.
        assertEquals(2, reader.getIntExtra("currentSection", 0));
        assertEquals(3, reader.getIntExtra("currentChapter", 0));
        assertEquals(16, reader.getIntExtra("totalChapters", 0));
        assertEquals(3, reader.getIntExtra("fontSize", 0));
        assertEquals(2, reader.getIntExtra("fontFace", 0));
        assertEquals(0, reader.getIntExtra("readingMode", 1));
    }

    @Test
    public void bookmarksShowOpenAndDelete() {
        LaunchActivity activity = start();
        activity.findViewById(R.id.bookmarks_btn).performClick();
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
        ListView list = (ListView) activity.findViewById(R.id.bookmarks_view);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.empty_text_view).isShown());

        // Each record starts with ~~ and its fields are joined by ~, with the page text last. The
        // second record, 2~3~4~2~3~1, comes back below as section 2, chapter 3, page index 4,
        // reading mode 2, font size 3 and face 1.
        prefs.edit().putString("favoritePage", "~~1~2~0~0~2~0~முதல் பக்கம்~~2~3~4~2~3~1~அடுத்த பக்கம்").apply();
        // The activity is started again so that the list is built with the seeded string.
        activity = start();
        list = (ListView) activity.findViewById(R.id.bookmarks_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // The stored record has no titles, so the titles shown here come from the section and
        // chapter ids.
        assertEquals("ஓஷோ", ((TextView) row.findViewById(R.id.sectionTitle)).getText().toString());
        assertEquals("பகுதி - 3", ((TextView) row.findViewById(R.id.chapterTitle)).getText().toString());
        assertEquals("அடுத்த பக்கம்", ((TextView) row.findViewById(R.id.pageContent)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.pageNo)).getText().toString());
        // Sepia, the bookmark's reading mode
        assertEquals(Color.argb(255, 68, 31, 3), ((TextView) row.findViewById(R.id.pageNo)).getCurrentTextColor());

        // Tapping a row opens a confirm dialog; its positive button starts the reader at that
        // bookmark.
        list.performItemClick(null, 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent reader = nextStarted(activity);
        assertEquals(2, reader.getIntExtra("currentSection", 0));
        assertEquals(3, reader.getIntExtra("currentChapter", 0));
        assertEquals(4, reader.getIntExtra("currentPageIndex", 0));
        assertEquals(3, reader.getIntExtra("fontSize", 0));
        assertEquals(1, reader.getIntExtra("fontFace", 0));
        assertEquals(2, reader.getIntExtra("readingMode", 0));

        // Negative on the first bookmark deletes it: the saved string drops that record, and the
        // open list shrinks to one without a restart.
        list.performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("~~2~3~4~2~3~1~அடுத்த பக்கம்", prefs.getString("favoritePage", null));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void settingsSaveAndRedrawTheTitleAndMenusInTscForm() {
        LaunchActivity activity = start();
        activity.findViewById(R.id.settings_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing saved, the font size spinner starts at position 2.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.dialog_spinner_font)).getSelectedItemPosition());
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_fontface)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_font)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_mode)).setSelection(2);
        // Positive saves the three spinner positions as fontFace, fontSize and layout.
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, prefs.getInt("fontFace", 0));
        assertEquals(4, prefs.getInt("fontSize", 0));
        assertEquals(2, prefs.getInt("layout", 0));
        // Face 1 shows the title as TSC chars rather than Unicode Tamil, and the menus below are
        // rebuilt the same way without a restart.
        assertEquals("\u00ac\u00fd\u00c1\u00a3\u00b8\u00f5", text(activity, R.id.title_text_top));
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.exp_list_view);
        assertEquals(UnicodeUtil.unicode2tsc("இயேசு கிறிஸ்து"), menu.getExpandableListAdapter().getGroup(0));
        assertEquals(UnicodeUtil.unicode2tsc("பகுதி - 1"), menu.getExpandableListAdapter().getChild(2, 0));

        activity.findViewById(R.id.settings_btn).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_fontface)).setSelection(0);
        // Switching back to face 0 restores the Unicode title and the default typeface.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        TextView title = (TextView) activity.findViewById(R.id.title_text_top);
        assertEquals("ஆன்மீகம்", title.getText().toString());
        assertEquals(Typeface.DEFAULT, title.getTypeface());
    }

    @Test
    public void helpUsRatesMailsAndShowsMoreApps() {
        LaunchActivity activity = start();
        activity.findViewById(R.id.help_us_btn).performClick();
        // Help us offers three choices: positive rates the app, neutral mails a suggestion, and
        // negative shows the developer's other apps.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.sylanix.apps.tamil.aanmeegam", nextStarted(activity).getDataString());

        activity.findViewById(R.id.help_us_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent chooser = nextStarted(activity);
        // The mail goes through a chooser that wraps the actual send intent, which carries the
        // address and a subject built from the app title.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("alex@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("ஆன்மீகம் - Suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.help_us_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(nextStarted(activity).getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void launchLinksOpenTheStoreOrTheWebPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        // With app_url present, the store page for that package opens even though http_url is also
        // given.
        start(new Intent(intent).putExtra("app_url", "com.example.other").putExtra("http_url", "https://example.com/"));
        assertEquals("market://details?id=com.example.other", nextStarted(activity).getDataString());

        start(new Intent(intent).putExtra("http_url", "https://example.com/"));
        Intent web = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/", web.getDataString());
    }

    @Test
    public void backStepsToHomeThenCloses() {
        LaunchActivity activity = start();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
        activity.findViewById(R.id.read_now_btn).performClick();
        // Back from the chapter menu or the bookmarks list returns to the home child instead of
        // leaving.
        activity.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        activity.findViewById(R.id.bookmarks_btn).performClick();
        activity.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(activity.isFinishing());
        // Only back from home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
