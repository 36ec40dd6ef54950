/*
 * Exercises the advanced settings fragment reached through the password login, and the
 * conversion-options dialog opened by a long press on its button. Password checks read Machine
 * back through reloaded(), so stored values rather than in-memory ones are compared. Enrolment and
 * score creation are checked through the fingerprint list, toasts and the ScoreDao.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;

import org.junit.Test;
import org.xutils.common.util.MD5;

import java.util.List;

/** Advanced settings behind the login, and the input conversion options. */
public class AdvancedSettingTest extends SettingsSupport {

    /**
     * Opens settings, taps the advanced button and logs in with PWD, then returns the fragment's
     * root view so fields can be typed into it.
     */
    private View openAdvanced() throws Exception {
        View v = start();
        click(v, R.id.button_advanced_setting);
        login(PWD);
        idle(200);
        assertTrue(home.getCurrentFragment() instanceof AdvancedSettingFragment);
        return home.getCurrentFragment().getView();
    }

    private void changePassword(View v, String old, String pwd, String confirm) throws Exception {
        type(v, R.id.et_oldpsw, old);
        type(v, R.id.et_newpsw, pwd);
        type(v, R.id.et_confirm, confirm);
        click(v, R.id.btn_pw_sure);
    }

    @Test
    public void passwordChangeNeedsOldPasswordAndMatchingConfirmAndResetRestoresDefault() throws Exception {
        View v = openAdvanced();
        String before = Machine.getInstance().getPassword();
        // A wrong old password leaves the stored value unchanged.
        changePassword(v, "bad", "9999", "9999");
        assertEquals(before, reloaded().getPassword());
        changePassword(v, PWD, "9999", "9998");
        assertEquals(home.getString(R.string.msg_input_password_not_match), toast());
        assertEquals(before, reloaded().getPassword());
        changePassword(v, PWD, "9999", "9999");
        // The new password is stored as its MD5 hash, not as typed.
        assertEquals(MD5.md5("9999"), reloaded().getPassword());
        // resetting asks for the current password too
        type(v, R.id.et_oldpsw, PWD);
        // PWD is no longer the current password, so this reset is refused.
        click(v, R.id.btn_reset);
        assertEquals(MD5.md5("9999"), reloaded().getPassword());
        type(v, R.id.et_oldpsw, "9999");
        click(v, R.id.btn_reset);
        // With the correct current password, the reset restores the stored default hash.
        assertEquals("829f500f1f2530168fbf719444f2d06c", reloaded().getPassword());
    }

    @Test
    public void fingerprintEnrolmentWithoutModuleSaysSo() throws Exception {
        View v = openAdvanced();
        click(v, R.id.btn_zw_sure);
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.et_name, "2024001");
        click(d, R.id.btn_confirm);
        String shown = texts(v);
        // With no module, enrolment shows the not-initialised message on the screen and adds
        // nothing to the list.
        assertTrue(shown, shown.contains(home.getString(R.string.msg_not_init)));
        assertEquals(0, ((android.support.v7.widget.RecyclerView) v.findViewById(R.id.recyclerView))
                .getAdapter().getItemCount());
    }

    @Test
    public void longPressOnEnrolWritesOneScorePerStudent() throws Exception {
        View v = openAdvanced();
        for (String no : new String[]{"S1", "S2"}) student(no, null, "男");
        // A long press writes one Score for each of the two students, and waitFor holds until the
        // success toast appears.
        v.findViewById(R.id.btn_zw_sure).performLongClick();
        waitFor(3000, () -> toasted("创建成功"));
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().loadAll();
        assertEquals(2, scores.size());
        java.util.Set<String> who = new java.util.HashSet<>();
        for (Score sc : scores) {
            who.add(sc.getStuNum());
            // Each result must be a plain decimal number, such as 12 or 12.5, and must carry the
            // current project's name.
            assertTrue(sc.getRes(), sc.getRes().matches("\\d+(\\.\\d+)?"));
            assertEquals(Machine.getInstance().project.projectName, sc.getProjectName());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("S1", "S2")), who);
    }

    @Test
    public void conversionOptionsSaveSwitchesAndRejectEmptyOffset() throws Exception {
        View v = start();
        // A long press on the advanced button opens the options dialog directly, without the
        // login.
        v.findViewById(R.id.button_advanced_setting).performLongClick();
        idle(100);
        android.app.Dialog d = dialog();
        assertTrue(d instanceof com.mirefen.sport.dialog.LepaoSet);
        ListView list = d.findViewById(R.id.listview);
        assertEquals(6, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 is the ID-to-student-number switch, and one tap turns ID2STUNUM on.
        assertTrue(texts(first).startsWith("身份证转学号"));
        first.findViewById(R.id.sw_check).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("ID2STUNUM", false));
        View offset = list.getAdapter().getView(4, null, list);
        // An empty offset in row 4 makes save show a toast and keeps the dialog open. "12" is then
        // saved under 50MI, which also closes the dialog.
        type(offset, R.id.et_time, "");
        click(d.getWindow().getDecorView(), R.id.btn_save);
        assertEquals("校准时间不能为空", toast());
        assertTrue(d.isShowing());
        type(offset, R.id.et_time, "12");
        click(d.getWindow().getDecorView(), R.id.btn_save);
        assertFalse(d.isShowing());
        assertEquals("12", SPUtils.getInstance().getString("50MI"));
    }
}
