/*
 * Drives card reading for the app through one shared instance. updateRfidReader swaps in a
 * platform-specific IRfid handler, and startReadCard opens either a serial RFID thread or the
 * built-in ID-card reader, chosen by Machine.readCardType. mMode and mICCardCallBack are kept here
 * and copied onto each new handler, so they can be set before or after start(). DataEntity events
 * from EventBus go to the current handler, and the CallbackListener methods handle found cards and
 * block reads and writes. onDestroy unregisters, closes everything and clears the singleton, so
 * the next getInstance builds and registers a fresh presenter.
 */
package com.mirefen.sport.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.IDCardReader;
import com.hh.rfidlib.RxShenfenReader;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.rfid.ICCardCallBack;
import com.mirefen.sport.rfid.IRfid;
import com.mirefen.sport.rfid.RfidFactory;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.StudentUtils;
import com.calbera.CallbackListener;
import com.calbera.CmdC3;
import com.calbera.RfidMsg;
import com.calbera.RfidThread;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 读卡、Rx-Shenfen-Reader
 * 身份证、IC 卡只能接其中之一
 */
public class ICCardReaderPresenter implements CallbackListener {
    /**
     * Reader for card type 3; startReadCard closes it before replacing it, and stopReadCard closes
     * it.
     */
    IDCardReader idCardReader;
    /**
     * Serial RFID thread for card types 1 and 2, taken from RfidThread.getInstance() on each
     * startReadCard.
     */
    RfidThread reader;

    /**
     * Handler picked by updateRfidReader; it is null before that and after onDestroy, so each use
     * checks for null first.
     */
    public IRfid iml;
    /**
     * Created eagerly, so the constructor's EventBus registration happens as soon as the class is
     * loaded.
     */
    private static ICCardReaderPresenter instance = new ICCardReaderPresenter();
    ICCardCallBack mICCardCallBack;
    /**
     * Mode 0 passes raw card numbers to the callback and mode 1 resolves them to students in
     * onFindCard; with any other value onFindCard only plays the sound.
     */
    private int mMode;
    /**
     * A new instance is built only after onDestroy has set instance to null. That instance
     * registers with EventBus again but starts with no callback, mode 0 and no handler.
     */
    public static ICCardReaderPresenter getInstance() {
        if (instance == null)
            instance = new ICCardReaderPresenter();
        return instance;
    }

    /**
     * This registration routes DataEntity events to onEventReceive, and onDestroy undoes it.
     */
    private ICCardReaderPresenter() {
        EventBus.getDefault().register(this);
    }


    /**
     * Keeps the callback for handlers built later by updateRfidReader, and passes it to the
     * current handler at once if there is one; returns this for chaining.
     */
    public ICCardReaderPresenter setICCardCallBack(ICCardCallBack mICCardCallBack) {
        this.mICCardCallBack = mICCardCallBack;
        if (iml != null)
            iml.setICCardCallBack(mICCardCallBack);
        return this;
    }

    /**
     * Like setICCardCallBack, the mode is stored for later handlers and applied to the current one
     * if present.
     */
    public ICCardReaderPresenter setReadCardMode(int mode) {
        mMode = mode;
        if (iml != null)
            iml.setMode(mode);
        return this;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Closes the old handler before asking RfidFactory for one that fits the platform string, then
     * copies in the stored mode and callback.
     */
    public void updateRfidReader() {
        if (iml != null)
            iml.close();
        iml = RfidFactory.getRfid(Machine.getInstance().platform);
        iml.setMode(mMode);
        iml.setICCardCallBack(mICCardCallBack);
        XLog.i("updateRfidReader:" + iml.getClass().getSimpleName());
    }

    /**
     * The handler is built before reading starts, so events that arrive once reading begins are
     * not dropped by the null check in onEventReceive.
     */
    public void start() {
        updateRfidReader();
        startReadCard();
    }

    /**
     * Both readers are closed first so that at most one is open. Type 1 reads card content with a
     * command list, type 2 reads only card numbers, and type 3 opens the built-in ID-card reader;
     * any other type leaves both closed.
     */
    public void startReadCard() {
        Log.i("xxx5", "startReadCard type");
        if (idCardReader != null)
            idCardReader.close();
        if (reader != null)
            reader.close();
        switch (Machine.getInstance().readCardType) {
            case 1:
                //IC卡读取卡片内容
                if (TextUtils.isEmpty(Machine.getInstance().rfidSerial)) {
                    ToastUtils.showShort(R.string.msg_not_found_rfid);
                    return;
                }
                reader = RfidThread.getInstance().setReadContent(true)
                        .setSerialPath(Machine.getInstance().rfidSerial)
                        .setShowLog(false)
                        .setReadContent(true);
                // The command list and key are filled per platform below; a platform that is not
                // listed keeps an empty list and a null key.
                List<CmdC3> cmdC3List = new ArrayList<>();
                byte[] key = null;
                switch (Machine.getInstance().platform) {
                    case "上海邦文": {
                        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x00));
                        cmdC3List.add(new CmdC3((byte) 0x02, (byte) 0x02));
                        break;
                    }
                    case "上海金教": {
                        cmdC3List.add(new CmdC3((byte) 0x0F, (byte) 0x00));
                        break;
                    }
                    case "领康":
                    case "健康快车":
                    case "健康快车演示": {
                        // When appType is 1, these platforms use the same commands and key as
                        // initDongBei instead of the three commands below.
                        if (Machine.getInstance().appType != 1) {
                            cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x00));
                            cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x01));
                            cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x02));
                        } else {
                            key = initDongBei(cmdC3List);
                        }
                        break;
                    }
                    case "武汉慧搏": {
                        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x00));
                        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x01));
                        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x02));
                        break;
                    }
                    case "东北": {
                        key = initDongBei(cmdC3List);
                        break;
                    }
                    case "武汉乐跑": {
                        // On this platform the school number picks the setup. "33" uses three
                        // commands and no key; any other value, "27" and "28" included, falls
                        // through to default and uses a key with three other commands.
                        switch (Machine.getInstance().schoolNum) {
                            case "33": {
                                cmdC3List.add(new CmdC3((byte) 0x0F, (byte) 0x00));
                                cmdC3List.add(new CmdC3((byte) 0x0F, (byte) 0x01));
                                cmdC3List.add(new CmdC3((byte) 0x0F, (byte) 0x02));
                                break;
                            }
                            case "27":
                            case "28":
                            default:
                                //占位密钥，使用前替换为实际密钥
                                key = new byte[]{(byte) 0x00, (byte) 0x00,
                                        (byte) 0x00, (byte) 0x00,
                                        (byte) 0x00, (byte) 0x00};
                                cmdC3List.add(new CmdC3((byte) 0x07, (byte) 0x00));
                                cmdC3List.add(new CmdC3((byte) 0x07, (byte) 0x01));
                                cmdC3List.add(new CmdC3((byte) 0x07, (byte) 0x02));
                                break;
                        }
                        break;

                    }
                    default: {
                        break;
                    }
                }
                // key is still null here for platforms that add commands without a key.
                reader.setReadCmdList(cmdC3List)
                        .setKey(key)
                        .setShowLog(false)
                        .start();
                break;
            case 2:
                //IC卡读取卡号
                if (TextUtils.isEmpty(Machine.getInstance().rfidSerial)) {
                    ToastUtils.showShort(R.string.msg_not_found_rfid);
                    return;
                }
                // In card-number mode, content reading is off and the thread starts with no
                // command list or key.
                reader = RfidThread.getInstance().setReadContent(false)
                        .setSerialPath(Machine.getInstance().rfidSerial)
                        .setShowLog(false)
                        .setReadContent(false);
                reader.start();
                break;
            case 3:
                //内置身份证模块
                if (Machine.getInstance().useUsbReadId) {
                    // 使用 usb 端口读取身份证
                    break;
                }
                // If useUsbReadId is set, the case has already broken out without opening any
                // reader. Otherwise, without the USB module, the reader will not open on the same
                // port as the command serial; the settings screen makes the same check.
                if (!Machine.getInstance().isUsbModule
                        && !TextUtils.isEmpty(Machine.getInstance().cmdSerial)
                        && Machine.getInstance().cmdSerial.equals(Machine.getInstance().insideIdSerial)) {
                    ToastUtils.showShort(R.string.msg_serial_cmd_use);
                    return;
                }
                // Photos read from ID cards are saved under Constant.PHOTOPATH.
                idCardReader = RxShenfenReader.getInstance(
                        MyApplication.getContext())
                        .setPhotoDir(Constant.PHOTOPATH)
                        .setSerialPath(Machine.getInstance().insideIdSerial);
                idCardReader.start();

                break;
        }
    }

    /**
     * 东北密钥
     */
    protected byte[] initDongBei(List<CmdC3> cmdC3List) {
        // Appends four commands to the caller's list in place and returns the key, which the
        // caller passes to setKey.
        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x00));
        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x01));
        cmdC3List.add(new CmdC3((byte) 0x01, (byte) 0x02));

        cmdC3List.add(new CmdC3((byte) 0x02, (byte) 0x01));

        //占位密钥，使用前替换为实际密钥
        return new byte[]{(byte) 0x00, (byte) 0x00
                , (byte) 0x00, (byte) 0x00
                , (byte) 0x00, (byte) 0x00};
    }

    /**
     * Runs on the main thread for each DataEntity posted on the default EventBus while this
     * instance is registered; with no handler the event is dropped.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventReceive(DataEntity entity) {
        if (iml != null)
            iml.deal(entity);
    }

    /**
     * Unregistering comes first, so no DataEntity reaches a handler that is being closed. Clearing
     * instance makes getInstance build a new presenter next time.
     */
    public void onDestroy() {
        XLog.i("close read card");

        EventBus.getDefault().unregister(this);
        if (iml != null)
            iml.close();
        iml = null;

        stopReadCard();
        instance = null;
    }

    /**
     * Only closes the readers and keeps their references and the handler, so startReadCard can
     * reopen them.
     */
    public void stopReadCard() {
        XLog.i("stop read card");

        if (reader != null)
            reader.close();
        if (idCardReader != null)
            idCardReader.close();
    }

    @Override
    public void onOpenSerialSuccess(String path) {

    }

    @Override
    public void onOpenSerialFailed(String path) {
        XLog.i("open rfid serial failed.");
    }

    @Override
    public void onInitFailed(String path, String message) {
        ToastUtils.showShort("RFID 装载失败:" + message);
        XLog.i("rfid onInitFailed:" + message);
    }

    /**
     * If the reader opened a path other than the configured one, that path is saved, so later
     * startReadCard calls use it.
     */
    @Override
    public void onInitSuccess(String path) {
        if (!path.equals(Machine.getInstance().rfidSerial))
            Machine.getInstance().setRfidSerial(path);
    }

    @Override
    public void onInitKeyFailed(String message) {
    }

    @Override
    public void onInitKeySuccess() {
    }

    /**
     * The sound plays even when no callback is set. In mode 1 the student query matches any
     * CardNum containing the number and takes at most one row. For example, 1234 also matches a
     * stored 991234. If no student is found, the number goes to the handler's doNewWork.
     */
    @Override
    public void onFindCard(String rfidCard) {
        SoundManager.getSoundPool().pushCard();

        if (mICCardCallBack == null)
            return;
        switch (mMode) {
            case 0: {
                mICCardCallBack.onFindCard(rfidCard);
                break;
            }
            case 1: {
                List<Student> students = MyDBUtils.getDaoSession().getStudentDao()
                        .queryBuilder().where(StudentDao.Properties.CardNum.like("%" + rfidCard + "%"))
                        .limit(1).list();
                Student student = null;
                if (students != null && students.size() > 0)
                    student = students.get(0);
                if (student != null) {
                    mICCardCallBack.onFindStudent(student);
                }
                else {
                    if (iml != null)
                        iml.doNewWork(rfidCard);

                }

                break;
            }
        }

    }

    /**
     * Successful block reads are only logged; failures below are passed on to the callback.
     */
    @Override
    public void onReadBlockSuccess(RfidMsg msg) {
        Log.i("xxx5", "----------onReadBlockSuccess:" + msg.card);
    }

    @Override
    public void onReadBlockFailed(String serial, String message) {
        Log.i("xxx5", "----------onReadBlockFailed:" + serial + ",msg:" + message);

        if (mICCardCallBack == null)
            return;
        mICCardCallBack.onReadBlockFailed(serial, message);
    }

    /**
     * isOk chooses between the success and failure callbacks, and nothing is forwarded when no
     * callback is set.
     */
    @Override
    public void onWriteBlock(String serial, boolean isOk, String msg) {
        Log.i("xxx5", "----------onWriteBlock:" + serial + ",isSuccess:" + isOk + ",msg:" + msg);
        if (mICCardCallBack == null)
            return;
        Log.i("xxx5", "----------mICCardCallBack ok");
        if (isOk)
            mICCardCallBack.onWriteBlockSuccess(serial);
        else
            mICCardCallBack.onWriteBlockFailed(serial, msg);
    }

    /**
     * 手工录入学生ID，与IC卡刷卡操作一样
     */
    public void findStudentById(String id) {
        // With no handler, manual entry can only create a temporary student, and only when
        // isAllowTemp is set. That student gets id as the student number, temporary grade and
        // class, male sex and an empty name, and is posted with tag "tag_add". With a handler, the
        // id goes to doNewWorkById.
        if (iml == null) {
            if (Machine.getInstance().isAllowTemp) {
                //允许创建临时班
                Student student = new Student();
                student.setStuNum(id);
                student.setGrade(StudentUtils.TEMP);
                student.setClazz(StudentUtils.TEMP);
                student.setSex(Constant.MAN);
                student.setName("");
                EventBus.getDefault().post(student, "tag_add");
            }
        } else {
            iml.doNewWorkById(id);
        }
    }


}
