package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;

/**
 * Presence management screen.
 * Handles presence selection and related user prompts.
 */
public class CallMgntPresenceMgntActivity extends CustomActivity {


	/**
	 * Must be set before a dialog or the back key reads it, since several cases and onKeyDown call
	 * it directly.
	 */
	DataManipulate dm;
	/**
	 * These statics are shared by every instance and read by the static failure dialog, so they
	 * keep the last values written until reset; the initial empty code yields the index-only
	 * message.
	 */
	public static String callForwardAsyncFailErrorCode = "";
	public static int callForwardAsyncFailAtAPIIndex;

	/**
	 * The framework caches each dialog by id after the first build, so a case runs once unless
	 * that id is removed. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,	R.style.SmartlineAlertDialogStyle);
		Dialog dialog = null;
		switch (id) {
		case 2007:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_success).setPositiveButton(R.string.common_ok, null).create();
			break;
		case 2004:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_invalid_number).setPositiveButton(R.string.common_ok, null).create();
			break;
		case 5014:
			dialog = builder.setMessage(R.string.account_iddstatus_not_active).setPositiveButton(R.string.common_ok, null).create();
			break;
		case 5016:
			// This dialog cannot be cancelled, so the only way out is the logout on OK.
			dialog = builder.setMessage(R.string.account_auth_fail_dpin).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
                    AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
		        	forceLogOut();
		        }
		    }).create();
			break;
			case 5017:
				dialog = builder.setMessage(R.string.account_auth_fail_pwd).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
                        AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_PASSWORD");
			        	forceLogOut();
			        }
			    }).create();
				break;
			case 7013:
				dialog = builder.setMessage(R.string.setup_idap_call_forward_option_get_line_type_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	backToKeypad();
			        }
			    }).setCancelable(false).create();
				break;
			case 7014:
				dialog = builder.setMessage(R.string.setup_idap_call_forward_option_get_line_type_invalid).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	backToKeypad();
			        }
			    }).setCancelable(false).create();
				break;
		case 5011:
			dialog = builder.setMessage(R.string.account_suspended).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	
		        }
		    }).create();
			break;
		case 5012:
			dialog = builder.setMessage(R.string.account_tos).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	backToKeypad();
		        }
		    }).create();
			break;
		case 5013:
			dialog = builder.setMessage(R.string.account_terminated).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
						// The login flag is cleared and the background services are stopped before
						// the login screen starts. Cancel leaves all of this untouched.
						dm.setIsLogin("NO");
						if(!Constants.release)
							Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
						boolean stopServiceResult = stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
						stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
						if(!Constants.release)
							Log.d("NetWorkCheckingService", "stop result: "+stopServiceResult);

						stopService(new Intent(CallMgntPresenceMgntActivity.this, DownloadLogoService.class));
						if (!Constants.release)
							Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");

						dm.setUpdatePromptDate(null);
						// Notifications posted under these ids are cleared so none stays visible
						// after logout.
						NotificationManager mnotiManager = (NotificationManager) CallMgntPresenceMgntActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
						mnotiManager.cancel(1001);
						mnotiManager.cancel(1011);
						mnotiManager.cancel(1012);
						mnotiManager.cancel(1013);
						mnotiManager.cancel(1014);
						mnotiManager.cancel(7023);
						forceLogOut();
		        }
		    }).setNegativeButton(R.string.common_cancel, null).create();
			break;
		case 8001:
			if(!Constants.release)
				Log.d("On-the-go", "FMFM post fail");
			dialog = builder.setMessage(R.string.meta_switch_fmfm_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case 8002:
			if(!Constants.release)
				Log.d("On-the-go", "SessionId call fail");
			dialog = builder.setMessage(R.string.meta_switch_session_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case 8003:
			if(!Constants.release)
				Log.d("On-the-go", "set fg group or bizcategory fail");
			dialog = builder.setMessage(R.string.meta_switch_set_fg_or_bizcategory_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case 8004:
			if(!Constants.release)
				Log.d("On-the-go", "set cfa fail");
			// This case uses the same message as 8003.
			dialog = builder.setMessage(R.string.meta_switch_set_fg_or_bizcategory_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case 3006:
			String presMode = dm.getSelectedPresMgntMode();
			if(!Constants.release)
				Log.d("On-the-go", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presMode: "+presMode);
			String presModeString = null;
			// The mode is matched ignoring case. A null or unmatched mode leaves presModeString
			// null, and that null is passed into the format.
			if (presMode != null && presMode.equalsIgnoreCase("MODE_EVERYWHERE"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_everywhere);
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_MEETING"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_meeting);
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_FOREIGN"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_foreign);
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_PRIVATE"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_private);
			if(!Constants.release)
				Log.d("On-the-go", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presModeString: "+presModeString);

			dialog = builder
					.setMessage(String.format(getString(R.string.call_mgnt_presence_mode_changed), presModeString))
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
							// Removing the cached dialog makes the next showing of 3006 call
							// onCreateDialog again, so the message is rebuilt with the mode
							// selected at that time instead of reusing the first text.
							CallMgntPresenceMgntActivity.this
									.removeDialog(3006);
						}
					}).setCancelable(false).create();
			break;
		case 7001:
			if(!Constants.release)
				Log.d("On-the-go", "It is a unlimited plan, cannot use VoIP.");
			dialog = builder.setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		}).setCancelable(false).create();
			break;
		case 2017:
			if(!Constants.release)
				Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			(new HttpStatusCodeHandler(this)).showUnauthorizedAlert();
			break;
			
		case 2005:
				dialog = builder.setTitle(R.string.call_mgnt_presence_mgnt_everywhere).setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt).setPositiveButton(R.string.common_ok, null).create();
				break;
		case 3003:
			dialog = builder.setTitle(R.string.call_mgnt_presence_mgnt_foreign).setMessage(R.string.call_mgnt_presence_mgnt_foreign_confirm_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task starts only on OK; cancel dismisses with no request.
					new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN");
				}
			}).setNegativeButton(R.string.common_cancel, null).create();
			break;
		case 3004:
			dialog = builder.setTitle(R.string.call_mgnt_presence_mgnt_private).setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The last SIM ring number is passed with the action; foreign mode at 3003
					// sends the action alone.
					new CallForwardAsyncTask().execute("SELECT_PRIVATE_LIFE", dm.getlastUseSimRingNumber());
				}
			}).setNegativeButton(R.string.common_cancel, null).create();
			break;
		case 2011:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_enquiry_fail).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
					backToKeypad();
		        }
		    }).create();
			break;
		case 2002:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case 2014:
			// Same message as 2002, but OK also closes this screen, while 2002 leaves it open.
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CallMgntPresenceMgntActivity.this.finish();
				}
			}).create();

			break;
		case 2013:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number).setPositiveButton(R.string.common_ok, null).create();
			break;
		case 2015:
			dialog = builder.setMessage(R.string.setup_warning).setCancelable(false).setPositiveButton(R.string.common_go, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is set before the keypad screen is started.
					SetupActivity.needSwitchToSetup = true;
					backToKeypad();
				}
			}).create();
			break;
		}
		return dialog;
	}



	public void showAlertDialog(String text, int errorCode1, int errorCode2){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		// For text "Failed" and codes 3 and 500 the message reads "Failed(3)(500)". The dialog
		// cannot be cancelled.
		builder.setMessage(text+"("+errorCode1+")("+errorCode2+")");
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	public static void showDialogPRES_MGNT_FAIL(final Context m_context) {
		String alertMessage = null;
		// A null code gives "(3-#)" for index 3, a code of "E12" gives "(3-E12)", and the empty
		// string gives just "(3)".
		if (callForwardAsyncFailErrorCode == null) {
			alertMessage = m_context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail)
					+ "(" + callForwardAsyncFailAtAPIIndex + "-#)";
		} else if (!callForwardAsyncFailErrorCode.equals("")) {
			alertMessage = m_context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail)
					+ "(" + callForwardAsyncFailAtAPIIndex + "-" + callForwardAsyncFailErrorCode + ")";
		} else {
			alertMessage = m_context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail)
					+ "(" + callForwardAsyncFailAtAPIIndex + ")";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.SmartlineAlertDialogStyle);
		builder
				.setMessage(alertMessage)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Resetting to the empty string means a later call with no new
								// code shows only the index, as in "(3)".
								callForwardAsyncFailErrorCode = "";
							}
						});
		builder.create().show();
	}

	public static void showDialogVOIP_3G_NOT_ALLOWED(final Context m_context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.SmartlineAlertDialogStyle);
		builder
				.setMessage(R.string.call_mgnt_presence_mgnt_connection_not_allow_3g_data_voip)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, null);
		builder.create().show();
	}

	public boolean checkDestinationIsNumber(String number){
		// Digits, "+" and "-" may appear anywhere and in any count, and an empty string returns
		// true because the loop never runs. Character.isDigit also accepts non-ASCII digits. A
		// null number throws.
		for (char ch : number.toCharArray()) {
			if(!Character.isDigit(ch) && !String.valueOf(ch).equals("+") && !String.valueOf(ch).equals("-")){
				return false;
			}
		}
		return true;
	}
	
	public static boolean checkDestinationIsHKMobileNumber(String dest){
		// Only the first character (4 to 9) and a length of exactly 8 are checked: "91234567"
		// passes, "21234567" and "9123456" fail, and the other seven characters are not examined.
		// A null dest throws.
		if( dest.startsWith("4")
		    || dest.startsWith("5")
		    || dest.startsWith("6")
		    || dest.startsWith("7")
		    || dest.startsWith("8")
		    || dest.startsWith("9")){
			if(dest.length()==8){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
    /**
     * Navigates back to the dialpad screen.
     */
	private void backToKeypad(){
		Intent intent = new Intent(CallMgntPresenceMgntActivity.this, IFMCInternetCallTabActivity.class);
		startActivity(intent);
		// Finishing keeps this screen from staying on the back stack beneath the keypad.
		CallMgntPresenceMgntActivity.this.finish();
	}

    /**
     * Navigates back to the login screen after a forced logout.
     */
	private void forceLogOut(){
		Intent intent = new Intent(CallMgntPresenceMgntActivity.this, LoginActivity.class);
		startActivity(intent);
    	// Finishing keeps this screen from staying on the back stack beneath the login screen.
    	CallMgntPresenceMgntActivity.this.finish();
	}

	/**
	 * Handles back navigation within the parent tab host.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			TabActivity parentTab = ((TabActivity) this.getParent());
			if (parentTab != null) {
				String currentTabTag = parentTab.getTabHost().getCurrentTabTag();
				String homeTabPage = dm.getHomeTabPage();
				// On the home tab the back key closes this screen; on any other tab it switches to
				// the home tab and this screen stays.
				if (currentTabTag.equals(homeTabPage)) {
					finish();
				} else {
					parentTab.getTabHost().setCurrentTabByTag(homeTabPage);
				}
			} else {
				finish();
			}
			return true;
		}
		// Every key event is reported as handled here, not only back.
		return true;
	}

}
