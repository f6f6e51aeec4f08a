/*
 * Binds the setup screen's views into fields of SetupActivity and later clears them. The
 * one-argument constructor passes the window's decor view to the two-argument one, which looks up
 * each view by id, checks its class and stores it on the activity. The only state is the activity
 * reference; unbind() nulls the same fields and clears that reference, so it works once per
 * instance.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.mobile.hktsmartline.R;

public class SetupActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); null means the bindings are already released.
   */
  private SetupActivity target;

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target) {
    // The decor view is the root of the whole window, so the activity's content must already be
    // set before this runs, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found under source or the view is not of the
    // given class; the quoted field description only labels that error message.
    target.stepNumberSetting = Utils.findRequiredViewAsType(source, R.id.setup_number_setting, "field 'stepNumberSetting'", ScrollView.class);
    target.numSetupHeader = Utils.findRequiredViewAsType(source, R.id.setup_mobile_num_header, "field 'numSetupHeader'", TextView.class);
    target.callThruNumInput = Utils.findRequiredViewAsType(source, R.id.setup_call_thru_number, "field 'callThruNumInput'", EditText.class);
    target.firstNameInput = Utils.findRequiredViewAsType(source, R.id.setup_first_name_edittext, "field 'firstNameInput'", EditText.class);
    target.lastNameInput = Utils.findRequiredViewAsType(source, R.id.setup_last_name_edittext, "field 'lastNameInput'", EditText.class);
    target.callThruLayout = Utils.findRequiredViewAsType(source, R.id.setup_call_thru, "field 'callThruLayout'", LinearLayout.class);
    target.numSetupSuccessNotify = Utils.findRequiredViewAsType(source, R.id.setup_mobile_num_success_notify, "field 'numSetupSuccessNotify'", TextView.class);
    target.stepIdapCallForward = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option, "field 'stepIdapCallForward'", ScrollView.class);
    target.idapCallForwardTitle = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_title, "field 'idapCallForwardTitle'", TextView.class);
    target.idapCallForwardPart1 = Utils.findRequiredViewAsType(source, R.id.layout_idap_call_forward_option_part1, "field 'idapCallForwardPart1'", LinearLayout.class);
    target.idapCallForwardPart1WarningToggleBtn = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_part1_warning_toggleBtn, "field 'idapCallForwardPart1WarningToggleBtn'", ToggleButton.class);
    target.idapCallForwardDetails1 = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_part1_details1, "field 'idapCallForwardDetails1'", TextView.class);
    target.idapCallForwardDetails2 = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_part1_details2, "field 'idapCallForwardDetails2'", TextView.class);
    target.stepNgn3CallForward = Utils.findRequiredViewAsType(source, R.id.setup_ngn3_call_forward_option, "field 'stepNgn3CallForward'", ScrollView.class);
    target.ngn3CallForwardPart1 = Utils.findRequiredViewAsType(source, R.id.layout_ngn3_call_forward_option_part1, "field 'ngn3CallForwardPart1'", LinearLayout.class);
    target.ngn3CallForwardPart1WarningToggleBtn = Utils.findRequiredViewAsType(source, R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn, "field 'ngn3CallForwardPart1WarningToggleBtn'", ToggleButton.class);
    target.idapCallForwardDetails = Utils.findRequiredViewAsType(source, R.id.setup_ngn3_call_forward_option_part1_details, "field 'idapCallForwardDetails'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local before the field is reset, so the nulling below can still
    // reach the activity.
    SetupActivity target = this.target;
    // A second call fails loudly here rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to these views; any code that
    // reads them after unbinding sees null.
    target.stepNumberSetting = null;
    target.numSetupHeader = null;
    target.callThruNumInput = null;
    target.firstNameInput = null;
    target.lastNameInput = null;
    target.callThruLayout = null;
    target.numSetupSuccessNotify = null;
    target.stepIdapCallForward = null;
    target.idapCallForwardTitle = null;
    target.idapCallForwardPart1 = null;
    target.idapCallForwardPart1WarningToggleBtn = null;
    target.idapCallForwardDetails1 = null;
    target.idapCallForwardDetails2 = null;
    target.stepNgn3CallForward = null;
    target.ngn3CallForwardPart1 = null;
    target.ngn3CallForwardPart1WarningToggleBtn = null;
    target.idapCallForwardDetails = null;
  }
}
