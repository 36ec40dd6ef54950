/*
 * Formats scores with PrintUtil and sends the text through the static BluetoothPrinterUtils
 * helpers. Construction runs init, which checks for the default adapter and switches it on if it
 * is off, then initialises the helper and asks for location permissions. If no adapter exists or
 * enabling fails, a toast is shown and the helper is not initialised, yet print calls still go to
 * it.
 */
package com.mirefen.sport.print;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.BluetoothPrinterUtils;
import com.mirefen.sport.utils.PrintUtil;

import common.lib.utils.RxPermissionsUtil;

import java.util.HashMap;
import java.util.List;

public class BluetoothPrinter implements Iprint{
    private BluetoothAdapter mBluetoothAdapter;
    public BluetoothPrinter(Context context){
        init(context);
    }
    @Override
    public void init(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtils.showShort(R.string.not_found_bth_adapter);
            return ;
        }
        // enable() is tried only when the adapter is off; a false result from it counts as
        // failure.
        if (!mBluetoothAdapter.isEnabled()&&!mBluetoothAdapter.enable()){
            ToastUtils.showShort(R.string.open_bth_failed);
            return;
        }
        BluetoothPrinterUtils.init();
        // The current activity is cast to FragmentActivity, so init must run while such an
        // activity is current or the cast fails.
        RxPermissionsUtil.requestPermissions((FragmentActivity) MyApplication.getCurrActivity(),Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void print(List<Student> students, List<Score> res) {
        HashMap<String, String> map = new HashMap<>();
        // Maps student number to name for PrintUtil; when two students share a number, the later
        // name wins.
        for (int i = 0, j = students.size(); i < j; i++)
            map.put(students.get(i).getStuNum(), students.get(i).getName());

        BluetoothPrinterUtils.printString(PrintUtil.getPrintStr(res, map));
    }

    @Override
    public void print(Student student, Score res) {
        // The single-score overload passes the name directly instead of building a map.
        String v = PrintUtil.getPrintStr(res, student.getName());
        BluetoothPrinterUtils.printString(v);
    }

    @Override
    public void print(String str) {
        BluetoothPrinterUtils.printString(str);
    }

    @Override
    public void stop() {
        BluetoothPrinterUtils.close();
    }
}
