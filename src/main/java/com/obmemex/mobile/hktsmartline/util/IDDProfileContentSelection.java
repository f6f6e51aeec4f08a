package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one profile made of a name, an office number and a mobile number. The id is the storage
 * slot it was read from, or -1 when it was parsed by convertContentStringToProfile.
 */
public class IDDProfileContentSelection {

    private int profileId;
    private String profileName;
    private String officeNum;
    private String mobileNum;
    Context ctx;

    public IDDProfileContentSelection(int profileId, String profileName, String officeNum, String mobileNum, Context ctx) {
        this.profileId = profileId;
        this.profileName = profileName;
        this.officeNum = officeNum;
        this.mobileNum = mobileNum;
        this.ctx = ctx;
    }

    public int getProfileId() {
        return this.profileId;
    }

    public String getProfileName() {

        return this.profileName;
    }

    public String getProfileOfficeNum() {
        return this.officeNum;
    }

    public String getProfileMobileNum() {
        return this.mobileNum;
    }

    /**
     * Office line comes first and mobile line second, each after a localized label, and an empty
     * number drops its line. With office "123" and an empty mobile, "<office>: 123\n" loses its
     * trailing newline to trim().
     */
    public String getCombinedNumWithIdentifier() {

        String mobile_line = "";
        String office_line = "";

        if (!mobileNum.equals("")) {
            mobile_line = ctx.getString(R.string.call_mgnt_profile_view_popup_mobile) + ": " + mobileNum;
        }
        if (!officeNum.equals("")) {
            office_line = ctx.getString(R.string.call_mgnt_profile_view_popup_office) + ": " + officeNum + '\n' + mobile_line;
        } else {
            office_line = mobile_line;
        }

        return office_line.trim();
    }

    public static List<IDDProfileContentSelection> getListOfProfile(DataManipulate dm, Context ctx) {

        List<IDDProfileContentSelection> list = new ArrayList<IDDProfileContentSelection>();
        // Reads slots 0 to 10 inclusive, which is 11 reads. Invalid slots are skipped, so a
        // position in the list need not equal the profile id.
        for (int i = 0; i <= 10; i++) {
            IDDProfileContentSelection m = IDDProfileContentSelection.getIDDProfileContentSelectionFromString(i, dm, ctx);
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    /***
     * Reads the stored profile at the given index. Profile 0 is reset to the Hong Kong profile
     * when it is missing or invalid.
     * @param index index of the stored profile
     * @return the profile, or null if the stored string is not valid
     */
    public static IDDProfileContentSelection getIDDProfileContentSelectionFromString(int index, DataManipulate dm, Context ctx) {

        if (index == 0){
            String profileStr = dm.getOverseaProfile(index);
            if (profileStr.equals("") || !profileStr.contains(";") || profileStr.length() <= 6){
                // Slot 0 is seeded with the Hong Kong profile, built from the fixed number and the
                // HK mobile number, so that it normally passes the check below.
                dm.setOverseaProfile(0, ctx.getString(R.string.call_mgnt_profile_view_hong_kong_profile), dm.getFixedNumber(), dm.getSetupHkMobilePhone());
            }
        }
        // Read again so that a value just written for slot 0 is the one that gets parsed.
        String profileStr = dm.getOverseaProfile(index);
        if (!Constants.release) Log.d("On-the-go", "ProfileStr " + index + " = " + profileStr);
        if (profileStr.equals("") || !profileStr.contains(";") || profileStr.length() <= 6){
            return null;
        }
        // Expects "name;office;mobile". A limit of -1 keeps trailing empty fields, so index 2
        // exists even when the mobile field is empty.
        String splitStr[] = profileStr.split(";", -1);
        String pProfileName = splitStr[0].trim();
        String pProfileOfficeNum = splitStr[1].trim();
        String pProfileMobileNum = splitStr[2].trim();
        return new IDDProfileContentSelection(index, pProfileName, pProfileOfficeNum, pProfileMobileNum, ctx);
    }

    /***
     * Parses a "name;office;mobile" string into a profile with id -1.
     * @param contentStr the profile string
     * @return the profile, or null if the string is not valid
     */
    public static IDDProfileContentSelection convertContentStringToProfile(Context ctx, String contentStr) {
        if (!Constants.release) Log.d("On-the-go", "content = " + contentStr);
        if (contentStr==null || contentStr.equals("") || !contentStr.contains(";") || contentStr.length() <= 6){
            return null;
        }
        String splitStr[] = contentStr.split(";", -1);
        String pProfileName = splitStr[0].trim();
        String pProfileOfficeNum = splitStr[1].trim();
        String pProfileMobileNum = splitStr[2].trim();
        // Id -1 marks a profile that is not tied to a stored slot.
        return new IDDProfileContentSelection(-1, pProfileName, pProfileOfficeNum, pProfileMobileNum, ctx);
    }
}
