/*
 * Shows the faxes in the Trash folder of the user's IMAP fax mailbox as a paged list and lets the
 * user view, restore, delete or purge them. Background tasks share one static CkImap session. All
 * but the forward task log in only when that session is not logged in, trying host_1 and then
 * host_2, select "Trash" and then act. updateListData builds pages of up to ten qualifying
 * messages into list, which the UI thread then publishes as listData for the adapter. Each listed
 * item is also cached as text in SharedPreferences, so loadListOffline can show the last list when
 * the server can't be reached. Result codes double as dialog ids for onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.chilkatsoft.CkEmail;
import com.chilkatsoft.CkEmailBundle;
import com.chilkatsoft.CkImap;
import com.chilkatsoft.CkMailMan;
import com.chilkatsoft.CkMessageSet;
import com.chilkatsoft.SYSTEMTIME;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.RecentsPersonalActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the Trash screen's state. Its inner AsyncTasks and the load-more thread read and write
 * these fields directly, so most of them are shared between the UI thread and background work.
 */
public class EfaxTrashBoxActivity extends CustomActivity
{
	// Folder for downloaded faxes, relative to the app files dir
	public static final String VOICEMAIL_PATH = "/On-the-go/Faxmail";

	/**
	 * Header text; getPanelText puts the unseen count after the Trash title.
	 */
	private TextView panel_text = null;

	private Button trashBoxBtn = null;

	private String host = null;
	/**
	 * Primary and fallback IMAP hosts. With "a; b" host_1 is "a" and host_2 is "b" after trim.
	 * Without a semicolon both equal host, and every connect path then skips the retry because
	 * host_1.equals(host_2). host_1 is also the SMTP host for forwarding.
	 */
	private String host_1 = null;
	private String host_2 = null;
	private String username = null;
	private String password = null;

	/**
	 * Collects lastErrorText of each failed call, one per line. It only feeds debug logs and grows
	 * for the life of the activity.
	 */
	private String outStr = null;

	private ListView listView;
	/**
	 * One IMAP session for the whole screen, static and therefore shared by every task and the
	 * load-more thread. onCreate replaces it, and onPause and onDestroy disconnect it.
	 */
	public static CkImap imap;
	/**
	 * messageSet and bundle hold the last search result and its fetched headers. updateListData
	 * walks the bundle by index i.
	 */
	public static CkMessageSet messageSet;
	int status;
	public static CkEmailBundle bundle;
	/**
	 * Last fetched message, overwritten by each task in turn. ForwardEmailAsyncTask builds its
	 * outgoing mail in a local variable of the same name.
	 */
	public static CkEmail email;

	/**
	 * -1 means nothing is selected: the menu hides its per-item actions and no row is highlighted.
	 * onPause and a successful delete, delete-all or restore set it back to -1.
	 */
	private int currentSelect = -1; // Last selected Voicemail item index

	private VoicemailListAdapter mAdapter = null;

	/**
	 * Progress spinners, one per operation. Each show helper opens a new one only when its field
	 * is null or not showing, and each dismiss helper nulls the field, so a repeated call never
	 * stacks two spinners.
	 */
	private ProgressDialog mLoadListDialog;
	private ProgressDialog mDeleteDialog;
	private ProgressDialog mDownloadDialog;
	private ProgressDialog mForwardDialog;
	private ProgressDialog mRestoreDialog;

	/**
	 * Month abbreviations filled by setupMonthWord. Index 0 is "Jan", so the 1-based SYSTEMTIME
	 * month m maps to monthWord.get(m - 1).
	 */
	private List<String> monthWord;

	/**
	 * Stored account settings: eFax credentials, the cellular-data permission, the last forward
	 * address and the fax notification flag.
	 */
	private DataManipulate dataStorage = null;

	/**
	 * Scratch values written by getView while it binds each row.
	 */
	String number = null;
	String fromField = null;
	/**
	 * Set by the View contact menu item just before it starts the contact details screen with
	 * them.
	 */
	private String currentLookupKey = null;
	private long currentContactId = -1;// -1 when not found

	/**
	 * Task result codes and dialog ids share this one range, so each value must stay distinct.
	 * onPostExecute compares results with equals and often passes the same value to showDialog.
	 * IMAP_FAIL_TRIAL and IMAP_FAIL_SELECT_INBOX have no dialog of their own and are shown with
	 * the IMAP_FAIL_CONNECT_SERVER message.
	 */
	private final int IMAP_FAIL_TRIAL = 0;
	private final int IMAP_FAIL_CONNECT_SERVER = 1;
	private final int IMAP_FAIL_LOGIN = 2;
	private final int IMAP_FAIL_SELECT_INBOX = 3;
	private final int IMAP_ZERO_MESSAGE = 4;
	private final int IMAP_ZERO_BUNDLE = 5;
	private final int IMAP_LOAD_LIST_SUCCESS = 6;

	private final int DOWNLOAD_COMPLETED = 7;
	private final int NO_INTERNET_CONNECTION = 8;
	private final int NOT_ALLOW_3G_DATA = 9;
	private final int DOWNLOAD_FAIL = 10;

	/**
	 * voicemailDownloadAsyncTask returns the general NO_INTERNET_CONNECTION or NOT_ALLOW_3G_DATA
	 * code. Its onPostExecute swaps in these download-specific dialog ids so the message names the
	 * download.
	 */
	private final int NO_INTERNET_CONNECTION_DOWNLOAD = 11;
	private final int NOT_ALLOW_3G_DATA_DOWNLOAD = 12;
	private final int DOWNLAOD_FAIL = 13;

	/**
	 * IMAP_DELETE is the confirmation dialog whose Yes starts deleteVoicemailAsyncTask.
	 * IMAP_DELETE_SUCCESS is the success code of both delete tasks and of the restore task.
	 */
	private final int IMAP_DELETE = 14;
	private final int IMAP_DELETE_FAIL = 15;
	private final int IMAP_DELETE_SUCCESS = 16;

	/**
	 * Delete-specific dialog ids, used the same way by the delete, delete-all and restore tasks in
	 * place of the general connection codes.
	 */
	private final int NO_INTERNET_CONNECTION_DELETE = 17;
	private final int NOT_ALLOW_3G_DATA_DELETE = 18;
	private final int CALL_NOT_IN_MODE = 19;
	private final int VM_NOT_AVAILABLE = 20;
	private final int FILE_TYPE_NOT_SUPPORTED = 21;

	/**
	 * IMAP_FORWARD_NO_CONNECTION is the dialog shown when the forward task finds no connection.
	 * IMAP_FORWARD_INVALID_EMAIL reopens the address prompt.
	 */
	private final int IMAP_FORWARD_EMAIL = 22;
	private final int IMAP_FORWARD_SUCCESS = 23;
	private final int IMAP_FORWARD_FAIL = 24;
	private final int IMAP_FORWARD_NO_CONNECTION = 25;
	private final int IMAP_FORWARD_INVALID_EMAIL = 26;
	private final int IMAP_DELETE_ALL = 27;//delete all , delete ALL Mail in Trash
	private final int IMAP_DELETE_ALL_FAIL = 28;//delete All fail
	private final int IMAP_DELETE_ALL_SUCCESS = 29;//delete All success

	Timer autoConnectTimer = null;

	private Menu menu = null;

	private boolean toastNotShown = false;

	static
	{
		// The native library has to be loaded before any Ck class is used. This runs at class
		// initialisation, before onCreate creates the CkImap. The Java stand-in of the Ck classes
		// (stubs/chilkat) has no native part to load.
		try {
		System.loadLibrary("chilkat");
		} catch (UnsatisfiedLinkError e) {
			if (!Constants.release) Log.d("On-the-go", "EfaxTrashBoxActivity - no native chilkat library: " + e.getMessage());
		}
	}

	/**
	 * Number of unseen faxes among the listed items, static. It is reset when a first page loads
	 * or no messages are found, and increased for each unseen item added. A download that opens an
	 * unseen item decreases it. After an offline load it is restored from the cached VM_UNSEEN
	 * value.
	 */
	public static int unseen_number;
	/**
	 * sp is this screen's own cache file, which updateListData clears completely on each
	 * first-page load. sp_base is the preferences file holding the server address.
	 */
	SharedPreferences sp = null;
	SharedPreferences sp_base = null;
	/**
	 * Scratch key and value fields for the cache. Entries are "VM" plus the bundle index, with the
	 * total count under VM_COUNT and the unseen total under putStringUnseen.
	 */
	private String putStringName = null;
	private String putStringFull = null;
	private String putStringVMCount = null;
	private String putStringUnseen = null;

	/**
	 * list is built off the UI thread by updateListData, while listData is what the adapter and
	 * click handlers read. Background work fills list and the UI thread then assigns listData =
	 * list, so the adapter only sees a finished list.
	 */
	public List<Map<String, Object>> listData, list;

	private final int eachLoadingAmount = 10; // Number of faxes added per loading
	/**
	 * Set while a load-more thread runs. loadMoreListData returns at once while it is true, which
	 * matters because getView calls loadMoreListData every time the Load More row is bound.
	 */
	private boolean isAddingListData = false;
	/**
	 * True when no more pages remain; the adapter then drops the Load More row.
	 */
	private boolean isCheckedAll = false;
	private int loadingPartialIndex = 0; // Number of partial loads done, passed to updateListData
	/**
	 * Bundle index of the last message examined: -1 before the first page and totalVoicemailCount
	 * after the last. The next page starts at checkedEfaxNumber + 1.
	 */
	private int checkedEfaxNumber = -1;
	/**
	 * Connect timeout in seconds, passed to put_ConnectTimeout by every login path.
	 */
	private int connectServerTimeout = 15;
	
	/**
	 * Absolute app files directory; faxes are saved to filesDir + VOICEMAIL_PATH.
	 */
	public String filesDir;
	
	/**
	 * Set after a successful restore; the back key then returns RESULT_OK to the caller.
	 */
	private boolean restorePerformed = false;
	
	/**
	 * Reads the server address and credentials and builds the views and the IMAP object, but loads
	 * nothing. Loading starts in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!Constants.release)
			Log.d("On-the-go", "Starting eFax");
		setContentView(R.layout.efax_main);
		
		filesDir = this.getFilesDir().getAbsolutePath();

		dataStorage = new DataManipulate(this);

		// A separate preferences file for the Trash cache, so clearing it leaves the settings in
		// sp_base untouched.
		sp = getSharedPreferences("com.obmemex.mobile.hktsmartline.efaxtrash", 0);
		sp_base = getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);

		// Defaults to "NA" when unset. onResume treats "NA" or an empty value as no fax service
		// and shows VM_NOT_AVAILABLE.
		host = sp_base.getString("efaxServerAddress", "NA");

		if (!Constants.release)
			Log.d("On-the-go", "Original Host = " + host);

		// Two hosts are written as "first;second". Only the first two parts are used, and only the
		// second one is trimmed.
		if (host.contains(";"))
		{
			host_1 = host.split(";")[0];
			host_2 = host.split(";")[1].trim();

			if (!Constants.release)
				Log.d("On-the-go", "Host 1 = " + host_1);
			if (!Constants.release)
				Log.d("On-the-go", "Host 2 = " + host_2);
		}
		else
		{
			host_1 = host_2 = host;
			if (!Constants.release)
				Log.d("On-the-go", "Host 1 = " + host_1);
			if (!Constants.release)
				Log.d("On-the-go", "Host 2 = " + host_2);
		}

		username = dataStorage.getEfaxEmail();
		password = dataStorage.getEfaxEmailPw();

		if (!Constants.release)
			Log.d("On-the-go", "username = " + username);

		panel_text = (TextView) findViewById(R.id.efax_select_panel_text);
		panel_text.setText(getString(R.string.efax_trash_title));

		trashBoxBtn = (Button) findViewById(R.id.efax_select_panel_trash_btn);
		// The layout's trash button is hidden on this screen.
		trashBoxBtn.setVisibility(View.INVISIBLE);

		outStr = "";

		// The session is created here but not connected; the first task to run calls Connect and
		// Login.
		imap = new CkImap();

		list = new ArrayList<Map<String, Object>>();

		if (listData == null)
		{
			listData = new ArrayList<Map<String, Object>>();
		}

		listView = (ListView) findViewById(R.id.efax_list);

		monthWord = new ArrayList<String>();

		// The adapter is attached in updateList, after the first load finishes.
		mAdapter = new VoicemailListAdapter(this);

		setupMonthWord();

		// Stores "FALSE" as the fax notification flag whenever this screen opens.
		dataStorage.setHaveFaxNoti("FALSE");

		// Key under which the unseen total is cached, read back after an offline load.
		putStringUnseen = "VM_UNSEEN";
	}

	/**
	 * Fills monthWord in calendar order. It runs in onCreate, before any load, because
	 * updateListData indexes into the list.
	 */
	private void setupMonthWord()
	{
		monthWord.add("Jan");
		monthWord.add("Feb");
		monthWord.add("Mar");
		monthWord.add("Apr");
		monthWord.add("May");
		monthWord.add("Jun");

		monthWord.add("Jul");
		monthWord.add("Aug");
		monthWord.add("Sep");
		monthWord.add("Oct");
		monthWord.add("Nov");
		monthWord.add("Dec");
	}

	/**
	 * Builds the dialog for each id passed to showDialog. The activity keeps a created dialog per
	 * id and reuses it, so this runs once per id; ids without a case return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch (id)
		{
		// Also shown for unlock and mailbox-selection failures. OK disconnects the shared session,
		// so the next task finds it not logged in and unlocks, connects and logs in again.
		case IMAP_FAIL_CONNECT_SERVER:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.imap_connection_server_fail).setPositiveButton(
					R.string.common_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							imap.Disconnect();
						}
					}).create();
			break;

		// As for the connect failure, OK drops the session so that the next task starts a fresh
		// login.
		case IMAP_FAIL_LOGIN:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.imap_login_fail).setPositiveButton(
					R.string.common_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							imap.Disconnect();
						}
					}).create();
			break;

		// Also used for IMAP_ZERO_BUNDLE results.
		case IMAP_ZERO_MESSAGE:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_trash_zero_message).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_without_connection).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case NOT_ALLOW_3G_DATA:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_not_allow_3g_data).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case DOWNLOAD_FAIL:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_download_fail).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case NO_INTERNET_CONNECTION_DOWNLOAD:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_without_connection_downlaod)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case NOT_ALLOW_3G_DATA_DOWNLOAD:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_not_allow_3g_data_downlaod)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		// Yes reads currentSelect when pressed, not when the dialog was built, so the reused
		// dialog deletes whichever item is selected at that moment.
		case IMAP_DELETE:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.imap_delete_confirm).setPositiveButton(
					R.string.common_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							new deleteVoicemailAsyncTask()
									.execute(currentSelect);
						}
					}).setNegativeButton(R.string.common_no, null).create();
			break;

		case IMAP_DELETE_FAIL:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_delete_fail).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case NO_INTERNET_CONNECTION_DELETE:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_without_connection_delete).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case NOT_ALLOW_3G_DATA_DELETE:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_not_allow_3g_data_delete).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case CALL_NOT_IN_MODE:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.imap_call_not_in_mode).setPositiveButton(
					R.string.common_ok, null).create();
			break;

		// Not cancelable, so the only way out is OK, which closes the screen.
		case VM_NOT_AVAILABLE:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_not_available).setPositiveButton(
					R.string.common_ok, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							finish();
						}
					}).setCancelable(false).create();

			break;

		// Shown for an extension that displayFile does not map, and when no app can open the file.
		case FILE_TYPE_NOT_SUPPORTED:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.efax_file_type_not_supported_title);
			builder.setMessage(R.string.efax_file_type_not_supported);
			builder.setPositiveButton(R.string.common_ok, null);
			dialog = builder.create();

			break;

		case IMAP_FORWARD_SUCCESS:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_forward_email_success).setPositiveButton(
					R.string.common_ok, null).create();

			break;

		case IMAP_FORWARD_FAIL:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_forward_email_fail).setPositiveButton(
					R.string.common_ok, null).create();

			break;

		// Uses the same text as a forward failure.
		case IMAP_FORWARD_NO_CONNECTION:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_forward_email_fail).setPositiveButton(
					R.string.common_ok, null).create();

			break;

		// OK reopens the address prompt for the item at currentSelect, using its stored UID.
		case IMAP_FORWARD_INVALID_EMAIL:
			dialog = new AlertDialog.Builder(this).setMessage(
					R.string.efax_forward_email_invalid_address)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
								int whichButton)
								{
									int emailUid = ((Integer) listData.get(currentSelect).get("voicemailUid")).intValue();
									showEnterEmailAlert(emailUid).show();
								}
							}).create();

			break;

		// Yes starts deleteAllMailAsyncTask, which removes every message in Trash on the server
		// and their local files.
		case IMAP_DELETE_ALL:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							R.string.efax_trash_title)
					.setMessage(R.string.efax_delete_confirm_all)
					.setPositiveButton(
							R.string.common_yes,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									new deleteAllMailAsyncTask().execute();
								}
							})
					.setNegativeButton(
							R.string.common_no,
							null).create();

			break;
		}

		return dialog;
	}

	/**
	 * Opens a new spinner only when none is showing. The delete, forward and restore helpers below
	 * use the same guard.
	 */
	private void showLoadListDialog()
	{
		if (mLoadListDialog == null
				|| (mLoadListDialog != null && !mLoadListDialog.isShowing()))
			mLoadListDialog = ProgressDialog
					.show(this, null, "Loading...");
	}

	/**
	 * Dismisses and forgets the spinner, and does nothing when none is showing.
	 * voicemailLoginAsyncTask may call it twice in a row, which the isShowing check absorbs.
	 */
	private void dismissLoadListDialog()
	{
		if (mLoadListDialog != null && mLoadListDialog.isShowing())
		{
			mLoadListDialog.dismiss();
			mLoadListDialog = null;
		}
	}

	private void showDeleteDialog()
	{
		if (mDeleteDialog == null
				|| (mDeleteDialog != null && !mDeleteDialog.isShowing()))
			mDeleteDialog = ProgressDialog.show(this, null, "Deleting...");
	}

	private void dismissDeleteDialog()
	{
		if (mDeleteDialog != null && mDeleteDialog.isShowing())
		{
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}

	private void showForwardDialog()
	{
		if (mForwardDialog == null
				|| (mForwardDialog != null && !mForwardDialog.isShowing()))
			mForwardDialog = ProgressDialog.show(this, null,
					"Forwarding faxmail...");
	}

	private void dismissForwardDialog()
	{
		if (mForwardDialog != null && mForwardDialog.isShowing())
		{
			mForwardDialog.dismiss();
			mForwardDialog = null;
		}
	}

	private void showRestoreDialog()
	{
		if (mRestoreDialog == null
				|| (mRestoreDialog != null && !mRestoreDialog.isShowing()))
			mRestoreDialog = ProgressDialog.show(this, null,
					"Restoring faxmail...");
	}

	private void dismissRestoreDialog()
	{
		if (mRestoreDialog != null && mRestoreDialog.isShowing())
		{
			mRestoreDialog.dismiss();
			mRestoreDialog = null;
		}
	}

	/**
	 * The download spinner is built by voicemailDownloadAsyncTask's constructor, which assigns
	 * this same field, so there is no matching show helper.
	 */
	private void dismissDownloadDialog()
	{
		if (mDownloadDialog != null && mDownloadDialog.isShowing())
		{
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
	}

	/**
	 * Loads one page of the Trash list into list and returns a status code. With startIndex 0 it
	 * starts over: new list, counters reset, cache cleared. Any other value continues after
	 * checkedEfaxNumber. Only messages whose first attachment name has a fax file extension and
	 * whose subject contains "from" become items, up to eachLoadingAmount per call, and each is
	 * also cached. It makes network calls and is only called from background threads.
	 * IMAP_ZERO_MESSAGE means the folder is empty or the page added nothing.
	 */
	private int updateListData(int startIndex)
	{
		// not yet logged in - login
		if (!Constants.release)
			Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());
		boolean success;
		// A session left logged in by an earlier task is reused as it is. Only a fresh or
		// disconnected session goes through unlock, connect and login.
		if (imap.IsLoggedIn() == false)
		{
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}

			// The max number of seconds to wait when connecting
			imap.put_ConnectTimeout(connectServerTimeout);
			// host_1 is tried first, and host_2 only when it differs, so with a single host a
			// failed connect fails at once.
			success = imap.Connect(host_1);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = "
							+ outStr);

				if (host_1.equals(host_2))
				{
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// now try to connect host 2!
					success = imap.Connect(host_2);

					if (success != true)
					{
						outStr += imap.lastErrorText() + "\n";
						if (!Constants.release)
							Log.d("On-the-go",
									"IMAP_FAIL_CONNECT_SERVER at host_2 = "
											+ outStr);

						return IMAP_FAIL_CONNECT_SERVER;
					}
				}

			}

			success = imap.Login(username, password);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);

				return IMAP_FAIL_LOGIN;
			}

		}

		// Select the "Trash" folder
		success = imap.SelectMailbox("Trash");
		// Trash is selected on every call, even on a reused session. This also reopens it after
		// deleteAllMailAsyncTask's ExpungeAndClose.
		if (success != true)
		{
			outStr += imap.lastErrorText() + "\n";
			if (!Constants.release)
				Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);

			return IMAP_FAIL_SELECT_INBOX;
		}

		// Load list data
		if (list == null)
		{
			list = new ArrayList<Map<String, Object>>();
		}
		else
		{
			// Only a first-page load (startIndex 0) starts a new list, as the shown one may be read
			// meanwhile. Any other value appends the next page to the existing entries.
			if (startIndex == 0)
				list = new ArrayList<Map<String, Object>>();
		}

		// Every message in the folder. The second argument asks for UIDs, which the tasks later
		// pass to FetchSingle and Copy with their UID flag set.
		messageSet = imap.Search("ALL", true);

		if (messageSet == null)
		{
			outStr += imap.lastErrorText() + "\n";
			if (!Constants.release)
				Log.d("On-the-go", "IMAP_ZERO_MESSAGE = " + outStr);

			unseen_number = 0;
			if (!Constants.release)
				Log.d("On-the-go", "updateListData -- Zero messageSet Reset Unseen number to "
						+ unseen_number);

			// Marking all as checked removes the Load More row, since there is nothing further to
			// page in.
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		}

		// Fetch the headers of all messages in the set
		bundle = imap.FetchHeaders(messageSet);

		// Only headers were fetched; the attachment itself is downloaded later by
		// voicemailDownloadAsyncTask.
		if (bundle == null)
		{
			outStr += imap.lastErrorText() + "\n";
			if (!Constants.release)
				Log.d("On-the-go", "IMAP_ZERO_BUNDLE = " + outStr);

			isCheckedAll = true;
			return IMAP_ZERO_BUNDLE;
		}

		// Bundle is not null here
		// First sort the bundle
		bundle.SortByDate(false);

		// Get the voicemail count and store it to SPF
		int totalVoicemailCount = bundle.get_MessageCount();

		if (!Constants.release)
			Log.d("On-the-go", "totalVoicemailCount = " + totalVoicemailCount);

		if (totalVoicemailCount == 0)
		{
			if (!Constants.release)
				Log.d("On-the-go", "totalVoicemailCount = 0, prompt");

			unseen_number = 0;
			if (!Constants.release)
				Log.d("On-the-go",
						"updateListData -- Zero voicemail Reset Unseen number to "
								+ unseen_number);

			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		}

		// A first page resets the running counters, so later pages keep adding to the same unseen
		// total and continue from checkedEfaxNumber.
		if (startIndex == 0)
		{
			unseen_number = 0;
			checkedEfaxNumber = -1;
			isCheckedAll = false;
			if (!Constants.release)
				Log.d("On-the-go", "updateListData -- Reset Unseen number to "
						+ unseen_number);
		}

		// The count covers all messages, qualifying or not. As VM_COUNT it tells loadListOffline
		// how many "VM" keys to try.
		putStringVMCount = "VM_COUNT";

		SharedPreferences.Editor editor = sp.edit();
		// Clearing on the first page drops cached entries from an earlier list; later pages only
		// add keys.
		if (startIndex == 0)
		{
			editor.clear();
			editor.commit();
		}
		editor.putInt(putStringVMCount, totalVoicemailCount);
		editor.commit();

		// Add up to eachLoadingAmount faxes per call, continuing after the
		// last checked index (checkedEfaxNumber)
		int foundItemInGivingAmount = 0;

		// The bundle was sorted with the ascending flag false, and i follows that order. With 25
		// qualifying messages, the first call runs i = 0..9, stops after the tenth item and leaves
		// checkedEfaxNumber = 9 and loadingPartialIndex = 1. The next call runs i = 10..19. The
		// third adds i = 20..24, and at i = 24 checkedEfaxNumber becomes 25 and isCheckedAll true.
		// Messages that do not qualify are skipped without counting, so a page may span more than
		// ten indexes.
		for (int i = checkedEfaxNumber + 1; i < totalVoicemailCount; i++)
		{
			if (!Constants.release)
				Log.d("On-the-go", "Saving Voicemail Index = " + i);

			email = bundle.GetEmail(i);

			SYSTEMTIME time = new SYSTEMTIME();
			email.get_LocalDate(time);

			// Last mail of the bundle reached
			if (i >= totalVoicemailCount - 1)
			{
				// Set before the attachment checks, so the end is recorded even when the last
				// message is skipped.
				checkedEfaxNumber = totalVoicemailCount;
				isCheckedAll = true;
				if (!Constants.release)
					Log.d("On-the-go", "--------Adding eFax reach the END!");
			}

			int eFaxAttachCount = imap.GetMailNumAttach(email);
			if (!Constants.release)
				Log.d("On-the-go", "id: " + i + " attach: " + eFaxAttachCount);
			if (eFaxAttachCount != 0)
			{
				String eFaxAttachName = imap.getMailAttachFilename(email, 0);

				if (!Constants.release)
					Log.d("On-the-go", "id: " + i + " attachname: "
							+ eFaxAttachName);

				// The test is a case-sensitive substring match on the first attachment's name:
				// "scan.PDF" is skipped, while any name containing ".tif" passes.
				if (eFaxAttachName.contains(".pdf")
						|| eFaxAttachName.contains(".jpg")
						|| eFaxAttachName.contains(".jpeg")
						|| eFaxAttachName.contains(".tif")
						|| eFaxAttachName.contains(".tiff"))
				{
					// Size in kB at 1000 bytes per kB, rounded: 123456 bytes gives 123.456 and so
					// "123kB".
					long mailSize = Math.round(imap.GetMailAttachSize(email, 0) / 1000.0);

					String originalAddress = email.fromAddress();
					// Only the part before the first "@" is kept; an address without "@" is kept
					// whole.
					String[] tmpAddress = originalAddress.split("@");
					String address = tmpAddress[0];

					// A SEEN flag of 0 counts the item as unseen. The same flag value is stored as
					// voicemailUnseen, so "0" there also means unseen.
					if (imap.GetMailFlag(email, "SEEN") == 0)
					{
						unseen_number++;
						if (!Constants.release)
							Log.d("On-the-go",
									"updateListData -- Unseen mail found - "
											+ unseen_number);
					}

					int lastMonth = time.getWMonth();
					// SYSTEMTIME months run from 1, so month 1 gives monthWord.get(0), "Jan".
					String month = monthWord.get(lastMonth - 1);

					Calendar c = Calendar.getInstance();

					String recYear, recTime, recHour, recMin;
					// The year is shown only when it differs from the current year, as its last
					// two digits. In the current year recYear is empty and the date text ends in a
					// space.
					if (c.get(Calendar.YEAR) == time.getWYear())
						recYear = "";
					else
						recYear = Integer.toString(time.getWYear()).substring(
								2, 4);

					// Minutes and hours are zero-padded: hour 9, minute 5 gives "09:05".
					recMin = Integer.toString(time.getWMinute());
					if (time.getWMinute() < 10)
						recMin = "0" + recMin;

					recHour = Integer.toString(time.getWHour());
					if (time.getWHour() < 10)
						recHour = "0" + recHour;

					recTime = recHour + ":" + recMin;

					String extractTitle = null;

					// The sender is the text after the first "from" in the subject: "Fax from
					// 5550100" splits into "Fax " and " 5550100", giving "5550100". A subject
					// without "from" is skipped and does not count toward the page.
					String[] separated = email.subject().split("from");

					if (separated.length <= 1)
					{
						if (!Constants.release)
							Log.d("On-the-go",
									"Extracted Title not match the correct format, skip this mail");

						continue;
					}
					else
					{
						extractTitle = separated[1].trim();
						if (!Constants.release)
							Log.d("On-the-go", "extractTitle = " + extractTitle);
					}

					foundItemInGivingAmount++;

					Map<String, Object> item = new HashMap<String, Object>();
					item.put("voicemailSender", extractTitle);
					// voicemailFromField is always "---" for items loaded here; getView treats
					// "---" as having no from-field label.
					item.put("voicemailFromField", "---");
					item.put("voicemailAddress", address);
					item.put("voicemailSize", mailSize + "kB");
					item.put("voicemailDate", time.getWDay() + " " + month + " "
							+ recYear);
					item.put("voicemailTime", recTime);
					// Stored here as the flag's Integer, but as a String after loadListOffline or
					// a download. Readers call toString() to handle both.
					item.put("voicemailUnseen", imap.GetMailFlag(email, "SEEN"));
					item.put("voicemailFileName", imap.getMailAttachFilename(
							email, 0));
					// The IMAP UID, which the download, delete, restore and forward tasks use to
					// find the message again.
					item.put("voicemailUid", email.GetImapUid());

					// Stored under the bundle index i, not the list position, so the keys can skip
					// numbers. The saved text is the map's toString(), which loadListOffline
					// reads back by key.
					putStringName = "VM" + i;
					putStringFull = item.toString();

					if (!Constants.release)
						Log.d("On-the-go", "Entry Full = " + putStringFull);

					// Each entry is committed at once together with the current unseen total, so
					// the cache holds the items added so far even if a later step fails.
					SharedPreferences.Editor editorSPF = sp.edit();
					editorSPF.putString(putStringName, putStringFull);
					editorSPF.putInt(putStringUnseen, unseen_number);
					editorSPF.commit();

					list.add(item);

					if (!Constants.release)
						Log.d("On-the-go", "--------checking: i=" + i
								+ "  reachBy:" + (totalVoicemailCount - 1));

					// A full page ends the call. loadingPartialIndex then becomes nonzero, so the
					// next loadMoreListData call continues rather than starting over.
					if (foundItemInGivingAmount >= eachLoadingAmount)
					{
						loadingPartialIndex++;
						checkedEfaxNumber = i;
						if (!Constants.release)
							Log.d("On-the-go",
									"--------Adding eFax not yet reach the end");

						// If the tenth item was also the last message, the list is marked complete
						// here, because the end marker set earlier was just overwritten by
						// checkedEfaxNumber = i.
						if (i >= totalVoicemailCount - 1)
						{
							checkedEfaxNumber = totalVoicemailCount;
							isCheckedAll = true;
							if (!Constants.release)
								Log.d("On-the-go",
										"--------Adding eFax reach the END!");
						}
						break;
					}
				}
			}
		}

		// With no qualifying item in the remaining range, the list is marked complete and the
		// caller gets IMAP_ZERO_MESSAGE, even though items may already be listed.
		if (foundItemInGivingAmount == 0)
		{
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		}

		return IMAP_LOAD_LIST_SUCCESS;
	}

	/**
	 * Rebuilds the list from the cache written by updateListData, appending to list. It tries keys
	 * "VM0" up to "VM" plus (VM_COUNT - 1) and skips missing ones, since keys are bundle indexes
	 * of qualifying messages only. With no VM_COUNT stored the count is -1 and nothing is added.
	 */
	private void loadListOffline()
	{
		int totalVM = sp.getInt("VM_COUNT", -1);
		if (!Constants.release)
			Log.d("On-the-go", "Total VM = " + totalVM);

		isCheckedAll = true; // no more data available in SPF

		for (int i = 0; i < totalVM; i++)
		{
			putStringName = "VM" + i;
			String tmpString = sp.getString(putStringName, null);

			if (tmpString != null)
			{
				if (!Constants.release)
					Log.d("On-the-go", tmpString);

				// Each cached entry is the HashMap.toString() text written in updateListData, e.g.
				// "{voicemailSender=23456789, voicemailAddress=fax, ...}", whose keys come in no
				// fixed order; EfaxActivity.cachedValue finds each value by its key.
				String VM_Sender = EfaxActivity.cachedValue(tmpString, "voicemailSender");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM Sender = " + VM_Sender);

				String VM_Address = EfaxActivity.cachedValue(tmpString, "voicemailAddress");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM address = " + VM_Address);

				String VM_UID = EfaxActivity.cachedValue(tmpString, "voicemailUid");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM UID = " + VM_UID);

				String VM_Date = EfaxActivity.cachedValue(tmpString, "voicemailDate");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM Date = " + VM_Date);

				String VM_FileName = EfaxActivity.cachedValue(tmpString, "voicemailFileName");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM filename = " + VM_FileName);

				String VM_Time = EfaxActivity.cachedValue(tmpString, "voicemailTime");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM time = " + VM_Time);

				String VM_FromField = EfaxActivity.cachedValue(tmpString, "voicemailFromField");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM fromField = " + VM_FromField);

				String VM_Size = EfaxActivity.cachedValue(tmpString, "voicemailSize");
				if (!Constants.release)
					Log.d("On-the-go", "Current VM size = " + VM_Size);

				String VM_Unseen = EfaxActivity.cachedValue(tmpString, "voicemailUnseen");
				// The flag is the single digit "0" or "1".
				VM_Unseen = VM_Unseen.substring(0, 1);
				if (!Constants.release)
					Log.d("On-the-go", "Current VM unseen = " + VM_Unseen);

				Map<String, Object> item = new HashMap<String, Object>();
				item.put("voicemailSender", VM_Sender);
				item.put("voicemailFromField", VM_FromField);
				item.put("voicemailAddress", VM_Address);
				item.put("voicemailSize", VM_Size);
				item.put("voicemailDate", VM_Date);
				item.put("voicemailTime", VM_Time);
				item.put("voicemailUnseen", VM_Unseen);
				item.put("voicemailFileName", VM_FileName);
				// The cached UID is parsed back to an Integer so the tasks can cast voicemailUid
				// as they do for live items.
				item.put("voicemailUid", Integer.parseInt(VM_UID));

				list.add(item);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		imap.Disconnect();
	}

	/**
	 * Drops the session and the selection whenever the screen leaves the foreground. Tasks that
	 * check IsLoggedIn reconnect on demand, and the forward task reconnects on every run anyway.
	 */
	@Override
	protected void onPause()
	{
		imap.Disconnect();

		currentSelect = -1;
		mAdapter.notifyDataSetChanged();

		super.onPause();
	}

	/**
	 * Loads only when the launching intent has from = "EFAX_FAXIN". The extra is then blanked, so
	 * later resumes keep the current list instead of reloading.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		String from = getIntent().getStringExtra("from");
		
		if (from != null && from.equalsIgnoreCase("EFAX_FAXIN"))
		{
			if (!Constants.release)
				Log.d("On-the-go", "Enter this page from: " + from.toString());

			getIntent().putExtra("from", "");
			
			// "NA" is the host preference's default. "NA" or an empty value in either the host or
			// the username means the account is not set up.
			if (host.equals("NA") || host.equals("")
					|| username.equals("NA") || username.equals(""))
			{
				if (!Constants.release)
				Log.d("On-the-go", "Host or Username is Not Available");
				
				showDialog(VM_NOT_AVAILABLE);
			}
			else
			{
				if (!Constants.release)
					Log.d("On-the-go", "Start voicemailLoginAsyncTask()");
				
				new voicemailLoginAsyncTask().execute();
			}
		}
	}

	/**
	 * Attaches the adapter and the click handler. It is called again after each load, and
	 * re-setting the same adapter makes the list redraw from listData.
	 */
	private void updateList()
	{
		if (!Constants.release)
			Log.d("On-the-go", "Running UpdateList");

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				if (!Constants.release)
					Log.d("On-the-go", "Selected position = " + position);

				if (!Constants.release)
					Log.d("On-the-go",
							"Every time clicked Current unseen number = "
									+ unseen_number);

				if (position == listData.size()) // Pressing last load more item
				{
					// Listadapter will be updated to give new list
					loadMoreListData();

				}
				else
				{
					// If two different position are clicked
					if (currentSelect != position)
					{
						if (!Constants.release)
							Log.d("On-the-go", "First click on position : "
									+ position);

						// A first tap on a row only selects and highlights it.
						currentSelect = position;
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						if (!Constants.release)
							Log.d("On-the-go", "Clicked twice on same position on "
									+ currentSelect);

						// A second tap on the selected row opens its fax: the local copy when
						// present, otherwise through a download. Items without a stored file name
						// do nothing.
						String selectedItemFileName = (String) listData.get(
								currentSelect).get("voicemailFileName");
						if (!Constants.release)
							Log.d("On-the-go", "selectedItemFileName = "
									+ selectedItemFileName);

						// Start downloading if the file is not on Phone
						if (selectedItemFileName != null
								&& !selectedItemFileName.equals("")
								&& !selectedItemFileName.equals("null"))
						{
							// First, check existence in System
							File dir = new File(filesDir + VOICEMAIL_PATH);

							// Only the last path part of the attachment name is used, which is
							// also the name the download task saves under.
							File file = new File(dir, attachmentFileName(selectedItemFileName));
							if (file.exists() == true)
							{
								if (!Constants.release)
									Log.d("On-the-go", "File Already Exist");
								if (!Constants.release)
									Log.d("On-the-go", "----------Start to View Image");
								displayFile(file);
							}
							else
							{
								if (!Constants.release)
									Log.d("On-the-go", "File is not Exist");
								new voicemailDownloadAsyncTask()
										.execute(currentSelect);
							}
						}

					}
				}

			}
		});
	}

	/**
	 * Fetches the next page on a plain background thread. The connection checks match the tasks:
	 * no connection shows NO_INTERNET_CONNECTION, and status 2 from getDataConnectionStatus
	 * together with getAllow3GClient() "NO" shows NOT_ALLOW_3G_DATA.
	 */
	public void loadMoreListData()
	{
		if (isAddingListData == true) // Still loading the previous part, do nothing
		{
			if (!Constants.release)
				Log.d("On-the-go",
						"Pressing the last item - but I am updating...");
			return;
		}
		else
		{
			// OFFLINE CHECK!
			if (AppUtil.hasDataConnection(this))
			{
				// Cellular and WIFI check
				if (AppUtil.getDataConnectionStatus(this) == 2)
				{
					if (dataStorage.getAllow3GClient().equals("NO"))
					{
						showDialog(NOT_ALLOW_3G_DATA);
						return;
					}
				}
			}
			else
			{
				showDialog(NO_INTERNET_CONNECTION);
				return;
			}

			if (!Constants.release)
				Log.d("On-the-go",
						"Pressing the last item - update! Partial Index"
								+ loadingPartialIndex);

			final Toast waitToast = Toast.makeText(this,
					"Please wait...", 500);
			waitToast.show();

			// Set on the UI thread before the thread starts and cleared only in the UI-thread
			// callback, so at most one page load runs from here at a time.
			isAddingListData = true;
			new Thread(new Runnable()
			{
				public void run()
				{

					// The page is added to a copy, which replaces listData on the UI thread.
					list = new ArrayList<Map<String, Object>>(list);
					// loadingPartialIndex is nonzero after a full first page, so this appends. The
					// returned status is not used; the Load More row disappears once isCheckedAll
					// is set.
					updateListData(loadingPartialIndex);

					runOnUiThread(new Runnable() // Update UI components into
													// UI thread
					{
						public void run()
						{
							listData = list;
							mAdapter.notifyDataSetChanged();
							panel_text.setText(getPanelText(unseen_number));

							waitToast.setText("New items loaded");
							waitToast.show();

							isAddingListData = false;
						}
					});
				}
			}).start();

		}

	}

	/**
	 * Opens a downloaded fax in another app, chosen by extension. The extension is the text after
	 * the last dot of the path, compared ignoring case, so "fax.TIF" gets image/tiff. Other
	 * extensions, or no app to handle the type, show FILE_TYPE_NOT_SUPPORTED.
	 */
	public void displayFile(File file)
	{
		if (!Constants.release)
			Log.d("On-the-go", "Opening file: " + file.getAbsolutePath());

		Uri uri = null;
		Intent intent = null;
		String[] fileTypeTemp = file.getAbsolutePath().split("\\.");
		String fileType = fileTypeTemp[fileTypeTemp.length - 1];

		if (!Constants.release)
			Log.d("On-the-go", "File Type: " + fileType);

		intent = new Intent(Intent.ACTION_VIEW);
		// The viewer is another app: it gets a content URI of the app's FileProvider and the right
		// to read it (a file URI would throw FileUriExposedException).
		uri = FileProvider.getUriForFile(this, "com.obmemex.mobile.hktsmartline.fileProvider", file);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (fileType.equalsIgnoreCase("pdf"))
		{
			intent.setDataAndType(uri, "application/pdf");
		}
		else if (fileType.equalsIgnoreCase("jpeg")
				|| fileType.equalsIgnoreCase("jpg"))
		{
			intent.setDataAndType(uri, "image/jpeg");
		}

		else if (fileType.equalsIgnoreCase("tiff")
				|| fileType.equalsIgnoreCase("tif"))
		{
			intent.setDataAndType(uri, "image/tiff");
		}

		else
		{
			showDialog(FILE_TYPE_NOT_SUPPORTED);
			return;
		}

		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			if (!Constants.release)
				Log.i("On-the-go", "ActivityNotFoundException");

			showDialog(FILE_TYPE_NOT_SUPPORTED);
		}

	}

	/**
	 * With 3 unseen faxes the header reads the Trash title followed by " (3)".
	 */
	private String getPanelText(int unseenNumber)
	{
		String temp;
		temp = getString(R.string.efax_trash_title);
		temp += " (" + unseenNumber + ")";
		return temp;
	}

	// Reduces an attachment name to its last path component
	private static String attachmentFileName(String name)
	{
		// A null name stays null; callers check for null before calling.
		if (name == null)
			return null;
		// Backslashes become slashes first, so File.getName() splits on both separators:
		// "a\b/fax.pdf" becomes "fax.pdf". The names "." and ".." become empty.
		String base = new File(name.replace('\\', '/')).getName();
		if (base.equals(".") || base.equals(".."))
			return "";
		return base;
	}

	/**
	 * Formats a duration given in milliseconds as two-digit minutes and seconds: 125000 becomes
	 * 125 s, then 2 min and 5 s, giving "02:05". Minutes come from integer division, so they are
	 * never rounded up, and durations of 100 minutes or more give three minute digits.
	 */
	private String modifySecToMinSec(int duration)
	{
		int durationInSec = duration / 1000;
		int minutes = Math.round(durationInSec / 60);
		long seconds = Math.round(durationInSec % 60.0);
		String tMin = Integer.toString(minutes);
		String tSec = Long.toString(seconds);
		if (tMin.length() < 2)
		{
			tMin = "0" + tMin;
		}
		if (tSec.length() < 2)
		{
			tSec = "0" + tSec;
		}
		return tMin + ":" + tSec;
	}

	/**
	 * Adds five items in a fixed order: View, Restore, Delete, View contact, Delete ALL.
	 * onPrepareOptionsMenu addresses them by these positions 0 to 4, so reordering or inserting
	 * items must be matched there. Items 0 to 3 act on currentSelect, which is set whenever they
	 * are visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu item)
	{
		// Same as a second tap on the selected row: opens the local copy or starts a download.
		item.add("View").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
    			String selectedItemFileName = (String) listData.get(
    					currentSelect).get("voicemailFileName");
    			if (!Constants.release)
    				Log.d("On-the-go", "selectedItemFileName = "
    						+ selectedItemFileName);

    			// Start downloading if the file is not on Phone
    			if (selectedItemFileName != null
    					&& !selectedItemFileName.equals("")
    					&& !selectedItemFileName.equals("null"))
    			{
    				// First, check existence in System
    				File dir = new File(filesDir + VOICEMAIL_PATH);

    				File file = new File(dir, attachmentFileName(selectedItemFileName));
    				if (file.exists() == true)
    				{
    					if (!Constants.release)
    						Log.d("On-the-go", "File Already Exist");
    					if (!Constants.release)
    						Log.d("On-the-go", "----------Start to View Image");
    					displayFile(file);
    				}
    				else
    				{
    					if (!Constants.release)
    						Log.d("On-the-go", "File is not Exist");
    					new voicemailDownloadAsyncTask()
    							.execute(currentSelect);
    				}
    			}
                return false;
            }
        });
		
		item.add("Restore").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
    			// Restore copies the selected fax back to fax_in and removes it from Trash.
    			new MoveEfaxToFaxInAsyncTask().execute(currentSelect);
                return false;
            }
        });
		
		item.add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
    			showDialog(IMAP_DELETE);
                return false;
            }
        });
		
		item.add("View contact").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
				// Senders containing "Private" are not looked up, and onPrepareOptionsMenu also
				// hides this item for them.
				String number = (String) listData.get(currentSelect).get("voicemailSender");
				
				if (number.contains("Private"))
					return false;
				
				String contactId = ContactUtilBridge.getInstance().getLocalContactID(EfaxTrashBoxActivity.this, number);
				if (!Constants.release)
					Log.d("On-the-go", "Voicemail view contact---contactId is "+contactId);
				// With no matching contact, RecentsPersonalActivity gets the number with from =
				// "VM". A match opens VoicemailContactDetailsActivity with the contact id and
				// lookup key. Both use request code 1001, which onActivityResult handles.
				if(contactId==null)
				{
					Intent intent = new Intent(EfaxTrashBoxActivity.this, RecentsPersonalActivity.class);

					intent.putExtra("number", number);
					intent.putExtra("from", "VM");
					startActivityForResult(intent, 1001);	
				} else {
					String lookupKey = null;


					lookupKey = ContactUtilBridge.getInstance().getLocalContactLookupkey(EfaxTrashBoxActivity.this, number);
					if (!Constants.release)
						Log.d("On-the-go", "Voicemail view contact---lookupKey is "+lookupKey);

					// The contact id comes back as a string and is parsed to the long that the
					// details screen expects.
					currentContactId = Long.parseLong(contactId);
					currentLookupKey = lookupKey;

					Intent intent = new Intent(EfaxTrashBoxActivity.this, VoicemailContactDetailsActivity.class);
					intent.putExtra("CONTACT_CONTACT_ID", currentContactId);
					intent.putExtra("CONTACT_LOOKUP_KEY", currentLookupKey);
					startActivityForResult(intent, 1001);

				}
                return false;
            }
        });
		
		item.add("Delete ALL").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
    			showDialog(IMAP_DELETE_ALL);
                return false;
            }
        });

		return super.onCreateOptionsMenu(item);
	}

	/**
	 * Runs each time the menu opens. Delete ALL (position 4) is always shown, items 0 to 3 only
	 * when a row is selected, and View contact (3) not for "Private" senders.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		int m = 4;

		MenuItem item = null;

		item = menu.getItem(m);

		item.setVisible(true);

		if (currentSelect == -1)
		{
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);	
			menu.getItem(3).setVisible(false);	
		} else {
			String number = (String) listData.get(currentSelect).get("voicemailSender");
			if (number != null && number.contains("Private"))
			{
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(true);	
				menu.getItem(3).setVisible(false);
			}
			else
			{
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(true);
				menu.getItem(3).setVisible(true);
			}
		}
		
		
		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * A RESULT_OK from either contact screen ends this screen. Without data it just finishes;
	 * otherwise it passes CONTACT_RESULT_NUMBER on as "number" with result code
	 * MessagingOptionActivity.VM_CALL.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001 && resultCode == RESULT_OK)
		{

			if (data == null)
				finish();
			else
			{
				String resultNumber = data.getStringExtra("CONTACT_RESULT_NUMBER");
				if (!Constants.release)
					Log.d("On-the-go", "result data String = "+resultNumber);
				
				Intent resultData = new Intent();
				resultData.putExtra("number", resultNumber);
				setResult(MessagingOptionActivity.VM_CALL, resultData);			
				finish();
			}

		}
		
	}
	
	
	@Override
	public void openOptionsMenu()
	{
		super.openOptionsMenu();
	}

	/**
	 * Back returns RESULT_OK only when a restore succeeded on this screen. Keys other than back
	 * and menu return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if(restorePerformed)
				{
					setResult(RESULT_OK);
					
					restorePerformed = false;
				}
				finish();
				return true;
			case KeyEvent.KEYCODE_MENU:
				openOptionsMenu();
				return true;
		}

		return false;
	}

	// Logs in and loads the first part of the Trash list
	public class voicemailLoginAsyncTask extends
			AsyncTask<Void, Void, Integer>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();

			showLoadListDialog();
		}

		/**
		 * Runs the same connection checks as the other tasks, then loads the first page with
		 * updateListData(0). The result code picks the branch in onPostExecute.
		 */
		protected Integer doInBackground(Void... params)
		{

			int result = -1;
			
			if (AppUtil.hasDataConnection(EfaxTrashBoxActivity.this))
			{
				// Cellular and WIFI check
				if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2)
				{
					if (dataStorage.getAllow3GClient().equals("NO"))
					{
						result = NOT_ALLOW_3G_DATA;
					}
					else
					{
						result = updateListData(0);
					}
				}
				else
				{
					result = updateListData(0);
				}
			}
			else
			{
				result = NO_INTERNET_CONNECTION;
			}

			return result;
		}

		/**
		 * Every failure before the list is read falls back to the cache: list is cleared, refilled
		 * by loadListOffline and published, and the header shows the cached unseen total.
		 */
		protected void onPostExecute(Integer result)
		{
			if (!Constants.release)
				Log.d("On-the-go", "Result = " + result);

			super.onPostExecute(result);

			if (result.equals(NO_INTERNET_CONNECTION))
			{
				dismissLoadListDialog();

				showDialog(NO_INTERNET_CONNECTION);

				if (list != null)
				{
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(NOT_ALLOW_3G_DATA))
			{
				dismissLoadListDialog();

				showDialog(NOT_ALLOW_3G_DATA);

				if (list != null)
				{
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_CONNECT_SERVER)
					|| result.equals(IMAP_FAIL_TRIAL)
					|| result.equals(IMAP_FAIL_SELECT_INBOX))
			{
				dismissLoadListDialog();

				showDialog(IMAP_FAIL_CONNECT_SERVER);

				if (list != null)
				{
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_LOGIN))
			{
				dismissLoadListDialog();

				showDialog(IMAP_FAIL_LOGIN);

				if (list != null)
				{
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_ZERO_MESSAGE)
					|| result.equals(IMAP_ZERO_BUNDLE))
			{
				dismissLoadListDialog();

				showDialog(IMAP_ZERO_MESSAGE);

				// An empty Trash publishes the list that updateListData has just replaced, which
				// is empty on a first load. unseen_number keeps the 0 it set.
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
			}
			else
			{
				// On success the first page is published; the adapter adds a Load More row unless
				// isCheckedAll is set.
				listData = list;

				updateList();
				panel_text.setText(getPanelText(unseen_number));

				dismissLoadListDialog();
			}
		}
	}

	/**
	 * Binds listData rows to the voicemail row layout, plus one Load More row while pages remain.
	 */
	public class VoicemailListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		class ViewHolder
		{
			ImageView voicemail_unseen_indi;
			TextView voicemail_sender;
			TextView voicemail_address;
			TextView voicemail_size; // file size
			TextView voicemail_date;
			TextView voicemail_time;
		}

		public VoicemailListAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// +1 for the last "Load More..." item while not all are loaded
			if (isCheckedAll)
				return listData.size();
			else
				return listData.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return listData.get(position);
		}

		/**
		 * Every id is 0; the click handler works with positions instead.
		 */
		@Override
		public long getItemId(int pos)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{ // Get data from listData and bind the data:

			View view = null;
			ViewHolder viewHolder = null;

			// Views are created once per recycled row and found again through the ViewHolder tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.ifmc_voicemail_row, null);

				viewHolder.voicemail_unseen_indi = (ImageView) view
						.findViewById(R.id.voicemail_row_unread_indi);
				viewHolder.voicemail_sender = (TextView) view
						.findViewById(R.id.voicemail_row_name);
				viewHolder.voicemail_address = (TextView) view
						.findViewById(R.id.voicemail_row_number);
				viewHolder.voicemail_size = (TextView) view
						.findViewById(R.id.voicemail_row_file_size);
				viewHolder.voicemail_date = (TextView) view
						.findViewById(R.id.voicemail_row_date);

				viewHolder.voicemail_time = (TextView) view
						.findViewById(R.id.voicemail_row_time);
				view.setTag(viewHolder);
			}
			else
			{
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			// Binding the Load More row also starts the next page, so scrolling to the end loads
			// more without a tap. The isAddingListData guard keeps repeated binds from starting
			// several loads.
			if (position == listData.size() && isCheckedAll == false) // last
																		// item
			{
				viewHolder.voicemail_sender.setText("Load More...");
				viewHolder.voicemail_address.setVisibility(View.GONE);
				viewHolder.voicemail_size.setVisibility(View.GONE);
				viewHolder.voicemail_date.setVisibility(View.INVISIBLE);
				viewHolder.voicemail_time.setVisibility(View.INVISIBLE);
				viewHolder.voicemail_unseen_indi.setVisibility(View.GONE);

				if (!Constants.release)
					Log.d("On-the-go", "I SEE LOAD MORE!!!");
				loadMoreListData(); // Adding listData

				return view;
			}

			// Fields hidden for the Load More row are shown again here, since the same view may be
			// reused for a fax row.
			viewHolder.voicemail_address.setVisibility(View.VISIBLE);
			viewHolder.voicemail_size.setVisibility(View.VISIBLE);
			viewHolder.voicemail_date.setVisibility(View.VISIBLE);
			viewHolder.voicemail_time.setVisibility(View.VISIBLE);
			viewHolder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
			
			number = (String) listData.get(position).get("voicemailSender");
			fromField = (String) listData.get(position).get("voicemailFromField");

			String displayNumber = null;
			String displayLabel = null;

			displayNumber = number;
			// The label is the contact name for the sender number when one exists. Otherwise it is
			// the from field unless that is "---", and failing that the number itself, with the
			// second line hidden.
			displayLabel = ContactUtilBridge.getInstance().getLocalDisplayName(EfaxTrashBoxActivity.this, displayNumber);

			if (displayLabel == null) // not in contact...
			{
				if (fromField != null && !fromField.equals("---"))
					displayLabel = fromField;
				else
					displayLabel = displayNumber;

				displayNumber = null;
				viewHolder.voicemail_address.setVisibility(View.GONE);
			}
			else // in contact...
			{
				// For a known contact the second line shows organisation data, joined as title,
				// department, company with ", " and blank parts skipped. Title "T", no department
				// and company "C" give "T, C". Without an organisation row the second line is
				// hidden.
				String contactId = ContactUtilBridge.getInstance().getLocalContactID(EfaxTrashBoxActivity.this, displayNumber);
				
				// The contact id is passed as a selection argument. Only rows of the organisation
				// MIME type are read, and only the first one is used.
				Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Organization.IS_PRIMARY,
						ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE,
						ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
						
						ContactsContract.Data.CONTACT_ID + "=?"
						+ " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
						+ "'",
						
						new String[] { String.valueOf(contactId) }, null);
				if (cursor != null && cursor.moveToFirst())
				{
					String labelCompanyString = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
					String labelTitleString = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
					String labelDepartmentString = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
	
					// title, department, company joined by ", "
					String companyAddr = null;
					if (labelTitleString != null
							&& !StringUtils.isBlank(labelTitleString.trim()))
						companyAddr = labelTitleString.trim();
					if (labelDepartmentString!= null
							&& !StringUtils.isBlank(labelDepartmentString.trim()))
					{
						if (companyAddr == null)
							companyAddr = labelDepartmentString.trim();
						else
							companyAddr += ", "
									+labelDepartmentString.trim();
					}
					if (labelCompanyString != null
							&& !StringUtils.isBlank(labelCompanyString
									.trim()))
					{
						if (companyAddr == null)
							companyAddr = labelCompanyString.trim();
						else
							companyAddr += ", "
									+ labelCompanyString.trim();
					}
					displayNumber = companyAddr;
				} else {
					viewHolder.voicemail_address.setVisibility(View.GONE);
					displayNumber = null;
				}
				
				// The cursor is closed on both paths once the labels are read.
				if(cursor!= null){
					cursor.close();
				}
			}

			viewHolder.voicemail_sender.setText(displayLabel);
			viewHolder.voicemail_address.setText(displayNumber);
			viewHolder.voicemail_size.setText(listData.get(position)
					.get("voicemailSize").toString());
			viewHolder.voicemail_date.setText((String) listData.get(position)
					.get("voicemailDate"));
			viewHolder.voicemail_time.setText((String) listData.get(position)
					.get("voicemailTime"));

			String unseenFlag = listData.get(position).get("voicemailUnseen")
					.toString();

			// The selected row is highlighted and shows the play indicator whatever its seen
			// state. Other rows show the unseen indicator only when the flag is "0".
			if (position == currentSelect)
			{
				view.setBackgroundColor(Color.parseColor("#000099"));
				viewHolder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
				viewHolder.voicemail_unseen_indi
						.setImageResource(R.drawable.indi_efax_play);
			}
			else
			{
				view.setBackgroundColor(Color.TRANSPARENT);

				if (unseenFlag.equals("0"))
				{
					viewHolder.voicemail_unseen_indi
							.setVisibility(View.VISIBLE);
					viewHolder.voicemail_unseen_indi
							.setImageResource(R.drawable.indi_unseen);
				}
				else
				{
					viewHolder.voicemail_unseen_indi
					.setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}
	}

	/**
	 * Downloads the first attachment of the fax at the given list position into the fax folder and
	 * opens it. It also marks the item as seen in the list, the header count and the cache. The
	 * constructor builds the progress dialog and stores it in the activity's mDownloadDialog, so
	 * dismissDownloadDialog closes it.
	 */
	public class voicemailDownloadAsyncTask extends
			AsyncTask<Integer, Void, Integer>
	{
		// Cleared when the user cancels the download
		private volatile boolean running = true;

		String downloadFileName = null;
		String downloadFileName_temp = null;
		/**
		 * List position of the item, kept so that onPostExecute can update that entry.
		 */
		int downloadIndex = -1;

		// Disables the cancel button once the fax has been fetched
		private Runnable changeMessage = new Runnable()
		{
			public void run()
			{
				mDownloadDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(false);
				mDownloadDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
				mDownloadDialog.setMessage(getString(R.string.efax_download_complete));
			}
		};

		public voicemailDownloadAsyncTask()
		{
			super();

			mDownloadDialog = new ProgressDialog(EfaxTrashBoxActivity.this);
			mDownloadDialog.setCancelable(false);
			mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDownloadDialog.setMessage(getString(R.string.efax_download_inprogress));
			mDownloadDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel",
					new DialogInterface.OnClickListener()
					{

						// Cancel marks the task cancelled, disconnects the shared session that
						// doInBackground may be using, and clears running, which doInBackground
						// checks before saving the file.
						public void onClick(DialogInterface dialog, int which)
						{
							cancel(true);
							imap.Disconnect();

							running = false;
							onCancelled();
						}

					});
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDownloadDialog.show();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (!Constants.release)
				Log.d("On-the-go", "======Download cancel======");

			running = false;
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{

			int result = -1;

			if (AppUtil.hasDataConnection(EfaxTrashBoxActivity.this))
			{
				// Cellular and WIFI check
				if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2)
				{
					if (dataStorage.getAllow3GClient().equals("NO"))
					{
						result = NOT_ALLOW_3G_DATA;
						return result;
					}
				}
			}
			else
			{
				result = NO_INTERNET_CONNECTION;
				return result;
			}

			// params[0] is a position in listData, not a UID; the UID is read from that entry
			// below.
			int params_size = params[0];
			downloadIndex = params_size;
			if (!Constants.release)
				Log.d("On-the-go", "Downloading Voicemail Index = " + params_size);
			
			if (!Constants.release)
				Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());

			// As in updateListData, a session that is logged in is used as it is.
			boolean success = imap.IsLoggedIn();
			if (success == false)
			{
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_TRIAL = " + success);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_TRIAL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);

				return result;
			}
			imap.put_ConnectTimeout(connectServerTimeout);
			success = imap.Connect(host_1);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_CONNECT_SERVER;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = "
							+ outStr);

				if (host_1.equals(host_2))
				{
					return result;
				}
				else
				{
					// now try to connect host 2!
					success = imap.Connect(host_2);

					if (success != true)
					{
						outStr += imap.lastErrorText() + "\n";
						result = IMAP_FAIL_CONNECT_SERVER;
						if (!Constants.release)
							Log.d("On-the-go",
									"IMAP_FAIL_CONNECT_SERVER at host_2 = "
											+ outStr);

						return result;
					}
				}
			}

			success = imap.Login(username, password);

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_LOGIN = " + success);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_LOGIN;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);

				return result;
			}
			}

			// Select the "Trash" folder
			success = imap.SelectMailbox("Trash");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_SELECT_INBOX;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);

				return result;
			}

			// The list entry supplies the UID, so listData must still hold the item at this
			// position when the task runs.
			int index = ((Integer) listData.get(params_size).get("voicemailUid"));

			if (!Constants.release)
				Log.d("On-the-go", "Ready to fetch email");
			// FetchSingle with the UID flag set fetches the whole message, including the
			// attachment saved below.
			email = imap.FetchSingle(index, true);
			if (!Constants.release)
				Log.d("On-the-go", "Fetching email");

			// A failed fetch skips saving but still returns IMAP_LOAD_LIST_SUCCESS. onPostExecute
			// then marks the item seen and, finding no downloadFileName, shows DOWNLOAD_FAIL.
			if (email != null && running == true)
			{
				runOnUiThread(changeMessage);

				File dir = new File(filesDir + VOICEMAIL_PATH);

				if (!Constants.release)
					Log.d("On-the-go", "Downloading FileName = "
							+ imap.getMailAttachFilename(email, 0));
				if (!Constants.release)
					Log.d("On-the-go", "Downloading Directory = "
							+ dir.getAbsolutePath());

				// The name is reduced to its last path part and set on the attachment before
				// saving, so the file lands directly in dir under the name the click handler looks
				// for.
				downloadFileName = attachmentFileName(imap.getMailAttachFilename(email, 0));

				// Set name for attachment object,,,, idx is attachment index
				email.SetAttachmentFilename(0, downloadFileName);

				// 0 is the attach index, the first attachment
				email.SaveAttachedFile(0, dir.getAbsolutePath());
			}

			result = IMAP_LOAD_LIST_SUCCESS;

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			dismissDownloadDialog();

			// disconnect on any failure
			if (!result.equals(IMAP_LOAD_LIST_SUCCESS))
				imap.Disconnect();

			if (result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DOWNLOAD);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DOWNLOAD);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
				if (!Constants.release)
					Log.d("On-the-go", "Current unseen number = " + unseen_number);
			}
			else if (result.equals(IMAP_FAIL_CONNECT_SERVER)
					|| result.equals(IMAP_FAIL_TRIAL)
					|| result.equals(IMAP_FAIL_SELECT_INBOX))
			{
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}
			else if (result.equals(IMAP_FAIL_LOGIN))
			{
				showDialog(IMAP_FAIL_LOGIN);
			}
			else if (running == false)
			{
				return; // do nth, just return
			}
			else
			// done download file
			{
				if (!Constants.release)
					Log.d("On-the-go", "Is Running");

				// listData = list republishes the current list; the entry at downloadIndex is then
				// updated in place.
				listData = list;
				panel_text.setText(getPanelText(unseen_number));

				String VoicemailUnseen_1 = listData.get(downloadIndex)
						.get("voicemailUnseen").toString();

				if (!Constants.release)
					Log.d("On-the-go", "Current Select mail is " + VoicemailUnseen_1);

				// Only the first open of an unseen item changes anything: the flag becomes "1",
				// the count drops by one and the cached text is patched.
				if (VoicemailUnseen_1.equalsIgnoreCase("0"))
				{
					if (!Constants.release)
						Log.d("On-the-go", "Current Select mail is unseen");
					listData.get(downloadIndex).put("voicemailUnseen", "1");

					unseen_number--;
					panel_text.setText(getPanelText(unseen_number));
					mAdapter.notifyDataSetChanged();

					// The cache key is found by UID because entries are stored under bundle
					// indexes, not list positions. The text replace then turns "voicemailUnseen=0"
					// into "voicemailUnseen=1", and VM_UNSEEN gets the new total.
					putStringName = EfaxActivity.cacheKeyForUid(sp, listData.get(downloadIndex).get("voicemailUid"));
					String fullVMString = sp.getString(putStringName, null);

					if (fullVMString != null)
					{
						if (!Constants.release)
							Log.d("On-the-go", "fullVMString = " + fullVMString);
						// Need to replace "voicemailUnseen=0"
						if (fullVMString.contains("voicemailUnseen=0"))
						{
							if (!Constants.release)
								Log.d("On-the-go",
										"fullVMString has VoicemailUnseen = 0");
							String editedString = fullVMString.replace(
									"voicemailUnseen=0",
									"voicemailUnseen=1");

							if (!Constants.release)
								Log.d("On-the-go", "Modified fullVMString = "
										+ editedString);

							SharedPreferences.Editor editorSPF = sp.edit();
							editorSPF.putString(putStringName, editedString);
							editorSPF.putInt(putStringUnseen, unseen_number);
							editorSPF.commit();
						}
					}
				}

				File dir = new File(filesDir + VOICEMAIL_PATH);

				// A missing name, or no file after saving, means the download did not produce the
				// fax.
				if (downloadFileName == null)
				{
					showDialog(DOWNLOAD_FAIL);
					return;
				}
				File file = new File(dir, downloadFileName);

				if (!file.exists())
				{
					showDialog(DOWNLOAD_FAIL);
					return;
				}
				if (!Constants.release)
					Log.d("On-the-go", "----------Start to View Image");
				displayFile(file);
			}
		}

	}

	/**
	 * Deletes one fax, given by list position, from Trash on the server, removes its local copy
	 * and reloads the first page. Flagging and expunging are the only server changes, and if
	 * either fails the local file and the list are left as they were.
	 */
	public class deleteVoicemailAsyncTask extends
			AsyncTask<Integer, Void, Integer>
	{
		String deleteFileName = null;

		protected void onPreExecute()
		{
			super.onPreExecute();
			showDeleteDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			int result = -1;

			if (AppUtil.hasDataConnection(EfaxTrashBoxActivity.this))
			{
				// Cellular and WIFI check
				if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2)
				{
					if (dataStorage.getAllow3GClient().equals("NO"))
					{
						result = NOT_ALLOW_3G_DATA;
						return result;
					}
				}
			}
			else
			{
				result = NO_INTERNET_CONNECTION;
				return result;
			}

			int params_size = params[0];
			if (!Constants.release)
				Log.d("On-the-go", "Deleting Voicemail Index = " + params_size);

			boolean success = false;
			if (!Constants.release)
				Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());

			// As in updateListData, a session that is logged in is used as it is.
			if (imap.IsLoggedIn() == false)
			{
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_TRIAL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);

				return result;
			}

			imap.put_ConnectTimeout(connectServerTimeout);
			success = imap.Connect(host_1);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_CONNECT_SERVER;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = "
							+ outStr);

				if (host_1.equals(host_2))
				{
					return result;
				}
				else
				{
					// now try to connect host 2!
					success = imap.Connect(host_2);

					if (success != true)
					{
						outStr += imap.lastErrorText() + "\n";
						result = IMAP_FAIL_CONNECT_SERVER;
						if (!Constants.release)
							Log.d("On-the-go",
									"IMAP_FAIL_CONNECT_SERVER at host_2 = "
											+ outStr);

						return result;
					}
				}
			}

			success = imap.Login(username, password);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_LOGIN;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);

				return result;
			}
			}

			// Select the "Trash" folder
			success = imap.SelectMailbox("Trash");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_SELECT_INBOX;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);

				return result;
			}

			// Get UID from voicemail list, selected mail
			int index = ((Integer) listData.get(params_size).get("voicemailUid"))
					.intValue();

			// The message is fetched again to learn its attachment name before it is removed,
			// since the local copy is named after it.
			email = imap.FetchSingle(index, true);

			deleteFileName = imap.getMailAttachFilename(email, 0);

			// The Deleted flag alone keeps the message on the server; Expunge then removes every
			// flagged message in the selected mailbox.
			success = imap.SetMailFlag(email, "Deleted", 1);

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_SET_FLAG = " + success);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_FAIL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_SET_FLAG = " + outStr);

				return result;
			}

			success = imap.Expunge();

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_EXPUNGE = " + success);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_FAIL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_EXPUNGE = " + outStr);

				return result;
			}

			if (!Constants.release)
				Log.d("On-the-go", "DELETE = " + deleteFileName);
			if (deleteFileName != null && !deleteFileName.equals(""))
			{
				File dir = new File(filesDir +VOICEMAIL_PATH);

				File file = new File(dir, attachmentFileName(deleteFileName));
				if (file.exists() == true)
				{
					file.delete();
				}
			}

			// Refreshes the mailbox usage figure that EfaxActivity keeps, now that a message is
			// gone.
			EfaxActivity.efaxUsage = EfaxActivity.mailBoxPercentage(host_1, host_2, dataStorage);

			// Reloads the first page here, off the UI thread, into list. Its own status is
			// ignored, and onPostExecute publishes list on success. Deleting the only fax leaves
			// an empty list.
			updateListData(0);

			result = IMAP_DELETE_SUCCESS;

			return result;
		}

		/**
		 * Errors show a dialog and leave the list as it was; success publishes the reloaded list
		 * and clears the selection.
		 */
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			dismissDeleteDialog();

			if (result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DELETE);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DELETE);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_CONNECT_SERVER)
					|| result.equals(IMAP_FAIL_TRIAL)
					|| result.equals(IMAP_FAIL_SELECT_INBOX))
			{
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}
			else if (result.equals(IMAP_FAIL_LOGIN))
			{
				showDialog(IMAP_FAIL_LOGIN);
			}
			else if (result.equals(IMAP_DELETE_FAIL))
			{
				showDialog(IMAP_DELETE_FAIL);
			}
			else
			// done delete file
			{
				listData = list;
				updateList();
				if (!Constants.release)
					Log.d("On-the-go",
							"DeleteVoicemail Post -- current unseen mail is "
									+ unseen_number);
				panel_text.setText(getPanelText(unseen_number));

				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Empties Trash on the server and removes the local copies of its faxes, then reloads the
	 * first page.
	 */
	public class deleteAllMailAsyncTask extends
			AsyncTask<Integer, Void, Integer>
	{
		String deleteFileName = null;

		protected void onPreExecute()
		{
			super.onPreExecute();
			showDeleteDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{

			int result = -1;

			// The same connection checks as the other tasks, written as two early returns.
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this))
			{
				result = NO_INTERNET_CONNECTION;
				return result;
			}

			// Cellular and WIFI check
			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2
					&& dataStorage.getAllow3GClient().equals("NO"))
			{
				result = NOT_ALLOW_3G_DATA;
				return result;
			}

			if (!Constants.release)
				Log.d("On-the-go", "Deleting ALL Mail in Trash");

			boolean success = false;
			if (!Constants.release)
				Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());

			// As in updateListData, a session that is logged in is used as it is.
			if (imap.IsLoggedIn() == false)
			{
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_TRIAL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);

				return result;
			}


			imap.put_ConnectTimeout(connectServerTimeout);
			success = imap.Connect(host_1);
			if (success != true)
			{

				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_CONNECT_SERVER;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = "
							+ outStr);

				if (host_1.equals(host_2))
				{
					return result;
				}
				else
				{
					// now try to connect host 2!
					success = imap.Connect(host_2);

					if (success != true)
					{
						outStr += imap.lastErrorText() + "\n";
						result = IMAP_FAIL_CONNECT_SERVER;
						if (!Constants.release)
							Log.d("On-the-go",
									"IMAP_FAIL_CONNECT_SERVER at host_2 = "
											+ outStr);

						return result;
					}
				}
			}

			success = imap.Login(username, password);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_LOGIN;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);

				return result;
			}
			}

			// Select the "Trash" folder
			success = imap.SelectMailbox("Trash");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_SELECT_INBOX;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);

				return result;
			}

			// Get the UIDs of all mails in the Trash folder
			CkMessageSet UIDsset = imap.GetAllUids();
			// UIDs of every message in Trash, listed or not.
			if (UIDsset == null)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_ALL_FAIL;
				return result;
			}

			// Flag all mails as Deleted
			success = imap.SetFlags(UIDsset, "Deleted", 1);
			// All messages are flagged in one call; they stay on the server until ExpungeAndClose
			// below.
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_ALL_FAIL;
				return result;
			}

			// Collect the attachment file names so the local copies can be deleted
			List<String> nameList = new ArrayList<String>();

			// Attachment names are collected while the messages still exist, before the expunge
			// removes them. Each name needs a full FetchSingle.
			final int numMsg = UIDsset.get_Count();
			for (int k = 0; k <= numMsg - 1; k++)
			{
				email = imap.FetchSingle(UIDsset.GetId(k), true);

				deleteFileName = imap.getMailAttachFilename(email, 0);
				if (deleteFileName != null && !deleteFileName.equals(""))
					nameList.add(deleteFileName);
			}

			// Expunges and closes Trash; the next updateListData call selects it again.
			success = imap.ExpungeAndClose();
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_ALL_FAIL;
				return result;
			}

			// Each collected name is reduced to its last path part before its file is deleted,
			// matching how downloads name the file.
			if (nameList.size() != 0)
			{
				for (String deleteFileName : nameList)
				{
					if (!Constants.release)
						Log.d("On-the-go", "DELETE = " + deleteFileName);
					if (deleteFileName != null && deleteFileName != "")
					{
						File dir = new File(filesDir +VOICEMAIL_PATH);

						File file = new File(dir, attachmentFileName(deleteFileName));
						if (file.exists() == true)
						{
							file.delete();
						}
					}
				}
			}

			EfaxActivity.efaxUsage = EfaxActivity.mailBoxPercentage(host_1, host_2, dataStorage);

			updateListData(0);

			result = IMAP_DELETE_SUCCESS;

			return result;
		}

		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			dismissDeleteDialog();

			if (result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DELETE);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DELETE);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_CONNECT_SERVER)
					|| result.equals(IMAP_FAIL_TRIAL)
					|| result.equals(IMAP_FAIL_SELECT_INBOX))
			{
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}
			else if (result.equals(IMAP_FAIL_LOGIN))
			{
				showDialog(IMAP_FAIL_LOGIN);
			}
			else if (result.equals(IMAP_DELETE_ALL_FAIL))
			{
				showDialog(IMAP_DELETE_FAIL);
			}
			else
			// done delete file
			{
				listData = list;
				updateList();
				if (!Constants.release)
					Log.d("On-the-go",
							"DeleteVoicemail Post -- current unseen mail is "
									+ unseen_number);
				panel_text.setText(getPanelText(unseen_number));

				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Sends a Trash fax as an attachment to another address; the params are the UID and the
	 * address. Unlike the other tasks it does not test IsLoggedIn: it always unlocks, connects and
	 * logs in, then downloads the attachment if no local copy exists. It sends a new mail by SMTP
	 * through host_1 with the same account, and the address is saved as the last one used only
	 * after sending succeeds.
	 */
	public class ForwardEmailAsyncTask extends AsyncTask<Object, Void, Integer>
	{

		protected void onPreExecute()
		{
			super.onPreExecute();
			showForwardDialog();
		}

		protected Integer doInBackground(Object... params)
		{
			int result = -1;

			if (AppUtil.hasDataConnection(EfaxTrashBoxActivity.this))
			{
				// Cellular and WIFI check
				if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2)
				{
					if (dataStorage.getAllow3GClient().equals("NO"))
					{
						result = NOT_ALLOW_3G_DATA;

						return result;
					}
				}
			}
			else
			{
				result = NO_INTERNET_CONNECTION;

				return result;
			}

			int emailUid = ((Integer) params[0]).intValue();
			String addressTo = (String) params[1];
			File emailDownloadFile = null;

			if (!Constants.release)
				Log.d("On-the-go", "==============Param Length: " + params.length);
			
			if (!Constants.release)
				Log.d("On-the-go", "==============Forwarding email uid: " + emailUid);

			if (!Constants.release)
				Log.d("On-the-go", "==============Forwarding email address: " + addressTo);

			boolean success = false;

			// Fetch the fax from the mail server first, so it can be attached
			// to the forwarded mail
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_TRIAL = " + success);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_TRIAL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);

				return result;
			}

			imap.put_ConnectTimeout(connectServerTimeout);
			success = imap.Connect(host_1);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_CONNECT_SERVER;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = "
							+ outStr);

				if (host_1.equals(host_2))
				{
					return result;
				}
				else
				{
					// now try to connect host 2!
					success = imap.Connect(host_2);

					if (success != true)
					{
						outStr += imap.lastErrorText() + "\n";
						result = IMAP_FAIL_CONNECT_SERVER;
						if (!Constants.release)
							Log.d("On-the-go",
									"IMAP_FAIL_CONNECT_SERVER at host_2 = "
											+ outStr);

						return result;
					}
				}
			}

			success = imap.Login(username, password);
			if (!Constants.release)
				Log.d("On-the-go", "IMAP_LOGIN = " + success);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_LOGIN;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);

				return result;
			}

			// Select the "Trash" folder
			success = imap.SelectMailbox("Trash");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_SELECT_INBOX;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);

				return result;
			}

			if (!Constants.release)
				Log.d("On-the-go", "Ready to fetch email");
			email = imap.FetchSingle(emailUid, true);
			if (!Constants.release)
				Log.d("On-the-go", "Fetching email");

			String orgEmailSubject = "";
			String orgEmailBody = "";
			boolean orgEmailIsBodyHtml = false;

			// check if file exists
			if (email != null)
			{
				File filesDir = new File(EfaxTrashBoxActivity.this.filesDir + VOICEMAIL_PATH);

				File file = new File(filesDir, attachmentFileName(imap.getMailAttachFilename(email,
						0)));

				if (!Constants.release)
					Log.d("On-the-go", "Downloading FileName = "
							+ imap.getMailAttachFilename(email, 0));
				if (!Constants.release)
					Log.d("On-the-go", "Downloading file = " + file.getAbsolutePath());

				// An existing local file is reused without downloading it again.
				if (!file.exists())
				{
					if (!Constants.release)
						Log.d("On-the-go", "File NOT Exist, download");
					String attachName = attachmentFileName(imap.getMailAttachFilename(email, 0));

					// Set name for attachment object,,,, idx is attachment
					// index
					email.SetAttachmentFilename(0, attachName);

					// 0 is the attach index, the first attachment
					email.SaveAttachedFile(0, filesDir.getAbsolutePath());

				}
				if (!Constants.release)
					Log.d("On-the-go", "File Exist, skip download");
				emailDownloadFile = file;

				// Subject and body are copied from the original so the forwarded mail keeps them,
				// as HTML when the original has an HTML body.
				orgEmailSubject = email.subject();

				orgEmailIsBodyHtml = email.HasHtmlBody();
				if (orgEmailIsBodyHtml)
				{
					orgEmailBody = email.getHtmlBody();
				}
				else
				{
					orgEmailBody = email.getPlainTextBody();
				}

				if (!Constants.release)
					Log.d("On-the-go", "Email Subject = " + orgEmailSubject);

				if (!Constants.release)
					Log.d("On-the-go", "Email Body is HTML? = " + orgEmailIsBodyHtml);

				if (!Constants.release)
					Log.d("On-the-go", "Email Body = " + orgEmailBody);

			}

			// emailDownloadFile is null only when FetchSingle returned null.
			if (emailDownloadFile == null)
			{
				result = IMAP_FORWARD_FAIL;
				return result;
			}

			// Done downloading, start sending
			CkMailMan mailman = new CkMailMan();

			// The outgoing mail is built and sent with CkMailMan, after the IMAP object is
			// unlocked again.
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");

			if (success != true)
			{
				outStr += mailman.lastErrorText() + "\n";
				result = IMAP_FAIL_TRIAL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);

				return result;
			}
			
			// Set the SMTP server.
			mailman.put_SmtpHost(host_1);
			// Set the SMTP login/password
			mailman.put_SmtpUsername(username);
			mailman.put_SmtpPassword(password);

			// A new message, not the fetched one; this local hides the shared email field. It has
			// subject "Fwd: " plus the original subject, the account name as sender and one
			// recipient with an empty display name.
			CkEmail email = new CkEmail();
			email.put_Subject("Fwd: " + orgEmailSubject);
			email.put_Body(orgEmailBody);
			email.put_From(username);
			email.AddTo("", addressTo);

			// The body set by put_Body above is replaced here by the HTML or plain-text form that
			// matches the original.
			if (orgEmailIsBodyHtml)
			{
				email.SetHtmlBody(orgEmailBody);
			}
			else
			{
				// Sending the email body as text/plain
				email.SetTextBody(orgEmailBody, "text/plain");
			}

			// Add a binary attachment to outgoing email...
			String atReturn = email.addFileAttachment(emailDownloadFile.getAbsolutePath());

			if (!Constants.release)
				Log.d("On-the-go", "Attach file success?: " + atReturn);

			if (mailman.SendEmail(email) != true)
			{
				outStr += mailman.lastErrorText() + "\n";
				result = IMAP_FORWARD_FAIL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FORWARD_FAIL = " + outStr);

				return result;
			}

			// A close failure is only logged; the mail was already sent, so the result is still
			// success.
			success = mailman.CloseSmtpConnection();
			if (success != true)
			{
				outStr += "Connection to SMTP server not closed cleanly.\n";
				if (!Constants.release)
					Log.d("On-the-go", "CloseSmtpConnection Fail = " + outStr);
			}

			outStr += "Mail Sent!\n";
			if (!Constants.release)
				Log.d("On-the-go", "IMAP_FORWARD_SUCCESS = " + outStr);
			result = IMAP_FORWARD_SUCCESS;

			dataStorage.setEfaxLastUseForwardEmail(addressTo);

			return result;
		}

		/**
		 * Maps results to dialogs. A forward does not change the list, so only the connection
		 * branches redraw it.
		 */
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			dismissForwardDialog();

			if (result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(IMAP_FORWARD_NO_CONNECTION);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_CONNECT_SERVER)
					|| result.equals(IMAP_FAIL_TRIAL)
					|| result.equals(IMAP_FAIL_SELECT_INBOX))
			{
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}
			else if (result.equals(IMAP_FAIL_LOGIN))
			{
				showDialog(IMAP_FAIL_LOGIN);
			}
			else if (result.equals(IMAP_FORWARD_FAIL))
			{
				showDialog(IMAP_FORWARD_FAIL);
			}
			else if (result.equals(IMAP_FORWARD_SUCCESS))
			{
				showDialog(IMAP_FORWARD_SUCCESS);
			}
		}
	}

	/**
	 * Restores a fax from Trash to the fax_in folder: copy first, then delete from Trash the same
	 * way deleteVoicemailAsyncTask does, then reload. Because the copy comes first, a failure
	 * there leaves the message in Trash; a failed copy is reported as IMAP_DELETE_FAIL.
	 */
	public class MoveEfaxToFaxInAsyncTask extends AsyncTask<Integer, Void, Integer>
	{
		String deleteFileName = null;

		protected void onPreExecute()
		{
			super.onPreExecute();
			showRestoreDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			int result = -1;

			if (AppUtil.hasDataConnection(EfaxTrashBoxActivity.this))
			{
				// Cellular and WIFI check
				if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2)
				{
					if (dataStorage.getAllow3GClient().equals("NO"))
					{
						result = NOT_ALLOW_3G_DATA;

						return result;
					}
				}
			}
			else
			{
				result = NO_INTERNET_CONNECTION;

				return result;
			}

			int params_size = params[0];
			if (!Constants.release)
				Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - eFax Index = "
						+ params_size);

			boolean success = false;
			if (!Constants.release)
				Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - Is IMAP Logged in? "
						+ imap.IsLoggedIn());

			// As in updateListData, a session that is logged in is used as it is.
			if (imap.IsLoggedIn() == false)
			{
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_TRIAL;
				if (!Constants.release)
					Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_TRIAL = "
							+ outStr);

				return result;
			}

			imap.put_ConnectTimeout(connectServerTimeout);
			success = imap.Connect(host_1);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_CONNECT_SERVER;
				if (!Constants.release)
					Log.d("On-the-go",
							"MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_1 = "
									+ outStr);

				if (host_1.equals(host_2))
				{
					return result;
				}
				else
				{
					// now try to connect host 2!
					success = imap.Connect(host_2);

					if (success != true)
					{
						outStr += imap.lastErrorText() + "\n";
						result = IMAP_FAIL_CONNECT_SERVER;
						if (!Constants.release)
							Log.d("On-the-go",
									"MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_2 = "
											+ outStr);

						return result;
					}
				}
			}

			success = imap.Login(username, password);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_LOGIN;
				if (!Constants.release)
					Log.d("On-the-go",
							"MoveEfaxToTrashAsyncTask - IMAP_FAIL_LOGIN = "
									+ outStr);

				return result;
			}
			}

			// Select the "Trash" folder
			success = imap.SelectMailbox("Trash");
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_FAIL_SELECT_INBOX;
				if (!Constants.release)
					Log.d("On-the-go",
							"MoveEfaxToTrashAsyncTask - IMAP_FAIL_SELECT_INBOX = "
									+ outStr);

				return result;
			}

			int uid = ((Integer) listData.get(params_size).get("voicemailUid"))
					.intValue();

			// Copy email to the fax_in folder
			success = imap.Copy(uid, true, "fax_in");

			// The copy was made with the UID flag set. It lands in "fax_in" while the original
			// stays in Trash until it is flagged and expunged below.
			if (success != true)
			{
				if (!Constants.release)
					Log.d("On-the-go",
							"MoveEfaxToTrashAsyncTask - Copy email fail = "
									+ outStr);

				result = IMAP_DELETE_FAIL;

				return result;
			}
			else
			{
				if (!Constants.release)
					Log.d("On-the-go",
							"MoveEfaxToTrashAsyncTask - Copy email success, continue delete mail");
			}

			// Delete email from Trash
			email = imap.FetchSingle(uid, true);

			deleteFileName = imap.getMailAttachFilename(email, 0);

			success = imap.SetMailFlag(email, "Deleted", 1);

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_SET_FLAG = " + success);

			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_FAIL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_SET_FLAG = " + outStr);

				return result;
			}

			success = imap.Expunge();

			if (!Constants.release)
				Log.d("On-the-go", "IMAP_EXPUNGE = " + success);
			if (success != true)
			{
				outStr += imap.lastErrorText() + "\n";
				result = IMAP_DELETE_FAIL;
				if (!Constants.release)
					Log.d("On-the-go", "IMAP_FAIL_EXPUNGE = " + outStr);

				return result;
			}

			if (!Constants.release)
				Log.d("On-the-go", "DELETE = " + deleteFileName);
			// The local attachment file is removed just as for a delete.
			if (deleteFileName != null && !deleteFileName.equals(""))
			{
				File dir = new File(filesDir + VOICEMAIL_PATH);

				File file = new File(dir, attachmentFileName(deleteFileName));
				if (file.exists() == true)
				{
					file.delete();
				}
			}

			// The list is reloaded here, off the UI thread, since it talks to the server.
			updateListData(0);
			result = IMAP_DELETE_SUCCESS;

			return result;
		}

		/**
		 * Success sets restorePerformed, which makes the back key return RESULT_OK.
		 */
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			dismissRestoreDialog();

			if (result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DELETE);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DELETE);

				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_CONNECT_SERVER)
					|| result.equals(IMAP_FAIL_TRIAL)
					|| result.equals(IMAP_FAIL_SELECT_INBOX))
			{
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}
			else if (result.equals(IMAP_FAIL_LOGIN))
			{
				showDialog(IMAP_FAIL_LOGIN);
			}
			else if (result.equals(IMAP_DELETE_FAIL))
			{
				showDialog(IMAP_DELETE_FAIL);
			}
			else
			// done restoring
			{
				listData = list;
				updateList();
				if (!Constants.release)
					Log.d("On-the-go",
							"DeleteVoicemail Post -- current unseen mail is "
									+ unseen_number);
				panel_text.setText(getPanelText(unseen_number));

				restorePerformed = true;

				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Returns, unshown, a prompt for the forward address, prefilled with the last address used;
	 * the caller calls show(). OK hides the keyboard. A value without "@" shows
	 * IMAP_FORWARD_INVALID_EMAIL instead of sending: "userhost" is refused, while "user@host"
	 * starts ForwardEmailAsyncTask with the UID and the text.
	 */
	public AlertDialog.Builder showEnterEmailAlert(final int emailUid) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.efax_input_forward_email_title));
		alert.setMessage(getString(R.string.efax_input_forward_email));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setPadding(20, 0, 20, 0);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		alert.setView(input);

		alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		          String value = input.getText().toString();
		          InputMethodManager imm = (InputMethodManager)getSystemService(
		        		  Context.INPUT_METHOD_SERVICE);
		          imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		          
		          if(!value.contains("@")) {
		        	  showDialog(IMAP_FORWARD_INVALID_EMAIL);
		        	  return;
		          }
		          
		          new ForwardEmailAsyncTask().execute(emailUid, value);
		        }
		    });

		alert.setNegativeButton(R.string.common_cancel, null);

		input.setText(dataStorage.getEfaxLastUseForwardEmail());
		return alert;
	}
}
