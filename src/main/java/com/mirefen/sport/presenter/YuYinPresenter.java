/*
 * Reacts to voice-command events posted under "tag_yu_yin" by switching on their order byte to
 * mute or unmute, change volume, change brightness, toggle voice broadcast, or wake or lock the
 * screen. It then shows a toast and speaks a random short acknowledgment. Brightness is kept in
 * the Machine singleton as 0–255, written to the system setting and applied to the current window.
 * The constructor registers with the event bus, and onDestroy must be called to unregister,
 * release the wake lock and close the YuyinUtil.
 */
package com.mirefen.sport.presenter;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.yuyin.AudioMngHelper;
import com.mirefen.sport.yuyin.YNAdminReceiver;
import com.mirefen.sport.yuyin.Yuyin;
import com.mirefen.sport.yuyin.YuyinUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class YuYinPresenter {


    /**
     * 设备管理接收器组件
     */
    private ComponentName mCompName;
 
    /**
     * 设备策略对象，用于锁屏
     */
    DevicePolicyManager mDevicePolicyManager;
 
    /**
     * 唤醒锁，用于点亮屏幕
     */
    PowerManager.WakeLock wakeLock = null;


    /**
     * Created with the application context when the presenter is built; onDestroy closes it and
     * sets it to null.
     */
    YuyinUtil yy = new YuyinUtil(MyApplication.getContext());
    AudioMngHelper audioMngHelper = new AudioMngHelper(MyApplication.getContext());

    /**
     * Registering here makes onEventYuyin receive events; the instance stays registered until
     * onDestroy is called.
     */
    public YuYinPresenter() {

        EventBus.getDefault().register(this);
    }



 
    /**
     * Below Android 6.0 this always returns true. On 6.0 and later without write-settings
     * permission, it opens the system screen for granting that permission and returns false, so
     * the brightness command that asked is dropped rather than retried.
     */
    public boolean checkSystemPermision() {
        boolean ret = true;
        // Android6.0以上要获取权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(MyApplication.getContext())) {
                ret = true;
            } else {
                ret = false;
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:"
                        + MyApplication.getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getCurrActivity().startActivity(intent);
            }
        }
 
        return ret;
    }

 



 
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_yu_yin")
    public void onEventYuyin(Yuyin yy) {
        // Inside this method the parameter yy hides the YuyinUtil field of the same name. An order
        // byte that matches no case leaves msg empty, so an empty toast is shown and an
        // acknowledgment is still spoken.
        String msg = "";

        byte order =yy.getOrder();
        switch (order) {
            case (byte) 0x80:
                msg = "打开声音";
                audioMngHelper.silentSwitchOff();
                break;
            case (byte) 0x81:
                msg = "关闭声音";
                audioMngHelper.silentSwitchOn();
                break;
            case (byte) 0x82:
                msg = "音量大点";
                audioMngHelper.addVoice100();
                break;
            case (byte) 0x83:
                msg = "音量小点";
                audioMngHelper.subVoice100();
                break;

            case (byte) 0x84:
                msg = "调到最亮";
                if (checkSystemPermision())setMaxBrightness();
                break;
            case (byte) 0x85:
                msg = "调亮一点";
                if (checkSystemPermision())increaseBrightness(Machine.getInstance().brightness);
                break;
            case (byte) 0x86:
                msg = "调暗一点";
                if (checkSystemPermision())decreaseBrightness(Machine.getInstance().brightness);
                break;
            case (byte) 0x87:
                msg = "打开语音播报";
                Machine.getInstance().setBroadcastScore(true);
                Machine.getInstance().setVoiceBroadcast(true);
                break;
            case (byte) 0x88:
                msg = "关闭语音播报";
                Machine.getInstance().setBroadcastScore(false);
                Machine.getInstance().setVoiceBroadcast(false);
                break;
            case  (byte) 0x78:
                msg = "请开机";
            onScreenOn();
            break;
            case  (byte) 0x79:
                msg = "请关机";
                onScreenOff();
                break;
            case  (byte) 0x7a:
                msg = "关闭电源";

                break;
        }
        ToastUtils.showShort(msg);
        // The power-on order (0x78) is the only one that gets no spoken reply; every other order,
        // including unmatched ones, gets one.
        if (!msg.equals("请开机")) {
            // Math.random() returns a value in [0, 1), so multiplying by 3 and truncating gives 0,
            // 1 or 2, each about equally likely.
            int numbefr = (int) (Math.random() * 3);
            String answer = "好的";
            switch (numbefr) {
                case 0:
                    answer = "好的";
                    break;
                case 1:
                    answer = "明白";
                    break;
                case 2:
                    answer = "安排";
                    break;
            }
            SpeakUtils.broadcastHint(answer);
        }

    }


    private void setMaxBrightness() {
        saveScreenBrightness(255);
        setScreenBrightness(255);
        Machine.getInstance().setBrightness(255);

    }
 
    /**
     * 
     * 关闭屏幕方法
     * 
     * @return void
     */
    public void onScreenOff() {
        // The policy manager and admin component are created on first use. If YNAdminReceiver is
        // not an active device admin, this call only opens the request screen, and the screen
        // locks on a later call once admin rights are granted.
        if (mDevicePolicyManager == null) {
            mDevicePolicyManager = (DevicePolicyManager) MyApplication.getContext().
                    getSystemService(Context.DEVICE_POLICY_SERVICE);

            mCompName = new ComponentName(MyApplication.getContext(),
                    YNAdminReceiver.class);

        }
        
        if (!mDevicePolicyManager.isAdminActive(mCompName)) {
            Intent intent = new Intent();
            intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mCompName);
            MyApplication.getCurrActivity().startActivity(intent);
        } else {
            // 立即锁屏
            mDevicePolicyManager.lockNow();
            Log.i("TAG", "具有权限,将进行锁屏....");
            Log.i("TAG", "going to shutdown screen");
        }

    }
 
    /**
     * 打开屏幕方法
     * 
     * @return void
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InvalidWakeLockTag")
    public void onScreenOn() {
        // The lock is built once with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on.
        // Releasing a held lock before acquiring again repeats the wake-up while keeping at most
        // one hold; acquire has no timeout, so the lock stays held until onDestroy releases it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) MyApplication.getContext().
                    getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE
                    | PowerManager.SCREEN_DIM_WAKE_LOCK, "screenOnWakeLock");
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire();
    }

    private void increaseBrightness(int light) {
        // Steps up by 25 and caps at 255: 100 becomes 125, and 240 becomes 255.
        int temp = light + 25 <= 255 ? light + 25 : 255;
        saveScreenBrightness(temp);
        setScreenBrightness(temp);
        Machine.getInstance().setBrightness(temp);
    }

    private void decreaseBrightness(int light) {
        // Steps down by 25 with a floor of 0: 100 becomes 75, and 20 becomes 0.
        int temp = light - 25 > 0 ? light - 25 : 0;
        saveScreenBrightness(temp);
        setScreenBrightness(temp);
        Machine.getInstance().setBrightness(temp);
    }

    /*
     * save brightness to system
     */
    private void saveScreenBrightness(int brightness) {
        // On 6.0 and later with permission, the setting first receives the brightness still held
        // by Machine; the write below then stores the new value under the same key, so the new
        // value is what remains. Without permission the settings screen opens, the write below
        // still runs, and any exception it throws is printed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(MyApplication.getContext())) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:"
                        + MyApplication.getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getCurrActivity().startActivity(intent);
            } else {
                Settings.System.putInt(MyApplication.getContext().getContentResolver(),
                        "screen_brightness", Machine.getInstance().brightness);
            }
        }
        try {
            Settings.System.putInt(
                    MyApplication.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * set brightness to current window
     */
    private void setScreenBrightness(int brightness) {
        Window mWindow = MyApplication.getCurrActivity().getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        // Window brightness is a 0–1 fraction, so the 0–255 value is scaled; 128 gives about
        // 0.502.
        float f = brightness / 255.0f;
        mLayoutParams.screenBrightness = f;
        mWindow.setAttributes(mLayoutParams);
    }


    /**
     * 销毁
     */
    public void onDestroy() {
        // The event bus registration is removed here.
        EventBus.getDefault().unregister(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (yy != null) {
            yy.close();
            yy = null;
        }
    }
}
