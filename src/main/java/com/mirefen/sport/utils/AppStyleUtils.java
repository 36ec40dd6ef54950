/*
 * Maps the current machine's appType to UI styling: 1 selects the red palette, 2 the green one, 3
 * and 4 share the army palette, and any other value falls back to red. Colors come from string
 * resources parsed with Color.parseColor, so each resource must hold a parseable color string or
 * an IllegalArgumentException is thrown. The message getters only separate 3 and 4 (army wording)
 * from every other value (student wording). appType is read on every call, so results follow later
 * changes to it.
 */
package com.mirefen.sport.utils;

import android.graphics.Color;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.syrozo.lib.StyleColor;

/**
 * description: APP样式，图案，色值工具
 */

public final class AppStyleUtils {

    /**
     * Private constructor; the class only offers static lookups.
     */
    private AppStyleUtils() {
    }

    /**
     * 获取主色调
     */
    public static final int getMainColor() {
        int mainColor = 0;

        // Cases 3 and 4 fall through to one branch; keeping the same grouping in every getter
        // stops one appType from mixing palettes.
        switch (Machine.getInstance().appType) {
            case 1:
                mainColor = Color.parseColor(MyApplication.getContext().getString(R.string.main_red_color));
                break;
            case 2:
                mainColor = Color.parseColor(MyApplication.getContext().getString(R.string.main_green_color));
                break;
            case 3:
            case 4:
                mainColor = Color.parseColor(MyApplication.getContext().getString(R.string.main_army_color));
                break;
            // Unknown appType values, including 0, reuse the red resource instead of failing.
            default:
                mainColor = Color.parseColor(MyApplication.getContext().getString(R.string.main_red_color));
                break;
        }
        return mainColor;
    }

    /**
     * 获取环形进度色
     */
    public static final int getArcThinColor() {
        int color = 0;
        switch (Machine.getInstance().appType) {
            case 1:
                color = Color.parseColor(MyApplication.getContext().getString(R.string.arc_color_red_thin));
                break;
            case 2:
                color = Color.parseColor(MyApplication.getContext().getString(R.string.arc_color_green_thin));
                break;
            case 3:
            case 4:
                color = Color.parseColor(MyApplication.getContext().getString(R.string.arc_color_army_thin));
                break;
            default:
                color = Color.parseColor(MyApplication.getContext().getString(R.string.arc_color_red_thin));
                break;
        }
        return color;
    }


    /**
     * 获取进度条色值
     */
    public static StyleColor getUsbDiskStyleColor() {
        // Uses the same appType grouping as getMainColor, so progress bars match the main color;
        // the default branch means the initial null is always replaced.
        StyleColor colorStyle = null;
        switch (Machine.getInstance().appType) {
            case 1:
                colorStyle = StyleColor.Red;
                break;
            case 2:
                colorStyle = StyleColor.Green;
                break;
            case 3:
            case 4:
                colorStyle = StyleColor.Army;
                break;
            default:
                colorStyle = StyleColor.Red;
                break;
        }
        return colorStyle;
    }

    /**
     * 获取已录入提示
     */
    public static String getAlreadyInputMsg() {
        String msg = null;

        // Only types 3 and 4 get army wording; every other value, including 1 and 2, gets the
        // standard message.
        switch (Machine.getInstance().appType) {
            case 3:
            case 4:
                msg = MyApplication.getContext().getString(R.string.msg_already_input_army);
                break;
            default:
                msg = MyApplication.getContext().getString(R.string.msg_already_input);
                break;
        }
        return msg;
    }

    /**
     * 获取录入执行号码，学生号码/军威编号
     */
    public static String getInputNumMsg() {
        String msg = null;

        switch (Machine.getInstance().appType) {
            case 3:
            case 4:
                msg = MyApplication.getContext().getString(R.string.msg_input_num_army);
                break;
            default:
                msg = MyApplication.getContext().getString(R.string.msg_input_num);
                break;
        }
        return msg;
    }

    /**
     * 获取编号错误提示，学生号码/军威编号
     */
    public static String getNumErrorMsg(){
        String msg = null;
        // Same split as getInputNumMsg: army number error for 3 and 4, student number error
        // otherwise.
        switch (Machine.getInstance().appType) {
            case 3:
            case 4:
                msg = MyApplication.getContext().getString(R.string.msg_arm_num_error);
                break;
            default:
                msg = MyApplication.getContext().getString(R.string.msg_stu_num_error);
                break;
        }
        return msg;
    }

}
