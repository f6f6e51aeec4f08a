/*
 * Lets the user edit a list of up to ten VIP names and numbers and save it to the call platform as
 * a simultaneous-ring whitelist. On creation the stored list is read from DataManipulate into two
 * index-aligned lists, vipNameList and vipNumberList, which a RecyclerView adapter shows directly.
 * Entries are added from the device contacts or a typed dialog, and removed by swiping a row. The
 * save button runs UpdateSIMRingWhiteListAsyncTask, which copies both lists, checks each number,
 * refreshes the user profile, and then calls either the XSP services or the platform whitelist and
 * SIM Ring APIs, depending on stored account flags. Only after those calls succeed are the padded
 * lists written back to DataManipulate, and the task's integer outcome becomes a dialog through
 * showDialog and onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.CustomDialog.SwipeManager.SwipeHolder;
import com.obmemex.mobile.hktsmartline.CustomDialog.SwipeManager.SwipeOnItemTouchAdapter;
import com.obmemex.mobile.hktsmartline.CustomDialog.VipCallListDialogCallback;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Any new code that changes one of the two lists must change the other at the same index, since
 * the adapter counts rows from the name list and reads the number list by the same position.
 */
public class PrivateCallListActivity extends CustomActivity {

    RecyclerView recyclerView;
    LinearLayout linearLayout;
    Button saveVipBtn;
    Button addVipBtn;
    /**
     * Filled from the stored whitelist in displayStatus and edited in place afterwards; the
     * adapter holds these very list objects, and only setupID ever assigns them.
     */
    ArrayList<String> vipNameList;
    ArrayList<String> vipNumberList;
    ImageView vipLogo;
    ProgressBar progressBar;

    DataManipulate dm;
    /**
     * Row of the number that failed the check during a save, set by the background task and read
     * in onPostExecute; -1 means no row, and showInvalidRowDialog sets it back to -1 after use.
     */
    private int invalidNumIndex = -1;
    /**
     * Stored whitelists as comma-separated text after bracket and space stripping; only
     * displayStatus writes them.
     */
    String savedNumberWhiteList = "";
    String savedNameWhiteList = "";

    /**
     * Outcome codes returned by UpdateSIMRingWhiteListAsyncTask and reused as showDialog ids, so
     * each must stay distinct; INVALID_NUMBER is shown by showInvalidRowDialog instead of a
     * managed dialog.
     */
    private final int NO_INTERNET_CONNECTION = 5001;
    private final int INVALID_NUMBER = 5002;
    private final int EMPTY_LIST = 5003;
    private final int UPDATE_WHITELIST_FAIL = 5004;
    private final int UPDATE_WHITELIST_SUCCESS = 5005;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 5006;
    private final int ACCOUNT_INVALID_PASSWORD = 5007;
    /**
     * For this id onCreateDialog shows the shared unauthorized alert instead of building its own
     * dialog.
     */
    private final int XSP_UNAUTHORIZED_FAIL = 2002;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_call_list);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // setupID must run first because it creates the two lists and the views that displayStatus
        // fills and shows; dm must exist before displayStatus reads the stored whitelist.
        setupID();
        dm = new DataManipulate(this);

        displayStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Update the VIP Call List with new data
     */
    public void updateVipCallList() {
        // A fresh adapter is set on every change instead of notifying the old one; it wraps the
        // same list objects, so every row is rebound from the current contents.
        MyAdapter myAdapter = new MyAdapter(vipNameList, vipNumberList);
        recyclerView.setAdapter(myAdapter);

        // An empty list shows the VIP logo in place of the list view.
        if (vipNameList.size() == 0) {
            vipLogo.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            vipLogo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize all the elements from the screen
     */
    private void setupID() {
        linearLayout = findViewById(R.id.vip_call_list_layout);
        recyclerView = findViewById(R.id.vip_list_recycle_list);
        vipLogo = findViewById(R.id.vip_logo);
        progressBar = findViewById(R.id.vip_list_progressBar);

        addVipBtn = findViewById(R.id.add_btn);
        addVipBtn.setOnClickListener(v -> addVipDialog());

        saveVipBtn = findViewById(R.id.vip_call_list_save);
        // Each tap starts a new save task; the task snapshots the lists itself, so edits made
        // while it runs are not sent.
        saveVipBtn.setOnClickListener(v -> new UpdateSIMRingWhiteListAsyncTask().execute());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        vipNameList = new ArrayList<>();
        vipNumberList = new ArrayList<>();
        // Runs on the still-empty lists, so the logo shows until displayStatus loads any stored
        // entries.
        updateVipCallList();

        // Swiping a row reveals a hidden part; tapping it removes that row from both lists at the
        // adapter position and redraws the list. Plain row taps do nothing.
        recyclerView.addOnItemTouchListener(new SwipeOnItemTouchAdapter(this, recyclerView, layoutManager) {
            @Override
            public void onItemHiddenClick(SwipeHolder hiddenHolder, int adapterPosition) {
                vipNumberList.remove(adapterPosition);
                vipNameList.remove(adapterPosition);
                updateVipCallList();
            }

            @Override
            public void onItemClick(int position) {

            }
        });
    }

    /**
     * Show the dialog for choosing how to add a VIP number
     */
    public void addVipDialog() {
        // The dialog offers three ways to add a VIP, and each callback below handles one of them.
        IosDialog addVipDialog = new IosDialog(this, "ADD_VIP");

        addVipDialog.setCancelable(false);

        addVipDialog.setBottomNegativeButton("Cancel", null);

        addVipDialog.corporatePhoneBookControl(dm);

        addVipDialog.vipAddPhoneBookBuilder(new VipCallListDialogCallback() {
            @Override
            public void personalPhoneBook() {
                // Opens the system contact picker limited to phone entries; request code 3001 is
                // matched in onActivityResult to read the chosen name and number.
                Intent newIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(newIntent, 3001);
            }

            @Override
            public void corporatePhoneBook() {
                // Set before the activity starts, because the mode is a static field of
                // IDDContactActivity rather than an intent extra; the result comes back under
                // request code 3003.
                IDDContactActivity.IDDContactMode = "contactlist";
                Intent intent = new Intent(PrivateCallListActivity.this, IDDContactActivity.class);
                startActivityForResult(intent, 3003);
            }

            @Override
            public void addNewNumber() {
                addNewNumberDialog();
            }
        }).show();
    }

    /**
     * API call - set the SIM Ring Personal Modify Criteria
     *
     * @param enabled is the SIM Ring service needs to be enabled
     * @return true when it is success to enable SIM Ring
     */
    private boolean callAPISimRingPersonalModifyCriteria(boolean enabled) {
        // Sends "active" when enabled and "disactive" otherwise; a result code of exactly "0"
        // counts as success, and a null or any other code as failure.
        CommonXmlResult simRingPersonalModifyCriteriaResult = PlatformAPI.simRingPersonalModifyCriteriaSmartLine(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), enabled ? "active" : "disactive", dm.getDevicePin());
        String simRingPersonalModifyCriteriaResultCode = simRingPersonalModifyCriteriaResult.getResultCode();
        if (!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult Result Code: " + simRingPersonalModifyCriteriaResultCode);
        if (simRingPersonalModifyCriteriaResultCode == null || !simRingPersonalModifyCriteriaResultCode.equals("0")) {
            if (!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult return false: " + simRingPersonalModifyCriteriaResult.getMessage());
            return false;
        } else {
            if (!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult return true: " + simRingPersonalModifyCriteriaResult.getMessage());
            return true;
        }
    }

    /**
     * API call - update the SIM Ring White List
     *
     * @param newWhiteList the whitelist
     * @return true when it is success to update the list
     */
    private boolean callAPIUpdateWhiteList(final List<String> newWhiteList) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String broadworksUsername = dm.getBwUsername();
        String devicePIN = dm.getDevicePin();
        // The first ten entries go out as separate arguments, so the list must hold at least ten
        // items; doInBackground pads it to ten before calling, and entries past index 9 are not
        // sent.
        CommonXmlResult updateWhiteListResult = PlatformAPI.simRingPersonalModifyWhiteListSmartLine(pid, uid, pwd, broadworksUsername, newWhiteList.get(0), newWhiteList.get(1), newWhiteList.get(2), newWhiteList.get(3), newWhiteList.get(4), newWhiteList.get(5), newWhiteList.get(6), newWhiteList.get(7), newWhiteList.get(8), newWhiteList.get(9), devicePIN);

        String updateWhiteListResultCode = updateWhiteListResult.getResultCode();

        if (!Constants.release) Log.d("On-the-go", "UpdateWhiteList Result Code: " + updateWhiteListResultCode);
        if (updateWhiteListResultCode == null || !updateWhiteListResultCode.equals("0")) {
            if (!Constants.release) Log.d("On-the-go", "UpdateWhiteList return false: " + updateWhiteListResult.getMessage());
            return false;
        } else {
            if (!Constants.release) Log.d("On-the-go", "UpdateWhiteList return true" + updateWhiteListResult.getMessage());
            return true;
        }
    }

    /**
     * API call - delete the SIM Ring White List
     *
     * @return true when it is successful to delete the list
     */
    private boolean callAPIDeleteWhiteList() {
        // Removes the whole personal criteria instead of sending ten empty slots; doInBackground
        // uses this when no valid number is left.
        CommonXmlResult deleteWhiteListResult = PlatformAPI.simRingPersonalDeleteCriteria(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());
        String deleteWhiteListResultCode = deleteWhiteListResult.getResultCode();
        if (!Constants.release) Log.d("On-the-go", "deleteWhiteListResult Result Code: " + deleteWhiteListResultCode);

        if (deleteWhiteListResultCode == null || !deleteWhiteListResultCode.equals("0")) {
            if (!Constants.release) Log.d("On-the-go", "deleteWhiteListResult return false: " + deleteWhiteListResult.getMessage());
            return false;
        } else {
            if (!Constants.release) Log.d("On-the-go", "deleteWhiteListResult return true" + deleteWhiteListResult.getMessage());
            return true;
        }
    }

    /**
     * Show a dialog telling which row holds an invalid number
     *
     * @param invalidRowIndex index of the invalid row
     */
    private void showInvalidRowDialog(int invalidRowIndex) {
        // Rows are shown counting from one, so an invalidRowIndex of 2 appears as row 3 in the
        // message.
        String message = String.format(getString(R.string.call_mgnt_presence_mgnt_private_whitelist_invalid_number), String.valueOf(invalidRowIndex + 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Reset so that a later save does not start with a stale row.
        invalidNumIndex = -1;
    }

    /**
     * Generate the Add new number dialog and display the dialog
     */
    public void addNewNumberDialog() {
        IosDialog addNumberDialog = new IosDialog(this, "VIP_ADD_NUM");
        addNumberDialog.setCancelable(false);

        final String btnName = this.getString(R.string.common_confirm);
        addNumberDialog.setCancelable(false);
        // No check is made here; the typed number is checked only when the list is saved, where an
        // invalid one stops the save and names its row.
        addNumberDialog.setPositiveButton(btnName, v -> {
            String vipName = addNumberDialog.getVipName();
            String vipNumber = addNumberDialog.getVipNumber();
            if (!Constants.release) Log.d("On-the-go", "name: " + vipName);

            if (!Constants.release) Log.d("On-the-go", "number: " + vipNumber);

            // Caps the list at ten rows, the number of whitelist slots: with ten entries already,
            // size() is 10 and the new entry is dropped without notice.
            if (vipNameList.size() > 9) {
                return;
            }

            vipNameList.add(vipName);
            vipNumberList.add(vipNumber);

            updateVipCallList();
        });

        // Cancel adds nothing to the lists.
        addNumberDialog.setNegativeButton(getString(R.string.common_cancel), vs -> {
        });

        //Control the position of the dialog and display the dialog
        addNumberDialog.middlePopUpBuilder(() -> {
        }, "VIP_ADD_NUM").show();
    }

    /**
     * Display the saved VIP white list
     */
    private void displayStatus() {
        // The stored value is List.toString() text such as "[123, 456, NA]"; removing brackets and
        // spaces gives "123,456,NA", which split(",") breaks into entries, and the loop below
        // skips the "NA" padding slots.
        savedNumberWhiteList = dm.getVipCallNumberWhitelist();
        savedNumberWhiteList = savedNumberWhiteList.replace("[", "");
        savedNumberWhiteList = savedNumberWhiteList.replace("]", "");
        savedNumberWhiteList = savedNumberWhiteList.replace(" ", "");

        // Names are stored with Uri.encode, so the commas and spaces of a name survive the
        // stripping and splitting here; each is decoded as it is read.
        savedNameWhiteList = dm.getVipCallNameWhitelist();
        savedNameWhiteList = savedNameWhiteList.replace("[", "");
        savedNameWhiteList = savedNameWhiteList.replace("]", "");
        savedNameWhiteList = savedNameWhiteList.replace(" ", "");

        if (!Constants.release) Log.d("On-the-go", "Saved VIP name Call List: " + savedNameWhiteList);
        if (!Constants.release) Log.d("On-the-go", "Saved VIP number Call List: " + savedNumberWhiteList);

        // An empty stored value leaves both lists empty and shows the logo.
        if (savedNumberWhiteList.length() == 0) {
            vipLogo.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        } else {
            vipLogo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        String[] numberArr = savedNumberWhiteList.split(",");
        // Name and number arrays share positions because the save task writes both from padded
        // lists of the same length.
        String[] nameArr = savedNameWhiteList.split(",");

        for (int i = 0; i < numberArr.length; i++) {
            // A padding slot is skipped for both lists at once, which keeps each name next to its
            // number.
            if (numberArr[i].equals("NA"))
                continue;

            vipNumberList.add(numberArr[i]);
            vipNameList.add(Uri.decode(nameArr[i]));
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    // Implements onActivityResult for catching user return
    //----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //----------------------------------------------------------------------------------------------------------------
        // Get the result of results intent actity calls
        //----------------------------------------------------------------------------------------------------------------
        if (!Constants.release) Log.d("On-the-go", "onActivityResult in VIP Call - requestCode=" + requestCode + " resultCode:" + resultCode);

        //exit method for empty intent
        if (data == null) {
            return;
        }

        if ((requestCode == 3001) && resultCode == RESULT_OK) {
            //get the Uri for the selected phone
            Uri phoneUri = data.getData();

            // Queries the single picked phone row; NUMBER and DISPLAY_NAME are read from it, and
            // spaces are removed from the number.
            Cursor cursor = getContentResolver().query(phoneUri, null, null, null, null);

            if (cursor.moveToFirst()) {
                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String vipName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactNumber = cursor.getString(phoneIdx).replace(" ", "");

                // Same ten-row cap as for a typed entry; the cursor is also closed on this early
                // return.
                if (vipNameList.size() > 9) {
                    cursor.close();
                    return;
                }

                vipNameList.add(vipName);
                vipNumberList.add(contactNumber);

                updateVipCallList();

                //must close the cursor
                cursor.close();

                return;
            }
            cursor.close();
            //----------------------------------------------------------------------------------------------------------------
            // Get the result of selecting a contact from the corporate phone book
            //----------------------------------------------------------------------------------------------------------------
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            String phoneNo = data.getData().toString().replace(" ", "");
            if (!Constants.release) Log.d("On-the-go", "onActivityResult phoneNo=" + phoneNo);
        }
    }

    /** The save's outcome (the ids of UpdateSIMRingWhiteListAsyncTask), worded as on the older VIP list screen. */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this the first time each id is shown; in the unauthorized case the
        // shared handler shows its own alert, and null is returned in place of a dialog.
        if (id == XSP_UNAUTHORIZED_FAIL) {
            new HttpStatusCodeHandler(this).showUnauthorizedAlert();
            return null;
        }
        // Picks the message by id; any id not listed here, such as ACCOUNT_INVALID_DEVICE_PIN,
        // falls through to the device PIN failure text.
        int message = id == NO_INTERNET_CONNECTION ? R.string.call_mgnt_presence_mgnt_private_whitelist_no_internet
                : id == EMPTY_LIST ? R.string.call_mgnt_presence_mgnt_private_whitelist_empty_list
                : id == UPDATE_WHITELIST_FAIL ? R.string.call_mgnt_presence_mgnt_private_whitelist_fail
                : id == UPDATE_WHITELIST_SUCCESS ? R.string.call_mgnt_presence_mgnt_private_whitelist_success
                : id == ACCOUNT_INVALID_PASSWORD ? R.string.account_auth_fail_pwd : R.string.account_auth_fail_dpin;
        return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.common_ok, null).create();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads rows straight from the lists it is given, with no copy, so each bind reflects their
     * current contents.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<String> nameList;
        private ArrayList<String> numberList;

        MyAdapter(ArrayList<String> nameList, ArrayList<String> numberList) {
            this.nameList = nameList;
            this.numberList = numberList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.vip_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView vipName;
            private TextView vipPhoneNumber;

            ViewHolder(View itemView) {
                super(itemView);
                vipName = itemView.findViewById(R.id.vip_list_name);
                vipPhoneNumber = itemView.findViewById(R.id.vip_list_phone_number);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.vipName.setText(nameList.get(position));

            holder.vipPhoneNumber.setText(numberList.get(position));
        }

        @Override
        public int getItemCount() {
            // Counts rows from the name list only; the number list must be at least as long, which
            // the paired adds and removes keep true.
            return nameList.size();
        }
    }

    /**
     * private class for UpdateSIMRingWhiteList API call
     */
    private class UpdateSIMRingWhiteListAsyncTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Copies taken on the UI thread in onPreExecute, so doInBackground reads a fixed list
         * while the user may keep editing.
         */
        private ArrayList<String> numberSnapshot;
        private ArrayList<String> nameSnapshot;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute, which every return path of
            // doInBackground reaches.
            progressBar.setVisibility(View.VISIBLE);
            numberSnapshot = new ArrayList<>(vipNumberList);
            nameSnapshot = new ArrayList<>(vipNameList);
        }

        @Override
        protected Integer doInBackground(Object... param) {
            if (!Constants.release) Log.d("On-the-go", "Check Connection");
            // Stops before any validation or network call when there is no data connection.
            if (!AppUtil.hasDataConnection(PrivateCallListActivity.this)) {
                return NO_INTERNET_CONNECTION;
            }

            String inputNumber;
            List<String> validNumList = new ArrayList<>();
            List<String> validNameList = new ArrayList<>();
            for (int i = 0; i < numberSnapshot.size(); i++) {
                // Spaces and dashes are removed before the check, so "12-34 56" is tested and sent
                // as "123456".
                inputNumber = numberSnapshot.get(i).replace(" ", "");
                inputNumber = inputNumber.replace("-", "");

                String inputName = nameSnapshot.get(i);
                if (!Constants.release) Log.d("On-the-go", "Index " + i + ", Input: " + inputNumber);
                // Blank entries are skipped rather than rejected, so they drop out of the saved
                // list; a non-blank number that fails the check stops the whole save at its row.
                if (!inputNumber.equals("")) {
                    if (DialPadActivity.checkDestinationIsNumber(inputNumber)) {
                        validNumList.add(inputNumber);
                        validNameList.add(Uri.encode(inputName));
                    } else {
                        // i indexes the snapshot with blank rows included, so it matches the row
                        // position the user sees.
                        invalidNumIndex = i;
                        if (!Constants.release) Log.d("On-the-go", "invalidNumIndex " + i);
                        return INVALID_NUMBER;
                    }
                }
            }

            // An empty result is allowed: it leads to deleting the remote whitelist instead of
            // updating it.
            boolean isWhiteListEmpty = false;
            if (validNumList.size() == 0) {
                isWhiteListEmpty = true;
            }

            // Refreshes the profile before saving and keeps its status flags in dm. A null profile
            // fails the save, and code "1008" with "Matched" in the message or "1016" with
            // "devicePIN" maps to the password or device PIN error; any other non-zero code falls
            // through, and the save continues without updating the flags.
            UserProfile profile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(PrivateCallListActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
            if (!Constants.release && profile != null) Log.d("On-the-go", "UpdateSIMRingWhiteListAsyncTask - retrvProfile ResultCode:" + profile.getResultCode() + profile.getMessage());
            if (profile == null || !"0".equals(profile.getResultCode())) {
                if (profile != null && "1008".equals(profile.getResultCode()) && profile.getMessage().contains("Matched")) {
                    return ACCOUNT_INVALID_PASSWORD;
                } else if (profile != null && "1016".equals(profile.getResultCode()) && profile.getMessage().contains("devicePIN")) {
                    return ACCOUNT_INVALID_DEVICE_PIN;
                } else if (profile == null) {
                    return UPDATE_WHITELIST_FAIL;
                }
            } else {
                if (!Constants.release) Log.d("On-the-go", "UpdateSIMRingWhiteListAsyncTask - Retrieve profile Succeed");
                dm.setStatus(profile.getStatus());
                dm.setIddStatus(profile.getIddStatus());
                dm.setIdapEnableCallForward(profile.getIdapStatus());
            }

            // Pads with "NA" to the ten whitelist slots that callAPIUpdateWhiteList sends. For
            // example, [a, b] gives [a, b, NA, ..., NA]. displayStatus drops the "NA" entries
            // again on load.
            for (int i = validNumList.size(); i < 10; i++) {
                validNumList.add("NA");
                validNameList.add("NA");
            }

            if (!Constants.release) Log.d("On-the-go", "ValidNumList=" + validNumList.toString() + isWhiteListEmpty);

            // The recording or XSP-anywhere flag selects the XSP path, where remote calls run only
            // in MODE_PRIVATE. Otherwise the platform whitelist is updated or deleted in every
            // mode, and the SIM Ring criteria and XSP settings are changed only in MODE_PRIVATE.
            if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
                if (!Constants.release) Log.d("On-the-go", "SelectedMode: " + dm.getSelectedPresMgntMode());
                if (dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")) {
                    //----------------------------------------------------------------------------------------------------------------
                    // API: XSP broadworks_anywhere modify/delete VIP list
                    //----------------------------------------------------------------------------------------------------------------
                    ArrayList<String> vipList = CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhereInside(validNumList.toString());
                    if (!Constants.release) Log.d("On-the-go", "Modify VIP List with Criteria is \"Specified Only\"");
                    // The old VIP list is deleted before the new one is written; in each of the
                    // three XSP steps FALSE fails the save and E401 reports unauthorized.
                    AbstractConstants.XSPStatusEnum modifyVIPListResult = HttpXSPUtil.broadworksAnywhereDeleteVIPList(PrivateCallListActivity.this, dm.getlastUseSimRingNumber());

                    if (modifyVIPListResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
                        return UPDATE_WHITELIST_FAIL;
                    } else if (modifyVIPListResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
                        return XSP_UNAUTHORIZED_FAIL;
                    }

                    modifyVIPListResult = HttpXSPUtil.broadworksAnywhereModifyVIPList(PrivateCallListActivity.this, dm.getlastUseSimRingNumber(), true, vipList);
                    if (modifyVIPListResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
                        return UPDATE_WHITELIST_FAIL;
                    } else if (modifyVIPListResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
                        return XSP_UNAUTHORIZED_FAIL;
                    }

                    if (!Constants.release) Log.d("On-the-go", "Enable Broadworks Anywhere");
                    // Simultaneous ring is switched on only when the converted VIP list is
                    // non-empty.
                    AbstractConstants.XSPStatusEnum toggleSimRingResult = HttpXSPUtil.broadworksAnywhereToggleSimRing(PrivateCallListActivity.this, vipList.size() == 0 ? false : true, dm.getlastUseSimRingNumber());

                    if (toggleSimRingResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
                        return UPDATE_WHITELIST_FAIL;
                    } else if (toggleSimRingResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
                        return XSP_UNAUTHORIZED_FAIL;
                    }
                }

            } else {
                if (isWhiteListEmpty) {
                    if (!callAPIDeleteWhiteList()) {
                        return UPDATE_WHITELIST_FAIL;
                    }
                } else {
                    if (!callAPIUpdateWhiteList(validNumList)) {
                        return UPDATE_WHITELIST_FAIL;
                    }
                }
                //enable sim ring only, if it is private mode
                if (!Constants.release) Log.d("On-the-go", "SelectedMode: " + dm.getSelectedPresMgntMode());
                // Criteria are set active for a non-empty list and disactive for an empty one.
                if (dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")) {
                    if (isWhiteListEmpty) {
                        if (!callAPISimRingPersonalModifyCriteria(false)) {
                            return UPDATE_WHITELIST_FAIL;
                        }
                    } else {
                        if (!callAPISimRingPersonalModifyCriteria(true)) {
                            return UPDATE_WHITELIST_FAIL;
                        }
                    }

                    String currentUseSIMRingNumber = dm.getlastUseSimRingNumber();
                    // After the platform calls, the same enabled state is written to the XSP
                    // SimultaneousRingPersonal service as a PUT of the XML built by
                    // OneCommSimultaneousActivity.
                    String urlPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
                    String usernamePasswordString = dm.getEncodedAuthXSP();
                    String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
                    String payload;
                    if (isWhiteListEmpty) {
                        payload = OneCommSimultaneousActivity.setupHttpSimRingXML(false, currentUseSIMRingNumber, answerConfirmationRequired, dm);
                    } else {
                        payload = OneCommSimultaneousActivity.setupHttpSimRingXML(true, currentUseSIMRingNumber, answerConfirmationRequired, dm);
                    }

                    HttpXSPUtil httpXSPUtil = new HttpXSPUtil(Constants.XSP_HOST, urlPath, usernamePasswordString, payload);
                    int updateWhiteListResult = httpXSPUtil.runPut(getApplicationContext());
                    // The runPut codes 1104 and 1105 map to the save-failure and unauthorized
                    // outcomes; any other code lets the save continue.
                    if (updateWhiteListResult == 1104) {
                        return UPDATE_WHITELIST_FAIL;
                    } else if (updateWhiteListResult == 1105) {
                        return XSP_UNAUTHORIZED_FAIL;
                    }
                }
            }

            // Stored only after every remote step above succeeded, so an early return leaves the
            // saved list as it was; displayStatus later reads these toString forms back.
            dm.setVipCallNameWhitelist(validNameList.toString());
            dm.setVipCallNumberWhitelist(validNumList.toString());
            if (!Constants.release) Log.d("On-the-go", "Valid Num List" + validNumList.toString());

            // With this flag on, push notification registration is refreshed after the save. An
            // empty token skips it, while a failed mobile-number lookup or registration returns a
            // failure, even though the list is already stored locally.
            if (Constants.debugMultiDevicesLabel) {
                //----------------------------------------------------------------------------------------------------------------
                // API: Register/Deregister Broadsoft Push Notification
                //----------------------------------------------------------------------------------------------------------------
                String regId = MyInstanceIDListenerService.getToken();
                if (!Constants.release) Log.d("On-the-go", "Register/DeRegister Broadsoft Push Notification");
                if (regId.equals("")) {
                    if (!Constants.release) Log.d("On-the-go", "regId is empty");
                } else {
                    String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(PrivateCallListActivity.this, dm, "CallMgntPresenceMgntPrivateCallListActivity");
                    if (!Constants.release) Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
                    if (getMobileNumberResult == null || !getMobileNumberResult.equals("0")) {
                        if (!Constants.release) Log.d("On-the-go", "Get mobile number failed.");
                        return UPDATE_WHITELIST_FAIL;
                    }

                    AbstractConstants.XSPStatusEnum regResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(PrivateCallListActivity.this, dm, regId, null);
                    if (regResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
                        return UPDATE_WHITELIST_FAIL;
                    } else if (regResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
                        return XSP_UNAUTHORIZED_FAIL;
                    }
                }
            }

            return UPDATE_WHITELIST_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Maps each outcome to its dialog; INVALID_NUMBER uses the row dialog built from
            // invalidNumIndex instead of a managed dialog.
            if (result.equals(NO_INTERNET_CONNECTION)) {
                if (!Constants.release) Log.d("On-the-go", "NO_INTERNET_CONNECTION");
                showDialog(NO_INTERNET_CONNECTION);
            } else if (result.equals(INVALID_NUMBER)) {
                showInvalidRowDialog(invalidNumIndex);
            } else if (result.equals(EMPTY_LIST)) {
                showDialog(EMPTY_LIST);
            } else if (result.equals(XSP_UNAUTHORIZED_FAIL)) {
                showDialog(XSP_UNAUTHORIZED_FAIL);
            } else if (result.equals(UPDATE_WHITELIST_FAIL)) {
                showDialog(UPDATE_WHITELIST_FAIL);
            } else if (result.equals(UPDATE_WHITELIST_SUCCESS)) {
                showDialog(UPDATE_WHITELIST_SUCCESS);
            } else if (result.equals(ACCOUNT_INVALID_PASSWORD)) {
                showDialog(ACCOUNT_INVALID_PASSWORD);
            } else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
            }
        }
    }
}
