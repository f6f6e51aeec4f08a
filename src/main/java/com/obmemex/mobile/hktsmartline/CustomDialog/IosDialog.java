/*
 * Builds Android Dialog windows from several fixed layouts: a standard box with title, message and
 * buttons; a bottom sheet with a list; and bottom or middle pop-ups for phonebook, fax, VIP and
 * call-forward input. A constructor picks a layout and inflates it into mDialogLayout. Chained
 * setters then write text, colors and listeners into that layout and raise show-flags. One builder
 * method reads the flags, hides unused parts, wires click handlers that call the caller's listener
 * and then dismiss, sets animation and position, and returns the Dialog. Setters must come before
 * the builder, since the flags are read only there.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An instance holds one inflated layout and at most one Dialog. The builder's addContentView
 * attaches mDialogLayout to the new dialog, and a view can have only one parent, so build each
 * instance once.
 */
public class IosDialog {

    /**
     * Dialog type strings, passed to the constructors and matched with equals or a switch.
     * PHONEBOOK and ADD_VIP also mark the dialog as a phonebook sheet, whose cancel row
     * phoneBookBuilder and vipAddPhoneBookBuilder then wire.
     */
    private static final String PHONEBOOK = "PHONEBOOK";
    public static final String EFAX = "EFAX";
    /**
     * Only the (Context, int, String) constructor tests for BOTTOM; with it, builder takes the
     * bottom-sheet branch.
     */
    private static final String BOTTOM = "BOTTOM";
    private static final String ADD_VIP = "ADD_VIP";
    private static final String IN_A_MEETING_ALERT = "IN_A_MEETING_ALERT";
    private static final String CALL_FORWARD = "CALL_FORWARD";

    /**
     * VIP_ADD_NUM is private, so only code inside this class can pass it, while ENTER_HKT_CLOUD_ID
     * and AUTO_FORWARD_TO_EMAIL are public for callers.
     */
    private static final String VIP_ADD_NUM = "VIP_ADD_NUM";
    public static final String ENTER_HKT_CLOUD_ID = "ENTER_HKT_CLOUD_ID";

    public static final String AUTO_FORWARD_TO_EMAIL = "AUTO_FORWARD_TO_EMAIL";


    /**
     * Selects the success/warning message layout in the four-argument constructor, which fills in
     * its message and icon at construction.
     */
    public static final String MESSAGE_DIALOG = "MESSAGE_DIALOG";


    /**
     * Assigned by whichever builder runs. show(), every click handler and every timer task act on
     * this field, so a later build replaces the dialog they dismiss.
     */
    private Dialog dialog;
    /**
     * Created per build only when mSetTimeToDismiss is true; the task cancels it on its first run.
     */
    private Timer myTimer;
    private Context mContext;
    /**
     * Root of the inflated layout. Every setter and getter finds its child by id here, so the ids
     * it can use depend on the layout the constructor chose. findViewById returns null for an id
     * that is not in that layout, and the chained call then throws NullPointerException.
     */
    private View mDialogLayout;
    /**
     * Built by setListView and handed to IosAdapter; a later setListView call replaces both.
     */
    private List<StringItemBean> mDataList;
    private IosAdapter mAdapter;
    /**
     * May be null; the builders then install an item handler that only dismisses.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * Read only by the builders; when true, each one schedules the 4000 ms auto-dismiss.
     */
    private boolean mSetTimeToDismiss = false;

    /**
     * Show-flags: setters raise them, and the builders hide the matching views while a flag is
     * still false. No method lowers a flag once it is raised.
     */
    private boolean mIsShowTitle;
    private boolean mIsShowIconTitle;
    private boolean mIsShowListView;

    private boolean mIsShowNegativeButton;
    private boolean mIsShowPositiveButton;
    private boolean mIsShowPhoneBookButton;

    /**
     * Held until build. The builders wrap each one in a handler that calls it and then dismisses.
     * setNegativeButton and setBottomNegativeButton both write negativeButton, so the later call
     * wins.
     */
    private View.OnClickListener negativeButton;
    private View.OnClickListener positiveButton;
    private View.OnClickListener phoneBookButton;

    /**
     * Defaults to true and is copied into Dialog.setCancelable at build time.
     */
    private boolean mCancelable = true;

    /**
     * Chooses the bottom-sheet branch in builder; only set when the (Context, int, String)
     * constructor gets BOTTOM.
     */
    private boolean mIsBottomDialog;

    private boolean mIsShowBottomTitle;
    private boolean mIsShowBottomNegativeButton;

    /**
     * Window animation style resource. When mIsHaveCustomAnim is true and mCustomAnim is 0, the
     * builders call no setWindowAnimations at all, and the dialog theme decides.
     */
    private int mCustomAnim;
    private boolean mIsHaveCustomAnim;
    //for phonebook bottom dialog
    private boolean mIsPhoneBookDialog;

    /**
     * Inflates the standard layout with no parent; mIsBottomDialog stays false, so builder uses
     * the non-bottom branch.
     */
    public IosDialog(Context context) {
        mContext = context;
        mDialogLayout = LayoutInflater.from(context).inflate(R.layout.ios_dialog_layout, null);
    }

    /**
     * Always inflates the bottom layout and marks a custom animation. mIsBottomDialog is set only
     * when dialogType equals BOTTOM, and a null dialogType throws NullPointerException at equals.
     */
    public IosDialog(Context context, int customAnim, String dialogType) {
        mContext = context;
        if(dialogType.equals(BOTTOM)) {
            mIsBottomDialog = true;
        }
        mDialogLayout = LayoutInflater.from(context).inflate(R.layout.ios_bottom_dialog_layout, null);
        mCustomAnim = customAnim;
        mIsHaveCustomAnim = true;
    }

    /**
     * Only MESSAGE_DIALOG inflates a layout; for any other type mDialogLayout stays null. A null
     * dialogType throws NullPointerException at the string switch.
     */
    public IosDialog(Context context, String dialogType, String bottomMsg, String bottomIcon) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (dialogType) {
            case MESSAGE_DIALOG:
                mDialogLayout = inflater.inflate(R.layout.success_warning_message_dialog, null);
                // Both setters look up views in mDialogLayout, so they must follow the inflate.
                setMessageDialogMessage(bottomMsg);
                setMessageDialogIcon(bottomIcon);
                break;
        }
    }

    /**
     * Marks PHONEBOOK and ADD_VIP as phonebook sheets before choosing a layout. A type with no
     * case leaves mDialogLayout null, and a null type throws at equals.
     */
    public IosDialog(Context context, String dialogType){
        mContext = context;
        if(dialogType.equals(PHONEBOOK) || dialogType.equals(ADD_VIP)) {
            mIsPhoneBookDialog = true;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (dialogType) {
            case PHONEBOOK:
                mDialogLayout = inflater.inflate(R.layout.ios_phonebook_bottom_dialog, null);
                break;
            case IN_A_MEETING_ALERT:
                mDialogLayout = inflater.inflate(R.layout.in_a_meeting_dialog, null);
                break;
            case EFAX:
                mDialogLayout = inflater.inflate(R.layout.ios_efax_bottom_dialog, null);
                break;
            case ADD_VIP:
                mDialogLayout = inflater.inflate(R.layout.vip_call_list_add_vip_dialog, null);
                break;
            case CALL_FORWARD:
                mDialogLayout = inflater.inflate(R.layout.call_forward_dialog, null);
                break;
            case VIP_ADD_NUM:
                mDialogLayout = inflater.inflate(R.layout.vip_add_new_number_dialog, null);
                break;

            //HKT Cloud Account
            case ENTER_HKT_CLOUD_ID:
                mDialogLayout = inflater.inflate(R.layout.fwd_ios_dialog, null);
                // Fills the forward title and message right after inflating and hides the
                // phonebook button, so ENTER_HKT_CLOUD_ID dialogs come preset. setFwdTitle also
                // raises mIsShowTitle.
                setFwdTitle(context.getString(R.string.setting_efax_setting_auto_fwd_HKT_Cloud));
                setFwdMessage(context.getString(R.string.setting_efax_input_auto_fwd_email));
                setPhoneBookBtnVisibility(false);
                break;

                //Auto forwarding setting
            case AUTO_FORWARD_TO_EMAIL:
                mDialogLayout = inflater.inflate(R.layout.auto_fwd_email, null);
                break;

        }
    }

    /**
     * Same layout as the one-argument constructor plus a custom animation; passing 0 means no
     * animation is set at build.
     */
    public IosDialog(Context context, int customAnim) {
        this(context);
        mCustomAnim = customAnim;
        mIsHaveCustomAnim = true;
    }

    /**
     * Takes effect only through the next builder call, which copies it to the Dialog. A null
     * Boolean throws NullPointerException when it is unboxed.
     */
    public IosDialog setCancelable(Boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    /**
     * When true, the builders schedule a single dismiss 4000 ms after building.
     * builder(DialogCallback) and middlePopUpBuilder also run the callback at that point.
     */
    public IosDialog setTimeToDismiss(Boolean value){
        mSetTimeToDismiss = value;
        return this;
    }

    public IosDialog setTitle(int strId) {
        // Raising the flag makes the non-bottom builders keep title_background visible; without
        // any setTitle call it is set GONE.
        mIsShowTitle = true;
        ((TextView) mDialogLayout.findViewById(R.id.title)).setText(strId);
        return this;
    }

    public IosDialog setTitle(String str) {
        mIsShowTitle = true;
        ((TextView) mDialogLayout.findViewById(R.id.title)).setText(str);
        return this;
    }

    //轉駁設定對話框標題
    public IosDialog setFwdTitle(String str) {
        mIsShowTitle = true;
        ((TextView) mDialogLayout.findViewById(R.id.ios_fwd_title)).setText(str);
        return this;
    }

    //轉駁設定對話框訊息
    public IosDialog setFwdMessage(String str) {
        mIsShowTitle = true;
        ((TextView) mDialogLayout.findViewById(R.id.ios_fwd_msg)).setText(str);
        return this;
    }

    //是否需要呈現PHONEBOOK button
    public IosDialog setPhoneBookBtnVisibility(Boolean isShow) {
        // Uses GONE rather than INVISIBLE, so the hidden button takes no space. A null Boolean
        // throws NullPointerException when it is unboxed.
        if(isShow) {
            mDialogLayout.findViewById(R.id.ios_phonebook_btn).setVisibility(View.VISIBLE);
        }
        else {
            mDialogLayout.findViewById(R.id.ios_phonebook_btn).setVisibility(View.GONE);
        }
        return this;
    }

    //呈現成功或警告訊息
    public IosDialog setMessageDialogMessage(String msg) {
        ((TextView) mDialogLayout.findViewById(R.id.ios_success_warning_msg)).setText(msg);
        return this;
    }

    //是否需要呈現Success Icon或Warning Icon
    public IosDialog setMessageDialogIcon(String iconType) {
        // Objects.equals tolerates a null iconType, which falls through to the last branch. The
        // no-icon key and any unknown key both hide the icon, and GONE frees its space.
        if(Objects.equals(iconType, "MESSAGE_DIALOG_SUCCESS_ICON")) {
            ((ImageView) mDialogLayout.findViewById(R.id.ios_success_warning_msg_icon)).setImageResource(R.drawable.pop_green_check_icon);
        }
        else if(Objects.equals(iconType, "MESSAGE_DIALOG_WARNING_ICON")) {
            ((ImageView) mDialogLayout.findViewById(R.id.ios_success_warning_msg_icon)).setImageResource(R.drawable.pop_red_warning_icon);
        }
        else if(Objects.equals(iconType, "MESSAGE_DIALOG_NO_ICON")) {
            mDialogLayout.findViewById(R.id.ios_success_warning_msg_icon).setVisibility(View.GONE);
        }
        else {
            mDialogLayout.findViewById(R.id.ios_success_warning_msg_icon).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * sp goes to TextView.setTextSize(float), which reads the number as scaled pixels; the other
     * *Size setters work the same way.
     */
    public IosDialog setTitleSize(int sp) {
        ((TextView) mDialogLayout.findViewById(R.id.title)).setTextSize(sp);
        return this;
    }

    /**
     * color is a color resource id, resolved through the context's resources, not an ARGB value.
     * The same holds for every *Color and *Background setter in this class.
     */
    public IosDialog setTitleColor(int color) {
        ((TextView) mDialogLayout.findViewById(R.id.title)).setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    /**
     * Fake bold thickens the strokes in the paint, so the current typeface is kept.
     */
    public IosDialog setTitleStyleBold() {
        ((TextView) mDialogLayout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
        return this;
    }

    public IosDialog setTitleBackgroundColor(int color) {
        mDialogLayout.findViewById(R.id.title_background)
                .setBackgroundColor(mContext.getResources().getColor(color));
        return this;
    }

    /***
     *
     * type :  標題圖標的樣式
     *         1 綠色勾號
     *         2 紅色歎號
     *         3 紅色歎號
     *         4 橙色轉駁圖標
     *         其他 不顯示圖標
     * @return
     */
    public IosDialog setIconTitle(int type) {
        // Raised for every type, so builder keeps title_icon visible even when the else branch
        // hides the image inside it.
        mIsShowIconTitle = true;
        if (type == 1) {
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setVisibility(View.VISIBLE);
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_pop_green_check_icon);
        } else if (type == 2) {
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setVisibility(View.VISIBLE);
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_pop_red_warning_icon);
        } else if (type == 3) {
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setVisibility(View.VISIBLE);
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_pop_red_warning_icon);
        }  else if (type == 4) {
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setVisibility(View.VISIBLE);
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_pop_orange_forward_icon);
        } else {
            ((ImageView) mDialogLayout.findViewById(R.id.image)).setVisibility(View.GONE);
        }
        return this;
    }

    public IosDialog setImage(int imgId){
        return this;
    }

    /**
     * Takes a string resource id; the String overload sets the text directly. The message view has
     * no show-flag, so the builders never hide it.
     */
    public IosDialog setMessage(int strId) {
        ((TextView) mDialogLayout.findViewById(R.id.message)).setText(strId);
        return this;
    }

    public IosDialog setMessage(String msg) {
        ((TextView) mDialogLayout.findViewById(R.id.message)).setText(msg);
        return this;
    }

    public IosDialog setMessageColor(int color) {
        ((TextView) mDialogLayout.findViewById(R.id.message)).setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setMessageBackground(int color) {
        // Colors the content container, not the message text.
        mDialogLayout.findViewById(R.id.content).setBackgroundColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setNegativeButton(String text, final View.OnClickListener listener) {
        // Raising the flag makes the builders show negative_btn with the left-hand background. The
        // text is applied here; the click handler is attached only at build.
        mIsShowNegativeButton = true;
        ((TextView) mDialogLayout.findViewById(R.id.negative)).setText(text);
        negativeButton = listener;
        return this;
    }

    public IosDialog setNegativeButtonColor(int color) {
        ((TextView) mDialogLayout.findViewById(R.id.negative)).setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setNegativeButtonTextSize(int sp) {
        ((TextView) mDialogLayout.findViewById(R.id.negative)).setTextSize(sp);
        return this;
    }

    public IosDialog setNegativeButtonStyleBold() {
        ((TextView) mDialogLayout.findViewById(R.id.negative)).getPaint().setFakeBoldText(true);
        return this;
    }

    public IosDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // Without this call, the builders hide positive, positive_btn and line3.
        mIsShowPositiveButton = true;
        ((TextView) mDialogLayout.findViewById(R.id.positive)).setText(text);
        positiveButton = listener;
        return this;
    }

    public IosDialog setPhoneBookBtn (final View.OnClickListener listener) {
        // Only middlePopUpBuilder reads this flag and listener, and it wires
        // in_a_meeting_phonebook_btn only when both are set.
        mIsShowPhoneBookButton = true;
        phoneBookButton = listener;
        return this;
    }

    /**
     * String.valueOf turns the CharSequence from getText into a String. These getters read the
     * live input field, so each returns what the field holds at the moment of the call.
     */
    public String getVipName () {
        return String.valueOf(((TextView) mDialogLayout.findViewById(R.id.vip_name_input)).getText());
    }

    public String getVipNumber () {
        return String.valueOf(((TextView) mDialogLayout.findViewById(R.id.vip_phone_number_input)).getText());
    }

    public String getMeetingInputPhoneNumber () {
        return  String.valueOf(((EditText) mDialogLayout.findViewById(R.id.in_a_meeting_phone_num_input)).getText());
    }

    /**
     * Writes into the same EditText that getMeetingInputPhoneNumber reads, so a caller can prefill
     * it before show().
     */
    public void setMeetingInputPhoneNumber(String meetingInputPhoneNumber) {
        ((EditText) mDialogLayout.findViewById(R.id.in_a_meeting_phone_num_input)).setText(meetingInputPhoneNumber);
    }

    public void setCallFwdInputPhoneNumber(String phoneNumber) {
        ((EditText) mDialogLayout.findViewById(R.id.call_fwd_phone_num_input)).setText(phoneNumber);
    }

    public String getCallFwdInputPhoneNumber () {
        return  String.valueOf(((EditText) mDialogLayout.findViewById(R.id.call_fwd_phone_num_input)).getText());
    }

    /**
     * Prefills the email field; getAutoFwdInputEmail returns the text as edited by the user.
     */
    public void setAutoFwdInputEmail(String email){
        ((EditText) mDialogLayout.findViewById(R.id.call_fwd_email_input)).setText(email);
    }

    public String getAutoFwdInputEmail(){
        return String.valueOf(((EditText) mDialogLayout.findViewById(R.id.call_fwd_email_input)).getText());
    }

    public void setFwdInput(String input) {
        ((EditText) mDialogLayout.findViewById(R.id.ios_fwd_input)).setText(input);
    }

    public String getFwdInput () {
        return  String.valueOf(((EditText) mDialogLayout.findViewById(R.id.ios_fwd_input)).getText());
    }

    public IosDialog setPositiveButtonColor(int color) {
        ((TextView) mDialogLayout.findViewById(R.id.positive)).setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setPositiveButtonSize(int sp) {
        ((TextView) mDialogLayout.findViewById(R.id.positive)).setTextSize(sp);
        return this;
    }

    public IosDialog setPositiveButtonStyleBold() {
        ((TextView) mDialogLayout.findViewById(R.id.positive)).getPaint().setFakeBoldText(true);
        return this;
    }

    /**
     * Empties the sv container, then detaches view from any current parent, because a view can
     * belong to only one parent and addView throws IllegalStateException otherwise. The parent's
     * removeAllViews also drops that parent's other children.
     */
    public IosDialog setView(View view) {
        ((FrameLayout) mDialogLayout.findViewById(R.id.sv)).removeAllViews();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ((FrameLayout) mDialogLayout.findViewById(R.id.sv)).addView(view);
        return this;
    }

    public IosDialog setListView(String[] items, AdapterView.OnItemClickListener itemClickListener) {
        // Arrays.asList wraps the array without copying, and the loop in the List overload then
        // copies each string into a bean.
        return setListView(Arrays.asList(items), itemClickListener);
    }

    /**
     * The ListView is created only at build, so the adapter waits in mAdapter. A null list throws
     * in the loop; a null listener only leads to item taps that dismiss.
     */
    public IosDialog setListView(List<String> items, AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
        mIsShowListView = true;
        mDataList = new ArrayList<StringItemBean>();
        for (String item : items) {
            mDataList.add(new StringItemBean(item));
        }
        // set adapter
        mAdapter = new IosAdapter(mContext, R.layout.ios_string_item_layout, mDataList);
        return this;
    }

    /**
     * The array and list overloads all funnel into setListView(List, List, listener).
     */
    public IosDialog setListView(String[] items, Integer[] icons, AdapterView.OnItemClickListener itemClickListener) {
        return setListView(Arrays.asList(items), Arrays.asList(icons), itemClickListener);
    }


    public IosDialog setListView(List<String> items, Integer[] icons, AdapterView.OnItemClickListener itemClickListener) {
        return setListView(items, Arrays.asList(icons), itemClickListener);
    }

    public IosDialog setListView(String[] items, List<Integer> icons, AdapterView.OnItemClickListener itemClickListener) {
        return setListView(Arrays.asList(items), icons, itemClickListener);
    }

    /**
     * Same as the text-only variant, except that icons is passed to the IosAdapter constructor
     * along with the beans.
     */
    public IosDialog setListView(List<String> items, List<Integer> icons, AdapterView.OnItemClickListener itemClickListener) {
        mIsShowListView = true;
        mItemClickListener = itemClickListener;
        mDataList = new ArrayList<StringItemBean>();
        for (String item : items) {
            mDataList.add(new StringItemBean(item));
        }
        // set adapter
        mAdapter = new IosAdapter(mContext, R.layout.ios_string_item_layout, mDataList, icons);
        return this;
    }

    /**
     * Used by the bottom-sheet build. view is cast to ListView, so any other View type throws
     * ClassCastException. If the measured list is taller than 3/5 of the screen, list_content gets
     * that fixed height; otherwise its layout params are left as they are.
     */
    public IosDialog setBottomView(View view) {
        ((LinearLayout) mDialogLayout.findViewById(R.id.list_content)).removeAllViews();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();

        ListView listView = (ListView) view;
        int listViewHeight = getMsgListViewHeight(listView);
        // Divides first, so rounding can differ from the builders' height*3/5. For a 1004 px
        // screen this gives 200*3 = 600, while height*3/5 gives 602.
        int hhh = height/5 * 3;
        if(listViewHeight > hhh) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hhh);
            mDialogLayout.findViewById(R.id.list_content).setLayoutParams(param);
        }

        ((LinearLayout) mDialogLayout.findViewById(R.id.list_content)).addView(view);
        return this;
    }

    public IosDialog setBottomTitle(int strId) {
        // Raising the flag keeps bottom_title_content visible in the bottom build.
        mIsShowBottomTitle = true;
        ((TextView) mDialogLayout.findViewById(R.id.bottom_title)).setText(strId);
        return this;
    }

    public IosDialog setBottomTitle(String str) {
        mIsShowBottomTitle = true;
        ((TextView) mDialogLayout.findViewById(R.id.bottom_title)).setText(str);
        return this;
    }

    public IosDialog setBottomTitleColor(int color) {
        ((TextView) mDialogLayout.findViewById(R.id.bottom_title)).setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setBottomTitleSize(int sp) {
        ((TextView) mDialogLayout.findViewById(R.id.bottom_title)).setTextSize(sp);
        return this;
    }

    public IosDialog setBottomTitleBackground(int color) {
        // Also raises mIsShowBottomTitle, so setting a background alone keeps the title bar.
        mIsShowBottomTitle = true;
        mDialogLayout.findViewById(R.id.bottom_title_content)
                .setBackgroundColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setBottomNegativeButton(String text, final View.OnClickListener listener) {
        // Fills negativeButton, the same field setNegativeButton fills; the bottom build wires it
        // to bottom_negative_content.
        mIsShowBottomNegativeButton = true;
        ((TextView) mDialogLayout.findViewById(R.id.bottom_negative)).setText(text);
        negativeButton = listener;
        return this;
    }

    public IosDialog setBottomNegativeButtonColor(int color) {
        ((TextView) mDialogLayout.findViewById(R.id.bottom_negative)).setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog setBottomNegativeButtonSize(int sp) {
        ((TextView) mDialogLayout.findViewById(R.id.bottom_negative)).setTextSize(sp);
        return this;
    }

    public IosDialog setBottomNegativeButtomStyleBold() {
        ((TextView) mDialogLayout.findViewById(R.id.bottom_negative)).getPaint().setFakeBoldText(true);
        return this;
    }

    public IosDialog setBottomNegativeButtonBackground(int color) {
        mDialogLayout.findViewById(R.id.bottom_negative_content)
                .setBackgroundColor(mContext.getResources().getColor(color));
        return this;
    }

    public IosDialog corporatePhoneBookControl(DataManipulate myData) {
        // equals is called on the value getIsOneCommUser returns, so a null there throws
        // NullPointerException.
        if(myData.getIsOneCommUser().equals("TRUE")) {
            mDialogLayout.findViewById(R.id.bottom_list_content2_layout).setVisibility(View.GONE);
        }
        else {
            mDialogLayout.findViewById(R.id.bottom_list_content2_layout).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sums the height of every row as the adapter renders it, then adds one divider between each
     * pair of rows. Example: 5 rows of 100 px with a 2 px divider give 500 + 2 * 4 = 508. Returns
     * 0 when the ListView has no adapter. getView gets a null convertView, so each row is inflated
     * fresh.
     */
    private int getMsgListViewHeight(ListView listView) {
        // 獲取ListView對應的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0; // 初始化總高度
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回數據項的數目
            View listItem = listAdapter.getView(i, null, listView);

            // Passing 0 as the height spec means UNSPECIFIED with size 0, so each row reports its
            // natural height. The width is capped at the screen width, as the list is not laid
            // out yet.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST), 0); //計算子項View的寬高

            totalHeight += listItem.getMeasuredHeight(); // 統計所有子項的總高度
            Log.d("ContentValues","每項item的高度：" + listItem.getMeasuredHeight());
        }
        // getDividerHeight()獲取子項間分隔符的高度
        return totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    }

    /**
     * Builds either the standard box or the bottom sheet from the flags set so far, and returns
     * the Dialog without showing it. dialogCallback is called only by the auto-dismiss task; with
     * mSetTimeToDismiss false it is never called.
     */
    public Dialog builder(final DialogCallback dialogCallback) {
        // 定義Dialog布局和參數
        dialog = new Dialog(mContext, R.style.IosDialogTheme);
        dialog.setCancelable(mCancelable);
        // Adds the layout as content with MATCH_PARENT on both axes; this is the call that ties
        // mDialogLayout to the new dialog.
        dialog.addContentView(mDialogLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (!mIsBottomDialog) {
            // 設置標題
            if (!mIsShowTitle) {
                mDialogLayout.findViewById(R.id.title_background).setVisibility(View.GONE);
            }

            // 設置標題Icon
            if (!mIsShowIconTitle) {
                mDialogLayout.findViewById(R.id.title_icon).setVisibility(View.GONE);
            }

            // 設置List
            if (mIsShowListView) {
                // The ListView is made here rather than in setListView; its adapter holds the
                // beans that setListView built.
                ListView listView = new ListView(mContext);
                listView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                listView.setAdapter(mAdapter);

                // Measured before layout with the same adapter, then capped. Example: a 1920 px
                // screen caps at 1920*3/5 = 1152, so a 508 px list keeps 508 and a 1500 px list is
                // cut to 1152.
                int h = getMsgListViewHeight(listView);
                // 當ListView的高度大於螢幕的3/5
                // 取得螢幕的高度
                Log.v("ContentValues","List的總高度為：" + h);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                Log.d("ContentValues","螢幕高度：" + height);
                // 螢幕高度的3/5
                int hhh = height*3/5;

                if(h>hhh) {
                    h = hhh;
                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        h);
                ((ScrollView) mDialogLayout.findViewById(R.id.sv)).setLayoutParams(param);

                // sv's height must be set before the list is added; setView then empties sv and
                // inserts the list.
                setView(listView);
                // 設置显示数据的按钮点击事件
                if (mItemClickListener != null) {
                    // The caller's handler runs first and then the dialog closes, so every item
                    // tap dismisses.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            mItemClickListener.onItemClick(adapterView, view, i, l);
                            dialog.dismiss();
                        }
                    });
                } else {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // 設置取消按鈕
            if (!mIsShowNegativeButton) {
                ((RelativeLayout) mDialogLayout.findViewById(R.id.negative_btn)).setVisibility(View.GONE);
                ((RelativeLayout) mDialogLayout.findViewById(R.id.positive_btn))
                        .setBackgroundResource(R.drawable.ios_btn_single_bg);
            }
            else {
                ((RelativeLayout) mDialogLayout.findViewById(R.id.negative_btn)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mDialogLayout.findViewById(R.id.negative_btn))
                        .setBackgroundResource(R.drawable.ios_btn_bg_left);
            }

            // With only a positive button, negative_btn is GONE and positive_btn takes the
            // single-button background. With both buttons, negative_btn gets the left-hand
            // background.
            if (mIsShowNegativeButton) {
                if (negativeButton != null) {
                    mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButton.onClick(v);
                            dialog.dismiss();
                        }
                    });
                } else {
                    mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // When no negative button was set, the text view and the line3 divider are hidden
                // too.
                mDialogLayout.findViewById(R.id.negative).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.line3).setVisibility(View.GONE);
            }

            // 設置確定按鈕
            if (mIsShowPositiveButton) {
                if (positiveButton != null) {
                    mDialogLayout.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButton.onClick(v);
                            dialog.dismiss();
                        }
                    });
                } else {
                    mDialogLayout.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Without a positive button, its text, its container and the line3 divider are
                // hidden; line3 may already have been hidden by the negative branch.
                mDialogLayout.findViewById(R.id.positive).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.positive_btn).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.line3).setVisibility(View.GONE);
            }


            // Set last, this listener replaces whichever one the branch above gave negative_btn. A
            // tap calls negativeButton when it is non-null and then dismisses.
            mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(negativeButton != null) {
                        negativeButton.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // 設置對話框自訂動畫
            if(mIsHaveCustomAnim) {
                // A custom style from the constructor takes precedence, and a zero style skips
                // setWindowAnimations. Without a custom style, the standard in-and-out style is
                // used.
                if (mCustomAnim != 0) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(mCustomAnim);
                }
            }
            else {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.IosDialogInAndOutAnim);     //添加動畫
            }
        }
        else {
            // 設置標題
            if (!mIsShowBottomTitle) {
                // Bottom branch: the title bar shows only after setBottomTitle or
                // setBottomTitleBackground.
                mDialogLayout.findViewById(R.id.bottom_title_content).setVisibility(View.GONE);
            }

            // 設置List
            if (mIsShowListView) {
                ListView listView = new ListView(mContext);
                listView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                listView.setAdapter(mAdapter);
                // setBottomView measures the list and caps list_content at 3/5 of the screen
                // before adding it.
                setBottomView(listView);

                // 設置顯示數據的按鈕點擊事件
                if (mItemClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            mItemClickListener.onItemClick(adapterView, view, i, l);
                            dialog.dismiss();
                        }
                    });
                } else {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // 設置取消按鈕
            if (mIsShowBottomNegativeButton) {
                // The cancel row is shown only when setBottomNegativeButton ran; otherwise
                // bottom_negative_content is GONE.
                if (negativeButton != null) {
                    mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButton.onClick(v);
                            dialog.dismiss();
                        }
                    });
                } else {
                    mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                mDialogLayout.findViewById(R.id.bottom_negative_content).setVisibility(View.GONE);
            }

            // 设置对话框自定义动画
            if(mIsHaveCustomAnim) {
                if (mCustomAnim != 0) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(mCustomAnim);
                }
            }
            else {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.IosBottomDialogInAndOutAnim);
            }

            // 對話框置於底部
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        // Checked after all views are set, so the timer starts when builder runs, not when show()
        // is called; a dialog shown later stays up for less than 4000 ms.
        if(mSetTimeToDismiss){
            myTimer = new Timer();
            // The run comes 4000 ms after the build, and the timer is then cancelled, so it runs
            // once. The task runs on the Timer's own thread, not the thread that built the
            // dialog. dialogCallback.run() is called right after the dismiss.
            myTimer.schedule(new TimerTask() {
                public void run() {
                    myTimer.cancel();
                    if(dialog != null) {
                        dialog.dismiss();
                        dialogCallback.run();
                    }
                }
            }, 4000, 1000);
        }

        // Returned unshown; the caller or show() displays it.
        return dialog;
    }

    /**
     * Same two branches as builder(DialogCallback), step for step, except that the auto-dismiss
     * task calls no callback.
     */
    public Dialog builder() {
        // create the dialog and add the custom layout
        dialog = new Dialog(mContext, R.style.IosDialogTheme);
        dialog.setCancelable(mCancelable);
        dialog.addContentView(mDialogLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!mIsBottomDialog) {
            // 设置标题
            if (!mIsShowTitle) {
                mDialogLayout.findViewById(R.id.title_background).setVisibility(View.GONE);
            }

            // 设置标题图标
            if (!mIsShowIconTitle) {
                mDialogLayout.findViewById(R.id.title_icon).setVisibility(View.GONE);
            }

            // 设置列表
            if (mIsShowListView) {
                ListView listView = new ListView(mContext);
                listView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                listView.setAdapter(mAdapter);

                // Same 3/5 cap as the other builder; on a 2400 px screen the cap is 2400*3/5 =
                // 1440.
                int h = getMsgListViewHeight(listView);
                // 當ListView的高度大於螢幕的3/5
                // 取得螢幕的高度
                Log.v("ContentValues","List的總高度為：" + h);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                Log.d("ContentValues","螢幕高度：" + height);
                // 螢幕高度的3/5
                int hhh = height*3/5;

                if(h>hhh) {
                    h = hhh;
                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        h);
                ((ScrollView) mDialogLayout.findViewById(R.id.sv)).setLayoutParams(param);
                setView(listView);
                // 设置显示数据的按钮点击事件
                if (mItemClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            mItemClickListener.onItemClick(adapterView, view, i, l);
                            dialog.dismiss();
                        }
                    });
                } else {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // 设置取消按钮
            if (!mIsShowNegativeButton) {
                ((RelativeLayout) mDialogLayout.findViewById(R.id.negative_btn)).setVisibility(View.GONE);
                ((RelativeLayout) mDialogLayout.findViewById(R.id.positive_btn))
                        .setBackgroundResource(R.drawable.ios_btn_single_bg);
            }
            else {
                ((RelativeLayout) mDialogLayout.findViewById(R.id.negative_btn)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mDialogLayout.findViewById(R.id.negative_btn))
                        .setBackgroundResource(R.drawable.ios_btn_bg_left);
            }

            if (mIsShowNegativeButton) {
                if (negativeButton != null) {
                    mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButton.onClick(v);
                            dialog.dismiss();
                        }
                    });
                } else {
                    mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                mDialogLayout.findViewById(R.id.negative).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.line3).setVisibility(View.GONE);
            }

            // 设置确定按钮
            if (mIsShowPositiveButton) {
                if (positiveButton != null) {
                    mDialogLayout.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButton.onClick(v);
                            dialog.dismiss();
                        }
                    });
                } else {
                    mDialogLayout.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                mDialogLayout.findViewById(R.id.positive).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.positive_btn).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.line3).setVisibility(View.GONE);
            }


            // Replaces the negative_btn listener set in the branch above, as in the other builder.
            mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(negativeButton != null) {
                        negativeButton.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // 设置对话框自定义动画
            if(mIsHaveCustomAnim) {
                if (mCustomAnim != 0) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(mCustomAnim);
                }
            }
            else {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.IosDialogInAndOutAnim);     //添加动画
            }
        }
        else {
            // 设置标题
            if (!mIsShowBottomTitle) {
                mDialogLayout.findViewById(R.id.bottom_title_content).setVisibility(View.GONE);
            }

            // 设置列表
            if (mIsShowListView) {
                ListView listView = new ListView(mContext);
                listView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                listView.setAdapter(mAdapter);
                setBottomView(listView);

                // 设置显示数据的按钮点击事件
                if (mItemClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            mItemClickListener.onItemClick(adapterView, view, i, l);
                            dialog.dismiss();
                        }
                    });
                } else {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // 设置取消按钮
            if (mIsShowBottomNegativeButton) {
                if (negativeButton != null) {
                    mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButton.onClick(v);
                            dialog.dismiss();
                        }
                    });
                } else {
                    mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                mDialogLayout.findViewById(R.id.bottom_negative_content).setVisibility(View.GONE);
            }

            // 设置对话框自定义动画
            if(mIsHaveCustomAnim) {
                if (mCustomAnim != 0) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(mCustomAnim);
                }
            }
            else {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.IosBottomDialogInAndOutAnim);
            }

            // 对话框置于底部
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        if(mSetTimeToDismiss){
            myTimer = new Timer();
            // The run comes 4000 ms after the build, once, on the Timer's thread, which is then
            // cancelled. Unlike the callback variant, only a dismiss happens.
            myTimer.schedule(new TimerTask() {
                public void run() {
                    myTimer.cancel();
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 4000, 1000);
        }

        return dialog;
    }

    /**
     * Builds a bottom sheet whose four rows each call one PhonebookCallback method and then
     * dismiss. It reads no show-flags and no list. Only the cancel row depends on
     * mIsPhoneBookDialog, which is set for the PHONEBOOK and ADD_VIP types.
     */
    public Dialog phoneBookBuilder(final PhonebookCallback callback) {

        dialog = new Dialog(mContext, R.style.IosDialogTheme);
        dialog.setCancelable(mCancelable);
        dialog.addContentView(mDialogLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Setting the window layout after adding content overrides the theme's window size, so the
        // window spans the full screen width and height.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        //set button 事件
        mDialogLayout.findViewById(R.id.bottom_list_content1).setOnClickListener(v -> {
            // Callback first, then dismiss, in each of the four rows.
            callback.mobilePhonePhonebook();
            dialog.dismiss();
        });

        mDialogLayout.findViewById(R.id.bottom_list_content2).setOnClickListener(v -> {
            callback.corporatePhoneBook();
            dialog.dismiss();
        });

        mDialogLayout.findViewById(R.id.bottom_list_content3).setOnClickListener(v -> {
            callback.groupCommonPhonebook();

            dialog.dismiss();
        });

        mDialogLayout.findViewById(R.id.bottom_list_content4).setOnClickListener(v -> {
            callback.personalPhonebook();
            dialog.dismiss();
        });

        // For any other dialog type, this method gives the cancel row no listener.
        if (mIsPhoneBookDialog) {
            if (negativeButton != null) {
                mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(v -> {
                    negativeButton.onClick(v);
                    dialog.dismiss();
                });
            } else {
                mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        }

        // 设置对话框自定义动画
        if (mIsHaveCustomAnim) {
            if (mCustomAnim != 0) {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(mCustomAnim);
            }
        } else {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.IosBottomDialogInAndOutAnim);
        }

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Timed dismiss as in builder(); no callback method runs on timeout.
        if (mSetTimeToDismiss) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                public void run() {
                    myTimer.cancel();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 4000, 1000);
        }

        return dialog;
    }

    /**
     * Two rows call chooseExisting and takePhoto on EfaxSendFaxCallback, each followed by dismiss.
     * Unlike phoneBookBuilder, it always wires the cancel row, calling negativeButton first when
     * it is set.
     */
    public Dialog efaxSendFaxBuilder(final EfaxSendFaxCallback callback) {

        dialog = new Dialog(mContext, R.style.IosDialogTheme);
        dialog.setCancelable(mCancelable);
        dialog.addContentView(mDialogLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        //set button 事件
        mDialogLayout.findViewById(R.id.bottom_list_content1).setOnClickListener(v -> {
            callback.chooseExisting();
            dialog.dismiss();
        });

        mDialogLayout.findViewById(R.id.bottom_list_content2).setOnClickListener(v -> {
            callback.takePhoto();
            dialog.dismiss();
        });

        if (negativeButton != null) {
            mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(v -> {
                negativeButton.onClick(v);
                dialog.dismiss();
            });
        } else {
            mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(v -> {
                dialog.dismiss();
            });
        }

        // 设置对话框自定义动画
        if (mIsHaveCustomAnim) {
            if (mCustomAnim != 0) {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(mCustomAnim);
            }
        } else {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.IosBottomDialogInAndOutAnim);
        }

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (mSetTimeToDismiss) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                public void run() {
                    myTimer.cancel();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 4000, 1000);
        }

        return dialog;
    }


    /**
     * Three rows call personalPhoneBook, corporatePhoneBook and addNewNumber, each followed by
     * dismiss. As in phoneBookBuilder, the cancel row is wired only for the PHONEBOOK and ADD_VIP
     * types.
     */
    public Dialog vipAddPhoneBookBuilder(final VipCallListDialogCallback dialogCallback) {

        dialog = new Dialog(mContext, R.style.IosDialogTheme);
        dialog.setCancelable(mCancelable);
        dialog.addContentView(mDialogLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mDialogLayout.findViewById(R.id.bottom_list_content1).setOnClickListener(v -> {
            dialogCallback.personalPhoneBook();
            dialog.dismiss();
        });

        mDialogLayout.findViewById(R.id.bottom_list_content2).setOnClickListener(v -> {
            dialogCallback.corporatePhoneBook();
            dialog.dismiss();
        });

        mDialogLayout.findViewById(R.id.bottom_add_new_num).setOnClickListener(v -> {
            dialogCallback.addNewNumber();
            dialog.dismiss();
        });

        if (mIsPhoneBookDialog) {
            if (negativeButton != null) {
                mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(v -> {
                    negativeButton.onClick(v);
                    dialog.dismiss();
                });
            } else {
                mDialogLayout.findViewById(R.id.bottom_negative_content).setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        }

        // 设置对话框自定义动画
        if (mIsHaveCustomAnim) {
            if (mCustomAnim != 0) {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(mCustomAnim);
            }
        } else {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.IosBottomDialogInAndOutAnim);
        }

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (mSetTimeToDismiss) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                public void run() {
                    myTimer.cancel();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, 4000, 1000);
        }

        return dialog;
    }

    /** Shows the dialog that the last builder call made. */
    public void show() {
        // Throws NullPointerException if no builder has run, since only the builders assign
        // dialog.
        dialog.show();
    }

    /**
     * Builds a middle pop-up with negative, phonebook and positive buttons wired from the flags.
     * It uses the standard animation with no gravity change, and the same timed dismiss plus
     * callback as builder(DialogCallback).
     */
    public Dialog middlePopUpBuilder(final DialogCallback dialogCallback, String type) {

        dialog = new Dialog(mContext, R.style.IosDialogTheme);
        dialog.setCancelable(mCancelable);
        dialog.addContentView(mDialogLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // 設置取消按鈕
            mDialogLayout.findViewById(R.id.negative_btn).setVisibility(View.VISIBLE);
            // negative_btn is always made visible with the left-hand background here. When no
            // negative button was set, only its text and line3 are hidden below.
            mDialogLayout.findViewById(R.id.negative_btn).setBackgroundResource(R.drawable.ios_btn_bg_left);

            if (mIsShowNegativeButton) {
                if (negativeButton != null) {
                    mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(view -> {
                        negativeButton.onClick(view);
                        dialog.dismiss();
                    });
                } else {
                    mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                }
            } else {
                mDialogLayout.findViewById(R.id.negative).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.line3).setVisibility(View.GONE);
            }

            // 設置phonebook按鈕
            if (mIsShowPhoneBookButton) {

                // A null listener leaves the phonebook button without a handler from this method.
                if (phoneBookButton != null) {
                    mDialogLayout.findViewById(R.id.in_a_meeting_phonebook_btn).setOnClickListener(view -> {
                        phoneBookButton.onClick(view);
                        dialog.dismiss();
                    });
                }
            }


        // 设置确定按钮
        if (mIsShowPositiveButton) {
                // The same wrap-then-dismiss wiring as in the builders.
                if (positiveButton != null) {
                    mDialogLayout.findViewById(R.id.positive_btn).setOnClickListener(view -> {
                        positiveButton.onClick(view);
                        dialog.dismiss();
                    });
                } else {
                    mDialogLayout.findViewById(R.id.positive_btn).setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                }
            } else {
                mDialogLayout.findViewById(R.id.positive).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.positive_btn).setVisibility(View.GONE);
                mDialogLayout.findViewById(R.id.line3).setVisibility(View.GONE);
            }

            // As in the builders, this replaces the listener set above on negative_btn.
            mDialogLayout.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(negativeButton != null) {
                        negativeButton.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // 设置对话框自定义动画
            if(mIsHaveCustomAnim) {
                if (mCustomAnim != 0) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(mCustomAnim);
                }
            }
            else {
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.IosDialogInAndOutAnim);     //添加动画
            }


        if(mSetTimeToDismiss){
            myTimer = new Timer();
            // The same single run after 4000 ms as builder(DialogCallback).
            // dialogCallback.run() follows the dismiss.
            myTimer.schedule(new TimerTask() {
                public void run() {
                    myTimer.cancel();
                    if(dialog != null) {
                        dialog.dismiss();
                        dialogCallback.run();
                    }
                }
            }, 4000, 1000);
        }

        // Returned unshown; the caller or show() displays it.
        return dialog;
    }
}
