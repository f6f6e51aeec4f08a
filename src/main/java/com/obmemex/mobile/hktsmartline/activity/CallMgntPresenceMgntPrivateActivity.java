package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.HttpBroadworkAnywhere;

/**
 * Detail screen of the presence mode "reach me at office / private": the mobile number that rings
 * for calls from the private (VIP) list, and the way to that list. A new number goes back to the
 * presence screen (requests 4014) as INPUT_SIM_RING_NUMBER with RESULT_OK, which applies the mode
 * with it. On BroadWorks Anywhere the mode rings the Anywhere location of that number, so a new
 * number first becomes the location's number, as the setup wizard changes it.
 */
public class CallMgntPresenceMgntPrivateActivity extends CustomActivity {
    private DataManipulate dm;
    private TextView txtPrivateNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_private);
        dm = new DataManipulate(this);
        txtPrivateNumber = (TextView) findViewById(R.id.pm_private_mobile_number);
        findViewById(R.id.pm_private_edit_btn).setOnClickListener(v -> showNumberDialog());
        findViewById(R.id.pm_private_vip_list_btn).setOnClickListener(
                v -> startActivity(new Intent(this, PrivateCallListActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As on the other mode screens, the number is shown only while this mode is the selected one.
        String number = dm.getlastUseSimRingNumber();
        txtPrivateNumber.setText(!number.equals("") && dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")
                ? number : getString(R.string.common_na));
    }

    private void showNumberDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText(dm.getlastUseSimRingNumber());
        input.setSelection(input.getText().length());
        new IosDialog(this)
                .setTitle(R.string.call_mgnt_presence_mgnt_private)
                .setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text)
                .setView(input)
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_enable), v -> new SetNumberAsyncTask().execute(input.getText().toString().trim()))
                .builder().show();
    }

    private class SetNumberAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... number) {
            if ((dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))
                    && !dm.getPlatform().equals("metaswitch") && CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(number[0])) {
                String oldDN = HttpBroadworkAnywhere.broadworksAnywhereGetDN(CallMgntPresenceMgntPrivateActivity.this);
                if ("".equals(oldDN)) {
                    HttpBroadworkAnywhere.broadworksAnywhereAddNewNumber(CallMgntPresenceMgntPrivateActivity.this, number[0]);
                } else if (oldDN != null && !oldDN.equals(number[0])) {
                    HttpBroadworkAnywhere.broadworksAnywhereModifyPhoneNumber(CallMgntPresenceMgntPrivateActivity.this, oldDN, number[0]);
                }
            }
            return number[0];
        }

        @Override
        protected void onPostExecute(String number) {
            Intent result = new Intent();
            result.putExtra("INPUT_SIM_RING_NUMBER", number);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
