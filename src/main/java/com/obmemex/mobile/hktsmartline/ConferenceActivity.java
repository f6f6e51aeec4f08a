/*
 * Screen for dialling up to four numbers, controlling each call, then merging those calls into a
 * conference and controlling it. Each button click in onClick starts one AsyncTask subclass. Its
 * onPreExecute shows a progress dialog, its doInBackground calls a PlatformAPI method with values
 * read from dataStorage, and its onPostExecute dismisses that dialog and calls showDialog with a
 * success or failure id, which onCreateDialog turns into an alert. The shared state is
 * parti_callid: dial tasks store the call id the platform returns, and every other per-call or
 * participant action reads from it. A result counts as success only when it is non-null and its
 * result code equals the string "0".
 */
package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ConferenceInfo;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;

/**
 * The activity is also its own click listener, so every button registered in onCreate is routed
 * through the one switch in onClick by view id.
 */
public class ConferenceActivity extends CustomActivity implements View.OnClickListener {

	/**
	 * Dialog ids used by showDialog and matched in onCreateDialog, paired per operation with the
	 * even value for success and the odd value for failure; showDialog builds the dialog for an id
	 * once through onCreateDialog and reuses it later, so the ids must stay distinct.
	 */
	private final int DIAL_SUCCESSFUL = 0;
	private final int DIAL_FAIL = 1;
	private final int HOLD_SUCCESSFUL = 2;
	private final int HOLD_FAIL = 3;
	private final int TALK_SUCCESSFUL = 4;
	private final int TALK_FAIL = 5;
	private final int DROP_SUCCESSFUL = 6;
	private final int DROP_FAIL = 7;
	private final int CONF_START_SUCCESSFUL = 8;
	private final int CONF_START_FAIL = 9;
	private final int CONF_HOLD_SUCCESSFUL = 10;
	private final int CONF_HOLD_FAIL = 11;
	private final int CONF_TALK_SUCCESSFUL = 12;
	private final int CONF_TALK_FAIL = 13;
	private final int CONF_DROP_SUCCESSFUL = 14;
	private final int CONF_DROP_FAIL = 15;
	private final int CONF_DROP_PART_SUCCESSFUL = 16;
	private final int CONF_DROP_PART_FAIL = 17;
	private final int CONF_ADD_PART_SUCCESSFUL = 18;
	private final int CONF_ADD_PART_FAIL = 19;

	/**
	 * One progress dialog field per kind of operation, so operations running at the same time each
	 * track their own spinner; the dismiss helpers reset a field to null after closing it.
	 */
	private ProgressDialog mDialingDialog;
	private ProgressDialog mHoldingDialog;
	private ProgressDialog mTalkingDialog;
	private ProgressDialog mDropingDialog;
	private ProgressDialog mStartingConfDialog;
	private ProgressDialog mHoldingConfDialog;
	private ProgressDialog mTalkingConfDialog;
	private ProgressDialog mDropingConfDialog;
	private ProgressDialog mDropingConfPartDialog;
	private ProgressDialog mAddingConfPartDialog;

	/**
	 * Four identical participant rows, each with a number field and call, hold, talk and drop
	 * buttons, followed by the conference-wide buttons; all are filled in by onCreate.
	 */
	EditText parti1_num = null;
	Button parti1_call = null;
	Button parti1_hold = null;
	Button parti1_talk = null;
	Button parti1_drop = null;
	EditText parti2_num = null;
	Button parti2_call = null;
	Button parti2_hold = null;
	Button parti2_talk = null;
	Button parti2_drop = null;
	EditText parti3_num = null;
	Button parti3_call = null;
	Button parti3_hold = null;
	Button parti3_talk = null;
	Button parti3_drop = null;
	EditText parti4_num = null;
	Button parti4_call = null;
	Button parti4_hold = null;
	Button parti4_talk = null;
	Button parti4_drop = null;
	Button start_conf = null;
	Button hold_conf = null;
	Button talk_conf = null;
	Button drop_conf = null;
	Button drop_conf_part = null;
	Button add_conf_part = null;

	/**
	 * Slot i holds the platform call id for participant row i + 1, and the empty string means no
	 * call id has been stored for that row yet.
	 */
	private ArrayList<String> parti_callid = null;

	/**
	 * Supplies the account values passed to every PlatformAPI call; each background task reads it,
	 * so it must be created before any click can start a task.
	 */
	private DataManipulate dataStorage = null;

	/**
	 * Inflates the layout, looks up each widget and registers this activity as its click listener,
	 * then prepares dataStorage and the call id slots; a view id absent from the layout makes
	 * findViewById return null and the following setOnClickListener call throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Call the super method **/
		super.onCreate(savedInstanceState);

		/** Set the main layout of the activity **/
		setContentView(R.layout.conference_main);

		/** Initial The UI Component **/
		parti1_num = (EditText) findViewById(R.id.parti1_num);
		parti1_call = (Button) findViewById(R.id.parti1_call);
		parti1_call.setOnClickListener(this);
		parti1_hold = (Button) findViewById(R.id.parti1_hold);
		parti1_hold.setOnClickListener(this);
		parti1_talk = (Button) findViewById(R.id.parti1_talk);
		parti1_talk.setOnClickListener(this);
		parti1_drop = (Button) findViewById(R.id.parti1_drop);
		parti1_drop.setOnClickListener(this);
		parti2_num = (EditText) findViewById(R.id.parti2_num);
		parti2_call = (Button) findViewById(R.id.parti2_call);
		parti2_call.setOnClickListener(this);
		parti2_hold = (Button) findViewById(R.id.parti2_hold);
		parti2_hold.setOnClickListener(this);
		parti2_talk = (Button) findViewById(R.id.parti2_talk);
		parti2_talk.setOnClickListener(this);
		parti2_drop = (Button) findViewById(R.id.parti2_drop);
		parti2_drop.setOnClickListener(this);
		parti3_num = (EditText) findViewById(R.id.parti3_num);
		parti3_call = (Button) findViewById(R.id.parti3_call);
		parti3_call.setOnClickListener(this);
		parti3_hold = (Button) findViewById(R.id.parti3_hold);
		parti3_hold.setOnClickListener(this);
		parti3_talk = (Button) findViewById(R.id.parti3_talk);
		parti3_talk.setOnClickListener(this);
		parti3_drop = (Button) findViewById(R.id.parti3_drop);
		parti3_drop.setOnClickListener(this);
		parti4_num = (EditText) findViewById(R.id.parti4_num);
		parti4_call = (Button) findViewById(R.id.parti4_call);
		parti4_call.setOnClickListener(this);
		parti4_hold = (Button) findViewById(R.id.parti4_hold);
		parti4_hold.setOnClickListener(this);
		parti4_talk = (Button) findViewById(R.id.parti4_talk);
		parti4_talk.setOnClickListener(this);
		parti4_drop = (Button) findViewById(R.id.parti4_drop);
		parti4_drop.setOnClickListener(this);
		start_conf = (Button) findViewById(R.id.btn_start_conf);
		start_conf.setOnClickListener(this);
		hold_conf = (Button) findViewById(R.id.btn_hold_conf);
		hold_conf.setOnClickListener(this);
		talk_conf = (Button) findViewById(R.id.btn_talk_conf);
		talk_conf.setOnClickListener(this);
		drop_conf = (Button) findViewById(R.id.btn_drop_conf);
		drop_conf.setOnClickListener(this);
		add_conf_part = (Button) findViewById(R.id.btn_add_conf_part);
		add_conf_part.setOnClickListener(this);
		drop_conf_part = (Button) findViewById(R.id.btn_drop_conf_part);
		drop_conf_part.setOnClickListener(this);

		// Built with this activity as its context; the background tasks call its getters off the
		// UI thread.
		dataStorage = new DataManipulate(ConferenceActivity.this);

		// Seeds exactly four placeholders to match the four rows, because dial tasks later use set
		// by index, which needs the element to exist already, and the other buttons use get(0) to
		// get(3).
		parti_callid = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			parti_callid.add("");
		}
	}

	/**
	 * Call buttons read the typed number, while hold, talk and drop read the stored call id for
	 * their row, so those three send the empty string if that row has never dialled successfully.
	 * Every branch that starts work builds a new task, because an AsyncTask instance can only be
	 * executed once.
	 */
	@Override
	public void onClick(View v) {
		// callidStr starts empty so that the start-conference branch can append to it and test its
		// length afterwards.
		String calleeUID = null;
		String callidStr = "";
		// A click from a view whose id matches no case falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.parti1_call:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 call clicked");
			// The typed text is passed on as is, without trimming or checks, so an empty field
			// sends an empty number to the dial task.
			calleeUID = parti1_num.getText().toString();
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 calling " + calleeUID);
			// The second argument is the 1-based row number, boxed to Integer; dialAsyncTask takes
			// Object parameters so the number and the row can travel in one call, and it subtracts
			// one to choose the slot.
			new dialAsyncTask().execute(calleeUID, 1);
			break;
		case R.id.parti1_hold:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 hold clicked");
			// Row 1 maps to slot 0; rows 2 to 4 below use slots 1 to 3 in the same way.
			calleeUID = parti_callid.get(0);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 holding " + calleeUID);
			new holdAsyncTask().execute(calleeUID);
			break;
		case R.id.parti1_talk:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 talk clicked");
			calleeUID = parti_callid.get(0);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 talking " + calleeUID);
			new talkAsyncTask().execute(calleeUID);
			break;
		case R.id.parti1_drop:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 drop clicked");
			calleeUID = parti_callid.get(0);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 1 droping " + calleeUID);
			new dropAsyncTask().execute(calleeUID);
			break;
		case R.id.parti2_call:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 call clicked");
			calleeUID = parti2_num.getText().toString();
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 calling " + calleeUID);
			new dialAsyncTask().execute(calleeUID, 2);
			break;
		case R.id.parti2_hold:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 hold clicked");
			calleeUID = parti_callid.get(1);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 holding " + calleeUID);
			new holdAsyncTask().execute(calleeUID);
			break;
		case R.id.parti2_talk:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 talk clicked");
			calleeUID = parti_callid.get(1);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 talking " + calleeUID);
			new talkAsyncTask().execute(calleeUID);
			break;
		case R.id.parti2_drop:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 drop clicked");
			calleeUID = parti_callid.get(1);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 2 droping " + calleeUID);
			new dropAsyncTask().execute(calleeUID);
			break;
		case R.id.parti3_call:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 call clicked");
			calleeUID = parti3_num.getText().toString();
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 calling " + calleeUID);
			new dialAsyncTask().execute(calleeUID, 3);
			break;
		case R.id.parti3_hold:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 hold clicked");
			calleeUID = parti_callid.get(2);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 holding " + calleeUID);
			new holdAsyncTask().execute(calleeUID);
			break;
		case R.id.parti3_talk:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 talk clicked");
			calleeUID = parti_callid.get(2);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 talking " + calleeUID);
			new talkAsyncTask().execute(calleeUID);
			break;
		case R.id.parti3_drop:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 drop clicked");
			calleeUID = parti_callid.get(2);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 3 droping " + calleeUID);
			new dropAsyncTask().execute(calleeUID);
			break;
		case R.id.parti4_call:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 call clicked");
			calleeUID = parti4_num.getText().toString();
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 calling " + calleeUID);
			new dialAsyncTask().execute(calleeUID, 4);
			break;
		case R.id.parti4_hold:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 hold clicked");
			calleeUID = parti_callid.get(3);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 holding " + calleeUID);
			new holdAsyncTask().execute(calleeUID);
			break;
		case R.id.parti4_talk:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 talk clicked");
			calleeUID = parti_callid.get(3);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 talking " + calleeUID);
			new talkAsyncTask().execute(calleeUID);
			break;
		case R.id.parti4_drop:
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 drop clicked");
			calleeUID = parti_callid.get(3);
			if (!Constants.release)
				Log.d("On-the-go", "Parti 4 droping " + calleeUID);
			new dropAsyncTask().execute(calleeUID);
			break;
		case R.id.btn_start_conf:
			if (!Constants.release)
				Log.d("On-the-go", "Start Conference");
			// Joins the stored call ids with a semicolon after each one, skipping slots that are
			// null or still hold the initial placeholder. For example, slots "a1", "", "c3", ""
			// give "a1;c3;".
			for (int i = 0; i < parti_callid.size(); i++) {
				if ((parti_callid.get(i) != null)
						&& (parti_callid.get(i) != "")) {
					callidStr = callidStr + parti_callid.get(i) + ";";
				}
			}
			if (!Constants.release)
				Log.d("On-the-go", "callidStr: " + callidStr);
			// When no slot contributed an id, no task starts and no dialog appears, so the button
			// does nothing visible.
			if (callidStr.length() != 0) {
				// Removes the trailing separator, so "a1;c3;" becomes "a1;c3" before it is sent as
				// the single task argument.
				callidStr = callidStr.substring(0, callidStr.length() - 1);
				if (!Constants.release)
					Log.d("On-the-go", "Starting Conf: " + callidStr);
				new startConfAsyncTask().execute(callidStr);
			}
			break;
		case R.id.btn_hold_conf:
			if (!Constants.release)
				Log.d("On-the-go", "Hold Conference");
			// The conference hold, talk and drop tasks take no argument; their platform calls use
			// only the values from dataStorage.
			new holdConfAsyncTask().execute();
			break;
		case R.id.btn_talk_conf:
			if (!Constants.release)
				Log.d("On-the-go", "Talk Conference");
			new talkConfAsyncTask().execute();
			break;
		case R.id.btn_drop_conf:
			if (!Constants.release)
				Log.d("On-the-go", "Drop Conference");
			new dropConfAsyncTask().execute();
			break;
		case R.id.btn_drop_conf_part:
			if (!Constants.release)
				Log.d("On-the-go", "Drop Conference Participant");
			// Only slot 0, the call id from row 1, is sent here; the same holds for the
			// add-participant button below.
			callidStr = parti_callid.get(0);
			new dropConfPartAsyncTask().execute(callidStr);
			break;
		case R.id.btn_add_conf_part:
			if (!Constants.release)
				Log.d("On-the-go", "Add Conference Participant");
			callidStr = parti_callid.get(0);
			// This is the last case, so leaving out break changes nothing.
			new addConfPartAsyncTask().execute(callidStr);
		}
	}

	/**
	 * Called by the framework the first time showDialog is used with an id; each known id becomes
	 * an alert with a message from string resources and an OK button whose null listener just
	 * closes it, and an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIAL_SUCCESSFUL:
			String successful_dial_msg = getResources().getString(
					R.string.conference_dial_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_dial_msg).setPositiveButton("OK", null).create();
			break;
		case DIAL_FAIL:
			String fail_dial_msg = getResources().getString(
					R.string.conference_dial_fail);
			dialog = new AlertDialog.Builder(this).setMessage(fail_dial_msg)
					.setPositiveButton("OK", null).create();
			break;
		case HOLD_SUCCESSFUL:
			String successful_hold_msg = getResources().getString(
					R.string.conference_hold_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_hold_msg).setPositiveButton("OK", null).create();
			break;
		case HOLD_FAIL:
			String fail_hold_msg = getResources().getString(
					R.string.conference_hold_fail);
			dialog = new AlertDialog.Builder(this).setMessage(fail_hold_msg)
					.setPositiveButton("OK", null).create();
			break;
		case TALK_SUCCESSFUL:
			String successful_talk_msg = getResources().getString(
					R.string.conference_talk_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_talk_msg).setPositiveButton("OK", null).create();
			break;
		case TALK_FAIL:
			String fail_talk_msg = getResources().getString(
					R.string.conference_talk_fail);
			dialog = new AlertDialog.Builder(this).setMessage(fail_talk_msg)
					.setPositiveButton("OK", null).create();
			break;
		case DROP_SUCCESSFUL:
			String successful_drop_msg = getResources().getString(
					R.string.conference_drop_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_drop_msg).setPositiveButton("OK", null).create();
			break;
		case DROP_FAIL:
			String fail_drop_msg = getResources().getString(
					R.string.conference_drop_fail);
			dialog = new AlertDialog.Builder(this).setMessage(fail_drop_msg)
					.setPositiveButton("OK", null).create();
			break;
		case CONF_START_SUCCESSFUL:
			String successful_start_conf_msg = getResources().getString(
					R.string.conference_start_conf_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_start_conf_msg).setPositiveButton("OK", null)
					.create();
			break;
		case CONF_START_FAIL:
			String fail_start_conf_msg = getResources().getString(
					R.string.conference_start_conf_fail);
			dialog = new AlertDialog.Builder(this).setMessage(
					fail_start_conf_msg).setPositiveButton("OK", null).create();
			break;
		case CONF_HOLD_SUCCESSFUL:
			String successful_hold_conf_msg = getResources().getString(
					R.string.conference_hold_conf_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_hold_conf_msg).setPositiveButton("OK", null)
					.create();
			break;
		case CONF_HOLD_FAIL:
			String fail_hold_conf_msg = getResources().getString(
					R.string.conference_hold_conf_fail);
			dialog = new AlertDialog.Builder(this).setMessage(
					fail_hold_conf_msg).setPositiveButton("OK", null).create();
			break;
		case CONF_TALK_SUCCESSFUL:
			String successful_talk_conf_msg = getResources().getString(
					R.string.conference_talk_conf_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_talk_conf_msg).setPositiveButton("OK", null)
					.create();
			break;
		case CONF_TALK_FAIL:
			String fail_talk_conf_msg = getResources().getString(
					R.string.conference_talk_conf_fail);
			dialog = new AlertDialog.Builder(this).setMessage(
					fail_talk_conf_msg).setPositiveButton("OK", null).create();
			break;
		case CONF_DROP_SUCCESSFUL:
			String successful_drop_conf_msg = getResources().getString(
					R.string.conference_drop_conf_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_drop_conf_msg).setPositiveButton("OK", null)
					.create();
			break;
		case CONF_DROP_FAIL:
			String fail_drop_conf_msg = getResources().getString(
					R.string.conference_drop_conf_fail);
			dialog = new AlertDialog.Builder(this).setMessage(
					fail_drop_conf_msg).setPositiveButton("OK", null).create();
			break;
		case CONF_DROP_PART_SUCCESSFUL:
			String successful_drop_conf_part_msg = getResources().getString(
					R.string.conference_drop_conf_part_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_drop_conf_part_msg).setPositiveButton("OK",
					null).create();
			break;
		case CONF_DROP_PART_FAIL:
			String fail_drop_conf_part_msg = getResources().getString(
					R.string.conference_drop_conf_part_fail);
			dialog = new AlertDialog.Builder(this).setMessage(
					fail_drop_conf_part_msg).setPositiveButton("OK", null)
					.create();
			break;
		case CONF_ADD_PART_SUCCESSFUL:
			String successful_add_conf_part_msg = getResources().getString(
					R.string.conference_add_conf_part_successful);
			dialog = new AlertDialog.Builder(this).setMessage(
					successful_add_conf_part_msg).setPositiveButton("OK", null)
					.create();
			break;
		case CONF_ADD_PART_FAIL:
			String fail_add_conf_part_msg = getResources().getString(
					R.string.conference_add_conf_part_fail);
			dialog = new AlertDialog.Builder(this).setMessage(
					fail_add_conf_part_msg).setPositiveButton("OK", null)
					.create();
			break;
		}
		return dialog;
	}

	/**
	 * Creates a new spinner only when none is tracked or the tracked one is no longer visible, so
	 * repeated clicks while it shows do not stack a second one. The same pattern is used by each
	 * show helper below.
	 */
	private void showDialingDialog() {
		if (mDialingDialog == null
				|| (mDialingDialog != null && !mDialingDialog.isShowing())) {
			// ProgressDialog.show builds and displays the dialog in one step, with no title and
			// the given message.
			mDialingDialog = ProgressDialog.show(this, null, "Dialing...");
		}
	}

	/**
	 * Closes the spinner only if it is visible and then forgets it; a tracked dialog that is not
	 * showing stays in the field until the next show call replaces it. Every dismiss helper below
	 * works this way.
	 */
	private void dismissDialingDialog() {
		if (mDialingDialog != null && mDialingDialog.isShowing()) {
			mDialingDialog.dismiss();
			mDialingDialog = null;
		}
	}

	private void showHoldingDialog() {
		if (mHoldingDialog == null
				|| (mHoldingDialog != null && !mHoldingDialog.isShowing())) {
			mHoldingDialog = ProgressDialog.show(this, null, "Holding...");
		}
	}

	private void dismissHoldingDialog() {
		if (mHoldingDialog != null && mHoldingDialog.isShowing()) {
			mHoldingDialog.dismiss();
			mHoldingDialog = null;
		}
	}

	private void showTalkingDialog() {
		if (mTalkingDialog == null
				|| (mTalkingDialog != null && !mTalkingDialog.isShowing())) {
			// The talk operation is shown to the user as resuming a held call.
			mTalkingDialog = ProgressDialog.show(this, null, "Resuming...");
		}
	}

	private void dismissTalkingDialog() {
		if (mTalkingDialog != null && mTalkingDialog.isShowing()) {
			mTalkingDialog.dismiss();
			mTalkingDialog = null;
		}
	}

	private void showDropingDialog() {
		if (mDropingDialog == null
				|| (mDropingDialog != null && !mDropingDialog.isShowing())) {
			mDropingDialog = ProgressDialog.show(this, null, "Droping...");
		}
	}

	private void dismissDropingDialog() {
		if (mDropingDialog != null && mDropingDialog.isShowing()) {
			mDropingDialog.dismiss();
			mDropingDialog = null;
		}
	}

	private void showStartingConfDialog() {
		if (mStartingConfDialog == null
				|| (mStartingConfDialog != null && !mStartingConfDialog
						.isShowing())) {
			mStartingConfDialog = ProgressDialog.show(this, null,
					"Starting Conference...");
		}
	}

	private void dismissStartingConfDialog() {
		if (mStartingConfDialog != null && mStartingConfDialog.isShowing()) {
			mStartingConfDialog.dismiss();
			mStartingConfDialog = null;
		}
	}

	private void showHoldingConfDialog() {
		if (mHoldingConfDialog == null
				|| (mHoldingConfDialog != null && !mHoldingConfDialog
						.isShowing())) {
			mHoldingConfDialog = ProgressDialog.show(this, null,
					"Holding Conference...");
		}
	}

	private void dismissHoldingConfDialog() {
		if (mHoldingConfDialog != null && mHoldingConfDialog.isShowing()) {
			mHoldingConfDialog.dismiss();
			mHoldingConfDialog = null;
		}
	}

	private void showTalkingConfDialog() {
		if (mTalkingConfDialog == null
				|| (mTalkingConfDialog != null && !mTalkingConfDialog
						.isShowing())) {
			mTalkingConfDialog = ProgressDialog.show(this, null,
					"Resuming Conference...");
		}
	}

	private void dismissTalkingConfDialog() {
		if (mTalkingConfDialog != null && mTalkingConfDialog.isShowing()) {
			mTalkingConfDialog.dismiss();
			mTalkingConfDialog = null;
		}
	}

	private void showDropingConfDialog() {
		if (mDropingConfDialog == null
				|| (mDropingConfDialog != null && !mDropingConfDialog
						.isShowing())) {
			mDropingConfDialog = ProgressDialog.show(this, null,
					"Droping Conference...");
		}
	}

	private void dismissDropingConfDialog() {
		if (mDropingConfDialog != null && mDropingConfDialog.isShowing()) {
			mDropingConfDialog.dismiss();
			mDropingConfDialog = null;
		}
	}

	private void showDropingConfPartDialog() {
		if (mDropingConfPartDialog == null
				|| (mDropingConfPartDialog != null && !mDropingConfPartDialog
						.isShowing())) {
			mDropingConfPartDialog = ProgressDialog.show(this, null,
					"Droping Callee...");
		}
	}

	private void dismissDropingConfPartDialog() {
		if (mDropingConfPartDialog != null && mDropingConfPartDialog.isShowing()) {
			mDropingConfPartDialog.dismiss();
			mDropingConfPartDialog = null;
		}
	}

	private void showAddingConfPartDialog() {
		if (mAddingConfPartDialog == null
				|| (mAddingConfPartDialog != null && !mAddingConfPartDialog
						.isShowing())) {
			mAddingConfPartDialog = ProgressDialog.show(this, null,
					"Adding Callee...");
		}
	}

	private void dismissAddingConfPartDialog() {
		if (mAddingConfPartDialog != null && mAddingConfPartDialog.isShowing()) {
			mAddingConfPartDialog.dismiss();
			mAddingConfPartDialog = null;
		}
	}

	/**
	 * Calls every dismiss helper in turn; each one checks its own field, so dialogs that are
	 * absent or already closed are skipped.
	 */
	private void dismissAllDialog() {
		dismissDialingDialog();
		dismissHoldingDialog();
		dismissTalkingDialog();
		dismissDropingDialog();
		dismissStartingConfDialog();
		dismissHoldingConfDialog();
		dismissTalkingConfDialog();
		dismissDropingConfDialog();
		dismissDropingConfPartDialog();
		dismissAddingConfPartDialog();
	}

	/**
	 * Takes Object parameters so one execute call carries both the number and the row, and returns
	 * Integer 0 for success or 1 for failure, unlike the other tasks, which return the raw
	 * platform result. The ConferenceInfo reply is kept in the result field rather than returned.
	 */
	public class dialAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		ConferenceInfo result = null;

		protected void onPreExecute() {
			showDialingDialog();

			super.onPreExecute();
		}

		/**
		 * obj[0] must be a String and obj[1] an Integer, as onClick passes them, or the casts
		 * throw; this method runs off the UI thread and makes the blocking PlatformAPI.callDial
		 * request.
		 */
		protected Integer doInBackground(Object... obj) {
			String calleeid = (String) obj[0];
			int calleeorder = (Integer) obj[1];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===caller(UID) = "
						+ dataStorage.getUID());
			result = PlatformAPI.callDial(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					calleeid, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());
			if (!Constants.release)
				Log.d("On-the-go",
						"Conf===result Message = " + result.getMessage());
			if (!Constants.release)
				Log.d("On-the-go",
						"Conf===result callid = " + result.getCallid());

			// A null reply or any result code other than "0" takes the failure branch and leaves
			// the row's slot unchanged.
			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Result is successful");
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Callid = " + result.getCallid());
				// Stores the returned call id in the row's slot; for example, row 3 writes slot 2.
				// In this class the dial tasks are the only code that changes slots after
				// onCreate, so the other buttons act only on rows that have dialled successfully.
				parti_callid.set(calleeorder - 1, result.getCallid());
				// 0 and 1 line up with DIAL_SUCCESSFUL and DIAL_FAIL, but onPostExecute still
				// compares the value itself to pick the dialog.
				return 0;
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Result is failed");
				return 1;
			}
		}

		/**
		 * Runs on the UI thread; the spinner is dismissed first so it does not stay on screen
		 * behind the result alert.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (!Constants.release)
				Log.d("On-the-go", "Conf===Result = " + result);

			dismissDialingDialog();

			// equals compares against the autoboxed Integer 0 returned by doInBackground.
			if (result.equals(0)) {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Result is successful");
				showDialog(DIAL_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Result is failed");
				showDialog(DIAL_FAIL);
			}
		}
	}

	/**
	 * Sends one call id and passes the raw platform reply to the UI thread, where onPostExecute
	 * decides between success and failure.
	 */
	public class holdAsyncTask extends AsyncTask<String, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showHoldingDialog();

			super.onPreExecute();
		}

		/**
		 * callid[0] is the slot value read in onClick, which may still be the empty placeholder.
		 */
		protected CommonXmlResult doInBackground(String... callid) {
			String callid_str = callid[0];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===callid = " + callid_str);
			result = PlatformAPI.callHold(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					callid_str, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissHoldingDialog();

			// A null reply or a result code other than "0" shows HOLD_FAIL; the stored call id is
			// not changed in either case.
			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Holding result is successful");
				showDialog(HOLD_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Holding result is failed");
				showDialog(HOLD_FAIL);
			}
		}
	}

	/**
	 * Same flow as holdAsyncTask, but it uses PlatformAPI.callTalk and the resuming spinner and
	 * reports through the TALK dialog ids.
	 */
	public class talkAsyncTask extends AsyncTask<String, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showTalkingDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(String... callid) {
			String callid_str = callid[0];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===callid = " + callid_str);
			result = PlatformAPI.callTalk(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					callid_str, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissTalkingDialog();

			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Talking result is successful");
				showDialog(TALK_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Talking result is failed");
				showDialog(TALK_FAIL);
			}
		}
	}

	/**
	 * Same flow as holdAsyncTask through PlatformAPI.callDrop. Its slot in parti_callid keeps the
	 * dropped call id, because only dial tasks write slots.
	 */
	public class dropAsyncTask extends AsyncTask<String, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showDropingDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(String... callid) {
			String callid_str = callid[0];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===callid = " + callid_str);
			result = PlatformAPI.callDrop(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					callid_str, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissDropingDialog();

			// Success only shows the alert; the row's call id remains in parti_callid, so start
			// conference would still include it.
			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Droping result is successful");
				showDialog(DROP_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Droping result is failed");
				showDialog(DROP_FAIL);
			}
		}
	}

	/**
	 * Receives the semicolon-joined list built in onClick, for example "a1;c3", as its only
	 * argument and hands it to PlatformAPI.confStart unchanged.
	 */
	public class startConfAsyncTask extends
			AsyncTask<String, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showStartingConfDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(String... callid) {
			String callid_str = callid[0];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===callid = " + callid_str);
			result = PlatformAPI.confStart(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					callid_str, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissStartingConfDialog();

			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go",
							"Conf===Start conf result is successful");
				showDialog(CONF_START_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Start conf result is failed");
				showDialog(CONF_START_FAIL);
			}
		}
	}

	/**
	 * Declared with Void parameters, so it is started with an empty execute call and
	 * PlatformAPI.confHold receives only the dataStorage values.
	 */
	public class holdConfAsyncTask extends
			AsyncTask<Void, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showHoldingConfDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(Void... params) {
			result = PlatformAPI.confHold(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissHoldingConfDialog();

			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go",
							"Conf===Hold conf result is successful");
				showDialog(CONF_HOLD_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Hold conf result is failed");
				showDialog(CONF_HOLD_FAIL);
			}
		}
	}

	/**
	 * Resumes the conference through PlatformAPI.confTalk, using only the dataStorage values, and
	 * reports with the CONF_TALK ids.
	 */
	public class talkConfAsyncTask extends
			AsyncTask<Void, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showTalkingConfDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(Void... params) {
			result = PlatformAPI.confTalk(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissTalkingConfDialog();

			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go",
							"Conf===Talk conf result is successful");
				showDialog(CONF_TALK_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Talk conf result is failed");
				showDialog(CONF_TALK_FAIL);
			}
		}
	}

	/**
	 * Ends the conference through PlatformAPI.confDrop; parti_callid is not cleared afterwards, so
	 * later clicks still use the stored ids.
	 */
	public class dropConfAsyncTask extends
			AsyncTask<Void, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showDropingConfDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(Void... params) {
			result = PlatformAPI.confDrop(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissDropingConfDialog();

			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Drop conf result is successful");
				showDialog(CONF_DROP_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Drop conf result is failed");
				showDialog(CONF_DROP_FAIL);
			}
		}
	}

	/**
	 * Receives the slot 0 call id chosen in onClick and passes it to PlatformAPI.confDropPart; the
	 * reply is judged in onPostExecute as in the other tasks.
	 */
	public class dropConfPartAsyncTask extends
			AsyncTask<String, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showDropingConfPartDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(String... callid) {
			String callid_str = callid[0];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===callid = " + callid_str);
			result = PlatformAPI.confDropPart(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					callid_str, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissDropingConfPartDialog();

			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go",
							"Conf===Drop conf part result is successful");
				showDialog(CONF_DROP_PART_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Drop conf part result is failed");
				showDialog(CONF_DROP_PART_FAIL);
			}
		}
	}

	/**
	 * Receives the slot 0 call id chosen in onClick and passes it to PlatformAPI.confAddPart with
	 * the dataStorage values.
	 */
	public class addConfPartAsyncTask extends
			AsyncTask<String, Void, CommonXmlResult> {
		CommonXmlResult result = null;

		protected void onPreExecute() {
			showAddingConfPartDialog();

			super.onPreExecute();
		}

		protected CommonXmlResult doInBackground(String... callid) {
			String callid_str = callid[0];
			if (!Constants.release)
				Log.d("On-the-go", "Conf===callid = " + callid_str);
			result = PlatformAPI.confAddPart(dataStorage.getPID(),
					dataStorage.getUID(), dataStorage.getPwd(),
					dataStorage.getBwUsername(), dataStorage.getBwPassword(),
					callid_str, dataStorage.getDevicePin());
			if (!Constants.release)
				Log.d("On-the-go", "Conf===result code = "
						+ result.getResultCode());

			return result;
		}

		protected void onPostExecute(CommonXmlResult result) {
			super.onPostExecute(result);

			dismissAddingConfPartDialog();

			// A null reply or a result code other than "0" shows CONF_ADD_PART_FAIL; success shows
			// the matching alert and changes no stored state.
			if (result != null && "0".equals(result.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go",
							"Conf===Add conf part result is successful");
				showDialog(CONF_ADD_PART_SUCCESSFUL);
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Conf===Add conf part result is failed");
				showDialog(CONF_ADD_PART_FAIL);
			}
		}
	}
}
