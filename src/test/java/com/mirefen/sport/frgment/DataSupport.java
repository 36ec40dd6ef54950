package com.mirefen.sport.frgment;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;

/** Data-manager and query screens: opening them, tiles, dialogs, the USB picker and Excel files. */
public abstract class DataSupport extends AppTest {
    protected HomeActivity home;

    /** Starts the app and opens the screen of a home tile; returns its fragment. */
    protected BaseFragment open(int id) throws Exception {
        home = startApp();
        home.showFragmentById(id);
        idle(300);
        return (BaseFragment) home.getCurrentFragment();
    }

    protected DataManagerFragment openDataManager() throws Exception {
        return (DataManagerFragment) open(R.id.home_button_data_manager);
    }

    /** Clicks a tile of the current screen by its label resource (scrolling the tiles to it). */
    protected void tile(int label) throws Exception {
        View root = home.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView rv = home.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        for (int end = 0; end < 2 && find(root, home.getString(label)) == null; end++) {
            rv.scrollToPosition(end == 0 ? rv.getAdapter().getItemCount() - 1 : 0);
            idle(50);
        }
        click(root, home.getString(label));
    }

    /** Clicks a view and lets the main looper run (ButterKnife takes one click per frame). */
    protected static void press(View v) throws Exception {
        v.performClick();
        idle(50);
    }

    /** Presses the confirm button of the confirm dialog on top. */
    protected static void confirm() throws Exception {
        dialog().findViewById(R.id.button_confirm).performClick();
        idle(100);
    }

    /** Walks the USB picker through the given names; a name ending in '/' picks that folder. */
    protected void pickUsb(String... names) throws Exception {
        DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("UsbDialogFrament");
        assertNotNull("USB picker shown", f);
        AlertDialog d = (AlertDialog) f.getDialog();
        ListView list = findList(d.getWindow().getDecorView());
        for (String name : names) {
            int pos = -1;
            for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) pos = i;
            if (pos < 0) throw new AssertionError(name + " not listed");
            list.performItemClick(null, pos, pos);
            idle(50);
        }
        if (names[names.length - 1].endsWith("/")) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Writes an .xls or .xlsx (by the name) with one sheet of the given rows. */
    protected static File excel(File file, String[]... rows) throws Exception {
        try (Workbook wb = file.getName().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
             FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = wb.createSheet("Sheet1");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) if (rows[r][c] != null) row.createCell(c).setCellValue(rows[r][c]);
            }
            wb.write(out);
        }
        return file;
    }

    /** Selects the spinner entry whose text is text, as a user pick would. */
    static void select(android.widget.Spinner sp, String text) throws Exception {
        for (int i = 0; i < sp.getCount(); i++) {
            if (text.equals(String.valueOf(sp.getItemAtPosition(i)))) {
                sp.setSelection(i);
                idle(100);
                return;
            }
        }
        throw new AssertionError(text + " not in spinner");
    }
}
