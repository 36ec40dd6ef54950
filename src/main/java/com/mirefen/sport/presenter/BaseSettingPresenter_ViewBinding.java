/*
 * Wires a settings screen's views into a BaseSettingPresenter and later undoes that wiring,
 * following ButterKnife's Unbinder contract. The constructor looks up each required view in the
 * source hierarchy by resource ID, casts it where the field needs a specific widget type, and
 * stores it straight into the presenter's fields. Nine clickable views also get a debounced click
 * listener that forwards every click to the presenter's single onViewClicked handler, which must
 * tell them apart by the clicked view. unbind reverses all of this once, nulling the presenter's
 * fields and detaching the listeners; a second call throws.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

/**
 * Holds the presenter being bound plus its own references to each view that received a click
 * listener. The constructor must run before the presenter reads any of its view fields, and unbind
 * ends the binding.
 */
public class BaseSettingPresenter_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its marker that bindings are
   * already cleared.
   */
  private BaseSettingPresenter target;

  /**
   * Kept separately from the presenter's fields because unbind nulls those fields first and still
   * needs these references to remove the listeners afterwards.
   */
  private View viewPlatformView;
  private View btnNbNetworkView;
  private View buttonAdvancedSettingView;
  private View buttonRecoverFactoryView;
  private View buttonSaveView;
  private View btnGetWifiView;
  private View tvCameraIdView;
  private View buttonChangeAppView;
  /**
   * This view has a listener but no matching presenter field, so this reference is the only handle
   * unbind has on it.
   */
  private View tvCameraSearchView;

  /**
   * Both arguments are used directly with no null check. source must be the inflated layout that
   * contains every ID below, since each lookup is required and a missing view stops binding with
   * an exception naming the field.
   */
  @UiThread
  public BaseSettingPresenter_ViewBinding(final BaseSettingPresenter target, View source) {
    // Stored before any lookup. If a lookup throws, the constructor never completes, so no
    // half-built binding is left to unbind.
    this.target = target;

    // findRequiredViewAsType both finds and casts, so a view whose type is not AppCompatSpinner
    // fails here rather than later when the presenter uses it. The quoted description only feeds
    // the error message.
    target.spSelectChannel = Utils.findRequiredViewAsType(source, R.id.sp_select_channel, "field 'spSelectChannel'", AppCompatSpinner.class);
    target.spSelectPlatform = Utils.findRequiredViewAsType(source, R.id.sp_select_platform, "field 'spSelectPlatform'", AppCompatSpinner.class);
    // Reused holder for each view that needs both a field and a listener, so the same found
    // instance is stored and listened to.
    View view;
    // Plain findRequiredView with no cast, because the viewPlatform field takes a generic View.
    // The description names both the field and the method since this view serves both.
    view = Utils.findRequiredView(source, R.id.view_platform, "field 'viewPlatform' and method 'onViewClicked'");
    target.viewPlatform = view;
    viewPlatformView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still pending, so
    // a fast double tap reaches onViewClicked once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this constructor calls the same handler with the clicked view, so the
        // presenter must branch on that view's ID. Adding a clickable view here requires a
        // matching branch there.
        target.onViewClicked(p0);
      }
    });
    target.spSelectProject = Utils.findRequiredViewAsType(source, R.id.sp_select_project, "field 'spSelectProject'", AppCompatSpinner.class);
    target.cbTempNum = Utils.findRequiredViewAsType(source, R.id.cb_temp_num, "field 'cbTempNum'", CheckBox.class);
    target.cbReadTimeUpload = Utils.findRequiredViewAsType(source, R.id.cb_read_time_upload, "field 'cbReadTimeUpload'", CheckBox.class);
    target.cbShowLog = Utils.findRequiredViewAsType(source, R.id.cb_show_log, "field 'cbShowLog'", CheckBox.class);
    target.etSocketIp = Utils.findRequiredViewAsType(source, R.id.et_socket_ip, "field 'etSocketIp'", EditText.class);
    target.cbRepeatTest = Utils.findRequiredViewAsType(source, R.id.cb_repeat_test, "field 'cbRepeatTest'", CheckBox.class);
    target.cbAutoSave = Utils.findRequiredViewAsType(source, R.id.cb_auto_save, "field 'cbAutoSave'", CheckBox.class);
    target.cbShowToLed = Utils.findRequiredViewAsType(source, R.id.cb_show_to_led, "field 'cbShowToLed'", CheckBox.class);
    target.rbSerialLed = Utils.findRequiredViewAsType(source, R.id.rb_serial_led, "field 'rbSerialLed'", RadioButton.class);
    target.rbWifiLed = Utils.findRequiredViewAsType(source, R.id.rb_wifi_led, "field 'rbWifiLed'", RadioButton.class);
    target.rgLed = Utils.findRequiredViewAsType(source, R.id.rg_led, "field 'rgLed'", RadioGroup.class);
    target.rbUploadPc = Utils.findRequiredViewAsType(source, R.id.rb_upload_pc, "field 'rbUploadPc'", RadioButton.class);
    target.rbUploadWeb = Utils.findRequiredViewAsType(source, R.id.rb_upload_web, "field 'rbUploadWeb'", RadioButton.class);
    target.rbSportsTest = Utils.findRequiredViewAsType(source, R.id.rb_sports_test, "field 'rbSportsTest'", RadioButton.class);
    target.rbSportsMeet = Utils.findRequiredViewAsType(source, R.id.rb_sports_meet, "field 'rbSportsMeet'", RadioButton.class);
    target.rbGetBest = Utils.findRequiredViewAsType(source, R.id.rb_get_best, "field 'rbGetBest'", RadioButton.class);
    target.rbGetCurr = Utils.findRequiredViewAsType(source, R.id.rb_get_curr, "field 'rbGetCurr'", RadioButton.class);
    target.cbScoreBroadcast = Utils.findRequiredViewAsType(source, R.id.cb_score_broadcast, "field 'cbScoreBroadcast'", CheckBox.class);
    target.cbVoiceBroadcast = Utils.findRequiredViewAsType(source, R.id.cb_voice_broadcast, "field 'cbVoiceBroadcast'", CheckBox.class);
    target.etDeviceMac = Utils.findRequiredViewAsType(source, R.id.et_device_mac, "field 'etDeviceMac'", EditText.class);
    target.cbNbUpload = Utils.findRequiredViewAsType(source, R.id.cb_nb_upload, "field 'cbNbUpload'", CheckBox.class);
    // For buttons the view is found first and cast second, so the uncast View can be kept for
    // listener removal while the presenter gets a typed Button.
    view = Utils.findRequiredView(source, R.id.btn_nb_network, "field 'btnNbNetwork' and method 'onViewClicked'");
    // castView throws with the given description if the found view is not a Button.
    target.btnNbNetwork = Utils.castView(view, R.id.btn_nb_network, "field 'btnNbNetwork'", Button.class);
    btnNbNetworkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rbScanEmpty = Utils.findRequiredViewAsType(source, R.id.rb_scan_empty, "field 'rbScanEmpty'", RadioButton.class);
    target.rbNumAdd1 = Utils.findRequiredViewAsType(source, R.id.rb_num_add1, "field 'rbNumAdd1'", RadioButton.class);
    target.rbNextStudent = Utils.findRequiredViewAsType(source, R.id.rb_next_student, "field 'rbNextStudent'", RadioButton.class);
    target.rbNextGroup = Utils.findRequiredViewAsType(source, R.id.rb_next_group, "field 'rbNextGroup'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.button_advanced_setting, "field 'buttonAdvancedSetting' and method 'onViewClicked'");
    target.buttonAdvancedSetting = Utils.castView(view, R.id.button_advanced_setting, "field 'buttonAdvancedSetting'", Button.class);
    buttonAdvancedSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_recover_factory, "field 'buttonRecoverFactory' and method 'onViewClicked'");
    target.buttonRecoverFactory = Utils.castView(view, R.id.button_recover_factory, "field 'buttonRecoverFactory'", Button.class);
    buttonRecoverFactoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'buttonSave' and method 'onViewClicked'");
    target.buttonSave = Utils.castView(view, R.id.button_save, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The resource ID is btn_getWifi, but the error description uses the field name btnGetWifi, so
    // a failure message points at the presenter field rather than the layout ID.
    view = Utils.findRequiredView(source, R.id.btn_getWifi, "field 'btnGetWifi' and method 'onViewClicked'");
    target.btnGetWifi = Utils.castView(view, R.id.btn_getWifi, "field 'btnGetWifi'", Button.class);
    btnGetWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Radio groups are bound alongside their radio buttons, so the presenter can read either a
    // group's checked ID or each button's own state.
    target.etDelaySec = Utils.findRequiredViewAsType(source, R.id.et_delay_sec, "field 'etDelaySec'", EditText.class);
    target.rgUploadType = Utils.findRequiredViewAsType(source, R.id.rg_upload_type, "field 'rgUploadType'", RadioGroup.class);
    target.rgSportsType = Utils.findRequiredViewAsType(source, R.id.rg_sports_type, "field 'rgSportsType'", RadioGroup.class);
    target.rgIncrementType = Utils.findRequiredViewAsType(source, R.id.rg_increment_type, "field 'rgIncrementType'", RadioGroup.class);
    target.rgGetScore = Utils.findRequiredViewAsType(source, R.id.rg_get_score, "field 'rgGetScore'", RadioGroup.class);
    target.cbCamera = Utils.findRequiredViewAsType(source, R.id.cb_camera, "field 'cbCamera'", CheckBox.class);
    // A TextView is made clickable here like the buttons, since this listener accepts any view
    // type, while the field still gets the typed TextView.
    view = Utils.findRequiredView(source, R.id.tv_camera_id, "field 'tvCameraId' and method 'onViewClicked'");
    target.tvCameraId = Utils.castView(view, R.id.tv_camera_id, "field 'tvCameraId'", TextView.class);
    tvCameraIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cb_delete_video = Utils.findRequiredViewAsType(source, R.id.cb_delete_video, "field 'cb_delete_video'", CheckBox.class);
    target.cbAutoCheck = Utils.findRequiredViewAsType(source, R.id.cb_auto_check, "field 'cbAutoCheck'", CheckBox.class);
    target.rbCmdModuleUsb = Utils.findRequiredViewAsType(source, R.id.rb_cmd_module_usb, "field 'rbCmdModuleUsb'", RadioButton.class);
    target.rbCmdModuleSerial = Utils.findRequiredViewAsType(source, R.id.rb_cmd_module_serial, "field 'rbCmdModuleSerial'", RadioButton.class);
    target.spSelectSerial = Utils.findRequiredViewAsType(source, R.id.sp_select_serial, "field 'spSelectSerial'", AppCompatSpinner.class);
    target.rgCmdModule = Utils.findRequiredViewAsType(source, R.id.rg_cmd_module, "field 'rgCmdModule'", RadioGroup.class);
    target.etInterval = Utils.findRequiredViewAsType(source, R.id.et_interval, "field 'etInterval'", EditText.class);
    target.cbWriteScoreToCard = Utils.findRequiredViewAsType(source, R.id.cb_write_score_to_card, "field 'cbWriteScoreToCard'", CheckBox.class);
    target.cbFingerInput = Utils.findRequiredViewAsType(source, R.id.cb_finger_input, "field 'cbFingerInput'", CheckBox.class);
    target.cbShowInstructions = Utils.findRequiredViewAsType(source, R.id.cb_show_instructions, "field 'cbShowInstructions'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.button_change_app, "field 'buttonChangeApp' and method 'onViewClicked'");
    target.buttonChangeApp = Utils.castView(view, R.id.button_change_app, "field 'buttonChangeApp'", Button.class);
    buttonChangeAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cbFaceRecognition = Utils.findRequiredViewAsType(source, R.id.cb_face_recognition, "field 'cbFaceRecognition'", CheckBox.class);
    target.cbHighLever = Utils.findRequiredViewAsType(source, R.id.cb_highLever, "field 'cbHighLever'", CheckBox.class);
    target.cb_433 = Utils.findRequiredViewAsType(source, R.id.cb_433, "field 'cb_433'", CheckBox.class);
    target.cb_train = Utils.findRequiredViewAsType(source, R.id.cb_train, "field 'cb_train'", CheckBox.class);
    target.etRequest = Utils.findRequiredViewAsType(source, R.id.et_request, "field 'etRequest'", EditText.class);
    target.etUpload = Utils.findRequiredViewAsType(source, R.id.et_upload, "field 'etUpload'", EditText.class);
    // Only the method is bound here, with no field, so the description mentions just
    // 'onViewClicked' and the presenter never holds this view.
    view = Utils.findRequiredView(source, R.id.tv_camera_search, "method 'onViewClicked'");
    tvCameraSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the rest of the teardown while the body
    // still reaches the presenter.
    BaseSettingPresenter target = this.target;
    // Guards against a second unbind; without it the lines below would hit a null target with a
    // less clear error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field and listener teardown, so even if a later step throws, a repeat
    // call reports the already-cleared state instead of running part of it again.
    this.target = null;

    // Dropping the presenter's view references lets the view hierarchy be released while the
    // presenter lives on. From here on, any presenter code touching these fields sees null.
    target.spSelectChannel = null;
    target.spSelectPlatform = null;
    target.viewPlatform = null;
    target.spSelectProject = null;
    target.cbTempNum = null;
    target.cbReadTimeUpload = null;
    target.cbShowLog = null;
    target.etSocketIp = null;
    target.cbRepeatTest = null;
    target.cbAutoSave = null;
    target.cbShowToLed = null;
    target.rbSerialLed = null;
    target.rbWifiLed = null;
    target.rgLed = null;
    target.rbUploadPc = null;
    target.rbUploadWeb = null;
    target.rbSportsTest = null;
    target.rbSportsMeet = null;
    target.rbGetBest = null;
    target.rbGetCurr = null;
    target.cbScoreBroadcast = null;
    target.cbVoiceBroadcast = null;
    target.etDeviceMac = null;
    target.cbNbUpload = null;
    target.btnNbNetwork = null;
    target.rbScanEmpty = null;
    target.rbNumAdd1 = null;
    target.rbNextStudent = null;
    target.rbNextGroup = null;
    target.buttonAdvancedSetting = null;
    target.buttonRecoverFactory = null;
    target.buttonSave = null;
    target.btnGetWifi = null;
    target.etDelaySec = null;
    target.rgUploadType = null;
    target.rgSportsType = null;
    target.rgIncrementType = null;
    target.rgGetScore = null;
    target.cbCamera = null;
    target.tvCameraId = null;
    target.cb_delete_video = null;
    target.cbAutoCheck = null;
    target.rbCmdModuleUsb = null;
    target.rbCmdModuleSerial = null;
    target.spSelectSerial = null;
    target.rgCmdModule = null;
    target.etInterval = null;
    target.cbWriteScoreToCard = null;
    target.cbFingerInput = null;
    target.cbShowInstructions = null;
    target.buttonChangeApp = null;
    target.cbFaceRecognition = null;
    target.cbHighLever = null;
    target.cb_433 = null;
    target.cb_train = null;
    target.etRequest = null;
    target.etUpload = null;

    // Removing each listener breaks the path from the view back to the presenter through the
    // anonymous listener, which captured target. Nulling the reference then drops this binding's
    // own hold on the view.
    viewPlatformView.setOnClickListener(null);
    viewPlatformView = null;
    btnNbNetworkView.setOnClickListener(null);
    btnNbNetworkView = null;
    buttonAdvancedSettingView.setOnClickListener(null);
    buttonAdvancedSettingView = null;
    buttonRecoverFactoryView.setOnClickListener(null);
    buttonRecoverFactoryView = null;
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    btnGetWifiView.setOnClickListener(null);
    btnGetWifiView = null;
    tvCameraIdView.setOnClickListener(null);
    tvCameraIdView = null;
    buttonChangeAppView.setOnClickListener(null);
    buttonChangeAppView = null;
    // Last of the nine listeners. The removals here must match the listeners set in the
    // constructor, or an added clickable view keeps calling the presenter after unbind.
    tvCameraSearchView.setOnClickListener(null);
    tvCameraSearchView = null;
  }
}
