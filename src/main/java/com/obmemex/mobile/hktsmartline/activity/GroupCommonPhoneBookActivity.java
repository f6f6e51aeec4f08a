/*
 * Shows a server-held group directory as an expandable list, with one group per person and one
 * child row per phone number, email address or efax number, and hands a tapped number back to the
 * activity that started it. callAPIGetGroupCommonBook fetches the directory 50 entries at a time
 * on a background thread and stitches the pages into one XML document in a temp file.
 * updateGroupCommonPhoneBookStorage copies that file to the stored copy,
 * decodeGroupCommonPhoneBook parses the stored copy into groupCommonPbList, and
 * updateDisplayGroupCommonContactList turns that list into adapter rows, filtered by the search
 * box. A pull-down gesture on the list starts a new fetch, and the isRefreshing flag, shared
 * between the UI thread and the fetch threads, stops a second fetch from starting while one runs.
 * A tapped number whose start matches an IDD prefix goes through a chain of dialogs, every path of
 * which ends in selectedNumberForCall, which sets the result and finishes.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.GroupCommonPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.GroupCommonPhoneBookXMLContentHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The list tap and touch listeners are anonymous classes built in onCreate; the OnClickListener
 * method below has an empty body.
 */
public class GroupCommonPhoneBookActivity extends Activity implements View.OnClickListener
{
    /**
     * Bar above the list whose height is changed on the UI thread to show the pull, release and
     * refreshing states; a height of 0 hides it.
     */
    private RelativeLayout refreshIndiLayout = null;
    private TextView refreshIndiText = null;  
    private ExpandableListView expandListView = null;    //expandable list view

    /**
     * Child rows for each group, in the same order as groupCommonPbGroupData, so groupPosition and
     * childPosition from a click index straight into it; each row map holds one key,
     * "xmlTagChildContent".
     */
    private List<List<Map<String, String>>> groupCommonPbChildData = new ArrayList<List<Map<String,String>>>();
    /**
     * Parallel lists, so the number at index i pairs with the contacts data row id at index i; the
     * click handler scans only the first numOfPhoneNum entries.
     */
    private ArrayList<String> temp_num = new ArrayList<>();
    private ArrayList<Long> temp_id   = new ArrayList<>();
    /**
     * Contacts data row id picked by the last phone tap; iddPrefixAlertAgree updates this row when
     * the user accepts the number without its prefix.
     */
    private long select_temp_id;
    private int numOfPhoneNum = 0;
    /**
     * Static, so its value is shared across instances in the process; in this class it is only
     * logged.
     */
    public static boolean isSetupMode = false;

    /**
     * Prefixes from the stored comma-separated setting, kept in setting order because the click
     * handler acts on the first one that matches.
     */
    private ArrayList<String> iddPrefixes = null;    

    // pull down means last touch down Y is less than current touch move Y.
    private int lastTouchDownY = 0;
    /**
     * Becomes true once a pull passes 150 px and stays true until the finger lifts, so moves that
     * drop back under 150 px still resize the bar instead of scrolling the list.
     */
    private boolean isScrollingToRefresh = false;
    // when pull to refresh state bar is full open for pulling down, means isRefreshing = true, when it is closed, means isRefreshing = false
    private boolean isRefreshing = false;
    /**
     * Raw pixels, measured like lastTouchDownY; the bar's pulled height is the distance minus 150,
     * so at this limit the bar is 150 px tall.
     */
    private final int pullDownLimit = 300;              // pull distance needed to trigger a refresh

    /** The XSI directory listed; PersonalPhoneBookActivity lists "personal". */
    protected String directory = "groupcommon";

    /**
     * Intent extra keys; the two FORWARD keys are read from the starting intent and the RESULT key
     * is written into the result intent.
     */
    public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
    public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
    public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";
    /**
     * selectedNumberForCall tests only whether this extra is present, not its value.
     */
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD" ;
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE" ;
    private EditText mSearchEdit;
    /**
     * Used by the group-expand handler when another list is displayed; onDestroy releases its
     * cursor.
     */
    private CursorTreeAdapter mAdapter;
    
    /**
     * XML text collected across the pages of one fetch; the first page's assignment replaces it,
     * and later pages append to it.
     */
    String MainLine = ""; 
    String TotalRecord = null;  
    /**
     * Total entry count parsed from TotalRecord; it decides whether another page is fetched and
     * which way each page is trimmed.
     */
    int IntTotalRecord = 0;
    /**
     * Static and shared across instances; the value "DISPLAY_CONTACT_GROUP_COMMON" turns on
     * pull-to-refresh, search filtering and setting the adapter.
     */
    public static  String currentDisplayContact = "DISPLAY_CONTACT_GROUP_COMMON";
    /**
     * Parsed directory entries, each a map with the keys name, extension, number, emailAddress and
     * efaxNumber; it stays null until a decode finishes, and the text watcher uses null to decide
     * whether to decode.
     */
    private List<Map<String, Object>>  groupCommonPbList = null;
    /**
     * Group rows, one map per shown person, each holding only the "userFullName" key.
     */
    private List<Map<String, String>> groupCommonPbGroupData = new ArrayList<Map<String, String>>();
    /**
     * Rebuilt on every list update; the expand handler reads its group count to collapse the other
     * groups.
     */
    private ExpandableListAdapter groupCommonPbAdapter = null;

    /**
     * Kept in a field so resetSearchBoxText can remove and re-add this exact listener instance.
     */
    private TextWatcher textWatcher = null;

    /**
     * These are final fields with literal initializers, which makes them constant expressions, so
     * the switch statements below can use them as case labels.
     */
    private final String STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH";
    private final String STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH";
    private final String STATE_REFRESHING = "STATE_REFRESHING";
    private final String ACTION_PULLING = "PULLING";
    private final String ACTION_HIDING = "HIDING";
    private final String ACTION_REFRESHING = "REFRESHING";
    /**
     * Wires the refresh bar, the IDD prefix list, the list's click, expand and touch listeners,
     * and the search box; no data is loaded here, as onResume starts the first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        
        DataManipulate dm = new DataManipulate(this);
        // get the reference of pull to refresh state bar
        refreshIndiLayout = (RelativeLayout)this.findViewById(R.id.idd_contact_refresh_indi_layout);
        // get the reference of pull to refresh state bar's text
        refreshIndiText = (TextView)this.findViewById(R.id.idd_contact_refresh_indi_text);
        
        // Created before the check so it is never null; a missing or empty setting leaves it
        // empty, and then only the "0060" check applies on taps.
        iddPrefixes = new ArrayList<String>();
        String iddPrefixString = dm.getIddPrefix(); ;
        if (iddPrefixString != null && !"".equals(iddPrefixString))
        {
            if(!Constants.release) Log.d("On-the-go", "iddPrefixString = " + iddPrefixString);    
            // Splitting "001,002" gives "001" and "002" in that order; spaces around the commas
            // are kept as part of each prefix.
            String[] split = iddPrefixString.split(",");
            Collections.addAll(iddPrefixes, split);
        }
        
        expandListView = (ExpandableListView) this.findViewById(R.id.idd_contact_expand_list);
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                
                if(!Constants.release) Log.d("On-the-go", "Child Clicked: " + groupPosition + " " +  childPosition + " " + id);
                
                // The row lists are rebuilt on every filter change together with the adapter, so
                // these positions always refer to the rows that are shown.
                String selectChildContent = groupCommonPbChildData.get(groupPosition).get(childPosition).get("xmlTagChildContent");
                if(!Constants.release) Log.d("On-the-go", "Select Content: " + selectChildContent);
                // Office and mobile rows share this path; email rows go to the mail chooser, and
                // efax rows reach the final return with no action.
                if(selectChildContent.startsWith(getString(R.string.xmlPreTextMobileNum)) || selectChildContent.startsWith(getString(R.string.xmlPreTextOfficeNum))) 
                {
                    if(selectChildContent.contains(": "))
                    {
                        // Takes the text between the first and second ": "; for a row that reads
                        // like "Label: 12345678" it gives "12345678".
                        String selectedNumber = selectChildContent.split(": ")[1];
                        if(!Constants.release) Log.d("On-the-go", "Child Clicked: " + selectedNumber);

                        // Looks up the data row id recorded for the same number, so that a later
                        // prefix-removal update writes to that row.
                        for(int i=0; i<numOfPhoneNum; i++)
                        {
                            if(temp_num.get(i).equals(selectedNumber))
                            {
                                select_temp_id = temp_id.get(i);
                                
                                if(!Constants.release) Log.d("On-the-go", "User Select ID = " + select_temp_id);
                                break;
                            }
                        }
                        // "0060" is checked before the configured prefixes and whether or not they
                        // contain it; its dialog's No button calls the number unchanged instead of
                        // opening more dialogs.
                        if (selectedNumber.startsWith("0060"))
                        {
                            if(!Constants.release) Log.d("On-the-go", "Checked and Found IDD Prefix = 0060");
                            iddPrefixAlertOne("0060", selectedNumber);
                            return false;
                        }
                        else 
                        {
                            // The first configured prefix that matches opens its dialog, whose
                            // answer gives the number.
                            for (String iddPrefix : iddPrefixes)
                            {
                                if(selectedNumber.startsWith(iddPrefix)) 
                                {
                                    if(!Constants.release) Log.d("On-the-go", "Checked and Found IDD Prefix = " + iddPrefix);
                                    iddPrefixAlertOne(iddPrefix, selectedNumber);
                                    return false;
                                }
                            }
                        }
                        // Reached only when no prefix matched, so the number is returned exactly
                        // as shown in the row.
                        selectedNumberForCall(selectedNumber);
                        return false;
                    }
                }
                else if(selectChildContent.startsWith(getString(R.string.xmlPreTextEmail)))
                {
                    if(selectChildContent.contains(": "))
                    {
                        String email = selectChildContent.split(": ")[1];
                        if(!Constants.release) Log.d("On-the-go", "Child Clicked: " + email);
                        selectSendEmailApp(email);
                        return false;
                    }
                }
                // Returning false leaves the list's default click handling in place on every path.
                return false;
            }
        });
        
        // Keeps at most one group open by collapsing every other group, counting groups from
        // whichever adapter currentDisplayContact selects.
        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(final int groupPosition) {
                if (currentDisplayContact.equals("DISPLAY_CONTACT_GROUP_COMMON"))
                {
                    int counts = groupCommonPbAdapter.getGroupCount();
                    for (int i = 0; i < counts; i++) {
                        if (i != groupPosition) {
                            expandListView.collapseGroup(i);
                        }
                    }
                }
                else
                {
                    int counts = mAdapter.getGroupCount();
                    for (int i = 0; i < counts; i++) {
                        if (i != groupPosition) {
                            expandListView.collapseGroup(i);
                        }
                    }
                }
                
                // Posting defers the scroll until the collapses have been handled; once every
                // other group is collapsed, the flat list position of group g equals g, so
                // groupPosition can be passed as the position.
                expandListView.post(new Runnable() { 
                       @Override 
                       public void run() {
                           expandListView.smoothScrollToPositionFromTop(groupPosition, 0);
                        return;
                       }
                   });
            }
        });
        
        // The listener is built once and also kept in a field.
        expandListView.setOnTouchListener(expandListViewOnTouchListenerSetup());
        
        //search box
        mSearchEdit = (EditText) findViewById(R.id.SearchEdit);
        // Cleared before the watcher is added, so this setText triggers no search.
        mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(textWatcherSetup());
    }
    
    
   /**
    * CursorTreeAdapter.changeCursor(null) closes the adapter's current cursor before the reference
    * is dropped.
    */
   @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( mAdapter != null)
        {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
    }
    
    
    /**
     * Each resume starts a background fetch unless one is running and, at once, redraws the list
     * from whatever groupCommonPbList holds; the fetch replaces that list when it finishes.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(!Constants.release)Log.d("On-the-go", "GroupCommonPhoneBookActivity onResume");
        // reset the content inside the search box every time when onResume() called
        resetSearchBoxText();
        
        displayClickedSelection(currentDisplayContact);

        
        if (currentDisplayContact.equals("DISPLAY_CONTACT_GROUP_COMMON"))
        {
            //  read xml from server
            if(!isRefreshing)
            {
            // Set on the UI thread before the thread starts, so a quick second resume sees true
            // and does not start another fetch.
            isRefreshing = true;
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Runs the whole paged fetch on this thread, and the flag is cleared only
                    // after the last nested page call returns.
                    callAPIGetGroupCommonBook(1, 50);
                    isRefreshing = false;
                }
            }).start();
            }
             if(!Constants.release)Log.d("On-the-go", "isSetupMode:" + isSetupMode);
             
             if(!Constants.release)Log.d("On-the-go", "Contactlist ");
             displayClickedSelection("DISPLAY_CONTACT_GROUP_COMMON");
             // On the first resume groupCommonPbList is still null, so this attaches an adapter
             // with no rows until the fetch's decode fills it.
             updateDisplayGroupCommonContactList(groupCommonPbList, null);
             resetSearchBoxText();
            }        
        
    }
    

    /**
     * Call this method before set the text of mSearchEdit, 
     * to prevent TextWatcher working when set the content(like contacts will be queried when set the text),
     * and after setting text you should add the TextWatcher again to let it work
     */
    private void resetSearchBoxText() 
    {
        // Without the removal, setting the text would call onTextChanged and run a search or a
        // decode.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(textWatcher);
    }


    @Override
    public void onClick(View v) 
    {
    }
    
    
    /**
     * Hide the soft keyboard
     * 
     * @param activity   the context of the activity
     */
    public static void hideSoftKeyboard(Activity activity) 
    {
        // On API levels below 19 nothing is hidden; if no view has focus, requireNonNull throws,
        // and the catch returns quietly.
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(INPUT_METHOD_SERVICE);
            if (Build.VERSION.SDK_INT >= 19) // 19 Means API v19, i.e. Android v4.4
            {
                inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(activity.getCurrentFocus()).getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {
            return;
        }
    }
    
    
    /**
     * <p>Method to set up listener of touch event on phonebook expandable list view.</p>
     * <p>While user set the focus on the first item inside the list and pull down the list, it will pull the refresh state bar to reload the latest phonebook form the server.</p>
     * @return OnTouchListener listener for setting
     */
    private View.OnTouchListener expandListViewOnTouchListener = null;
    /**
     * Builds the pull-to-refresh gesture: the list must show its first row, a pull of over 150 px
     * takes over the gesture, and a release at 300 px or more starts a fetch.
     */
    private View.OnTouchListener expandListViewOnTouchListenerSetup()
    {
        expandListViewOnTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Runs on every touch event, including touches outside the group directory mode.
                hideSoftKeyboard(GroupCommonPhoneBookActivity.this);
                    
                // the refresh effect only works for the group common phonebook
                if (currentDisplayContact.equals("DISPLAY_CONTACT_GROUP_COMMON"))
                {
                    // Once the list has scrolled away from its first row, every event goes to
                    // normal scrolling.
                    if (expandListView.getFirstVisiblePosition() > 0)
                    {
                        // only pull to refresh while the list is at its top
                        return false; // means you can keep on do other operations
                    }
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            // A new touch resets the gesture, so each pull is measured from where
                            // the finger went down.
                            int nowDownY = (int) event.getRawY(); // get current Y of touching
                            lastTouchDownY = nowDownY;
                            isScrollingToRefresh = false;
                        } break;
                        case MotionEvent.ACTION_MOVE:
                        {
                            int nowMoveY = (int) event.getRawY();
                            // Positive when the finger has moved down the screen; at 200 px the
                            // bar shows the pull text and is 50 px tall, and at 320 px it shows
                            // the release text and is 170 px tall.
                            int nowScrollDistance = nowMoveY - lastTouchDownY; // means user want to pull down the list now
                            // While a fetch runs, move events pass through to the list, so the bar
                            // keeps the refreshing height set earlier.
                            if(isRefreshing) 
                            {
                                // while it is refreshing, pulling down is ignored
                                return false;
                            }

                            if (nowScrollDistance > 150)
                            {
                                isScrollingToRefresh = true;
                            }
                            // right now it has reached the max pulling distance, which is same as the state of state bar has changed to "release to refresh"
                            if (nowScrollDistance >= pullDownLimit)
                            {
                                changeRefreshStateBarText(STATE_RELEASE_TO_REFRESH);
                                changeRefreshingStateBarHeight(ACTION_PULLING, nowScrollDistance);
                                // Once a move is consumed, the list does not scroll for that
                                // event.
                                return true;    // consumes the event, so the list itself does not scroll
                            }
                            else if (isScrollingToRefresh)
                            {
                                changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
                                changeRefreshingStateBarHeight(ACTION_PULLING, nowScrollDistance);
                                return true;
                            }
                        } break;
                        case MotionEvent.ACTION_UP:
                        {
                            // Only the lift position counts: pulling to 320 px and moving back to
                            // 250 px before lifting starts no fetch.
                            int nowMoveY = (int) event.getRawY();
                            int nowScrollDistance = nowMoveY - lastTouchDownY;
                            // right now it has returned from scrolling state and ready for refreshing
                            if( nowScrollDistance < pullDownLimit ) 
                            {
                                if (!Constants.release) Log.d("On-the-go", " isRefreshing? " + isRefreshing);
                                // A short pull during a running fetch keeps the refreshing bar
                                // instead of hiding it.
                                if (isRefreshing) 
                                {
                                    // stay on refreshing state when it has stayed there
                                    changeRefreshStateBarText(STATE_REFRESHING);
                                    changeRefreshingStateBarHeight(ACTION_REFRESHING, nowScrollDistance);
                                }
                                else 
                                {
                                    // return back to scroll to refresh (pull to refresh)
                                    changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
                                    changeRefreshingStateBarHeight(ACTION_HIDING, nowScrollDistance);
                                }
                            }
                            else
                            {
                                changeRefreshStateBarText(STATE_REFRESHING);
                                changeRefreshingStateBarHeight(ACTION_REFRESHING, nowScrollDistance);

                                // The flag is set inside the new thread, and the fetch hides the
                                // bar itself when it ends.
                                if(!isRefreshing)
                                {
                                    //  read xml from server
                                    new Thread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            isRefreshing = true;
                                            if(!Constants.release) Log.d("On-the-go", " isRefreshing set true");
                                            callAPIGetGroupCommonBook(1, 50);
                                            isRefreshing = false;
                                            if(!Constants.release) Log.d("On-the-go", " isRefreshing set false");
                                        }
                                    }).start();
                                }
                            }
                            
                            // Cleared on lift so the next gesture must pass 150 px again before
                            // moves are consumed.
                            isScrollingToRefresh = false;
                        } break;
                        default:
                            break;
                    }
                }
                return false;
            }
            
        };
        return expandListViewOnTouchListener;
    }
    
    
    /**
     *method to call XSI Server API to get Latest Company Phone Book
     */
    private GroupCommonPhoneBookXmlResult callAPIGetGroupCommonBook(int startValue, int LimitValue)
    {
        // Fetches one page, finds the line that carries the total count, trims it to fit the
        // stitched document, and then either writes the finished file or calls itself for the next
        // page; it returns null when there is no stream or on any exception.
        DataManipulate dm = new DataManipulate(this);

        // start is 1-based. results is the page's entry count, from start up to the limit.
        String url = "/com.broadsoft.xsi-actions/v2.0/user/" 
                + dm.getXSIUserName()
                + "/directories/" + directory + "?"
                + "start=" + startValue
                + "&results=" + (LimitValue - startValue + 1);
        Log.d("On-the-go", "Group Common Phonebook url= " + Constants.XSP_HOST + url);

        String authenticationString = dm.getEncodedAuthXSP();
        GroupCommonPhoneBookXmlResult mResult = new GroupCommonPhoneBookXmlResult();
        
        HttpXSPUtil httpModule = new HttpXSPUtil(Constants.XSP_HOST, url, authenticationString);
        // A null stream is treated as a failed request: the bar is hidden and null is returned
        // without touching the temp file.
        InputStream inputStreamResult = httpModule.runGet(getApplicationContext());
        if (inputStreamResult != null)
        {
            if (!Constants.release) Log.d("On-the-go", "inputStreamResult not null");
            mResult.setConnectServerFailedFlag(false);
            FileOutputStream fileos = null;
            try 
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStreamResult)); 
                // The file is opened in append mode, so deleting it first is what keeps earlier
                // content out of it; the delete result is only logged.
                boolean deleteok = deleteFile("GroupCommonPhoneBookTemp.xml");
                if (!Constants.release) Log.d("On-the-go", "deleteok:" + deleteok);
                fileos = openFileOutput("GroupCommonPhoneBookTemp.xml",Context.MODE_APPEND);
                OutputStreamWriter osw = new OutputStreamWriter(fileos);
                String line; 
                while ((line = br.readLine()) != null) 
                { 
                    // Blank lines are skipped before the tag check.
                    if(line.equals(""))
                    {
                        continue;
                    }
                    if (!Constants.release) Log.d("On-the-go", "line: " + line);

                    // Only lines containing this tag are used, and everything else in the response
                    // is dropped, so the count and the entries must sit on the same line; the tag
                    // name follows '<', so its index is at least 1 when present.
                    if (line.indexOf("totalAvailableRecords") > 0)
                    {
                            if(TotalRecord == null || startValue == 1){
                                // The value starts 22 characters after the tag name, which is its
                                // 21 characters plus the closing '>'. It ends one character before
                                // "/totalAvailableRecords", which drops the '<'. For example,
                                // "<totalAvailableRecords>137</totalAvailableRecords>" gives
                                // "137". It is parsed on the first page of each fetch, so
                                // every refresh uses the current
                                // total.
                                TotalRecord = line.substring(line.indexOf("totalAvailableRecords") + 22, line.lastIndexOf("/totalAvailableRecords") - 1);
                                if (!Constants.release) Log.d("On-the-go", "DegreeTotalRecord: " + TotalRecord);
                                // A count that is not a number throws here, and the catch below
                                // ends the fetch with null.
                                IntTotalRecord = Integer.parseInt(TotalRecord);

                            }
                            
                        // With a total of 30 and a limit of 50, the first page is the whole
                        // document and is kept whole; with a total of 137 it is cut after its last
                        // entry so the next pages can be joined on.
                        if(startValue==1)
                        {
                            // When more pages follow, the first page keeps everything up to and including the last
                            // "</commonPhoneEntry>", which is 19 characters long. The closing tags
                            // after the entries are dropped so that later pages can be appended.
                            // A single page is kept whole. Assigning here also resets MainLine for a new fetch.
                            MainLine = (LimitValue > IntTotalRecord) ? line : line.substring(0, line.lastIndexOf("</commonPhoneEntry>") + 19);
                            if (!Constants.release) Log.d("On-the-go", "Show first Line: " + MainLine);
                        }
                        else
                        {
                            // The last page, for example limit 150 against a total of 137, keeps
                            // everything after "<groupDirectory>", which is 16 characters,
                            // including the closing tags, and writes the finished document to the
                            // temp file.
                            if(IntTotalRecord !=0 && LimitValue > IntTotalRecord)
                            {
                               String subline = line.substring(line.indexOf("<groupDirectory>")+16);
                               if (!Constants.release) Log.d("On-the-go", "subline: " + subline+"//End of SubLine");
                               MainLine += subline;
                               if (!Constants.release) Log.d("On-the-go", "MainLine: " + MainLine+"//End of MainLine");
                               osw.append(MainLine);
                               osw.append("\r\n");
                            }    
                            else
                            {
                                // A middle page keeps only its entries, from just after
                                // "<groupDirectory>" through its last "</commonPhoneEntry>", so
                                // neither header nor closing tags are repeated.
                                String subline = line.substring(line.indexOf("<groupDirectory>")+16, line.lastIndexOf("</commonPhoneEntry>") + 19);
                                if (!Constants.release) Log.d("On-the-go", "subline: " + subline+"//End of SubLine");
                                MainLine += subline;
                                if (!Constants.release) Log.d("On-the-go", "MainLine: " + MainLine+"//End of MainLine");
                            }
                            
                        }
                    }
                } 
                // A total of zero writes nothing and updates nothing, leaving an empty temp file
                // and the stored copy as it was.
                if(IntTotalRecord == 0){
                    
                }
                else if(LimitValue > IntTotalRecord)
                {
                    
                    // A multi-page document was already written on its last page inside the loop,
                    // so only a single page is written here.
                    if (startValue == 1)
                    {
                        osw.append(MainLine);
                        osw.append("\r\n");
                    }
                    // The result code is set only at the level that fetched the last page.
                    mResult.setResultCode("0");
                    // Closing before updateGroupCommonPhoneBookStorage matters because that method
                    // reads the temp file, and any unflushed text would be missing from the copy.
                    osw.flush(); 
                    osw.close();
                    fileos.flush(); 
                    fileos.close();     

                    updateGroupCommonPhoneBookStorage();
                    // Decoding reads the stored copy made on the line above, on its own thread,
                    // and posts the new rows to the UI thread.
                    decodeGroupCommonPhoneBook(null);
                    changeRefreshingStateBarHeight(ACTION_HIDING, 0);

                }
                else
                {
                   // Each further page is fetched by a nested call on the same thread. MainLine
                   // and IntTotalRecord carry over between calls. Start and limit both grow by 50,
                   // giving start=1&results=50, then start=51&results=50, then
                   // start=101&results=50. Every nested call deletes and reopens the temp file,
                   // so only the final call's writes remain. The caller returns only after all
                   // pages are done.
                   callAPIGetGroupCommonBook(startValue+50,LimitValue+50);
                }
            }
            catch (Exception e)
            {
                // Any exception ends the fetch with null.
                e.printStackTrace();
                // Any exception while reading or writing ends the fetch with null. The refresh bar
                // is hidden on this path.
                changeRefreshingStateBarHeight(ACTION_HIDING, 0);
                return null;
            }
            finally
            {
                // Runs on every path; closing a FileOutputStream that was already closed has no
                // effect.
                try { inputStreamResult.close(); } catch (IOException e) { e.printStackTrace(); }
                if (fileos != null)
                {
                    try { fileos.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
            
        }
        else
        {
            if (!Constants.release) Log.d("On-the-go", "callAPIGetGroupCommonPhonebook inputStream is null");
            changeRefreshingStateBarHeight(ACTION_HIDING, 0);
            return null;
        }

        // On the multi-page path this level returns a result whose result code is unset, because
        // only the nested call for the last page sets it.
        return mResult;
    }
    
    
    /**
     * Filters as the user types: the whole box text is read rather than the changed part, and an
     * empty box becomes null, which shows every entry.
     */
    private TextWatcher textWatcherSetup()
    {
        textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String matchingString = mSearchEdit.getText().toString();
                switch (currentDisplayContact)
                {
                    case "DISPLAY_CONTACT_GROUP_COMMON":
                    {
                        if (matchingString.equals(""))
                        {
                            matchingString = null;
                        }
                        // If nothing has been parsed yet, the stored copy is decoded with the
                        // filter applied; otherwise the filter runs over the list already in
                        // memory.
                        if(groupCommonPbList==null)
                        {
                            decodeGroupCommonPhoneBook(matchingString);
                        }else{
                            updateDisplayGroupCommonContactList(groupCommonPbList, matchingString);
                        }
                    }break;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };
        return textWatcher;
    }
    
    
    /**
     * During pull to refresh process, the refresh state bar has the height and layout, the method changes the height to make user feel like it is a real dialog box
     * @param currentAction  should only be ACTION_PULLING, ACTION_REFRESHING or ACTION_HIDING
     */
    private void changeRefreshingStateBarHeight(final String currentAction, final int pullingDiff)
    {
        // Posted to the UI thread because the fetch threads call this too; the pulled height is
        // the pull distance minus 150, clamped at 0, so a 260 px pull gives a 110 px bar.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (currentAction)
                {
                    case ACTION_PULLING:
                    {
                        int refreshBarHeight = pullingDiff-150;
                        if(refreshBarHeight > 0)
                        {
                            GroupCommonPhoneBookActivity.this.refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshBarHeight));
                        }
                        else
                        {
                            GroupCommonPhoneBookActivity.this.refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                        }
                    } break;
                    case ACTION_REFRESHING:
                    {
                        // A fixed 49 dp converted to pixels for the current screen, for example 98
                        // px at a density of 2.
                        int refreshBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, GroupCommonPhoneBookActivity.this.getResources().getDisplayMetrics());
                        GroupCommonPhoneBookActivity.this.refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshBarHeight));
                    } break;
                    case ACTION_HIDING:
                    {
                        GroupCommonPhoneBookActivity.this.refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    } break;
                    default:
                        break;
                }
            }
        });
    }
    
    
    /**
     * Method to change the text inside the state bar to show which state it is under pull to refresh process
     * @param typeOfAction  STATE_PULL_TO_REFRESH, STATE_RELEASE_TO_REFRESH or STATE_REFRESHING
     */
    private void changeRefreshStateBarText(final String typeOfAction)
    {
        // Posted to the UI thread for the same reason as the height method; an unknown state sets
        // empty text.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String textForReplace = "";
                switch (typeOfAction)
                {
                    case STATE_PULL_TO_REFRESH: 
                    {
                        textForReplace = GroupCommonPhoneBookActivity.this.getString(R.string.companypb_pull_to_refresh);
                    } break;
                    case STATE_RELEASE_TO_REFRESH: 
                    {
                        textForReplace = GroupCommonPhoneBookActivity.this.getString(R.string.companypb_release_to_refresh);
                    } break;
                    case STATE_REFRESHING:
                    {
                        textForReplace = GroupCommonPhoneBookActivity.this.getString(R.string.companypb_refreshing);
                    }break;
                    default:
                        break;
                }
               refreshIndiText.setText(textForReplace);
            }
        });
    }
    

    
    
    /**
     * call system shared function to let user to select which app to be used.
     * @param emailAddress
     */
    public void selectSendEmailApp(String emailAddress)
    {
        // The address is joined to "mailto:" as it stands; ACTION_SENDTO with a mailto URI limits
        // the chooser to apps that handle that scheme.
        Uri mailUri = Uri.parse("mailto:" + emailAddress);
        Intent intent = new Intent(Intent.ACTION_SENDTO,mailUri);
        startActivity( Intent.createChooser(intent,"Choose Email Client"));
    }
    
    
    /**
     * notify user that he will make an International call
     * @param iddPrefix
     * @param formattedNumber
     */
    private void iddPrefixAlertOne(String iddPrefix, String formattedNumber)
    {
        // Swaps the matched prefix for "+": with prefix "001", "00112345678" becomes "+12345678".
        final String passing2Number = "+" +formattedNumber.substring(iddPrefix.length());
        final String finalFormattedNumber = formattedNumber;
        final String finalIddPrefix = iddPrefix;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(String.format(getString(R.string.idd_prefix_alert_one), passing2Number))
               .setPositiveButton("Yes", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // Yes goes straight to the prefix-removal confirmation with the "+" form.
                       iddPrefixAlertAgree(passing2Number, finalFormattedNumber);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // For "0060", No calls the number unchanged; for any other prefix it opens
                       // the second dialog, passing the "+" form as that method's first argument.
                       if (finalIddPrefix.equalsIgnoreCase("0060"))
                       {
                           selectedNumberForCall(finalFormattedNumber);
                       }
                       else
                       {
                           iddPrefixAlertTwo(passing2Number, finalFormattedNumber);
                       }
                   }
               }).create().show();
    }
    
    
    /**
     * Ask for if user wants to dump the IDD prefix
     * @param iddPrefix
     * @param formattedNumber
     */
    private void iddPrefixAlertTwo(String iddPrefix, String formattedNumber)
    {
        // The first parameter receives the "+" form built in iddPrefixAlertOne, and the message
        // shows it; Yes goes to the confirmation and No to the third dialog.
        final String passing2IDDPrefix = iddPrefix;
        final String passing2Number = formattedNumber;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(String.format(getString(R.string.idd_prefix_alert_two), passing2IDDPrefix))
               .setPositiveButton("Yes", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       iddPrefixAlertAgree(passing2IDDPrefix, passing2Number);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       iddPrefixAlertThree(passing2IDDPrefix, passing2Number);
                   }
               }).create().show();
    }
    
    
    /**
     * ask for again is sure or not to use the dumped IDD number to proceed
     * @param iddPrefix
     * @param formattedNumber
     */
    private void iddPrefixAlertThree(String iddPrefix, String formattedNumber)
    {
        // Same arguments as the second dialog; only No differs, returning the number unchanged.
        final String passing2IDDPrefix = iddPrefix;
        final String passing2Number = formattedNumber;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(String.format(getString(R.string.idd_prefix_alert_three), passing2IDDPrefix))
               .setPositiveButton("Yes", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       iddPrefixAlertAgree(passing2IDDPrefix, passing2Number);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // go back to regular call making
                       selectedNumberForCall(passing2Number);
                   }
               }).create().show();
    }
    

    /**
     * Actually dump the IDD number from selected number
     * @param iddPrefix
     * @param formattedNumber
     */
    private void iddPrefixAlertAgree(String iddPrefix, String formattedNumber)
    {
        // Last dialog in the chain: Yes writes the "+" form into the selected contact data row and
        // returns it, and No returns the number unchanged.
        final String passing2IDDPrefix = iddPrefix;
        final String passing2Number = formattedNumber;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(String.format(getString(R.string.idd_prefix_alert_agree), passing2IDDPrefix))
               .setPositiveButton("Yes", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       try{
                           // store the number without the IDD prefix into the selected contact data row
                           ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                           // Updates the data row whose _ID equals select_temp_id; with no
                           // expected count set, a selection that matches no row changes nothing
                           // and does not fail the batch.
                           ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                   .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(select_temp_id)})
                                   .withValue(ContactsContract.Data.DATA1, passing2IDDPrefix)
                                   .build());
                           getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                       }catch (RemoteException e) {
                           e.printStackTrace();
                       } catch (OperationApplicationException e) {
                           e.printStackTrace();
                       }
                     // Runs even when the batch threw, since both exceptions are only printed.
                     selectedNumberForCall(passing2IDDPrefix);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // go back to regular call making
                       selectedNumberForCall(passing2Number);
                   }
               }).create().show();
    }

    
    /**
     * Method to check if user select a number for using existing fixed line function, if so bring back all the selected number back to the point,
     * otherwise, just return to make the call and record the call
     * @param formattedNumber
     */
    private void selectedNumberForCall(String formattedNumber)
    {
        // Check whether user wants to select the value for existing function (apply a fixed line),
        // which will return the value back to the selected textedit
        if(!Constants.release)  Log.d("On-the-go", "CONTACTDETAILS: " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));
        // Both branches return RESULT_OK with the number unchanged; stripSeparators is used only
        // in the logs.
        if (this.getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD))
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
            // The mode is copied from the starting intent and is null if that extra is absent.
            resultIntent.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE,
                    this.getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
        
            if(!Constants.release) Log.d("On-the-go", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  " + PhoneNumberUtils.stripSeparators(formattedNumber));
            if(!Constants.release) Log.d("On-the-go", "CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  " + this.getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));

            // return the selected number and the forward mode to the caller
            setResult(RESULT_OK, resultIntent);
            finish();
            return ;
        }   
        Intent resultIntent = new Intent();
        resultIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
      if(!Constants.release)  Log.d("On-the-go", "Formatted Number:  " + PhoneNumberUtils.stripSeparators(formattedNumber));
        // return the selected number to the caller
        setResult(RESULT_OK, resultIntent);
        finish();

    }
    
    /*
     * decode the stored group common phonebook
     */    
    private void decodeGroupCommonPhoneBook(final String searchStr)
    {
        // Parses the stored copy on a new thread; if there is no stored copy yet, it shows the
        // refreshing bar and starts a fetch, whose success calls this method again.
        new Thread(new Runnable()
        {
            public void run()
            {
                try {
                    // openFileInput throws FileNotFoundException when no stored copy exists, which
                    // sends control to the fetch branch below.
                    InputStream is = openFileInput("GroupCommonPhoneBookUpdated.xml");
                    GroupCommonPhoneBookXmlResult mResult = new GroupCommonPhoneBookXmlResult();              
                    GroupCommonPhoneBookXMLContentHandler myXMLContentHandler = new GroupCommonPhoneBookXMLContentHandler(mResult);           
                    try
                    {
                        // A parse error is only printed, so whatever entries the handler collected
                        // before it are still shown.
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();

                        XMLReader xmlReader = parser.getXMLReader();
                        try
                        {
                            // do not resolve external entities
                            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        }
                        catch (Exception e)
                        {
                            // parser does not support these features
                        }
                        xmlReader.setContentHandler(myXMLContentHandler);
                       
                        BufferedReader Bis = new BufferedReader(new InputStreamReader(is));
                        InputSource inputSource = new InputSource(Bis);
                        //input the InputStream to the XMLReader
                        xmlReader.parse(inputSource);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }finally
                    {
                        if (is != null) 
                        {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    // Posted so that groupCommonPbList and the adapter are changed on the UI
                    // thread, the same thread the text watcher reads them from.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {   
                            // put the group directory into a list variable
                            groupCommonPbList = mResult.getGroupCommonPbList();
                            // load the group directory to the expandablelistview
                            updateDisplayGroupCommonContactList(groupCommonPbList, searchStr);
                        }
                    });

                } catch (FileNotFoundException e1)
                {
                    // no stored phonebook yet, fetch it from the server
                    changeRefreshStateBarText(STATE_REFRESHING);
                    changeRefreshingStateBarHeight(ACTION_REFRESHING, 0);
                    if(!isRefreshing)
                    {
                        //  read xml from server
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                isRefreshing = true;
                                if(!Constants.release) Log.d("On-the-go", " isRefreshing set true");
                                // Set before the fetch so the decode that follows it attaches its
                                // adapter.
                                currentDisplayContact = "DISPLAY_CONTACT_GROUP_COMMON";
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        // Empties the list on screen while the first fetch runs.
                                        expandListView.setAdapter((ExpandableListAdapter)null);
                                    }
                                });
                                callAPIGetGroupCommonBook(1, 50);
                                isRefreshing = false;
                                if(!Constants.release) Log.d("On-the-go", " isRefreshing set false");
                            }
                        }).start();
                    }
                }catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    
    /**
     * Builds one group for each entry whose name matches, with children in the order extension,
     * number, email and efax, each added only when not null; groups and child lists are added
     * together, so their indexes stay paired.
     */
    private void updateDisplayGroupCommonContactList(List<Map<String, Object>> groupCommonPbList, String matchingString)
    {
        String name, extension, number, emailAddress, efaxNumber;
        List<Map<String, String>> groupCommonPbChildGroup;
        

         
        // replace groupCommonPbGroupData and groupCommonPbChildData with new empty lists before filling them again
        if (groupCommonPbGroupData != null ) { groupCommonPbGroupData.clear();  groupCommonPbGroupData = null; groupCommonPbGroupData = new ArrayList<Map<String, String>>(); }
        if (groupCommonPbChildData != null ) { groupCommonPbChildData.clear();  groupCommonPbChildData = null; groupCommonPbChildData = new ArrayList<List<Map<String, String>>>(); }
        
        if(groupCommonPbList != null)
        {
           if(!Constants.release) Log.d("On-the-go", "groupCommonPbList: "+ groupCommonPbList);
          if(matchingString == null){
            for (int i=0; i<groupCommonPbList.size(); i++){
                        
                    Map<String, String> curGroupMap = new HashMap<String, String>();
                    
                    name = (String) groupCommonPbList.get(i).get("name");
                    extension   = (String) groupCommonPbList.get(i).get("extension");
                    number  = (String) groupCommonPbList.get(i).get("number");
                    emailAddress  = (String) groupCommonPbList.get(i).get("emailAddress");
                    efaxNumber  = (String) groupCommonPbList.get(i).get("efaxNumber");
                    
                    // Entries without a name are skipped in the unfiltered view, along with their
                    // numbers.
                    if(name !=null)
                    {
                        curGroupMap.put("userFullName", name);
                        groupCommonPbGroupData.add(curGroupMap);
                        
                        groupCommonPbChildGroup = new ArrayList<Map<String, String>>();
                        if(extension != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + extension);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        if(number != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + number);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        if(emailAddress != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + emailAddress);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        if(efaxNumber != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + efaxNumber);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        groupCommonPbChildData.add(groupCommonPbChildGroup);
                    }
            }
          }else{
            // Pattern.quote makes the search text a literal, case-insensitive substring, so "an"
            // matches "Daniel", and characters such as "+" or "(" are not treated as regex syntax.
            Pattern pattern = Pattern.compile(Pattern.quote(matchingString), Pattern.CASE_INSENSITIVE);
              
            for (int i=0; i<groupCommonPbList.size(); i++){
                        
                    Map<String, String> curGroupMap = new HashMap<String, String>();
               
                    name = (String) groupCommonPbList.get(i).get("name");
                    
                    // A missing name is matched against "", which a non-empty search never finds,
                    // so such entries are left out.
                    Matcher matcher = pattern.matcher(name == null ? "" : name);
                    if(matcher.find())
                    {
                        curGroupMap.put("userFullName", name);
                        groupCommonPbGroupData.add(curGroupMap);
                        
                        groupCommonPbChildGroup = new ArrayList<Map<String, String>>();
                        extension   = (String) groupCommonPbList.get(i).get("extension");
                        if(extension != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + extension);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        number  = (String) groupCommonPbList.get(i).get("number");
                        if(number != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + number);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        emailAddress  = (String) groupCommonPbList.get(i).get("emailAddress");
                        if(emailAddress != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + emailAddress);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        efaxNumber  = (String) groupCommonPbList.get(i).get("efaxNumber");
                        if(efaxNumber != null)
                        {
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + efaxNumber);
                            groupCommonPbChildGroup.add(curChildMap);
                        }
                        groupCommonPbChildData.add(groupCommonPbChildGroup);
                    }
            }
          }

        }
        
        
        

        
        // Set up our adapter
        groupCommonPbAdapter = new SimpleExpandableListAdapter(  
                this,  
                groupCommonPbGroupData,
                R.layout.idd_contacts_list_parent,
                new String[] { "userFullName" },
                new int[] { R.id.parent_label },  
                groupCommonPbChildData,  
                R.layout.idd_contacts_list_child,
                new String[] { "xmlTagChildContent" },
                new int[] { R.id.child_label }  
                );  
        
        // The adapter maps "userFullName" to the parent label and "xmlTagChildContent" to the
        // child label; it is attached only in group directory mode, on the UI thread, because
        // decode and fetch threads reach this method too.
        if (currentDisplayContact.equals("DISPLAY_CONTACT_GROUP_COMMON"))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!Constants.release) Log.d("On-the-go", "updateDisplayGroupCommonContactList runOnUiThread setAdapter");
                    expandListView.setAdapter(groupCommonPbAdapter);
                }
            });
        }
    }
    
    /**
     * Copies the temp file into the stored copy that decodeGroupCommonPhoneBook reads; if the temp
     * file is missing, the exception comes before the delete, so the old stored copy stays.
     */
    private void updateGroupCommonPhoneBookStorage()
    {
            try {
                InputStream instream = openFileInput("GroupCommonPhoneBookTemp.xml");
                // The stored copy is opened in append mode, so it is deleted first to keep older
                // content out.
                boolean deleteok = deleteFile("GroupCommonPhoneBookUpdated.xml");
                if (!Constants.release) Log.d("On-the-go", "deleteok:" + deleteok);
                OutputStream fileos = openFileOutput("GroupCommonPhoneBookUpdated.xml",Context.MODE_APPEND);
                OutputStreamWriter osw = new OutputStreamWriter(fileos);
                
                // The copy goes in chunks of up to 1024 characters. Each chunk is turned into a String
                // before it is written.
                InputStreamReader isr = new InputStreamReader(instream);
                char[] buffer = new char[1024];
                int len = 0;
                // read returns -1 at the end of the file, and each pass writes only the len
                // characters it filled.
                while((len =isr.read(buffer))!=-1)
                {
                    String result = new String(buffer,0,len);
                    if (!Constants.release) Log.d("On-the-go", "len: " + result);
                    osw.append(result);
                }
                osw.flush(); 
                osw.close();
                fileos.flush(); 
                fileos.close();        
                instream.close();
                
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
    }

    private void displayClickedSelection(final String nowSelection)
    {
    }
    
}
