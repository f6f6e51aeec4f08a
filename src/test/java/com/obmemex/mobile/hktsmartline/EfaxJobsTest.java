package com.obmemex.mobile.hktsmartline;

import static com.obmemex.mobile.hktsmartline.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.chilkatsoft.CkImap;
import com.obmemex.mobile.hktsmartline.activity.EfaxActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxBlacklistActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxSendActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxTrashBoxActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDVoicemailActivity;
import com.obmemex.mobile.hktsmartline.activity.MessagingOptionActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import standin.Mail;
import standin.StandIn;
import standin.StandInServer;

/**
 * The voicemail tab, the eFax inbox, its trash, blacklist and sending.
 *
 * The inbox's IMAP work sits behind Chilkat's unlock check, which the stand-in refuses. The tests
 * enter behind it the way the code itself does: a screen's IMAP session (its static imap) that is
 * logged in is used as it is, so a test logs that session in with the stored mailbox settings
 * (Connect + Login, what the check leads to when it passes) before the screen resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class EfaxJobsTest extends StandIn {
    private static final String ID = "efax@example.com";
    private static final String PW = "efax1234";

    private final Application app = RuntimeEnvironment.getApplication();
    private String box;

    @Before
    public void emptyTheFaxMailbox() throws Exception {
        box = StandInServer.account(ID).get("efaxEmail");
        Mail.empty(box);
        // FileProvider keeps the folders of its first use for the process; under Robolectric each
        // test has other folders, so a test must not see an earlier test's.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @Test
    public void tabOpensTheInboxWhichListsTheFaxesAndShowsTheRefusalOverItsCache() throws Exception {
        SignIn.as(ID, PW);
        new DataManipulate(app).setHaveFaxNoti("TRUE"); // as a fax push message leaves it
        faxes("23456789", "34567890");
        // the usage counts every folder: a fax of 100 KiB in the trash makes some 139 KB of the 1024 KB quota
        Mail.put(box, "Trash", Mail.message(box, "Fax from 45678901", new Date(), "fax_45678901.pdf", "application/pdf", new byte[102400]));
        ActivityController<MessagingOptionActivity> tab = Robolectric.buildActivity(MessagingOptionActivity.class).setup();
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.badge_efax).getVisibility());
        assertEquals(app.getString(R.string.msg_opt_efax) + " - 21239013", text(tab.get(), R.id.msg_opt_efax));

        tab.get().findViewById(R.id.efax_btn).performClick();
        Intent toInbox = SignIn.nextAppScreen(tab.get());
        assertEquals(EfaxActivity.class.getName(), toInbox.getComponent().getClassName());
        ActivityController<EfaxActivity> inbox = openBehindUnlock(EfaxActivity.class, toInbox, () -> EfaxActivity.imap);
        ListView list = inbox.get().findViewById(R.id.efax_list);
        SignIn.waitFor(() -> idle() && senders(list).size() == 2, "the inbox to list two faxes");
        assertEquals(Arrays.asList("34567890", "23456789"), senders(list)); // newest first
        assertTrue(text(inbox.get(), R.id.efax_select_panel_text), text(inbox.get(), R.id.efax_select_panel_text).matches("Fax mail \\(2\\) - 13\\.[0-9]%"));
        // the profile came from the eFax API; opening the inbox cleared the tab's badge
        assertEquals("true", new DataManipulate(app).getEfaxAllowToSendFax());
        tab.pause().resume();
        assertEquals(View.GONE, tab.get().findViewById(R.id.badge_efax).getVisibility());

        // A fax downloaded before opens in a viewer app, through the app's FileProvider.
        File downloaded = new File(app.getFilesDir(), EfaxActivity.VOICEMAIL_PATH + "/fax_23456789.pdf");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), new byte[] {'%', 'P', 'D', 'F'});
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(inbox.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.obmemex.mobile.hktsmartline.fileProvider/faxmail/fax_23456789.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Without a logged-in session the unlock check refuses: the screen says the connection
        // failed and shows the faxes of its offline cache.
        inbox.pause().stop().destroy();
        tab.get().findViewById(R.id.efax_btn).performClick();
        EfaxActivity refused = Robolectric.buildActivity(EfaxActivity.class, SignIn.nextAppScreen(tab.get())).setup().get();
        SignIn.waitFor(EfaxJobsTest::message, "the inbox's refusal");
        assertEquals(app.getString(R.string.imap_connection_server_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Arrays.asList("34567890", "23456789"), senders(refused.findViewById(R.id.efax_list)));

        // The voicemail entry lists the voice messages of the voicemail mailbox.
        String voicemailBox = StandInServer.account(ID).get("netEmail");
        Mail.empty(voicemailBox);
        Mail.put(voicemailBox, "INBOX", Mail.message(voicemailBox, "Voicemail from 45678901", new Date(),
                "msg0001.wav", "audio/wav", new byte[44]));
        tab.get().findViewById(R.id.vm_btn).performClick();
        Activity voicemail = Robolectric.buildActivity(IDDVoicemailActivity.class, SignIn.nextAppScreen(tab.get())).setup().get();
        SignIn.waitFor(() -> idle() && senders(voicemail.findViewById(R.id.vm_list)).size() == 1, "the voicemail list");
        assertEquals(app.getString(R.string.vm_panel, 1, 1), text(voicemail, R.id.vm_panel_text));
    }

    @Test
    public void faxMovedToTrashIsRestoredToTheInbox() throws Exception {
        SignIn.as(ID, PW);
        faxes("23456789", "34567890");
        Intent toInbox = new Intent(app, EfaxActivity.class).putExtra("from", "MSGOPT");
        ActivityController<EfaxActivity> inbox = openBehindUnlock(EfaxActivity.class, toInbox, () -> EfaxActivity.imap);
        ListView list = inbox.get().findViewById(R.id.efax_list);
        SignIn.waitFor(() -> idle() && senders(list).size() == 2, "the inbox to list two faxes");

        shadowOf(list).performItemClick(0);
        menuItem(inbox.get(), "Delete").click();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignIn.waitFor(() -> idle() && senders(list).size() == 1, "the fax to leave the inbox");
        assertEquals(Collections.singletonList("23456789"), senders(list));
        assertEquals(Collections.singletonList("Fax from 23456789"), Mail.subjects(box, "fax_in"));
        assertEquals(Collections.singletonList("Fax from 34567890"), Mail.subjects(box, "Trash"));

        inbox.get().findViewById(R.id.efax_select_panel_trash_btn).performClick();
        Intent toTrash = SignIn.nextAppScreen(inbox.get());
        inbox.pause();
        ActivityController<EfaxTrashBoxActivity> trash = openBehindUnlock(EfaxTrashBoxActivity.class, toTrash, () -> EfaxTrashBoxActivity.imap);
        ListView trashList = trash.get().findViewById(R.id.efax_list);
        SignIn.waitFor(() -> idle() && senders(trashList).size() == 1, "the trash to list the fax");
        shadowOf(trashList).performItemClick(0);
        menuItem(trash.get(), "Restore").click();
        SignIn.waitFor(() -> idle() && senders(trashList).isEmpty(), "the fax to leave the trash");
        assertEquals(Arrays.asList("Fax from 23456789", "Fax from 34567890"), Mail.subjects(box, "fax_in"));
        assertEquals(Collections.emptyList(), Mail.subjects(box, "Trash"));

        // Back reports the restore, and the inbox reloads on its return.
        trash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(inbox.get()).receiveResult(toTrash, shadowOf(trash.get()).getResultCode(), null);
        behindUnlock(EfaxActivity.imap);
        inbox.resume();
        SignIn.waitFor(() -> idle() && senders(list).size() == 2, "the inbox to list both faxes again");
    }

    @Test
    public void loggedInSessionViewsAndForwardsAFaxAndDeletesTheTrash() throws Exception {
        SignIn.as(ID, PW);
        faxes("23456789");
        for (String sender : new String[] {"45678901", "56789012"}) {
            Mail.put(box, "Trash", Mail.message(box, "Fax from " + sender, new Date(), "fax_" + sender + ".pdf", "application/pdf", new byte[] {'%'}));
        }
        Intent toInbox = new Intent(app, EfaxActivity.class).putExtra("from", "MSGOPT");
        ActivityController<EfaxActivity> inbox = openBehindUnlock(EfaxActivity.class, toInbox, () -> EfaxActivity.imap);
        ListView list = inbox.get().findViewById(R.id.efax_list);
        SignIn.waitFor(() -> idle() && senders(list).size() == 1, "the inbox to list the fax");
        shadowOf(list).performItemClick(0);
        menuItem(inbox.get(), "View").click();
        SignIn.waitFor(() -> idle() && shadowOf(inbox.get()).peekNextStartedActivity() != null, "the fax's viewer");
        assertEquals(Intent.ACTION_VIEW, shadowOf(inbox.get()).getNextStartedActivity().getAction());

        menuItem(inbox.get(), "Forward").click();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(box);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignIn.waitFor(EfaxJobsTest::message, "the forward's result");
        assertEquals(app.getString(R.string.efax_forward_email_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Collections.singletonList("Fwd: Fax from 23456789"), Mail.subjects(box, "INBOX"));

        inbox.get().findViewById(R.id.efax_select_panel_trash_btn).performClick();
        ActivityController<EfaxTrashBoxActivity> trash = openBehindUnlock(EfaxTrashBoxActivity.class, SignIn.nextAppScreen(inbox.get()), () -> EfaxTrashBoxActivity.imap);
        ListView trashList = trash.get().findViewById(R.id.efax_list);
        SignIn.waitFor(() -> idle() && senders(trashList).size() == 2, "the trash to list two faxes");
        shadowOf(trashList).performItemClick(0);
        menuItem(trash.get(), "View").click();
        SignIn.waitFor(() -> idle() && shadowOf(trash.get()).peekNextStartedActivity() != null, "the viewer of the trash's fax");
        menuItem(trash.get(), "Delete").click();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignIn.waitFor(() -> idle() && senders(trashList).size() == 1, "one fax to leave the trash");
        menuItem(trash.get(), "Delete ALL").click();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignIn.waitFor(() -> idle() && senders(trashList).isEmpty(), "the trash to empty");
        assertEquals(Collections.emptyList(), Mail.subjects(box, "Trash"));
    }

    @Test
    public void blacklistedNumberIsFoundAndRemoved() {
        SignIn.as(ID, PW);
        Map<String, String> account = StandInServer.account(ID);
        account.put("efaxBlacklist", account.get("efaxBlacklist") + ",23456789"); // added on the fax service
        EfaxBlacklistActivity blacklist = Robolectric.buildActivity(EfaxBlacklistActivity.class).setup().get();
        ((EditText) blacklist.findViewById(R.id.phone_number_editText)).setText("23456789");

        assertTrue(click(blacklist, R.id.efax_blacklist_search_btn).contains(app.getString(R.string.efax_search_black_list_success)));
        assertTrue(click(blacklist, R.id.efax_blacklist_delete_btn).contains(app.getString(R.string.efax_delete_black_list_success)));
        assertEquals("28880000", account.get("efaxBlacklist"));
        assertTrue(click(blacklist, R.id.efax_blacklist_search_btn).contains(app.getString(R.string.efax_search_black_list_not_in_list)));
    }

    @Test
    public void faxSentFromTheInboxMenuReachesTheServer() throws Exception {
        SignIn.as(ID, PW);
        // The inbox fetches the eFax profile before the unlock check; it allows sending.
        EfaxActivity inbox = Robolectric.buildActivity(EfaxActivity.class, new Intent(app, EfaxActivity.class).putExtra("from", "MSGOPT")).setup().get();
        SignIn.waitFor(EfaxJobsTest::message, "the inbox's refusal");
        menuItem(inbox, "Send Fax").click();
        Intent toSend = SignIn.nextAppScreen(inbox);
        EfaxSendActivity send = Robolectric.buildActivity(EfaxSendActivity.class, toSend).setup().get();

        File page = new File(app.getCacheDir(), "page.jpg");
        Files.write(page.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        send.findViewById(R.id.efax_send_add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_list_content1).performClick(); // an existing file
        Intent choose = shadowOf(send).getNextStartedActivity();
        shadowOf(send).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page)));
        ((EditText) send.findViewById(R.id.efax_send_numbers)).setText("23456789");
        send.findViewById(R.id.efax_send_btn).performClick();

        Map<String, String> account = StandInServer.account(ID);
        SignIn.waitFor(() -> account.containsKey("efaxSent"), "the fax to reach the server");
        String sent = account.get("efaxSent").trim();
        assertTrue(sent, sent.startsWith("to=23456789;files="));
        assertEquals("image/jpeg 8 bytes", account.get("efaxUpload." + sent.substring(sent.indexOf("files=") + 6)));
        SignIn.waitFor(() -> SignIn.text(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.efax_send_success)), "the sent message");
    }

    /** True when no dialog shows: no progress dialog of a screen's task, no message. */
    private static boolean idle() {
        return !SignIn.showing(ShadowDialog.getLatestDialog());
    }

    /** True when a screen shows a message, not a progress dialog. */
    private static boolean message() {
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        return SignIn.showing(latest) && !(latest instanceof android.app.ProgressDialog);
    }

    /** Puts one fax (a PDF) from each sender into fax_in, a minute apart, the last one newest. */
    private void faxes(String... senders) throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < senders.length; i++) {
            byte[] pdf = ("%PDF-1.4\n% fax from " + senders[i] + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
            Mail.put(box, "fax_in", Mail.message(box, "Fax from " + senders[i], new Date(now - (senders.length - i) * 60000L),
                    "fax_" + senders[i] + ".pdf", "application/pdf", pdf));
        }
    }

    /** Opens the inbox or the trash with its IMAP session (made by onCreate) logged in, as behind a passed unlock check. */
    private <T extends Activity> ActivityController<T> openBehindUnlock(Class<T> screen, Intent intent, Supplier<CkImap> imap) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        behindUnlock(imap.get());
        return controller.start().postCreate(null).resume().visible();
    }

    /** Logs the screen's IMAP session in with the stored mailbox settings, as a passed unlock check would. */
    private void behindUnlock(CkImap imap) {
        DataManipulate dm = new DataManipulate(app);
        String host = app.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE).getString("efaxServerAddress", "NA");
        assertTrue(imap.lastErrorText(), imap.Connect(host.split(";")[0]));
        assertTrue(imap.lastErrorText(), imap.Login(dm.getEfaxEmail(), dm.getEfaxEmailPw()));
    }

    /** The senders that the list's rows show ("Load More..." rows left out). */
    private static List<String> senders(ListView list) {
        List<String> senders = new ArrayList<>();
        if (list.getAdapter() == null) {
            return senders;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String sender = ((TextView) row.findViewById(R.id.voicemail_row_name)).getText().toString();
            if (!sender.equals("Load More...")) {
                senders.add(sender);
            }
        }
        return senders;
    }

    /** The screen's options menu item of this title, as the menu key shows it. */
    private static org.robolectric.fakes.RoboMenuItem menuItem(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        org.robolectric.fakes.RoboMenuItem item = menu.findMenuItem(title);
        assertTrue(title + " is shown", item.isVisible());
        return item;
    }

    /** Clicks a blacklist button and returns the texts of the message that its result shows. */
    private static String click(Activity activity, int button) {
        int before = ShadowDialog.getShownDialogs().size();
        activity.findViewById(button).performClick();
        // a progress dialog, then the result's message
        SignIn.waitFor(() -> ShadowDialog.getShownDialogs().size() > before + 1
                && SignIn.showing(ShadowDialog.getLatestDialog()), "the blacklist's answer");
        String message = SignIn.text(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

}
