/*
 * Opens the vital-capacity single test, taps the header title to open the client-id dialog and
 * picks the third id. It then checks that Machine, the project's controller map and the serial
 * traffic all follow the chosen device.
 */
package com.mirefen.sport.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.frgment.MultiSupport;
import com.mirefen.sport.frgment.SingleTestFragment;
import com.mirefen.sport.project.ProjectUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Title tap on the single test picks the device id; the test then talks to that device. */
public class SelectSingleTestClientIDDialogTest extends MultiSupport {
    @Test
    public void chosenIdTakesOverTheTest() throws Exception {
        HomeActivity home = start("肺活量", 5, 1, 1);
        home.showFragmentById(R.id.home_button_single_test);
        run(800);
        SingleTestFragment single = (SingleTestFragment) home.getCurrentFragment();
        single.getHeadlayout().getTvTitle().performClick();
        run(200);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SelectSingleTestClientIDDialog);
        RecyclerView ids = d.findViewById(R.id.recyclerView);
        // Adapter position 2 is the third row, which the assertions below expect to be id 3.
        ids.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rb_id).performClick();
        run(100);
        assertEquals(3, Machine.getInstance().singleTestClientId);
        // The controller map is looked up by device id, so the chosen id must have an entry.
        assertTrue(ProjectUtil.getControler().containsKey(3));
        mark();
        run(3500);
        // power polls now go to device 3
        assertTrue(sent(), sent().contains("55 04 00 03 04 F4 AA"));
        // The frame for device 1 must be absent, which shows that polling moved to device 3 rather
        // than being added alongside.
        assertTrue(!sent().contains("55 04 00 01 04 F6 AA"));
    }
}
