/*
 * Drives the app's call logs, phone books, phone contacts, favourites and local recents screens
 * under Robolectric and checks what they list and what number they hand back. Each test signs in
 * through SignIn against account data held in standin.StandInServer, builds an activity, waits
 * with SignIn.waitFor for lists that fill asynchronously, and then reads rows through the helpers
 * groups, pick, row and touch. A picked number is read either from the activity's result intent or
 * from the static DialPadActivity.resumeBundle, together with the main tabs' current tag.
 * TestContacts is created before every test and shut down after it, so every test starts with no
 * phone contacts. Static fields such as IDDContactActivity.IDDContactMode and
 * DialPadActivity.resumeBundle outlive a test, so tests set or clear them before they rely on
 * them.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.GroupCommonPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDCallLogsActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDContactActivity;
import com.obmemex.mobile.hktsmartline.activity.PersonalPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.VoicemailContactDetailsActivity;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The call logs tab, the phone books, the phone's contacts, favourites and
 * the local recents. The phone's contacts come from a small contacts provider (TestContacts below),
 * registered for the contacts authority, that answers the app's queries from its own tables. The
 * XSI phone books use the legacy Apache client, whose default https scheme needs the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonebookJobsTest extends standin.StandIn {

    /**
     * The application that every intent, preference and string lookup in these tests goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TestContacts contacts;

    @Before
    public void contacts() {
        // Registering under ContactsContract.AUTHORITY routes the app's content resolver queries
        // for contacts to TestContacts; create() runs its onCreate, which builds the tables.
        contacts = Robolectric.buildContentProvider(TestContacts.class).create(ContactsContract.AUTHORITY).get();
        // Runs before every test, including those that never call SignIn.as.
        SignIn.allowPhone(app);
    }

    @After
    public void closeContacts() {
        // The provider's database is in memory, so closing it drops every contact added during the
        // test.
        contacts.shutdown();
    }

    /**
     * The recents tab lists the XSI call logs newest first, the Missed button only the missed
     * calls, a tap puts the number on the keypad tab; an empty call log shows an empty list.
     */
    @Test
    public void callLogsTabListsXsiCallLogsAndPutsTappedNumberOnKeypad() {
        // Selects which account in standin.StandInServer answers the calls below.
        SignIn.as("books@example.com", "books1234");
        IFMCMainTabActivity tabs = mainTabs();
        ActivityController<IDDCallLogsActivity> controller = callLogsTab(tabs);
        IDDCallLogsActivity logs = controller.get();
        ListView list = logs.findViewById(R.id.xsi_call_logs_listview);
        View progress = logs.findViewById(R.id.recents_progressBar);
        // Waits for both the adapter and a hidden progress bar, because the adapter alone does not
        // show that loading has ended.
        SignIn.waitFor(() -> list.getAdapter() != null && progress.getVisibility() == View.GONE, "the call logs");
        // Checks both the content and the order, so a change of sorting fails here.
        assertEquals(Arrays.asList("61234567", "23456789", "98765432"), callLogNumbers(list));
        ((RadioButton) logs.findViewById(R.id.Missed)).setChecked(true);
        // Read with no wait, so switching the radio button must re-filter the list synchronously;
        // of the three calls, only "61234567" remains.
        assertEquals(Arrays.asList("61234567"), callLogNumbers(list));
        ((RadioButton) logs.findViewById(R.id.All)).setChecked(true);

        // resumeBundle is static, so it is cleared first; otherwise a value left by an earlier
        // test could satisfy the assertions below.
        DialPadActivity.resumeBundle = null;
        // Position 1 is the second row, "23456789" in the list checked above.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("23456789", DialPadActivity.resumeBundle.getString("number"));
        assertEquals("dial", DialPadActivity.resumeBundle.getString("action"));
        // The tap also switches the host tabs, which is why callLogsTab made them the activity's
        // parent.
        assertEquals("keypad", tabs.getTabHost().getCurrentTabTag());

        // Changes the account's data in place; the pause and resume below make the screen fetch it
        // again.
        standin.StandInServer.account("books@example.com").put("callLogs", "");
        controller.pause().resume();
        // The adapter is already set at this point, so only its count and the progress bar are
        // watched.
        SignIn.waitFor(() -> list.getAdapter().getCount() == 0 && progress.getVisibility() == View.GONE, "the empty call log");
    }

    /** The numbers that the call log rows show, top down. */
    private static List<String> callLogNumbers(ListView list) {
        // Builds the list by calling row for each position, which lays out the list before reading
        // each row's number view.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((TextView) row(list, i).findViewById(R.id.xsi_call_logs_phone_number)).getText().toString());
        }
        return numbers;
    }

    /**
     * On a MetaSwitch account, from CommPortal: the call logs tab shows the dialled
     * calls, Missed the missed ones and All the dialled ones again, and a tap puts the number on the
     * keypad tab; an expired session is renewed once and the list comes, with no progress bar left,
     * also from the default "All" of a new process; the corporate phone book lists the business group and a tapped number goes back;
     * an empty business group shows an empty list.
     */
    @Test
    public void metaSwitchCallLogsAndCorporatePhonebookFromCommPortal() {
        // This account's call logs and corporate book come from a different back end than the
        // books account's.
        SignIn.as("meta@example.com", "meta1234");
        IFMCMainTabActivity tabs = mainTabs();
        ActivityController<IDDCallLogsActivity> controller = callLogsTab(tabs);
        IDDCallLogsActivity logs = controller.get();
        ListView list = logs.findViewById(R.id.xsi_call_logs_listview);
        // Only the adapter is awaited here; the progress bar is checked later, after the session
        // renewal.
        SignIn.waitFor(() -> list.getAdapter() != null, "the call logs");
        assertEquals(Arrays.asList("23456780"), callLogNumbers(list));
        ((RadioButton) logs.findViewById(R.id.Missed)).setChecked(true);
        // Missed and All show different numbers on this account, so each switch is told apart by
        // content.
        assertEquals(Arrays.asList("61234560"), callLogNumbers(list));
        DialPadActivity.resumeBundle = null;
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("61234560", DialPadActivity.resumeBundle.getString("number"));
        assertEquals("keypad", tabs.getTabHost().getCurrentTabTag());
        ((RadioButton) logs.findViewById(R.id.All)).setChecked(true);
        assertEquals(Arrays.asList("23456780"), callLogNumbers(list));

        // The live map behind the server, so removing or changing a key affects the next request
        // and shows up again in containsKey.
        java.util.Map<String, String> account = standin.StandInServer.account("meta@example.com");
        // Without the session key, the next fetch has to renew the session; the assertion after
        // the wait checks that it was stored again.
        account.remove("msSession");
        // A new process starts from the companion's default "All" in place of the sign-in's choice.
        IDDCallLogsActivity.currentDisplayCallLogs = "XSI_CALL_LOGS_ALL";
        // Keeps the current adapter, so the wait below ends only when resume installs a different
        // adapter object.
        Object shown = list.getAdapter();
        controller.pause().resume();
        SignIn.waitFor(() -> list.getAdapter() != shown, "the call logs after the session's renewal");
        assertTrue(account.containsKey("msSession"));
        assertEquals(Arrays.asList("23456780"), callLogNumbers(list));
        // A renewal must not leave the progress bar showing once the list has come.
        assertEquals(View.GONE, logs.findViewById(R.id.recents_progressBar).getVisibility());

        // IDDContactMode is static, so every test sets it before it builds an IDDContactActivity.
        IDDContactActivity.IDDContactMode = "contactlist";
        IDDContactActivity book = Robolectric.buildActivity(IDDContactActivity.class, new Intent(app, IDDContactActivity.class)).setup().get();
        ExpandableListView entries = book.findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> entries.getExpandableListAdapter() != null, "the corporate phone book");
        // The names come from each group's "userFullName", through groups().
        assertEquals(Arrays.asList("Siu Fung Kwok", "Hoi Yan Lam"), groups(entries));
        // Group 1 is the second entry; pick expands it and taps its mobile line.
        pick(entries, 1, "Mobile: 21231412");
        assertEquals("21231412", shadowOf(book).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));

        // An empty directory value makes the next activity load a book with no users.
        account.put("groupDirectory", "");
        IDDContactActivity empty = Robolectric.buildActivity(IDDContactActivity.class, new Intent(app, IDDContactActivity.class)).setup().get();
        ExpandableListView none = empty.findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> none.getExpandableListAdapter() != null, "the empty corporate phone book");
        // Reads the group count directly, because an adapter with zero groups is the expected
        // answer here.
        assertEquals(0, none.getExpandableListAdapter().getGroupCount());
    }

    /**
     * The corporate (XSI group directory, its users only), group common and personal phone
     * books list their entries, search them by name, and hand a tapped number back to the pad.
     */
    @Test
    public void phonebooksListSearchAndPickNumberForThePad() {
        SignIn.as("books@example.com", "books1234");
        IDDContactActivity.IDDContactMode = "contactlist";
        IDDContactActivity corporate = Robolectric.buildActivity(IDDContactActivity.class, new Intent(app, IDDContactActivity.class)).setup().get();
        ExpandableListView list = corporate.findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> list.getExpandableListAdapter() != null, "the corporate phone book");
        assertEquals(Arrays.asList("Ka Ho Cheung", "Mei Ling Tsang"), groups(list));
        ((EditText) corporate.findViewById(R.id.SearchEdit)).setText("mei");
        SignIn.waitFor(() -> groups(list).equals(Arrays.asList("Mei Ling Tsang")), "the search");
        pick(list, 0, "Mobile: 91230004");
        // The result code is checked once here; the other books are checked only through the
        // returned number.
        assertEquals(Activity.RESULT_OK, shadowOf(corporate).getResultCode());
        assertEquals("91230004", shadowOf(corporate).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));

        GroupCommonPhoneBookActivity common = Robolectric.buildActivity(GroupCommonPhoneBookActivity.class,
                new Intent(app, GroupCommonPhoneBookActivity.class)).setup().get();
        ExpandableListView commonList = common.findViewById(R.id.idd_contact_expand_list);
        // groups() returns an empty list while the adapter is still null, so waiting for the size
        // also covers the load.
        SignIn.waitFor(() -> groups(commonList).size() == 2, "the group common phone book");
        assertEquals(Arrays.asList("Reception", "Help Desk"), groups(commonList));
        ((EditText) common.findViewById(R.id.SearchEdit)).setText("help");
        SignIn.waitFor(() -> groups(commonList).equals(Arrays.asList("Help Desk")), "the search");
        pick(commonList, 0, "Mobile: 21239999");
        assertEquals("21239999", shadowOf(common).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));

        PersonalPhoneBookActivity personal = Robolectric.buildActivity(PersonalPhoneBookActivity.class,
                new Intent(app, PersonalPhoneBookActivity.class)).setup().get();
        ExpandableListView personalList = personal.findViewById(R.id.idd_contact_expand_list);
        // The personal book has one entry, so a size of 1 shows that loading has finished.
        SignIn.waitFor(() -> groups(personalList).size() == 1, "the personal phone book");
        assertEquals(Arrays.asList("Dentist Lau"), groups(personalList));
        pick(personalList, 0, "Mobile: 23801234");
        assertEquals("23801234", shadowOf(personal).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));
    }

    /** Phone books of more than two pages of 50 list each entry once. */
    @Test
    public void phonebooksOfThreePagesListEachEntryOnce() {
        SignIn.as("books@example.com", "books1234");
        StringBuilder group = new StringBuilder(), common = new StringBuilder();
        // 120 entries fill two pages of 50 and a third page of 20, so the paging has to go beyond
        // the second page.
        for (int i = 1; i <= 120; i++) {
            // One entry per i, with fields split by "|" and entries ended by "; "; for i = 7 this
            // gives "21230007|Staff|No 7|91230007|7|", so every number is unique.
            group.append(String.format("2123%04d|Staff|No %d|9123%04d|%d|; ", i, i, i, i));
            // For i = 7 this gives "Desk 7|21240007; ".
            common.append(String.format("Desk %d|2124%04d; ", i, i));
        }
        standin.StandInServer.account("books@example.com").put("groupDirectory", group.toString());
        standin.StandInServer.account("books@example.com").put("groupcommonDirectory", common.toString());
        IDDContactActivity.IDDContactMode = "contactlist";
        ExpandableListView corporate = Robolectric.buildActivity(IDDContactActivity.class, new Intent(app, IDDContactActivity.class))
                .setup().get().findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> corporate.getExpandableListAdapter() != null, "the corporate phone book");
        // A set of the names has 120 members only if no entry appears twice.
        assertEquals(120, new java.util.HashSet<>(groups(corporate)).size());
        // Together with the set check, this shows that each entry is listed exactly once.
        assertEquals(120, groups(corporate).size());
        ExpandableListView desks = Robolectric.buildActivity(GroupCommonPhoneBookActivity.class,
                new Intent(app, GroupCommonPhoneBookActivity.class)).setup().get().findViewById(R.id.idd_contact_expand_list);
        // Waits for at least 120 rather than exactly 120, so a list with repeats ends the wait and
        // then fails the exact checks below instead of timing out.
        SignIn.waitFor(() -> groups(desks).size() >= 120, "the group common phone book");
        assertEquals(120, groups(desks).size());
        assertEquals(120, new java.util.HashSet<>(groups(desks)).size());
    }

    /** An empty personal phone book lists nothing, and finds nothing of the group common book's. */
    @Test
    public void emptyPersonalPhonebookShowsNoGroupCommonEntry() {
        SignIn.as("books@example.com", "books1234");
        // Makes the personal book empty while the group common book keeps its two entries.
        standin.StandInServer.account("books@example.com").put("personalDirectory", "");
        // The group common book is loaded first, so its entries are on hand when the personal book
        // searches.
        ExpandableListView common = Robolectric.buildActivity(GroupCommonPhoneBookActivity.class,
                new Intent(app, GroupCommonPhoneBookActivity.class)).setup().get().findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> groups(common).size() == 2, "the group common phone book");

        PersonalPhoneBookActivity personal = Robolectric.buildActivity(PersonalPhoneBookActivity.class,
                new Intent(app, PersonalPhoneBookActivity.class)).setup().get();
        ExpandableListView list = personal.findViewById(R.id.idd_contact_expand_list);
        ((EditText) personal.findViewById(R.id.SearchEdit)).setText("desk");
        TextView bar = personal.findViewById(R.id.idd_contact_refresh_indi_text);
        // The wait ends when any entry appears or when the bar shows the refreshing text, so it
        // does not depend on an empty result appearing on its own.
        SignIn.waitFor(() -> !groups(list).isEmpty() || bar.getText().toString().equals(app.getString(R.string.companypb_refreshing)),
                "the search's answer");
        // An entry found at this point fails the test, even though it also ended the wait.
        assertEquals(Arrays.asList(), groups(list));
    }

    /**
     * A tapped number with an IDD prefix, in the group common and the corporate phone book,
     * asks whether to call it with "+" instead and waits for the answer.
     */
    @Test
    public void iddPrefixedNumberWaitsForTheAnswerToThePlusQuestion() {
        SignIn.as("books@example.com", "books1234");
        java.util.Map<String, String> account = standin.StandInServer.account("books@example.com");
        // The only group common entry, with a number that starts with an IDD prefix.
        account.put("groupcommonDirectory", "Security Desk|0014165550199");
        // One corporate user laid out like the entries built in the three-page test, with the
        // prefixed number as its mobile.
        account.put("groupDirectory", "21231402|Ka Ho|Cheung|0060312345678|1402|");
        GroupCommonPhoneBookActivity common = Robolectric.buildActivity(GroupCommonPhoneBookActivity.class,
                new Intent(app, GroupCommonPhoneBookActivity.class)).setup().get();
        ExpandableListView list = common.findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> groups(list).size() == 1, "the group common phone book");
        pick(list, 0, "Mobile: 0014165550199");
        // The question offers the number with its prefix replaced by "+"; here "0014165550199"
        // becomes "+4165550199".
        assertEquals("Do you want to call +4165550199 instead?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The activity stays open and returns nothing until the question is answered.
        assertFalse(common.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the second question, about saving the number, appear before its button is pressed.
        SignIn.idle();
        // "Save the number as +4165550199 in this contact?" No: the number goes back as it is stored
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignIn.idle();
        assertTrue(common.isFinishing());
        // Answering No to saving returns the number exactly as stored, with its prefix.
        assertEquals("0014165550199", shadowOf(common).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));

        IDDContactActivity.IDDContactMode = "contactlist";
        IDDContactActivity corporate = Robolectric.buildActivity(IDDContactActivity.class, new Intent(app, IDDContactActivity.class)).setup().get();
        ExpandableListView entries = corporate.findViewById(R.id.idd_contact_expand_list);
        SignIn.waitFor(() -> groups(entries).size() == 1, "the corporate phone book");
        pick(entries, 0, "Mobile: 0060312345678");
        // The corporate book asks the same question; here "0060312345678" becomes "+312345678".
        assertEquals("Do you want to call +312345678 instead?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(corporate.isFinishing());
    }

    /** The names of the phone book's entries, top down. */
    private static List<String> groups(ExpandableListView list) {
        // The caller's waits call this before the adapter exists, so a null adapter yields an
        // empty list rather than an exception.
        List<String> names = new ArrayList<>();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // Each group is read as a map keyed by "userFullName"; if that key is missing,
            // String.valueOf turns the null into the text "null".
            names.add(String.valueOf(((java.util.Map<?, ?>) adapter.getGroup(i)).get("userFullName")));
        }
        return names;
    }

    /** Opens the entry and taps its line that reads text. */
    private static void pick(ExpandableListView list, int group, String text) {
        // Expanding the entry and running idle work makes its children available before they are
        // searched.
        list.expandGroup(group);
        SignIn.idle();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            // Children are matched by their "xmlTagChildContent" text, such as "Mobile: 91230004".
            if (text.equals(((java.util.Map<?, ?>) adapter.getChild(group, child)).get("xmlTagChildContent"))) {
                // performItemClick takes a flat list position. With group 0 collapsed and group 1
                // expanded, child 0 of group 1 is flat position 2.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                // Passes the child's own id, as a real click on that row would.
                list.performItemClick(row(list, flat), flat, adapter.getChildId(group, child));
                return;
            }
        }
        // Fails the test when no child line has the given text.
        throw new AssertionError("No line " + text + " in entry " + group);
    }

    /**
     * The contact list searches by name, the details show the contact, star it and hand the
     * tapped number back; a fax sender's details (no star) hand it back on a call-through account.
     */
    @Test
    public void phoneContactsSearchDetailsFavouriteAndPickedNumber() {
        SignIn.as("books@example.com", "books1234");
        // Stored with a space; the number the details hand back, checked further down, is
        // "91112222".
        long alice = contacts.add("Alice Wong", "9111 2222", Phone.TYPE_MOBILE);
        contacts.add("Bob Chan", "23334444", Phone.TYPE_WORK);
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class,
                new Intent(app, ContactActivity.class)).setup().get();
        // Read right after setup with no wait, so the contact list loads synchronously from
        // TestContacts.
        assertEquals(2, screen.getListView().getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.SearchEdit)).setText("ali");
        // The filter also applies synchronously: of the two names, only one contains "ali".
        assertEquals(1, screen.getListView().getAdapter().getCount());
        row(screen.getListView(), 0).performClick();
        IntentForResult toDetails = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ContactDetailsActivity.class.getName(), toDetails.intent.getComponent().getClassName());
        // The details intent carries the id that TestContacts.add returned.
        assertEquals(alice, toDetails.intent.getLongExtra("CONTACT_CONTACT_ID", -1));

        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, toDetails.intent).setup().get();
        ListView phones = details.findViewById(R.id.phone_list);
        SignIn.waitFor(() -> phones.getAdapter() != null, "the contact's phone numbers");
        assertEquals("Alice Wong", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        details.findViewById(R.id.fav_icon).performClick();
        // The star writes straight to the favourites database, which favourites() reads back.
        assertEquals(1, favourites().size());
        // Index 1 of each row is the name, in the order that favourites() builds.
        assertEquals("Alice Wong", favourites().get(0)[1]);

        row(phones, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent picked = shadowOf(details).getResultIntent();
        assertEquals("91112222", picked.getStringExtra("CONTACT_RESULT_NUMBER"));
        // Delivers the details activity's result to the list, which then finishes with the same
        // number.
        shadowOf(screen).receiveResult(toDetails.intent, Activity.RESULT_OK, picked);
        assertTrue(screen.isFinishing());
        assertEquals("91112222", shadowOf(screen).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));

        // Gets the same extras as the details intent, so it shows the same contact.
        VoicemailContactDetailsActivity sender = Robolectric.buildActivity(VoicemailContactDetailsActivity.class,
                new Intent(app, VoicemailContactDetailsActivity.class).putExtras(toDetails.intent)).setup().get();
        ListView senderPhones = sender.findViewById(R.id.phone_list);
        SignIn.waitFor(() -> senderPhones.getAdapter() != null, "the sender's phone numbers");
        // The star is hidden on this screen, which is how the fax sender's details differ from the
        // ordinary details.
        assertEquals(View.GONE, sender.findViewById(R.id.fav_icon).getVisibility());
        row(senderPhones, 0).performClick();
        assertEquals("91112222", shadowOf(sender).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));
    }

    /**
     * A contact picked from the address book becomes a favourite, a tap on it puts its number
     * on the keypad tab, a swipe and a tap on the revealed part delete it.
     */
    @Test
    public void favouritesAddFromContactsTapToDialSwipeToDelete() {
        // This test never calls SignIn.as; favourites work from the address book and the local
        // database alone.
        contacts.add("Alice Wong", "9111 2222", Phone.TYPE_MOBILE);
        // Gets the data row id rather than the contact id, because the picked URI below names a
        // data row.
        long alicePhone = contacts.phoneRow("Alice Wong");
        IFMCMainTabActivity tabs = mainTabs();
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(app, FavoritesActivity.class)).setup();
        FavoritesActivity favourites = controller.get();
        // Making the tabs the parent lets a tap on a favourite switch them to the keypad.
        shadowOf(favourites).setParent(tabs);
        RecyclerView list = favourites.findViewById(R.id.favorite_listview);
        SignIn.waitFor(() -> list.getAdapter() != null, "the favourites list");
        assertEquals(0, list.getAdapter().getItemCount());

        favourites.findViewById(R.id.favorite_go_addrbook).performClick();
        IntentForResult pick = shadowOf(favourites).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Pausing and stopping before the result arrives, then restarting, follows the lifecycle
        // of a return from the contact picker.
        controller.pause().stop();
        shadowOf(favourites).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, alicePhone)));
        controller.restart().start().resume();
        // Also waits for a laid-out child, because the touches below need the row's bounds.
        SignIn.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, "the new favourite");
        assertEquals("Alice Wong", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_name)).getText().toString());

        // Starts from the favourites tab, so ending on "keypad" shows that the tap switched tabs.
        tabs.getTabHost().setCurrentTabByTag("favourite");
        DialPadActivity.resumeBundle = null;
        View row = list.getChildAt(0);
        // Touches go to the row's vertical middle; the tap is at x = 20, near the row's left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        assertEquals("91112222", DialPadActivity.resumeBundle.getString("number"));
        assertEquals("dial", DialPadActivity.resumeBundle.getString("action"));
        assertEquals("keypad", tabs.getTabHost().getCurrentTabTag());
        assertFalse(favourites.isFinishing());

        // The swipe starts 5 pixels inside the row's right edge.
        float right = row.getRight() - 5;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        // Moves at right, right - 40, right - 80, right - 120 and right - 160: five steps leftward
        // before the finger lifts at right - 200.
        for (float x = right; x > right - 200; x -= 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        // A tap where the swipe started hits the revealed part at the row's right edge.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        // The row leaves the list, and the next line checks that it also left the database.
        SignIn.waitFor(() -> list.getAdapter().getItemCount() == 0, "the favourite to go");
        assertEquals(0, favourites().size());
    }

    /**
     * The local recents list the call history with the contacts' names, filter it by
     * connection, and a call from a number's details puts the number on the keypad tab.
     */
    @Test
    public void localRecentsFilterDetailsAndCallBack() {
        contacts.add("Alice Wong", "91112222", Phone.TYPE_MOBILE);
        long now = System.currentTimeMillis();
        CallHistoryUtil history = new CallHistoryUtil(app).open();
        // 86400000 ms is one day, so this entry is three days old and is the older of the two.
        history.createCallHistory(1003, "0", String.valueOf(now - 3 * 86400000L), true, "28881234", "");
        // One minute old, so it lists first, and its number matches the contact added above so the
        // row shows that contact's name.
        history.createCallHistory(1007, "65", String.valueOf(now - 60000L), false, "", "91112222");
        history.close();
        IFMCMainTabActivity tabs = mainTabs();
        RecentsActivity recents = Robolectric.buildActivity(RecentsActivity.class, new Intent(app, RecentsActivity.class)).setup().get();
        shadowOf(recents).setParent(tabs);
        ListView list = recents.findViewById(R.id.recents_call_history_list);
        // Read with no wait: the recents list loads synchronously from the history just written.
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("Alice Wong", ((TextView) newest.findViewById(R.id.recents_row_name)).getText().toString());
        assertEquals("Mobile", ((TextView) newest.findViewById(R.id.recents_row_number)).getText().toString());
        // The newest entry's "65" is shown as "01:05".
        assertEquals("01:05", ((TextView) newest.findViewById(R.id.recents_row_duration)).getText().toString());
        ((RadioButton) recents.findViewById(R.id.recents_idd_connection)).setChecked(true);
        // The connection filter leaves only the older entry, whose number appears in place of a
        // name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("28881234", ((TextView) row(list, 0).findViewById(R.id.recents_row_number)).getText().toString());
        ((RadioButton) recents.findViewById(R.id.recents_all_type)).setChecked(true);

        // Back on All, row 0 is again the newest entry, for the contact.
        list.performItemClick(row(list, 0), 0, 0);
        IntentForResult toPersonal = shadowOf(recents).getNextStartedActivityForResult();
        assertEquals(RecentsPersonalActivity.class.getName(), toPersonal.intent.getComponent().getClassName());
        RecentsPersonalActivity personal = Robolectric.buildActivity(RecentsPersonalActivity.class, toPersonal.intent).setup().get();
        assertEquals("Alice Wong", ((TextView) personal.findViewById(R.id.personal_display_name)).getText().toString().trim());
        // One history row, since only one of the two entries belongs to this number.
        assertEquals(1, ((android.view.ViewGroup) personal.findViewById(R.id.personal_history_list)).getChildCount());
        personal.findViewById(R.id.recents_personal_call_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
        DialPadActivity.resumeBundle = null;
        // Delivers the call button's result to recents, which puts the number on the keypad tab.
        shadowOf(recents).receiveResult(toPersonal.intent, Activity.RESULT_OK, shadowOf(personal).getResultIntent());
        assertEquals("91112222", DialPadActivity.resumeBundle.getString("number"));
        assertEquals("keypad", tabs.getTabHost().getCurrentTabTag());
    }

    /**
     * The main tabs of the other versions, whose favourites and recents tabs a softphone user has.
     * They also host the call logs tab here: a tab change in IFMCInternetCallTabActivity recolours
     * the tab views, which Robolectric's TabHost shadow does not make.
     */
    private IFMCMainTabActivity mainTabs() {
        // commit() writes synchronously, so the preference is set before the tabs activity is
        // built on the next line.
        app.getSharedPreferences("com.obmemex.mobile.hktsmartline", Application.MODE_PRIVATE).edit()
                .putString("softphone", "TRUE").commit();
        return Robolectric.buildActivity(IFMCMainTabActivity.class, new Intent(app, IFMCMainTabActivity.class)).setup().get();
    }

    /** Opens the call logs tab's screen as a tab of tabs. */
    private ActivityController<IDDCallLogsActivity> callLogsTab(IFMCMainTabActivity tabs) {
        // Set up on its own, then made a child of the tabs, so that a tap can switch the tabs'
        // current tab.
        ActivityController<IDDCallLogsActivity> controller = Robolectric.buildActivity(IDDCallLogsActivity.class,
                new Intent(app, IDDCallLogsActivity.class)).setup();
        shadowOf(controller.get()).setParent(tabs);
        return controller;
    }

    /** The favourites as (lookup key, name, phone number), as the favourites database holds them. */
    private List<String[]> favourites() {
        // The adapter is opened before the query and closed after the cursor, which
        // try-with-resources closes first.
        FavoritesDBAdapter db = new FavoritesDBAdapter(app);
        db.open();
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.fetchAllData(app)) {
            while (c.moveToNext()) {
                // Columns are read by name, so the array order (lookup key, name, number) is fixed
                // here and not by the table.
                rows.add(new String[] {c.getString(c.getColumnIndexOrThrow("fav_lookup_key")),
                        c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("phone_number"))});
            }
        }
        db.close();
        return rows;
    }

    /** The list's row view at position, laid out as the list shows it. */
    private static View row(ListView list, int position) {
        // Lays out the adapter's rows so that child views exist to read or click.
        shadowOf(list).populateItems();
        // getChildAt counts from the first visible row; with the first visible row at 0, position
        // 1 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; each call makes one
        // single-pointer event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
        // Runs pending work after every event, because the callers check results right after the
        // last touch.
        SignIn.idle();
    }

    /**
     * Stands in for the phone's contacts provider: contacts with their data rows (phone numbers),
     * answering the queries the app makes (contacts, lookup, data, phones, phone lookup) from two
     * tables, with the app's own selections and sort orders.
     */
    public static class TestContacts extends ContentProvider {
        /**
         * Created in onCreate and closed in shutdown; add and phoneRow use it directly, while the
         * app reaches it only through query.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so its data lasts only until shutdown.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, has_phone_number INTEGER)");
            // "normalized" keeps the number with only digits and "+", which phone lookups match
            // against.
            db.execSQL("CREATE TABLE raw_data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                    + " is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, normalized TEXT)");
            // Adds each row's contact lookup key and display name, so phoneRow can find a data row
            // by name.
            db.execSQL("CREATE VIEW data AS SELECT raw_data.*, lookup, display_name FROM raw_data JOIN contacts ON contacts._id = contact_id");
            // Exposes the contact's _id, not the data row's id, and renames data1 to data3 to the
            // column names a phone lookup uses; only phone-type rows appear.
            db.execSQL("CREATE VIEW phone_lookup AS SELECT contacts._id AS _id, lookup, display_name, data1 AS number,"
                    + " data2 AS type, data3 AS label, normalized FROM raw_data JOIN contacts ON contacts._id = contact_id"
                    + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            return true;
        }

        @Override
        public void shutdown() {
            db.close();
        }

        /** Adds a contact with one phone number; returns its id. */
        long add(String name, String number, int type) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            contact.put("has_phone_number", 1);
            // The id exists only after the insert, so the lookup key is written by a second
            // update; the first contact gets "key1".
            long id = db.insert("contacts", null, contact);
            contact.clear();
            contact.put("lookup", "key" + id);
            db.update("contacts", contact, "_id = ?", new String[] {String.valueOf(id)});
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            phone.put("data1", number);
            // The phone type is stored as text in data2.
            phone.put("data2", String.valueOf(type));
            // Strips everything but digits and "+": "9111 2222" becomes "91112222".
            phone.put("normalized", number.replaceAll("[^0-9+]", ""));
            db.insert("raw_data", null, phone);
            return id;
        }

        /** The id of the contact's phone number row. */
        long phoneRow(String name) {
            // Returns the id of the first data row for that name.
            try (Cursor c = db.rawQuery("SELECT _id FROM data WHERE display_name = ?", new String[] {name})) {
                c.moveToFirst();
                return c.getLong(0);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // getPathSegments gives decoded segments, so a lookup number such as "9111 2222"
            // arrives with its space.
            List<String> path = uri.getPathSegments();
            String table;
            String where = null;
            String arg = null;
            // Order matters: "data" alone and "data/phones" are tested before the generic
            // "data/<id>" branch, otherwise "phones" would be taken as a row id.
            if (path.get(0).equals("contacts") && path.size() == 1) {
                table = "contacts";
            } else if (path.get(0).equals("contacts") && path.get(1).equals("lookup")) {
                table = "contacts";
                where = "lookup = ?";
                // For contacts/lookup/key1 the key is "key1".
                arg = path.get(2);
            } else if (path.get(0).equals("data") && path.size() == 1) {
                table = "data";
            } else if (path.get(0).equals("data") && path.get(1).equals("phones")) {
                table = "data";
                where = "mimetype = ?";
                arg = Phone.CONTENT_ITEM_TYPE;
            } else if (path.get(0).equals("data")) {
                table = "data";
                where = "_id = ?";
                arg = path.get(1);
            } else if (path.get(0).equals("phone_lookup")) {
                table = "phone_lookup";
                where = "normalized = ?";
                // The number is normalized like the stored column: a lookup of "9111 2222" matches
                // "91112222".
                arg = path.get(1).replaceAll("[^0-9+]", "");
            } else {
                return null; // photos: none
            }
            // The provider's own argument goes first, because its "?" comes first in the combined
            // where clause.
            List<String> args = new ArrayList<>();
            if (arg != null) {
                args.add(arg);
            }
            if (selection != null) {
                where = where == null ? selection : where + " AND (" + selection + ")";
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
            }
            // Projection and sort order pass through unchanged, so the app's own column lists and
            // orderings apply.
            return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only queries are served; tests add contacts through add, which writes to the
            // database directly.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
