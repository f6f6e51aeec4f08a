/*
 * Shows the received faxes of the IMAP folder "fax_in" as a paged list, and lets the user open,
 * move to trash, delete, forward or look up the sender of each one. onResume starts
 * voicemailLoginAsyncTask, which connects the shared static CkImap (host_1 first, then host_2),
 * reads the headers through updateListData and turns each mail with a supported attachment into a
 * row map in list; the UI thread then points listData at list for VoicemailListAdapter. Every row
 * is also cached as text in the "efax" SharedPreferences, so loadListOffline can rebuild the list
 * when the server cannot be reached. The download, trash and forward tasks reuse the same CkImap
 * session and log in only when it is not logged in, while the delete task always logs in; each
 * selects "fax_in" and finds the mail by the UID kept in its row. Each task returns one of the int
 * codes declared below, and its onPostExecute maps that code to a dialog built in onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import javax.mail.Quota;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.lang.StringUtils;

/**
 * Much of the state is static (imap, messageSet, bundle, email, unseen_number, efaxUsage). It
 * outlives a single instance, and every task and worker thread below reads and overwrites it.
 */
public class EfaxActivity extends CustomActivity {

	
	static{
		// The Chilkat classes call into this native library, so it must be loaded before onCreate
		// creates the first CkImap. Their Java stand-in (stubs/chilkat) has no native part to load.
		try {
		System.loadLibrary("chilkat");
		} catch (UnsatisfiedLinkError e) {
			if (!Constants.release) Log.d("On-the-go", "EfaxActivity - no native chilkat library: " + e.getMessage());
		}
	}
	
	/**
	 * Request code for the trash box screen. onActivityResult sets needRefresh when that screen
	 * returns RESULT_OK, so the next onResume reloads the list from the server.
	 */
	public static int TO_TRASHBOX = 1501;
	
	// Region to reset for Unseen Voicemail number checking
	public static CkImap imap;
	/**
	 * Last search result, header bundle and single mail handled by updateListData and the tasks.
	 * Each fetch overwrites email, so it only ever holds the most recent mail.
	 */
	public static CkMessageSet messageSet; 
	public static CkEmailBundle bundle;
	public static CkEmail email;
	/**
	 * Count of unseen mails among the rows loaded so far. updateListData resets it to 0 on a first
	 * page and adds one for each row whose SEEN flag is 0; opening an unseen row lowers it by one.
	 * It is cached under VM_UNSEEN.
	 */
	public static int unseen_number;
	/**
	 * Appended to filesDir. Attachments are saved, looked up, forwarded and deleted in this folder
	 * by their bare file name.
	 */
	public static final String VOICEMAIL_PATH = "/On-the-go/Faxmail";
	
	// Panel Text
	private TextView panel_text = null;
	private Button trashBoxBtn = null;
	
	private List<String> monthWord;
	
	/**
	 * Mailbox quota usage shown in the panel text; -1 hides the percentage. mailBoxPercentage
	 * refreshes it after each list load that adds rows and after each delete.
	 */
	public static double efaxUsage = -1;

	/**
	 * host keeps the raw "efaxServerAddress" preference; onCreate derives host_1 and host_2 from
	 * it, and onResume checks it for "NA" or "".
	 */
	private String host = null;
	private String host_1 = null;
	private String host_2 = null;
	private String username = null;
	private String password = null;
	
	/**
	 * Set to "" in onCreate and afterwards only appended to: the lastErrorText of each failed
	 * Chilkat call, collected for the debug log.
	 */
	private String outStr = null;

	/**
	 * Position in listData of the selected row, or -1 when no row is selected. The item menus, the
	 * delete confirmation and the second-tap handler all read it.
	 */
	private int currentSelect = -1;
	
	private ListView listView;
	

	/**
	 * Created once in onCreate. updateList attaches it again on each call, and it reads listData
	 * for every count and row.
	 */
	private VoicemailListAdapter mAdapter = null;

	/**
	 * list is the working list that updateListData and loadListOffline fill, often off the UI
	 * thread. listData is what the adapter and the click handlers read; a finished load points it
	 * at list.
	 */
	public List<Map<String, Object>> list;
	public List<Map<String, Object>> listData;
	
	int status;
	
	/**
	 * Source of the eFax credentials, the last forward address, the allow-3G setting and the
	 * send-fax permission.
	 */
	private DataManipulate dataStorage = null;

	private ProgressDialog mLoadListDialog;
	
	private ProgressDialog mDownloadDialog;
	
	private ProgressDialog mDeleteDialog;
	
	private ProgressDialog mForwardDialog;
	
	/**
	 * Sender and from-field of the row that getView is binding. They are overwritten for every
	 * row, so they hold no lasting state.
	 */
	String number = null;
    String fromField = null;
    
    /**
     * Contact handed to VoicemailContactDetailsActivity by the "View contact" menu item.
     */
    private String currentLookupKey = null;
    
    private long currentContactId = -1;
	
    /**
     * Set when the trash box returns RESULT_OK. onResume reloads the list once and then clears the
     * flag.
     */
    private boolean needRefresh = false;
    
	/**
	 * Result codes returned by updateListData and by the tasks' doInBackground, also used as
	 * showDialog ids. onCreateDialog builds a dialog for only some of them; any other id gives
	 * null.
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
	private final int NO_INTERNET_CONNECTION_DOWNLOAD = 11;
	private final int NOT_ALLOW_3G_DATA_DOWNLOAD = 12;
	private final int DOWNLAOD_FAIL = 13;
	private final int IMAP_DELETE = 14;
	private final int IMAP_DELETE_FAIL = 15;
	private final int IMAP_DELETE_SUCCESS = 16;
	private final int NO_INTERNET_CONNECTION_DELETE = 17;
	private final int NOT_ALLOW_3G_DATA_DELETE = 18;
	private final int CALL_NOT_IN_MODE = 19;
	private final int VM_NOT_AVAILABLE = 20;
	private final int FILE_TYPE_NOT_SUPPORTED = 21;
	private final int IMAP_FORWARD_EMAIL = 22;
	private final int IMAP_FORWARD_SUCCESS = 23;
	private final int IMAP_FORWARD_FAIL = 24;
	private final int IMAP_FORWARD_NO_CONNECTION = 25;
	private final int IMAP_FORWARD_INVALID_EMAIL = 26;
	
	Timer autoConnectTimer = null;
	
	private Menu menu = null;
	
	private boolean toastNotShown = false;
	
	/**
	 * sp is the fax list cache (keys VM0, VM1, …, VM_COUNT, VM_UNSEEN). sp_base holds the app
	 * settings read for the server address.
	 */
	SharedPreferences sp = null;
	SharedPreferences sp_base = null;
	
	/**
	 * putStringName holds the current cache key, "VM" plus the bundle index; putStringVMCount and
	 * putStringUnseen hold the fixed keys VM_COUNT and VM_UNSEEN.
	 */
	private String putStringName = null;
	private String putStringFull = null;
	private String putStringVMCount = null;
	private String putStringUnseen = null;
	
	/**
	 * Absolute path of getFilesDir(). The tasks add VOICEMAIL_PATH to it to build attachment
	 * paths.
	 */
	public String filesDir;
	
	/**
	 * Rows added by one call of updateListData before it stops and waits for the next Load More.
	 */
	private final int eachLoadingAmount = 15;
	
	/**
	 * True while loadMoreListData's worker thread runs, so rebinding the Load More row does not
	 * start a second load.
	 */
	private boolean isAddingListData = false;
	/**
	 * True once every mail in the bundle has been checked, or when there is nothing to show. It
	 * removes the trailing Load More row from the adapter.
	 */
	private boolean isCheckedAll = false;
	
	/**
	 * Counts the pages that stopped at eachLoadingAmount. loadMoreListData passes it to
	 * updateListData, where any value other than 0 continues the list instead of starting over.
	 */
	private int loadingPartialIndex = 0;
	
	/**
	 * Bundle index of the last mail checked, -1 before the first page. The next page starts one
	 * after it; it becomes the message count once the end is reached.
	 */
	private int checkedEfaxNumber = -1;
	
	/**
	 * Passed to put_ConnectTimeout before each Connect to host_1 or host_2.
	 */
	private int connectServerTimeout = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Constants.release) {
			Log.d("On-the-go", "Starting eFax");
		}
		setContentView(R.layout.efax_main);
		// Base for the attachment folder. The background tasks combine it with VOICEMAIL_PATH
		// instead of asking the Context again.
		filesDir = getFilesDir().getAbsolutePath();
		
		// Data Storage
		dataStorage = new DataManipulate(EfaxActivity.this);
		
		// SharePreference
		sp = getSharedPreferences("com.obmemex.mobile.hktsmartline.efax", MODE_PRIVATE);
		sp_base = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
		
		// Get all necessary login information
		host = sp_base.getString("efaxServerAddress", "NA");
		if (!Constants.release) {
			Log.d("On-the-go", "Original Host = " + host);
		}
		if (host.contains(";")) {
			host_1 = host.split(";")[0];
			host_2 = host.split(";")[1].trim();
			if (!Constants.release) {
				Log.d("On-the-go", "Host 1 = " + host_1);
			}
			if (!Constants.release) {
				Log.d("On-the-go", "Host 2 = " + host_2);
			}
		} else {
			host_1 = host;
			host_2 = host;
			if (!Constants.release) {
				Log.d("On-the-go", "Host 1 = " + host_1);
			}
			if (!Constants.release) {
				Log.d("On-the-go", "Host 2 = " + host_2);
			}
		}
		
		// Used for the Chilkat IMAP login and for SMTP when forwarding. mailBoxPercentage reads
		// them again from dataStorage for its own connection.
		username = dataStorage.getEfaxEmail();
		password = dataStorage.getEfaxEmailPw();
		
		
		if (!Constants.release) {
			Log.d("On-the-go", "username = " + username);
		}
		
		panel_text = (TextView) findViewById(R.id.efax_select_panel_text);
		trashBoxBtn = (Button) findViewById(R.id.efax_select_panel_trash_btn);
		
		// Opens the trash box for a result with "from" set to "EFAX_FAXIN". REORDER_TO_FRONT
		// reuses a trash box that is already running.
		trashBoxBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( EfaxActivity.this, EfaxTrashBoxActivity.class );
				intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				intent.putExtra("from", "EFAX_FAXIN");
				startActivityForResult(intent, TO_TRASHBOX);
			}
		});
		
		outStr = "";
		// The single CkImap used by every task. It stays unconnected until the first task connects
		// it, and onPause and onDestroy disconnect it.
		imap = new CkImap();
		
		// First time to populate list, therefore no old data
		list = new ArrayList<Map<String,Object>>();
		
		// The adapter's getCount reads listData.size(), so listData must exist before the adapter
		// is attached in updateList.
		if (listData == null) {
			listData = new ArrayList<Map<String,Object>>();
		}		
		
		listView = (ListView) findViewById(R.id.efax_list);
		
		monthWord = new ArrayList<String>();
		
   		mAdapter = new VoicemailListAdapter(this);
   		
   		// Must fill monthWord before any row is built, since updateListData maps month numbers
   		// through it.
   		setupMonthWord();
   		
   		// Opening the list clears the stored fax notification flag and cancels notification id
   		// 1011.
   		dataStorage.setHaveFaxNoti("FALSE");
   		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1011);
   		
   		// Key of the cached unseen count. The offline fallbacks and the download task read and
   		// write it.
   		putStringUnseen = "VM_UNSEEN";
	}
	
	/**
	 * Adds the names in calendar order, so index month - 1 maps a 1-based SYSTEMTIME month to its
	 * short name; month 3 gives "Mar".
	 */
	private void setupMonthWord() {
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
	 * Builds the dialog for a showDialog id. The Activity creates each managed dialog once and
	 * shows that same instance again later, so every message here is fixed per id.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;
		switch ( id ) {
			case IMAP_FAIL_CONNECT_SERVER: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.imap_connection_server_fail)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Connection, login and profile failures disconnect the shared
								// session when OK is pressed, so the next task connects and logs
								// in from scratch.
								imap.Disconnect();
							}
						}).create();
			} break;
			
			case IMAP_FAIL_LOGIN: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.imap_login_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
						imap.Disconnect();
					}
				}).create();
			} break;
			
			case IMAP_ZERO_MESSAGE: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_zero_message).setPositiveButton(R.string.common_ok, null).create();
			} break;
			
			case IMAP_DELETE: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.imap_delete_confirm).setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// currentSelect is read when Yes is pressed, and MoveEfaxToTrashAsyncTask
						// moves that row's mail to the Trash folder.
						new EfaxActivity.MoveEfaxToTrashAsyncTask().execute(currentSelect);
					}
				}).setNegativeButton(R.string.common_no, null).create();
			} break;
			
			case IMAP_DELETE_FAIL: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_delete_fail).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case NO_INTERNET_CONNECTION: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_without_connection).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case NOT_ALLOW_3G_DATA: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_not_allow_3g_data).setPositiveButton(R.string.common_ok, null).create();
			}break;
				
			case DOWNLOAD_FAIL: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_download_fail).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case NO_INTERNET_CONNECTION_DOWNLOAD: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_without_connection_downlaod).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case NOT_ALLOW_3G_DATA_DOWNLOAD: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_not_allow_3g_data_downlaod).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case NO_INTERNET_CONNECTION_DELETE: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_without_connection_delete).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case NOT_ALLOW_3G_DATA_DELETE: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_not_allow_3g_data_delete).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case CALL_NOT_IN_MODE: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.imap_call_not_in_mode).setPositiveButton(R.string.common_ok, null).create();
			}break;
			
			case VM_NOT_AVAILABLE: {
				// Shown when no host or username is set. It cannot be cancelled, and OK closes the
				// activity, since the list can't be loaded.
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_not_available).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EfaxActivity.this.finish();
					}
				}).setCancelable(false).create();
			}break;
			
			case FILE_TYPE_NOT_SUPPORTED: {
				dialog = new AlertDialog.Builder( this ).setTitle( R.string.efax_file_type_not_supported_title ).setMessage(R.string.efax_file_type_not_supported).setPositiveButton(R.string.common_ok, null).create();
			}break;	
			
			case IMAP_FORWARD_SUCCESS: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_forward_email_success).setPositiveButton(R.string.common_ok, null).create();
			}break;	
			
			case IMAP_FORWARD_FAIL: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_forward_email_fail).setPositiveButton(R.string.common_ok, null).create();
			}break;	
			
			case IMAP_FORWARD_NO_CONNECTION: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_forward_email_fail).setPositiveButton(R.string.common_ok, null).create();
			}break;	
			
			case IMAP_FORWARD_INVALID_EMAIL: {
				// OK opens the address prompt again for the selected row's UID, so the user can
				// correct the address.
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_forward_email_invalid_address).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int uid = (Integer) listData.get( currentSelect ).get( "voicemailUid" );
						showEnterEmailAlert(uid).show();
					}
				}).create();
			}break;
			
			// 6012 is the response of callAPIGetEfaxUserProfile that voicemailLoginAsyncTask
			// passes through. Before showing it, the login task also sets the send-fax permission
			// to "false".
			case 6012: {
				dialog = new AlertDialog.Builder( this ).setMessage(R.string.efax_get_profile_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
						imap.Disconnect();
					}
				}).create();
			} break;
			
			default:break;
		}
		
		return dialog;
	}
	
	/**
	 * Shows a new progress dialog unless one is already showing. The matching dismiss helper nulls
	 * the field, so the next call creates a fresh dialog.
	 */
	private void showLoadListDialog() {
		if (mLoadListDialog == null || (mLoadListDialog != null && !mLoadListDialog.isShowing())) {
			mLoadListDialog = ProgressDialog.show(this, null, "Loading...");
		} 
	}
	
	private void dismissLoadListDialog() {
		if (mLoadListDialog != null && mLoadListDialog.isShowing()) {
			mLoadListDialog.dismiss();
			mLoadListDialog = null;
		}
	}
	
	/**
	 * Same pattern as showLoadListDialog, shared by the move-to-trash and delete tasks.
	 */
	private void showDeleteDialog() {
		if (mDeleteDialog == null || (mDeleteDialog != null && !mDeleteDialog.isShowing())) {
			mDeleteDialog = ProgressDialog.show(this, null, "Deleting...");
		} 
	}
	
	private void dismissDeleteDialog() {
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}
	
	/**
	 * Same pattern, used only by ForwardEmailAsyncTask.
	 */
	private void showForwardDialog() {
		if (mForwardDialog == null || (mForwardDialog != null && !mForwardDialog.isShowing())) {
			mForwardDialog = ProgressDialog.show(this, null, "Forwarding faxmail...");
		} 
	}
	
	private void dismissForwardDialog() {
		if (mForwardDialog != null && mForwardDialog.isShowing()) {
			mForwardDialog.dismiss();
			mForwardDialog = null;
		}
	}

	/**
	 * mDownloadDialog is built in voicemailDownloadAsyncTask's constructor, so there is a dismiss
	 * helper here but no show helper.
	 */
	private void dismissDownloadDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
	}

	/**
	 * Reduces an attachment name to its last path element, so files are saved, opened and removed
	 * directly in the Faxmail folder. "a/b/c.pdf" gives "c.pdf", "." and ".." give "", and null
	 * stays null; the delete paths skip both null and "".
	 */
	private static String attachmentFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = new File(fileName).getName();
		if (name.equals(".") || name.equals("..")) {
			return "";
		}
		return name;
	}

	/**
	 * Logs in if needed, selects "fax_in", fetches every header and appends up to
	 * eachLoadingAmount rows to list, caching each row in sp. With index 0 it starts over and
	 * resets list, unseen_number, checkedEfaxNumber and the cache; any other index continues after
	 * checkedEfaxNumber. It does blocking network I/O, writes shared static fields, and returns
	 * IMAP_LOAD_LIST_SUCCESS only when at least one row was added.
	 */
	private int updateListData(int index) {
		int totalVoicemailCount = -1;
		
		if (!Constants.release) {
			Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());
		} 
		
		
		// if IMAP is not login, then unlock
		if (!imap.IsLoggedIn()) {
			
			// substring(0, 6) needs a device name of at least six characters, otherwise it throws.
			DeviceName = SmartLineService.getDeviceName().substring(0, 6);
			if (!Constants.release) {
				Log.d("On-the-go", "Device Name: " + DeviceName);
			}
			
			// if unlock IMAP fail
			if ( !imap.UnlockComponent( "CHILKAT_UNLOCK_CODE_PLACEHOLDER" ) ) {
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);
				}
				return IMAP_FAIL_TRIAL;
			}
			
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// try to connect host 1, if connection fail, then try to connect host_2
			if ( !imap.Connect( host_1 ) ) {
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
				}
				
				if (host_1.equals(host_2)) {
					return IMAP_FAIL_CONNECT_SERVER;
				}
				
				if ( !imap.Connect( host_2 ) ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
					}
					return IMAP_FAIL_CONNECT_SERVER;
				}
			}
			
			// try to login
			if ( !imap.Login(username, password) ) {
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);
				}
				return IMAP_FAIL_LOGIN;
			}
		}
		
		// The folder is selected on every call, also when the session was already logged in.
		if( !imap.SelectMailbox("fax_in") ) {
			outStr += imap.lastErrorText() + "\n";
			if (!Constants.release) {
				Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);
			}
			return IMAP_FAIL_SELECT_INBOX;
		}

		// A first page starts an empty list; later pages append to the current one.
		if (list == null) {
			list = new ArrayList<Map<String,Object>>();
		} else if (index == 0) {
			list = new ArrayList<Map<String,Object>>();
		}
		
		messageSet = imap.Search("ALL", true);
		
		// A null search result counts as an empty folder. Unseen drops to 0 and isCheckedAll ends
		// paging, so no Load More row appears.
		if (messageSet == null) {
			outStr += imap.lastErrorText() + "\n";
			if (!Constants.release) {
				Log.d("On-the-go", "IMAP_ZERO_MESSAGE = " + outStr);
			}	
			unseen_number = 0;
			if (!Constants.release) {
				Log.d("On-the-go", "updateListData -- Zero messageSet Reset Unseen number to " + unseen_number);
			}
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		} else { // messageSet is not NULL
			bundle = imap.FetchHeaders(messageSet);
			
			if (bundle == null) {
				outStr += imap.lastErrorText() + "\n";
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_ZERO_BUNDLE = " + outStr);
				}
				isCheckedAll = true;
				return IMAP_ZERO_BUNDLE;
			}
			SYSTEMTIME systemtime = null;
			
			//Sort the email in date order
			bundle.SortByDate(false);
			
			// Counts every mail in fax_in, including mails later skipped for lacking a supported
			// attachment or a subject containing "from". It is cached as VM_COUNT and bounds the
			// offline reload.
			totalVoicemailCount = bundle.get_MessageCount();
			if (!Constants.release) {
				Log.d("On-the-go", "totalVoicemailCount = " + totalVoicemailCount);
			}
			
		
			if (totalVoicemailCount == 0) {
				if (!Constants.release) {
					Log.d("On-the-go", "totalVoicemailCount = 0, prompt");
				}
				unseen_number = 0;
				if (!Constants.release) {
					Log.d("On-the-go", "updateListData -- Zero voicemail Reset Unseen number to " + unseen_number);
				}
				isCheckedAll = true;
				return IMAP_ZERO_MESSAGE;
			} else { // mail exists
				// Only a first page resets the counters. Later pages keep adding to unseen_number
				// and continue from checkedEfaxNumber.
				if (index == 0) {
					unseen_number = 0;
					checkedEfaxNumber = -1;
					isCheckedAll = false;
					if (!Constants.release) {
						Log.d("On-the-go", "updateListData -- Reset Unseen number to " + unseen_number);
					}
					
				}
				int startIndex;
				int reachBy;
				int size = 0;
				
				//Saving to Preference
				putStringVMCount = "VM_COUNT";
				SharedPreferences.Editor s_editor = sp.edit();
				
				// Clear all keys inside the SharedPreferences if the loadlistdata is first time
				if(index == 0){
					s_editor.clear();
					s_editor.commit();					
				}
				
				//Save the total number of VM in the SharedPreferences
				s_editor.putInt(putStringVMCount, totalVoicemailCount);
				s_editor.commit();
				
				// Loop to save each VM information
				int unCheckedSize = checkedEfaxNumber + 1;
				startIndex = unCheckedSize;				
				reachBy = totalVoicemailCount - 1;
				
				for (int i = startIndex; i < totalVoicemailCount; i++) {
					
					if (!Constants.release) {
						Log.d("On-the-go", "Saving Voicemail Index = " + i);
					}
					
					email = bundle.GetEmail(i);
					systemtime = new SYSTEMTIME();
					email.get_LocalDate(systemtime);
					
					// The last bundle index marks the end before the skip tests below, so
					// isCheckedAll also turns true when the final mails are skipped.
					if (i >= reachBy) {
						checkedEfaxNumber = totalVoicemailCount;
						isCheckedAll = true;
						if (!Constants.release) {
							Log.d("On-the-go", "--------Adding eFax reach the END!");
						}
					}
					// Only the first attachment is used for the row: its name, size and file.
					int mailNumAttach = imap.GetMailNumAttach(email);
					if (!Constants.release) {
						Log.d("On-the-go", "id: " + i + " attach: " + mailNumAttach);
					}
					
					// skip mails without attachment
					if (mailNumAttach == 0) {
						continue;
					}
					
					String fileName = imap.getMailAttachFilename(email, 0);
					if (!Constants.release) {
						Log.d("On-the-go", "id: " + i + " attachname: " + fileName);
					}
					
					// only store pdf,jpeg / jpg,tiff / tif file format
					if(fileName.contains(".pdf") || fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".tif") || fileName.contains(".tiff")){
						// get file size and convert from byte to kB
						int fileSize = (int) Math.round((double) imap.GetMailAttachSize(email, 0) / 1000);
						
						// get sender address
						String sender_temp = email.fromAddress();
						// Keeps the part before the first "@", so "user@host" gives "user".
						String sender = sender_temp.split("@")[0];
						
						// update unseen number
						if (imap.GetMailFlag(email, "SEEN") == 0) {
							unseen_number++;
							if (!Constants.release) {
								Log.d("On-the-go", "updateListData -- Unseen mail found - " + unseen_number);
							}
						}
						
						//get month
						int intMonth = systemtime.getWMonth();
						// SYSTEMTIME months run from 1 to 12, so month - 1 indexes monthWord.
						String month = monthWord.get(intMonth - 1);
						
						//get day
						String day = Integer.toString(systemtime.getWDay());
						
						//get year
						int currentYear = Calendar.getInstance().get(Calendar.YEAR);
						int intYear = systemtime.getWYear();
						String year = "";
						// The year is shown only when it differs from the current year, as the
						// third and fourth digits of a four-digit year; otherwise year stays ""
						// and the date ends with a space.
						if(currentYear != intYear){
							// abbreviate year, because we only display year which is different from this year
							year = Integer.toString(intYear).substring(2, 4);
						}
						
						//get minutes
						int intMinute = systemtime.getWMinute();
						String minute = Integer.toString(intMinute);
						// Hours and minutes are padded to two digits, so hour 9 and minute 5 give
						// "09:05".
						if(intMinute < 10){
							minute = "0" + minute;
						}
						
						//get hour
						int intHour = systemtime.getWHour();
						String hour = Integer.toString(intHour);
						if(intHour < 10){
							hour = "0" + hour;
						}
						
						// The text after "from" becomes the displayed sender: the subject "Fax
						// from 12345" splits into "Fax " and " 12345", which trims to "12345". A
						// subject without "from" gives one piece, and that mail is skipped.
						String[] temp_extractTitle = email.subject().split("from");
						
						if(temp_extractTitle.length <= 1){
							if (!Constants.release) {
								Log.d("On-the-go", "Extracted Title not match the correct format, skip this mail");
							}
							continue;
						}
						
						String extractTitle = temp_extractTitle[1].trim();
						if (!Constants.release) {
							Log.d("On-the-go", "extractTitle = " + extractTitle);
						}
						
						// size counts the rows added by this call only, not across pages.
						size++;
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("voicemailSender", extractTitle);
						// "---" tells getView there is no from-field, so it falls back to the
						// sender number.
						map.put("voicemailFromField", "---");
						map.put("voicemailAddress", sender);
						map.put("voicemailSize", fileSize + "kB");
						map.put("voicemailDate", day + " " + month + " " + year);
						
						map.put("voicemailTime", hour + ":" + minute);
						// Stores the raw SEEN flag, so 0 marks an unseen row. The adapter, the
						// download task and the offline cache all test for "0".
						map.put("voicemailUnseen", imap.GetMailFlag(email, "SEEN"));
						map.put("voicemailFileName", attachmentFileName(imap.getMailAttachFilename(email, 0)));
						// Every later action finds the mail again by this UID, through FetchSingle
						// or Copy.
						map.put("voicemailUid", email.GetImapUid());
						
						// Keyed by bundle index i, not by row position, so keys can have gaps
						// where mails were skipped. cacheKeyForUid therefore searches the cache by
						// UID.
						putStringName = "VM" + i;
						// map.toString() gives "{key=value, key=value}", the text that cachedValue
						// parses back.
						putStringFull = map.toString();
						if (!Constants.release) {
							Log.d("On-the-go", "Entry Full = " + putStringFull);
						}
						
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(putStringName, putStringFull);
						// The unseen count is rewritten with each row, so the cached count always
						// matches the rows cached so far.
						editor.putInt(putStringUnseen, unseen_number);
						editor.commit();
						
						list.add(map);
						
						if (!Constants.release) {
							Log.d("On-the-go", "--------checking: i=" + i + "  reachBy:" + reachBy);
						}
						
						// A full page records i as the last index checked, so the next page starts
						// at i + 1, then stops the loop.
						if (size >= eachLoadingAmount) {
							loadingPartialIndex++;
							checkedEfaxNumber = i;
							if (!Constants.release) {
								Log.d("On-the-go", "--------Adding eFax not yet reach the end");
							}
							if (i >= reachBy) {
								checkedEfaxNumber = totalVoicemailCount;
								isCheckedAll = true;
								if (!Constants.release) {
									Log.d("On-the-go", "--------Adding eFax reach the END!");
								}
							}
							break;
						}
						
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "id: " + i + " attachname not match return");
						}
					}
				} // for loop
				// A call that adds no rows, on any page, returns IMAP_ZERO_MESSAGE and ends
				// paging.
				if (size == 0) {
					isCheckedAll = true;
					
					return IMAP_ZERO_MESSAGE;
				}
				// The quota is read over a second, JavaMail connection after the rows are built;
				// -1 hides the percentage.
				efaxUsage = mailBoxPercentage(host_1, host_2, dataStorage);
				
			} // if loop
			
			return IMAP_LOAD_LIST_SUCCESS;
		} // if loop
	}

	/**
	 * Rebuilds list from the cache written by updateListData, reading keys VM0 to VM(VM_COUNT - 1)
	 * and skipping keys that don't exist. With no cache, VM_COUNT defaults to -1 and nothing is
	 * added; isCheckedAll is set because there is no server to page through.
	 */
	private void loadListOffline() {
		int totalVM = sp.getInt("VM_COUNT", -1);
		if (!Constants.release) {
			Log.d("On-the-go", "Total VM = " + totalVM);
		}
		
		isCheckedAll = true;
		
		for (int i = 0; i < totalVM; i++) {
			
			// Key VALUE in String format and combine them together before putting into Map
			putStringName = "VM" + i;
			
			
			//Getting the VM Details and setting them into HashMap and finally putting into Map
			String fullVMString = sp.getString(putStringName, null);
			
			if (fullVMString != null) {
				if (!Constants.release) {
					Log.d("On-the-go", fullVMString);
				}
		
				// Each cached entry is the toString() of a map built in updateListData, such as
				// "{voicemailSender=X, voicemailAddress=Y, ...}", whose keys come in no fixed
				// order; cachedValue finds each value by its key.
				String sender = cachedValue(fullVMString, "voicemailSender");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM Sender = " + sender);
				}
				
				String address = cachedValue(fullVMString, "voicemailAddress");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM address = " + address);
				}
				
				String uid = cachedValue(fullVMString, "voicemailUid");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM UID = " + uid);
				}
				
				String date = cachedValue(fullVMString, "voicemailDate");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM Date = " + date);
				}
				
				String fileName = cachedValue(fullVMString, "voicemailFileName");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM filename = " + fileName);
				}
				
				String time = cachedValue(fullVMString, "voicemailTime");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM time = " + time);
				}
				
				String fromField = cachedValue(fullVMString, "voicemailFromField");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM fromField = " + fromField);
				}
				
				String size = cachedValue(fullVMString, "voicemailSize");
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM size = " + size);
				}
				
				String unseen = cachedValue(fullVMString, "voicemailUnseen");
				// The flag is a single digit, "0" or "1".
				unseen = unseen.substring(0, 1);
				if (!Constants.release) {
					Log.d("On-the-go", "Current VM unseen = " + unseen);
				}
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("voicemailSender", sender);
				map.put("voicemailFromField", fromField);
				map.put("voicemailAddress", address);
				map.put("voicemailSize", size);
				map.put("voicemailDate", date);
				map.put("voicemailTime", time);
				map.put("voicemailUnseen", unseen);
				map.put("voicemailFileName", fileName);
				// The tasks cast voicemailUid to Integer, so the cached text must be parsed back.
				// All other values stay strings, including the unseen flag.
				map.put("voicemailUid", Integer.parseInt(uid));
				list.add(map);
			}
			
		}
		
	}

	/**
	 * The value of key in a cached entry, the toString() of a row's map: "{key=value, key=value}".
	 * The trash box reads its cached entries with it too.
	 */
	static String cachedValue(String entry, String key) {
		// Splits only at ", " followed by "voicemail", so a comma inside a value, such as the
		// sender "A, B", stays in that value. For example, "{voicemailSize=12kB, voicemailUid=7}"
		// with key "voicemailUid" returns "7"; a key that isn't there returns "".
		for (String field : entry.substring(1, entry.length() - 1).split(", (?=voicemail)")) {
			if (field.startsWith(key + "=")) {
				return field.substring(key.length() + 1);
			}
		}
		return "";
	}

	/**
	 * The cache key ("VM" plus the bundle index) of the entry cached in sp whose UID matches, or
	 * null. The trash box finds its cached entries with it too.
	 */
	static String cacheKeyForUid(SharedPreferences sp, Object uid) {
		// Scans VM0 to VM(VM_COUNT - 1) and compares the cached UID text with String.valueOf(uid),
		// so an Integer 7 and a String "7" both match "7".
		int total = sp.getInt("VM_COUNT", -1);
		for (int i = 0; i < total; i++) {
			String entry = sp.getString("VM" + i, null);
			if (entry != null && cachedValue(entry, "voicemailUid").equals(String.valueOf(uid))) {
				return "VM" + i;
			}
		}
		return null;
	}

	/**
	 * First-load task started by onResume. It checks connectivity, calls the profile API and loads
	 * the first page. Every failure except an empty folder falls back to the cached list and the
	 * cached unseen count.
	 */
	public class voicemailLoginAsyncTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadListDialog();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// With no connection, or with connection status 2 while the allow-3G setting is "NO",
			// the task stops before any server call.
			if (!AppUtil.hasDataConnection(EfaxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else if (AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO")) {
				return NOT_ALLOW_3G_DATA;
			} else {
				// A 6012 profile response stops the load; any other response goes on to the first
				// page.
				int response = HttpEfaxAPIUtil.callAPIGetEfaxUserProfile(dataStorage, EfaxActivity.this);
				if(response == 6012){
					return 6012;
				}else{
					return updateListData(0);
				}
				
			}
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (!Constants.release) {
				Log.d("On-the-go", "Result = " + result);
			}
			super.onPostExecute(result);
			// Each failure branch clears list, rebuilds it from the cache, points listData at it
			// and restores unseen_number from VM_UNSEEN, because updateListData may already have
			// reset it to 0.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				dismissLoadListDialog();
				showDialog(NO_INTERNET_CONNECTION);
				if (list != null) {
					list.clear();
				}
				
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				dismissLoadListDialog();
				showDialog(NOT_ALLOW_3G_DATA);
				if (list != null) {
					list.clear();
				}
				
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)) {
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				if (list != null) {
					list.clear();
				}
				
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(6012)) {
				dataStorage.setEfaxAllowToSendFax("false");
				dismissLoadListDialog();
				showDialog(6012);
				if (list != null) {
					list.clear();
				}
				
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_LOGIN);
				if (list != null) {
					list.clear();
				}
				
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_ZERO_MESSAGE) || result.equals(IMAP_ZERO_BUNDLE)) {
				dismissLoadListDialog();
				showDialog(IMAP_ZERO_MESSAGE);
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
			} else { //success
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
			}
		}

	}
	
	/**
	 * Deletes a row's mail outright (Deleted flag, then Expunge, with no copy to Trash) and
	 * removes its downloaded attachment. Unlike the other tasks it unlocks, connects and logs in
	 * on every run.
	 */
	public class deleteVoicemailAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		String deleteFileName = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDeleteDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			
			if (!AppUtil.hasDataConnection(EfaxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else if (AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO")) {
				return NOT_ALLOW_3G_DATA;
			} else {
				int index = params[0];
				if (!Constants.release) {
					Log.d("On-the-go", "Deleting Voicemail Index = " + index);
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());
				}
				
				DeviceName = SmartLineService.getDeviceName().substring(0, 6);
				if (!Constants.release) {
					Log.d("On-the-go", "Device Name: " + DeviceName);
				}
				
				// if unlock IMAP fail
				if ( !imap.UnlockComponent( "CHILKAT_UNLOCK_CODE_PLACEHOLDER" ) ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);
					}
					return IMAP_FAIL_TRIAL;
				}
				
				// try to connect host 1
				imap.put_ConnectTimeout(connectServerTimeout);
				if( !imap.Connect( host_1 ) ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
					}
					
					// if host_1 == host_2, no try again, just return exception
					if (host_1.equals(host_2)) {
						return IMAP_FAIL_CONNECT_SERVER;
					}
					if( !imap.Connect( host_2 ) ) {
						outStr += imap.lastErrorText() + "\n";
						if (!Constants.release) {
							Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
						}
						return IMAP_FAIL_CONNECT_SERVER;
					}
				} 
				
				// try to login
				if ( !imap.Login(username, password) ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);
					}
					return IMAP_FAIL_LOGIN;
				}
				
				if( !imap.SelectMailbox("fax_in") ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);
					}
					return IMAP_FAIL_SELECT_INBOX;
				}
				
				// params[0] is a position in listData; the UID stored in that row picks the mail
				// on the server.
				int uid = (Integer) listData.get( index ).get( "voicemailUid" );
				
				email = imap.FetchSingle(uid, true);

				deleteFileName = attachmentFileName(imap.getMailAttachFilename(email, 0));
				
				// Expunge removes only mails already flagged Deleted, so the flag must be set
				// first; either failure returns IMAP_DELETE_FAIL.
				boolean flagSet = imap.SetMailFlag(email, "Deleted", 1);
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_SET_FLAG = " + flagSet);
				}
				
				if (!flagSet) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_SET_FLAG = " + outStr);
					}
					return IMAP_DELETE_FAIL;
				}
				
				// Success set the email to be deleted, now do expunge
				boolean expunged = imap.Expunge();
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_EXPUNGE = " + expunged);
				}
				if (!expunged) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_EXPUNGE = " + outStr);
					}
					return IMAP_DELETE_FAIL;
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "DELETE = " + deleteFileName);
				}
				// The local copy is removed only when the mail gave a usable attachment name.
				if (deleteFileName != null && !deleteFileName.equals("") ) {
					File directory = new File( filesDir + VOICEMAIL_PATH );
					
					File file = new File( directory, deleteFileName);
					if ( file.exists() ) {
						file.delete();
					}
				}
				
				// Refreshes the quota figure for the panel text after the mail is gone.
				efaxUsage = mailBoxPercentage(host_1, host_2, dataStorage);
				
				return IMAP_DELETE_SUCCESS;
			}
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)) {
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if (result.equals(IMAP_DELETE_FAIL)) {
				showDialog(IMAP_DELETE_FAIL);
			} else {
				/*
				 * 1) reload the eFax list from the beginning
				 * 2) update UI - listData to be the updated list
				 * 3) Reset currentSelect position
				 */
				updateListData(0);
				listData = list;
				updateList();
				if (!Constants.release) {
					Log.d("On-the-go", "DeleteVoicemail Post -- current unseen mail is " + unseen_number);
				}
				panel_text.setText(getPanelText(unseen_number));
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}

	}
	
	
	/**
	 * Moves a row's mail to the "Trash" folder. It copies the mail there, then removes the
	 * original from fax_in with the Deleted flag and Expunge, deletes the cached attachment and
	 * reloads the first page.
	 */
	public class MoveEfaxToTrashAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		String deleteFileName = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDeleteDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			
			if (!AppUtil.hasDataConnection(EfaxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else if (AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO")) {
				return NOT_ALLOW_3G_DATA;
			} else {
				// params[0] is a position in listData, as the delete confirmation passes
				// currentSelect.
				int index = params[0];
				if (!Constants.release) {
					Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - eFax Index = " + index);
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - Is IMAP Logged in? " + imap.IsLoggedIn());
				}
				// As in updateListData, a session that is logged in is used as it is.
				if (!imap.IsLoggedIn()) {
				// if unlock IMAP fail
				if ( !imap.UnlockComponent( "CHILKAT_UNLOCK_CODE_PLACEHOLDER" ) ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_TRIAL = " + outStr);
					}
					return IMAP_FAIL_TRIAL;
				} else { // if unlock IMAP success
						// try to connect host 1
						imap.put_ConnectTimeout(connectServerTimeout);
						if( !imap.Connect( host_1 ) ) {				
							outStr += imap.lastErrorText() + "\n";
							if (!Constants.release) {
								Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
							}
							// if host_1 == host_2, no try again, just return exception
							if (host_1.equals(host_2)) {
								return IMAP_FAIL_CONNECT_SERVER;
							} else { // else, try again at host_2
								if( !imap.Connect( host_2 ) ) {
									outStr += imap.lastErrorText() + "\n";
									if (!Constants.release) {
										Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
									}
									return IMAP_FAIL_CONNECT_SERVER;
								} // if connect host_2 success
							}
						} 
					// If connect host_1 or host_2 success, then go to login
					// try to login
					if ( !imap.Login(username, password) ) {
						outStr += imap.lastErrorText() + "\n";
						if (!Constants.release) {
							Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_LOGIN = " + outStr);
						}
						return IMAP_FAIL_LOGIN;
					}
				}
				}
				
				if( !imap.SelectMailbox("fax_in") ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_SELECT_INBOX = " + outStr);
					}
					return IMAP_FAIL_SELECT_INBOX;
				}
				
				// copy to the Trash folder of the same email account
				int uid = (Integer) listData.get( index ).get( "voicemailUid" );
				
				// IMAP_DELETE_FAIL also means MOVE fail
				if( !imap.Copy(uid, true, "Trash") ){
					if (!Constants.release) {
						Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - Copy email fail = " + outStr);
					}
					return IMAP_DELETE_FAIL;
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "MoveEfaxToTrashAsyncTask - Copy email success, continue delete mail");
				}
				
				// Fetched again by UID to learn the attachment name and to set the Deleted flag on
				// it.
				email = imap.FetchSingle(uid, true);

				deleteFileName = attachmentFileName(imap.getMailAttachFilename(email, 0));
				
				boolean flagSet = imap.SetMailFlag(email, "Deleted", 1);
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_SET_FLAG = " + flagSet);
				}
				
				if (!flagSet) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_SET_FLAG = " + outStr);
					}
					return IMAP_DELETE_FAIL;
				}
				
				// Success set the email to be deleted, now do expunge
				boolean expunged = imap.Expunge();
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_EXPUNGE = " + expunged);
				}
				if (!expunged) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_EXPUNGE = " + outStr);
					}
					return IMAP_DELETE_FAIL;
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "DELETE = " + deleteFileName);
				}
				if (deleteFileName != null && !deleteFileName.equals("") ) {
					File directory = new File( filesDir + VOICEMAIL_PATH );
					
					File file = new File( directory, deleteFileName);
					if ( file.exists() ) {
						file.delete();
					}
				}
				
				// The list is reloaded here, off the UI thread, since it talks to the server.
				updateListData(0);
				return IMAP_DELETE_SUCCESS;
			}
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)) {
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if (result.equals(IMAP_DELETE_FAIL)) {
				showDialog(IMAP_DELETE_FAIL);
			} else {
				/*
				 * 1) reload the eFax list from the beginning
				 * 2) update UI - listData to be the updated list
				 * 3) Reset currentSelect position
				 */
				listData = list;
				updateList();
				if (!Constants.release) {
					Log.d("On-the-go", "DeleteVoicemail Post -- current unseen mail is " + unseen_number);
				}
				panel_text.setText(getPanelText(unseen_number));
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Downloads the first attachment of one row into the Faxmail folder and opens it. The task
	 * builds its own progress dialog; running is cleared by the Cancel button or by onCancelled,
	 * and it gates both the save and the follow-up in onPostExecute.
	 */
	public class voicemailDownloadAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		 private volatile boolean running = true;
		 String downloadFileName = null;
		 String downloadFileName_temp = null;
		 int downloadIndex = -1;
		
		public voicemailDownloadAsyncTask() {
			// The dialog can't be dismissed by touch or back, so Cancel is the only way out while
			// the download runs.
			mDownloadDialog = new ProgressDialog(EfaxActivity.this);
	        mDownloadDialog.setCancelable(false);
           	mDownloadDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
           	mDownloadDialog.setMessage( getString( R.string.efax_download_inprogress) );
           	mDownloadDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			// Cancelling also disconnects the shared session, so the next task logs in
        			// again.
        			voicemailDownloadAsyncTask.this.cancel(true);
        			imap.Disconnect();
        			running = false;
        			onCancelled();
        		}	
        	});
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDownloadDialog.show();
		}
		
		@Override 
		protected void onCancelled() 
		{ 
			super.onCancelled();

			if (!Constants.release) {
				Log.d("On-the-go", "======Download cancel======");
			}
			running = false; 
		} 

		@Override
		protected Integer doInBackground(Integer... params) {
			
			if (!AppUtil.hasDataConnection(EfaxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else if (AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO")) {
				return NOT_ALLOW_3G_DATA;
			} else {
				int index = params[0];
				// Kept for onPostExecute, which marks this row seen after the download.
				downloadIndex = index;
				if (!Constants.release) {
					Log.d("On-the-go", "Downloading Voicemail Index = " + index);
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "Is IMAP Logged in? " + imap.IsLoggedIn());
				}
				
				DeviceName = SmartLineService.getDeviceName().substring(0, 6);
				if (!Constants.release) {
					Log.d("On-the-go", "Device Name: " + DeviceName);
				}
				
				// As in updateListData, a session that is logged in is used as it is.
				if (!imap.IsLoggedIn()) {
				boolean unlocked = imap.UnlockComponent( "CHILKAT_UNLOCK_CODE_PLACEHOLDER" );
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_TRIAL = " + unlocked);
				}
				
				// if unlock IMAP fail
				if ( !unlocked ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);
					}
					return IMAP_FAIL_TRIAL;
				} else { // if unlock IMAP success
					// try to connect host 1
					imap.put_ConnectTimeout( connectServerTimeout );
					// If connection fail, then try to connect host_2
					if( !imap.Connect( host_1 ) ) {
						outStr += imap.lastErrorText() + "\n";
						if (!Constants.release) {Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);}
						// if host_1 == host_2, no try again, just return exception
						if (host_1.equals(host_2)) {
							return IMAP_FAIL_CONNECT_SERVER;
						} else { // else, try again at host_2
							if( !imap.Connect( host_2 ) ) {
								outStr += imap.lastErrorText() + "\n";
								if (!Constants.release) {Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);}
								return IMAP_FAIL_CONNECT_SERVER;
							}
						}
					} 
					// If connect host_1 or host_2 success, then go to login
					// try to login
					boolean loggedIn = imap.Login(username, password);
					if (!Constants.release) {Log.d("On-the-go", "IMAP_LOGIN = " + loggedIn);}
					if ( !loggedIn ) {
						outStr += imap.lastErrorText() + "\n";
						if (!Constants.release) {Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);}
						return IMAP_FAIL_LOGIN;
					}
				}
				}
				
				if( !imap.SelectMailbox("fax_in") ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);
					}
					return IMAP_FAIL_SELECT_INBOX;
				}
				
				int uid = (Integer) listData.get( index ).get( "voicemailUid" );
				
				if (!Constants.release) {
					Log.d("On-the-go", "Ready to fetch email");
				}
				
				email = imap.FetchSingle(uid, true);
				if (!Constants.release) {
					Log.d("On-the-go", "Fetching email");
				}
				
				// If the fetch returns null, nothing is saved but the result is still
				// IMAP_LOAD_LIST_SUCCESS. onPostExecute then reports DOWNLOAD_FAIL because
				// downloadFileName stays null.
				if (email != null && running == true) {
					// Posted before the save: once the mail is fetched, Cancel is disabled and the
					// message switches to the completed text.
					runOnUiThread(changeMessage);
					
					File directory = new File( filesDir + VOICEMAIL_PATH );
					
					if (!Constants.release) {
						Log.d("On-the-go", "Downloading FileName = " + imap.getMailAttachFilename(email, 0));
					}
					if (!Constants.release) {
						Log.d("On-the-go", "Downloading Directory = " + directory.getAbsolutePath());
					}
					
					// The shortened name is set on the attachment before saving, so the saved file
					// has the name that the tap handler, forward and delete look for.
					downloadFileName = attachmentFileName(imap.getMailAttachFilename(email, 0));
					email.SetAttachmentFilename(0, downloadFileName);
					email.SaveAttachedFile(0, directory.getAbsolutePath());
				}

				return IMAP_LOAD_LIST_SUCCESS;
			}
			
		}
		
		
		/**
		 * Touches the dialog's buttons and text, which must happen on the UI thread, so
		 * doInBackground posts it with runOnUiThread.
		 */
		private Runnable changeMessage = new Runnable() {
			@Override
			public void run() {
				//set cancel button to disappear
				mDownloadDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(false);
				mDownloadDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
				
				mDownloadDialog.setMessage(getString(R.string.efax_download_complete));
			}
		};
	
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDownloadDialog();
			// Any result other than success drops the session.
			if(!result.equals(IMAP_LOAD_LIST_SUCCESS)) {
				imap.Disconnect();
			}
			
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION_DOWNLOAD);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				showDialog(NOT_ALLOW_3G_DATA_DOWNLOAD);
				updateList();
				if (!Constants.release) {
					Log.d("On-the-go", "Current unseen number = " + unseen_number);
				}
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)) {
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else {
				// Skipped after a cancel, so nothing is marked seen and no viewer opens.
				if (running == true) {
					if (!Constants.release) {
						Log.d("On-the-go", "Is Running");
					}
					
					listData = list;
					panel_text.setText(getPanelText(unseen_number));
					String unseenIndicator = listData.get( downloadIndex ).get("voicemailUnseen").toString();
					if (!Constants.release) {
						Log.d("On-the-go", "Current Select mail is " + unseenIndicator);
					}
					// An unseen row is marked seen in the row map, in unseen_number and in the
					// cache, and the panel count drops by one.
					if (unseenIndicator.equalsIgnoreCase("0")) {
						// Current Select mail is unseen, need to update
						if (!Constants.release) {
							Log.d("On-the-go", "Current Select mail is unseen");
						}

						listData.get( downloadIndex ).put("voicemailUnseen", "1");
						
						unseen_number = unseen_number - 1;
						
						panel_text.setText(getPanelText(unseen_number));
						mAdapter.notifyDataSetChanged();
						
						// The cache key is found by UID, because keys follow bundle indexes, not
						// row positions. The cached text is then edited in place, replacing
						// "voicemailUnseen=0" with "voicemailUnseen=1".
						putStringName = cacheKeyForUid(sp, listData.get( downloadIndex ).get("voicemailUid"));
						String fullVMString = putStringName == null ? null : sp.getString(putStringName, null);
						if (fullVMString != null) {
							if (!Constants.release) {
								Log.d("On-the-go", "fullVMString = " + fullVMString);
							}
							String modifiedFullVMString = null;
							if(fullVMString.contains("voicemailUnseen=0")){
								if (!Constants.release) {
									Log.d("On-the-go", "fullVMString has VoicemailUnseen = 0");
								}
								modifiedFullVMString = fullVMString.replace("voicemailUnseen=0", "voicemailUnseen=1");
								if (!Constants.release) {
									Log.d("On-the-go", "Modified fullVMString = " + modifiedFullVMString);
								}
								
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(putStringName, modifiedFullVMString);
								editor.putInt(putStringUnseen, unseen_number);
								editor.commit();
							}
						}
						
					}
					
					File directory = new File( filesDir + VOICEMAIL_PATH);
					
					// open the file
					if ( downloadFileName == null ) {
						showDialog(DOWNLOAD_FAIL);
						return;
					}
					File file = new File( directory, downloadFileName);
					if ( !file.exists() ) {
						showDialog(DOWNLOAD_FAIL);
						return;
					}
					
					if (!Constants.release) {
						Log.d("On-the-go", "----------Start to View Image");
					}
					displayFile( file );
					
				}
				
			} 
			
		}

	}

	/**
	 * Binds listData rows to ifmc_voicemail_row views and adds a trailing Load More row while
	 * isCheckedAll is false.
	 */
	public class VoicemailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

	    public VoicemailListAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }

	    // One extra "Load More..." row while not all eFaxes have been checked
	    public int getCount() {

	    	// For example, 15 loaded rows with more mail left give 16, and position 15 becomes the
	    	// Load More row.
	    	if (isCheckedAll) {
	    		return listData.size();
	    	} else {
	    		return listData.size() + 1;
	    	}
	        
	    }

	    public Object getItem(int position) {
	        return listData.get(position);
	    }
	    
	    public long getItemId(int position) {
	        return 0;
	    }

	    // Make a view to hold each row.
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	    	EfaxActivity.VoicemailListAdapter.ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to reinflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.ifmc_voicemail_row, null);

	            // Creates a ViewHolder and store references to the children views
	            // we want to bind data to.
	            holder = new EfaxActivity.VoicemailListAdapter.ViewHolder();
	            holder.voicemail_unseen_indi = (ImageView) convertView.findViewById(R.id.voicemail_row_unread_indi);
	            holder.voicemail_sender = (TextView) convertView.findViewById(R.id.voicemail_row_name);
	            holder.voicemail_address = (TextView) convertView.findViewById(R.id.voicemail_row_number);
	            holder.voicemail_size = (TextView) convertView.findViewById(R.id.voicemail_row_file_size);
	            holder.voicemail_date = (TextView) convertView.findViewById(R.id.voicemail_row_date);
	            holder.voicemail_time = (TextView) convertView.findViewById(R.id.voicemail_row_time);
	            

	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextView
	            // and the ImageView.
	        	holder = (EfaxActivity.VoicemailListAdapter.ViewHolder) convertView.getTag();
	        }
	        
	        // Binding the trailing row starts the next page by itself, so scrolling it into view
	        // loads more. loadMoreListData ignores calls while a load is still running.
	        if (position == listData.size() && !isCheckedAll) {
	            holder.voicemail_sender.setText("Load More...");
	            holder.voicemail_address.setVisibility(View.GONE);
	            holder.voicemail_size.setVisibility(View.GONE);
	            holder.voicemail_date.setVisibility(View.INVISIBLE);
	            holder.voicemail_time.setVisibility(View.INVISIBLE);
	            holder.voicemail_unseen_indi.setVisibility(View.GONE);
	            
	            if (!Constants.release) {
	            	Log.d("On-the-go", "I SEE LOAD MORE!!!");
	            }
	            
	            loadMoreListData();
	            
	            return convertView;
	        } else {
	            holder.voicemail_address.setVisibility(View.VISIBLE);
	            holder.voicemail_size.setVisibility(View.VISIBLE);
	            holder.voicemail_date.setVisibility(View.VISIBLE);
	            holder.voicemail_time.setVisibility(View.VISIBLE);
	            holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
	            String contactName = null;
	            String organization = null;
	            
	            number = (String) listData.get( position ).get( "voicemailSender" );
	            fromField = (String) listData.get( position ).get( "voicemailFromField" );
	            // A sender found in the local contacts shows the contact name; otherwise the
	            // from-field, or the sender number when the from-field is "---", and the
	            // organization line is hidden.
	            contactName = ContactUtilBridge.getInstance().getLocalDisplayName(EfaxActivity.this, number);
	            
	            if(contactName == null){
	            	if(fromField == null || fromField.equals("---")){
	            		contactName = number;
	            	} else {
	            		contactName = fromField;
	            	}
	            	holder.voicemail_address.setVisibility(View.GONE);
	            } else {
	            	ContentResolver content = getContentResolver();
	            	ContactUtilBridge contactUtil = ContactUtilBridge.getInstance();
	            	String contactId = contactUtil.getLocalContactID(EfaxActivity.this, number);
	                
	                // Reads the first organization row of the matched contact. When none exists,
	                // the second line is hidden.
	                Cursor orgCur = content.query(ContactsContract.Data.CONTENT_URI, new String[]{
	                      ContactsContract.Data._ID, 
	                      ContactsContract.Data.IS_PRIMARY, 
	                      ContactsContract.CommonDataKinds.Organization.COMPANY,
	                      ContactsContract.CommonDataKinds.Organization.TITLE,
	                      ContactsContract.CommonDataKinds.Organization.DEPARTMENT
	                  }, ContactsContract.Data.CONTACT_ID + "=? AND "
	                      + ContactsContract.Data.MIMETYPE + "='"
	                      + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
	                  new String[]{String.valueOf(contactId)}, null);
	                if(orgCur != null && orgCur.moveToFirst())  {
	                  String company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
	                  String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
	                  String department = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
	                  
	                  // Non-blank title, department and company are joined in that order with ",
	                  // ", so T, D and C give "T, D, C"; blanks are left out.
	                  if(title != null && !StringUtils.isBlank(title.trim())){
	                	  organization = title.trim();
	                  }
	                  
	                  if(department != null && !StringUtils.isBlank(department.trim())){
	                	  if(organization == null){
	                		  organization = department.trim();
	                	  } else {
	                		  organization = organization + ", " + department.trim();
	                	  }
	                  }
	                  
	                  if(company != null && !StringUtils.isBlank(company.trim())){
	                	  if(organization == null){
	                		  organization = company.trim();
	                	  } else {
	                		  organization = organization + ", " + company.trim();
	                	  }
	                  }
	                } else {
	            		holder.voicemail_address.setVisibility(View.GONE);
	                }
	                if(orgCur != null){
	                	orgCur.close();
	                }
	            }
	            
	            

	            holder.voicemail_sender.setText(contactName);
	            // organization stays null when there is no contact or no organization data, which
	            // leaves the hidden second line empty.
	            holder.voicemail_address.setText(organization);
	            holder.voicemail_size.setText(listData.get( position ).get( "voicemailSize" ).toString());
	            holder.voicemail_date.setText((String) listData.get( position ).get( "voicemailDate" ));
	            
	            holder.voicemail_time.setText((String) listData.get( position ).get( "voicemailTime" ));
	            
	            String unseenIndicator = listData.get( position ).get("voicemailUnseen").toString();
	            // The selected row gets a dark blue background and the play icon. Other rows show
	            // the unseen icon only when their flag text is "0".
	            if ( position == currentSelect ) { //while selecting any row, change the background color
	                convertView.setBackgroundColor(Color.parseColor("#000099"));
	                holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
	                holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_efax_play);
	            } else { // while not selecting any row, update the value, clear any color
	            	convertView.setBackgroundColor(Color.TRANSPARENT);
	            	
	            	if(unseenIndicator.equals("0")){
	            		holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
	            		holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_unseen);
	            		
	            	} else {
	            		holder.voicemail_unseen_indi.setVisibility(View.INVISIBLE);
	            	}
	            	
	            }
	        }
	        
	        return convertView;
	    	
	    }		

	    class ViewHolder {
	        TextView voicemail_sender;
	        TextView voicemail_address;
	        TextView voicemail_size;
	        TextView voicemail_date;
	        TextView voicemail_time;
	        ImageView voicemail_unseen_indi;
	    }
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared IMAP session with the activity.
		imap.Disconnect();
	}

	@Override
	protected void onPause() {
		// Dropping the session and the selection on pause means the next task logs in again and
		// the item menus start hidden.
		imap.Disconnect();
		currentSelect = -1;
		mAdapter.notifyDataSetChanged();
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		String fromActivity = getIntent().getStringExtra("from");
		// The list reloads only when opened from "MSGOPT" or after the trash box changed
		// something; any other resume just refreshes the panel text.
		if ((fromActivity != null && fromActivity.equalsIgnoreCase("MSGOPT")) || needRefresh) {
			if (!Constants.release) {
				Log.d("On-the-go", "Enter this page from: " + fromActivity.toString());
			}
			// Clearing "from" stops later resumes of the same intent from reloading again.
			getIntent().putExtra("from", "");
			needRefresh = false;
			// Without a host or a username there is nothing to connect to, so a blocking dialog
			// closes the activity.
			if (host.equals("NA") || host.equals("") || username.equals("NA") || username.equals("")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Host or Username is Not Available");
				}
				showDialog(VM_NOT_AVAILABLE);
			} else {
				if (!Constants.release) {
					Log.d("On-the-go", "Start voicemailLoginAsyncTask()");
				}
				new voicemailLoginAsyncTask().execute();
			}
		} else {
			panel_text.setText(getPanelText(unseen_number));
		}
	}
	
	/**
	 * Attaches the adapter again, which rebuilds the rows from listData, and installs the click
	 * handler. A tap at position listData.size() (the Load More row) loads more; a first tap on a
	 * row selects it, and a second tap on the selected row opens its attachment, downloading it
	 * first when it is not in the Faxmail folder.
	 */
	private void updateList() {
		
		if (!Constants.release) {
			Log.d("On-the-go", "Running UpdateList");
		}
		
		listView.setAdapter( mAdapter );
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!Constants.release) {
					Log.d("On-the-go", "Selected position = " + position);
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "Every time clicked Current unseen number = " + unseen_number);
				}
				
				if (position == listData.size()) {
					loadMoreListData();	
					
				} else {
					if (currentSelect != position) {
						if (!Constants.release) {
							Log.d("On-the-go", "First click on position : " + position);
						}
						currentSelect = position;
						mAdapter.notifyDataSetChanged();
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "Clicked twice on same position on " + currentSelect);
						}
						String selectedItemFileName = (String) listData.get( currentSelect ).get( "voicemailFileName" );
						
						if (!Constants.release) {
							Log.d("On-the-go", "selectedItemFileName = " + selectedItemFileName);
						}
						//SHOULD PERFORM CHECKING BEFORE ENTERING ASYNC TASK, IF NOT EXIST, ENTER ASYNCTASK
						
						if (selectedItemFileName != null && !selectedItemFileName.equals("") && !selectedItemFileName.equals("null")) {
							File directory = new File( filesDir + VOICEMAIL_PATH);
							
							File file = new File( directory, attachmentFileName(selectedItemFileName));
							
							if ( file.exists() ) {
								if (!Constants.release) {
									Log.d("On-the-go", "File Already Exist");
								}
								
								if (!Constants.release) {
									Log.d("On-the-go", "----------Start to View Image");
								}
								displayFile( file );
							} else {
								if (!Constants.release) {
									Log.d("On-the-go", "File is not Exist");
								}
								new voicemailDownloadAsyncTask().execute(currentSelect);
							}
						}
						
					}
				}
				

			}
		});

	}

	/**
	 * Loads the next page on a worker thread, unless one is running or the connection rules forbid
	 * it.
	 */
	public void loadMoreListData() {
		if (isAddingListData) {
			//Don't boot another update because I am updating...
			if (!Constants.release) {
				Log.d("On-the-go", "Pressing the last item - but I am updating...");
			}
		} else {
			if (!AppUtil.hasDataConnection(this)) {
    			showDialog(NO_INTERNET_CONNECTION);
    		} else if (AppUtil.getDataConnectionStatus(this) == 2 && dataStorage.getAllow3GClient().equals("NO")) {
    			showDialog(NOT_ALLOW_3G_DATA);
    		} else {
    			if (!Constants.release) {
    				Log.d("On-the-go", "Pressing the last item - update! Partial Index" + loadingPartialIndex);
    			}
    			
    			final Toast toast = Toast.makeText(this, "Please wait...", 500);
    			toast.show();
    			isAddingListData = true;
    			new Thread(new Runnable() {
    				public void run() {
    					
    					// The worker calls updateListData with loadingPartialIndex, so the rows
    					// are appended to list. After a first load listData is the same object as
    					// list, so notifyDataSetChanged shows the new rows.
    					updateListData(loadingPartialIndex);
    			
    				EfaxActivity.this.runOnUiThread(new Runnable() {
    					public void run() {
    						mAdapter.notifyDataSetChanged();
    						panel_text.setText(getPanelText(unseen_number));
    						toast.setText("New items loaded");
    		    			toast.show();
    		    			
    						// Cleared on the UI thread only after the adapter has been refreshed,
    						// so a rebind of the Load More row in between starts no second load.
    						isAddingListData = false;
    					}
    				});
    			}
    			}).start();
    		}
		}
		
		
	}

	public void displayFile( File file ) {
		// 1. get file extension
		if (!Constants.release) {
			Log.d("On-the-go", "Opening file: " + file.getAbsolutePath());
		}
		// The type is the text after the last "." of the path, matched without case: "x.TIF" gives
		// "TIF", which opens as image/tiff.
		String[] tempString = file.getAbsolutePath().split("\\.");
		String fileName = tempString[tempString.length - 1];
		
		if (!Constants.release) {
			Log.d("On-the-go", "File Type: " + fileName);
		}
		// 2. pass file to a viewer matching its type
		Intent intent = new Intent( Intent.ACTION_VIEW );
		// The viewer is another app: it gets a content URI of the app's FileProvider and the right
		// to read it (a file URI would throw FileUriExposedException).
		Uri uri = FileProvider.getUriForFile( this, "com.obmemex.mobile.hktsmartline.fileProvider", file );
		intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
		
		if ( fileName.equalsIgnoreCase( "pdf" ) ) {
			intent.setDataAndType( uri, "application/pdf" );
		} else if ( fileName.equalsIgnoreCase( "jpeg" ) || fileName.equalsIgnoreCase( "jpg" ) ) {
			intent.setDataAndType( uri, "image/jpeg" );
		} else if ( fileName.equalsIgnoreCase( "tiff" ) || fileName.equalsIgnoreCase( "tif" ) ) {
			intent.setDataAndType( uri, "image/tiff" );
		} else {
			//fails
			showDialog(FILE_TYPE_NOT_SUPPORTED);
			return;
		} 
		
		try {
			startActivity( intent );
		} catch ( ActivityNotFoundException e ) {
			if (!Constants.release) {
				Log.i("On-the-go", "ActivityNotFoundException");
			}
			showDialog(FILE_TYPE_NOT_SUPPORTED);
		}
	}
	
	/**
	 * For example, 3 unseen mails at 12.5% usage give "Fax mail (3) - 12.5%"; while efaxUsage is
	 * -1 the text is just "Fax mail (3)".
	 */
	private String getPanelText(int number) {
		String text = "Fax mail";
		text = text + " (" + number + ")";
		
		text = efaxUsage < 0 ? text : text + " - " + efaxUsage + "%";
		
		return text;
	}
	
	/**
	 * Takes milliseconds: 125000 gives 125 seconds, integer division gives 2 minutes and 5 seconds
	 * remain, and padding yields "02:05".
	 */
	private String modifySecToMinSec(int lastSec) {
		int seconds = lastSec / 1000;
		int minutes = Math.round(seconds / 60);		
		long leftSec = Math.round(seconds % 60);
		
		String mins = Integer.toString(minutes);
		String secs = Long.toString(leftSec);
		
		mins = mins.length() < 2 ? "0"+mins : mins;
		secs = secs.length() < 2 ? "0"+secs : secs;
		
		return mins + ":" + secs;
	}
	
	public String DeviceName;

	/**
	 * Items are added in a fixed order (View, Delete, Forward, View contact, Send Fax), which
	 * onPrepareOptionsMenu addresses as indexes 0 to 4; changing the order means changing both
	 * methods.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("View").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				// Same as a second tap on the selected row: it opens the cached file, or downloads
				// it first.
				String selectedItemFileName = (String) listData.get( currentSelect ).get( "voicemailFileName" );
				if (!Constants.release) {
					Log.d("On-the-go", "selectedItemFileName = " + selectedItemFileName);
				}
				//SHOULD PERFORM CHECKING BEFORE ENTERING ASYNC TASK, IF NOT EXIST, ENTER ASYNCTASK
				
				if (selectedItemFileName == null || selectedItemFileName.equals("")|| selectedItemFileName.equals("null")) {
					//NEED NO ACTION
				} else {
					File directory = new File( filesDir + VOICEMAIL_PATH);
					File file = new File( directory, attachmentFileName(selectedItemFileName));
					
					if ( file.exists() ) {
						if (!Constants.release) {
							Log.d("On-the-go", "File Already Exist");
						}
						
						if (!Constants.release) {
							Log.d("On-the-go", "----------Start to View Image");
						}
						displayFile( file );
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "File is not Exist");
						}
						new voicemailDownloadAsyncTask().execute(currentSelect);
					}
				}
				return false;
			}
		});
		
		menu.add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Asks for confirmation; Yes moves the selected mail to Trash instead of deleting
				// it.
				showDialog(IMAP_DELETE);
				return false;
			}
		});
		
		menu.add("Forward").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A UID of -1 is not offered for forwarding; any other UID opens the address
				// prompt.
				int uid = (Integer) listData.get( currentSelect ).get( "voicemailUid" );
				if (uid != -1) {
					showEnterEmailAlert(uid).show();
				}
				
				return false;
			}
		});
		
		menu.add("View contact").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String number = (String) listData.get( currentSelect ).get( "voicemailSender" );
				// Senders containing "Private" have no number to look up, so nothing opens.
				if (number.contains("Private")) {
					return false;
				}
				
				String contactID = ContactUtilBridge.getInstance().getLocalContactID(EfaxActivity.this, number);
				if (!Constants.release) {
					Log.d("On-the-go", "Voicemail view contact---contactId is " + contactID);
				}
				String lookupKey = null;
				
				// An unknown number opens RecentsPersonalActivity to add it; a known one opens its
				// contact details. Both use request code 1001, which onActivityResult handles.
				if (contactID == null) { // 1. Means no existing contact
					//show "add as new contact" or "add to existing contact" dialog
					Intent intent = new Intent(EfaxActivity.this, RecentsPersonalActivity.class);

					intent.putExtra("number", number);
					intent.putExtra("from", "VM");
					startActivityForResult(intent, 1001);
				} else {
					lookupKey = ContactUtilBridge.getInstance().getLocalContactLookupkey(EfaxActivity.this, number);
					
					if (!Constants.release) {
						Log.d("On-the-go", "Voicemail view contact---lookupKey is " + lookupKey);
					}
					
					currentContactId = Long.parseLong(contactID);
					currentLookupKey = lookupKey;
					
					Intent intent = new Intent( EfaxActivity.this, VoicemailContactDetailsActivity.class );
	   				intent.putExtra("CONTACT_CONTACT_ID", currentContactId);
	   				intent.putExtra("CONTACT_LOOKUP_KEY", currentLookupKey);
	   		   		startActivityForResult( intent, 1001 );
				}
				
				return false;
			}
		});
		
		menu.add("Send Fax").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent( EfaxActivity.this, EfaxSendActivity.class );
				intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivity( intent );
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
   public boolean onPrepareOptionsMenu(Menu menu) {
	   if (!Constants.release) {
		   Log.d("On-the-go", "PrepareMenu: " + currentSelect);
	   }
	   // Without a selection, only Send Fax can appear, and only when sending is allowed.
	   // Otherwise false is returned and no menu is shown.
	   if (currentSelect == -1) {
		   //no item is selected, disable all item-specific menus
		   menu.getItem(0).setVisible(false);
		   menu.getItem(1).setVisible(false);
		   menu.getItem(2).setVisible(false);
		   menu.getItem(3).setVisible(false);
		 //if Allow to send fax value is true
		   if(dataStorage.getEfaxAllowToSendFax().equalsIgnoreCase("true")){
			   menu.getItem(4).setVisible(true);	     
		   } else {
			   menu.getItem(4).setVisible(false);
			   return false;
		   }
	   } else {
		   String sender = (String) listData.get( currentSelect ).get( "voicemailSender" );

		   // A "Private" sender hides View contact, matching that item's own check.
		   if (sender != null && sender.contains("Private")) {
			   //disable view contact
			   menu.getItem(0).setVisible(true);
			   menu.getItem(1).setVisible(true);
			   menu.getItem(2).setVisible(true);
			   menu.getItem(3).setVisible(false);
		   } else {
			   //enable all
			   menu.getItem(0).setVisible(true);
			   menu.getItem(1).setVisible(true);
			   menu.getItem(2).setVisible(true);
			   menu.getItem(3).setVisible(true);
		   }
	   }
	   return super.onPrepareOptionsMenu(menu); 
   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from the contact screens: a number chosen there is passed back to the caller with
		// MessagingOptionActivity.VM_CALL, and this screen closes. An OK without data also closes
		// it.
		if(requestCode == 1001 && resultCode == RESULT_OK){
			if(data == null){
				finish();
				return;
			}
	   		String dataString = data.getStringExtra("CONTACT_RESULT_NUMBER");
	   		if (!Constants.release) {
		   		Log.d("On-the-go", "result data String = " + dataString);
	   		}
	   		Intent backData = new Intent();
	   		backData.putExtra("number", dataString);
	  		setResult(MessagingOptionActivity.VM_CALL, backData);
			finish();	
		} else if(requestCode == TO_TRASHBOX && resultCode == RESULT_OK) {
			// The trash box changed the mailbox, so the next onResume reloads the list.
			needRefresh = true;
		}
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back closes the screen and Menu opens the options menu. Other keys return false,
		// unhandled, without calling super.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			
			return true;
		} else if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			openOptionsMenu();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the builder, not a shown dialog, so callers call show(). The field is prefilled with
	 * the last address forwarded to, and OK accepts any text that contains "@".
	 */
	public AlertDialog.Builder showEnterEmailAlert(final int emailUid) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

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
		  
		  InputMethodManager imm = (InputMethodManager)EfaxActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		  
		  // Text without "@" reopens the prompt through IMAP_FORWARD_INVALID_EMAIL instead of
		  // starting the task.
		  if(!value.contains("@")){
			  showDialog(IMAP_FORWARD_INVALID_EMAIL);
			  return;
		  } else {
			  // The UID and the address become params[0] and params[1] of the forward task.
			  new ForwardEmailAsyncTask().execute(emailUid, value);
		  }
		  
		}
		});

		alert.setNegativeButton(R.string.common_cancel, null);
		String emailAddress = dataStorage.getEfaxLastUseForwardEmail();
		
		input.setText(emailAddress);
		
		return alert;
	}
	
	/**
	 * Get the mailbox usage percentage from the IMAP quota by using JavaMail library
	 * 
	 * @param host1
	 * @param host2
	 * @param dataStorage
	 * @return percentage; it will return -1 when any connection error happened
	 */
	public static double mailBoxPercentage(String host1, String host2, DataManipulate dataStorage){
		// The JavaMail session uses the JVM system properties, so no IMAP settings are set here.
		Properties properties = System.getProperties();

		String userName = dataStorage.getEfaxEmail();
		String userPass = dataStorage.getEfaxEmailPw();
		
		Store store = null;
		try{
			Session session = Session.getInstance(properties, null);
		    store = session.getStore("imap");
		    // A failed connect throws and ends in -1. host2 is tried only when the store is not an
		    // IMAPStore.
		    store.connect(host1, userName, userPass);
		    if (!IMAPStore.class.isInstance(store)) {
		    	store.connect(host2, userName, userPass);
			    if (!IMAPStore.class.isInstance(store)) {
		    		return -1;
		    	}
		    }
			
			IMAPStore imapStore = (IMAPStore) store;
			// Only the quota of "INBOX" is read, even though the list itself comes from "fax_in".
			Quota[] quotas = imapStore.getQuota("INBOX");
			
			for(Quota quota : quotas){
				if (!Constants.release) {
					Log.d("On-the-go", String.format("quotaRoot:'%s'", quota.quotaRoot));
				}
				for(Quota.Resource r : quota.resources){
					if (!Constants.release) {
						Log.d("On-the-go", String.format("name:'%s', limit:'%s', usage:'%s'", 
									 r.name, r.limit, r.usage));
					}
					// sanity check
					if(r.limit < r.usage){
						continue;
					}
					// For example, usage 512 with limit 2048 gives 25.0.
					double percent = ((double)r.usage * 100)/(double)r.limit;
					if (!Constants.release) {
						Log.d("On-the-go", "percent: " + percent);
					}
					// round to 1 decimal place
					percent = ((double) Math.round(percent * 10)/10);
					
					if (!Constants.release) {
						Log.d("On-the-go", "percent: " + percent);
					}
					return percent;
				}
				
			}		
		}catch(Exception e){
			//return invalid result because of server issue
			return -1;
		} finally {
			// Closes the store in both the success and failure paths; an error while closing is
			// ignored and the result is kept.
			if (store != null && store.isConnected()) {
				try {
					store.close();
				} catch (Exception e) {
					// the quota result does not depend on a clean close
				}
			}
		}	

		// Reached when there is no quota, or when every resource had usage above its limit.
		return -1;
	}

		
	/**
	 * Forwards a mail's attachment, subject and body by SMTP to an address the user typed. It logs
	 * in over IMAP if needed, reuses or saves the attachment in the Faxmail folder, sends through
	 * host_1 and remembers the address for the next prompt.
	 */
	public class ForwardEmailAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			
			File file = null;
			boolean isHTML = false;
			String subject = "";
			String body = "";
			
			if (!AppUtil.hasDataConnection(EfaxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else if (AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO")) {
				return NOT_ALLOW_3G_DATA;
			} else {
				// params[0] is the mail's UID, not a list position; params[1] is the target
				// address.
				int index = (Integer) params[0];
				String toEmail = (String) params[1];
				if (!Constants.release) {
					Log.d("On-the-go", "==============Param Length: " + params.length);
				}
				if (!Constants.release) {
					Log.d("On-the-go", "==============Forwarding email uid: " + index);
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "==============Forwarding email address: " + toEmail);
				}
				
				
				// As in updateListData, a session that is logged in is used as it is.
				if (!imap.IsLoggedIn()) {
				boolean unlocked = imap.UnlockComponent( "CHILKAT_UNLOCK_CODE_PLACEHOLDER" );
				if (!Constants.release) {
					Log.d("On-the-go", "IMAP_TRIAL = " + unlocked);
				}
				
				// if unlock IMAP fail
				if ( !unlocked ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);
					}
					return IMAP_FAIL_TRIAL;
				} else { // if unlock IMAP success
						// try to connect host 1
						imap.put_ConnectTimeout(connectServerTimeout);
						if( !imap.Connect( host_1 ) ) {				
							outStr += imap.lastErrorText() + "\n";
							if (!Constants.release) {
								Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
							}
							// if host_1 == host_2, no try again, just return exception
							if (host_1.equals(host_2)) {
								return IMAP_FAIL_CONNECT_SERVER;
							} else { // else, try again at host_2
								if( !imap.Connect( host_2 ) ) {
									outStr += imap.lastErrorText() + "\n";
									if (!Constants.release) {
										Log.d("On-the-go", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
									}
									return IMAP_FAIL_CONNECT_SERVER;
								} // if connect host_2 success
							}
						} 
					// If connect host_1 or host_2 success, then go to login
					// try to login
					boolean loggedIn = imap.Login(username, password);
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_LOGIN = " + loggedIn);
					}
					if ( !loggedIn ) {
						outStr += imap.lastErrorText() + "\n";
						if (!Constants.release) {
							Log.d("On-the-go", "IMAP_FAIL_LOGIN = " + outStr);
						}
						return IMAP_FAIL_LOGIN;
					}
				}
				}
				
				if( !imap.SelectMailbox("fax_in") ) {
					outStr += imap.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_SELECT_INBOX = " + outStr);
					}
					return IMAP_FAIL_SELECT_INBOX;
				}
				
				if (!Constants.release) {
					Log.d("On-the-go", "Ready to fetch email");
				}
				
				// Fetched by UID, the value passed in by showEnterEmailAlert.
				email = imap.FetchSingle(index, true);
				if (!Constants.release) {
					Log.d("On-the-go", "Fetching email");
				}
				
				if (email != null) {					
					File directory = new File( filesDir + VOICEMAIL_PATH );
					file = new File(directory ,attachmentFileName(imap.getMailAttachFilename(email, 0)));
					if (!Constants.release) {
						Log.d("On-the-go", "Downloading FileName = " + imap.getMailAttachFilename(email, 0));
					}
					if (!Constants.release) {
						Log.d("On-the-go", "Downloading file = " + file.getAbsolutePath());
					}
					
					// An attachment already in the Faxmail folder is reused; only a missing one is
					// saved from the fetched mail.
					if(file.exists() == false){
						if (!Constants.release) {
							Log.d("On-the-go", "File NOT Exist, download");
						}
						String mailAttachFilename = attachmentFileName(imap.getMailAttachFilename(email, 0));
						email.SetAttachmentFilename(0, mailAttachFilename);
						email.SaveAttachedFile(0, directory.getAbsolutePath());
					}
					if (!Constants.release) {
						Log.d("On-the-go", "File Exist, skip download");
					}
					
					subject = email.subject();
					isHTML = email.HasHtmlBody();
					
					if(isHTML){
						body = email.getHtmlBody();
					} else {
						body = email.getPlainTextBody();
					}
					
					if (!Constants.release) {
						Log.d("On-the-go", "Email Subject = " + subject);
					}
					
					if (!Constants.release) {
						Log.d("On-the-go", "Email Body is HTML? = " + isHTML);
					}
					
					if (!Constants.release) {
						Log.d("On-the-go", "Email Body = " + body);
					}
				}
				
				// file is set only when the fetch returned a mail, so a null fetch ends as
				// IMAP_FORWARD_FAIL before any SMTP work.
				if (file == null) {
					return IMAP_FORWARD_FAIL;
				}
				////////////// Sending email/////////////////
				CkMailMan mailman = new CkMailMan();

			    boolean success;
			    
			    // The session above is logged in only once the unlock passed.
			    success = imap.IsLoggedIn() || imap.UnlockComponent( "CHILKAT_UNLOCK_CODE_PLACEHOLDER" ) ? true : false;
				if (!success) {
					outStr += mailman.lastErrorText() + "\n";
					if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FAIL_TRIAL = " + outStr);
					}
					return IMAP_FAIL_TRIAL;
				}

			    // SMTP goes to host_1 with the same credentials as the IMAP login; host_2 is not
			    // tried here.
			    mailman.put_SmtpHost(host_1);
			    mailman.put_SmtpUsername(username);
			    mailman.put_SmtpPassword(password);

			    CkEmail efax = new CkEmail();
			    // The new mail copies the subject with "Fwd: " in front, and keeps the body as
			    // HTML or plain text, matching the original.
			    efax.put_Subject("Fwd: " + subject);
			    efax.put_Body(body);
			    efax.put_From(username);
			    efax.AddTo("", toEmail);
			    
			    // Set email to be HTML or Plain
			    if(isHTML){
			    	efax.SetHtmlBody(body);
			    } else {
			    	efax.SetTextBody(body, "text/plain");
			    }
			    
			    // Attachment
			    String result = efax.addFileAttachment(file.getAbsolutePath());

			    if (!Constants.release) {
					Log.d("On-the-go", "Attach file success?: " + result);
				}
			    
			    success = mailman.SendEmail(efax);
			    if (success != true) {
			        outStr += mailman.lastErrorText() + "\n";
			        if (!Constants.release) {
						Log.d("On-the-go", "IMAP_FORWARD_FAIL = " + outStr);
					}
			        
			        return IMAP_FORWARD_FAIL;
			    }
			    
			    // A failed close is noted in outStr but still counts as a success, because the
			    // mail was already sent.
			    success = mailman.CloseSmtpConnection();
			    if (success != true) {
			        outStr += "Connection to SMTP server not closed cleanly.\n";
			       if (!Constants.release) {
						Log.d("On-the-go", "CloseSmtpConnection Fail = " + outStr);
					}
			    }

			    outStr += "Mail Sent!\n";
			    
			    if (!Constants.release) {
					Log.d("On-the-go", "IMAP_FORWARD_SUCCESS = " + outStr);
				}
			    
			    // Stored only after a successful send; showEnterEmailAlert prefills the field with
			    // it.
			    dataStorage.setEfaxLastUseForwardEmail(toEmail);

				return IMAP_FORWARD_SUCCESS;
			}
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissForwardDialog();
			
			// A missing connection shows the same failure text as a failed send; results with no
			// branch here show nothing.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(IMAP_FORWARD_NO_CONNECTION);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				showDialog(NOT_ALLOW_3G_DATA);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)) {
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if (result.equals(IMAP_FORWARD_FAIL)) {
				showDialog(IMAP_FORWARD_FAIL);
			}  else if (result.equals(IMAP_FORWARD_SUCCESS)) {
				showDialog(IMAP_FORWARD_SUCCESS);
			}
			
		}

	}

}
