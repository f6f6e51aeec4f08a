package com.obmemex.mobile.hktsmartline.activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.NetworkManager;

// Presence management: MetaSwitch call-forwarding requests and the resulting presence mode changes.
public class CallMgntPresenceMgntActivity extends CustomActivity
{

    /**
     * Mode code for the mobile-data case, kept private next to the public 2007–2009 codes.
     * metaSwitchPmResultHandle maps it to feature group "4" and MODE_PRIVATE.
     */
    private final static int PMINT_MOBILE_DATA_NETWORK = 2010;

    /**
     * Values stored with setSimultaneousRingStatus. Private mode and the voicemail-only meeting
     * path store 2, which matches neither constant.
     */
    public final static int ALLOW_FROM_BACKGROUND = 1;
    public final static int NOT_ALLOW_FROM_BACKGROUND = 0;

    public final static int PMMD_GO_HK_WIFI__2007 = 2007;
    public final static int PMMD_CALL_FORWARD__2008 = 2008;
    public final static int PMMD_HOME_WIFI_NETWORK__2009 = 2009;


    public enum NotiType { MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS }

    DataManipulate dm;

    /** MetaSwitch get session id*/
    public void callApiGetMsSessionId(final Context context , final boolean enable, final int pmMode, final String callForwardNumber) {

        DataManipulate dataManipulate = new DataManipulate(context);
        String fixedLineNumber = dataManipulate.getFixedNumber();
        String  metaSwitchUserPw= dataManipulate.getMetaSwitchUserPw();

        PlatformAPI.metaSwitchGetSessionId(context, fixedLineNumber,metaSwitchUserPw, new ApiResultCallback() {


            @Override
            public void onFailResult(int resultCode, String resultMessage) {

                if (!Constants.release)
                    Log.d("On-the-go", "callApiGetMsSessionId fail");

                dismissCallForwardDialog();
                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1,resultCode);

            }

            @Override
            public void onSuccessResult(int resultCode, String resultMessage) {
                if (!Constants.release)
                    Log.d("On-the-go", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");

                setMetaSwitchFindMeFollowMeAndRules(false, enable, pmMode, callForwardNumber);

            }

        });
    }


    /** Use MetaSwitch cancel CFA*/
    public void metaSwitchCancelCFA(final int pmMode) {

        PlatformAPI.metaSwitchCancelCFA(this, "POST", new ApiResultCallback() {

            @Override
            public void onFailResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCancelCFA fail");

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_set_cf_fail), 3,resultCode);

            }

            @Override
            public void onSuccessResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCancelCFA success");

                // An empty number here takes the voicemail branch of metaswitchCallInAMeeting when
                // pmMode is 2008.
                metaSwitchPmResultHandle(pmMode, "");

            }

        });



    }

    /** Use MetaSwitch set CFA, CFNA and VM*/
    public void metaSwitchSetCfaCfnaVm(final int pmMode, final String callForwardNumber) {

        // Worked values: mode 2008 with a number gives flag "true" and CFNA 24 s. Mode 2008 with
        // "" gives flag "false" and CFNA 0 s, so calls go straight to voicemail. Any other mode
        // gives flag "false" and CFNA 24 s.
        String flag = "false";

        //default CFNA to VM: 24 sec
        String cfnaVm = "24";

        if (pmMode == PMMD_CALL_FORWARD__2008) {

            flag = "true";

            // Throws NullPointerException if callForwardNumber is null in mode 2008, so callers
            // pass "" for no number.
            if (callForwardNumber.equals("")) {
                //Goto VM : cfnaVm:0 sec
                cfnaVm = "0";
                flag = "false";
            }
        }

        PlatformAPI.metaSwitchCfaCfnaVm( this, "POST",flag, callForwardNumber,"false", "", cfnaVm, new ApiResultCallback() {

            @Override
            public void onFailResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCfaCfnaVm fail");

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_set_cf_fail), 3,resultCode);

            }

            @Override
            public void onSuccessResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCfaCfnaVm,Cfna,Vm success");

                metaSwitchPmResultHandle(pmMode, callForwardNumber);

            }

        });




    }

    /**
     * Applies a mode on the MetaSwitch side and locally. Mode 2009 registers SIP; every other mode
     * first unregisters SIP if it is connected or connecting. The second branch then handles 2007,
     * 2008 and 2010. A value matching none of these only unregisters.
     */
    public void metaSwitchPmResultHandle(final int pmMode,final  String callForwardNumber) {

        if (pmMode == PMMD_HOME_WIFI_NETWORK__2009) {
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "3", null, new ApiResultCallback() {

                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7,resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    dm.setSelectedPresMgntMode("MODE_FOREIGN");
                    dm.setSimultaneousRingStatus(ALLOW_FROM_BACKGROUND);

                    //Do Pjsip Registration
                    if (!MobileSipService.getInstance().isConnected() ) {
                        if (!Constants.release)
                            Log.d("On-the-go","doSipReg");
                        // This condition is the negation of the one below, so a run either
                        // registers SIP or opens the foreign screen, never both.
                        if(!dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dm.getOpenBizTravelerApp()){
                            try {
                                doSipReg();
                            } catch (Exception e) {
                                if(!Constants.release)
                                    Log.d("On-the-go","Error Occur ");

                            }
                        }
                    }

                    // Each mode opens its own screen with its own request code: 4011 everywhere,
                    // 4012 meeting, 4013 foreign, 4014 private.
                    if (dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp()){
                        Intent terms_intent	= new Intent(CallMgntPresenceMgntActivity.this,CallMgntPresenceMgntForeignActivity.class);
                        startActivityForResult(terms_intent,4013);
                    }
                    generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
                    if(dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                        if(!Constants.release)
                            Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                    }
                    dismissCallForwardDialog();
                }
            });


        }
        else {

            // CHANGE_TO_CONNECTING is checked too, so a registration still in progress is also
            // torn down when leaving home Wi-Fi mode.
            if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {

                if (!Constants.release)
                    Log.d("On-the-go","doSipUnreg");
                doSipUnreg(this);
            }
        }


        if (pmMode == PMMD_GO_HK_WIFI__2007) {

            // Two chained calls: the feature group first, then biz category "3" only after that
            // succeeds. If the second call fails, the feature group is already changed and only
            // the alert code tells the two failures apart.
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, new ApiResultCallback() {
                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();
                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 8, resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {
                        @Override
                        public void onFailResult(int resultCode, String resultMessage) {
                            dismissCallForwardDialog();
                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, resultCode);
                        }

                        @Override
                        public void onSuccessResult(int resultCode, String resultMessage) {
                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");

                            // Switching to this mode clears the stored must-change-password flag.
                            if(dm.getIsAccountMustChangePassword().equals("TRUE"))
                            {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }

                            Intent terms_intent	= new Intent(CallMgntPresenceMgntActivity.this,CallMgntPresenceMgntEverywhereActivity.class);
                            startActivityForResult(terms_intent,4011);
                            generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);

                            // Allowed SIM ring stores NOT_ALLOW_FROM_BACKGROUND, and disallowed
                            // stores ALLOW_FROM_BACKGROUND. Later checks against
                            // ALLOW_FROM_BACKGROUND depend on this mapping.
                            if(dm.getAllowSIMRing().equals("TRUE"))
                                dm.setSimultaneousRingStatus(NOT_ALLOW_FROM_BACKGROUND);
                            else
                                dm.setSimultaneousRingStatus(ALLOW_FROM_BACKGROUND);

                            unregBroadcastReceiver();

                            // Only logs in debug builds; no dialog is shown here.
                            if(dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                                if(!Constants.release)
                                    Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                            }
                            dismissCallForwardDialog();
                        }
                    });
                }
            });
        } else if (pmMode == PMMD_CALL_FORWARD__2008) {

            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "2", null, new ApiResultCallback() {
                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();
                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 5,resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {
                        @Override
                        public void onFailResult(int resultCode, String resultMessage) {
                            dismissCallForwardDialog();
                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 4,resultCode);
                        }

                        @Override
                        public void onSuccessResult(int resultCode, String resultMessage) {
                            // Final step of the 2008 chain. The dialog is dismissed inside
                            // metaswitchCallInAMeeting rather than here.
                            metaswitchCallInAMeeting(callForwardNumber);
                        }
                    });
                }
            });
        }else if (pmMode == PMINT_MOBILE_DATA_NETWORK) {

            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "4", null, new ApiResultCallback() {
                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();
                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 8,resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {
                        @Override
                        public void onFailResult(int resultCode, String resultMessage) {
                            dismissCallForwardDialog();
                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, resultCode);

                        }

                        @Override
                        public void onSuccessResult(int resultCode, String resultMessage) {
                            dm.setSelectedPresMgntMode("MODE_PRIVATE");

                            if(dm.getIsAccountMustChangePassword().equals("TRUE"))
                            {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }

                            Intent terms_intent	= new Intent(CallMgntPresenceMgntActivity.this,CallMgntPresenceMgntPrivateActivity.class);
                            startActivityForResult(terms_intent,4014);
                            generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                            // Private mode stores 2, not one of the named constants.
                            dm.setSimultaneousRingStatus(2);

                            if(dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                                if(!Constants.release)
                                    Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                            }

                            unregBroadcastReceiver();
                            dismissCallForwardDialog();
                        }
                    });
                }
            });
        }


    }

    /* metaswitch: Call forward a number to meeting */
    public void metaswitchCallInAMeeting(String meetingNumber) {

        dismissCallForwardDialog();

        if (meetingNumber.equals("")) {
            //restore to VM only; the last meeting number stays unchanged
            if (!Constants.release)
                Log.d("On-the-go", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: " + dm.getLastUseMeetingNumber());
            dm.setMeetingStatus("FALSE");
            dm.setLastSelectedMeetingSetting("VM");
            dm.setOneCommCallFwdCfnaVoicemail("true");
            // Stores 2, which is not ALLOW_FROM_BACKGROUND, so the receiver check below always
            // unregisters on the voicemail path.
            dm.setSimultaneousRingStatus(2);

        } else {
            //use new meeting number
            if (!Constants.release)
                Log.d("On-the-go", "Call Forwarding to " + meetingNumber + ": Setting Meeting Status TRUE, MeetingNumber change: " + meetingNumber);
            dm.setMeetingStatus("TRUE");
            dm.setLastUseMeetingNumber(meetingNumber);
            dm.setLastSelectedMeetingSetting(meetingNumber);
        }

        if (!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
        // Only this path updates the local feature group, to "2", matching the value sent to
        // MetaSwitch for mode 2008.
        dm.setFeatureGroup("2");
        dm.setSelectedPresMgntMode("MODE_MEETING");
        Intent terms_intent = new Intent(this, CallMgntPresenceMgntMeetingActivity.class);
        startActivityForResult(terms_intent, 4012);
        generatePresMgntNotification(this, NotiType.MODE_MEETING);


        // On the number path the outcome depends on whatever ring status was stored before. The
        // receiver stays registered only when that status is ALLOW_FROM_BACKGROUND.
        if (dm.getSimultaneousRingStatus() != ALLOW_FROM_BACKGROUND) {
            unregBroadcastReceiver();
        }

        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
            if (!Constants.release)
                Log.d("On-the-go", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
        }


    }
}
