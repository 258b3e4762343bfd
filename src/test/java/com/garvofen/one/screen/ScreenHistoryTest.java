/*
 * Tests of the history: the list and its filter tabs, reopening an item, star and rename
 * (ScreenEdit), delete (ScreenHistoryDelete), and an update task handed to the recreated screen.
 * Rows are stored the way ApplicationParserCallback stores a scan.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.premium.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenHistoryTest {

    private static final long DAY = 86400000L;
    private final long mNow = System.currentTimeMillis();

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
    }

    private static DatabaseUtils db() {
        return ApplicationDataHolder.Instance_2().getDatabaseUtils();
    }

    /** Stores a scanned item as ApplicationParserCallback does, daysAgo days before now. */
    private long store(String thumb, String title, String selected, String icon, int daysAgo, boolean viewed) {
        long time = mNow - daysAgo * DAY;
        ContentValues v = new ContentValues();
        v.put("thumb_url", thumb);
        v.put("product_title", title);
        v.put("date", ApplicationDataHolder.getFormattedDate(time));
        v.put("hour", ApplicationDataHolder.getFormattedHour(time));
        v.put("selected", selected);
        v.put("starred", "false");
        v.put("type", "1D".equals(thumb) ? "1d" : "qr");
        v.put("user_edited", "false");
        v.put("icon", icon);
        v.put("viewed", String.valueOf(viewed));
        return db().insertOrUpdateItem("selected", selected, v);
    }

    /** Lets the posts, slides and click pauses that are due run. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The history list, once the list that the screen's worker thread loads replaces before. */
    private static ListView list(ScreenHistory screen, Object before) {
        ListView list = (ListView) screen.findViewById(R.id.history_listview);
        for (int i = 0; i < 500 && list.getAdapter() == before; i++) {
            sleep();
        }
        settle();
        shadowOf(list).populateItems();
        return list;
    }

    /** The product titles of the rows the list holds, top down. */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            out.add(row.getString(row.getColumnIndex("product_title")));
        }
        return out;
    }

    private static ActivityController<ScreenHistory> openHistory() {
        return Robolectric.buildActivity(ScreenHistory.class).setup().windowFocusChanged(true);
    }

    @Test
    public void listsItemsNewestFirstWithArtAndDatesAndEachTabShowsItsRows() {
        store("1D", "Product", "3017620425035", "type_1d", 7, true);
        store("TEL", "Call", "TEL:+33123456", "type_tel", 6, true);
        store("SMS", "Sms", "SMSTO:+33123456:Hi", "type_sms", 5, true);
        store("NOTES", "Note", "Some text", "type_text", 4, true);
        store("VCARD-INDI", "Contact indirect", "http://localhost/c", "type_contact_indirect", 3, true);
        store("VCARD", "Contact", "BEGIN:VCARD\nFN:Ann\nEND:VCARD", "type_contact", 2, true);
        store("URL-INDI", "Web indirect", "http://localhost/w", "type_web", 1, true);
        db().setItemFavorite(store("URL", "Web", "http://localhost/", "type_web", 0, true), true);
        List<String> all = Arrays.asList("Web", "Web indirect", "Contact", "Contact indirect", "Note", "Sms", "Call", "Product");

        ScreenHistory screen = openHistory().get();
        ListView list = list(screen, null);
        assertEquals(all, titles(list));
        View first = list.getChildAt(0);
        assertEquals(R.drawable.type_web, shadowOf(((ImageView) first.findViewById(R.id.row_history_thumb)).getDrawable()).getCreatedFromResId());
        assertEquals(new SimpleDateFormat(screen.getString(R.string.history_date_complex)).format(new java.util.Date(mNow)),
                ((TextView) first.findViewById(R.id.row_history_normal_header_text)).getText().toString());

        Object[][] expected = {
            { R.id.screen_history_filter_web_radiobutton, Arrays.asList("Web", "Web indirect") },
            { R.id.screen_history_filter_vcard_radiobutton, Arrays.asList("Contact", "Contact indirect") },
            { R.id.screen_history_filter_text_radiobutton, Arrays.asList("Note") },
            { R.id.screen_history_filter_sms_radiobutton, Arrays.asList("Sms") },
            { R.id.screen_history_filter_call_radiobutton, Arrays.asList("Call") },
            { R.id.screen_history_filter_star_radiobutton, Arrays.asList("Web") },
            { R.id.screen_history_filter_product_radiobutton, Arrays.asList("Product") },
            { R.id.screen_history_filter_all_radiobutton, all },
        };
        for (Object[] tab : expected) {
            screen.findViewById((Integer) tab[0]).performClick();
            list = list(screen, list.getAdapter());
            assertEquals(tab[1], titles(list));
        }
    }

    @Test
    public void reopeningAnItemParsesItAgainAndActsOnItAsAScan() throws InterruptedException {
        store("NOTES", "Note", "Some text", "type_text", 1, true);
        store("SMS", "+33123456", "SMSTO:+33123456:Hello", "type_sms", 0, false);
        ScreenHistory screen = openHistory().get();
        ListView list = list(screen, null);

        // With the app's key the screen holds SecurityDecoder: the item parses to nothing and
        // nothing opens.
        shadowOf(list).performItemClick(0);
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Behind the keys, as a caller holding the key would get it; the screen takes a tap
        // 700 ms after the last one, here after the other row was starred (a new cursor).
        ScreenHistory.mDecoder = new StandardDecoder();
        list.getChildAt(1).findViewById(R.id.row_history_checkbox).performClick();
        settle();
        Thread.sleep(700);
        shadowOf(list).performItemClick(0);
        settle();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+33123456", sms.getDataString());
        assertEquals(0, db().getInviewedItemsCount());
    }

    @Test
    public void starUnstarAndRenameIncludingAnEmptyName() throws InterruptedException {
        long id = store("URL", "Web", "http://localhost/", "type_web", 0, true);
        ActivityController<ScreenHistory> controller = openHistory();
        ScreenHistory screen = controller.get();
        ListView list = list(screen, null);
        View star = list.getChildAt(0).findViewById(R.id.row_history_checkbox);

        star.performClick();
        assertEquals(1, db().getItemsOrderedByViewedType(ScreenHistory.HistoryIndexer.STARRED.type).getCount());
        star.performClick();
        assertEquals(0, db().getItemsOrderedByViewedType(ScreenHistory.HistoryIndexer.STARRED.type).getCount());

        for (String name : new String[] { "My page", "" }) {
            Thread.sleep(700);
            list.getChildAt(0).findViewById(R.id.row_history_edit_button).performClick();
            ScreenEdit edit = Robolectric.buildActivity(ScreenEdit.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.screen_edit_body_name_edittext)).setText(name);
            edit.findViewById(R.id.screen_edit_body_save_button).performClick();
            for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
                sleep();
            }
            assertTrue(edit.isFinishing());
            assertEquals(name, db().getItemDescription(id));

            controller.pause().resume();
            list = list(screen, list.getAdapter());
            assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.row_history_brand)).getText().toString());
        }
    }

    /** Opens the delete screen from the history's menu, with the given tab selected. */
    private static ScreenHistoryDelete openDelete(int tab) {
        ScreenHistory history = openHistory().get();
        ListView list = list(history, null);
        history.findViewById(tab).performClick();
        list(history, list.getAdapter());
        history.findViewById(R.id.screen_history_menu_delete_button).performClick();
        return showDelete(shadowOf(history).getNextStartedActivity());
    }

    /** Starts the delete screen with the given intent and waits for its list. */
    private static ScreenHistoryDelete showDelete(Intent intent) {
        ScreenHistoryDelete screen = Robolectric.buildActivity(ScreenHistoryDelete.class, intent).setup().get();
        ListView deleteList = (ListView) screen.findViewById(R.id.screen_history_delete_body_listview);
        for (int i = 0; i < 500 && deleteList.getAdapter() == null; i++) {
            sleep();
        }
        settle();
        shadowOf(deleteList).populateItems();
        return screen;
    }

    /** Presses delete and answers yes in the confirmation; returns the question it asked. */
    private static String confirmDelete(ScreenHistoryDelete screen) {
        screen.findViewById(R.id.screen_history_delete_body_delete_button).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
        dialog.findViewById(R.id.custom_dialog_negativeButton).performClick();
        settle();
        return question;
    }

    @Test
    public void deleteSelectedItemsThenAllWithConfirmation() {
        store("NOTES", "Note", "Some text", "type_text", 2, true);
        store("URL-INDI", "Web indirect", "http://localhost/w", "type_web", 1, true);
        db().setItemFavorite(store("URL", "Web", "http://localhost/", "type_web", 0, true), true);

        // Web tab: select all, the starred row included.
        ScreenHistoryDelete web = openDelete(R.id.screen_history_filter_web_radiobutton);
        assertEquals(2, ((ListView) web.findViewById(R.id.screen_history_delete_body_listview)).getAdapter().getCount());
        web.findViewById(R.id.screen_history_delete_select_all_button).performClick();
        assertEquals(web.getString(R.string.history_delete) + "(2)", ((Button) web.findViewById(R.id.screen_history_delete_body_delete_button)).getText().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.screen_history_delete_clear_button).getVisibility());
        assertEquals("Delete all the web pages of your history including 1 favorite?", confirmDelete(web));
        assertEquals(web.getString(R.string.history_empty_web), ((TextView) web.findViewById(R.id.history_delete_text_empty)).getText().toString());

        // All tab: one selected item, then all.
        store("SMS", "Sms", "SMSTO:+33123456:Hi", "type_sms", 0, true);
        ScreenHistoryDelete all = openDelete(R.id.screen_history_filter_all_radiobutton);
        ListView allList = (ListView) all.findViewById(R.id.screen_history_delete_body_listview);
        allList.getChildAt(0).findViewById(R.id.row_history_select_button).performClick();
        assertEquals("Delete this item?", confirmDelete(all));
        assertEquals(1, allList.getAdapter().getCount());

        all.findViewById(R.id.screen_history_delete_select_all_button).performClick();
        assertEquals("Delete all the items of your history?", confirmDelete(all));
        assertEquals(0, db().getItemsOrderedByViewedType("").getCount());
    }

    @Test
    public void deleteScreenRestoredInANewProcessAfterATabChangeListsItsRows() {
        // opened on the web tab, then the sms tab was chosen (stored); a new process has no filter yet
        store("URL", "Web", "http://localhost/", "type_web", 0, true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("history_type", ScreenHistory.HistoryIndexer.SMS.type).commit();
        ScreenHistoryDelete.HistoryDeleteCursorAdapter.mTypeFilter = null;
        ScreenHistoryDelete screen = showDelete(new Intent(RuntimeEnvironment.getApplication(), ScreenHistoryDelete.class)
                .putExtra("history_type", ScreenHistory.HistoryIndexer.WEB.type));
        assertEquals(1, ((ListView) screen.findViewById(R.id.screen_history_delete_body_listview)).getAdapter().getCount());
    }

    @Test
    public void aRunningUpdateIsHandedToTheRecreatedScreen() {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        store("1D", "Product", "3017620425035", "type_1d", 0, true);
        ActivityController<ScreenHistory> controller = openHistory();
        list(controller.get(), null);

        controller.get().findViewById(R.id.screen_history_menu_update_button).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.screen_history_update_panel).getVisibility());

        controller.recreate();
        ScreenHistory recreated = controller.get();
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.screen_history_update_panel).getVisibility());

        executor.runAll();
        settle();
        assertEquals(View.GONE, recreated.findViewById(R.id.screen_history_update_panel).getVisibility());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
