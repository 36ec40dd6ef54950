package com.mirefen.sport.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.blankj.utilcode.util.Utils;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.MyDbProperty;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.MappingType;
import com.mirefen.sport.db.entities.CustomForEvaluation;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.excel.common.CheckDataMethodAnnotation;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;
import com.mirefen.sport.excel.common.ICustomDeal;
import com.mirefen.sport.excel.common.ProgressListener;
import com.mirefen.sport.excel.common.RxExcelMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.greenrobot.greendao.Property;

/**
 * 关于excel 表格导入导出的工具方法
 */
public final class ExcelUtils {
    /**
     * Log tag used by the grade-level export, the score import and the grading import.
     */
    private static final String TAG = ExcelUtils.class.getSimpleName();

    /**
     * Holds only static methods, so the private constructor keeps the class from being
     * instantiated.
     */
    private ExcelUtils() {
    }

    /**
     * Builds one instance of cla per existing data row of the first sheet and hands the whole list
     * to customDeal on the worker thread. objFile may be a UsbFile, a File or an InputStream; any
     * other type ends in onError. Header titles are matched to cla's cnNames, and each non-empty
     * cell is assigned to its field as a String. An optional annotated check method on cla can
     * reject a row or only warn about it. The listener gets only progress text and a final
     * onSuccess() or onFailed(message); the parsed objects reach the caller solely through
     * customDeal.
     */
    public static void importObjFromExcel(Class cla, Object objFile, ProgressListener progressListener, final ICustomDeal customDeal) {
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) throws Exception {
                InputStream is = null;
                try {
                    // A caller-supplied InputStream is used directly, so it is also closed by the
                    // finally block at the end of this method.
                    if (objFile instanceof UsbFile) {
                        is = new UsbFileInputStream((UsbFile) objFile);
                        emitter.onNext(new RxExcelMsg(2, String.format(Utils.getApp().getString(R.string.msg_loading_file), ((UsbFile) objFile).getName())));
                    } else if (objFile instanceof File) {
                        is = new FileInputStream((File) objFile);
                        emitter.onNext(new RxExcelMsg(2, String.format(Utils.getApp().getString(R.string.msg_loading_file), ((File) objFile).getName())));
                    } else if (objFile instanceof InputStream) {
                        is = (InputStream) objFile;
                        emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_loading)));
                    } else {
                        // Returning here still runs the finally block, which does nothing because
                        // no stream was opened.
                        emitter.onError(new UnknownError(Utils.getApp().getString(R.string.not_support_file_or_stream)));
                        return;
                    }
                    // WorkbookFactory detects the format from the stream content, so both .xls and
                    // .xlsx files are accepted; content that is not a workbook throws and reaches
                    // onError through the catch below.
                    Workbook wb = WorkbookFactory.create(is);
                    emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_parser_data)));
                    //获取第1张表格
                    Sheet sheet = wb.getSheetAt(0);
                    //获取excel的所有标题
                    //注意map的相同key的问题，标题名字要唯一
                    SparseArray<String> titleMap = new SparseArray<>();
                    // Header titles are keyed by their column index, so blank cells skipped by
                    // the row iterator leave gaps rather than shifting later titles. getRow(0)
                    // returning null, for a sheet with no first row, throws and is reported
                    // through onError.
                    for (Cell cell : sheet.getRow(0)) {
                        if (cell == null) {
                            break;
                        }
                        // Forcing the header cell to string type lets numeric header cells be
                        // compared as text, and trim makes a title with stray spaces still equal
                        // its cnName.
                        cell.setCellType(CellType.STRING);
                        String ends = cell.getStringCellValue().trim();
                        titleMap.put(cell.getColumnIndex(), ends);
                    }
                    //得到所有行的数据
                    ArrayList<SparseArray<String>> mapList = new ArrayList<>();
                    // Counts only the header cells that exist; the loops below use keyAt, so gaps
                    // in the column indexes do no harm.
                    int len = titleMap.size();
                    String msgFm = Utils.getApp().getString(R.string.msg_parsering_data);
                    // getLastRowNum is the zero-based index of the last row, so a header plus 50
                    // data rows reports 50.
                    emitter.onNext(new RxExcelMsg(2, String.format(msgFm, String.valueOf(sheet.getLastRowNum()))));
                    // Timestamp of the last progress message; it is shared by the parsing and the
                    // object-building loops so that each sends at most one message per second.
                    long completeIndex = SystemClock.elapsedRealtime();
                    // Starting at 1 skips the header row, and <= is needed because getLastRowNum
                    // is inclusive.
                    for (int row = 1; row <= sheet.getLastRowNum(); row++) {
                        if (SystemClock.elapsedRealtime() - completeIndex >= 1000) {
                            completeIndex = SystemClock.elapsedRealtime();
                            emitter.onNext(new RxExcelMsg(2,
                                    String.format(msgFm, row + "/" + sheet.getLastRowNum())));
                        }
                        SparseArray<String> map = new SparseArray<>();
                        // getRow returns null for rows that were never written; those rows are
                        // skipped, not added as empty maps. A row that exists but has only blank
                        // cells is still added, and later yields an object with no fields set.
                        Row r = sheet.getRow(row);
                        if (r != null) {
                            // Only the columns that have a header title are read. Cells beyond the
                            // header are ignored.
                            for (int i = 0; i < len; i++) {
                                Cell cell = r.getCell(titleMap.keyAt(i));
                                if (cell != null) {
                                    cell.setCellType(CellType.STRING);
                                    String content = cell.getStringCellValue().trim();
                                    map.put(titleMap.keyAt(i), content);
                                }
                            }
                            mapList.add(map);
                        }
                    }
                    //获取this所有的中文字段
                    HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                    //将label的值跟hashMap的值对应起来
                    SparseArray<Field> fieldReflectSparseArray = new SparseArray<>();
                    for (int i = 0; i < titleMap.size(); i++) {
                        for (Field field : fieldAndCnNameMap.keySet()) {
                            String values = fieldAndCnNameMap.get(field);
                            if (values.equals(titleMap.valueAt(i))) {
                                // When two header columns carry the same title, both columns map
                                // to the same field; the loop below visits keys in ascending
                                // order, so the rightmost column's value is set last and wins.
                                fieldReflectSparseArray.put(titleMap.keyAt(i), field);
                            }
                        }
                    }
                    //判断当前的table表格与实体字段是否有匹配项
                    if (fieldReflectSparseArray.size() == 0) {
                        emitter.onError(new UnknownError(Utils.getApp().getString(R.string.msg_not_match_obj)));
                        return;
                    }
                    //获取自定义处理数据的方法
                    Method method = getDealDataMethod(cla);
                    //通过反射的方式给属性赋值
                    msgFm = MyApplication.getContext().getString(R.string.msg_generating_obj);
                    emitter.onNext(new RxExcelMsg(2, String.format(msgFm, mapList.size())));
                    List list = new ArrayList<>();
                    String dealMessage = MyApplication.getContext().getString(R.string.msg_generating_obj2);
                    String errStr = null;
                    for (int j = 0; j < mapList.size(); j++) {
                        if (SystemClock.elapsedRealtime() - completeIndex >= 1000) {
                            completeIndex = SystemClock.elapsedRealtime();
                            emitter.onNext(new RxExcelMsg(2, String.format(dealMessage, j, mapList.size())));
                        }
                        // Requires an accessible no-argument constructor on cla; if instantiation
                        // fails, the exception goes to the catch and the whole import fails.
                        Object obj = cla.newInstance();
                        SparseArray<String> strMap = mapList.get(j);
                        for (int i = 0; i < fieldReflectSparseArray.size(); i++) {
                            int key = fieldReflectSparseArray.keyAt(i);
                            String value = strMap.get(key);
                            // Empty or missing cells are skipped rather than set to "", so such
                            // fields keep whatever value the constructor gave them.
                            if (TextUtils.isEmpty(value)) {
                                continue;
                            }
                            // The value is always a String, so every matched field must be
                            // declared as String; any other type throws IllegalArgumentException
                            // and aborts the import through onError.
                            fieldReflectSparseArray.get(key).set(obj, value);
                        }
                        //通过自定义方法进行对数据的处理
                        if (method != null) {
                            // The check method is called with no arguments after all fields are
                            // set, and its result is unboxed to int, so it must return an int or
                            // Integer.
                            int res = (int) method.invoke(obj);
                            // Each known code sends its own message with j + 2 as the row number:
                            // the zero-based list index plus one for the header and one for
                            // one-based counting, so j = 0 reports row 2. Rows that getRow
                            // returned null for are not in mapList and are not counted. Unknown
                            // codes send nothing.
                            switch (res) {
                                case -1:
                                    errStr = MyApplication.getContext().getString(R.string.row_data_incomplete_id_is_empty);
                                    errStr = String.format(errStr, j + 2);
                                    emitter.onNext(new RxExcelMsg(2, errStr));
                                    break;
                                case -2:
                                    errStr = MyApplication.getContext().getString(R.string.row_data_incomplete_name_is_empty);
                                    errStr = String.format(errStr, j + 2);
                                    emitter.onNext(new RxExcelMsg(2, errStr));
                                    break;
                                case -3:
                                    errStr = MyApplication.getContext().getString(R.string.row_data_incomplete_sex_is_empty);
                                    errStr = String.format(errStr, j + 2);
                                    emitter.onNext(new RxExcelMsg(2, errStr));
                                    break;
                                case 1:
                                    errStr = MyApplication.getContext().getString(R.string.row_data_incomplete_class_is_empty);
                                    errStr = String.format(errStr, j + 2);
                                    emitter.onNext(new RxExcelMsg(2, errStr));
                                    break;
                                case 2:
                                    errStr = MyApplication.getContext().getString(R.string.row_data_incomplete_grade_is_empty);
                                    errStr = String.format(errStr, j + 2);
                                    emitter.onNext(new RxExcelMsg(2, errStr));
                                    break;
                                case 3:
                                    errStr = MyApplication.getContext().getString(R.string.row_data_incomplete_class_and_grade_is_empty);
                                    errStr = String.format(errStr, j + 2);
                                    emitter.onNext(new RxExcelMsg(2, errStr));
                                    break;
                            }
                            //非负的返回值仍然保留该数据
                            if (res >= 0) {
                                list.add(obj);
                            }
                        } else {
                            list.add(obj);
                        }
                    }
                    // An empty result fails the import, and only the most recent warning is
                    // appended; for example, if rows 2 and 5 both lacked an id, the message names
                    // row 5.
                    if (list.size() == 0) {
                        String msg;
                        if (errStr == null)
                            msg = MyApplication.getContext().getString(R.string.data_incomplete_import_failed);
                        else
                            msg = MyApplication.getContext().getString(R.string.data_incomplete_import_failed) + errStr;
                        emitter.onError(new UnknownError(msg));
                    } else {
                        // customDeal runs synchronously on the io thread before onComplete, so an
                        // exception thrown inside it reaches the catch and becomes onFailed
                        // instead of onSuccess.
                        if (customDeal != null) {
                            emitter.onNext(new RxExcelMsg(2, String.format(MyApplication.getContext().getString(R.string.deal_data_sum), list.size())));
                            customDeal.customDealDataOnSubThread(list);
                            emitter.onNext(new RxExcelMsg(2, MyApplication.getContext().getString(R.string.deal_data_finish)));
                        }
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    // Close errors are ignored so that they cannot replace the outcome already
                    // emitted.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    // The Disposable is not stored, so nothing in this method can cancel the work
                    // once subscription has started.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg rxMsg) {
                        if (progressListener != null) {
                            // Type 2 is progress text, and type 4 would deliver a list to
                            // onSuccess(List); other types are ignored.
                            switch (rxMsg.type) {
                                case 2:
                                    progressListener.onProgress(rxMsg.msg);
                                    break;
                                case 4:
                                    progressListener.onSuccess((List) rxMsg.object);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getMessage() may be null, so listeners should not assume the text passed
                        // to onFailed is present.
                        e.printStackTrace();
                        if (progressListener != null) progressListener.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        // onSuccess() carries no data here; the imported objects were already
                        // passed to customDeal.
                        System.gc();
                        if (progressListener != null) progressListener.onSuccess();
                    }
                });


    }

    /**
     * 导出excel
     *
     * @param savePath       excel文件保存的路径
     * @param sheetName      该excel的工作表sheet
     * @param title          excel的标题
     * @param list           数据
     * @param progressListen 进度监听
     */
    public static void exportExcel(final String savePath, final String sheetName, final String[] title,
                                   final List list, final ProgressListener progressListen) {
        // Writes title into row 0 and one row per list element below it, in a single sheet saved
        // as savePath + sheetName + ".xls". The fields come from the class of list.get(0), so
        // every element must be that class or a subclass, and an empty list makes get(0) throw,
        // which Observable.create turns into onError. A column is filled only when its title
        // equals a field's cnName.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                //将标题名称与title对应起来
                HSSFRow row;
                HSSFCell cell;
                //通过apache poi创建一个excel
                HSSFWorkbook wb = new HSSFWorkbook();
                //创建一个工作表sheet
                HSSFSheet sheet = wb.createSheet(sheetName);
                //创建第一行，也就是标题很
                row = sheet.createRow(0);
                //设置第一行的标题值
                for (int i = 0; i < title.length; i++) {
                    // A header cell is written for every title, including titles that match no
                    // field; such columns stay empty below the header.
                    cell = row.createCell(i);
                    cell.setCellValue(title[i]);
                }
                //获取this所有的中文字段
                Class cla = list.get(0).getClass();
                HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                //将label的值跟field值匹配,反射对值
                SparseArray<Field> fieldReflectSparseArray = new SparseArray<>();
                for (int i = 0; i < title.length; i++) {
                    for (Field field : fieldAndCnNameMap.keySet()) {
                        String sc = fieldAndCnNameMap.get(field);
                        if (sc.equals(title[i])) {
                            // If two fields share a cnName, whichever comes later in the HashMap
                            // iteration overwrites the column, and HashMap iteration order is not
                            // defined.
                            fieldReflectSparseArray.put(i, field);
                        }
                    }
                }
                //遍历集合数据，产生数据行
                for (int i = 0; i < list.size(); i++) {
                    // Data rows start at 1 because row 0 holds the titles.
                    row = sheet.createRow(i + 1);
                    Object obj = list.get(i);
                    try {
                        for (int j = 0; j < fieldReflectSparseArray.size(); j++) {
                            int key = fieldReflectSparseArray.keyAt(j);
                            // The cast requires String fields; a ClassCastException is not caught
                            // by the IllegalAccessException handler below, so it ends the whole
                            // export through onError.
                            String cellValue = (String) fieldReflectSparseArray.get(key).get(obj);
                            // Null or empty values create no cell, so the spreadsheet shows a
                            // blank rather than an empty string.
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            cell = row.createCell(key);
                            cell.setCellValue(cellValue);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        // A failed read only skips the rest of that row; it is reported as a type
                        // 3 message and the remaining rows are still written.
                        emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                    }
                }
                // No separator is inserted, so savePath must end with one; for example
                // "/sdcard/out/" and "students" give /sdcard/out/students.xls.
                String path = savePath + sheetName + ".xls";
                FileOutputStream out = null;
                try {
                    final File fileStudent = new File(path);
                    // An existing file of the same name is deleted first, so each export replaces
                    // the previous one.
                    if (fileStudent.exists()) {
                        fileStudent.delete();
                    }
                    out = new FileOutputStream(fileStudent);
                    wb.write(out);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Write failures are reported through onError, so the listener is not told
                    // that the export succeeded.
                    emitter.onError(e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    if (wb != null) {
                        try {
                            wb.close();
                        } catch (IOException e) {
                        }
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg msg) {
                        // Only type 3 messages are forwarded here; success is signalled by
                        // onSuccess() without a path.
                        if (progressListen != null) {
                            switch (msg.type) {
                                case 3:
                                    progressListen.onProgress(msg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListen != null) progressListen.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                        if (progressListen != null) progressListen.onSuccess();
                    }
                });

    }


    /**
     * 导出成绩
     *
     * @param savePath       excel文件保存的路径
     * @param sheetName      该excel的工作表sheet
     * @param title          excel的标题
     * @param list           数据
     * @param progressListen 进度监听
     */
    public static void exportStudentScoreToExcel(final String savePath, final String sheetName, final String[] title, final List<Student> list, final ProgressListener progressListen) {
        // Exports students with their single attached Score into one sheet, placing values by
        // matching title to the cnNames of Student and then of Score. Score values are reformatted
        // according to Machine's deviceType: height and weight results are split and reordered,
        // eyesight results likewise, and minute-second results are reduced to min.sec. For the
        // eyesight device a second block of rows repeats every student with a fixed "串镜" label and
        // the res2 result. The file is named after Machine's projectName plus a timestamp, and its
        // path is delivered through onSuccess(path).
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                // Timestamp for throttling progress to one message per second; it is shared by
                // both row passes.
                long startTime = SystemClock.elapsedRealtime();
                //将标题名称与title对应起来
                HSSFRow row;
                HSSFCell cell;
                //通过apache poi创建一个excel
                HSSFWorkbook wb = new HSSFWorkbook();
                //创建一个工作表sheet
                HSSFSheet sheet = wb.createSheet(sheetName);
                //创建第一行，也就是标题很
                row = sheet.createRow(0);
                //设置第一行的标题值
                if (Machine.getInstance().deviceType != Constant.DeviceType.EyesightCheckPro) {
                    for (int i = 0; i < title.length; i++) {
                        cell = row.createCell(i);
                        cell.setCellValue(title[i]);
                    }
                } else {
                    for (int i = 0; i < title.length; i++) {
                        cell = row.createCell(i);
                        switch (title[i]) {
                            case "第二次成绩":
                                cell.setCellValue("串镜");
                                break;
                            default:
                                cell.setCellValue(title[i]);
                        }
                    }
                }
                //获取this所有的中文字段（学生）
                Class cla = Student.class;
                HashMap<Field, String> studentFieldAndCnNameMap = getFieldAndCnNameMap(cla);
                //将label的值跟field值匹配,反射对值（学生）
                SparseArray<Field> studentFieldSparseArray = new SparseArray<>();
                Set<String> stuList = new HashSet<>();//暂时记下来已经赋值的，用于后面去除成绩与其相同的字段
                for (int i = 0; i < title.length; i++) {
                    for (Field field : studentFieldAndCnNameMap.keySet()) {
                        String sc = studentFieldAndCnNameMap.get(field);
                        if (sc.equals(title[i])) {
                            studentFieldSparseArray.put(i, field);
                            stuList.add(title[i]);
                        }
                    }
                }

                // Read once before the loop; Machine.getInstance().project and its unit must be
                // non-null, or the export ends in onError.
                boolean convertMinDotSecScoreFlag = Machine.getInstance().project.unit.equals("分.秒");
                //获取this所有的中文字段（成绩）
                cla = Score.class;
                HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                //将label的值跟field值匹配,反射对值(成绩)
                SparseArray<Field> fieldReflectSparseArray = new SparseArray<>();
                for (int i = 0; i < title.length; i++) {
                    for (Field field : fieldAndCnNameMap.keySet()) {
                        String sc = fieldAndCnNameMap.get(field);
                        if (sc.equals(title[i])) {
                            // Because of this check, a title that both Student and Score annotate
                            // is filled from Student only, never overwritten by Score.
                            if (!stuList.contains(title[i]))
                                fieldReflectSparseArray.put(i, field);
                        }
                    }
                }
                //遍历集合数据，产生数据行
                for (int i = 0; i < list.size(); i++) {
                    if (SystemClock.elapsedRealtime() - startTime > 1000) {
                        emitter.onNext(new RxExcelMsg(3, String.format(MyApplication.getContext().getString(R.string.deal_progress), i, list.size())));
                        startTime = SystemClock.elapsedRealtime();
                    }
                    row = sheet.createRow(i + 1);
                    Object objStu = list.get(i);
                    // getScore() may be null; the student columns are still written, and the score
                    // columns stay blank for that row.
                    Object objScore = list.get(i).getScore();
                    try {
                        for (int j = 0; j < studentFieldSparseArray.size(); j++) {
                            int key = studentFieldSparseArray.keyAt(j);
                            String cellValue = (String) studentFieldSparseArray.get(key).get(objStu);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            cell = row.createCell(key);
                            cell.setCellValue(cellValue);
                        }
                        /*给成绩对象的字段赋值*/
                        if (objScore == null)
                            continue;
                        for (int j = 0; j < fieldReflectSparseArray.size(); j++) {
                            int key = fieldReflectSparseArray.keyAt(j);
                            Field field = fieldReflectSparseArray.get(key);
                            String cellValue = (String) field.get(objScore);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            // Formatting is chosen per cell from the device type, so one workbook
                            // always uses a single device's rules.
                            switch (Machine.getInstance().deviceType) {
                                case Constant.DeviceType.HeightAndWeightPro:
                                    // "res\\d{0,1}" matches "res" and "res0" through "res9", but
                                    // not "res10" or "resultScore".
                                    if (field.getName().matches("res\\d{0,1}")) {
                                        // When the helper returns exactly two parts, they are
                                        // written second part first, separated by a space;
                                        // otherwise the code falls through to the unit check and
                                        // then to the raw value.
                                        String[] heightAndWeight = StudentUtils.getHeightAndWeight(cellValue);
                                        if (heightAndWeight != null && heightAndWeight.length == 2) {
                                            cell = row.createCell(key);
                                            cell.setCellValue(heightAndWeight[1] + " " + heightAndWeight[0]);
                                            continue;
                                        }
                                    }
                                    // The unit field is replaced by the fixed text "kg cm"
                                    // whatever value is stored.
                                    if (field.getName().matches("unit")) {
                                        cell = row.createCell(key);
                                        cell.setCellValue("kg cm");
                                        continue;
                                    }
                                    cell = row.createCell(key);
                                    cell.setCellValue(cellValue);
                                    break;
                                case Constant.DeviceType.EyesightCheckPro:
                                    /*视力*/
                                    if (field.getName().matches("res\\d{0,1}")) {
                                        // As with height and weight, two parts are written in
                                        // reverse order, and any other result falls back to the
                                        // raw value below.
                                        String[] eyeArr = StudentUtils.getEyeScore(cellValue);
                                        if (eyeArr != null && eyeArr.length == 2) {
                                            cell = row.createCell(key);
                                            cell.setCellValue(eyeArr[1] + " " + eyeArr[0]);
                                            continue;
                                        }
                                    }
                                    cell = row.createCell(key);
                                    cell.setCellValue(cellValue);
                                    break;
                                default:
                                    /*将分.秒制的成绩转为 分.秒  去掉m与s*/
                                    if (convertMinDotSecScoreFlag) {
                                        if (field.getName().matches("res\\d{0,1}")) {
                                            Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(cellValue);
                                            if (matcher.find()) {
                                                String min = matcher.group(1);
                                                String sec = matcher.group(2);
                                                cell = row.createCell(key);
                                                cell.setCellValue(min + "." + sec);
                                            }
                                        } else {
                                            cell = row.createCell(key);
                                            cell.setCellValue(cellValue);
                                        }
                                    } else {
                                        cell = row.createCell(key);
                                        cell.setCellValue(cellValue);
                                    }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                    }
                }
                // The second block starts below the first, at row i + 1 + list.size(); with 30
                // students the first block fills rows 1–30 and the second fills rows 31–60.
                if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    for (int i = 0; i < list.size(); i++) {
                        if (SystemClock.elapsedRealtime() - startTime > 1000) {
                            emitter.onNext(new RxExcelMsg(3, String.format(MyApplication.getContext().getString(R.string.deal_progress), i, list.size())));
                            startTime = SystemClock.elapsedRealtime();
                        }
                        row = sheet.createRow(i + 1 + list.size());
                        Object objStu = list.get(i);
                        Object objScore = list.get(i).getScore();
                        try {
                            for (int j = 0; j < studentFieldSparseArray.size(); j++) {
                                int key = studentFieldSparseArray.keyAt(j);
                                String cellValue = (String) studentFieldSparseArray.get(key).get(objStu);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                cell = row.createCell(key);
                                cell.setCellValue(cellValue);
                            }
                            /*给成绩对象的字段赋值*/
                            if (objScore == null)
                                continue;
                            for (int j = 0; j < fieldReflectSparseArray.size(); j++) {
                                int key = fieldReflectSparseArray.keyAt(j);
                                Field field = fieldReflectSparseArray.get(key);
                                String cellValue = (String) field.get(objScore);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                // Only two score fields are written in this block: projectName
                                // becomes "串镜" in fixed column 1, and res2 goes to fixed column 2.
                                // All other score fields are skipped.
                                if (field.getName().equals("projectName")) {
                                    cell = row.createCell(1);
                                    cell.setCellValue("串镜");
                                    continue;
                                }
                                if (field.getName().equals("res2")) {//处理成绩
                                    String[] eyeArr = StudentUtils.getEyeScore(cellValue);
                                    if (eyeArr != null && eyeArr.length == 2) {
                                        cell = row.createCell(2);
                                        cell.setCellValue(eyeArr[1] + " " + eyeArr[0]);
                                        continue;
                                    }
                                }
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                        }
                    }
                }

                // "sss" pads seconds to three digits, so 14:05:07 is formatted as "..._14_05007".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mmsss");
                String path = Machine.getInstance().projectName + "_" + sdf.format(new Date());
                path = savePath + path + ".xls";
                FileOutputStream out = null;
                try {
                    File fileStudent = new File(path);
                    // mkdirs creates any missing parent folders together with a directory at the
                    // file path itself; the delete that follows removes that empty directory so
                    // FileOutputStream can create the file.
                    if (!fileStudent.exists()) {
                        fileStudent.mkdirs();
                    }
                    if (fileStudent.exists()) {
                        fileStudent.delete();
                    }
                    emitter.onNext(new RxExcelMsg(3,
                            String.format(MyApplication.getContext().getString(R.string.generating_files), path)));
                    out = new FileOutputStream(fileStudent);
                    wb.write(out);
                    out.flush();
                    // Type 4 carries the written path, which the observer passes to
                    // onSuccess(String) before onComplete calls onSuccess().
                    emitter.onNext(new RxExcelMsg(4, path));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure is sent only as a type 3 progress message, and the stream
                    // still completes normally.
                    emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    if (wb != null) {
                        try {
                            wb.close();
                        } catch (IOException e) {
                        }
                    }
                }
                emitter.onComplete();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg msg) {
                        if (progressListen != null) {
                            switch (msg.type) {
                                case 3:
                                    progressListen.onProgress(msg.msg);
                                    break;
                                case 4:
                                    // After a successful write the listener receives
                                    // onSuccess(path) and then, from onComplete, onSuccess() as
                                    // well.
                                    progressListen.onSuccess(msg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListen != null) progressListen.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                        if (progressListen != null) progressListen.onSuccess();
                    }
                });

    }


    /**
     * 导出成绩
     * 增加了学生父表的字段
     *
     * @param savePath       excel文件保存的路径
     * @param propertySet     数据库成绩字段与学生字段的集合
     * @param students       数据
     * @param progressListen 进度监听
     */
    public static void exportStudentScoreToExcel(final String savePath,final Set<MyDbProperty> propertySet, final List<Student> students, final ProgressListener progressListen) {
        // Exports students and scores with columns taken from propertySet instead of a title
        // array. Each MyDbProperty supplies its header text (cnName), the reflected field and a
        // tag that says whether the field belongs to Student or to Score. After sorting, column j
        // is the j-th property, so the layout depends entirely on that order. Depending on
        // Machine's platform and deviceType, extra derived columns are appended after the property
        // columns.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mmsss");
                String sheetName = "student";
                // The set is copied into a list so it can be sorted and indexed; the caller's set
                // is not modified.
                List<MyDbProperty> list = new ArrayList<>();
                list.addAll(propertySet);
                Collections.sort(list);//根据属性注解上的索引值进行排序，需要在注解上指定索引值才能首个自定义自己的顺序
                long startTime = SystemClock.elapsedRealtime();
                //将标题名称与title对应起来
                HSSFRow row;
                HSSFCell cell;
                //通过apache poi创建一个excel
                HSSFWorkbook wb = new HSSFWorkbook();
                //创建一个工作表sheet
                HSSFSheet sheet = wb.createSheet(sheetName);
                //创建第一行，也就是标题很
                row = sheet.createRow(0);
                //设置第一行的标题值
                if (Machine.getInstance().deviceType != Constant.DeviceType.EyesightCheckPro) {
                    for (int i = 0; i < list.size(); i++) {
                        cell = row.createCell(i);
                        cell.setCellValue(list.get(i).cnName);
                    }
                    /*判断平台，是该平台的话加两列(身高、体重)*/
                    if (Machine.getInstance().platform.equals("上海金教")) {
                        int index = list.size();
                        cell = row.createCell(index);
                        cell.setCellValue("身高");
                        index++;
                        cell = row.createCell(index);
                        cell.setCellValue("体重");
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        cell = row.createCell(i);
                        switch (list.get(i).cnName) {
                            case "第二次成绩":
                                cell.setCellValue("串镜");
                                break;
                            default:
                                cell.setCellValue(list.get(i).cnName);
                        }
                    }
                    // Six extra headers follow the property columns, at list.size() through
                    // list.size() + 5; they are filled only by the eyesight branch below.
                    int index = list.size();//新加多个字段
                    cell = row.createCell(index);
                    cell.setCellValue("左眼裸眼视力");
                    cell = row.createCell(index + 1);
                    cell.setCellValue("右眼裸眼视力");
                    cell = row.createCell(index + 2);
                    cell.setCellValue("左眼串镜");
                    cell = row.createCell(index + 3);
                    cell.setCellValue("右眼串镜");
                    cell = row.createCell(index + 4);
                    cell.setCellValue("左眼屈光不正");
                    cell = row.createCell(index + 5);
                    cell.setCellValue("右眼屈光不正");
                }

                boolean convertMinDotSecScoreFlag = Machine.getInstance().project.unit.equals("分.秒");
                //遍历集合数据，产生数据行
                for (int i = 0; i < students.size(); i++) {
                    if (SystemClock.elapsedRealtime() - startTime > 1000) {
                        emitter.onNext(new RxExcelMsg(3, String.format(MyApplication.getContext().getString(R.string.deal_progress), i, students.size())));
                        startTime = SystemClock.elapsedRealtime();
                    }
                    row = sheet.createRow(i + 1);
                    Object objStu = students.get(i);
                    Object objScore = students.get(i).getScore();
                    try {
                        for (int j = 0; j < list.size(); j++) {
                            MyDbProperty property = list.get(j);
                            // The tag is compared with the simple class name that
                            // initAndGetReflectProperties stores, so properties built elsewhere
                            // need the same tag to be read from the Student object.
                            if (property.tag.equals(Student.class.getSimpleName())) {
                                String cellValue = (String) property.field.get(objStu);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                row.createCell(j).setCellValue(cellValue);
                                continue;
                            }
                            /*给成绩对象的字段赋值*/
                            if (objScore == null)
                                continue;
                            String cellValue = (String) property.field.get(objScore);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            switch (Machine.getInstance().deviceType) {
                                case Constant.DeviceType.HeightAndWeightPro:
                                    if (property.field.getName().matches("res\\d{0,1}")) {
                                        String[] heightAndWeight = StudentUtils.getHeightAndWeight(cellValue);
                                        if (heightAndWeight != null && heightAndWeight.length == 2) {
                                            if (Machine.getInstance().platform.equals("上海金教")) {
                                                // On this platform the two parts are also written
                                                // separately to the appended height and weight
                                                // columns.
                                                row.createCell(j).setCellValue(heightAndWeight[1] + " " + heightAndWeight[0]);
                                                // Part [0] goes under the first appended header and
                                                // part [1] under the second, while column j shows
                                                // them in the reverse order.
                                                row.createCell(list.size()).setCellValue(heightAndWeight[0]);
                                                row.createCell(list.size() + 1).setCellValue(heightAndWeight[1]);
                                                continue;
                                            } else {
                                                row.createCell(j).setCellValue(heightAndWeight[1] + " " + heightAndWeight[0]);
                                                continue;
                                            }
                                        }
                                    }
                                    // As in the title-based export, the unit column is replaced by
                                    // the fixed "kg cm" text.
                                    if (property.field.getName().matches("unit")) {
                                        row.createCell(j).setCellValue("kg cm");
                                        continue;
                                    }
                                    row.createCell(j).setCellValue(cellValue);
                                    break;
                                case Constant.DeviceType.EyesightCheckPro:
                                    /*视力*/
                                    if (property.field.getName().matches("res\\d{0,1}")) {
                                        String[] eyeArr = StudentUtils.getEyeScore(cellValue);
                                        if (eyeArr != null && eyeArr.length == 2) {
                                            row.createCell(j).setCellValue(eyeArr[1] + " " + eyeArr[0]);
                                        } else {
                                            row.createCell(j).setCellValue(cellValue);
                                        }
                                        //在新加的列中拆分左右眼数据
                                        int index = list.size();
                                        // Columns 2 and 3 are fixed positions in the sorted
                                        // property list, so the extra columns are filled only if
                                        // result fields sort into exactly those places. Column 2's
                                        // two parts fill the first two extra columns; column 3
                                        // fills the next four.
                                        if (j == 2) {
                                            if (eyeArr != null && eyeArr.length == 2) {
                                                row.createCell(index).setCellValue(eyeArr[0]);
                                                row.createCell(index + 1).setCellValue(eyeArr[1]);
                                            }
                                        } else if (j == 3) {
                                            if (cellValue.contains(" ")) {
                                                // A value containing a space is split on spaces, and
                                                // its first two tokens go to the third and fourth
                                                // extra columns; a value without a space gets the
                                                // literal "9" in both.
                                                String[] strings = cellValue.split(" ");
                                                row.createCell(index + 2).setCellValue(strings[0]);
                                                row.createCell(index + 3).setCellValue(strings[1]);
                                            } else {
                                                row.createCell(index + 2).setCellValue("9");
                                                row.createCell(index + 3).setCellValue("9");
                                            }
                                            // When column 3 is processed, the last two extra
                                            // columns always receive the literal "9".
                                            row.createCell(index + 4).setCellValue("9");
                                            row.createCell(index + 5).setCellValue("9");
                                        }
                                        continue;
                                    }
                                    row.createCell(j).setCellValue(cellValue);
                                    break;
                                default:
                                    /*将分.秒制的成绩转为 分.秒  去掉m与s*/
                                    if (convertMinDotSecScoreFlag) {
                                        if (property.field.getName().matches("res\\d{0,1}")) {
                                            Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(cellValue);
                                            if (matcher.find()) {
                                                String min = matcher.group(1);
                                                String sec = matcher.group(2);
                                                cell = row.createCell(j);
                                                cell.setCellValue(min + "." + sec);
                                            }
                                        } else {
                                            cell = row.createCell(j);
                                            cell.setCellValue(cellValue);
                                        }
                                    } else {
                                        cell = row.createCell(j);
                                        cell.setCellValue(cellValue);
                                    }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                    }
                }
                // Uses the same projectName-plus-timestamp name and directory handling as the
                // title-based export.
                String path = Machine.getInstance().projectName + "_" + sdf.format(new Date());
                path = savePath + path + ".xls";
                FileOutputStream out = null;
                try {
                    File fileStudent = new File(path);
                    if (!fileStudent.exists()) {
                        fileStudent.mkdirs();
                    }
                    if (fileStudent.exists()) {
                        fileStudent.delete();
                    }
                    emitter.onNext(new RxExcelMsg(3,
                            String.format(MyApplication.getContext().getString(R.string.generating_files), path)));
                    out = new FileOutputStream(fileStudent);
                    wb.write(out);
                    out.flush();
                    emitter.onNext(new RxExcelMsg(4, path));
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    if (wb != null) {
                        try {
                            wb.close();
                        } catch (IOException e) {
                        }
                    }
                }
                emitter.onComplete();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg msg) {
                        if (progressListen != null) {
                            switch (msg.type) {
                                case 3:
                                    progressListen.onProgress(msg.msg);
                                    break;
                                case 4:
                                    progressListen.onSuccess(msg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListen != null) progressListen.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                        if (progressListen != null) progressListen.onSuccess();
                    }
                });

    }






/*
 * 成绩导出老版本（新增字段功能前）
 * */
    /**
     * 导出成绩
     *
     * @param savePath       excel文件保存的路径
     * @param sheetName      该excel的工作表sheet
     * @param title          excel的标题
     * @param list           数据
     * @param progressListen 进度监听
     */
    public static void exportStudentScoreToExcelOldVersion(final String savePath, final String sheetName, final String[] title, final List<Student> list, final ProgressListener progressListen) {
        // Same single-sheet, title-matched layout as the title-based export, but with no eyesight
        // header rename and no second row block. When Machine's projectName is "往返跑", "折返跑" is
        // used instead, both in the projectName column and in the file name.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                long startTime = SystemClock.elapsedRealtime();
                //将标题名称与title对应起来
                HSSFRow row;
                HSSFCell cell;
                //通过apache poi创建一个excel
                HSSFWorkbook wb = new HSSFWorkbook();
                //创建一个工作表sheet
                HSSFSheet sheet = wb.createSheet(sheetName);
                //创建第一行，也就是标题很
                row = sheet.createRow(0);
                //设置第一行的标题值
                for (int i = 0; i < title.length; i++) {
                    cell = row.createCell(i);
                    cell.setCellValue(title[i]);
                }
                //获取this所有的中文字段（学生）
                Class cla = Student.class;
                HashMap<Field, String> studentFieldAndCnNameMap = getFieldAndCnNameMap(cla);
                //将label的值跟field值匹配,反射对值（学生）
                SparseArray<Field> studentFieldSparseArray = new SparseArray<>();
                Set<String> stuList = new HashSet<>();//暂时记下来已经赋值的，用于后面去除成绩与其相同的字段
                for (int i = 0; i < title.length; i++) {
                    for (Field field : studentFieldAndCnNameMap.keySet()) {
                        String sc = studentFieldAndCnNameMap.get(field);
                        if (sc.equals(title[i])) {
                            studentFieldSparseArray.put(i, field);
                            stuList.add(title[i]);
                        }
                    }
                }

                // -1 means no column holds the project name; it is replaced only when a score
                // title maps to the projectName field.
                int newProCnNameIndex = -1;
                String newProjectCnName = null;
                boolean convertMinDotSecScoreFlag = Machine.getInstance().project.unit.equals("分.秒");
                if (Machine.getInstance().projectName.equals("往返跑")) {
                    newProjectCnName = "折返跑";
                }
                //获取this所有的中文字段（成绩）
                cla = Score.class;
                HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                //将label的值跟field值匹配,反射对值(成绩)
                SparseArray<Field> fieldReflectSparseArray = new SparseArray<>();
                for (int i = 0; i < title.length; i++) {
                    for (Field field : fieldAndCnNameMap.keySet()) {
                        String sc = fieldAndCnNameMap.get(field);
                        if (sc.equals(title[i])) {
                            if (!stuList.contains(title[i])) {
                                fieldReflectSparseArray.put(i, field);
                                // Records the column of the projectName field so the loop below
                                // can overwrite it with the substitute name.
                                if (newProjectCnName != null && field.getName().equals("projectName"))
                                    newProCnNameIndex = i;
                            }
                        }
                    }
                }
                //遍历集合数据，产生数据行
                for (int i = 0; i < list.size(); i++) {
                    if (SystemClock.elapsedRealtime() - startTime > 1000) {
                        emitter.onNext(new RxExcelMsg(3, String.format(MyApplication.getContext().getString(R.string.deal_progress), i, list.size())));
                        startTime = SystemClock.elapsedRealtime();
                    }
                    row = sheet.createRow(i + 1);
                    Object objStu = list.get(i);
                    Object objScore = list.get(i).getScore();
                    try {
                        for (int j = 0; j < studentFieldSparseArray.size(); j++) {
                            int key = studentFieldSparseArray.keyAt(j);
                            String cellValue = (String) studentFieldSparseArray.get(key).get(objStu);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            cell = row.createCell(key);
                            cell.setCellValue(cellValue);
                        }
                        /*给成绩对象的字段赋值*/
                        if (objScore == null)
                            continue;
                        for (int j = 0; j < fieldReflectSparseArray.size(); j++) {
                            int key = fieldReflectSparseArray.keyAt(j);
                            // The substitute is written before the stored value is read, so the
                            // column shows it even when the stored projectName is empty.
                            if (newProjectCnName != null && newProCnNameIndex == key) {
                                cell = row.createCell(key);
                                cell.setCellValue(newProjectCnName);
                                continue;
                            }
                            Field field = fieldReflectSparseArray.get(key);
                            String cellValue = (String) field.get(objScore);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            switch (Machine.getInstance().deviceType) {
                                case Constant.DeviceType.HeightAndWeightPro:
                                    if (field.getName().matches("res\\d{0,1}")) {
                                        String[] heightAndWeight = StudentUtils.getHeightAndWeight(cellValue);
                                        if (heightAndWeight != null && heightAndWeight.length == 2) {
                                            cell = row.createCell(key);
                                            cell.setCellValue(heightAndWeight[1] + " " + heightAndWeight[0]);
                                            continue;
                                        }
                                    }
                                    if (field.getName().matches("unit")) {
                                        cell = row.createCell(key);
                                        cell.setCellValue("kg cm");
                                        continue;
                                    }
                                    cell = row.createCell(key);
                                    cell.setCellValue(cellValue);
                                    break;
                                case Constant.DeviceType.EyesightCheckPro:
                                    /*视力*/
                                    if (field.getName().matches("res\\d{0,1}")) {
                                        String[] eyeArr = StudentUtils.getEyeScore(cellValue);
                                        if (eyeArr != null && eyeArr.length == 2) {
                                            cell = row.createCell(key);
                                            cell.setCellValue(eyeArr[1] + " " + eyeArr[0]);
                                            continue;
                                        }
                                    }
                                    cell = row.createCell(key);
                                    cell.setCellValue(cellValue);
                                    break;
                                default:
                                    /*将分.秒制的成绩转为 分.秒  去掉m与s*/
                                    if (convertMinDotSecScoreFlag) {
                                        if (field.getName().matches("res\\d{0,1}")) {
                                            Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(cellValue);
                                            if (matcher.find()) {
                                                String min = matcher.group(1);
                                                String sec = matcher.group(2);
                                                cell = row.createCell(key);
                                                cell.setCellValue(min + "." + sec);
                                            }
                                            // This continue skips the raw write below, so a result
                                            // the pattern does not find leaves the cell blank.
                                            continue;
                                        }
                                    }
                                    cell = row.createCell(key);
                                    cell.setCellValue(cellValue);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mmsss");
                String path;
                // The file name uses the substitute project name when one applies, keeping the
                // name consistent with the column contents.
                if (newProjectCnName == null)
                    path = Machine.getInstance().projectName + "_" + sdf.format(new Date());
                else path = newProjectCnName + "_" + sdf.format(new Date());
                path = savePath + path + ".xls";
                FileOutputStream out = null;
                try {
                    File fileStudent = new File(path);
                    if (!fileStudent.exists()) {
                        fileStudent.mkdirs();
                    }
                    if (fileStudent.exists()) {
                        fileStudent.delete();
                    }
                    emitter.onNext(new RxExcelMsg(3,
                            String.format(MyApplication.getContext().getString(R.string.generating_files), path)));
                    out = new FileOutputStream(fileStudent);
                    wb.write(out);
                    out.flush();
                    emitter.onNext(new RxExcelMsg(4, path));
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    if (wb != null) {
                        try {
                            wb.close();
                        } catch (IOException e) {
                        }
                    }
                }
                emitter.onComplete();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg msg) {
                        if (progressListen != null) {
                            switch (msg.type) {
                                case 3:
                                    progressListen.onProgress(msg.msg);
                                    break;
                                case 4:
                                    progressListen.onSuccess(msg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListen != null) progressListen.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                        if (progressListen != null) progressListen.onSuccess();
                    }
                });

    }


    /**
     * 导出所有学生的成绩
     *
     * @param sheetName          sheet的命名
     * @param savePath           保存路径
     * @param progressListener   进度监听
     */
    public static void exportStudentScoresToExcel(boolean exportSingleScoreAndLevelFlag, boolean exportTotalScoreAndLevleFlag, boolean convertLongRunniggFormatFlag, final String sheetName, final String savePath, final ProgressListener progressListener) {
        // Exports every student with all of their scores, one row each, to
        // savePath/学生成绩_sheetName_timestamp.xls. Columns are the base header resource, then one or
        // three columns per project that has scores, then optional totals.
        // exportSingleScoreAndLevelFlag adds score and level columns per project;
        // convertLongRunniggFormatFlag rewrites the two endurance-run columns in minute-second
        // notation after all rows are written.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                //获取到所有的学生和成绩信息
                if (MyDBUtils.isCalcScore()) {
                    emitter.onNext(new RxExcelMsg(2, R.string.msg_prepare_data));
                } else {
                    emitter.onNext(new RxExcelMsg(2, R.string.msg_cofirm_is_score));
                }

                // The base student headers come from a comma-separated string resource, so each
                // item must equal a Student cnName to be filled.
                String[] title = Utils.getApp().getString(R.string.import_excel_header_all).split(",");
                List<String> headerList = new ArrayList<>();
                for (int i = 0; i < title.length; i++) {
                    headerList.add(title[i]);
                }
                // Only projects that have at least one score and also a Project row become
                // columns, ordered by project id.
                String sql = "select distinct projectName from score";
                Set<String> projectNameSet = MyDBUtils.getSetColumnsBySql(sql);
                List<Project> projectList = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                        .where(ProjectDao.Properties.ProjectName.in(projectNameSet))
                        .orderAsc(ProjectDao.Properties.Id)
                        .list();
                //添加header头（项目名相关）
                for (Project project : projectList) {
                    headerList.add(project.projectName);
                    // With the flag, every project except height and weight takes three adjacent
                    // columns: result, then "得分", then "等级". The key, key + 1 and key + 2 writes
                    // below rely on this adjacency; for projects A and 身高 the header reads A, A得分,
                    // A等级, 身高.
                    if (exportSingleScoreAndLevelFlag)
                        if (!(project.projectName.matches("身高|体重"))) {
                            headerList.add(project.projectName + "得分");
                            headerList.add(project.projectName + "等级");
                        }
                }
                if (exportTotalScoreAndLevleFlag) {
                    headerList.add("附加总分");
                    headerList.add("总得分");
                    headerList.add("总等级");
                }
                //获取到this所有的中文字段
                Class cla = Student.class;
                HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                //将映射为String类型数据的字段
                SparseArray<Field> studentStringReflectSparseArray = new SparseArray<>();
                //将映射为double类型数据的字段
                SparseArray<Field> studentFloatReflectSparseArray = new SparseArray<>();
                //将label的值跟field值匹配,反射对值
                for (int i = 0; i < headerList.size(); i++) {
                    for (Field field : fieldAndCnNameMap.keySet()) {
                        String sc = fieldAndCnNameMap.get(field);
                        if (sc.equals(headerList.get(i))) {
                            // Headers ending in "分", such as "总得分" and "附加总分", are written as
                            // numbers when the value is numeric; "总等级" stays text. This applies
                            // only to headers that match a Student cnName.
                            if (headerList.get(i).endsWith("分")) {
                                studentFloatReflectSparseArray.put(i, field);
                            } else {
                                studentStringReflectSparseArray.put(i, field);
                            }
                        }
                    }
                }

                //创建工作簿
                HSSFWorkbook wb = new HSSFWorkbook();
                //创建工作表sheet
                HSSFSheet sheet = wb.createSheet(sheetName);
                //创建行
                HSSFRow row = sheet.createRow(0);
                //说明index值
                HashMap<String, Integer> positionHashMap = new HashMap<>();
                //设置标题
                for (int i = 0; i < headerList.size(); i++) {
                    HSSFCell cell = row.createCell(i);
                    cell.setCellValue(headerList.get(i));
                    // Header text maps to its column; if the same text appeared twice, the later
                    // index would win.
                    positionHashMap.put(headerList.get(i), i);
                }

                // Rows follow grade id and then class number, both ascending.
                List<Student> studentList = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                        .orderAsc(StudentDao.Properties.GradeId, StudentDao.Properties.ClassNo)
                        .list();

                long completeIndex = SystemClock.elapsedRealtime();
                emitter.onNext(new RxExcelMsg(2, String.format("正在导出excel，共：%s条", studentList.size())));
                //将数据放入sheet中(学生、成绩)
                try {
                //第一种模式：单项等级
                if (exportSingleScoreAndLevelFlag) {
                    for (int i = 0; i < studentList.size(); i++) {
                        if (SystemClock.elapsedRealtime() - completeIndex >= 1000) {
                            completeIndex = SystemClock.elapsedRealtime();
                            emitter.onNext(new RxExcelMsg(2, String.format("正在导出excel..., %s/%s", i, studentList.size())));
                        }
                        row = sheet.createRow(i + 1);
                        Student student = studentList.get(i);
                        // Called before any field is read, so whatever it prepares on the student
                        // is visible to the reflective reads below.
                        student.exportToExcelPrepareData();
                        //处理学生信息
                        for (int j = 0; j < studentStringReflectSparseArray.size(); j++) {
                            int key = studentStringReflectSparseArray.keyAt(j);
                            String cellValue = (String) studentStringReflectSparseArray.get(key).get(student);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            row.createCell(key).setCellValue(cellValue);
                        }
                        for (int j = 0; j < studentFloatReflectSparseArray.size(); j++) {
                            int key = studentFloatReflectSparseArray.keyAt(j);
                            String cellValue = (String) studentFloatReflectSparseArray.get(key).get(student);
                            if (TextUtils.isEmpty(cellValue))
                                continue;
                            // A value matching checkIsValue, such as "85.5", becomes a numeric
                            // cell; a value such as "85分" is kept as text.
                            if (checkIsValue(cellValue))
                                row.createCell(key).setCellValue(Double.parseDouble(cellValue));
                            else
                                row.createCell(key).setCellValue(cellValue);
                        }
                        //处理成绩信息
                        List<Score> scoreList = student.getScoreList();
                        for (int j = 0; j < scoreList.size(); j++) {
                            Score score = scoreList.get(j);
                            // The lookup is unboxed to int, so every score's project must have a
                            // header column; a missing one throws NullPointerException, which
                            // Observable.create reports through onError.
                            int key = positionHashMap.get(scoreList.get(j).projectName);
                            // Height and weight results are parsed without checkIsValue, so a
                            // non-numeric result throws NumberFormatException and ends the export
                            // through onError.
                            if (score.projectName.matches("身高|体重")) {
                                if (!TextUtils.isEmpty(score.res))
                                    row.createCell(key).setCellValue(Double.parseDouble(score.res));
                            } else {
                                if (!TextUtils.isEmpty(score.res)) {
                                    if (checkIsValue(score.res))
                                        row.createCell(key).setCellValue(Double.parseDouble(score.res));
                                    else
                                        row.createCell(key).setCellValue(score.res);
                                }
                                if (!TextUtils.isEmpty(score.resultScore)) {
                                    if (checkIsValue(score.resultScore))
                                        row.createCell(key + 1).setCellValue(Double.parseDouble(score.resultScore));
                                    else
                                        row.createCell(key + 1).setCellValue(score.resultScore);
                                }
                                // The level is written to the third column of the project group
                                // without an emptiness check.
                                row.createCell(key + 2).setCellValue(score.level);
                            }
                        }
                    }
                }
                else{
                //第二种模式：每个项目等级
                for (int i = 0; i < studentList.size(); i++) {
                    row = sheet.createRow(i + 1);
                    Student student = studentList.get(i);
                    student.exportToExcelPrepareData();
                    //处理学生信息
                    for (int j = 0; j < studentStringReflectSparseArray.size(); j++) {
                        int key = studentStringReflectSparseArray.keyAt(j);
                        String cellValue = (String) studentStringReflectSparseArray.get(key).get(student);
                        if (TextUtils.isEmpty(cellValue))
                            continue;
                        row.createCell(key).setCellValue(cellValue);
                    }
                    for (int j = 0; j < studentFloatReflectSparseArray.size(); j++) {
                        int key = studentFloatReflectSparseArray.keyAt(j);
                        String cellValue = (String) studentFloatReflectSparseArray.get(key).get(student);
                        if (TextUtils.isEmpty(cellValue))
                            continue;
                        if (checkIsValue(cellValue))
                            row.createCell(key).setCellValue(Double.parseDouble(cellValue));
                        else
                            row.createCell(key).setCellValue(cellValue);
                    }
                    //处理成绩信息
                    List<Score> scoreList = student.getScoreList();
                    for (int j = 0; j < scoreList.size(); j++) {
                        Score score = scoreList.get(j);
                        int key = positionHashMap.get(scoreList.get(j).projectName);
                        if (!TextUtils.isEmpty(score.res)) {
                            if (checkIsValue(score.res))
                                row.createCell(key).setCellValue(Double.parseDouble(score.res));
                            else
                                row.createCell(key).setCellValue(score.res);
                        }
                    }
                }
                    }
        } catch (IllegalAccessException e){
                e.printStackTrace();
                emitter.onNext(new RxExcelMsg(3,e.getMessage()));
            }
                //是否要将耐力项目成绩的小数点格式化成 ' " 形式;遍历该列的单元格进行修改
                if (convertLongRunniggFormatFlag){
                    String[] longRunnings = {"800米跑", "1000米跑"};
                    for (String longRunning : longRunnings){
                        if (positionHashMap.containsKey(longRunning)){
                            emitter.onNext(new RxExcelMsg(2,String.format("正在转换耐力项目格式...,%s",longRunning)));
                            int position = positionHashMap.get(longRunning);//拿到对应这列的index
                            // Every row is visited, including the header; its text fails
                            // checkIsValue and is left unchanged.
                            for (Row r : sheet){
                                if (r.getCell(position) == null) continue;
                                // DataFormatter gives the cell's displayed text, so a numeric 3.5
                                // yields "3.5" and becomes 3'5", because the digits after the dot
                                // are kept as they are.
                                String value = new DataFormatter().formatCellValue(r.getCell(position));
                                if (TextUtils.isEmpty(value)||!checkIsValue(value)||!value.contains("."))continue;
                                value = value.replace(".","'").concat("\"");
                                r.getCell(position).setCellValue(value);
                            }
                        }
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                String timeStr = sdf.format(new Date());
                String name = "学生成绩";
                // File.separator is inserted here, so savePath needs no trailing separator, unlike
                // the single-sheet exports.
                String fileName = savePath+ File.separator+ name + "_" + sheetName + "_" +timeStr +".xls";//最终生产excel的路径

                FileOutputStream out = null;
                try {
                    File dir = new File(savePath);
                    // A regular file occupying savePath is deleted, and a missing folder is
                    // created.
                    if (dir.exists()&&dir.isFile()){
                        dir.delete();
                    }else if (!dir.exists())
                        dir.mkdirs();
                    File[] files = dir.listFiles();
                    for (File file : files){
                    }
                    File file = new File(fileName);
                    if (file.exists())
                        file.delete();
                    out = new FileOutputStream(file);
                    wb.write(out);
                    out.flush();
                    // The absolute path of the written file goes to onSuccess(String).
                    emitter.onNext(new RxExcelMsg(4, file.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unlike the grade-level export, a write failure here ends in onError and
                    // onFailed.
                    emitter.onError(e);
                } finally {
                    if (out != null)
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    if (wb != null) {
                        try {
                            wb.close();
                        } catch (IOException e) {
                        }
                    }
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxExcelMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxExcelMsg msg) {
                if (progressListener != null) {
                    // Types 2 and 3 both become progress text, and type 4 delivers the file path.
                    switch (msg.type) {
                        case 2:
                            progressListener.onProgress(msg.msg);
                            break;
                        case 3:
                            progressListener.onProgress(msg.msg);
                            break;
                        case 4:
                            progressListener.onSuccess(msg.msg);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (progressListener != null) progressListener.onFailed(e.getMessage());
                System.gc();
            }

            @Override
            public void onComplete() {
                // The listener is told of success before the garbage-collection request, the
                // reverse of the single-sheet exports.
                if (progressListener != null)
                    progressListener.onSuccess();
                System.gc();
            }
        });
    }


    /**
     * 按学段类导出
     *
     * @param savePath         保存路径
     * @param progressListener 监听进度
     */
    public static void exportStudentScoresByGradeLevelToExcel(boolean exportSingleScoreAndLevelFlag, boolean exportTotalScoreAndLevleFlag, boolean convertLongRunniggFormatFlag, final String savePath, final ProgressListener progressListener) {
        // Writes one sheet per grade level into a single workbook and saves it to
        // savePath/学生成绩_timestamp.xls, after first deleting the folder's existing files. Each
        // grade level selects its own header and project string resources; student rows are
        // filtered by grade id prefix. Scores of projects outside that header are skipped. Flags
        // work as in exportStudentScoresToExcel.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                //获取到所有的学生和成绩信息
                if (MyDBUtils.isCalcScore()) {
                    emitter.onNext(new RxExcelMsg(2, R.string.msg_prepare_data));
                } else {
                    emitter.onNext(new RxExcelMsg(2, R.string.msg_cofirm_is_score));
                }
                // An empty set means there are no students, which ends the export with onError
                // before any workbook is created.
                Set<String> gradeLevelSet = MyDBUtils.getGradeLevelSet(Student.class);
                //排除异常，查询数据时是否有学生数据
                if (gradeLevelSet.size() == 0) {
                    emitter.onError(new UnknownError(Utils.getApp().getString(R.string.msg_student_is_empty)));
                    return;
                }

                List<String> gradeLevelList = new ArrayList<>();
                for (String gradeLevel : gradeLevelSet) {
                    gradeLevelList.add(gradeLevel);
                }
                // Sorting is lexicographic on the strings, so sheets appear in ascending id order,
                // with "10" coming before "2".
                Collections.sort(gradeLevelList);

                //不同的学段头不同，根据gradeLevelId的值来自行处理
                HSSFWorkbook wb = new HSSFWorkbook();
                for (String gradeLevelId : gradeLevelList) {
                    String[] title;//同时包含student和project，student在前
                    String[] projects;
                    // Ids "2" and "3" share the middle-school resources. An unknown id reuses the
                    // university student header and takes every project name found in the score
                    // table.
                    switch (gradeLevelId) {
                        case "1":
                            title = Utils.getApp().getString(R.string.export_edu_grade_school_head).split(",");
                            projects = Utils.getApp().getString(R.string.export_edu_grade_project_head).split(",");
                            break;
                        case "2":
                        case "3":
                            title = Utils.getApp().getString(R.string.export_edu_middle_school_head).split(",");
                            projects = Utils.getApp().getString(R.string.export_edu_middle_project_head).split(",");
                            break;
                        case "4":
                            title = Utils.getApp().getString(R.string.export_edu_university_school_head).split(",");
                            projects = Utils.getApp().getString(R.string.export_edu_university_project_head).split(",");
                            break;
                        default:
                            title = Utils.getApp().getString(R.string.export_edu_university_school_head).split(",");
                            String sql = "select distinct projectName from Score";
                            // For the default case, the project column order follows the iteration
                            // order of the returned Set.
                            projects = MyDBUtils.getSetColumnsBySql(sql).toArray(new String[0]);
                            break;
                    }

                    //组装header标题
                    List<String> headerList = new ArrayList<>();
                    for (int i = 0; i < title.length; i++) {
                        headerList.add(title[i]);
                    }

                    for (String project : projects) {//遍历项目进行排列
                        headerList.add(project);
                        if (exportSingleScoreAndLevelFlag) {
                            if (!(project.matches("身高|体重"))) {
                                headerList.add(project + "得分");
                                headerList.add(project + "等级");
                            }
                        }
                    }
                    if (exportTotalScoreAndLevleFlag) {
                        headerList.add("附加总分");
                        headerList.add("总得分");
                        headerList.add("总等级");
                    }

                    //获取到this所有的中文字段
                    Class cla = Student.class;
                    HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                    SparseArray<Field> studentStringReflectSparseArray = new SparseArray<>();//将映射为String类型数据的字段
                    SparseArray<Field> studentDoubleReflectSparseArray = new SparseArray<>();//将映射为double类型数据的字段
                    //将label的值跟field值匹配,反射对值
                    for (int i = 0; i < headerList.size(); i++) {
                        for (Field field : fieldAndCnNameMap.keySet()) {
                            String sc = fieldAndCnNameMap.get(field);
                            if (sc.equals(headerList.get(i))) {
                                if (headerList.get(i).endsWith("分")) {
                                    studentDoubleReflectSparseArray.put(i, field);
                                } else {
                                    studentStringReflectSparseArray.put(i, field);
                                }
                            }
                        }
                    }

                    //创建工作簿，往表写数据
                    String sheetName = MyDBUtils.getMappingString(MappingType.GRADE, gradeLevelId, gradeLevelId);
                    HSSFSheet sheet = wb.createSheet(sheetName);//创建工作表sheet
                    HSSFRow row = sheet.createRow(0);
                    //说明index值
                    HashMap<String, Integer> positionHashMap = new HashMap<>();
                    //设置标题
                    for (int i = 0; i < headerList.size(); i++) {
                        HSSFCell cell = row.createCell(i);
                        cell.setCellValue(headerList.get(i));
                        positionHashMap.put(headerList.get(i), i);
                    }

                    //查询出当前学段下的所有学生以及成绩数据
                    List<Student> studentList = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                            .where(StudentDao.Properties.GradeId.like(gradeLevelId + "%"))
                            .orderAsc(StudentDao.Properties.GradeId, StudentDao.Properties.ClassNo)
                            .list();
                    long completeIndex = SystemClock.elapsedRealtime();
                    String info = "正在导出" + sheetName + "数据，共：" + studentList.size() + "条";
                    emitter.onNext(new RxExcelMsg(2, info));
                    //将数据放入sheet中(学生、成绩)

                    try {
                    //单项等级模式
                    if (exportSingleScoreAndLevelFlag) {
                        for (int i = 0; i < studentList.size(); i++) {
                            if (SystemClock.elapsedRealtime() - completeIndex >= 1000) {
                                completeIndex = SystemClock.elapsedRealtime();
                                String msgInfo = "正在导出" + sheetName + "数据...." + i + "/" + studentList.size();
                                emitter.onNext(new RxExcelMsg(2, msgInfo));
                            }
                            row = sheet.createRow(i + 1);
                            Student student = studentList.get(i);
                            student.exportToExcelPrepareData();
                            //处理学生信息
                            for (int j = 0; j < studentStringReflectSparseArray.size(); j++) {//处理学生部分
                                int key = studentStringReflectSparseArray.keyAt(j);
                                String cellValue = (String) studentStringReflectSparseArray.get(key).get(student);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                row.createCell(key).setCellValue(cellValue);
                            }
                            /*写浮点类型数据*/
                            for (int j = 0; j < studentDoubleReflectSparseArray.size(); j++) {
                                int key = studentDoubleReflectSparseArray.keyAt(j);
                                String cellValue = (String) studentDoubleReflectSparseArray.get(key).get(student);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                if (checkIsValue(cellValue))//判断是否是数字
                                    row.createCell(key).setCellValue(Double.parseDouble(cellValue));
                                else
                                    row.createCell(key).setCellValue(cellValue);
                            }
                            //处理成绩信息
                            List<Score> scoreList = student.getScoreList();
                            for (int j = 0; j < scoreList.size(); j++) {
                                // Projects without a header column in this grade's layout are
                                // skipped, so each sheet holds only its own projects.
                                if (positionHashMap.get(scoreList.get(j).projectName) == null)
                                    continue;//过滤不在标题中的项目
                                Score score = scoreList.get(j);
                                int key = positionHashMap.get(scoreList.get(j).projectName);
                                if (score.projectName.matches("身高|体重")) {
                                    if (!TextUtils.isEmpty(score.res))
                                        row.createCell(key).setCellValue(Double.parseDouble(score.res));
                                } else {
                                    if (!TextUtils.isEmpty(score.res)) {
                                        if (checkIsValue(score.res))
                                            row.createCell(key).setCellValue(Double.parseDouble(score.res));
                                        else
                                            row.createCell(key).setCellValue(score.res);
                                    }
                                    if (!TextUtils.isEmpty(score.resultScore)) {
                                        if (checkIsValue(score.resultScore))
                                            row.createCell(key + 1).setCellValue(Double.parseDouble(score.resultScore));
                                        else
                                            row.createCell(key + 1).setCellValue(score.resultScore);
                                    }
                                    row.createCell(key + 2).setCellValue(score.level);
                                }
                            }
                        }
                    }
                    //每个项目单独模式
                    else {
                        for (int i = 0; i < studentList.size(); i++) {
                            if (SystemClock.elapsedRealtime() - completeIndex >= 1000) {
                                completeIndex = SystemClock.elapsedRealtime();
                                emitter.onNext(new RxExcelMsg(2, "正在导出" + sheetName + "数据...." + i + "/" + studentList.size()));
                            }
                            row = sheet.createRow(i + 1);
                            Student student = studentList.get(i);
                            student.exportToExcelPrepareData();
                            //处理学生信息
                            for (int j = 0; j < studentStringReflectSparseArray.size(); j++) {//处理学生部分
                                int key = studentStringReflectSparseArray.keyAt(j);
                                String cellValue = (String) studentStringReflectSparseArray.get(key).get(student);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                row.createCell(key).setCellValue(cellValue);
                            }
                            /*写浮点类型数据*/
                            for (int j = 0; j < studentDoubleReflectSparseArray.size(); j++) {
                                int key = studentDoubleReflectSparseArray.keyAt(j);
                                String cellValue = (String) studentDoubleReflectSparseArray.get(key).get(student);
                                if (TextUtils.isEmpty(cellValue))
                                    continue;
                                if (checkIsValue(cellValue))//判断是否是数字
                                    row.createCell(key).setCellValue(Double.parseDouble(cellValue));
                                else
                                    row.createCell(key).setCellValue(cellValue);
                            }
                            //处理成绩信息
                            List<Score> scoreList = student.getScoreList();
                            for (int j = 0; j < scoreList.size(); j++) {
                                if (positionHashMap.get(scoreList.get(j).projectName) == null)
                                    continue;//过滤不在标题中的项目
                                Score score = scoreList.get(j);
                                int key = positionHashMap.get(scoreList.get(j).projectName);
                                if (!TextUtils.isEmpty(score.res)) {
                                    if (checkIsValue(score.res))
                                        row.createCell(key).setCellValue(Double.parseDouble(score.res));
                                    else
                                        row.createCell(key).setCellValue(score.res);
                                }
                            }
                        }
                    }
                    }catch (IllegalAccessException e){
                        e.printStackTrace();
                        emitter.onNext(new RxExcelMsg(3,e.getMessage()));
                    }
                    //是否要将耐力项目成绩的小数点格式化成 ' " 形式;遍历该列的单元格进行修改
                    if (convertLongRunniggFormatFlag){
                        String[] longRunnings = {"800米跑", "1000米跑"};
                        for (String longRunning : longRunnings){
                            if (positionHashMap.containsKey(longRunning)){
                                emitter.onNext(new RxExcelMsg(2,String.format("正在转换耐力项目格式...,%s",longRunning)));
                                int position = positionHashMap.get(longRunning);//拿到对应这列的index
                                for (Row r : sheet){
                                    if (r.getCell(position) == null) continue;
                                    String value = new DataFormatter().formatCellValue(r.getCell(position));
                                    if (TextUtils.isEmpty(value)||!checkIsValue(value)||!value.contains("."))continue;
                                    value = value.replace(".","'").concat("\"");
                                    r.getCell(position).setCellValue(value);
                                }
                            }
                        }
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                String timeStr = sdf.format(new Date());
                String name = "学生成绩";
                // The file name carries no sheet or grade name, because one workbook holds every
                // grade level.
                String fileName = savePath+ File.separator+ name + "_" +timeStr +".xls"; //最终生产excel的路径

                FileOutputStream out = null;
                try {
                    File dir = new File(savePath);
                    if (dir.exists()&&dir.isFile()){
                        dir.delete();
                    }else if (!dir.exists())
                        dir.mkdirs();
                    //清空导出目录中的旧文件
                    File[] files = dir.listFiles();
                    for (File file : files){
                        // File.delete removes files and empty folders only; a non-empty subfolder
                        // stays.
                        file.delete();
                    }
                    File file = new File(fileName);
                    if (file.exists())
                        file.delete();
                    out = new FileOutputStream(file);
                    wb.write(out);
                    out.flush();
                    emitter.onNext(new RxExcelMsg(4, file.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure is sent only as a type 3 message and the stream still
                    // completes, so the listener gets the error text followed by onSuccess().
                    emitter.onNext(new RxExcelMsg(3, e.getMessage()));
                } finally {
                    if (out != null)
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    if (wb != null) {
                        try {
                            wb.close();
                        } catch (IOException e) {
                        }
                    }
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxExcelMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxExcelMsg msg) {
                if (progressListener != null) {
                    switch (msg.type) {
                        case 2:
                            progressListener.onProgress(msg.msg);
                            break;
                        case 3:
                            // Type 3 and type 4 messages are also written to the log before being
                            // passed on.
                            Log.i(TAG, msg.msg);
                            progressListener.onProgress(msg.msg);
                            break;
                        case 4:
                            Log.i(TAG, msg.msg);
                            progressListener.onSuccess(msg.msg);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (progressListener != null) progressListener.onFailed(e.getMessage());
                System.gc();
            }

            @Override
            public void onComplete() {
                if (progressListener != null)
                    progressListener.onSuccess();
                System.gc();
            }
        });
    }


    /**
     * 批量导入成绩数据
     *
     * @param objFile          本地或者u盘的操作文件
     * @param progressListener 导入监听
     */
    public static void importScores(Object objFile, ProgressListener progressListener) {
        // Reads score results from the first sheet and saves them as Score rows through
        // MyDBUtils.saveScores. Header titles are matched against the score header resource: entry
        // 0 gives the student number, and the other entries give project names matched to existing
        // Project rows. Each numeric cell under a matched project becomes one Score; non-numeric
        // cells are logged and skipped.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) throws Exception {
                InputStream is = null;
                try {
                    if (objFile instanceof UsbFile) {
                        is = new UsbFileInputStream((UsbFile) objFile);
                        emitter.onNext(new RxExcelMsg(2, String.format(Utils.getApp().getString(R.string.msg_loading_file), ((UsbFile) objFile).getName())));
                    } else if (objFile instanceof File) {
                        is = new FileInputStream((File) objFile);
                        emitter.onNext(new RxExcelMsg(2, String.format(Utils.getApp().getString(R.string.msg_loading_file), ((File) objFile).getName())));
                    } else if (objFile instanceof InputStream) {
                        is = (InputStream) objFile;
                        emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_loading)));
                    } else {
                        emitter.onError(new UnknownError(Utils.getApp().getString(R.string.not_support_file_or_stream)));
                        return;
                    }

                    Workbook wb = WorkbookFactory.create(is);
                    //获取第1张表格
                    Sheet sheet = wb.getSheetAt(0);
                    //1、获取成绩数据相关的label，存到map中
                    String msg = Utils.getApp().getString(R.string.msg_parsering_data);
                    String msg2 = String.format(msg, String.valueOf(sheet.getLastRowNum()));
                    emitter.onNext(new RxExcelMsg(2, msg2));//解析数据要时间

                    // Maps sheet column index to trimmed header text.
                    HashMap<Integer, String> hashMap = new HashMap<>();
                    for (Cell cell : sheet.getRow(0)) {
                        if (cell == null) {
                            break;
                        }
                        cell.setCellType(CellType.STRING);
                        String ends = cell.getStringCellValue().trim();
                        hashMap.put(cell.getColumnIndex(), ends);
                    }
                    //2、获取成绩数据相关的label，匹配字段
                    String[] headers = Utils.getApp().getString(R.string.import_excel_header_scores).split(",");
                    SparseArray<Integer> position = new SparseArray<>();
                    for (int i = 0; i < headers.length; i++) {
                        // position maps header-resource index to sheet column; if a title repeats
                        // in the sheet, whichever column the HashMap visits last wins.
                        for (int key : hashMap.keySet()) {
                            if (hashMap.get(key).equals(headers[i])) {
                                position.put(i, key);
                            }
                        }
                    }

                    // At least two titles must be found, for example the student-number column
                    // plus one project; otherwise the import fails before reading rows.
                    if (position.size() <= 1) {
                        emitter.onError(new UnknownError(Utils.getApp().getString(R.string.msg_data_lost_import_failed)));
                        return;
                    }

                    long completeIndex = SystemClock.elapsedRealtime();
                    //3、获取当前表格的所有学生成绩数据，id号、相应项目成绩，达到筛选功能
                    ArrayList<SparseArray<String>> mapList = new ArrayList<>();
                    int len = position.size();
                    // Every physical row is visited, and row 0 is skipped explicitly; a row with
                    // no matching cells still adds an empty map, which the empty student-number
                    // check later skips.
                    for (Row row : sheet) {
                        if (SystemClock.elapsedRealtime() - completeIndex > 1000) {
                            completeIndex = SystemClock.elapsedRealtime();
                            emitter.onNext(new RxExcelMsg(2, String.format(msg, row.getRowNum() + "/" + sheet.getLastRowNum())));
                        }
                        if (row.getRowNum() == 0)
                            continue;
                        SparseArray<String> rowMap = new SparseArray<>();
                        for (int i = 0; i < len; i++) {
                            Cell cell = row.getCell(position.valueAt(i));
                            if (cell == null)
                                continue;
                            cell.setCellType(CellType.STRING);
                            String value = cell.getStringCellValue().trim();
                            rowMap.put(position.keyAt(i), value);
                        }
                        mapList.add(rowMap);
                    }


                    //4、得到当期已存在的project数据  反射赋值到score中
                    List<Project> projectList = MyDBUtils.getProjects();
                    SparseArray<Project> projectReflectArray = new SparseArray<>();
                    for (int i = 0; i < headers.length; i++) {
                        for (int j = 0; j < projectList.size(); j++) {
                            // A title and a project also match when both merely contain "BMI", so
                            // the BMI column binds to a Project whose name differs in the other
                            // words.
                            if (headers[i].equals(projectList.get(j).projectName) || (headers[i].contains("BMI") && projectList.get(j).projectName.contains("BMI"))) {
                                projectReflectArray.put(i, projectList.get(j));
                            }
                        }
                    }
                    //5、给score赋值
                    String msgCreate = Utils.getApp().getString(R.string.msg_create_scores);
                    emitter.onNext(new RxExcelMsg(2, String.format(msgCreate, 0, mapList.size())));
                    List<Score> saveScoreList = new ArrayList<>();
                    for (int i = 0; i < mapList.size(); i++) {
                        if (SystemClock.elapsedRealtime() - completeIndex > 1000) {
                            completeIndex = SystemClock.elapsedRealtime();
                            emitter.onNext(new RxExcelMsg(2, String.format(msg, i + "/" + sheet.getLastRowNum())));
                        }
                        SparseArray<String> m = mapList.get(i);
                        // Rows without a student number are skipped, and the student-number
                        // entry (key 0) is skipped inside the loop.
                        if (TextUtils.isEmpty(m.get(0)))
                            continue;
                        for (int j = 0; j < m.size(); j++) {
                            // A new Score is made for every entry, including entries skipped
                            // below; only valid ones are added to the list.
                            Score score = new Score();
                            // Column 0 of the parsed row is taken as the student number. This
                            // holds only when the first configured score header was found in the
                            // sheet, because rowMap keys are header indexes.
                            score.stuNum = m.get(0);
                            int key = m.keyAt(j);
                            Project project = key == 0 ? null : projectReflectArray.get(key);
                            if (project == null)
                                continue;
                            String value = m.get(key);
                            // An empty cell yields "" and fails this check too. The type 3 message
                            // reaches no listener callback in this method, so the log line is
                            // where invalid values show up.
                            if (!checkIsValue(value)) {
                                String error = String.format(MyApplication.getContext().getString(R.string.invalid_score), score.stuNum, project.projectName, value);
                                emitter.onNext(new RxExcelMsg(3, error));
                                Log.i(TAG, error);
                                continue;
                            }
                            score.setProjectId(project.getId());
                            score.setProjectName(project.projectName);
                            score.setUnit(project.unit);
                            score.setRes(value);
                            saveScoreList.add(score);
                        }
                    }
                    msg = Utils.getApp().getString(R.string.msg_inser_data_info);
                    emitter.onNext(new RxExcelMsg(2, String.format(msg, saveScoreList.size())));
                    Log.i(TAG, "save to db list score size:" + saveScoreList.size());
                    //6、保存成绩数据
                    if (saveScoreList.size() > 0)
                        MyDBUtils.saveScores(saveScoreList);

                    emitter.onComplete();

                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg msg) {
                        if (progressListener != null) {
                            // Only type 2 messages are passed on; type 3 reports are dropped here.
                            switch (msg.type) {
                                case 2:
                                    progressListener.onProgress(msg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListener != null) progressListener.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        if (progressListener != null) progressListener.onSuccess();
                        System.gc();
                    }
                });
    }


    /**
     * 导入成绩等级
     *
     * @param objFile          本地或者u盘的操作文件
     * @param progressListener 导入监听
     */
    public static void importCustomGradings(Object objFile, ProgressListener progressListener) {
        // Imports grading criteria into CustomForEvaluation rows. Every title in the evaluation
        // header resource must map to a field, and sheet columns are located by header text, so
        // their order in the sheet is free. A row is saved only when all values are present, the
        // project resolves, critical value and score are numeric, sex is recognised and a grade is
        // given. Accepted rows are stored with insertOrReplaceInTx.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) throws Exception {
                InputStream is = null;
                // Start time used only for the timing log lines near the end.
                long startTiem = SystemClock.elapsedRealtime();
                try {
                    if (objFile instanceof UsbFile) {
                        is = new UsbFileInputStream((UsbFile) objFile);
                        emitter.onNext(new RxExcelMsg(2, String.format(Utils.getApp().getString(R.string.msg_loading_file), ((UsbFile) objFile).getName())));
                    } else if (objFile instanceof File) {
                        is = new FileInputStream((File) objFile);
                        emitter.onNext(new RxExcelMsg(2, String.format(Utils.getApp().getString(R.string.msg_loading_file), ((File) objFile).getName())));
                    } else if (objFile instanceof InputStream) {
                        is = (InputStream) objFile;
                        emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_loading)));
                    } else {
                        emitter.onError(new UnknownError(Utils.getApp().getString(R.string.not_support_file_or_stream)));
                        return;
                    }

                    Workbook wb = WorkbookFactory.create(is);
                    emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_parser_data)));
                    //获取第1张表格
                    Sheet sheet = wb.getSheetAt(0);
                    HashMap<Integer, String> hashMap = new HashMap<>();
                    for (Cell cell : sheet.getRow(0)) {
                        if (cell == null) {
                            break;
                        }
                        cell.setCellType(CellType.STRING);
                        String ends = cell.getStringCellValue().trim();
                        hashMap.put(cell.getColumnIndex(), ends);
                    }

                    //给对象赋值
                    String msg = MyApplication.getContext().getString(R.string.fm_parser_data);
                    String msg2 = String.format(msg, 0, sheet.getLastRowNum());
                    emitter.onNext(new RxExcelMsg(2, msg2));
                    String[] title = Utils.getApp().getString(R.string.import_excel_header_evaluations).split(",");

                    List<CustomForEvaluation> evaluationList = new ArrayList<>();

                    List<SparseArray<String>> mapList = new ArrayList<>();
                    //获取this所有的中文字段
                    Class cla = CustomForEvaluation.class;
                    HashMap<Field, String> fieldAndCnNameMap = getFieldAndCnNameMap(cla);
                    SparseArray<Field> fieldReflectSparseArray = new SparseArray<>();
                    for (int i = 0; i < title.length; i++) {
                        for (Field field : fieldAndCnNameMap.keySet()) {
                            String s = fieldAndCnNameMap.get(field);
                            if (s.equals(title[i])) {
                                fieldReflectSparseArray.put(i, field);
                            }
                        }
                    }
                    // fieldReflectSparseArray is keyed by title index, so its size equals
                    // title.length only if every configured title matched a CustomForEvaluation
                    // cnName.
                    if (fieldReflectSparseArray.size() != title.length) {
                        emitter.onError(new UnknownError(Utils.getApp().getString(R.string.msg_data_lost_import_failed)));
                        return;
                    }
                    // Maps title index to the sheet column holding that title; titles absent from
                    // the sheet have no entry and are skipped when reading cells.
                    SparseArray<Integer> columnArray = new SparseArray<>();
                    for (int key : hashMap.keySet()) {
                        for (int i = 0; i < title.length; i++) {
                            if (hashMap.get(key).equals(title[i])) {
                                columnArray.put(i, key);
                            }
                        }
                    }

                    // All rows except the header are read, including rows whose cells are all
                    // missing; those produce empty maps and are rejected by the completeness check
                    // below.
                    for (Row row : sheet) {
                        if (row.getRowNum() == 0)
                            continue;
                        SparseArray<String> map = new SparseArray<>();
                        for (int i = 0; i < fieldReflectSparseArray.size(); i++) {
                            // Cells are read from the column whose header matches the configured
                            // title, so the sheet's columns may appear in any order.
                            Integer column = columnArray.get(fieldReflectSparseArray.keyAt(i));
                            if (column == null)
                                continue;
                            Cell cell = row.getCell(column);
                            if (cell == null)
                                continue;
                            cell.setCellType(CellType.STRING);
                            String value = cell.getStringCellValue().trim();
                            if (TextUtils.isEmpty(value)) {
                                // getRowNum is zero-based, so the second line of the sheet is
                                // reported as 1.
                                emitter.onNext(new RxExcelMsg(3, String.format(MyApplication.getContext().getString(R.string.row_value_cannot_empty), row.getRowNum())));
                                continue;
                            }
                            map.put(fieldReflectSparseArray.keyAt(i), value);
                        }
                        mapList.add(map);
                    }
                    List<Project> projectList = MyDBUtils.getProjects();
                    // Besides the exact names, every project containing "BMI" is also stored under
                    // the key "BMI"; with several such projects, the last one in the list wins.
                    HashMap<String, Project> projectHashMap = new HashMap<>();
                    for (int i = 0; i < projectList.size(); i++) {
                        projectHashMap.put(projectList.get(i).projectName, projectList.get(i));
                        if (projectList.get(i).projectName.contains("BMI")) {
                            projectHashMap.put("BMI", projectList.get(i));
                        }
                    }

                    for (int i = 0; i < mapList.size(); i++) {
                        SparseArray<String> strMap = mapList.get(i);
                        CustomForEvaluation eval = new CustomForEvaluation();
                        boolean cancelSave = false;
                        // A single missing value cancels the whole row. The message uses i, the
                        // index in mapList, so the first data row is reported as 0.
                        for (int j = 0; j < fieldReflectSparseArray.size(); j++) {
                            int key = fieldReflectSparseArray.keyAt(j);
                            String value = strMap.get(key);
                            if (!TextUtils.isEmpty(value)) {
                                Field field = fieldReflectSparseArray.get(key);
                                field.set(eval, value);
                            } else {
                                cancelSave = true;
                                emitter.onNext(new RxExcelMsg(3, String.format(MyApplication.getContext().getString(R.string.row_value_cannot_empty), i)));
                                break;
                            }
                        }
                        if (!cancelSave) {
                            Project project = projectHashMap.get(eval.getProjectName());
                            // The second lookup strips "一分钟" and "50米×8", so "一分钟跳绳" is retried as
                            // "跳绳".
                            if (project == null && eval.getProjectName() != null) {//去掉“一分钟”“50米×8”后再匹配一次
                                String s = eval.getProjectName();
                                s = s.replace("一分钟", "").replace("50米×8", "");
                                project = projectHashMap.get(s);
                            }
                            if (project == null) {//没有匹配上，分析失败
                                msg = Utils.getApp().getString(R.string.msg_project_not_exist) + eval.getProjectName();
                                emitter.onNext(new RxExcelMsg(3, msg));
                                continue;
                            } else {//匹配上了，保存关键词信息
                                eval.setProjectId(project.getId());
                                eval.setProjectUnit(project.unit);
                                // Storing the matched project's own name normalises variants such
                                // as a stripped or BMI-aliased title.
                                eval.setProjectName(project.projectName);//避免输入错摸
                            }
                            String value = eval.getCriticalValue();
                            // Critical value and score must both match checkIsValue, for example
                            // "12.5"; text such as "12秒" rejects the row.
                            if (!checkIsValue(value)) {
                                msg = Utils.getApp().getString(R.string.msg_invalid_value_of_critival) + value;
                                emitter.onNext(new RxExcelMsg(3, msg));
                                continue;
                            }
                            value = eval.getScore();
                            if (!checkIsValue(value)) {
                                msg = Utils.getApp().getString(R.string.msg_invalid_value_of_score) + value;
                                emitter.onNext(new RxExcelMsg(3, msg));
                                continue;
                            }
                            value = eval.sex;
                            if (!TextUtils.isEmpty(value)) {
                                // A value containing Constant.MAN or equal to "1" gives sexId "1";
                                // it is checked first, so a value that contains both constants is
                                // treated as the first.
                                if (value.contains(Constant.MAN) || value.equals("1")) {
                                    eval.sexId = "1";
                                } else if (value.contains(Constant.FEMALE) || value.equals("2")) {
                                    eval.sexId = "2";
                                } else {
                                    msg = Utils.getApp().getString(R.string.msg_invalid_sex) + value;
                                    emitter.onNext(new RxExcelMsg(3, msg));
                                    continue;
                                }
                            } else {
                                msg = Utils.getApp().getString(R.string.msg_invalid_sex_is_empty);
                                emitter.onNext(new RxExcelMsg(3, msg));
                                continue;
                            }

                            if (TextUtils.isEmpty(eval.grade)) {
                                msg = Utils.getApp().getString(R.string.msg_invalid_grade_is_empty);
                                emitter.onNext(new RxExcelMsg(3, msg));
                                continue;
                            }
                            // A grade already in standard id form is used as is; anything else is
                            // converted by StudentUtils.getGradeId.
                            if (MyRegexUtils.checkIsStanardGradeId(eval.grade))
                                eval.gradeId = eval.grade;
                            else
                                eval.gradeId = StudentUtils.getGradeId(eval.grade);
                            evaluationList.add(eval);
                        }

                    }
                    msg = MyApplication.getContext().getString(R.string.insert_data_sum);
                    emitter.onNext(new RxExcelMsg(2, String.format(msg, evaluationList.size())));

                    Log.i(TAG, "save to db list score size:" + evaluationList.size());
                    Log.i(TAG, "parser excel time:" + (SystemClock.elapsedRealtime() - startTiem) / 1000);
                    startTiem = SystemClock.elapsedRealtime();
                    if (evaluationList.size() > 0)
                        MyDBUtils.getDaoSession().getCustomForEvaluationDao().insertOrReplaceInTx(evaluationList);
                    Log.i(TAG, "save to db cost time:" + (SystemClock.elapsedRealtime() - startTiem));
                    emitter.onComplete();

                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg rxMsg) {
                        if (progressListener != null) {
                            // Type 2 and type 3 messages both reach onProgress, so per-row
                            // rejections are visible to the listener.
                            switch (rxMsg.type) {
                                case 2:
                                    progressListener.onProgress(rxMsg.msg);
                                    break;
                                case 3:
                                    Log.i(TAG, rxMsg.msg);
                                    progressListener.onProgress(rxMsg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListener != null) progressListener.onFailed(e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        if (progressListener != null) progressListener.onSuccess();
                        System.gc();
                    }
                });


    }


    /**
     * 根据反射的方式得到this所有的中文字段
     *
     * @return 字段和中文名的map
     */
    public static HashMap<Field, String> getFieldAndCnNameMap(Class cla) {
        // getDeclaredFields covers only fields declared by cla itself, so annotated fields
        // inherited from a superclass are not found.
        Field[] fields = cla.getDeclaredFields();
        //将字段的访问权限设为true：即去除private修饰符的影响
        AccessibleObject.setAccessible(fields, true);
        HashMap<Field, String> namesMap = new HashMap<>();
        for (Field field : fields) {
            //判断这个字段是否有CnNameFieldAnnotation这个自定义注解
            boolean fieldHasAnno = field.isAnnotationPresent(CnNameFieldAnnotation.class);
            if (fieldHasAnno) {
                //获得字段上的自定义注解
                CnNameFieldAnnotation fieldAnnotation = field.getAnnotation(CnNameFieldAnnotation.class);
                //获取注解的value值
                namesMap.put(field, fieldAnnotation.cnName());
            }
        }
        //若无 @CnNameFieldAnnotation，则使用字段名作为中文字段名
        if (namesMap.size() == 0) {
            for (Field field : fields) {
                namesMap.put(field, field.getName());
            }
        }
        // The result is a HashMap, so callers that loop over it see fields in no defined order;
        // that matters only when two fields share a cnName.
        return namesMap;
    }


    /**
     * 反射获得处理数据的自定义方法
     *
     * @return 获得自定义注解的方法
     */
    public static Method getDealDataMethod(Class cla) {
        // Only methods declared by cla itself are searched, so an annotated method in a superclass
        // is ignored.
        Method[] methods = cla.getDeclaredMethods();
        //将方法的访问权限设为true
        AccessibleObject.setAccessible(methods, true);
        for (Method method : methods) {
            //判断这个方法是否有CheckDataMethodAnnotation这个方法注解标识
            boolean methodHasAnno = method.isAnnotationPresent(CheckDataMethodAnnotation.class);
            // getDeclaredMethods has no defined order, so when several methods carry the
            // annotation, any one of them may be returned.
            if (methodHasAnno) {
                return method;
            }
        }
        return null;
    }


    /**
     * 辅助方法
     * 判断str是否有空值
     */
    public static final boolean checkValueIsEmpty(String... args) {
        // Returns true at the first null or empty argument; with no arguments, or all non-empty
        // ones, it returns false.
        boolean re = false;
        for (String s : args) {
            if (TextUtils.isEmpty(s)) {
                re = true;
                break;
            }
        }
        return re;
    }

    /**
     * 辅助方法
     * 判断str是否是数字
     */
    public static final boolean checkIsValue(String num) {
        // Accepts an optional sign, digits, and optionally a dot followed by digits: "12", "-3.5"
        // and "+0.25" pass, while ".5", "12.", "1e3" and "" fail. A null argument throws
        // NullPointerException.
        return num.matches("^[-+]?\\d+(\\.\\d+)?$");
    }


    /**
     * 初始化并返回导出成绩反射的映射集合
     *
     * @return 学生与成绩属性的集合，出错时返回null
     */
    public static List<MyDbProperty> initAndGetReflectProperties() {
        // Builds the property list used by the property-set export: first the annotated Student
        // fields backed by a greenDAO Student property, then the annotated Score fields not
        // already covered by Student, each carrying cnName, index, field and tag. Both parts are
        // sorted, and then the combined list is sorted. Any reflective failure is printed and null
        // is returned, so callers must handle null.
        try {
            List<MyDbProperty> alllist = new ArrayList<>();//成绩项汇总
            Map<String, MyDbProperty> studentPropertyMap = new HashMap<>();//学生部分字段，存取成绩与学生相同的字段以排除；<name,property>
            /*处理成绩的父类属性部分*/
            Class<?> propertiesClass = Class.forName(StudentDao.class.getName() + "$Properties");
            Field[] fields = propertiesClass.getDeclaredFields();
            for (Field field : fields) {
                // Both the PUBLIC and STATIC bits must be set; instance or non-public members of
                // the generated class are ignored.
                if ((field.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) != (Modifier.PUBLIC | Modifier.STATIC))
                    continue;
                // The fields are static, so they are read with a null target.
                Object obj = field.get(null);
                if (obj instanceof Property && !studentPropertyMap.containsKey(((Property) obj).columnName)) {
                    MyDbProperty dbProperty = new MyDbProperty((Property) obj);
                    studentPropertyMap.put(dbProperty.name, dbProperty);
                }
            }
            List<MyDbProperty> studentPropertyList = new ArrayList<>();//集合
            fields = Student.class.getDeclaredFields();//属性、反射都还得另外处理
            for (Field field : fields) {
                boolean fieldHasAnno = field.isAnnotationPresent(CnNameFieldAnnotation.class);
                // A field is taken only when it carries the annotation and a Student property of
                // the same name exists, so the column and the reflected field refer to the same
                // value.
                if (fieldHasAnno && studentPropertyMap.containsKey(field.getName())) {
                    MyDbProperty property = studentPropertyMap.get(field.getName());
                    CnNameFieldAnnotation annotation = field.getAnnotation(CnNameFieldAnnotation.class);
                    property.cnName = annotation.cnName();
                    //注解未指定index时按字段顺序排在后面
                    property.index = annotation.index() == 0 ? 100 + property.ordinal : annotation.index();
                    property.field = field;
                    property.tag = Student.class.getSimpleName();
                    studentPropertyList.add(property);
                }
            }
            Collections.sort(studentPropertyList);//通过自定义字段index排序
            alllist.addAll(studentPropertyList);

            /*处理成绩的子类属性部分*/
            Map<String, MyDbProperty> scorePropertyMap = new HashMap<>();//成绩部分字段，排除与学生相同的字段（remark除外）；<name,property>
            propertiesClass = Class.forName(ScoreDao.class.getName() + "$Properties");
            fields = propertiesClass.getDeclaredFields();
            for (Field field : fields) {
                if ((field.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) != (Modifier.PUBLIC | Modifier.STATIC))
                    continue;
                Object obj = field.get(null);
                // A Score property whose name a Student property also uses is dropped, so the
                // shared column appears once and is read from Student; "remark" is the exception
                // and is kept for both.
                if (obj instanceof Property && (!studentPropertyMap.containsKey(((Property) obj).name) || ((Property) obj).name.equals("remark"))) {
                    MyDbProperty dbProperty = new MyDbProperty((Property) obj);
                    scorePropertyMap.put(dbProperty.name, dbProperty);
                }
            }
            List<MyDbProperty> scorePropertyList = new ArrayList<>();//集合
            fields = Score.class.getDeclaredFields();//属性、反射都还得另外处理
            for (Field field : fields) {
                boolean fieldHasAnno = field.isAnnotationPresent(CnNameFieldAnnotation.class);
                if (fieldHasAnno && scorePropertyMap.containsKey(field.getName())) {
                    MyDbProperty property = scorePropertyMap.get(field.getName());
                    CnNameFieldAnnotation annotation = field.getAnnotation(CnNameFieldAnnotation.class);
                    property.cnName = annotation.cnName();
                    // Unset Score indexes start at 200 plus the ordinal, so for example ordinal 3
                    // gives 203, above the 100-based Student defaults when properties are ordered
                    // by index.
                    property.index = annotation.index() == 0 ? 200 + property.ordinal : annotation.index();
                    property.field = field;
                    property.tag = Score.class.getSimpleName();
                    scorePropertyList.add(property);
                }
            }
            Collections.sort(scorePropertyList);//通过自定义字段index排序
            alllist.addAll(scorePropertyList);

            // The final sort merges both parts into one column order, which the property-set
            // export uses directly as column positions.
            Collections.sort(alllist);
            return alllist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
