/*
 * Lets the user pick a phone number from one of three sources in a single ExpandableListView: a
 * company directory, the device's personal contacts, or starred favorites. The company directory
 * is fetched either as JSON through PlatformAPI or as paged XML that is cached in private files
 * and parsed with SAX. Personal and favorite rows come from ContactsContract through an
 * AsyncQueryHandler feeding a cursor-tree adapter. A chosen number passes through chained
 * IDD-prefix prompts, which may rewrite the stored contact number, and is then returned to the
 * caller with setResult and finish. Several AsyncTasks check account and number rules before
 * dialling, and each reports its outcome as an integer that onCreateDialog turns into a dialog.
 * The static fields currentDisplayContact and IDDContactMode are shared by every handler and
 * decide which source and which click behaviour is active.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.service.CorporatePhoneBookHelper;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactCallLogModifier;
import com.obmemex.mobile.hktsmartline.util.HttpBroadworkAnywhere;
import com.obmemex.mobile.hktsmartline.util.HttpSimRingUtil;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.CompanyPhoneBookXMLContentHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements View.OnClickListener so the three source buttons, each with a text and an image
 * variant, can be routed to onClick below. All list behaviour depends on the static
 * currentDisplayContact, so its value survives from one instance of this activity to the next.
 */
public class IDDContactActivity extends Activity implements View.OnClickListener{

	/**
	 * Intent extra keys. Only CONTACT_DETAILS_RESULT_NUMBER and the two forward keys below are
	 * read or written in this class.
	 */
	public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
	public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
	/**
	 * Key under which selectedNumberForCall puts the chosen number in the result Intent handed
	 * back to the launching activity.
	 */
	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";
	
	/**
	 * If the launching Intent carries this extra, selectedNumberForCall also copies the value of
	 * the MODE extra below into the result.
	 */
	public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
	public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";
	
	// Contact mode set by the caller: "contactlist", "favorites" or "FavoritesDetail"
	public static String IDDContactMode = null;

	private static final String DISPLAY_CONTACT_FAVORITE = "DISPLAY_CONTACT_FAVORITE";
    private static final String DISPLAY_CONTACT_PERSONAL = "DISPLAY_CONTACT_PERSONAL";
    private static final String DISPLAY_CONTACT_COMPANY = "DISPLAY_CONTACT_COMPANY";
    /**
     * Static and compared by value in switch statements and equals calls; it starts as the company
     * source. Any value other than the three constants makes the child-click and text-watcher
     * switches do nothing.
     */
    public static  String currentDisplayContact = DISPLAY_CONTACT_COMPANY;
    
    public static String usingMobileNumber = "";
    
    /**
     * Static flag read in onResume: when it is false and the company source is showing,
     * changeToBWAnywhere runs on every resume.
     */
    public static boolean isSetupMode = false;
    
	private Cursor groupCursor;
	/**
	 * SimpleExpandableListAdapter rebuilt from companyPbGroupData and companyPbChildData each time
	 * the company list is redrawn; onGroupExpand reads its group count while the company source is
	 * shown.
	 */
	private ExpandableListAdapter companyPbAdapter;
	/**
	 * Cursor-tree adapter for personal or favorite contacts. Each list rebuild replaces it, and
	 * onDestroy detaches its cursor through changeCursor(null).
	 */
	private CursorTreeAdapter mAdapter;
	/**
	 * Recreated together with mAdapter and bound to it. MyExpandableListAdapter reaches this outer
	 * field to start its child queries, so the child queries always go to the handler of the
	 * newest adapter.
	 */
	private QueryHandler mQueryHandler;
	private EditText mSearchEdit;
	/**
	 * Used for the account-status check and the changeToBWAnywhere task; showProgressDialog keeps
	 * at most one of these on screen.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Spinner for the call-back and call-through tasks, managed separately so it does not clash
	 * with mProgressDialog.
	 */
	private ProgressDialog mCallBackDialog;
	private ProgressDialog mChangeToBWAnywhere;
	/**
	 * Created in onCreate and read by almost every method for stored settings such as the
	 * platform, the IDD status, the plan and the credentials; it is used before any null check.
	 */
	private DataManipulate dm = null;
	/**
	 * Index of Contacts._ID in CONTACTS_PROJECTION; getChildrenCursor reads the contact id from
	 * this column, so the projection order must keep _ID first.
	 */
	private static final int GROUP_ID_COLUMN_INDEX = 0;
	/**
	 * Columns for the group query of the personal and favorite lists: the id used to build child
	 * queries and the name bound to parent_label.
	 */
	private static final String[] CONTACTS_PROJECTION = new String[] {
        Contacts._ID, // 0
        Contacts.DISPLAY_NAME, // 1
    };
    
    /**
     * Columns for each contact's phone rows. bindChildView reads TYPE and LABEL and the
     * child-click handler reads NUMBER and _ID, all by column name.
     */
    private static final String[] PHONE_NUMBER_PROJECTION = new String[] {
        Phone._ID, // 0
        Phone.NUMBER, // 1
        Phone.TYPE, // 2
        Phone.LABEL, // 3
    };
	/**
	 * Tokens that let QueryHandler.onQueryComplete tell a group query from a child query; for
	 * child queries the cookie carries the group position.
	 */
	private static final int TOKEN_GROUP = 0;
	private static final int TOKEN_CHILD = 1;
	/**
	 * Result codes from 2001 up are used both as AsyncTask results and as showDialog ids, so they
	 * must stay distinct from the account-status dialog ids 1 to 13 that are handled in the same
	 * switch statements.
	 */
	private final int NO_INTERNET_CONNECTION = 2001;
	private final int CALL_THROUGH_SUCCESS = 2002;
	private final int CALL_THROUGH_FAIL = 2003;
	private final int CALL_THROUGH_NO_SIM = 2004;
	private final int CALL_THROUGH_EMPTY_TARGET = 2005;
	private final int CALL_THROUGH_NATIVE_INCALL = 2006;
	private final int CALL_THROUGH_CALL_BLOCK = 2007;
	private final int CALL_THROUGH_WHITE_LIST_BLOCK = 2008;
	private final int CALL_THROUGH_MOBILE_NOT_SET = 2009;
	private final int CALL_THROUGH_ROAMING_WARNING = 2010;
	private final int MOBILE_NUMBER_NO_VALID = 2011;
	private final int MOBILE_NUMBER_SET_FAIL = 2012;
	private final int MOBILE_NUMBER_SET_SUCCESS = 2013;
	private final int NOT_ALLOW_CALL_THRU = 2014;
	private final int NEED_SETUP_NUMBER = 2015;
	private final int CALL_BACK_SUCCESS = 2016;
	private final int CALL_BACK_FAIL = 2017;
	private final int CALL_BACK_NUMBER_INVALID = 2018;
	private final int IDD_MANAGEMENT_GET_FAIL = 2019;
	private final int IDD_MANAGEMENT_EXCEED_LIMIT = 2020;
	private final int IDD_STATUS_CALL_NOT_ALLOW = 2021;
	private final int CALL_NOT_ALLOW_IDD_PREFIX = 2022;
	/**
	 * One list view shared by all three sources; each switch of source replaces its adapter
	 * instead of creating a new view.
	 */
	private ExpandableListView expandListView = null;
	private String[] groupProjection = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY};
	/**
	 * Parallel to companyPbChildData: group i here and child list i there describe the same
	 * person. Both are replaced on every company redraw, so positions from an older adapter are
	 * not valid afterwards.
	 */
	private List<Map<String, String>> companyPbGroupData = new ArrayList<Map<String,String>>();
	/**
	 * Each child map holds one "xmlTagChildContent" string made of a label resource, a space and a
	 * value. The click handler splits on ": " to get the value, so dialling works only if the
	 * mobile and office label texts end with a colon.
	 */
	private List<List<Map<String, String>>> companyPbChildData =  new ArrayList<List<Map<String,String>>>();
	/**
	 * Parsed records from the cached XML file; it stays null until decodeCompanyPhoneBook
	 * finishes, and the text watcher takes null as the cue to decode the file first.
	 */
	private List<Map<String, Object>> companyPbList = null;
	/**
	 * Last Subscriber array from the JSON phonebook; the text watcher filters it locally instead
	 * of fetching again.
	 */
	private JSONArray metaCompanyPbList = null;
	/**
	 * Raw screen Y at ACTION_DOWN; each pull distance is measured from here, so a drag of 400 to
	 * 650 counts as 250 pixels.
	 */
	private int lastTouchDownY = 0;
	/**
	 * Pull distance in raw pixels at which the bar says release-to-refresh and at which lifting
	 * the finger starts a refresh.
	 */
	private final int pullDownLimit = 300;
	private RelativeLayout refreshIndiLayout = null;
	private TextView refreshIndiText = null;
	private boolean isScrollingToRefresh = false;//False for a move that considered as scrolling only for moving hitting the top of upward screen; True for a move that considered as scrolling to refresh
	/**
	 * True while a background directory fetch runs. It blocks new pull gestures and keeps the bar
	 * at the refreshing height if the finger lifts during a fetch.
	 */
	private boolean isRefreshing = false;
	/**
	 * The three STATE names select text in changeRefreshStateBarText and the three ACTION names
	 * below select a height in changeRefreshingStateBarHeight.
	 */
	private final String STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH";
	private final String STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH";
	private final String STATE_REFRESHING = "STATE_REFRESHING";
	private final String ACTION_PULLING = "PULLING";//Small Height
	private final String ACTION_HIDING = "HIDING";//Fixed 0 Height
	private final String ACTION_REFRESHING = "REFRESHING";//Fixed 49dp Height
	private int numOfPhoneNum = 0; // Count of numbers in temp_num
	private ArrayList<String> temp_num = new ArrayList<String>(); // Contact
																	// numbers in
																	// contact
																	// list
	private ArrayList<Long> temp_id = new ArrayList<Long>(); // Data ids of
																// the contact
																// numbers
	private long select_temp_id; // Data id of the number selected by user
	/**
	 * Filled in onCreate from the comma-separated prefix setting. Each entry must be non-empty,
	 * because an empty entry passes startsWith for every number and would send every click into
	 * the prompts.
	 */
	private ArrayList<String> iddPrefixes = null;// IddPrefixes
	/**
	 * Kept as fields so resetSearchBoxText can remove and re-add the very same watcher object.
	 */
	private TextWatcher textWatcher = null;
	private View.OnTouchListener expandListViewOnTouchListener = null;
	private List<Map<String, Object>> msCompanyPbList = null;
	private Map<String, Object> entry = null;

    // Results of changing to broadwork anywhere
    private final int CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS = 2024;
    /**
     * Result codes of ChangeToBWAnywhereAsyncTask, returned from doInBackground and passed on to
     * showDialog in its onPostExecute.
     */
    private final int MOBILE_NUMBER_NOT_HK_NUM = 2025;
    private final int MOBILE_NUMBER_BLOCKED = 2026;
    private final int MOBILE_NUMBER_GET_FROM_SIMRING_FAIL = 2027;
    private final int DISABLE_SIM_RING_FAIL = 2028;
    private final int SET_BW_ANYWHERE_FAIL = 2029;
    private final int ENABLE_BROADWORKS_ANYWHERE_FAIL = 2030;
    private final int DISABLE_BROADWORKS_ANYWHERE_FAIL = 2031;

    /**
     * Set by fetchContactInformation to the _ID of the last contact with a phone string equal to
     * the number; it keeps its old value when nothing matches.
     */
    public String FavID = null;

	/**
	 * MainLine holds the directory text built up across the recursive page calls. TotalRecord is
	 * assigned on the first page of each fetch, or while it is still null.
	 */
	String MainLine = "",TotalRecord = null;
	/**
	 * Parsed total of directory records. Zero means no total was seen, and then
	 * callAPIGetNewCompanyBook neither recurses nor writes a file.
	 */
	int IntTotalRecord = 0;
	public String FGNAME_OUT_OF_TOWN = "3";
	/**
	 * Sets up everything that does not depend on the source: the IDD prefix list, the refresh bar
	 * views, the list listeners and the search watcher. Loading a source is left to onResume,
	 * which runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		dm = new DataManipulate(this);
		iddPrefixes = new ArrayList<String>();
		// For a setting such as "a,b" the list gets the two entries "a" and "b". String.split
		// drops trailing empty pieces, but a leading or doubled comma would still add an empty
		// entry.
		String iddPrefixString = dm.getIddPrefix();
		if (iddPrefixString != null && !"".equals(iddPrefixString)) {
			if (!Constants.release) {
				Log.d("On-the-go", "iddPrefixString = " + iddPrefixString);
			}
			Collections.addAll(iddPrefixes, iddPrefixString.split(","));
		}

		// refreshIndiLayout and refreshIndiText initialisation
		refreshIndiLayout = (RelativeLayout) findViewById(R.id.idd_contact_refresh_indi_layout);
		// The refresh bar is a child of a LinearLayout, so its height changes below always use
		// LinearLayout.LayoutParams.
		refreshIndiText = (TextView) findViewById(R.id.idd_contact_refresh_indi_text);

		expandListView = (ExpandableListView) findViewById(R.id.idd_contact_expand_list);
		// Dials, returns or emails the tapped child row, depending on the active source. Returning
		// false in every path leaves the list's own click handling in place.
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (!Constants.release) {
					Log.d("On-the-go", "Child Clicked: " + groupPosition + " " + childPosition +" "+ id);
				}
				// A switch on a String compares with equals, so only the three source constants
				// reach a case.
				switch(currentDisplayContact) 
				{
				case DISPLAY_CONTACT_COMPANY:
					// Looks up the row by the same group and child indexes the adapter was built
					// from; this works only while companyPbChildData still matches the adapter on
					// screen.
					String getContent = companyPbChildData.get(groupPosition).get(childPosition).get("xmlTagChildContent");
					if (!Constants.release) {
						Log.d("On-the-go", "Select Content: " + getContent);
					}
					
					// Only mobile and office rows are dialled and email rows open a mail chooser.
					// Fax rows match neither test and do nothing.
					if (getContent.startsWith(getString(R.string.xmlPreTextMobileNum)) ||getContent.startsWith(getString(R.string.xmlPreTextOfficeNum)))
					{
						if (getContent.contains(": "))
						{
							// For a row "<label>: 12345678" the second split piece is "12345678";
							// a value that itself holds ": " would be cut at that point.
							String number = getContent.split(": ")[1];
							if (!Constants.release) {
								Log.d("On-the-go", "Child Clicked: " + number);
							}
							
							// Scans the first numOfPhoneNum remembered numbers for an exact string
							// match, so select_temp_id names the Data row that iddPrefixAlertAgree
							// may overwrite.
							for (int i = 0; i < numOfPhoneNum; i++)	
							{
								if (temp_num.get(i).equals(number))
								{ // User
									// selected,
									// get
									// Data._ID
									// for
									// updating
									// number
									// later
									select_temp_id = temp_id.get(i)
											.longValue();
									if (!Constants.release) {
										Log.d("On-the-go", "User Select ID = "
												+ select_temp_id);
									}
									break;
								}
							}
							// Numbers starting with "001" skip the prefix prompts. "0060" is
							// tested before the configured prefix list. The first configured
							// prefix that matches opens its prompt, whose answer gives the number.
							if (!number.startsWith("001")) 
							{
								if (number.startsWith("0060")) 
								{
									// check specialIDD case
									if (!Constants.release) {
										Log.d("On-the-go",
												"Checked and Found IDD Prefix = 0060");
									}
									iddPrefixAlertOne("0060",number);
									// The prompt chain finishes the selection later through its
									// dialog buttons, so the handler returns here without
									// returning a number.
									return false;
								} else 
								{
									for (String iddPrefix : iddPrefixes)
									{
										if (number.startsWith(iddPrefix))
										{
											if (!Constants.release) {
												Log.d("On-the-go",
														"Checked and Found IDD Prefix = "+iddPrefix);
												}
											iddPrefixAlertOne(iddPrefix,number);
											return false;
										}
									}
								}
							}
							// Reached when the number starts with "001" or matches no prefix; it
							// is returned unchanged.
							selectedNumberForCall(number);
						}
					}
					else if (getContent.startsWith(getString(R.string.xmlPreTextEmail)))
					{
						if (getContent.contains(": "))
						{
							// The address is the text after the first ": ", which is then passed
							// to the mail chooser.
							String emailAdr = getContent.split(": ")[1];
							if (!Constants.release) {
								Log.d("On-the-go", "Child Clicked: " + emailAdr);
							}
							
							selectSendEmailApp(emailAdr);
						}
					}
					break;
				case DISPLAY_CONTACT_PERSONAL:
				case DISPLAY_CONTACT_FAVORITE:
					// The adapter stored in the query handler is the same object as mAdapter, so
					// this cursor is the one for the visible personal or favorite list.
					Cursor cur = mQueryHandler.mAdapter.getChild(groupPosition,childPosition);
					final int phoneDataNumberColumnIndex = cur.getColumnIndex(Phone.NUMBER);
					final int phoneDataIdColumnIndex = cur.getColumnIndex(Phone._ID);
					String number = cur.getString(phoneDataNumberColumnIndex);
					String dataId = cur.getString(phoneDataIdColumnIndex);
					if (!Constants.release) {
						Log.d("On-the-go", "Child Clicked: " + number);
					}
					if (!Constants.release) {
						Log.d("On-the-go", "Child Clicked ID: " + dataId);
					}
					// The clicked phone row's own Data _ID is the default target for a later
					// rewrite; a match in temp_num can override it.
					select_temp_id = cur.getLong(phoneDataIdColumnIndex);
					
					for(int i = 0; i<numOfPhoneNum; i++)
					{
						if (temp_num.get(i).equals(number))
						{ // User selected, get Data._ID for updating number later
							select_temp_id = temp_id.get(i).longValue();
							if (!Constants.release) {
								Log.d("On-the-go", "User Select ID = "+ select_temp_id);
							}
							break;
						}
					}
					// Same prefix rules as the company branch: "001" skips them, "0060" is tested
					// first, then the configured list in order.
					if (!number.startsWith("001"))
					{
						if (number.startsWith("0060"))
						{ // check specialIDD case
							if (!Constants.release) {
								Log.d("On-the-go",
										"Checked and Found IDD Prefix = 0060");
							}
							iddPrefixAlertOne("0060", number);
							return false;
						} else 
						{
							for (String iddPrefix : iddPrefixes) 
							{
								if (number.startsWith(iddPrefix)) 
								{
									if (!Constants.release) {
										Log.d("On-the-go",
												"Checked and Found IDD Prefix = "
														+ iddPrefix);
									}
									iddPrefixAlertOne(iddPrefix, number);
									return false;
								}
							}
						}
					}
					// IDDContactMode must be set before a personal or favorite row is tapped,
					// because equals is called on it directly.
					if(IDDContactMode.equals("contactlist") || IDDContactMode.equals("favorites"))
					{
						selectedNumberForCall(number);
					}
					// Favorites-detail mode stars the contact that owns this number instead of
					// returning it. fetchContactInformation runs first so FavID refers to that
					// contact.
					if(IDDContactMode.equals("FavoritesDetail"))
					{
						fetchContactInformation(number);
						selectedFavoriteNumber(FavID,number);
					}

					
					break;
				}
				
				return false;
			}
		});
		
		// Long press offers deletion only in favorites mode; in other modes it returns false,
		// leaving the event unconsumed.
		expandListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Deleting is only offered in favorites mode
				if(IDDContactMode.equals("favorites"))
				{
					// Treats the id as a packed position and decodes from it whether a group or a
					// child was pressed, and at which indexes.
					if (parent instanceof ExpandableListView)
					{
						ExpandableListView expListView = (ExpandableListView) parent;
						long expandableListPosition = id;
						int type = ExpandableListView.getPackedPositionType(expandableListPosition);
						switch (type) {
							case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
								int groupPosition = ExpandableListView.getPackedPositionGroup(expandableListPosition);
								int childPosition = ExpandableListView.getPackedPositionChild(expandableListPosition);
								return onChildLongClick(expListView, view, groupPosition, childPosition, id);
							case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
								int groupPos = ExpandableListView.getPackedPositionGroup(expandableListPosition);
								return onGroupLongClick(expListView, view, groupPos, id);
							default:
								return false;
						}
					} else {
						// This listener is written only for an ExpandableListView parent; any
						// other parent raises IllegalStateException.
						throw new IllegalStateException("This listener can only be used with ExpandableListViews.");
					}
				}
				return false;
			}

			// Asks for confirmation and, on OK, passes the group position to delFavoriteNumber;
			// the child index is not used.
			public boolean onChildLongClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id)
			{
				if(!Constants.release)
					Log.d("On-the-go", "Checked"+ groupPosition + " " +childPosition);

                AlertDialog dlg = new AlertDialog.Builder(IDDContactActivity.this)
                        .setMessage(R.string.favorite_delete_prompt)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                delFavoriteNumber(groupPosition);
                            }
                        })
                        .setNegativeButton(R.string.common_no, null)
                        .create();
                dlg.show();
                // Returning false leaves the long press unconsumed even though a dialog is shown.
                return false;
			}
			
			// Same confirmation as a child long press, keyed by the group position alone.
			public boolean onGroupLongClick(ExpandableListView parent, View v, final int groupPosition,long id)
			{
                if(!Constants.release)
                    Log.d("On-the-go", "Checked"+ groupPosition);

                AlertDialog dlg = new AlertDialog.Builder(IDDContactActivity.this)
                        .setMessage(R.string.favorite_delete_prompt)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                delFavoriteNumber(groupPosition);
                            }
                        })
                        .setNegativeButton(R.string.common_no, null)
                        .create();
                dlg.show();
                return false;
			}
		});


		// Keeps only one group open: every other group is collapsed, then the opened group is
		// scrolled to the top.
		expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			public void onGroupExpand(int groupPosition)
			{
				// The company source and the cursor sources use different adapters, so the group
				// count must come from the adapter that is on screen.
				if(currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY))
				{
					int groupCount = companyPbAdapter.getGroupCount();
		            for (int i = 0; i < groupCount; i++) {
		                if (i != groupPosition) {
		                	expandListView.collapseGroup(i);
		                }
		            }
	            }
				else
	            {
		            int groupCount = mAdapter.getGroupCount();
		            for (int i = 0; i < groupCount; i++) {
		                if (i != groupPosition) {
		                	expandListView.collapseGroup(i);
		                }
		            }
	            }
				// Posted so the scroll runs after the list has laid out the newly expanded
				// children.
				expandListView.post(new Runnable() {
					@Override
					public void run() {
						// smoothScrollToPositionFromTop exists only from API 11; older devices
						// jump there with setSelectionFromTop.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							expandListView.smoothScrollToPositionFromTop(groupPosition, 0);
						} else {
							expandListView.setSelectionFromTop(groupPosition, 0);
						}
					}
				});
			}
		}
		
		);
		
		// The touch listener hides the keyboard on any touch and runs pull-to-refresh for the
		// company source.
		expandListView.setOnTouchListener(expandListViewOnTouchListenerSetup());
		
		mSearchEdit = (EditText) findViewById(R.id.SearchEdit);
		mSearchEdit.setText("");
		// The watcher is stored in textWatcher by textWatcherSetup, which lets resetSearchBoxText
		// remove and re-add the same object.
		mSearchEdit.addTextChangedListener(textWatcherSetup());

	}


	
    /**
     * Closes the cursors of this activity. The groupCursor close is synchronized on the cursor
     * object, and mAdapter.changeCursor(null) lets the adapter close its current group cursor.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (groupCursor != null) {
    		synchronized (groupCursor) {
    			if (!groupCursor.isClosed()) {
    				groupCursor.close();
    			}
    		}
    	}
    	
    	groupCursor = null;
	    
	    if (mAdapter != null) {
	        mAdapter.changeCursor(null);
	        mAdapter = null;
	    }
    } 
    
    /**
     * Clears the search box without firing the watcher, then refreshes the company directory when
     * it is the active source, which also covers returning from other screens.
     */
    @Override
	protected void onResume() {
		super.onResume();
		
		if (!Constants.release) {
			Log.d("On-the-go", "IDDContactActivity onResume");
		}
		
		// Must come before any list rebuild; resetSearchBoxText clears the text with the watcher
		// detached, so clearing does not start a filtered rebuild.
		resetSearchBoxText();
		
		displayClickedSelection(currentDisplayContact);
		
		if (currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY)) {
			// The JSON platform is queried through PlatformAPI from here; the XML path makes a
			// blocking HTTP call and therefore runs on a new thread.
			if ("metaswitch".equals(dm.getPlatform())) {
				callApiMsCorporatePhonebook(true);
			} else {
				// callAPIGetNewCompanyBook is synchronized, so this thread waits while a
				// pull-to-refresh fetch is still running instead of fetching at the same time.
				new Thread(new Runnable() {
					@Override
					public void run() {
						callAPIGetNewCompanyBook(1, 50);
					}
				}).start();
			}
			
			if(!Constants.release)
			{
				Log.d("On-the-go", "isSetupMode:"+isSetupMode);
			}
			
			// Outside setup mode each resume may start ChangeToBWAnywhereAsyncTask, which changes
			// server settings only when changeToBWAnywhere's own conditions hold.
			if(!isSetupMode)
			{
				changeToBWAnywhere();
			}

            // IDDContactMode must be non-null here because equals is called on it.
            if (IDDContactMode.equals("contactlist")) {
                if (!Constants.release) {
                    Log.d("On-the-go", "Contactlist ");
                }
                if (currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY)) {
                } else {
                    displayClickedSelection(DISPLAY_CONTACT_COMPANY);
                    updateDisplayCompanyContactList(companyPbList, null);
                    resetSearchBoxText();
                }
            }
		}
	}
    
	/**
	 * Can be called from background fetch threads because the text change is posted to the UI
	 * thread. An unknown state sets empty text.
	 */
	private void changeRefreshStateBarText(String typeOfAction) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String textToReplace = "";

				if (typeOfAction.equals(STATE_PULL_TO_REFRESH)) {
					textToReplace = getString(R.string.companypb_pull_to_refresh);
				} else if (typeOfAction.equals(STATE_RELEASE_TO_REFRESH)) {
					textToReplace = getString(R.string.companypb_release_to_refresh);
				} else if (typeOfAction.equals(STATE_REFRESHING)) {
					textToReplace = getString(R.string.companypb_refreshing);
				}

				refreshIndiText.setText(textToReplace);
			}
		});
	}

	/**
	 * Bar height per action: HIDING gives 0; PULLING gives the drag minus 150 pixels, never below
	 * 0 (a 230 pixel drag gives 80); REFRESHING gives a fixed 49dp, which is 98 pixels at a
	 * density of 2.0.
	 */
	private void changeRefreshingStateBarHeight(String currentAction, int touchLocationY) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The whole height change runs on the UI thread, so fetch threads may call this
				// directly.
				if (currentAction.equals(ACTION_HIDING)) {
					refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
				} else if (currentAction.equals(ACTION_PULLING)) {
					int newHeight = touchLocationY - 150;
					if (newHeight > 0) {
						refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
					} else {
						refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
					}
				} else if (currentAction.equals(ACTION_REFRESHING)) {
					// applyDimension turns 49dp into pixels for the current screen density.
					int newHeight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 49, getResources().getDisplayMetrics());
					refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
				}
			}
		});
	}

	/**
	 * Pull-to-refresh for the company list. Once the user has pulled past 150 pixels, move events
	 * are consumed so the list stops scrolling, and lifting the finger 300 pixels or more below
	 * the start starts a refresh.
	 */
	private View.OnTouchListener expandListViewOnTouchListenerSetup() {
		expandListViewOnTouchListener = new View.OnTouchListener () {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every touch and every source, before any early return.
				hideSoftKeyboard(IDDContactActivity.this);
				
				// Personal and favorite lists have no pull-to-refresh; false lets the list handle
				// the touch normally.
				if (!currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY)) {
					return false;
				}

				//Current top group is top visible? (The current company phonebook view is at the absolutely top?)
				if (expandListView.getFirstVisiblePosition() > 0) {
					return false;
				}

				// If the first item is not at the top the method has already returned, so the pull
				// logic runs only at the top of the list.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// A new gesture clears the armed flag so a flag left over from an earlier
						// scroll cannot arm this one.
						lastTouchDownY = (int) event.getRawY();
						isScrollingToRefresh = false;//Reset to avoid left over value from scrolling top
						break;
					case MotionEvent.ACTION_MOVE:
						// Distance moved since ACTION_DOWN; a negative value means an upward drag
						// and never arms the pull.
						int heightLength = (int) event.getRawY() - lastTouchDownY;

						// While a fetch runs, moves are ignored and the bar keeps the refreshing
						// height.
						if (isRefreshing) {//Ignore action if it's refreshing the data
							return false;
						}

						// Once armed, the flag stays set for the rest of the gesture even if the
						// finger moves back above 150 pixels.
						if (heightLength > 150) {//Considered as the user starts pulling to refresh action
							isScrollingToRefresh = true;
						}

						//Check if it's meant for pull to refresh
						if (heightLength < pullDownLimit) {
							// Example: with the finger down at 400 and now at 600 the distance is
							// 200, so the bar says pull-to-refresh and is 50 pixels high. At 750
							// the distance is 350, so the bar says release-to-refresh and is 200
							// pixels high.
							if (isScrollingToRefresh) {
								changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
								changeRefreshingStateBarHeight(ACTION_PULLING, heightLength);
								return true;
							}
						} else {
							if (isScrollingToRefresh) {
								changeRefreshStateBarText(STATE_RELEASE_TO_REFRESH);
								changeRefreshingStateBarHeight(ACTION_PULLING, heightLength);
								return true;
							}
						}
						break;
					// On release only the distance counts; the armed flag is not consulted, so any
					// drag of 300 pixels or more that began at the top starts a refresh.
					case MotionEvent.ACTION_UP:
						int touchHeightLength = (int) event.getRawY() - lastTouchDownY;

						// A short drag either leaves the bar at the refreshing height while a
						// fetch runs or hides it.
						if (touchHeightLength < pullDownLimit) {
							if (!Constants.release) {
								Log.d("On-the-go", " isRefreshing? " + isRefreshing);
							}
							if (isRefreshing) {//Just modify UI
								changeRefreshStateBarText(STATE_REFRESHING);
								changeRefreshingStateBarHeight(ACTION_REFRESHING, touchHeightLength);
							} else {//Just modify UI
								changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
								changeRefreshingStateBarHeight(ACTION_HIDING, touchHeightLength);
							}
						} else {//Start modify UI and refresh the data
							// Sets the text and the fixed height first, so the bar shows
							// refreshing before the fetch thread starts.
							changeRefreshStateBarText(STATE_REFRESHING);
							changeRefreshingStateBarHeight(ACTION_REFRESHING, touchHeightLength);
							// When a fetch is already running only the bar is updated and no
							// second thread is started.
							if (!isRefreshing) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The flag is set inside the new thread and cleared when
										// the fetch returns; the fetch itself hides the bar when
										// it ends.
										isRefreshing = true;
										if (!Constants.release) {
											Log.d("On-the-go", " isRefreshing set true");
										}

										if ("metaswitch".equals(dm.getPlatform())) {
											callApiMsCorporatePhonebook(true);
										} else {
											callAPIGetNewCompanyBook(1, 50);
										}

										isRefreshing = false;
										if (!Constants.release) {
											Log.d("On-the-go", " isRefreshing set false");
										}
									}
								}).start();
							}
						}

						isScrollingToRefresh = false;//Reset state
						break;
					default:
						break;
				}

				// Returning false lets ACTION_DOWN, ACTION_UP and unarmed moves reach the list so
				// taps and scrolls still work.
				return false;
			}
		};

		return expandListViewOnTouchListener;
	}

	/**
	 * Filters the active list on every text change. The favorites source has no case, so typing
	 * does not filter favorites.
	 */
	private TextWatcher textWatcherSetup() {
		textWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			// Reads the whole box text instead of using the changed range, so each call filters
			// from scratch.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editText = mSearchEdit.getText().toString();
				// Non-empty text filters and empty text rebuilds the full list; the personal
				// source does this with a new content query each time.
				switch(currentDisplayContact)
				{
				case DISPLAY_CONTACT_PERSONAL:
					if (!editText.equals("")) {
						updateDisplayPersonalContactList(editText);
					} else {
						updateDisplayPersonalContactList(null);
					}
					break;
				case DISPLAY_CONTACT_COMPANY:
					// On the JSON platform a search with no cached array fetches the list again
					// without the filter; otherwise the cached array is filtered locally.
					if ("metaswitch".equals(dm.getPlatform())) {
						if (!editText.equals("")) {
							if(metaCompanyPbList == null)	{
								callApiMsCorporatePhonebook(true);
							} else {
								updateMsDisplayCompanyContactList(metaCompanyPbList, editText);
							}
						} else {
							// Empty text with no parsed XML list decodes the cached file instead
							// of redrawing from the JSON array.
							if (companyPbList == null) {
								decodeCompanyPhoneBook(null);
							} else {
								updateMsDisplayCompanyContactList(metaCompanyPbList, null);
							}
						}
					} else {
						// On the XML path the first search decodes the cached file with the
						// filter; later ones filter the parsed list in memory.
						if (!editText.equals("")) {
							if (companyPbList == null) {
								decodeCompanyPhoneBook(editText);
							} else {
								updateDisplayCompanyContactList(companyPbList, editText);
							}
						} else {
							if (companyPbList == null) {
								decodeCompanyPhoneBook(null);
							} else {
								updateDisplayCompanyContactList(companyPbList, null);
							}
						}
					}
					break;
				}
			}
		};

		return textWatcher;
	}
	
	/**
	 * The order matters: the watcher is detached before the text is cleared and re-attached
	 * afterwards, so clearing never rebuilds a list.
	 */
	private void resetSearchBoxText() {
		mSearchEdit.removeTextChangedListener(textWatcher);
		mSearchEdit.setText("");
		mSearchEdit.addTextChangedListener(textWatcher);
	}
	
	
	
	
	  // fetching contact phone no and email
    public void fetchContactInformation(String number)
    {
        // Runs on the calling thread, which is the UI thread when reached from a click; it makes
        // one query for the contacts plus two for each contact.
        ContentResolver cr = getContentResolver();
        // Walks every contact, not only starred ones or ones with phones; each phone and email is
        // printed with System.out whatever the release flag is.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null);

      

        while (cur.moveToNext())
        {
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
           String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // The contact id is joined straight into the selection text to limit the phone rows to
            // this contact.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,null, null);
            
            while (pCur.moveToNext()) 
            {
               String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
               System.out.println("id=" + id + " name=" + name + " phoneNumber=" + phone);
                // Exact string match with no normalisation, so "1234 5678" does not match
                // "12345678". A later match overwrites an earlier one.
                if(number.equals(phone))
                {

                    FavID = id;
                }
            }

            pCur.close();

            // for view contact email-id details
            Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);

           // The email rows are only printed; nothing in this method uses them.
           while (emailCur.moveToNext()) 
           {
               String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

              System.out.println("id=" + id + " name=" + name + " email=" +email);
           }

           emailCur.close();
        }
        cur.close();
    }

	
	
	/**
	 * Builds a fresh adapter with no cursor, attaches it, and starts an asynchronous group query;
	 * the rows appear when QueryHandler hands the cursor to the adapter.
	 */
	private void updateDisplayPersonalContactList(String dataAddition) {
		mAdapter = new MyExpandableListAdapter(
        		this, R.layout.idd_contacts_list_parent, R.layout.idd_contacts_list_child, 
                new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.parent_label },
                new String[] { Phone.NUMBER }, new int[] { R.id.child_label }
        );
		expandListView.setAdapter(mAdapter);
		// The handler is created after setAdapter, so the adapter's child queries, which need a
		// group cursor first, always find the new handler.
		mQueryHandler = new QueryHandler(this, mAdapter);
        // Query for people
		if (dataAddition == null) {
        	// Only contacts with at least one phone number are listed, ordered by lower-cased
        	// display name, so case does not affect the order.
        	mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION,
        		Contacts.HAS_PHONE_NUMBER + "=1" ,null,"lower(" + Contacts.DISPLAY_NAME + ")");
		} else {
			// The search text is a bound argument wrapped in "%". A "%" or "_" typed by the user
			// still works as a LIKE wildcard; searching "an" matches "Anna" and "Dan".
			mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION,
	        		Contacts.DISPLAY_NAME + " LIKE ? AND " + Contacts.HAS_PHONE_NUMBER + " = 1",
	        		new String[]{"%" + dataAddition + "%"}, "lower(" + Contacts.DISPLAY_NAME + ")");
		}
	}
	
	/**
	 * Same as updateDisplayPersonalContactList but limited to starred contacts.
	 */
	private void updateDisplayPersonalFavoriteList(String dataAddition) {
		mAdapter = new MyExpandableListAdapter(
        		this, R.layout.idd_contacts_list_parent, R.layout.idd_contacts_list_child, 
                new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.parent_label },
                new String[] { Phone.NUMBER }, new int[] { R.id.child_label }
        );
		expandListView.setAdapter(mAdapter);
		
		mQueryHandler = new QueryHandler(this, mAdapter);
	  	// With a null filter every starred contact that has a phone number is listed.
	  	if (dataAddition == null) {
        	mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION,
        		Contacts.HAS_PHONE_NUMBER + "=1 AND " + Contacts.STARRED + "=1" ,null,"lower(" + Contacts.DISPLAY_NAME + ")");
	  	} else {
	  		mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION,
	        		Contacts.DISPLAY_NAME + " LIKE ? AND " + Contacts.HAS_PHONE_NUMBER + "=1 AND " + Contacts.STARRED + "=1",
	        		new String[]{"%" + dataAddition + "%"}, "lower(" + Contacts.DISPLAY_NAME + ")");
	  	}
	}
	
	/**
	 * ACTION_SENDTO with a mailto Uri lets the chooser offer only apps that handle mailto links.
	 */
	public void selectSendEmailApp(String emailAdr) {
		Uri uri = Uri.parse("mailto:" + emailAdr);   
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
		startActivity(Intent.createChooser(it, "Choose Email Client"));
	}

	/**
	 * Makes a new dialog only when none is showing, so nested callers share the spinner that is
	 * already up.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
			mProgressDialog = ProgressDialog.show(IDDContactActivity.this, null, "Loading...");
		}
	}
	
	/**
	 * Clears the field after dismissing so the next show builds a new dialog.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Checks in a fixed order: blocked number, a native call in progress, SIM ready, number
	 * mapping, IDD detection, whitelist, IDD prefix, IDD status and plan, then the private-call
	 * prefix. The first failure shows its dialog and returns without dialling.
	 */
	public void makeDirectNativeCall(String calledPartyAddress) {
		String iddPrefixFound = null;
		String withoutIDDNumber = null;
		String selectedNumber = calledPartyAddress;
		// Check whether the calling number is in the
		// Blocking List
		if (CallNumberProcess.isCallNumberBlocked(selectedNumber, IDDContactActivity.this)) {
			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - target number with Blocking number");
			}
			// Checked on the number as given, before mapping.
			showDialog(CALL_THROUGH_CALL_BLOCK);
			return;
		}

		// check inCall flag
		if (NetWorkCheckingService.isNativeIncall) {
			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - Native call in Offhook");
			}
			showDialog(CALL_THROUGH_NATIVE_INCALL);
			return;
		}

		// check sim ready or not
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM in any state other than SIM_STATE_READY stops the call with the no-SIM dialog.
		int simState = tm.getSimState();
		if (simState != TelephonyManager.SIM_STATE_READY) {
			showDialog(CALL_THROUGH_NO_SIM);
			return;
		}
		
		String originalNumber = calledPartyAddress;
		String activeNumber = null;

		// Later checks and the dialled number use the mapped value, not calledPartyAddress.
		activeNumber = CallNumberProcess.callNumberMapping(originalNumber);
		boolean isWhiteListNumber = false;

		if (!Constants.release) {
			Log.d("On-the-go", "Native Call - White List Target: " + activeNumber);
		}

		// "0060" is tested before the configured prefixes. For "0060123456" the remainder "123456"
		// goes to the whitelist check; for other prefixes the remainder starts after the prefix
		// that was found.
		if(activeNumber.startsWith("0060")) {
			isWhiteListNumber = true;
			withoutIDDNumber = activeNumber.substring(4);
		} else {
			iddPrefixFound = CallNumberProcess.targetFoundIddPrefix(activeNumber, IDDContactActivity.this);
			if (iddPrefixFound != null) {
				isWhiteListNumber = true;
				withoutIDDNumber = activeNumber.substring(iddPrefixFound.length());
			}
		}
		
		if (!Constants.release) {
			Log.d("On-the-go", "Native Call - White List without iddprefix: " + withoutIDDNumber);
		}
		

		// The whitelist is applied only when it is switched on and an IDD prefix was found; local
		// numbers skip it.
		if (Constants.useWhiteList && isWhiteListNumber) {
			if (!CallNumberProcess.isWithinWhitelist(withoutIDDNumber, IDDContactActivity.this)) {
				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - Blocked due to White List");
				}
				
				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
				return;
			}
		}

		// if callingNumber is IDD number
		// Check whether the IDD Prefix is allow to make call or not
		// Check iddStatus, decide whether allow to make call
		if(isWhiteListNumber)
		{
			// Reached only for IDD numbers; local numbers go straight to the private-call check.
			if(!CallNumberProcess.isIDDPrefixAbleToMakeCall(activeNumber)) 
			{
				showDialog(CALL_NOT_ALLOW_IDD_PREFIX);
				return;
			} 
			else 
			{
				// Each blocking status string, compared without case, shows its own dialog: "tidd"
				// 9, "suspend-tidd" 10, "inactive-tidd" 11 and "inactive" 12.
				String iddStatus = dm.getIddStatus();
				if (iddStatus.equalsIgnoreCase("tidd"))
				{
					if(!Constants.release)
						Log.d("On-the-go", "Native Call - Call Blocked due to iddStatus: " + iddStatus);
					showDialog(9);//IDD_STATUS_TIDD
					return;
				} else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
					if(!Constants.release)
						Log.d("On-the-go", "Native Call - Call Blocked due to iddStatus: " + iddStatus);
					showDialog(10);
					return;
				} else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
					if(!Constants.release)
						Log.d("On-the-go", "Native Call - Call Blocked due to iddStatus: " + iddStatus);
					showDialog(11);
					return;
				} else if (iddStatus.equalsIgnoreCase("inactive")) {
					if(!Constants.release)
						Log.d("On-the-go", "Native Call - Call Blocked due to iddStatus: " + iddStatus);
					showDialog(12);
					return;
				}
				else 
				{
					// The plan must parse as an int; a value of 3 or below blocks the call, so "4"
					// passes and "3" does not. A status of "suspend" also blocks here.
					int iddCallBackIntPlan = Integer.parseInt(dm.getIddCallBackPlan());
					if(iddCallBackIntPlan <=3 || iddStatus.equalsIgnoreCase("tidd") || iddStatus.equalsIgnoreCase("suspend"))
					{
						showDialog(IDD_STATUS_CALL_NOT_ALLOW);
						return;
					}
				}
			}
		}

		// check private call setting
		if (dm.getPrivateCall().equals("YES")) {
			// With private call on, "133" is put in front of the mapped number, so 12345678
			// becomes 13312345678.
			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - Current target is - " + activeNumber);
			}
			// add 133 to the input calling number
			activeNumber = "133" + activeNumber;
		}

		if (!Constants.release) {
			Log.d("On-the-go", "Native Call - Final Calling Number is " + activeNumber);
		}

		// Direct call with tel
		String uri = "tel:" + activeNumber;
		// ACTION_CALL dials at once, without the dialer confirmation, and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);

		// Remember last outgoing number for call log update
		dm.setLastOutgoingNumber(activeNumber);
		
    	// Both arguments are the same final number, including any "133" prefix.
    	dm.setLastOutgoingCallBySL(activeNumber,activeNumber);
	}

	/**
	 * Separate from showProgressDialog so the call-back and call-through tasks can show their
	 * spinner while another task's dialog is up.
	 */
	private void showCallBackDialog() 
	{
		if (mCallBackDialog == null || (mCallBackDialog != null && !mCallBackDialog.isShowing())) 
		{
			mCallBackDialog = ProgressDialog.show(this, null, getString(R.string.common_processing_msg));
		}
	}
	
	private void dismissCallBackDialog() 
	{
		if (mCallBackDialog != null && mCallBackDialog.isShowing()) 
		{
			mCallBackDialog.dismiss();
			mCallBackDialog = null;
		}
	}
	
	/**
	 * Dials the access number returned by the call-through request, not the party. For
	 * non-emergency numbers it first writes a contact entry for that access number, and a failure
	 * there is only logged.
	 */
	public void makeCallThruNativeCall(String calledPartyAddress, String callThroughImrn) {
		
		// The null test on isEmergencyNumber's result decides whether the contact entry is
		// written.
		final boolean isEmergencyNumber = DialPadActivity.isEmergencyNumber(calledPartyAddress) != null;
		
		if (!isEmergencyNumber) {
			if (!new ContactCallLogModifier(IDDContactActivity.this, callThroughImrn).setContactForSmartLine()) {
				if (!Constants.release) {
					Log.d("On-the-go", "addContact Fail");
				}
			}
		}
		
		String uri = "tel:" + callThroughImrn;
		
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
		// Records both the party and the access number actually dialled.
		dm.setLastOutgoingCallBySL(calledPartyAddress, callThroughImrn);
	}
	
	private void showCallbackSuccessMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.callback_success_message);
		builder.setCancelable(true);
		// The dialog is cancelable and also closes by itself after 3000 ms.
		final AlertDialog dlg = builder.create();

		// Can't use "builder.show()" here because "show()" will call "create()" itself and will not be able to reference as dialog reference to cancel() later
		dlg.show();

		// Dismiss the message automatically after 3 seconds
		final Timer dialogTimer = new Timer();
		// TimerTask runs on the Timer's own thread; the timer cancels itself after this single run
		// so that thread can end.
		dialogTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				dialogTimer.cancel();
			}
		}, 3000);
		
	}
	
	/**
	 * Managed dialogs: the Activity creates each id once and then reuses it, so messages are fixed
	 * at first display. Ids 1 to 13 come from account and IDD status checks and the larger ids
	 * from the result constants; an id with no case returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Ids 3, 6 and 7 log the user out when OK is pressed; the other account ids only close the
        // dialog.
        switch (id) {
        case 1:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_suspended)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
        	})
			.create();
            break;
        case 2:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_tos)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Don't have to do anything
	            }
        	})
			.create();
        	break;
        case 3:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_terminated)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Passes the failure reason to AppUtil before forceLogOut leaves this screen.
	            	AppUtil.AccountAuthenIncorrectLogout(IDDContactActivity.this, dm, "AUTH_FAIL_PASSWORD");
	            	forceLogOut();
	            }
        	})
			.create();
        	break;
        case 5:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_unknown_problem)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Don't have to do anything
	            }
        	})
			.create();
        	break;
        case 6:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_auth_fail_dpin)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	AppUtil.AccountAuthenIncorrectLogout(IDDContactActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
	            	forceLogOut();
	            }
        	})
			.create();
        	break;
        case 7:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_auth_fail_pwd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	AppUtil.AccountAuthenIncorrectLogout(IDDContactActivity.this, dm, "AUTH_FAIL_PASSWORD");
	            	forceLogOut();
	            }
        	})
			.create();
        	break;
        case 9://IDD_STATUS_TIDD
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_iddstatus_tidd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {

	            }
        	})
			.create();
        	break;
        case 10://IDD_STATUS_TIDD_SUSPEND
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_iddstatus_suspend_tidd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {

	            }
        	})
			.create();
        	break;
        case 11://IDD_STATUS_TIDD_INACTIVE
	    	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_iddstatus_inactive_tidd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {

	            }
        	})
			.create();
    	break;
        case 12://IDD_STATUS_INACTIVE
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_iddstatus_inactive)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {

	            }
        	})
			.create();
        	break;
        // This and the other plain informational cases give OK a null listener, so OK only closes
        // the dialog.
        case CALL_THROUGH_NATIVE_INCALL:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_thru_native_incall)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        case CALL_THROUGH_FAIL:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_thru_fail)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        case CALL_THROUGH_NO_SIM:
            dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.keypad_call_thru_no_sim)
            .setPositiveButton(R.string.common_ok, null)
            .create();
            break;
        case 13:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_thru_no_connection)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        case CALL_THROUGH_CALL_BLOCK:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_blocking_message)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        case CALL_THROUGH_WHITE_LIST_BLOCK:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.idd_prefix_blocking_countrycode_message)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        // Sends the user to the parent tab tagged "more"; the cast requires this activity to run
        // inside a TabActivity.
        case NEED_SETUP_NUMBER:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.setup_warning)
			.setCancelable(false)
			.setPositiveButton(R.string.common_go, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Set before the tab change so the target screen can see it when it opens.
	            	SetupActivity.needSwitchToSetup = true;
	            	((TabActivity)getParent()).getTabHost().setCurrentTabByTag("more");
	            }
        	})
			.create();
        	break;
        case NOT_ALLOW_CALL_THRU:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_thru_enter_mobile_not_allow)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Don't have to do anything
	            }
        	})
			.create();
        	break;
        case CALL_BACK_NUMBER_INVALID://Invalid call back destination
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_back_number_invalid)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	    
	            }
        	})
			.create();
        	break;
        case IDD_MANAGEMENT_GET_FAIL:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.idd_mgnt_unknown_limit)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        case IDD_MANAGEMENT_EXCEED_LIMIT:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.idd_mgnt_exceed_limit)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
        case IDD_STATUS_CALL_NOT_ALLOW:
	    	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_idd_status_call_not_allow)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, null)
			.create();
		break;
	    case CALL_NOT_ALLOW_IDD_PREFIX:
        	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_not_allow_idd_prefix)
			.setPositiveButton(R.string.common_ok, null)
			.create();
        	break;
		}

        return dialog;
    }
	
	
	/**
	 * Opens the login screen and finishes this one so Back does not return here.
	 */
	private void forceLogOut() {
		Intent intent = new Intent(IDDContactActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Maps a Phone.TYPE value to the platform's built-in label resource; bindChildView uses it for
	 * every type except a custom type that has a label.
	 */
	private String getPhoneTypeString(int typeInt){
		Resources resource = this.getResources();
		int typeIntResource = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(typeInt);
		if (!Constants.release) {
			Log.d("On-the-go", "typeInt= " + typeInt + " resolved ResInt= " + typeIntResource);
		}
		return resource.getString(typeIntResource);
	}
	
	/**
	 * Fetches the directory page by page. Each page call recurses into the next, and only the last
	 * call writes the joined text to the temp file, copies it to the stored file and starts
	 * decoding. It is synchronized, and because a Java lock can be taken again by the thread that
	 * holds it, the recursive calls run under the same lock while other fetch threads wait.
	 */
	public synchronized CompanyPhoneBookXmlResult callAPIGetNewCompanyBook(int startCount, int maxResult) {
		
		// The start and results query values come from startCount and maxResult: (1, 50) asks for
		// 50 records from 1, and (51, 100) asks for 50 records from 51.
		String url = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/directories/Group?start="+startCount+"&results="+(maxResult-startCount+1);
		Log.d("On-the-go", "Company Phonebook url= "+Constants.XSP_HOST+url);
		final String userpassBase64Password = dm.getEncodedAuthXSP();		
		// Only the outermost call's result reaches the caller, and its result code is set only
		// when that same call writes the file.
		final CompanyPhoneBookXmlResult companyPhoneBookResult = new CompanyPhoneBookXmlResult();
		final HttpXSPUtil httpPostObj = new HttpXSPUtil(Constants.XSP_HOST, url, userpassBase64Password);
		// A null stream means no response; the else branch at the end hides the bar and returns
		// null.
		final InputStream inputStreamResult = httpPostObj.runGet(getApplicationContext());	
		if(inputStreamResult != null)	{
			if (!Constants.release) {
				Log.d("On-the-go", "inputStreamResult not null");
			}
			companyPhoneBookResult.setConnectServerFailedFlag(false);
			BufferedReader reader = null;
			OutputStreamWriter osw = null;
			try {
				reader = new BufferedReader(new InputStreamReader(inputStreamResult));
				// Each page call deletes and reopens the temp file, but only the last page writes
				// to it, so the file ends up holding MainLine once.
				boolean deleteok= deleteFile("CompanyPhoneBookTemp.xml");
				if (!Constants.release) {
					Log.d("On-the-go", "deleteok:"+deleteok);
				}
				// MODE_APPEND on a file just deleted gives an empty file.
				FileOutputStream fos = openFileOutput("CompanyPhoneBookTemp.xml",Context.MODE_APPEND);				
				osw = new OutputStreamWriter(fos);
				String line;
				// Only lines that contain totalAvailableRecords are used, so the directory
				// response has to arrive as one line carrying the count and the records.
				while((line = reader.readLine()) != null){
					if (line.equals(""))
						continue;
					if (!Constants.release) {
						Log.d("On-the-go", "line: " + line);
					}
					// indexOf must be above 0, so the tag name cannot be the first thing on the
					// line; in a normal response a "<" comes before it.
					if (line.indexOf("totalAvailableRecords") > 0){
						if (TotalRecord == null || startCount == 1) {
							// Cuts the count out of a line such as
							// "<totalAvailableRecords>120</totalAvailableRecords>". The start is
							// the tag name's index plus 22, which skips its 21 characters and the
							// closing ">". The end is one before "/totalAvailableRecords", which
							// is the "<". The result here is "120". It is read on the first
							// page, or while TotalRecord is still null.
							TotalRecord = line.substring(line.indexOf("totalAvailableRecords")+22, line.lastIndexOf("/totalAvailableRecords")-1);
							if (!Constants.release) {
								Log.d("On-the-go", "DegreeTotalRecord: "+ TotalRecord);
							}
							IntTotalRecord = Integer.parseInt(TotalRecord);
						}
						
						
						// Example with 120 records: page (1,50) keeps the header and records up to
						// "</directoryDetails>". Page (51,100) adds the text from after
						// "<groupDirectory>" to the same end. Page (101,150) adds everything after
						// "<groupDirectory>" and then writes the file.
						if (startCount == 1) {
							// When more pages follow, the first page keeps everything up to and
							// including "</directoryDetails>" (19 characters, hence +19). MainLine
							// therefore opens with the header that later pages skip. A single page
							// is kept whole.
							MainLine = (maxResult > IntTotalRecord) ? line : line.substring(0, line.lastIndexOf("</directoryDetails>")+19);
							if (!Constants.release) {
								Log.d("On-the-go", "Show first Line: "+ MainLine);
							}
						} else {
							// A page is a middle page while its maxResult does not pass the total;
							// the last page is the first one whose maxResult goes past it.
							if (IntTotalRecord == 0 || (IntTotalRecord != 0 && maxResult <= IntTotalRecord)) {
								// The +16 skips the 16 characters of "<groupDirectory>", so later
								// pages drop their own header before joining MainLine.
								String subline = line.substring(line.indexOf("<groupDirectory>")+16, line.lastIndexOf("</directoryDetails>")+19);
								if (!Constants.release) {
									Log.d("On-the-go", "subline: " + subline + "//End of SubLine" );
								}
								MainLine += subline;
								if (!Constants.release) {
									Log.d("On-the-go", "MainLine: " + MainLine+ "//End of MainLine" );
								}
							} else { //Last record skip "directoryDetails" line
								// The last page keeps everything after "<groupDirectory>",
								// including the closing tags, so MainLine ends as well-formed
								// text.
								String subline = line.substring(line.indexOf("<groupDirectory>")+16);
								if (!Constants.release) {
									Log.d("On-the-go", "subline: " + subline + "//End of SubLine" );
								}
								MainLine = MainLine + subline;
								if (!Constants.release) {
									Log.d("On-the-go", "MainLine: " + MainLine+ "//End of MainLine" );
								}
							}
						}

					}
				}

				// With a total of exactly 50 the first page cuts the header, then page (51,100) is
				// the last page and writes the file.
				if (IntTotalRecord != 0 && maxResult <= IntTotalRecord) {
					// More records left, fetch the next page
					startCount += 50;
					// Both ends move by 50, so every request asks for 50 records.
					maxResult += 50;
					// The recursive call's result is ignored, and this call skips the write branch
					// and returns its own result with no code.
					callAPIGetNewCompanyBook(startCount, maxResult);
				} else if (IntTotalRecord != 0) {
					// Reached only by the call whose maxResult passed the total, or by the first
					// call when the total fits in one page.
					osw.append(MainLine);
					osw.append("\r\n");	

					// A "0" result code is set only on the write path.
					companyPhoneBookResult.setResultCode("0");
					osw.flush();
			    	osw.close();
			    	fos.flush();
			    	fos.close();

			    	// Copies the temp file over the stored copy and then parses it;
			    	// decodeCompanyPhoneBook starts its own thread and returns at once.
			    	updateCompanyPhoneBookStorage();
					decodeCompanyPhoneBook(null);
					changeRefreshingStateBarHeight(ACTION_HIDING, 0);
				}
				return companyPhoneBookResult;
			}catch(Exception e){
				e.printStackTrace();
				changeRefreshingStateBarHeight(ACTION_HIDING, 0);
				return null;
			} finally {
				// Closing the writer also closes the file stream it wraps.
				try {
					if (osw != null) {
						osw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else{
			// No response: only the bar is hidden, and the stored directory and the lists on
			// screen stay as they were.
			if (!Constants.release) {
				Log.d("On-the-go", "callAPIGetNewCompanyBook inputStream is null");
			}

			changeRefreshingStateBarHeight(ACTION_HIDING, 0);
			return null;
		}
	}
	
	/**
	 * Copies CompanyPhoneBookTemp.xml into CompanyPhoneBookUpdated.xml in 1024-character chunks. The
	 * target is deleted first because it is opened for append; otherwise the old contents would
	 * stay in front of the new. If the temp file is missing, openFileInput throws before the
	 * delete, and the stored copy is left as it was.
	 */
	public void updateCompanyPhoneBookStorage( ) {
		try {
			// openFileInput comes before the delete, so a missing temp file leaves the stored copy
			// in place.
			InputStreamReader is = new InputStreamReader(openFileInput("CompanyPhoneBookTemp.xml"));
			int bytesRead;
			char[] buffer=new char[1024];
			String len;
			boolean deleteok= deleteFile("CompanyPhoneBookUpdated.xml");
			if (!Constants.release) {
				Log.d("On-the-go", "deleteok:"+deleteok);
			}
			OutputStream os = openFileOutput("CompanyPhoneBookUpdated.xml",Context.MODE_APPEND);
			OutputStreamWriter osw = new OutputStreamWriter(os);			
			// Reader and writer both use the default charset, so characters are copied as they
			// were decoded.
			while((bytesRead=is.read(buffer)) != -1) {
				len=new String(buffer,0,bytesRead);
				if (!Constants.release) {
					Log.d("On-the-go", "len: " + len);
				}
				osw.append(len);
			}
			osw.flush();
			osw.close();
			os.flush();
			os.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}

	/**
	 * Parses the stored directory on a new thread and shows it on the UI thread. If the stored
	 * file does not exist yet, it starts a server fetch that decodes again when it finishes, so
	 * the first visit fills the list in two steps.
	 */
	private void decodeCompanyPhoneBook(final String dataAddition) {

		// SAX parsing and file reading stay off the UI thread; only the adapter update is posted
		// back.
		new Thread(new Runnable() {
			public void run() {
				InputStream fileInputStream = null;
				try {
					// Opening the stored file is what can throw FileNotFoundException and switch
					// to fetching from the server.
					fileInputStream = openFileInput("CompanyPhoneBookUpdated.xml");
					
					// The handler fills this result while parsing; if parsing fails part way, the
					// records read so far are still shown.
					CompanyPhoneBookXmlResult parsedCompanyPhoneBookXmlResult = new CompanyPhoneBookXmlResult();
					CompanyPhoneBookXMLContentHandler companyPhoneBookContentHandler = new CompanyPhoneBookXMLContentHandler(parsedCompanyPhoneBookXmlResult);

					try {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser parser = spf.newSAXParser();
						XMLReader xmlReader = parser.getXMLReader();
						xmlReader.setContentHandler(companyPhoneBookContentHandler);
						// The reader wraps the file stream, which the finally below closes once
						// parsing ends.
						xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(fileInputStream))));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (fileInputStream != null) {
								fileInputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					fileInputStream.close();
					
					// Assigning companyPbList on the UI thread keeps it in step with the adapter
					// built from it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							companyPbList = parsedCompanyPhoneBookXmlResult.getCompanyPbList();
							updateDisplayCompanyContactList(companyPbList, dataAddition);
						}
					});
				} catch (FileNotFoundException e) {
					// No stored phonebook yet, fetch it from the server
					changeRefreshStateBarText(STATE_REFRESHING);
					// The bar goes to the refreshing height at once, before the fetch thread
					// starts.
					changeRefreshingStateBarHeight(ACTION_REFRESHING, 0);
					// If a fetch is already running none is started here; the running fetch
					// decodes again when it finishes.
					if (!isRefreshing) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								isRefreshing = true;
								if (!Constants.release) {
									Log.d("On-the-go", " isRefreshing set true");
								}

								// Fixed to the company source so the adapter set after the fetch
								// goes to the visible list.
								currentDisplayContact = DISPLAY_CONTACT_COMPANY;

								// Reset the adapter because we're changing the
								// display list...
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Clears the list while the fetch runs so rows from
										// another source are not left on screen.
										expandListView.setAdapter((ExpandableListAdapter) null);
									}
								});

								// Same platform choice as onResume and the pull-to-refresh thread.
								if ("metaswitch".equals(dm.getPlatform())) {
									callApiMsCorporatePhonebook(true);
								} else {
									callAPIGetNewCompanyBook(1, 50);
								}

								isRefreshing = false;
								if (!Constants.release) {
									Log.d("On-the-go", " isRefreshing set false");
								}
							}
						}).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Rebuilds the company rows from the JSON Subscriber array, either all of them or filtered by
	 * a case-insensitive literal match on Name. It sets the adapter only while the company source
	 * is shown and always hides the refresh bar.
	 */
	private void updateMsDisplayCompanyContactList(JSONArray metaswitchCompanyPhonebookList, String dataAddition) {
		
		// New lists are created instead of clearing in place, so an adapter built earlier keeps
		// its own lists.
		if(companyPbGroupData != null)	{
			companyPbGroupData.clear();
			companyPbGroupData = null;
			companyPbGroupData = new ArrayList<Map<String, String>>();
		}
		
		if(companyPbChildData != null)	{
			companyPbChildData.clear();
			companyPbChildData = null;
			companyPbChildData = new ArrayList<List<Map<String, String>>>();
		}
		
		// Read before the null check below, so the array argument must not be null.
		int length = metaswitchCompanyPhonebookList.length();
		if (!Constants.release) {
			Log.d("On-the-go", "length: " + length);
		}

		if(metaswitchCompanyPhonebookList != null) {
			// An empty array takes the unfiltered branch, which makes no rows either way.
			if (dataAddition == null || length == 0) {
				JSONObject subscriber = null;
				String DirectoryNumber = null;
				String Name = null;
				String IntercomDialingCode = null;

				// Group and child lists grow together, one entry each per subscriber that has a
				// Name, so their indexes stay paired.
				for (int i = 0; i < length; i++)
				{
			    	Map<String, String> companyPbGroupMap = new HashMap<String, String>();
					List<Map<String, String>> companyPbChildMap = new ArrayList<Map<String,String>>();
							
					Map<String, String> element = new HashMap<String, String>();
					DirectoryNumber = null;
					Name = null;
					IntercomDialingCode = null;

					try 
					{
						subscriber = metaswitchCompanyPhonebookList.getJSONObject(i);
						if (!Constants.release) {
							Log.d("On-the-go", "data: " + subscriber);
						}
						// getString throws when a key is missing. DirectoryNumber is read first,
						// so a record without it also leaves Name null and is skipped.
						DirectoryNumber = subscriber.getString("DirectoryNumber");
						Name = subscriber.getString("Name");
						try
						{
							// A missing IntercomDialingCode is only logged; the record is kept and
							// shows no office row.
							IntercomDialingCode = subscriber.getString("IntercomDialingCode");
							if (!Constants.release) {
								Log.d("On-the-go", "DirectoryNumber: " + DirectoryNumber + "" +Name + "" +IntercomDialingCode);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Subscribers with no name get no group, so they do not appear at all.
					if (Name != null) {
						companyPbGroupMap.put("userFullName", Name);
						companyPbGroupData.add(companyPbGroupMap);

						// DirectoryNumber is labelled with the mobile label and
						// IntercomDialingCode with the office label, and both can be dialled from
						// the click handler.
						if(DirectoryNumber != null) {
							Map<String, String> companyPbChildMobileNumItem = new HashMap<String, String>();
							companyPbChildMobileNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + DirectoryNumber);
							companyPbChildMap.add(companyPbChildMobileNumItem);
						}
						if(IntercomDialingCode != null) {
							Map<String, String> companyPbChildOfficeNumItem = new HashMap<String, String>();
							companyPbChildOfficeNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + IntercomDialingCode);
								companyPbChildMap.add(companyPbChildOfficeNumItem);
						}

						companyPbChildData.add(companyPbChildMap);
					}
				}
			} else {
				JSONObject subscriber = null;
				String DirectoryNumber = null;
				String Name = null;
				String IntercomDialingCode = null;

				// Filtered pass: a subscriber gets a group and a child list only when its Name
				// matches.
				for (int i = 0; i < length; i++)
				{
			    	Map<String, String> companyPbGroupMap = new HashMap<String, String>();
			    	
					try 
					{
						DirectoryNumber = null;
						Name = null;
						IntercomDialingCode = null;
						subscriber = metaswitchCompanyPhonebookList.getJSONObject(i);
						if (!Constants.release) {
							Log.d("On-the-go", "data: " + subscriber);
						}
						// Same read order as above, so a record without DirectoryNumber is skipped
						// here too.
						DirectoryNumber = subscriber.getString("DirectoryNumber");
						Name = subscriber.getString("Name");
						try
						{
							IntercomDialingCode = subscriber.getString("IntercomDialingCode");

                            if (!Constants.release) {
							Log.d("On-the-go", "DirectoryNumber: " + DirectoryNumber + "" +Name + "" +IntercomDialingCode);
                                }
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Numbers are not searched on this path; only the name is matched.
					if (Name != null) {
						// Pattern.quote makes the search text literal, so "a.b" matches only
						// "a.b". CASE_INSENSITIVE without UNICODE_CASE folds ASCII letters only.
						Pattern pattern = Pattern.compile(Pattern.quote(dataAddition), Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(Name);
						if (matcher.find()) {
							companyPbGroupMap.put("userFullName", Name);
							companyPbGroupData.add(companyPbGroupMap);
							
							List<Map<String, String>> companyPbChildMap = new ArrayList<Map<String,String>>();
							Map<String, String> companyPbChildContentItem = new HashMap<String, String>();
							
							if(DirectoryNumber != null) {
								Map<String, String> companyPbChildMobileNumItem = new HashMap<String, String>();
								companyPbChildMobileNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + DirectoryNumber);
								companyPbChildMap.add(companyPbChildMobileNumItem);
							}
							if(IntercomDialingCode != null) {
								Map<String, String> companyPbChildOfficeNumItem = new HashMap<String, String>();
								companyPbChildOfficeNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + IntercomDialingCode);
									companyPbChildMap.add(companyPbChildOfficeNumItem);
							}
		
							companyPbChildData.add(companyPbChildMap);	
						}
					}
				}
			}

			// The adapter only references the two lists; they are replaced on the next rebuild,
			// not changed in place.
			companyPbAdapter = new SimpleExpandableListAdapter(
		            this,
		            companyPbGroupData,
		            R.layout.idd_contacts_list_parent,
		            new String[] { "userFullName" },
		            new int[] { R.id.parent_label },
		            companyPbChildData,
		            R.layout.idd_contacts_list_child,
		            new String[] { "xmlTagChildContent" },
		            new int[] { R.id.child_label }
		    );
			// If the user has moved to another source, the adapter is built but not shown.
			if(currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY))	{
				runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						if (!Constants.release) {
							Log.d("On-the-go", "updateDisplayCompanyContactList runOnUiThread setAdapter");
						}
						expandListView.setAdapter(companyPbAdapter); 
					}
				});
			}

			// Hidden both on the unfiltered and the filtered path, since either may finish a fetch
			// or a search.
			changeRefreshingStateBarHeight(ACTION_HIDING, 0);
		}	
	}

	/**
	 * Rebuilds the company rows from the parsed XML records. Without a filter it drops non-user
	 * entries and fills in missing names; with a filter it matches the full name or the mobile
	 * number and applies neither rule.
	 */
	private void updateDisplayCompanyContactList(List<Map<String, Object>> listOfPhoneBookDataMap, String dataAddition) {
		
		// New lists replace the old ones so an adapter still on screen is not changed under it.
		if(companyPbGroupData != null)	{
			companyPbGroupData.clear();
			companyPbGroupData = null;
			companyPbGroupData = new ArrayList<Map<String, String>>();
		}
		
		if(companyPbChildData != null)	{
			companyPbChildData.clear();
			companyPbChildData = null;
			companyPbChildData = new ArrayList<List<Map<String, String>>>();
		}

		// A null list leaves both lists empty, so the adapter built below shows an empty
		// directory.
		if(listOfPhoneBookDataMap != null) {
			if (!Constants.release) {
				Log.d("On-the-go", "companyPbList: " + listOfPhoneBookDataMap);
			}
			
			// Unfiltered pass: every record is tested against the userId rules below.
			if (dataAddition == null) {
				for (int i = 0; i < listOfPhoneBookDataMap.size(); i++) {
					Map<String, String> companyPbGroupMap = new HashMap<String, String>();
					String firstName = (String) listOfPhoneBookDataMap.get(i).get("firstName");
					String lastName = (String) listOfPhoneBookDataMap.get(i).get("lastName");
					String extNum = (String) listOfPhoneBookDataMap.get(i).get("extension");
					String mobNum = (String) listOfPhoneBookDataMap.get(i).get("number");
					String emailAdr = (String) listOfPhoneBookDataMap.get(i).get("emailAddress");
					String faxNum = (String) listOfPhoneBookDataMap.get(i).get("efaxNumber");
					String userID = (String) listOfPhoneBookDataMap.get(i).get("userId");
					
					// Users whose userID begins with 9999 or is not purely numeric are not real users, so ignore them
					if (userID != null) {
						// Examples: "12345" is kept, while "9999123", "abc1" and the empty string
						// are dropped, since the pattern needs one or more digits and nothing
						// else.
						if (userID.startsWith("9999") || !userID.matches("^[0-9]+$"))	{
							if (!Constants.release) {
								Log.d("On-the-go", " The userId begins with 9999 or contain non numeric: " + userID);
							}
							userID = null;
						}
					}

					// A null userId, whether missing or cleared above, means the record gets no
					// group and no child list.
					if (userID != null) {
						// The literal placeholders "First Name" and "Last Name", in any case,
						// count as empty.
						if (firstName != null && firstName.equalsIgnoreCase("First Name")) {
							firstName = null;
						}
						if (lastName != null && lastName.equalsIgnoreCase("Last Name")) {
							lastName = null;
						}
						
						// Without a name, show the email or extension as the title
						if (firstName != null || lastName != null) {
							// The title falls back from the name to the email and then to the
							// extension. With none of them, getFullName gives "Unknown".
							companyPbGroupMap.put("userFullName", getFullName(firstName, lastName));
                        }else if(emailAdr != null){
                            companyPbGroupMap.put("userFullName", emailAdr );
                        }else if(extNum != null){
                            companyPbGroupMap.put("userFullName",  extNum );
                        }
                        else {
                            // Both names are null on this branch, so the title is "Unknown".
                            companyPbGroupMap.put("userFullName", getFullName(firstName, lastName));
                        }
						companyPbGroupData.add(companyPbGroupMap);
						
						// companyPbChildContentItem is never filled; each child map below holds
						// exactly one labelled value.
						List<Map<String, String>> companyPbChildMap = new ArrayList<Map<String,String>>();
						Map<String, String> companyPbChildContentItem = new HashMap<String, String>();
						// Child order is extension with the office label, number with the mobile
						// label, then email and fax; empty fields make no row.
						if(extNum != null) {
							Map<String, String> companyPbChildOfficeNumItem = new HashMap<String, String>();
							companyPbChildOfficeNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + extNum);
							companyPbChildMap.add(companyPbChildOfficeNumItem);
						}
						if(mobNum != null) {
							Map<String, String> companyPbChildMobileNumItem = new HashMap<String, String>();
							companyPbChildMobileNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + mobNum);
							companyPbChildMap.add(companyPbChildMobileNumItem);
						}
						if(emailAdr != null) {
							Map<String, String> companyPbChildEmailItem = new HashMap<String, String>();
							companyPbChildEmailItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + emailAdr);
							companyPbChildMap.add(companyPbChildEmailItem);
						}
						if(faxNum != null)	{
							Map<String, String> companyPbChildFaxItem = new HashMap<String, String>();
							companyPbChildFaxItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + faxNum);
							companyPbChildMap.add(companyPbChildFaxItem);
						}

						companyPbChildData.add(companyPbChildMap);
					}
				}
			} else {
				// Filtered pass: the userId and placeholder rules are not applied, so records the
				// unfiltered view hides can match a search.
				for (int i = 0; i < listOfPhoneBookDataMap.size(); i++)
				{
					Map<String, String> companyPbGroupMap = new HashMap<String, String>();
					String firstName = (String) listOfPhoneBookDataMap.get(i).get("firstName");
					String lastName = (String) listOfPhoneBookDataMap.get(i).get("lastName");
					String mobNum = (String) listOfPhoneBookDataMap.get(i).get("number");
					
					boolean searchResultForName = false;
					boolean searchResultForMobNum = false;
					
					// Literal, case-insensitive search. A record with no names is titled
					// "Unknown", so searching "unk" matches it.
					Pattern pattern = Pattern.compile(Pattern.quote(dataAddition), Pattern.CASE_INSENSITIVE);
					// firstName and lastName are not cleared here, so a placeholder "First Name"
					// is part of the searched text.
					Matcher matcher1 = pattern.matcher(getFullName(firstName, lastName));
					searchResultForName = matcher1.find();

					// The mobile number is searched as stored, so "1234" matches "91234567" but
					// not "9123 4567".
					if(mobNum != null)
					{
						Matcher matcher2 = pattern.matcher(mobNum);
						searchResultForMobNum = matcher2.find();
					}

					// One group is added per match, with its child list right after, so group and
					// child indexes stay paired.
					if (searchResultForName || searchResultForMobNum) {
						companyPbGroupMap.put("userFullName", getFullName(firstName, lastName));
						companyPbGroupData.add(companyPbGroupMap);

						List<Map<String, String>> companyPbChildMap = new ArrayList<Map<String,String>>();
						
						String extensionNum = (String) listOfPhoneBookDataMap.get(i).get("extension");
						if (extensionNum != null) {
							Map<String, String> companyPbChildOfficeNumItem = new HashMap<String, String>();
							companyPbChildOfficeNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + extensionNum);
							companyPbChildMap.add(companyPbChildOfficeNumItem);
						}

						String mobileNum = (String) listOfPhoneBookDataMap.get(i).get("number");
						if (mobileNum != null) {
							Map<String, String> companyPbChildMobileNumItem = new HashMap<String, String>();
							companyPbChildMobileNumItem.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + mobileNum);
							companyPbChildMap.add(companyPbChildMobileNumItem);
						}

						String emailAddres = (String) listOfPhoneBookDataMap.get(i).get("emailAddress");
						if (emailAddres != null) {
							Map<String, String> companyPbChildEmailItem = new HashMap<String, String>();
							companyPbChildEmailItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + emailAddres);
							companyPbChildMap.add(companyPbChildEmailItem);
						}
						
						String faxNum = (String) listOfPhoneBookDataMap.get(i).get("efaxNumber");
						if (faxNum != null)	{
							Map<String, String> companyPbChildFaxItem = new HashMap<String, String>();
							companyPbChildFaxItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + faxNum);
							companyPbChildMap.add(companyPbChildFaxItem);
						}

						companyPbChildData.add(companyPbChildMap);
					}
				}
			}
		}

		companyPbAdapter = new SimpleExpandableListAdapter(
	            this,
	            companyPbGroupData,
	            R.layout.idd_contacts_list_parent,
	            new String[] { "userFullName" },
	            new int[] { R.id.parent_label },
	            companyPbChildData,
	            R.layout.idd_contacts_list_child,
	            new String[] { "xmlTagChildContent" },
	            new int[] { R.id.child_label }
	    );
		if(currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY))	{
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					if (!Constants.release) {
						Log.d("On-the-go", "updateDisplayCompanyContactList runOnUiThread setAdapter");
					}
					expandListView.setAdapter(companyPbAdapter); 
				}
			});
		}
	}
	
	
	  private void insertPhoneBook(String userID, String userFullName, String mobHrfNum) {
			final SQLiteDatabase db = new CorporatePhoneBookHelper(getApplicationContext()).getWritableDatabase();
			try {
				ContentValues map = new ContentValues();
				map.put("name", userID);
				map.put("extension", userFullName);
				map.put("number", mobHrfNum);
				
				db.insert("corporatephonebook", null, map);
			} finally {
				db.close();
			}
	  }


	/**
	 * Asks whether to use the "+" form of a number that starts with an IDD prefix; for prefix
	 * "0060" and number "0060123456" the "+" form is "+123456". Yes goes to iddPrefixAlertAgree;
	 * No returns the number as it is for "0060" and asks the second question for other prefixes.
	 */
	private void iddPrefixAlertOne(final String iddPrefix, final String selectedNumber) {
		// Only the leading prefix is replaced; the rest of the number is kept.
		final String passing2Number = "+" + selectedNumber.substring(iddPrefix.length());

		// The "+" form is put into the idd_prefix_alert_one text with String.format, so that
		// resource needs a single %s placeholder.
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setMessage(String.format(getString(R.string.idd_prefix_alert_one),passing2Number))
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The original number is passed along so the agree dialog can still return
						// it unchanged on No.
						iddPrefixAlertAgree(passing2Number,selectedNumber);
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// no replace actions needed
						if (iddPrefix.equalsIgnoreCase("0060"))
						{
							// "0060" numbers get only this one question; No returns the number
							// unchanged.
							selectedNumberForCall(selectedNumber);
						}
						else
						{
							iddPrefixAlertTwo(passing2Number,selectedNumber);
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * Second question for configured prefixes: Yes goes on to iddPrefixAlertAgree and No asks the
	 * third question.
	 */
	private void iddPrefixAlertTwo(final String passing2Number, final String selectedNumber) {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setMessage(String.format(getString(R.string.idd_prefix_alert_two),passing2Number))
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// with default replacing all IDD with +
						iddPrefixAlertAgree(passing2Number,selectedNumber);
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// continue to ask another question
						iddPrefixAlertThree(passing2Number,selectedNumber);
					}
				}).create();
		
		dlg.show();
	}

	/**
	 * Last question of the chain: Yes goes on to iddPrefixAlertAgree and No returns the number
	 * unchanged.
	 */
	private void iddPrefixAlertThree(final String passing2Number, final String selectedNumber) {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setMessage(String.format(getString(R.string.idd_prefix_alert_three),passing2Number))
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// with default replacing all IDD with +
						iddPrefixAlertAgree(passing2Number,selectedNumber);
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// no replace actions needed
						selectedNumberForCall(selectedNumber);
					}
				}).create();
		
		dlg.show();
	}
		
	/**
	 * Clears the starred flag on the contact whose Contacts._ID equals the int argument, then
	 * rebuilds the favorites list unless the favorite source is already current.
	 */
	private void delFavoriteNumber(int user_delete_id) 
	{
		ContentValues contact = new ContentValues();
		// Unstarring only takes the contact out of favorites; the contact and its numbers are
		// kept.
		contact.put(Contacts.STARRED, 0);
		// The argument is turned into text as a bound selection value, so it must be a contact _ID
		// for any row to change.
		getContentResolver().update(Contacts.CONTENT_URI, contact,
									Contacts._ID+"= ?", new String[] {String.valueOf(user_delete_id)});
		
		if (!Constants.release) {
			Log.d("On-the-go", "favoritesView ");
		}
		// When favorites are already current the list is not requeried here.
		if (currentDisplayContact.equals(DISPLAY_CONTACT_FAVORITE))
		{
			return;
		}
		displayClickedSelection(DISPLAY_CONTACT_FAVORITE);
		updateDisplayPersonalFavoriteList(null);
		resetSearchBoxText();
	}
	
	/**
	 * Stars the contact whose _ID is FavID, switches to favorites mode and shows the favorites
	 * list unless the favorite source is already current.
	 */
	private void selectedFavoriteNumber(String FavID,String selectedNumber) 
	{
		ContentValues contact = new ContentValues();
		contact.put(Contacts.STARRED, 1);

		if(!Constants.release)
		{
			Log.d("On-the-go", "FavID: " +FavID);
		}
		// String.valueOf(null) gives "null", so when FavID was never set no row matches and
		// nothing is starred.
		getContentResolver().update(Contacts.CONTENT_URI, contact,
									Contacts._ID+"= ?", new String[] {String.valueOf(FavID)});
		
		if (!Constants.release) {
			Log.d("On-the-go", "favoritesView ");
			
		}
		// From here on a tapped favorite row returns its number instead of starring a contact.
		IDDContactMode = "favorites";

		if (currentDisplayContact.equals(DISPLAY_CONTACT_FAVORITE))
		{
			return;
		}
		displayClickedSelection(DISPLAY_CONTACT_FAVORITE);
		updateDisplayPersonalFavoriteList(null);
		resetSearchBoxText();
	}

	int roundDown(double value, double to) {
			value /= to;
			value = Math.floor(value);
			value *= to;
			return (int) value;
		}
	
	/**
	 * Hands the chosen number back to the launching activity with RESULT_OK and finishes this
	 * screen.
	 */
	private void selectedNumberForCall(String selectedNumber)
	{
		if(!Constants.release)
		{
			Log.d("On-the-go", "CONTACTDETAILS: "+getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));
		}

		// When the caller asked for a forward number, the result also carries the caller's forward
		// mode, copied from the launching Intent.
		if(getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD))
		{
			Intent returnNumberIntent = new Intent();
			// The number is sent as chosen; stripSeparators is used only in the debug log.
			returnNumberIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, selectedNumber);
			returnNumberIntent.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE, getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
			if (!Constants.release) {
				Log.d("On-the-go", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  " + PhoneNumberUtils.stripSeparators(selectedNumber).toString());
			}

			if (!Constants.release) {
				Log.d("On-the-go",
						"CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
			}

			setResult(RESULT_OK, returnNumberIntent);
			finish();
		}

		Intent returnNumberIntent = new Intent();
		returnNumberIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, selectedNumber);

		if (!Constants.release) {
			Log.d("On-the-go", "Formatted Number:  " + PhoneNumberUtils.stripSeparators(selectedNumber).toString());
		}

		setResult(RESULT_OK, returnNumberIntent);
		finish();
		
	}
	
	/**
	 * Last step of the prefix prompts. Yes rewrites the stored number of the Data row
	 * select_temp_id to the "+" form and returns that form; No returns the original number.
	 */
	private void iddPrefixAlertAgree(final String passing2Number, final String selectedNumber) {
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setMessage(String.format(getString(R.string.idd_prefix_alert_agree),passing2Number))
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Update the contact record of the selected number (using select_temp_id)
					try{
						// A batch of one update, applied to the contacts provider authority.
						ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
						// The selection is Data._ID = select_temp_id, so only that phone row
						// changes; if no row has that id, nothing is updated.
						operationList.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
									.withSelection(Data._ID + "=?", new String[]{String.valueOf(select_temp_id)})
									.withValue(Phone.NUMBER, passing2Number)
									.build());
						// A RemoteException or OperationApplicationException is only logged, and
						// the "+" form is still returned below.
						getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					// Returns the "+" form whether or not the contact update succeeded.
					selectedNumberForCall(passing2Number);
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					selectedNumberForCall(selectedNumber);
				}
			}).create();
		dlg.show();
	}

	/**
	 * Joins the names that are present: (null, null) gives "Unknown", (null, "Lee") gives "Lee"
	 * and ("Ann", "Lee") gives "Ann Lee".
	 */
	private String getFullName(String firstName, String lastName) {
		if (firstName == null && lastName == null) {
			return "Unknown";
		} else if (firstName == null) {
			return lastName;
		} else if (lastName == null) {
			return firstName;
		} else {
			return firstName + " " + lastName;
		}
	}

	/**
	 * Any exception is swallowed. When no view has focus, getCurrentFocus returns null, the call
	 * throws, and nothing is hidden.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try
		{
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
			inputMethodManager.hideSoftInputFromWindow(((View) activity.getCurrentFocus()).getWindowToken(), 0);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Each source has a text button and an image button that share a case; a tap on the source
	 * already shown does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_list_company_pb_btn:
		case R.id.contact_list_company_pb_ibtn:
			if (currentDisplayContact.equals(DISPLAY_CONTACT_COMPANY)) {
				break;
			}
			// Company: the search box is cleared first, with the watcher detached, then the stored
			// file is decoded on a background thread.
			resetSearchBoxText();
			displayClickedSelection(DISPLAY_CONTACT_COMPANY);
			decodeCompanyPhoneBook(null);
			break;
		case R.id.contact_list_favorites_btn:
		case R.id.contact_list_favorites_ibtn:
			if (currentDisplayContact.equals(DISPLAY_CONTACT_FAVORITE)) {
				break;
			}
			displayClickedSelection(DISPLAY_CONTACT_FAVORITE);
			updateDisplayPersonalFavoriteList(null);
			resetSearchBoxText();
			break;
		case R.id.contact_list_personal_pb_btn:
		case R.id.contact_list_personal_pb_ibtn:
			if (currentDisplayContact.equals(DISPLAY_CONTACT_PERSONAL)) {
				break;
			}
			displayClickedSelection(DISPLAY_CONTACT_PERSONAL);
			updateDisplayPersonalContactList(null);
			resetSearchBoxText();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static nested class, so it keeps no reference to the activity; it holds its own reference to
	 * the adapter it was created with.
	 */
	private static final class QueryHandler extends AsyncQueryHandler {
        private CursorTreeAdapter mAdapter;
        
        public QueryHandler(Context context, CursorTreeAdapter adapter) {
            // The queries run through the activity's ContentResolver and their results come back
            // on the thread that created the handler.
            super(context.getContentResolver());
            this.mAdapter = adapter;
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Tokens other than the two known ones are ignored.
            switch (token) {
            case TOKEN_GROUP:
                // Group cursors are handed straight to the adapter; the adapter then asks for each
                // group's children through getChildrenCursor.
                mAdapter.setGroupCursor(cursor);
                break;
                
            case TOKEN_CHILD:
                // The cookie is the group position set in getChildrenCursor; it is unboxed to an
                // int, so it must not be null.
                int groupPosition = (Integer) cookie;
                if (cursor == null) {
                	if (!Constants.release) {
            			Log.d("On-the-go", "onQueryComplete, TOKEN_CHILD");
            		}
                }
                	// A null cursor is still passed on after the log. Any exception from
                	// setChildrenCursor is logged and the group stays without children.
                	try {
                		mAdapter.setChildrenCursor(groupPosition, cursor);
                	} catch (Exception exception) {
                		if (!Constants.release) {
                			Log.d("On-the-go", "error occurs");
                		}
                	}
                break;
            }
        }
	}	
	
	/**
	 * Inner class rather than static so getChildrenCursor can reach the activity's mQueryHandler
	 * and bindChildView can call getPhoneTypeString.
	 */
	public class MyExpandableListAdapter extends SimpleCursorTreeAdapter {
	    
		public MyExpandableListAdapter(Context context, int groupLayout, int childLayout,
	            String[] groupFrom, int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			// Starts with no group cursor; the group query delivers one later through
			// QueryHandler.
			super(context, null, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
		}
		
		/**
		 * Returns null at once and starts an asynchronous query; the group shows its children only
		 * when onQueryComplete calls setChildrenCursor with this group's position.
		 */
		@Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Given the group, we return a cursor for all the children within that group
            Builder builder = Contacts.CONTENT_URI.buildUpon();
            // Column 0 of the group cursor is Contacts._ID, which gives a path of the form
            // contacts/<id>/data.
            ContentUris.appendId(builder, groupCursor.getLong(GROUP_ID_COLUMN_INDEX));
            // That path lists every data row of the contact; the MIME type selection below keeps
            // only phone rows.
            builder.appendEncodedPath(Contacts.Data.CONTENT_DIRECTORY);
            Uri phoneNumbersUri = builder.build();
            // The children are queried asynchronously and delivered in onQueryComplete
            
            mQueryHandler.startQuery(TOKEN_CHILD, groupCursor.getPosition(), phoneNumbersUri,
            		PHONE_NUMBER_PROJECTION, Data.MIMETYPE + "=?",
            		new String[] {Phone.CONTENT_ITEM_TYPE}, null);
            	
            // Returning null is the cue for the cursor-tree adapter to wait for the async result.
            return null;
        }

	    /**
	     * Puts the phone type label in front of the number the superclass has just bound, so a
	     * mobile entry reads "Mobile: 12345678".
	     */
	    @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            // Must run first, because the label is put in front of the text that the superclass
            // binds.
            super.bindChildView(view, context, cursor, isLastChild);
            
            if (cursor != null) {
            	synchronized (cursor) {
            		TextView child = (TextView)view.findViewById(R.id.child_label);
	                int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
	        		String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
	        		
	        		String typeLabel = "";
	        		
	        		// A custom type with a stored label shows that label; every other type,
	        		// including a custom one with no label, uses the built-in label.
	        		if (type == Phone.TYPE_CUSTOM && label != null) {
	        			typeLabel = label + ": ";
	        		} else {
	        			typeLabel = getPhoneTypeString(type) + ": ";
	        		}
	        		
	        		if (!Constants.release) {
	        			Log.d("On-the-go", "Child Type: " + typeLabel + " label: " + label);
	        		}
	
	        		// Changes only the displayed text; the click handler reads the number from the
	        		// cursor, so the label never reaches the dialled number.
	        		child.setText(typeLabel + child.getText().toString());
	            }
            }
        }
		
	}
	
	private class DetailViewInfo
	{
		public Drawable photo;
		public String displayName;
		public String orgInfo;
		public boolean isFav;
	}

	/**
	 * Starts ChangeToBWAnywhereAsyncTask only when the stored anywhere flag is "FALSE", in any
	 * case, and the plan is exactly "4" or "6".
	 */
	public void changeToBWAnywhere()
	{
		if(!Constants.release)
		{
			Log.d("On-the-go", "ChangeToBWAnywhere - BroadworkAnywhere Status: "+ dm.getBroadworkAnywhere());
		}
		
		if(!Constants.release)
		{
			Log.d("On-the-go", "ChangeToBWAnywhere - IddCallBackPlan: "+ dm.getIddCallBackPlan());
		}
		
		// The plan is compared as text, so values such as "04" do not match.
		if (dm.getBroadworkAnywhere().equalsIgnoreCase("FALSE") && (dm.getIddCallBackPlan().equals("4") || dm.getIddCallBackPlan().equals("6")))
		{
			if(!Constants.release)
			{
				Log.d("On-the-go", "ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			}
			// The task shows the shared progress dialog while it runs.
			new ChangeToBWAnywhereAsyncTask().execute();
		}
	}

	/**
	 * Loads the JSON phonebook. If the response reports an expired session, it renews the session
	 * once and calls itself with firstTime false, so there is at most one retry.
	 */
	public void callApiMsCorporatePhonebook(final boolean firstTime)
	{
		PlatformAPI.getMetaSwitchCorporatePhonebook(this, new ApiResultCallback()
		{
			@Override
			public void onFailResult(int code, String resp) {
				if (!Constants.release)
                    Log.d("On-the-go", "getMetaSwitchCallLog fail");
			}

			@Override
			public void onSuccessResult(int resultCode, String response) {
				// Any response that contains this text counts as an expired session, whatever else
				// it holds.
				final String sessionExpired = "sessionExpired";
				if (response.contains(sessionExpired)) {
					if(!Constants.release)
						Log.d("On-the-go", "sessionExpired first time");
					
					// Renew the session once, then retry
					if (firstTime) {
						// Retrying happens only through callApiGetMsSessionId's success callback;
						// a renewal failure shows an alert instead.
						callApiGetMsSessionId(IDDContactActivity.this);
					} else {
						if(!Constants.release)
							Log.d("On-the-go", "sessionExpired second time, end");
					}
                } else {
                    if (!Constants.release)
                        Log.d("On-the-go", "getMetaSwitchCallLog success");
				    try {
				        JSONObject responseObj = new JSONObject(response);
                        // Expected shape: data[0].data.Subscriber. Any missing step throws
                        // JSONException, which is logged, and the list on screen stays as it was.
                        JSONArray subscriber = responseObj.getJSONArray("data").getJSONObject(0).getJSONObject("data").getJSONArray("Subscriber");

                        final JSONArray metaPbList = subscriber;
                        // Cached for local filtering by the text watcher, then shown without a
                        // filter.
                        metaCompanyPbList = metaPbList;
                        updateMsDisplayCompanyContactList(metaPbList, null);
                    } catch (JSONException e) {
				        e.printStackTrace();
                    }
                }
            }
        });
    }
	
	
	/**
	 * Renews the session with the stored fixed number and password, using a DataManipulate made
	 * from the given context, and on success reloads the phonebook as the second and last try.
	 */
	public void callApiGetMsSessionId(final Context mContext)
	{
		// A separate instance is used so the callback may come from a context other than this
		// activity.
		DataManipulate dmLoginGetSession = new DataManipulate(mContext);
		PlatformAPI.metaSwitchGetSessionId(mContext, dmLoginGetSession.getFixedNumber(), dmLoginGetSession.getMetaSwitchUserPw(), new ApiResultCallback()
		{
			@Override
			public void onFailResult(int resultCode, String resp) {
				if (!Constants.release)
                    Log.d("On-the-go", "callApiGetMsSessionId fail");

                // The failure alert shows this fixed text followed by the result code.
                String reponseinstead = "callApiGetMsSessionId fail";
                showAlertDialog(reponseinstead,resultCode);

            }

			@Override
			public void onSuccessResult(int resultCode, String response) {
				if (!Constants.release)
                    Log.d("On-the-go", "callApiGetMsSessionId success");
				
				// Call the MetaSwitch API again
				callApiMsCorporatePhonebook(false);
			}
		});
	}

    /**
     * Shows the text with the code in brackets, for example "callApiGetMsSessionId fail(500)"; it
     * cannot be cancelled and OK only closes it.
     */
    public void showAlertDialog(String reponse,int resultCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this , R.style.SmartlineAlertDialogStyle);
        builder.setCancelable(false);
        // The code is joined to the text with no space before the bracket.
        builder.setMessage(reponse+"("+resultCode+")");
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

	private void displayClickedSelection(String selection) {
	}

	/**
	 * Checks the account status in the background, then runs the requested call action if the
	 * status allows it. params[0] is the action code, params[1] the number to call, and params[2]
	 * the leg A number for actions 9303, 9305 and 9306.
	 */
	private class checkStatusTask extends AsyncTask<Object, Void, Integer> 
	{
    	int checkStatusTargetAction = -1;
    	String callingNumber = "";
    	String legANumber = "";
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) 
		{
			// The cast needs an Integer in params[0] and a String in params[1]; anything else
			// throws ClassCastException on the worker thread.
			checkStatusTargetAction = (Integer) params[0];
			callingNumber = (String) params[1];
			if(!Constants.release)
			{
				Log.d("On-the-go", "Pre-callingNumber = "+ callingNumber);
			}
			// Separators are stripped so later number checks see digits only, for example
			// "1234-5678" becomes "12345678".
			callingNumber = PhoneNumberUtils.stripSeparators(callingNumber);
			
			if(!Constants.release)
			{
				Log.d("On-the-go", "Post-callingNumber = "+ callingNumber);
			}

			// legANumber stores number A for call back selections
			if(checkStatusTargetAction == 9303 
					|| checkStatusTargetAction == 9305
					|| checkStatusTargetAction == 9306)
			{
				// Only actions 9303, 9305 and 9306 read a third parameter; the others keep
				// legANumber empty.
				legANumber = (String) params[2];
			}
			// The status check makes a network call on the worker thread; its Integer result is
			// handled in onPostExecute.
			return DialPadActivity.callAPICheckAccountStatus(IDDContactActivity.this, dm);
		}

		
		/**
		 * A null result or 5 shows dialog 5. Codes 1, 2, 3, 6, 7 and 13 show their own dialogs.
		 * Codes 0, 8 and 9 to 12 go on to the action dispatch. Anything else shows dialog 5.
		 */
		protected void onPostExecute(Integer iddStatusResult) 
		{
			if(!Constants.release)
			{
				Log.d("On-the-go", "userProfile.getResultCode = "+ iddStatusResult);
			}
			
			dismissProgressDialog();
			// Auto-unboxing in the comparisons below would throw on null, so null is handled
			// first.
			if(iddStatusResult==null)
			{
				showDialog(5);
			}
			else if(iddStatusResult == 13)
			{
				showDialog(13);
			}
			else if (iddStatusResult == 7)
			{
				showDialog(7);
			}
			else if (iddStatusResult == 6)
			{
				showDialog(6);
			}
			else if (iddStatusResult == 3)
			{
				showDialog(3);
			}
			else if (iddStatusResult == 2)
			{
				showDialog(2);
			}
			else if (iddStatusResult == 1)
			{
				showDialog(1);
			}
			else if (iddStatusResult == 5)
			{
				showDialog(5);
			}
			else if(
					iddStatusResult != null
					&& (
							iddStatusResult.equals(0)
							|| iddStatusResult.equals(8)
							|| iddStatusResult.equals(9)//IDD_STATUS_TIDD
							|| iddStatusResult.equals(10)//IDD_STATUS_TIDD_SUSPEND
							|| iddStatusResult.equals(11)//IDD_STATUS_TIDD_INACTIVE
							|| iddStatusResult.equals(12)//IDD_STATUS_INACTIVE
						)
				)
			{
				if(!Constants.release)
				{
					Log.d("On-the-go", "First Async Task Success - Start Call Thru Async Task");
				}

				// 9301 calls back from dm.getFixedNumber() to the number, 9302 dials directly,
				// 9304 starts a call-through, and 9303, 9305 and 9306 call back from the leg A
				// number. Other codes do nothing after a passing status.
				if(checkStatusTargetAction == 9301)
				{
					if(!Constants.release)
					{
						Log.d("On-the-go", "Call Selection 1: FixedCallBack - A: "
								+ dm.getFixedNumber() + " B: " + callingNumber);
					}
					
					// Call back from the stored fixed number to the selected number.
					new CallBackAsyncTask().execute(dm.getFixedNumber(), callingNumber);
				}
				else if(checkStatusTargetAction == 9302)
				{
					if(!Constants.release)
					{
						Log.d("On-the-go", "Call Selection 2: MobileNativeCall- Num: "+ callingNumber);
					}
					// Runs on the UI thread, so the checks and dialogs in makeDirectNativeCall run
					// there too.
					makeDirectNativeCall(callingNumber);
				}
				else if(checkStatusTargetAction == 9303)
				{
					if(!Constants.release)
					{
						Log.d("On-the-go", "Call Selection 3: FixedCallBack - A: "
								+ legANumber + " B: " + callingNumber);
					}
					
					new CallBackAsyncTask().execute(legANumber, callingNumber);
				}
				else if(checkStatusTargetAction == 9304)
				{
					if(!Constants.release)
					{
						Log.d("On-the-go", "Call Selection 4: MobileCallThrough- Num: "+ callingNumber);
					}
					
					new CallThroughAsyncTask().execute(callingNumber);
				}
				else if(checkStatusTargetAction == 9305)
				{
					if(!Constants.release)
					{
						Log.d("On-the-go", "Call Selection 5: FixedCallBack - A: "
								+ legANumber + " B: " + callingNumber);
					}
					
					new CallBackAsyncTask().execute(legANumber, callingNumber);
				}
				else if(checkStatusTargetAction == 9306)
				{
					if(!Constants.release)
					{
						Log.d("On-the-go", "Call Selection 6: MobileCallBack - A: "
								+ legANumber + " B: " + callingNumber);
					}
					
					new CallBackAsyncTask().execute(legANumber, callingNumber);
				}
				// Called only on the dispatch branch; the earlier branches skip it.
				super.onPostExecute(iddStatusResult);
			}
			else
			{
				// Any code outside the handled sets is shown with dialog 5.
				showDialog(5);
				return;
			}
		}
	}
	
    /**
     * Checks both legs of a call back, then asks the server to connect leg A to leg B. Every
     * outcome is an int that onPostExecute maps to a dialog or, on success, to a message and a
     * call-history entry.
     */
    private class CallBackAsyncTask extends AsyncTask<Object, Void, Integer> 
	{
    	String legASource = null;
    	String legBTarget = null;
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showCallBackDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) 
		{
			// params[0] is leg A and params[1] leg B; the result uses the leg B value after any
			// mapping or "133" prefix.
			legASource = (String) params[0];
			legBTarget = (String) params[1];
						
			// Both legs must pass checkDestinationIsNumber, otherwise the task returns
			// CALL_BACK_NUMBER_INVALID.
			boolean source_is_number = CallNumberProcess.checkDestinationIsNumber(legASource);
			boolean target_is_number = CallNumberProcess.checkDestinationIsNumber(legBTarget);
			if (source_is_number && target_is_number) 
			{
				boolean isSourceAWhiteListNumber = false;
				boolean isSourceBWhiteListNumber = false;
					
				// Leg A is checked before leg B, and either one being blocked stops the call back.
				if (CallNumberProcess.isCallNumberBlockedOfficelineSpecialIDDPrefix(legASource, IDDContactActivity.this)) 
				{
					if (!Constants.release) {
						Log.d("On-the-go", "Call Back - target number with Blocking number A");
					}
					return CALL_THROUGH_CALL_BLOCK;
				} 
				else if(CallNumberProcess.isCallNumberBlockedOfficelineSpecialIDDPrefix(legBTarget, IDDContactActivity.this)) 
				{
					if (!Constants.release) {
						Log.d("On-the-go", "Call Back - target number with Blocking number B");
					}
					return CALL_THROUGH_CALL_BLOCK;
				}
				else
				{
					//LegA
					legASource = CallNumberProcess.callNumberMappingOfficelineSpecialIDDPrefix(legASource,IDDContactActivity.this);
					//LegB
					legBTarget = CallNumberProcess.callNumberMappingOfficelineSpecialIDDPrefix(legBTarget,IDDContactActivity.this);
					if (!Constants.release) {
						Log.d("On-the-go", "Call Back - White List Source A: " + legASource
								+ " White List Target: " + legBTarget);
					}
					// Call this to retrieve where is the right prefix
					String sourceIDDPrefixFound = null;
					String iddPrefixFound = null;
					boolean isiddlegAWhiteListNumber = false;
					boolean isiddlegBWhiteListNumber = false;
					String withoutIDDlegANumber = null;
					String withoutIDDlegBNumber = null;

					//LegA
					if(legASource.startsWith("19033") || legASource.startsWith("19034"))
					{//LegA = OfficelineIDDPrefix Or SpecialIDDPrefix
						// A "19033" or "19034" start marks an IDD leg, and its five prefix
						// characters are cut off before the whitelist check.
						isSourceAWhiteListNumber = true;
						// For "19033123456" the whitelist sees "123456".
						withoutIDDlegANumber = legASource.substring(5);
						isiddlegAWhiteListNumber = true;
					}
					else
					{
						// Otherwise an IDD leg is found through the configured prefixes, and the
						// prefix that was found is cut off.
						sourceIDDPrefixFound = CallNumberProcess.targetFoundIddPrefix(legASource, IDDContactActivity.this);
						if (sourceIDDPrefixFound != null) 
						{
							isSourceAWhiteListNumber = true;
							withoutIDDlegANumber = legASource.substring(sourceIDDPrefixFound.length());
							isiddlegAWhiteListNumber = true;
						}
					}
				   //LegB
					if(legBTarget.startsWith("19033") || legBTarget.startsWith("19034"))
					{//LegB = OfficelineIDDPrefix Or SpecialIDDPrefix
						// Same five-character cut for leg B.
						isSourceBWhiteListNumber = true;
						withoutIDDlegBNumber = legBTarget.substring(5);
						isiddlegBWhiteListNumber = true;
					}
					else
					{
						iddPrefixFound = CallNumberProcess.targetFoundIddPrefix(legBTarget, IDDContactActivity.this);
						if (iddPrefixFound != null) 
						{
							isSourceBWhiteListNumber = true;
							withoutIDDlegBNumber = legBTarget.substring(iddPrefixFound.length());
							isiddlegBWhiteListNumber = true;
						}
					}
					
					if (!Constants.release) {
						Log.d("On-the-go", "Call Back - White List Source without iddprefix: " + withoutIDDlegANumber);
					}
					if (!Constants.release) {
						Log.d("On-the-go", "Call Back - White List Target without iddprefix: " + withoutIDDlegBNumber);
					}

					// Each IDD leg must pass the whitelist on its own; leg A is checked first and
					// either failure stops the call back.
					if (Constants.useWhiteList) 
					{
						//LegA
						if (isSourceAWhiteListNumber && isiddlegAWhiteListNumber) 
						{
							if (!CallNumberProcess.isWithinWhitelist(withoutIDDlegANumber, IDDContactActivity.this)) 
							{
								if (!Constants.release) {
									Log.d("On-the-go", "Call Back - Leg A Blocked due to White List");
								}
								return CALL_THROUGH_WHITE_LIST_BLOCK;
							}
						}
						
						//LegB
						if (isiddlegBWhiteListNumber && isSourceBWhiteListNumber) 
						{
							if (!CallNumberProcess.isWithinWhitelist(withoutIDDlegBNumber, IDDContactActivity.this)) 
							{
								if (!Constants.release) {
									Log.d("On-the-go", "Call Back - Leg B Blocked due to White List");
								}
								return CALL_THROUGH_WHITE_LIST_BLOCK;
							}
						}
					}

					//IDDPrefix
					if(isSourceAWhiteListNumber || isSourceBWhiteListNumber)
					{
						// Each IDD leg must also pass the prefix rule; a non-IDD leg is not
						// checked.
						if(isSourceAWhiteListNumber)
						{
							if(!CallNumberProcess.isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(legASource)) 
							{
								if (!Constants.release) {
									Log.d("On-the-go", "Call Back - Leg A Blocked due to IDD Prefix");
								}
								return CALL_NOT_ALLOW_IDD_PREFIX;
							}

						}
						if(isSourceBWhiteListNumber)
						{
							if(!CallNumberProcess.isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(legBTarget)) 
							{
								if (!Constants.release) {
									Log.d("On-the-go", "Call Back - Leg B Blocked due to IDD Prefix");
								}
								return CALL_NOT_ALLOW_IDD_PREFIX;
							}
						}

						//IDDCheck
						String iddStatus = dm.getIddStatus();
						// The status mapping is the same as in makeDirectNativeCall, returning 9
						// to 12 for the four blocking strings.
						if (iddStatus.equalsIgnoreCase("tidd"))
						{
							if(!Constants.release)
								Log.d("On-the-go", "IDD Call - Call Blocked due to iddStatus: " + iddStatus);
							return 9;//IDD_STATUS_TIDD
						} else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
							if(!Constants.release)
								Log.d("On-the-go", "IDD Call - Call Blocked due to iddStatus: " + iddStatus);
							return 10;//IDD_STATUS_TIDD_SUSPEND
						} else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
							if(!Constants.release)
								Log.d("On-the-go", "IDD Call - Call Blocked due to iddStatus: " + iddStatus);
							return 11;//IDD_STATUS_TIDD_INACTIVE
						} else if (iddStatus.equalsIgnoreCase("inactive")) {
							if(!Constants.release)
								Log.d("On-the-go", "IDD Call - Call Blocked due to iddStatus: " + iddStatus);
							return 12;//IDD_STATUS_INACTIVE
						} else {
							// Unlike makeDirectNativeCall, which blocks plans up to 3, this path
							// blocks only "0" and "1", compared as text.
							String iddCallBackPlan = dm.getIddCallBackPlan();
							if(!Constants.release)
								Log.d("On-the-go", "IDD Call, checking IDDCallBackPlan = " + iddCallBackPlan);
							// Plan Degree 0 or 1, not allowed to make call
							if(iddCallBackPlan.equalsIgnoreCase("0") || iddCallBackPlan.equalsIgnoreCase("1"))
							{
								if(!Constants.release)
									Log.d("On-the-go", "IDD Call, not allow due to IDDCallBackPlan = " + iddCallBackPlan);
								// Blocks only when at least one leg is IDD; calls where neither
								// leg is IDD skip the status and plan checks.
								return IDD_STATUS_CALL_NOT_ALLOW;
							} 
						}
					}

					//check private call setting
					if (dm.getPrivateCall().equals("YES"))
					{
						if (!Constants.release) {
							Log.d("On-the-go", "Native Call - Current target is - " + legBTarget);
						}
						//add 133 to the input calling number
						legBTarget = "133" + legBTarget;
					}
					
					if (!Constants.release) {
						Log.d("On-the-go", "Native Call - Final Calling Number is - LegA: " + legASource + " legB: " + legBTarget);
					}

					
					// Runs on the worker thread with the stored credentials and the two final
					// legs; leg B may now start with "133".
					CommonXmlResult result = PlatformAPI.clickToCall(
							dm.getPID(), 
							dm.getUID(), 
							dm.getPwd(), 
							legASource, 
							legBTarget,
							dm.getDevicePin());
					if(!Constants.release)
					{
						Log.d("On-the-go", "clickToCall Result: " + result.getResultCode() + " - " + result.getMessage());
					}
					
					// Only a non-null result with code "0" counts as success; any other result
					// returns CALL_BACK_FAIL.
					if(result != null && "0".equals(result.getResultCode())) 
					{
						return CALL_BACK_SUCCESS;
						} 
					else 
					{
						return CALL_BACK_FAIL;
					}
				}
			}
			else
			{
				return CALL_BACK_NUMBER_INVALID;
			}

		}

		
		/**
		 * Closes the spinner, then shows the dialog for the result, or on success the auto-closing
		 * message.
		 */
		protected void onPostExecute(Integer callBackResult) 
		{
			super.onPostExecute(callBackResult);

			// Closed before any dialog is shown, so the two never overlap.
			dismissCallBackDialog();
			if(callBackResult.equals(13))
			{
				showDialog(13);
			}
			else if(callBackResult.equals(CALL_THROUGH_NATIVE_INCALL))
			{
				showDialog(CALL_THROUGH_NATIVE_INCALL);
			}
			else if(callBackResult.equals(CALL_THROUGH_NO_SIM))
			{
				showDialog(CALL_THROUGH_NO_SIM);
			}
			else if(callBackResult.equals(CALL_THROUGH_CALL_BLOCK))
			{
				showDialog(CALL_THROUGH_CALL_BLOCK);
			}
			else if(callBackResult.equals(CALL_THROUGH_WHITE_LIST_BLOCK))
			{
				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
			}
			else if (callBackResult.equals(CALL_BACK_FAIL))
			{//Call Back Fail
				// A failed call back uses the call-through failure dialog, since there is no
				// call-back failure case.
				showDialog(CALL_THROUGH_FAIL);
			}
			else if (callBackResult.equals(CALL_BACK_NUMBER_INVALID))
			{
				showDialog(CALL_BACK_NUMBER_INVALID);
			}
			else if (callBackResult.equals(CALL_NOT_ALLOW_IDD_PREFIX))
			{
				showDialog(CALL_NOT_ALLOW_IDD_PREFIX);
			}
			else if(callBackResult.equals(IDD_MANAGEMENT_GET_FAIL))
			{
				showDialog(IDD_MANAGEMENT_GET_FAIL);
			}
			else if(callBackResult.equals(IDD_MANAGEMENT_EXCEED_LIMIT))
			{
				showDialog(IDD_MANAGEMENT_EXCEED_LIMIT);
			}
			else if (callBackResult.equals(IDD_STATUS_CALL_NOT_ALLOW))
			{
				showDialog(IDD_STATUS_CALL_NOT_ALLOW);
			}
			else if (callBackResult.equals(9))
			{//IDD_STATUS_TIDD
				showDialog(9);
			}
			else if (callBackResult.equals(10))
			{//IDD_STATUS_TIDD_SUSPEND
				showDialog(10);
			}
			else if (callBackResult.equals(11))
			{//IDD_STATUS_TIDD_INACTIVE
				showDialog(11);
			}
			else if (callBackResult.equals(12))
			{//IDD_STATUS_INACTIVE
				showDialog(12);
			}
			else if (callBackResult.equals(CALL_BACK_SUCCESS))
			{
				// Success also remembers leg B as the last outgoing number and writes a
				// call-history row.
				showCallbackSuccessMessage();
				dm.setLastOutgoingNumber(legBTarget);
				
				// Record the call back in the call history
				CallHistoryUtil util = new CallHistoryUtil(IDDContactActivity.this);
				util.open();
				String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis());
				// The history row uses type code 1007, the current time and leg B as both number
				// fields, "133" prefix included when private call is on.
				util.createCallHistory(1007, "", timestamp, false, legBTarget, legBTarget);
				util.close();
			}
		}
	}

    /**
     * Checks one number, asks the server for an access number to dial, and on success dials it
     * natively through makeCallThruNativeCall.
     */
    private class CallThroughAsyncTask extends AsyncTask<Object, Void, Integer>
    {
        String calledPartyAddress = null;
        String callThroughImrn = null;
        String oriCalledPartyAddress = null; //Just to cope for iddPrefix mapping
        /**
         * Shares the call-back spinner, so a call back and a call-through cannot both show a
         * spinner at once.
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
            showCallBackDialog();
        }

        @Override
        protected Integer doInBackground(Object... params)
        {
            // The number is used as given; separators are not stripped here.
            calledPartyAddress = (String) params[0];
            // The original is kept so the last-outgoing record stores what the user picked, not
            // the mapped or "133" form.
            oriCalledPartyAddress = calledPartyAddress;

            // Checked in this order: valid number, blocked, a native call in progress, then SIM
            // ready.
            if (!CallNumberProcess.checkDestinationIsNumber(calledPartyAddress))
            {
                return CALL_BACK_NUMBER_INVALID;
            }
            // Uses the office-line blocking rules, not the isCallNumberBlocked check that
            // makeDirectNativeCall uses.
            if (CallNumberProcess.isCallNumberBlockedOfficelineSpecialIDDPrefix(
                    calledPartyAddress,
                    IDDContactActivity.this)) {
                if (!Constants.release) {
                    Log.d("On-the-go", "CallThroughAsyncTask - target number with Blocking number calledPartyAddress");
                }
                return CALL_THROUGH_CALL_BLOCK;
            }
            // isNativeIncall is a static flag of NetWorkCheckingService; while it is set no
            // call-through is started.
            if (NetWorkCheckingService.isNativeIncall) {
                if (!Constants.release) {
                    Log.d("On-the-go", "CallThroughAsyncTask - Native call in Offhook");
                }
                return CALL_THROUGH_NATIVE_INCALL;
            }

            // check sim ready or not
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();

            if (simState != TelephonyManager.SIM_STATE_READY) {
                return CALL_THROUGH_NO_SIM;
            }

            if (!Constants.release) {
                Log.d("On-the-go", "CallThroughAsyncTask - White List Source A: " + calledPartyAddress);
            }

            // Later checks and the access-number request use the mapped number.
            calledPartyAddress = CallNumberProcess.callNumberMappingOfficelineSpecialIDDPrefix(calledPartyAddress,IDDContactActivity.this);

            if (!Constants.release) {
                Log.d("On-the-go", "Mapped CalledPartyAddress = " + calledPartyAddress);
            }

            String iddPrefixFound = null;
            String withoutIDDNumber = null;
            boolean isWhiteListNumber = false;

            // Same IDD detection as the call-back legs: a "19033" or "19034" start, cut at five
            // characters, or a configured prefix.
            if(calledPartyAddress.startsWith("19033") || calledPartyAddress.startsWith("19034"))
            {//Call = OfficelineIDDPrefix Or SpecialIDDPrefix
                isWhiteListNumber = true;
                withoutIDDNumber = calledPartyAddress.substring(5);
            }
            else
            {
                // A null result means no configured prefix matched, so the number is handled as
                // local.
                iddPrefixFound = CallNumberProcess.targetFoundIddPrefix(calledPartyAddress, IDDContactActivity.this);
                if (iddPrefixFound != null)
                {
                    isWhiteListNumber = true;
                    withoutIDDNumber = calledPartyAddress.substring(iddPrefixFound.length());
                }
            }

            if (!Constants.release) {
                Log.d("On-the-go", "CallThroughAsyncTask - White List Source without iddprefix: " + withoutIDDNumber);
            }

            // The whitelist check applies only to IDD numbers and only when the whitelist is on.
            if (Constants.useWhiteList)
            {
                if (isWhiteListNumber)
                {
                    if(!CallNumberProcess.isWithinWhitelist(withoutIDDNumber, IDDContactActivity.this))
                    {
                        if(!Constants.release)
                        {
                            Log.d("On-the-go", "CallThroughAsyncTask - calledPartyAddress Blocked due to White List");
                        }
                        return CALL_THROUGH_WHITE_LIST_BLOCK;
                    }
                }
            }

            // Check whether the IDD Prefix is allow to make call or not
            if (isWhiteListNumber)
            {
                // IDD numbers must pass the prefix rule before the status and plan checks.
                if(!CallNumberProcess.isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(calledPartyAddress))
                {
                    if(!Constants.release)
                    {
                        Log.d("On-the-go", "CallThroughAsyncTask - calledPartyAddress Blocked due to IDD Prefix");
                    }
                    return CALL_NOT_ALLOW_IDD_PREFIX;
                }
                else
                {
                    // The four blocking strings return 9 to 12, which onPostExecute shows as
                    // dialogs 9 to 12.
                    String iddStatus = dm.getIddStatus();
                    if (iddStatus.equalsIgnoreCase("tidd"))
                    {
                        if(!Constants.release)
                            Log.d("On-the-go", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + iddStatus);
                        return 9;//IDD_STATUS_TIDD

                    } else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
                        if(!Constants.release)
                            Log.d("On-the-go", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + iddStatus);
                        return 10;//IDD_STATUS_TIDD_SUSPEND
                    } else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
                        if(!Constants.release)
                            Log.d("On-the-go", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + iddStatus);
                        return 11;//IDD_STATUS_TIDD_INACTIVE
                    } else if (iddStatus.equalsIgnoreCase("inactive")) {

                        if(!Constants.release)
                            Log.d("On-the-go", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + iddStatus);
                        return 12;//IDD_STATUS_INACTIVE

                    } else {
                        // Plans "0" and "1" block, as in the call-back path.
                        String iddCallBackPlan = dm.getIddCallBackPlan();
                        if(!Constants.release)
                            Log.d("On-the-go", "CallThroughAsyncTask, checking IDDCallBackPlan = " + iddCallBackPlan);
                        //Plan Degree = 0, not allowed to make call
                        //Plan Degree = 1, not allowed to make call
                        if(iddCallBackPlan.equalsIgnoreCase("0") || iddCallBackPlan.equalsIgnoreCase("1"))
                        {
                            if(!Constants.release)
                                Log.d("On-the-go", "CallThroughAsyncTask, not allow due to IDDCallBackPlan = " + iddCallBackPlan);
                            return IDD_STATUS_CALL_NOT_ALLOW;
                        }

                        // Check IDD Call Mins Counter
                        if(Constants.useIddCallMinsCounter)
                        {
                            // Check whether exceed IDD call minutes limit
                            String result = IDDManagementActivity.callAPIGetCallMins(dm.getBwUsername(), dm);
                            // The minutes request must return "0"; any other result stops the call
                            // with IDD_MANAGEMENT_GET_FAIL, even if minutes remain.
                            if (result.equals("0"))
                            {
                                if(!Constants.release)
                                    Log.d("On-the-go", "Successfully get call mins");

                                // Remaining minutes are worked out from the stored data after the
                                // request; zero or fewer stops the call.
                                int minsRemainInt = CallNumberProcess.remainingIDDMins(dm);
                                if (minsRemainInt <= 0)
                                {
                                    return IDD_MANAGEMENT_EXCEED_LIMIT;
                                }

                                if(!Constants.release)
                                    Log.d("On-the-go", "IDD Call Minutes remain is " + minsRemainInt + " mins , return profileResult");
                            }
                            else
                            {
                                if(!Constants.release)
                                    Log.d("On-the-go", "Fail get call mins, result = "+ result);

                                // Reached only when the minutes counter is on and the request
                                // failed.
                                return IDD_MANAGEMENT_GET_FAIL;
                            }

                        }
                    }
                }
            }

            //check private call setting
            if (dm.getPrivateCall().equals("YES"))
            {
                if (!Constants.release) {
                    Log.d("On-the-go", "CallThroughAsyncTask - Current target is - " + calledPartyAddress);
                }

                // The "133" prefix is added after all checks, so the checks never see it.
                calledPartyAddress = "133" + calledPartyAddress;
            }

            if (!Constants.release) {
                Log.d("On-the-go", "CallThroughAsyncTask - Final Calling Number is" +
                        " - calledPartyAddress: " + calledPartyAddress);
            }

            if (!Constants.release) {
                Log.d("On-the-go", "Call Thru - Get IMRN");
            }

            // The request path is built from the stored username; the number to call and the
            // stored call-through mobile number are sent as form fields.
            String url = "https://xsp.provider.example/com.broadsoft.xsi-actions/v2.0/user/" + dm.getBwUsername() +"/calls/imrn";
            Map<String, String> postParams = new HashMap<String, String>();
            // The party address sent may now carry the "133" prefix.
            postParams.put("calledPartyAddress",calledPartyAddress);
            // An empty stored call-through number is sent as it is.
            postParams.put("callingPartyAddress",dm.getCallThroughMobileNumber());

            if (!Constants.release) {
                Log.d("On-the-go", "CALL THROUGH calledPartyAddress: " + calledPartyAddress);
            }

            if (!Constants.release) {
                Log.d("On-the-go", "CALL THROUGH callingPartyAddress: " + dm.getCallThroughMobileNumber());
            }

            try {
                // Any exception from the post returns CALL_THROUGH_FAIL.
                callThroughImrn = DialPadActivity.post(url, postParams, dm, calledPartyAddress, dm.getCallThroughMobileNumber(), IDDContactActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return CALL_THROUGH_FAIL;
            }

            // An empty access number is treated like a failure.
            if (callThroughImrn == null || callThroughImrn.equals("")) {
                return CALL_THROUGH_FAIL;
            } else {

                if (!Constants.release) {
                    Log.d("On-the-go", "CALL THROUGH IMRN: " + callThroughImrn);
                }
                return CALL_THROUGH_SUCCESS;
            }
        }

        /**
         * Closes the spinner, then shows a dialog for each result, or dials the access number on
         * success.
         */
        protected void onPostExecute(Integer callThroughResult)
        {
            super.onPostExecute(callThroughResult);

            dismissCallBackDialog();
            // A null result shows the generic call-through failure dialog.
            if (callThroughResult == null) //Unknown Result
            {
                showDialog(CALL_THROUGH_FAIL);
            } else if (callThroughResult.equals(13)) {
                showDialog(13);
            } else if (callThroughResult.equals(CALL_THROUGH_CALL_BLOCK)) {
                showDialog(CALL_THROUGH_CALL_BLOCK);
            } else if (callThroughResult.equals(CALL_THROUGH_WHITE_LIST_BLOCK)) {
                showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
            } else if (callThroughResult.equals(CALL_THROUGH_NO_SIM)) {
                showDialog(CALL_THROUGH_NO_SIM);
            } else if (callThroughResult.equals(CALL_THROUGH_NATIVE_INCALL)) {
                showDialog(CALL_THROUGH_NATIVE_INCALL);
            } else if (callThroughResult.equals(IDD_MANAGEMENT_GET_FAIL)) {
                showDialog(IDD_MANAGEMENT_GET_FAIL);
            } else if (callThroughResult.equals(IDD_MANAGEMENT_EXCEED_LIMIT)) {
                showDialog(IDD_MANAGEMENT_EXCEED_LIMIT);
            } else if (callThroughResult.equals(IDD_STATUS_CALL_NOT_ALLOW)) {
                showDialog(IDD_STATUS_CALL_NOT_ALLOW);
            } else if (callThroughResult.equals(9)) {
                showDialog(9);
            } else if (callThroughResult.equals(10)) {
                showDialog(10);
            } else if (callThroughResult.equals(11)) {
                showDialog(11);
            } else if (callThroughResult.equals(12)) {
                showDialog(12);
            } else if (callThroughResult.equals(CALL_THROUGH_FAIL)) {
                showDialog(CALL_THROUGH_FAIL);
            } else if (callThroughResult.equals(CALL_THROUGH_SUCCESS)) {
                // Stores what the user picked as the last outgoing number, before the access
                // number is dialled.
                dm.setLastOutgoingNumber(oriCalledPartyAddress);
                // Passes the mapped number and the access number; makeCallThruNativeCall writes
                // the contact entry and dials.
                makeCallThruNativeCall(calledPartyAddress, callThroughImrn);
            } else if (callThroughResult.equals(CALL_BACK_NUMBER_INVALID)) {
                showDialog(CALL_BACK_NUMBER_INVALID);
            } else if (callThroughResult.equals(CALL_NOT_ALLOW_IDD_PREFIX)) {
                showDialog(CALL_NOT_ALLOW_IDD_PREFIX);
            }
        }
    }

	/**
	 * Moves the account's mobile number onto the anywhere service and switches it on, reading the
	 * number from the simultaneous-ring settings or from the call-through number. Each network
	 * step that fails returns its own code, which onPostExecute hands to showDialog.
	 */
	public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shares mProgressDialog with the status task; onPostExecute dismisses it for every
			// result.
			showProgressDialog();
		}

		/**
		 * Steps: check the connection, optionally take the ring number and turn simultaneous ring
		 * off, optionally reuse the call-through number, then switch the anywhere service on and
		 * turn off its ring setting.
		 */
		@Override
		protected Integer doInBackground(Object... arg0) 
		{
            // The same path is used both to read the simultaneous-ring settings and to write them
            // back later.
            String url = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getBwUsername() +"/services/SimultaneousRingPersonal";
            String userpassBase64 = dm.getEncodedAuthXSP();
            // Check if there is Internet Connection
            if(!Constants.release)
            {
                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - Check Connection");
            }
            // Fails before any server call when the device has no data connection.
            if (!AppUtil.hasDataConnection(IDDContactActivity.this)) {
                return NO_INTERNET_CONNECTION;
            }
            // Check if the sim ring's status is "true" or not
            if (!Constants.release) {
                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :" + dm.getAllowSIMRing());
            }
            boolean setMobileToBW;
            // Only when simultaneous ring is allowed is its number moved over and the ring
            // switched off; otherwise setMobileToBW stays false.
            if (dm.getAllowSIMRing().equals("TRUE")) {
                String OldDN = null;
                // With recording, the number comes from Broadworks Anywhere
                if (dm.getRecording().equals("TRUE")) {
                    // With recording on, the number comes from the anywhere service itself: null
                    // fails, and an empty string becomes null so the later null check returns
                    // MOBILE_NUMBER_SET_FAIL.
                    OldDN = HttpBroadworkAnywhere.broadworksAnywhereGetDN(IDDContactActivity.this);
                    if (OldDN == null) {
                        return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
                    }
                    // An empty string from the service means no number is set there.
                    if (OldDN.equals("")) {
                        OldDN = null;
                    }
                    if(!Constants.release) {
                        Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SimRing Persional Number: "+ OldDN);
                    }
                }
                else	{
                    // Get the SimRing Personal number
                    InputStream inputStreamResult = new HttpSimRingUtil(Constants.XSP_HOST, url, userpassBase64).runGet(getApplicationContext());
                    // A null stream means the settings could not be read, and the task returns
                    // MOBILE_NUMBER_GET_FROM_SIMRING_FAIL.
                    if (inputStreamResult != null) {
                        if(!Constants.release) {
                            Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL");
                        }
                        try {
                            if(!Constants.release) {
                                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional - httpGetResul: " + inputStreamResult);
                            }
                            // The response is parsed as a DOM document; any parse error returns
                            // MOBILE_NUMBER_GET_FROM_SIMRING_FAIL.
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                            Document doc = dBuilder.parse(inputStreamResult);
                            doc.getDocumentElement().normalize();

                            // The first "active" element is required; if there is none, item(0)
                            // returns null and the NullPointerException is caught below.
                            String active = doc.getElementsByTagName("active").item(0).getTextContent();
                            String address = "";
                            // "address" is optional; when it is missing or empty, OldDN stays null
                            // and the task later returns MOBILE_NUMBER_SET_FAIL.
                            if(doc.getElementsByTagName("address").item(0) != null) {
                                address = doc.getElementsByTagName("address").item(0).getTextContent();
                            }
                            // Only a non-empty address becomes the number to move.
                            if(address != null && ! address.equals("")) {
                                OldDN = address;
                            }

                            if(!Constants.release) {
                                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SimRing Persional XML active: " + active);
                            }
                            if(!Constants.release) {
                                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SimRing Persional XML address: " + address);
                            }
                        }
                        catch (Exception e) {
                            if(!Constants.release) {
                                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
                            }
                            e.printStackTrace();
                            return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
                        } finally
                        {
                            try {
                                // Closes the response stream; a close failure returns
                                // MOBILE_NUMBER_GET_FROM_SIMRING_FAIL.
                                inputStreamResult.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
                            }
                        }
                    }
                    else {
                        if(!Constants.release) {
                            Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is NULL");
                        }
                        return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
                    }
                }
                if(!Constants.release) {
                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : SUCCESS");
                }

                // Set the SimRing number as the Broadworks Anywhere number
                if (OldDN == null) {
                    if (!Constants.release) {
                        Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber Fail, Mobile Number is Null");
                    }
                    // No number was found, so nothing is moved.
                    return MOBILE_NUMBER_SET_FAIL;
                }
                if (!Constants.release) {
                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - simRingNumber: " + OldDN);
                }
                // The number must pass checkDestinationIsNumber, otherwise
                // MOBILE_NUMBER_NOT_HK_NUM is returned.
                if (OldDN == null || OldDN.equals("") || !CallNumberProcess.checkDestinationIsNumber(OldDN)) {
                    return MOBILE_NUMBER_NOT_HK_NUM;
                }

                // remove852 runs first, so the mobile check below sees the number in the form it
                // returns.
                String formattedPhoneNumber = CallNumberProcess.remove852(OldDN);
                // A number that is not a Hong Kong mobile is refused before anything is stored.
                if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(formattedPhoneNumber)) {
                    return MOBILE_NUMBER_NOT_HK_NUM;
                }

                // Either blocking check stops the move.
                if (CallNumberProcess.isNumberBlocked(formattedPhoneNumber, IDDContactActivity.this)||
                        CallNumberProcess.isCallNumberBlocked(formattedPhoneNumber, IDDContactActivity.this)) {
                    return MOBILE_NUMBER_BLOCKED;
                }

                // The connection is checked again right before the write steps.
                if (!AppUtil.hasDataConnection(IDDContactActivity.this)) {
                    return NO_INTERNET_CONNECTION;
                }

                // Both stored numbers are updated before the server write, so they keep the new
                // number even if the next step fails.
                dm.setLastUseSimRingNumber(formattedPhoneNumber);
                dm.setCallThroughMobileNumber(formattedPhoneNumber);

                // null means the lookup failed; an empty string means no number is set yet, so the
                // code adds one instead of changing one.
                String oldDN = HttpBroadworkAnywhere.broadworksAnywhereGetDN(IDDContactActivity.this);
                if (oldDN == null) {
                    return MOBILE_NUMBER_SET_FAIL;
                }
                if (!Constants.release) {
                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
                }
                boolean isSuccess = false;
                // Add when the service has no number, modify from the old one otherwise; either
                // failure returns MOBILE_NUMBER_SET_FAIL.
                if (oldDN.equals("")) {
                    if (!Constants.release) {
                        Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
                    }
                    isSuccess = HttpBroadworkAnywhere.broadworksAnywhereAddNewNumber(IDDContactActivity.this, formattedPhoneNumber);
                    if (!isSuccess) {
                        return MOBILE_NUMBER_SET_FAIL;
                    }
                } else {
                    if (!Constants.release) {
                        Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
                    }
                    // Replaces the old number with the new one.
                    isSuccess = HttpBroadworkAnywhere.broadworksAnywhereModifyPhoneNumber(IDDContactActivity.this, oldDN, formattedPhoneNumber);
                    if (!isSuccess) {
                        return MOBILE_NUMBER_SET_FAIL;
                    }
                }
                // Marks that the ring number is now on the service, so the call-through branch
                // below is skipped.
                setMobileToBW = true;
                if(!Constants.release) {
                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
                }

                // Disable SimRing Personal
                String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
                dm.getlastUseSimRingNumber();
                // Builds the settings document with false and an empty number, keeping the stored
                // answer-confirmation setting, and sends it with a PUT.
                String callXml = OneCommSimultaneousActivity.setupHttpSimRingXML(false, "", answerConfirmationRequired, dm);
                HttpSimRingUtil simRingRequest = new HttpSimRingUtil(Constants.XSP_HOST, url, userpassBase64, callXml);
                // runPut returns an int code; only 1103 counts as success here.
                final int putResult = simRingRequest.runPut(getApplicationContext());

                // Any other code returns DISABLE_SIM_RING_FAIL, after the number has already been
                // moved.
                if (putResult != 1103) {
                    return DISABLE_SIM_RING_FAIL;
                }

                if (!Constants.release) {
                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");
                }
            } else {
                // Ring not allowed: the ring settings are not changed.
                setMobileToBW = false;
            }
            if (!Constants.release) {
                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - getAllowCallThrough : "+ (dm.getAllowCallThrough().equals("TRUE")));
            }
            //if mobile to fixed call through is turned on
            if(dm.getAllowCallThrough().equals("TRUE"))
            {
                if (!Constants.release) {
                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - setMobileToBW : "+ setMobileToBW);
                }
                // Only when the ring number was not moved; otherwise the service already holds
                // that number.
                if(!setMobileToBW)
                {
                    if(!Constants.release)
                    {
                        Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - GetCallThroughMobileNumber : "+ dm.getCallThroughMobileNumber());
                    }

                    // An empty stored call-through number skips this block without an error.
                    if(!dm.getCallThroughMobileNumber().equals(""))
                    {
                        String callThroughNumber = dm.getCallThroughMobileNumber();
                        if (!Constants.release) {
                            Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - callThroughNumber: " + callThroughNumber);
                        }
                        if (callThroughNumber == null || callThroughNumber.equals("") || !CallNumberProcess.checkDestinationIsNumber(callThroughNumber)) {
                            return MOBILE_NUMBER_NOT_HK_NUM;
                        }

                        // The same validation and store steps as the ring branch, applied to the
                        // stored call-through number.
                        String formattedPhoneNumber = CallNumberProcess.remove852(callThroughNumber);
                        if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(formattedPhoneNumber)) {
                            return MOBILE_NUMBER_NOT_HK_NUM;
                        }

                        if (CallNumberProcess.isNumberBlocked(formattedPhoneNumber, IDDContactActivity.this)||
                                CallNumberProcess.isCallNumberBlocked(formattedPhoneNumber, IDDContactActivity.this)) {
                            return MOBILE_NUMBER_BLOCKED;
                        } else {

                            // Checking Internet Connection
                            if (!AppUtil.hasDataConnection(IDDContactActivity.this)) {
                                return NO_INTERNET_CONNECTION;
                            }

                            // The new number is stored before the server write, as in the ring
                            // branch.
                            dm.setLastUseSimRingNumber(formattedPhoneNumber);
                            dm.setCallThroughMobileNumber(formattedPhoneNumber);

                            // Add or modify as in the ring branch; either failure returns
                            // MOBILE_NUMBER_SET_FAIL.
                            String oldDN = HttpBroadworkAnywhere.broadworksAnywhereGetDN(IDDContactActivity.this);
                            if (oldDN == null) {
                                return MOBILE_NUMBER_SET_FAIL;
                            }
                            if (!Constants.release) {
                                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
                            }
                            boolean isSuccess = false;
                            if (oldDN.equals("")) {
                                if (!Constants.release) {
                                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
                                }
                                isSuccess = HttpBroadworkAnywhere.broadworksAnywhereAddNewNumber(IDDContactActivity.this, formattedPhoneNumber);
                                if (!isSuccess) {
                                    return MOBILE_NUMBER_SET_FAIL;
                                }
                            } else {
                                if (!Constants.release) {
                                    Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
                                }
                                isSuccess = HttpBroadworkAnywhere.broadworksAnywhereModifyPhoneNumber(IDDContactActivity.this, oldDN, formattedPhoneNumber);
                                if (!isSuccess) {
                                    return MOBILE_NUMBER_SET_FAIL;
                                }
                            }
                            if(!Constants.release) {
                                Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
                            }
                        }
                    }
                } //else > No need to change for Call Through service as BW Anywhere was using Sim Ring's number
            }

			// Switches the service on. A null result or any code other than "0", "1008" or "1016"
			// returns SET_BW_ANYWHERE_FAIL.
			final String setupAwAnywhereResult = HttpBroadworkAnywhere.callAPISetBWAnywhere(
					"TRUE",
					dm);
			// null means no answer from the server.
			if (setupAwAnywhereResult == null) {
				return SET_BW_ANYWHERE_FAIL;
			} else if (setupAwAnywhereResult.equals("1008")) {
				// "1008" maps to dialog 7 and "1016" to dialog 6; both dialogs log the user out
				// when OK is pressed.
				return 7;
			} else if (setupAwAnywhereResult.equals("1016")) {
				// Shows the device-PIN failure dialog.
				return 6;
			} else if (setupAwAnywhereResult.equals("0")) {
				if (!Constants.release) {
					Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - Set Broadwork Anywhere: SUCCESS");
				}

				// The stored flag is set to "TRUE" before the ring setting is turned off, so
				// changeToBWAnywhere does not start the task again even if that last step fails.
				dm.setBroadworkAnywhere("TRUE");
				// Disable Broadworks Anywhere sim ring
				final boolean setupDisableBWAnyWhereResult = HttpBroadworkAnywhere.broadworksAnywhereToggleSimRing(
						IDDContactActivity.this,
						false,
						dm.getlastUseSimRingNumber());

				// The ring setting is turned off for the last stored number; failure returns
				// DISABLE_BROADWORKS_ANYWHERE_FAIL.
				if (setupDisableBWAnyWhereResult) {
					if(!Constants.release) {
						Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
					}
					return CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS;
				}
				else {
					return DISABLE_BROADWORKS_ANYWHERE_FAIL;
				}
			} else {
				return SET_BW_ANYWHERE_FAIL;
			}
		}

		/**
		 * Closes the spinner, then shows the dialog for the result code.
		 */
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			// Dismissed before any dialog is shown.
			dismissProgressDialog();

			// Each result is passed to showDialog with its own id, except the two handled at the
			// end.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL)) {
				showDialog(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL);
			} else if (result.equals(MOBILE_NUMBER_NOT_HK_NUM)) {
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
			} else if (result.equals(MOBILE_NUMBER_BLOCKED)) {
				showDialog(MOBILE_NUMBER_BLOCKED);
			} else if (result.equals(MOBILE_NUMBER_SET_FAIL)) {
				if(!Constants.release) {
					Log.d("On-the-go", "ChangeToBWAnywhereAsyncTask - MOBILE_NUMBER_SET_FAIL");
				}
				showDialog(MOBILE_NUMBER_SET_FAIL);
			} else if (result.equals(DISABLE_SIM_RING_FAIL)) {
				showDialog(DISABLE_SIM_RING_FAIL);
			} else if (result.equals(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS)) {
				showDialog(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS);
			} else if (result.equals(7) || result.equals(6)) {
				// 7 and 6 are used directly as the dialog ids, so they show the password and
				// device-PIN failure dialogs, which log out.
				showDialog(result);
			} else if (result.equals(SET_BW_ANYWHERE_FAIL) || result.equals(DISABLE_BROADWORKS_ANYWHERE_FAIL)) {
				// Failures to switch the service on or to turn its ring setting off both show the
				// generic dialog 5.
				showDialog(5);
			}
		}
    }
}
