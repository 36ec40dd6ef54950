/*
 * Holds the app's whole configuration as one process-wide object whose public fields are read
 * directly by other code. On construction, install() picks a default project for the stored app
 * type. It then replays onSharedPreferenceChanged, first for the platform-type key and then for
 * every key from Constant.getPrefKeys(), so each field is reloaded from PrefUtils, and finally it
 * clears serial-port clashes. Setters write the field, save it without a change notification and,
 * for some keys, call notifyValueChangedOf. That dispatches to listeners kept per key and per
 * class name in a static map. Many keys carry the current deviceType as a numeric prefix, so
 * setDeviceType reloads them all.
 */
package com.mirefen.sport.bean;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.annotation.ArmyProject;
import com.mirefen.sport.annotation.ChildrenProject;
import com.mirefen.sport.annotation.FireFitnessProject;
import com.mirefen.sport.annotation.NationalProject;
import com.mirefen.sport.annotation.StudentProject;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.MyRegexUtils;

import common.lib.utils.PrefUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

//获取/保存所有配置值
public final class Machine implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created eagerly when the class loads, so the first use of Machine runs install() and reads
     * every preference before any caller gets the object.
     */
    private static Machine instance = new Machine();

    /**
     * Static, so the chosen student is shared by every caller and is not saved to preferences.
     */
    public static Student testStudent;
    /**
     * Static list of students that setTestStudents swaps out by reference; it is not persisted.
     */
    public static ArrayList<Student> testStudents = new ArrayList<>();

    /**
     * Maps a preference key to an inner map from class name to listener, so each class keeps at
     * most one listener per key. Being static, it is shared across install() calls and is emptied
     * only by the remove methods.
     */
    private static HashMap<String, HashMap<String, OnSaveValueChangeListener>> listeners = new HashMap<>();
    //存放有关项目的控件和变量
    public String projectName;                             //项目名称
    /**
     * Loaded from key_password with a fixed fallback string; setPassword stores whatever string it
     * is given, unchanged.
     */
    private String password;                               //设置的密码
    /**
     * Assigned only by the app-type switch in install(); for an app type outside 0 to 4 it stays
     * null, and key_project_name is then read with a null default.
     */
    private String defaultProjectName;
    /**
     * Loaded from key_record_excel_select and saved by setRemExcelSelectSet.
     */
    public Set<String>  remExcelSelectSet;
    /**
     * Filled on demand by getProject and replaced by updateProject; the lookup matches on
     * projectName.
     */
    public Project project;                                //当前项目
    /**
     * Derived from projectName whenever key_platform_type is processed. It also prefixes every
     * per-device key, e.g. 5 gives "5key_test_count".
     */
    public int deviceType = 0;                             //设备类型
    public boolean isBest = true;                          //是否取优(true:取优)
    public boolean isAllowRetest = false;                  //是否允许重测
    public boolean isAutoAdd=false;                        //是否自动添加组别
    public boolean isAutoTest = false;                     //是否测试完成后自动继续测试
    /**
     * isAutoScore treats any nonzero value as automatic, so modes 1 and 2 both report true.
     */
    public int scoreType = 0;                              //自动打分(0:完全手动，1：半自动，2：全自动，半自动带蜂鸣)
    public boolean isAutoPrint = false;                    //是否自动打印
    public boolean hasPullBackDetectPoint=false;                     //是否有回拉点
    public boolean isCheckStartAndEnd=true;                 //是否检测起点和终点
    public boolean isSupportMstsc = false;                 //是否支持终端登录
    public boolean isScan = true;                          //是否支持扫码(输入学号或输入密码)
    public boolean isSQMUSB = true;                        //scan 是否是笙曲模式(回车符),false为东集
    public boolean hasUsbCamera=false;                      //是否有usb摄像头
    public boolean isNextGroup=false;                      //是否分成第几组进入第几组
    public boolean isNextGroupId=false;                    //下一组输入学号
    public float adjustRun = 0; //校正
    public String userName = "";
    /**
     * Stored per device type; on load a value of 0 or less becomes 1, and setTestCount ignores
     * such values.
     */
    public int testCount = 1;//测试次数
    /**
     * Its default depends on deviceType when loaded: 180 for types 26 and 27, 240 for 33,
     * taijeiTime for StepPro, otherwise 60.
     */
    public int testTime = 60;//测试时间,秒为操作
    /**
     * When no client id set is stored, this count sizes the default set: 3 gives {"1","2","3"}.
     * Loading turns values below 1 into 1.
     */
    public int testPersonCount = 1;//同组测试人数
    public int gobackCount = 4;//最大回退点数
    public boolean isCheckFoul = false;//是否检查犯规(本地人为检测犯规，否则正常)
    public boolean isSupportFoul = false;//是否支持设备的犯规检测
    public int maxFoulCount = 0; //最大犯规计数,0为无上限
    public float foulDeduct = 0; //犯规扣取值
    public boolean foulIsReset = false; //犯规是否重置
    /**
     * The field starts at 4, but loading key_foul_device_count passes 5 as the default, so after
     * install() an unset value shows 5.
     */
    public int foulDeviceCount = 4;
    public boolean isUploadToWeb = false;   //是否上传到网站
    public boolean isRealTimePrint = false; //考试数据后是否立即打印
    public boolean isUseBloothPrinter=false; //是否使用蓝牙打印机
    public boolean isAllowTemp = false; //是否允许临时学号
    public String socketServer;    //添加长跑socket服务器
    public boolean isPad = false;


    //存放各种变量
    public boolean isBroadcastScore = true;                  //是否广播测得成绩
    public boolean isVoiceBroadcast = true;                  //是否启动语音提示
    public int brightness = 255;                             //设备当前屏幕亮度
    /**
     * isReadICCard returns true only for types 1 and 2, so the default of 2 counts as IC-card
     * reading.
     */
    public int readCardType = 2;                             //刷卡类型
    public boolean useUsbReadId=false;
    public String bluetoothPrinterName;                      //蓝牙打印机名称
    public String bluetoothPrinterAddress;                   //蓝牙打印机地址
    public int poleNum=1;                             //设置测试杆数
    /**
     * Loading key_channel also falls back to 66, so the default survives a reload.
     */
    public int channel=66;                          //信道设置

    public boolean isSportTest = true;                         //计时模式计时
    public boolean isNbUpload = false;                         //是否nb上传
    public int incrementType = 0;                              //数据累加方式0:秒数累加,1：次数累加(手按),2：次数累加(感应)
    public int startThrow;                                     //起始投掷距离
    public int startJump = 10;                                 //起始跳远距离
    public int singleTestClientId =1;                            //单人测试时的测试站id
    public boolean isSingleTest = true;                              //单人测试
    /**
     * Holds ids as decimal strings. install(), setDeviceType and the bare
     * key_multi_test_client_ids load replace a null or empty set with "1" up to testPersonCount.
     */
    public Set<String> hashSetClientIds;                          //多人测试时的测试站id
    public boolean isUseIDCache = false;                            //是否选择id使用上次设置
    public boolean isShowLog = false;                       //是否显示日志
    public boolean isSupportCorrect = false;                //是否支持修正
    /**
     * On load, values that fail MyRegexUtils.checkIntervalRange fall back to 100; setInterval
     * stores its argument without that check.
     */
    public int interval = 100;  //各命令发送的时间间隔
    /**
     * Kept between 3 and 6: any value outside that range, whether loaded or passed to
     * setSendStartCmdCount, becomes 3.
     */
    public int sendStartCmdCount = 3;  //发送开始指令的次数
    /**
     * Worked out here from the initial values as 100 × 3 = 300. It is worked out again in
     * install(), setDeviceType, setInterval and setSendStartCmdCount, but not when
     * onSharedPreferenceChanged reloads either input.
     */
    public long waitTime = interval * sendStartCmdCount;    //测试开始的等待时间
    public int boyCycles;
    public int girlCycles;    //分男生女生循环次数
    public int ignoreTime;    //判断脚步由起始点离开到再次进入的忽略的时间
    public boolean isShowInstructions = true;   //是否显示说明
    public boolean isShowToLed = false; //是否发送成绩到LED
    public  boolean isWifiLed=true;  //显示led方式为wifi
    public String cmdSerial;    //命令通道串口地址
    public boolean isUsbModule = false;    //串口通道是否是usb模块
    public boolean isAutoCheckCmdModule = false;    //是否自动检测命令模块
    public boolean isGetMinScore = false;   //是否取最小成绩
    public int titleTimeMode = 0;                    //结束标题时间模式(0为总计时，1为开始到结束时间)

    /**
     * Assigned only in setPlatform and updateInputStuNumType; loading key_platform_name does not
     * touch it.
     */
    public Field platformField;    //各平台的字段名

    /**
     * Set by updateProject from the current deviceType and then passed to Constant to refresh the
     * foul and title-time settings.
     */
    public Field deviceField;
    public boolean dbInitFlag = false;
    public int mainColor;    //主题色
    public boolean isWriteScoreToCard =false;    //是否成绩写回卡
    public String rfidSerial = "";    //RFID模块串口地址

    public String  printSerial = "";    //打印机模块串口地址
    public String insideIdSerial="";    //机身读卡模块串口地址
    public String stepSerial="";        //计步器串口地址
    public boolean useFingerInput = false;//是否使用id输入
    public boolean isFirstRun = false;    //是否第一次启动程序
    public int appType = -1;         //应用类型

    public int printType=0;//打印类型,0:小票机,1普通打印机
    public boolean isRemLastExcelSelect=true;  //是否记录上次导出的excel的选择存贮
    public boolean isShowVersionInfo =true;  //是否显示版本信息

    /**
     * The default accepts 1 to 32 ASCII letters, digits or underscores, e.g. "A_2024" matches and
     * "a-1" does not. setStuRegex only notifies key_stu_num_type and does not persist the pattern.
     */
    public String stuRegex="^[_a-z0-9A-Z]{1,32}$";  //学号的正则表达式
    public boolean  stuNumTypeIsDidit=false; //学号纯数字

    public boolean isAutoSave=false; //自动保存
    /**
     * The setter takes a double but narrows it to float. It is saved with saveFloatForKey, not the
     * UnNotifyChanged variant the other setters use, and reloaded with the current field value as
     * default.
     */
    public float eyeScreenWide=63570.0f;//视力数据，屏幕宽度
    public float eyeScreenHeight=28260.0f;//视力数据，屏幕高度
    public int eyesSplitTime=15;//10s视力分级测试的时长间隔
    public int sightingMarkShowTime=10; //校准标记，持续时间

    public int autoSaveDelayTime=3;//自动保存数据延迟时间
    public boolean isVerify=false;//是否验证请求过mac服务器

    public String onlyShowPlatform=null;      //只展示

    /**
     * Also the fallback when key_platform_name is loaded, so both paths agree on an unset
     * platform.
     */
    public String platform="领康";
    public String platformEnName="";
    public String url ="";
    public String mac="";
    public String schoolNum="";
    public boolean isHasLogo=false;
    public boolean isUploadRealTime =false;
    public boolean isCustomScore=false;
    public boolean isPageUpload=false;
    /**
     * Overwritten from the matched PlatformItem's server settings whenever the platform is set or
     * reloaded.
     */
    public int pageMaxSize=500;                    //单次提交的最大数值

    public  boolean isOpenFaceRecognition=false;  //是否开启人脸识别
    public int autoInputGroupCount;            //自动录入组件时，每组的人数
    public boolean isSupportMultiFoulSet=false;    //双踏多踏设置，是否记录时间
    public boolean isWoQi=true;   //是否为卧起，是一个设备type的判断
    /**
     * Set true only for Running800Pro and Running1000Pro device types, both in setDeviceType and
     * when key_platform_type is processed; getWelcome and updateTestedStuNumSet branch on it.
     */
    public boolean isLongRunning=false;   //是否定距跑，是一个设备type的判断
    public int eyeStartIndex=3; //视力开始索引

    /**
     * Reads delayStart, which is declared further down with a default of 3, so this is true unless
     * setDelayStart is given 0 or less.
     */
    public boolean isDelayStart() { //是否延迟开始
        return delayStart>0; }

    public String examEvent="";
    public String examEventBoy="";
    public String examEventGirl="";
    public String userClassPath="";

    /**
     * Called with the exact key string that notifyValueChangedOf was given, which for per-device
     * settings includes the deviceType prefix.
     */
    public interface OnSaveValueChangeListener {
        void onValueChange(String key);
    }

    /**
     * Default test time for StepPro devices: 60 × 6 + 30 = 390 seconds.
     */
    int taijeiTime=60*6+30;

    /**
     * Private, so the eager static instance, or the null fallback in getInstance, is the only way
     * an instance is built.
     */
    private Machine() {
        install();
    }

    /**
     * Returns the instance built at class load; the null branch builds a new one, which reruns
     * install(). The check is not synchronized.
     */
    public static Machine getInstance() {
        if (instance == null)
            instance = new Machine();
        return instance;
    }

    //初始化控件或变量值
    public void install() {  //必须要调用
        // Stays false while the fields are being reloaded and is set true only after the serial
        // checks and the waitTime update at the end.
        initFinish = false;
        appType = PrefUtils.getIntForKey("key_app_type", 0);

        final String projectNameKey = "key_project_name";//项目名称
        projectName = PrefUtils.getStringForKey(projectNameKey);
        // For each app type, an empty stored name is replaced by the default and saved. A stored
        // name lacking the annotation for that app type is overwritten in preferences but not in
        // the field. The field then takes the default only if key_project_name is among the keys
        // reloaded below.
        switch (appType){
            case 0:
                defaultProjectName = "肺活量";
                if (TextUtils.isEmpty(projectName)) {
                    projectName = defaultProjectName;
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                } else if (!Constant.hasAnnotationProject(projectName, StudentProject.class)) {
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                }
                break;

            case 1:
                defaultProjectName = "肺活量";
                if (TextUtils.isEmpty(projectName)) {
                    projectName = defaultProjectName;
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                } else if (!Constant.hasAnnotationProject(projectName, NationalProject.class)) {
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                }
                break;
            case 2:
                defaultProjectName = "平衡木";
                if (TextUtils.isEmpty(projectName)) {
                    projectName = defaultProjectName;
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                } else if (!Constant.hasAnnotationProject(projectName, ChildrenProject.class)) {
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                }
                break;
            case 3:
                defaultProjectName = "引体向上";
                if (TextUtils.isEmpty(projectName)) {
                    projectName = defaultProjectName;
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                } else if (!Constant.hasAnnotationProject(projectName, ArmyProject.class)) {
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                }
                break;
            case 4:
                defaultProjectName = "引体向上";
                if (TextUtils.isEmpty(projectName)) {
                    projectName = defaultProjectName;
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                } else if (!Constant.hasAnnotationProject(projectName, FireFitnessProject.class)) {
                    PrefUtils.saveStringForKeyUnNotifyChanged(projectNameKey, defaultProjectName);
                }
                break;
        }


        // The loop below can only reload keys that are in this set; fields whose keys are missing
        // from it keep their initial values.
        final Set<String> keys = Constant.getPrefKeys();
        // SystemClock.currentThreadTimeMillis counts CPU time of the calling thread, not
        // wall-clock time; the figure is only logged.
        long startTime=SystemClock.currentThreadTimeMillis();

        // Must run before the loop. It derives deviceType from projectName, and the per-device
        // keys read next build their lookup names from that deviceType.
        onSharedPreferenceChanged(null, "key_platform_type");//先初始化

        for (String key : keys) {
            try {
                onSharedPreferenceChanged(null, key);
            } catch (Exception e) {
                // If reading a key throws, for example because the stored value has another type,
                // the key is deleted and read again so its default applies. A second exception
                // escapes install().
                PrefUtils.removeKeyUnNotifyChanged(key);
                onSharedPreferenceChanged(null, key);
            }
        }

        // Covers both a missing stored set and the per-key load having run before testPersonCount
        // was known.
        if (hashSetClientIds == null || hashSetClientIds.size() == 0) {
            hashSetClientIds = new HashSet<>();
            for (int i = 1; i <= testPersonCount; i++)
                hashSetClientIds.add(String.valueOf(i));
        }

        // Resolves serial paths that point at the same device. RFID keeps its path over the
        // command and print channels, and the command channel keeps its path over print and step.
        if(!TextUtils.isEmpty(rfidSerial)) {
            // When RFID and command share a path, the command path is cleared and USB-module mode
            // is switched on and saved, so commands go through the USB module.
            if (rfidSerial.equals(cmdSerial)) {
                XLog.i("serial config error: rfid serial and cmd serial is equals:" + rfidSerial + ",set cmdSerial is empty, cmd mode set to usb module");
                cmdSerial = "";
                isUsbModule = true;
                PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_usb_module", isUsbModule);
                PrefUtils.saveStringForKeyUnNotifyChanged("key_cmd_serial", cmdSerial);
            }
            if (rfidSerial.equals(printSerial)) {
                XLog.i("serial config error: rfid serial and print serial is equals:" + rfidSerial + ",set printSerial is empty");
                printSerial = "";
                PrefUtils.saveStringForKeyUnNotifyChanged("key_print_serial", printSerial);
            }
        }
        // Uses cmdSerial as possibly just cleared above. For example, if rfid, cmd and print all
        // equal "/dev/ttyS1", cmd becomes "" and this block is skipped, but print has already been
        // cleared by the RFID check.
        if(!TextUtils.isEmpty(cmdSerial)) {
            if (cmdSerial.equals(printSerial)) {
                XLog.i("serial config error: cmd serial and print serial is equals:" + cmdSerial + ",set printSerial is empty");
                printSerial = "";
                PrefUtils.saveStringForKeyUnNotifyChanged("key_print_serial", printSerial);
            }
            if (cmdSerial.equals(stepSerial)) {
                XLog.i("serial config error: cmd serial and step serial is equals:" + cmdSerial + ",set step serial is empty");
                stepSerial = "";
                PrefUtils.saveStringForKeyUnNotifyChanged("key_step_serial", stepSerial);
            }
        }
        // A separate RFID check for the step counter. A step path equal to both RFID and command
        // paths is cleared by whichever check reaches it first.
        if(!TextUtils.isEmpty(rfidSerial)) {
            if (rfidSerial.equals(stepSerial)) {
                XLog.i("serial config error: rfid serial and step serial is equals:" + rfidSerial + ",set step serial is empty");
                stepSerial = "";
                PrefUtils.saveStringForKeyUnNotifyChanged("key_step_serial", stepSerial);
            }
        }

        // Recomputed after the loop because the loop reloads interval and sendStartCmdCount but
        // does not update waitTime: interval 150 and count 4 give 600.
        waitTime = interval * sendStartCmdCount;
        // Logs the elapsed thread CPU time of the reload and then the resolved platform, project,
        // device type and channel.
        Log.i("xxx","----------dtime:"+(SystemClock.currentThreadTimeMillis()-startTime));
        Log.i("xxx",String.format("device info platform:%s,project:%s,device:%s,channel:%s",platform,projectName,deviceType,channel));

        // Marks the reload as complete; while install() was running this stayed false.
        initFinish =true;
    }


    public String getProjectName() {
        return projectName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUrl() {
        return url;
    }

    public String getMac() {
        return mac;
    }

    public String getSchoolNum() {
        return schoolNum;
    }

    public boolean isHasLogo() {
        return isHasLogo;
    }

    public boolean isUploadRealTime() {
        return isUploadRealTime;
    }

    public boolean isCustomScore() {
        return isCustomScore;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isBest() {
        return isBest;
    }

    public boolean isAllowRetest() {
        return isAllowRetest;
    }

    public boolean isAutoAdd() {
        return isAutoAdd;
    }

    public boolean isHasPullBackDetectPoint() {
        return hasPullBackDetectPoint;
    }

    public boolean isSupportMstsc() {
        return isSupportMstsc;
    }

    public boolean isScan() {
        return isScan;
    }

    public boolean isSQMUSB() {
        return isSQMUSB;
    }

    public boolean isHasUsbCamera() {
        return hasUsbCamera;
    }

    public boolean isNextGroup() {
        return isNextGroup;
    }

    public boolean isNextGroupId() {
        return isNextGroupId;
    }

    public static ArrayList<Student> getTestStudents() {
        return testStudents;
    }

    public static void setTestStudents(ArrayList<Student> testStudents) {
        Machine.testStudents = testStudents;
    }

    /**
     * Lazily queries the project table by projectName. A null result is not cached, so every call
     * repeats the query until a row exists; setProject or updateProject replace the cached value.
     */
    public Project getProject() {
        if (project == null)
            project = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(projectName)).unique();
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Must run after deviceType and projectName are current, because every value set here derives
     * from them; setDeviceType calls it right after assigning deviceType.
     */
    public void updateProject() {//查询项目时使用
        // Refreshes the project table before the lookup, so the query below sees updated rows.
        MyDBUtils.updateProjectTable();
        project = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(projectName)).unique();
        if (project == null)
            XLog.i("not found project " + projectName);
        // Has to follow the assignment above, since it reads project.unit from the newly loaded
        // row.
        setSupportCorrect();//是否支持修正

        if (project != null) {
            // getInstance().project is this object's project. A unit containing the seconds
            // character turns on minimum-score selection, except for CloseEyesSingleFootPro.
            boolean isMinScore = getInstance().project.unit.contains("秒") && deviceType != Constant.DeviceType.CloseEyesSingleFootPro;  //项目以秒为单位且设备类型不为15
            setGetMinScore(isMinScore);
        } else
            setGetMinScore(false);
        // Depends on the deviceType already set; the two Constant updates that follow read this
        // field.
        deviceField = Constant.getDeviceTypeField(deviceType);
        Constant.updateFoulParameters(deviceField); //更新犯规参数
        Constant.updateShowOnTitleTimeMode(deviceField);//更新计时显示对应的时间模式
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_password", password);   //保存密码
    }

    public void setNextGroup(boolean next) {
        isNextGroup = next;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_next_group", next);
    }


    /**
     * Unlike reloading key_platform_name, this also resets url to the platform default and updates
     * platformField and the student-number input type.
     */
    public void setPlatform(String platform){
        this.platform=platform;
        platformField=Constant.getPlatformField(platform);
        PlatformItem platformItem=Constant.getFiledNameByPlatform(platform);
         if(platformItem!=null){
             platformEnName=platformItem.fieldName;
             url=platformItem.defaultUrl;

             // Paging and verification settings come from the platform's server description and
             // overwrite any earlier values.
             pageMaxSize=platformItem.server.pageMaxSize();
            isPageUpload=platformItem.server.isPageUpload();
            isVerify=platformItem.server.isVerify();
            // When the platform's server does not itself mark the device verified, a saved
            // key_verify_mac equal to the current mac still sets isVerify to true. An empty saved
            // value never matches.
            if(!platformItem.server.isVerify()) {
                String macKey=PrefUtils.getStringForKey("key_verify_mac");
                if(!TextUtils.isEmpty(macKey)&&macKey.equals(getInstance().mac)) //是否已经验证过mac
                    isVerify=true;
            }
         }

        // Passes platformField, which may be null if Constant has no field for this platform; the
        // result then depends on Constant.
        Constant.updateStuNumInputType(platformField);
        PrefUtils.saveStringForKeyUnNotifyChanged("key_platform_name",platform);
        // Listeners on key_platform_name hear about the change only after the preference is saved.
        notifyValueChangedOf("key_platform_name");
    }

    /**
     * Re-resolves the field from the current platform without saving anything or notifying
     * listeners.
     */
    public void updateInputStuNumType(){//实时更新学号输入类型
        platformField=Constant.getPlatformField(platform);
        Constant.updateStuNumInputType(platformField);
    }


    public void setUrl(String url) {
        this.url = url;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_platform_server", url);
    }

    /**
     * Saved under key_device_mac, the same key the loader reads the mac from.
     */
    public void setMac(String mac) {
        this.mac = mac;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_device_mac", mac);
        notifyValueChangedOf("key_device_mac");
    }

    public void setSchoolNum(String schoolNum) {
        this.schoolNum = schoolNum;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_device_num", schoolNum);
    }

    public void setHasLogo(boolean hasLogo) {
        isHasLogo = hasLogo;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_has_logo", hasLogo);
    }

    public void setUploadRealTime(boolean uploadRealTime) {
        isUploadRealTime = uploadRealTime;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_realtime_upload", uploadRealTime);
    }

    public void setCustomScore(boolean customScore) {
        isCustomScore = customScore;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_custom_score", customScore);
    }

    /**
     * Order matters: deviceType is set first, updateProject reads it, and the saved type goes in
     * before all keys are reloaded under the new prefix. If the key set includes
     * key_platform_type, that reload reassigns deviceType from projectName.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        updateProject();
        // Runs before isLongRunning is recomputed further down, so it uses the value as it stands
        // when this method starts.
        updateTestedStuNumSet();
        PrefUtils.saveIntForKeyUnNotifyChanged("key_platform_type", deviceType);
        final Set<String> keys = Constant.getPrefKeys();
        // Same delete-and-retry handling as in install(): a key whose stored value fails to load
        // is removed and read again with its default.
        for (String key : keys) {
            try {
                onSharedPreferenceChanged(null, key);
            } catch (Exception e) {
                PrefUtils.removeKeyUnNotifyChanged(key);
                onSharedPreferenceChanged(null, key);
            }
        }
        if (hashSetClientIds == null || hashSetClientIds.size() == 0) {
            hashSetClientIds = new HashSet<>();
            for (int i = 1; i <= testPersonCount; i++)
                hashSetClientIds.add(String.valueOf(i));
        }
        // Refreshes the derived wait time after the reload has changed interval or
        // sendStartCmdCount.
        waitTime = interval * sendStartCmdCount;
        // Reads the per-device test time again with device-specific defaults: types 26 and 27 get
        // 180, 33 gets 240 and StepPro gets 390. Other types keep the value the reload loop set.
        switch (deviceType){            //保存各项目的测试时间
            case 26:
            case 27:
                testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60 * 3);
                break;
            case 33:
                testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60 * 4);
                break;
            case Constant.DeviceType.StepPro:
                testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", taijeiTime);
                break;
        }

        // Multi-foul settings are supported for every device type except 4.
        if(deviceType!=4){
            isSupportMultiFoulSet=true;
        }else
            isSupportMultiFoulSet=false;

        // Same long-run check as in the key_platform_type branch of onSharedPreferenceChanged,
        // applied here to the type passed in.
        switch (deviceType){
            case Constant.DeviceType.Running800Pro:
            case Constant.DeviceType.Running1000Pro:
                isLongRunning=true;
                break;
            default:
                isLongRunning=false;
                break;
        }

        // Listeners on key_platform_type are told only after all reloads and flags are done, so
        // they see a consistent state.
        notifyValueChangedOf("key_platform_type");
    }

    /**
     * Does nothing when the name is unchanged, so nothing is saved or notified. It updates neither
     * deviceType nor the cached project.
     */
    public void setProjectName(String projectName) {
        if(!this.projectName.equals(projectName)) {
            this.projectName = projectName;
            PrefUtils.saveStringForKeyUnNotifyChanged("key_project_name", projectName);
            notifyValueChangedOf("key_project_name");
        }
    }

    public void setBest(boolean best) {
        isBest = best;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_best", best);
    }

    public void setAllowRetest(boolean allowRetest) {
        isAllowRetest = allowRetest;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_allow_retest", allowRetest);
    }

    public void setAutoAdd(boolean autoAdd) {
        isAutoAdd = autoAdd;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_auto_add", autoAdd);
    }
    public void setHasPullBackDetectPoint(boolean hasPullBackDetectPoint) {
        this.hasPullBackDetectPoint = hasPullBackDetectPoint;
        // Saved under the deviceType-prefixed key, but listeners are notified under the bare key.
        PrefUtils.saveBooleanForKeyUnNotifyChanged(deviceType + "key_has_goback_detect_point", hasPullBackDetectPoint);
        notifyValueChangedOf("key_has_goback_detect_point");
    }

    public void setSupportMstsc(boolean supportMstsc) {
        isSupportMstsc = supportMstsc;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_support_mstsc", supportMstsc);
    }

    public void setScan(boolean scan) {
        isScan = scan;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_scan", scan);
    }

    public void setSQMUSB(boolean SQMUSB) {
        isSQMUSB = SQMUSB;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_qmusb", SQMUSB);
    }

    public void setHasUsbCamera(boolean hasUsbCamera) {
        this.hasUsbCamera = hasUsbCamera;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_has_usb_camera", hasUsbCamera);
    }

    public void setNextGroupId(boolean nextGroupId) {
        isNextGroupId = nextGroupId;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_next_group_id", nextGroupId);
    }

    public float getAdjustRun() {
        return adjustRun;
    }

    public void setAdjustRun(float adjustRun) {
        this.adjustRun = adjustRun;
        PrefUtils.saveFloatForKeyUnNotifyChanged("key_adjust_run", adjustRun);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_user_name", userName);
    }

    /**
     * Values of 0 or less are dropped without notice. The value is saved under the current device
     * prefix, e.g. deviceType 5 gives "5key_test_count", so listeners must register with that
     * prefixed key.
     */
    public void setTestCount(int testCount) {
        if (testCount <= 0)
            return;
        this.testCount = testCount;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_test_count", testCount);
        notifyValueChangedOf(deviceType + "key_test_count");
    }

    public int getTestCount() {
        return testCount;
    }

    /**
     * Saved per device but not notified, and no range is checked here.
     */
    public void setTestTime(int testTime) {
        this.testTime = testTime;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_test_time", testTime);
    }

    public int getTestTime() {
        return testTime;
    }

    /**
     * Acts only when the count changes. The existing client id set is not rebuilt, and values
     * below 1 are not rejected here; only loading turns them into 1.
     */
    public void setTestPersonCount(int testPersonCount) {
        if (this.testPersonCount != testPersonCount) {
            this.testPersonCount = testPersonCount;
            PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_person_count", testPersonCount);
            notifyValueChangedOf(deviceType + "key_person_count");
        }
    }

    public int getTestPersonCount() {
        return testPersonCount;
    }

    /**
     * Saves only on change and never notifies listeners.
     */
    public void setGobackCount(int gobackCount) {
        if (this.gobackCount != gobackCount) {
            this.gobackCount = gobackCount;
            PrefUtils.saveIntForKeyUnNotifyChanged(deviceType+"key_goback_count", gobackCount);
        }
    }

    public int getGobackCount() {
        return gobackCount;
    }

    public void setCheckFoul(boolean checkFoul) {
        isCheckFoul = checkFoul;
        // Stored per device type under a prefixed key, yet loaded from the bare key_foul_check by
        // prefixing deviceType at read time.
        PrefUtils.saveBooleanForKeyUnNotifyChanged(deviceType+"key_foul_check", isCheckFoul);
        notifyValueChangedOf(deviceType + "key_foul_check");
    }

    public boolean isCheckFoul() {
        return isCheckFoul;
    }


    public int getFoulDeviceCount() {
        return foulDeviceCount;
    }

    /**
     * Stored per device; loading falls back to 5 when nothing is stored.
     */
    public void setFoulDeviceCount(int foulDeviceCount) {
        this.foulDeviceCount = foulDeviceCount;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_foul_device_count", foulDeviceCount);
    }

    public boolean isAutoTest() {
        return isAutoTest;
    }

    public void setAutoTest(boolean autoTest) {
        isAutoTest = autoTest;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_auto_test", autoTest);
    }

    public boolean isUploadToWeb() {
        return isUploadToWeb;
    }

    public void setUploadToWeb(boolean uploadToWeb) {
        isUploadToWeb = uploadToWeb;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_upload_web", uploadToWeb);
    }

    public boolean isRealTimePrint() {
        return isRealTimePrint;
    }

    public void setRealTimePrint(boolean realTimePrint) {
        isRealTimePrint = realTimePrint;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_realtime_print", realTimePrint);
    }


    public boolean isUseBloothPrinter() {
        return isUseBloothPrinter;
    }

    public void setUseBloothPrinter(boolean isUseBloothPrinter) {
        this.isUseBloothPrinter = isUseBloothPrinter;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_device_use_bth_printer", isUseBloothPrinter);
    }

    public boolean isAllowTemp() {
        return isAllowTemp;
    }

    public void setAllowTemp(boolean allowTemp) {
        isAllowTemp = allowTemp;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_allow_temp_no", allowTemp);
    }

    public boolean isPad() {
        return isPad;
    }

    /**
     * Kept in memory only; nothing is saved.
     */
    public void setPad(boolean pad) {
        isPad = pad;
    }

    public boolean isBroadcastScore() {
        return isBroadcastScore;
    }

    public void setBroadcastScore(boolean broadcastScore) {
        isBroadcastScore = broadcastScore;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_score_broadcast", broadcastScore);
    }

    public boolean isVoiceBroadcast() {
        return isVoiceBroadcast;
    }

    public void setVoiceBroadcast(boolean voiceBroadcast) {
        isVoiceBroadcast = voiceBroadcast;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_sound_remind", voiceBroadcast);
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_brightness", brightness);
    }

    public int getReadCardType() {
        return readCardType;
    }

    public void setReadCardType(int readCardType) {
        this.readCardType = readCardType;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_read_card_type", readCardType);
        notifyValueChangedOf("key_read_card_type");
    }

    /**
     * A second registration from the same className under the same key replaces the first. The
     * inner map starts small because few listeners are expected per key.
     */
    public void addOnSaveValueChangeListener(String key, String className, OnSaveValueChangeListener valueChangeListener) {
        if (listeners.containsKey(key)) {
            listeners.get(key).put(className, valueChangeListener);
        } else {
            HashMap<String, OnSaveValueChangeListener> map = new HashMap<>(3, 0.75f);
            map.put(className, valueChangeListener);
            listeners.put(key, map);
        }
    }

    /**
     * Removes one class's listener; an inner map left empty stays in the outer map.
     */
    public void removeOnSaveValueChangeListener(String key, String className) {
        if (listeners.containsKey(key)) {
            HashMap<String, OnSaveValueChangeListener> map = listeners.get(key);
            map.remove(className);
        }
    }

    /**
     * Drops every listener for the key at once.
     */
    public void removeOnSaveValueChangeListener(String key) {
        listeners.remove(key);
    }

    /**
     * Clears all listeners for all keys; because the map is static, this affects every user of
     * Machine.
     */
    public void removeAllOnSaveValueChangeListeners() {
        listeners.clear();
    }

    public String getBluetoothPrinterName() {
        return bluetoothPrinterName;
    }

    public void setBluetoothPrinterName(String bluetoothPrinterName) {
        this.bluetoothPrinterName = bluetoothPrinterName;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_bluetooth_printer_name", bluetoothPrinterName);
    }

    public String getBluetoothPrinterAddress() {
        return bluetoothPrinterAddress;
    }

    public void setBluetoothPrinterAddress(String bluetoothPrinterAddress) {
        this.bluetoothPrinterAddress = bluetoothPrinterAddress;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_bluetooth_printer_address", bluetoothPrinterAddress);
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_channel", channel);
    }

    public String getSocketServer() {
        return socketServer;
    }

    public void setSocketServer(String socketServer) {
        this.socketServer = socketServer;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_socket_server", socketServer);
    }

    public boolean isSportTest() {
        return isSportTest;
    }

    public void setSportTest(boolean sportTest) {
        isSportTest = sportTest;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_count_time_mode", sportTest);
    }

    public boolean isNbUpload() {
        return isNbUpload;
    }

    public void setNbUpload(boolean nbUpload) {
        isNbUpload = nbUpload;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_nb_upload", nbUpload);
    }

    public int getIncrementType() {
        return incrementType;
    }

    public void setIncrementType(int incrementType) {
        this.incrementType = incrementType;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_increment_type", incrementType);
    }

    public int getStartThrow() {
        return startThrow;
    }

    public void setStartThrow(int startThrow) {
        this.startThrow = startThrow;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_start_throw_distance", startThrow);
        notifyValueChangedOf("key_start_throw_distance");
    }

    public int getStartJump() {
        return startJump;
    }

    public void setStartJump(int startJump) {
        this.startJump = startJump;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_jump_distance", startJump);
    }

    /**
     * True for score types 1 and 2 and any other nonzero value.
     */
    public boolean isAutoScore() {
        return scoreType != 0;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_score_type", scoreType);
        notifyValueChangedOf("key_score_type");
    }

    public boolean isAutoPrint() {
        return isAutoPrint;
    }

    public void setAutoPrint(boolean autoPrint) {
        isAutoPrint = autoPrint;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_auto_print", autoPrint);
        notifyValueChangedOf("key_auto_print");
    }

    public int getSingleTestClientId() {
        return singleTestClientId;
    }

    public void setSingleTestClientId(int singleTestClientId) {
        this.singleTestClientId = singleTestClientId;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_single_test_client_id", singleTestClientId);
        notifyValueChangedOf(deviceType + "key_single_test_client_id");
    }

    public boolean isSingleTest() {
        return isSingleTest;
    }

    /**
     * In memory only; not saved to preferences.
     */
    public void setSingleTest(boolean singleTest) {
        isSingleTest = singleTest;
    }

    public Set<String> getHashSetClientIds() {
        return hashSetClientIds;
    }

    /**
     * Replaces the field with the stored set for the current device, without the fallback to "1"
     * up to testPersonCount, so it may return null or an empty set.
     */
    public Set<String> getHashSSaveSetClientIds() {
        hashSetClientIds = PrefUtils.getSetForKey(deviceType + "key_multi_test_client_ids");
        return hashSetClientIds;
    }

    /**
     * Updates memory and notifies listeners but does not persist; saveHashSetClientIds is the
     * persisting form.
     */
    public void setHashSetClientIds(Set<String> hashSetClientIds) {
        this.hashSetClientIds = hashSetClientIds;
        notifyValueChangedOf(deviceType + "key_multi_test_client_ids");
    }

    /**
     * Persists under the current device prefix, so each device type keeps its own set.
     */
    public void saveHashSetClientIds(Set<String> hashSetClientIds) {
        this.hashSetClientIds = hashSetClientIds;
        PrefUtils.saveSetForKeyUnNotifyChanged(deviceType + "key_multi_test_client_ids", hashSetClientIds);
        notifyValueChangedOf(deviceType + "key_multi_test_client_ids");
    }

    public boolean isUseIDCache() {
        return isUseIDCache;
    }

    public void setUseIDCache(boolean useIDCache) {
        isUseIDCache = useIDCache;
        PrefUtils.saveBooleanForKeyUnNotifyChanged(deviceType + "key_multi_use_cache", useIDCache);
        notifyValueChangedOf(deviceType + "key_multi_use_cache");
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_show_log", isShowLog);
        notifyValueChangedOf("key_show_log");
    }

    public int getInterval() {
        return interval;
    }

    /**
     * waitTime is updated together with the interval; e.g. interval 200 with count 3 gives 600.
     * The range check runs only when the value is reloaded.
     */
    public void setInterval(int interval) {
        this.interval = interval;
        this.waitTime = interval * sendStartCmdCount;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_send_cmd_interval", interval);
        notifyValueChangedOf("key_send_cmd_interval");
    }

    public int getBoyCycles() {
        return boyCycles;
    }

    /**
     * Saved and notified under the current device prefix; reloading falls back to 2.
     */
    public void setBoyCycles(int boyCycles) {
        this.boyCycles = boyCycles;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_boy_cycles", boyCycles);
        notifyValueChangedOf(deviceType + "key_boy_cycles");
    }


    public int getGirlCycles() {
        return girlCycles;
    }

    public void setGirlCycles(int girlCycles) {
        this.girlCycles = girlCycles;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_girl_cycles", girlCycles);
        notifyValueChangedOf(deviceType + "key_girl_cycles");
    }


    public int getIgnoreTime() {
        return ignoreTime;
    }

    /**
     * Per-device; reloading falls back to 10.
     */
    public void setIgnoreTime(int ignoreTime) {
        this.ignoreTime = ignoreTime;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_ignore_time", ignoreTime);
        notifyValueChangedOf(deviceType + "key_ignore_time");
    }


    public int getPoleNum() {
        return poleNum;
    }

    /**
     * Per-device; reloading falls back to 1.
     */
    public void setPoleNum(int poleNum) {
        this.poleNum = poleNum;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_test_pole_num", poleNum);
        notifyValueChangedOf(deviceType + "key_test_pole_num");
    }

    public boolean isHeightAndWeightDevice() {
        return deviceType == Constant.DeviceType.HeightAndWeightPro;
    }

    /**
     * True for device types 4 and 24 and for the Running50RoundPro and RunningAlongPro types.
     */
    public boolean isTowDetectDevice() {
        return deviceType == 4
                || deviceType == Constant.DeviceType.Running50RoundPro
                || deviceType == 24
                || deviceType == Constant.DeviceType.RunningAlongPro;
    }


    public boolean isSupportCorrect() {
        return isSupportCorrect;
    }

    /**
     * String.matches tests the whole unit, so only a unit that is exactly one of the two
     * characters turns correction on. A longer unit such as that character followed by more text
     * does not.
     */
    public void setSupportCorrect() {   //支持修正
        if (project == null)
            isSupportCorrect = false;
        else
            isSupportCorrect = project.unit.matches("次|个");
    }

    public boolean isShowInstructions() {
        return isShowInstructions;
    }

    public void setShowInstructions(boolean showInstructions) {
        isShowInstructions = showInstructions;
        PrefUtils.saveBooleanForKeyUnNotifyChanged(deviceType + "key_show_instructions", isShowInstructions);
        notifyValueChangedOf(deviceType + "key_show_instructions");
    }


    /**
     * Matches the whole project name against the 800 and 1000 variants of the run name. Unlike
     * isLongRunning, it depends on the name, not on deviceType.
     */
    public boolean isLongRunningDevice(){//项目是否是 长跑运动

        return projectName.matches("(10|8)00米跑");
    }

    public boolean isShowToLed() {
        return isShowToLed;
    }

    public void setShowToLed(boolean showToLed) {
        isShowToLed = showToLed;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_show_to_led", showToLed);
        notifyValueChangedOf("key_show_to_led");
    }

    public String getCmdSerial() {
        return cmdSerial;
    }

    public void setCmdSerial(String cmdSerial) {
        this.cmdSerial = cmdSerial;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_cmd_serial", cmdSerial);
        notifyValueChangedOf("key_cmd_serial");
    }

    public boolean isUsbModule() {
        return isUsbModule;
    }

    public void setUsbModule(boolean isUsbModule) {
        this.isUsbModule = isUsbModule;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_usb_module", isUsbModule);
        notifyValueChangedOf("key_is_usb_module");
    }

    public boolean isAutoCheckCmdModule() {
        return isAutoCheckCmdModule;
    }

    public void setAutoCheckCmdModule(boolean autoCheckCmdModule) {
        isAutoCheckCmdModule = autoCheckCmdModule;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_auto_check_module", isAutoCheckCmdModule);
        notifyValueChangedOf("key_is_auto_check_module");
    }

    public boolean isGetMinScore() {
        return isGetMinScore;
    }

    /**
     * Set by updateProject from the project's unit and not persisted, so a reload of the project
     * overwrites any manual value.
     */
    public void setGetMinScore(boolean getMinScore) {
        isGetMinScore = getMinScore;
    }

    /**
     * In memory only; it is not saved to preferences here.
     */
    public void setTitleTimeMode(int titleTimeMode) {
        this.titleTimeMode = titleTimeMode;
    }

    public int getTitleTimeMode() {
        return titleTimeMode;
    }

    public boolean isDbInitFlag() {
        return dbInitFlag;
    }

    public void setDbInitFlag(boolean dbInitFlag) {
        this.dbInitFlag = dbInitFlag;
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public boolean isWriteScoreToCard() {
        return isWriteScoreToCard;
    }

    public void setWriteScoreToCard(boolean writeScoreToCard) {
        isWriteScoreToCard = writeScoreToCard;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_write_score_to_card", isWriteScoreToCard);
        notifyValueChangedOf("key_write_score_to_card");
    }

    public void setRfidSerial(String rfidSerial) {
        this.rfidSerial = rfidSerial;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_rfid_serial", rfidSerial);
        notifyValueChangedOf("key_rfid_serial");
    }

    public String getRfidSerial() {
        return rfidSerial;
    }

    /**
     * Card types 1 and 2 both count as IC-card reading; every other value returns false.
     */
    public boolean isReadICCard() {
        switch (readCardType) { //是否处于 读取IC卡的状态
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    public boolean isUseFingerInput() {
        return useFingerInput;
    }

    public void setUseFingerInput(boolean useFingerInput) {
        this.useFingerInput = useFingerInput;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_use_finger_input", useFingerInput);
        notifyValueChangedOf("key_use_finger_input");
    }

    public boolean isFirstRun() {
        return isFirstRun;
    }

    /**
     * The value is logged and saved; the loader defaults it to true when absent.
     */
    public void setFirstRun(boolean firstRun) {
        isFirstRun = firstRun;
        Log.i("xxx5","------------setFirstRun:"+firstRun);
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_first_run", isFirstRun);
    }

    public boolean isSupportFoul() {
        return isSupportFoul;
    }

    /**
     * Notifies listeners but does not persist, so it resets on reload.
     */
    public void setSupportFoul(boolean supportFoul) {
        isSupportFoul = supportFoul;
        notifyValueChangedOf("key_support_foul");
    }

    public int getMaxFoulCount() {
        return maxFoulCount;
    }

    /**
     * Stored per device; 0 is kept as given.
     */
    public void setMaxFoulCount(int maxFoulCount) {
        this.maxFoulCount = maxFoulCount;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_foul_max_count", maxFoulCount);
    }

    public float getFoulDeduct() {
        return foulDeduct;
    }

    /**
     * Stored per device as a float under a prefixed key.
     */
    public void setFoulDeduct(float foulDeduct) {
        this.foulDeduct = foulDeduct;
        PrefUtils.saveFloatForKeyUnNotifyChanged(deviceType + "key_foul_deduct_value", foulDeduct);
    }

    public int getAppType() {
        return appType;
    }

    /**
     * The app type decides the default project only in install(), so a change here takes effect on
     * the next install().
     */
    public void setAppType(int appType) {
        this.appType = appType;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_app_type", appType);
        notifyValueChangedOf("key_app_type");
    }

    /**
     * Declared after its use in isDelayStart; field initializers still run before the
     * constructor's install().
     */
    public float delayStart = 3; //延迟切换图片动画开始的时间(s)

    public float getDelayStart() {
        return delayStart;
    }

    public void setDelayStart(float delayStart) {
        this.delayStart = delayStart;
    }

    public int soundStartId = 2;

    public int getSoundStartId() {
        return soundStartId;
    }

    public void setSoundStartId(int soundStartId) {
        this.soundStartId = soundStartId;
    }



    public boolean isUseUsbReadId() {
        return useUsbReadId;
    }

    public void setUseUsbReadId(boolean useUsbReadId) {
        this.useUsbReadId = useUsbReadId;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_usb_read_id",useUsbReadId);
        notifyValueChangedOf("key_usb_read_id");
    }


    public boolean isRemLastExcelSelect() {
        return isRemLastExcelSelect;
    }

    public void setRemLastExcelSelect(boolean remLastExcelSelect) {
        isRemLastExcelSelect = remLastExcelSelect;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_record_excel_select",remLastExcelSelect);
    }

    public Set<String> getRemExcelSelectSet() {
        return remExcelSelectSet;
    }

    public void setRemExcelSelectSet(Set<String> remExcelSelectSet) {
        this.remExcelSelectSet = remExcelSelectSet;
        PrefUtils.saveSetForKeyUnNotifyChanged("key_record_excel_select",remExcelSelectSet);
    }

    public boolean isShowVersionInfo() {
        return isShowVersionInfo;
    }

    public void setShowVersionInfo(boolean showVersionInfo) {
        isShowVersionInfo = showVersionInfo;
        PrefUtils.saveBooleanForKeyUnNotifyChanged(
                "key_is_show_version_info", isShowVersionInfo);
    }

    public String getPrintSerial() {
        return printSerial;
    }

    public void setPrintSerial(String printSerial) {
        this.printSerial = printSerial;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_print_serial", printSerial);
        notifyValueChangedOf("key_print_serial");
    }

    public int getPrintType() {
        return printType;
    }

    /**
     * Always saved, but listeners hear of the change only while automatic printing is on.
     */
    public void setPrintType(int printType) {
        this.printType = printType;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_print_type", printType);
        if(isAutoPrint)
            notifyValueChangedOf("key_print_type");
    }

    public boolean isWifiLed() {
        return isWifiLed;
    }

    /**
     * Always saved, but listeners are notified only while LED output is enabled.
     */
    public void setWifiLed(boolean wifiLed) {
        isWifiLed = wifiLed;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_wifi_led", isWifiLed);
        if(isShowToLed)
            notifyValueChangedOf("key_is_wifi_led");
    }

    public boolean isCheckStartAndEnd() {
        return isCheckStartAndEnd;
    }

    public void setCheckStartAndEnd(boolean checkStartAndEnd) {
        isCheckStartAndEnd = checkStartAndEnd;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_check_start_and_end", isCheckStartAndEnd);
    }

    public String getInsideIdSerial() {
        return insideIdSerial;
    }

    public void setInsideIdSerial(String insideIdSerial) {
        this.insideIdSerial = insideIdSerial;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_inside_id_reader_serial",insideIdSerial);
    }


    public String getStuRegex() {
        return stuRegex;
    }

    /**
     * Not persisted; listeners on key_stu_num_type are notified so input checks can use the new
     * pattern.
     */
    public void setStuRegex(String stuRegex) {
        this.stuRegex = stuRegex;
        notifyValueChangedOf("key_stu_num_type");
    }

    public boolean isStuNumTypeIsDidit() {
        return stuNumTypeIsDidit;
    }

    public void setStuNumTypeIsDidit(boolean stuNumTypeIsDidit) {
        this.stuNumTypeIsDidit = stuNumTypeIsDidit;
    }

    public double getEyeScreenWide() {
        return eyeScreenWide;
    }

    /**
     * The double is narrowed to float before saving, so precision beyond float is lost.
     */
    public void setEyeScreenWide(double eyeScreenWide) {
        this.eyeScreenWide = (float)eyeScreenWide;
        PrefUtils.saveFloatForKey("key_screen_wide",this.eyeScreenWide);
    }

    public double getEyeScreenHeight() {
        return eyeScreenHeight;
    }

    public void setEyeScreenHeight(double eyeScreenHeight) {
        this.eyeScreenHeight = (float)eyeScreenHeight;
        PrefUtils.saveFloatForKey("key_screen_height",this.eyeScreenHeight);
    }

    public boolean isAutoSave() {
        return isAutoSave;
    }

    public void setAutoSave(boolean autoSave) {
        isAutoSave = autoSave;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_auto_save", isAutoSave);
        notifyValueChangedOf("key_is_auto_save");
    }

    public int getAutoSaveDelayTime() {
        return autoSaveDelayTime;
    }

    /**
     * No range check here; reloading replaces values outside 0 to 10 with 3.
     */
    public void setAutoSaveDelayTime(int autoSaveDelayTime) {
        this.autoSaveDelayTime = autoSaveDelayTime;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_auto_save_delay_time",autoSaveDelayTime);
    }

    public boolean isVerify() {
        return isVerify;
    }

    public void setVerify(boolean verify) {
        isVerify = verify;
    }

    public boolean isPageUpload() {
        return isPageUpload;
    }

    public void setPageUpload(boolean pageUpload) {
        isPageUpload = pageUpload;
    }

    public int getPageMaxSize() {
        return pageMaxSize;
    }

    public void setPageMaxSize(int pageMaxSize) {
        this.pageMaxSize = pageMaxSize;
    }

    public boolean isOpenFaceRecognition() {
        return isOpenFaceRecognition;
    }

    public void setOpenFaceRecognition(boolean openFaceRecognition) {
        isOpenFaceRecognition = openFaceRecognition;
        PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_open_face_recognition", isOpenFaceRecognition);
        notifyValueChangedOf("key_is_open_face_recognition");
    }

    public int getAutoInputGroupCount() {
        return autoInputGroupCount;
    }

    public void setAutoInputGroupCount(int autoInputGroupCount) {
        this.autoInputGroupCount = autoInputGroupCount;
    }

    public boolean isSupportMultiFoulSet() {
        return isSupportMultiFoulSet;
    }

    public void setSupportMultiFoulSet(boolean supportMultiFoulSet) {
        isSupportMultiFoulSet = supportMultiFoulSet;
    }

    public int getEyesSplitTime() {
        return eyesSplitTime;
    }

    public void setEyesSplitTime(int eyesSplitTime) {
        this.eyesSplitTime = eyesSplitTime;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_eyes_split_time", eyesSplitTime);
        notifyValueChangedOf("key_eyes_split_time");
    }

    public int getSightingMarkShowTime() {
        return sightingMarkShowTime;
    }

    public void setSightingMarkShowTime(int sightingMarkShowTime) {
        this.sightingMarkShowTime = sightingMarkShowTime;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_sighting_mark_show_time",sightingMarkShowTime);
        notifyValueChangedOf("key_sighting_mark_show_time");
    }

    public int getSendStartCmdCount() {
        return sendStartCmdCount;
    }

    /**
     * Values outside 3 to 6 become 3, e.g. 8 is stored as 3 and waitTime becomes interval × 3. The
     * count is saved per device and not notified.
     */
    public void setSendStartCmdCount(int sendStartCmdCount) {
        if(sendStartCmdCount<3||sendStartCmdCount>6)
            sendStartCmdCount=3;
        this.sendStartCmdCount = sendStartCmdCount;
        this.waitTime = interval * sendStartCmdCount;
        PrefUtils.saveIntForKeyUnNotifyChanged(deviceType + "key_send_start_cmd_count", sendStartCmdCount);
    }

    public boolean isWoQi() {
        return isWoQi;
    }

    public void setWoQi(boolean woQi) {
        isWoQi = woQi;
    }

    public int getEyeStartIndex() {
        return eyeStartIndex;
    }

    /**
     * No range check here; reloading forces values outside 3 to 12 back to 3.
     */
    public void setEyeStartIndex(int eyeStartIndex) {
        this.eyeStartIndex = eyeStartIndex;
        PrefUtils.saveIntForKeyUnNotifyChanged("key_eye_start_index", eyeStartIndex);
        notifyValueChangedOf("key_eye_start_index");
    }

    public String getExamEvent() {
        return examEvent;
    }

    public void setExamEvent(String examEvent) {
        this.examEvent = examEvent;
    }

    public String getExamEventBoy() {
        return examEventBoy;
    }

    public void setExamEventBoy(String examEventBoy) {
        this.examEventBoy = examEventBoy;
    }

    public String getExamEventGirl() {
        return examEventGirl;
    }

    public void setExamEventGirl(String examEventGirl) {
        this.examEventGirl = examEventGirl;
    }

    public String getUserClassPath() {
        return userClassPath;
    }

    public void setUserClassPath(String userClassPath) {
        this.userClassPath = userClassPath;
    }

    /**
     * Saved without notification; install() may clear it again if it matches the command or RFID
     * path.
     */
    public void setStepSerial(String stepSerial) {
        this.stepSerial = stepSerial;
        PrefUtils.saveStringForKeyUnNotifyChanged("key_step_serial",stepSerial);
    }

    public String getStepSerial(){    return  stepSerial;     }

    /**
     * Reloads one field from PrefUtils for the given key. The sharedPreferences argument is never
     * read, so install() and setDeviceType pass null. Keys with a leading number take the first
     * branch; all others go to the switch on the bare key.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.i("xxx","---------------key:"+key);
        // Keys that begin with digits are per-device keys as they appear in storage, e.g.
        // "12key_test_count".
        if (key.matches("^\\d+.*")) {//以数字开头
            // Strips the leading digits, so "27key_test_time" becomes "key_test_time". The value
            // is then read under the current deviceType prefix, not the prefix in the incoming
            // key.
            switch (key.replaceFirst("\\d+", "")) {
                case "key_foul_device_count":
                    this.foulDeviceCount = PrefUtils.getIntForKey(this.deviceType + "key_foul_device_count", 5);
                    break;
                case "key_test_count":
                    this.testCount = PrefUtils.getIntForKey(this.deviceType + "key_test_count", 1);
                    this.testCount = this.testCount > 0 ? this.testCount : 1;
                    break;
                case "key_test_time":
                    // This branch also gives device type 6 a 180-second default, which the
                    // bare-key branch below does not.
                    switch (deviceType){            //保存各项目的测试时间
                        case 6:
                        case 26:
                        case 27:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60 * 3);
                            break;
                        case 33:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60 * 4);
                            break;
                        case Constant.DeviceType.StepPro:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", taijeiTime);
                            break;
                        default:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60);
                            break;
                    }
                    break;
                case "key_person_count":
                    this.testPersonCount = PrefUtils.getIntForKey(this.deviceType + "key_person_count", 1);
                    this.testPersonCount = this.testPersonCount > 0 ? this.testPersonCount : 1;
                    break;
                case "key_goback_count":
                    this.gobackCount = PrefUtils.getIntForKey(this.deviceType + "key_goback_count", 4);
                    break;
                case "key_single_test_client_id":
                    this.singleTestClientId = PrefUtils.getIntForKey(this.deviceType + "key_single_test_client_id", 1);
                    break;
                case "key_multi_test_client_ids":
                    this.hashSetClientIds = PrefUtils.getSetForKey(this.deviceType + "key_multi_test_client_ids");
                    break;
                case "key_multi_use_cache":
                    this.isUseIDCache = PrefUtils.getBooleanForKey(this.deviceType + "key_multi_use_cache");
                    break;
                case "key_boy_cycles":
                    this.boyCycles = PrefUtils.getIntForKey(deviceType + "key_boy_cycles", 2);
                    break;

                case "key_girl_cycles":
                    this.girlCycles = PrefUtils.getIntForKey(deviceType + "key_girl_cycles", 2);
                    break;
                case "key_ignore_time":
                    this.ignoreTime = PrefUtils.getIntForKey(deviceType + "key_ignore_time", 10);
                    break;
                case "key_test_pole_num":
                    this.poleNum = PrefUtils.getIntForKey(deviceType + "key_test_pole_num", 1);
                    break;
                case "key_has_goback_detect_point":
                    hasPullBackDetectPoint=PrefUtils.getBooleanForKey(this.deviceType + "key_has_goback_detect_point",false);
                    break;
                case "key_show_instructions":
                    this.isShowInstructions = PrefUtils.getBooleanForKey(this.deviceType + "key_show_instructions", true);
                    break;
                case "key_send_start_cmd_count":
                    this.sendStartCmdCount = PrefUtils.getIntForKey(this.deviceType + "key_send_start_cmd_count", 3);
                    if(this.sendStartCmdCount<3||this.sendStartCmdCount>6)
                        this.sendStartCmdCount=3;

                    break;
            }
        } else
            switch (key) {
                // Bare keys for per-device settings still read the prefixed stored value, so the
                // current deviceType chooses which copy loads.
                case "key_foul_device_count":
                    this.foulDeviceCount = PrefUtils.getIntForKey(this.deviceType + "key_foul_device_count", 5);
                    break;
                case "key_test_count":
                    this.testCount = PrefUtils.getIntForKey(this.deviceType + "key_test_count", 1);
                    this.testCount = this.testCount > 0 ? this.testCount : 1;
                    break;
                case "key_test_time":
                    switch (deviceType){
                        case 26:
                        case 27:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60 * 3);
                            break;
                        case 33:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60 * 4);
                            break;
                        case Constant.DeviceType.StepPro:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", taijeiTime);
                            break;
                        default:
                            testTime = PrefUtils.getIntForKey(deviceType + "key_test_time", 60);
                            break;
                    }
                    break;
                case "key_person_count":
                    this.testPersonCount = PrefUtils.getIntForKey(this.deviceType + "key_person_count", 1);
                    this.testPersonCount = this.testPersonCount > 0 ? this.testPersonCount : 1;
                    break;
                case "key_multi_test_client_ids":
                    this.hashSetClientIds = PrefUtils.getSetForKey(this.deviceType + "key_multi_test_client_ids");
                    // The fallback uses testPersonCount as already loaded, so the order of keys in
                    // the reload set affects its size.
                    if (hashSetClientIds == null || hashSetClientIds.size() == 0) {
                        hashSetClientIds = new HashSet<>();
                        for (int i = 1; i <= testPersonCount; i++)
                            hashSetClientIds.add(String.valueOf(i));
                    }
                    break;
                case "key_goback_count":
                    this.gobackCount = PrefUtils.getIntForKey(this.deviceType + "key_goback_count", 4);
                    break;
                case "key_platform_server":
                    this.url = PrefUtils.getStringForKey(key);
                    break;
                case "key_device_mac":
                    this.mac = PrefUtils.getStringForKey(key);
                    break;

                case "key_device_num":
                    schoolNum=PrefUtils.getStringForKey(key);
                    break;
                case "key_platform_type":
                    // Derived from projectName rather than from the int that setDeviceType saves
                    // under this key.
                    this.deviceType = Constant.getDeviceTypeByProjectName(projectName);
                    if(this.deviceType!=4){
                        isSupportMultiFoulSet=true;
                    }else
                        isSupportMultiFoulSet=false;
                    switch (this.deviceType){
                        case Constant.DeviceType.Running800Pro:
                        case Constant.DeviceType.Running1000Pro:
                            isLongRunning=true;
                            break;
                        default:
                            isLongRunning=false;
                            break;
                    }

                    break;

                case "key_platform_name":
                    // Unlike setPlatform, this leaves url and platformField unchanged and does not
                    // check the saved verify mac.
                    this.platform =PrefUtils.getStringForKey(key,"领康");
                    PlatformItem platformItem=Constant.getFiledNameByPlatform(platform);
                    if(platformItem!=null){
                        platformEnName=platformItem.fieldName;
                        pageMaxSize=platformItem.server.pageMaxSize();
                        isPageUpload=platformItem.server.isPageUpload();
                        isVerify=platformItem.server.isVerify();
                    }
                    break;
                case "key_project_name":
                    // Falls back to defaultProjectName, so the default comes from the app-type
                    // switch in install().
                    projectName = PrefUtils.getStringForKey(key, defaultProjectName);
                    break;
                case "key_is_support_mstsc":
                    isSupportMstsc = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_is_allow_retest":
                    isAllowRetest = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_is_auto_add":
                    isAutoAdd = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_has_goback_detect_point":
                    hasPullBackDetectPoint=PrefUtils.getBooleanForKey(this.deviceType + key,false);
                    break;
                case "key_is_scan":
                    isScan = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_is_qmusb":
                    isSQMUSB = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_has_usb_camera":
                    hasUsbCamera = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_next_group_id":
                    isNextGroupId = PrefUtils.getBooleanForKey(key);
                    break;
                case "key_next_group":
                    isNextGroup = PrefUtils.getBooleanForKey(key);
                    break;
                case "key_adjust_run":
                    adjustRun = PrefUtils.getFloatForKey("key_adjust_run");
                    break;
                case "key_password":
                    // The fallback is a fixed stored string, and setPassword writes its argument
                    // unchanged under the same key.
                    password = PrefUtils.getStringForKey(key, "829f500f1f2530168fbf719444f2d06c");
                    break;
                case "key_user_name":
                    userName = PrefUtils.getStringForKey("key_user_name");
                    break;
                case "key_foul_check":
                    this.isCheckFoul = PrefUtils.getBooleanForKey(this.deviceType + key, false);
                    break;
                case "key_auto_test":
                    this.isAutoTest = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_is_upload_web":
                    this.isUploadToWeb = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_realtime_print":
                    this.isRealTimePrint = PrefUtils.getBooleanForKey(key, false);
                    break;
                case "key_device_use_bth_printer":
                    this.isUseBloothPrinter = PrefUtils.getBooleanForKey(key, false);
                    break;

                case "key_allow_temp_no":
                    this.isAllowTemp = PrefUtils.getBooleanForKey(key);
                    break;
                case "key_score_broadcast":
                    isBroadcastScore=PrefUtils.getBooleanForKey("key_score_broadcast");
                    break;
                case "key_sound_remind":
                    isVoiceBroadcast=PrefUtils.getBooleanForKey("key_sound_remind", true);
                    break;
                case "key_brightness":
                    brightness=PrefUtils.getIntForKey("key_brightness", 255);
                    break;
                case "key_read_card_type":
                    readCardType=PrefUtils.getIntForKey("key_read_card_type",2);
                    break;
                case "key_bluetooth_printer_address":
                    bluetoothPrinterAddress = PrefUtils.getStringForKey("key_bluetooth_printer_address");
                    break;
                case "key_bluetooth_printer_name":
                    bluetoothPrinterName = PrefUtils.getStringForKey("key_bluetooth_printer_name");
                    break;
                case "key_is_best":
                    this.isBest = PrefUtils.getBooleanForKey("key_is_best", true);
                    break;
                case "key_channel":
                    channel = PrefUtils.getIntForKey("key_channel", 66);
                    break;
                case "key_socket_server":
                    socketServer = PrefUtils.getStringForKey("key_socket_server");
                    break;
                case "key_timer_way":
                    // Case key_timer_way loads from key_count_time_mode, the key setSportTest
                    // writes to.
                    isSportTest = PrefUtils.getBooleanForKey("key_count_time_mode");
                    break;
                case "key_nb_upload":
                    isNbUpload = PrefUtils.getBooleanForKey("key_nb_upload");
                    break;
                case "key_increment_type":
                    incrementType = PrefUtils.getIntForKey("key_increment_type");
                    break;
                case "key_start_throw_distance":
                    startThrow = PrefUtils.getIntForKey("key_start_throw_distance");
                    break;
                case "key_jump_distance":
                    startJump = PrefUtils.getIntForKey("key_jump_distance", 10);
                    break;
                case "key_score_type":
                    scoreType = PrefUtils.getIntForKey("key_score_type");
                    break;
                case "key_auto_print":
                    isAutoPrint = PrefUtils.getBooleanForKey("key_auto_print");
                    break;
                case "key_single_test_client_id"://单人测试的id
                    singleTestClientId = PrefUtils.getIntForKey(deviceType + "key_single_test_client_id", 1);
                    break;
                case "key_multi_use_cache"://是否使用上次测试模式的id
                    this.isUseIDCache = PrefUtils.getBooleanForKey(this.deviceType + "key_multi_use_cache");
                    break;
                case "key_realtime_upload":
                    isUploadRealTime = PrefUtils.getBooleanForKey("key_realtime_upload");
                    break;
                case "key_send_cmd_interval":
                    // The stored int is range-checked through its string form; a value that fails
                    // is replaced by 100.
                    int tinterval=PrefUtils.getIntForKey("key_send_cmd_interval");
                    if(MyRegexUtils.checkIntervalRange(String.valueOf(tinterval)))  //超出范围时使用默认间隔
                        this.interval = tinterval;
                    else
                        this.interval=100;
                    break;
                case "key_boy_cycles":
                    boyCycles = PrefUtils.getIntForKey(deviceType + "key_boy_cycles", 2);
                    break;
                case "key_girl_cycles":
                    girlCycles = PrefUtils.getIntForKey(deviceType + "key_girl_cycles", 2);
                    break;
                case "key_ignore_time":
                    ignoreTime = PrefUtils.getIntForKey(deviceType + "key_ignore_time", 10);
                    break;
                case "key_test_pole_num":
                    poleNum = PrefUtils.getIntForKey(deviceType + "key_test_pole_num", 1);
                    break;
                case "key_show_instructions":
                    isShowInstructions = PrefUtils.getBooleanForKey(deviceType + "key_show_instructions", true);
                    break;
                case "key_show_to_led":
                    isShowToLed = PrefUtils.getBooleanForKey("key_show_to_led", false);
                    break;
                case "key_cmd_serial":
                    cmdSerial = PrefUtils.getStringForKey("key_cmd_serial");
                    break;
                case "key_is_auto_check_module":
                    this.isAutoCheckCmdModule = PrefUtils.getBooleanForKey("key_is_auto_check_module", false);
                    break;
                case "key_is_usb_module":
                    // Defaults to true, so with nothing stored the command channel is taken to be
                    // a USB module.
                    this.isUsbModule = PrefUtils.getBooleanForKey("key_is_usb_module",true);
                    break;
                case "key_show_log":
                    this.isShowLog = PrefUtils.getBooleanForKey("key_show_log", false);
                    break;

                case "key_is_auto_save":
                    this.isAutoSave=PrefUtils.getBooleanForKey("key_is_auto_save");
                    break;
                case "key_write_score_to_card":
                    isWriteScoreToCard=PrefUtils.getBooleanForKey("key_write_score_to_card",false);
                    break;
                case "key_rfid_serial":
                    rfidSerial = PrefUtils.getStringForKey("key_rfid_serial","");
                    break;
                case "key_use_finger_input"://是否使用指纹输入
                    useFingerInput=PrefUtils.getBooleanForKey("key_use_finger_input");
                    break;
                case "key_first_run":
                    isFirstRun = PrefUtils.getBooleanForKey("key_first_run", true);
                    break;
                case "key_usb_read_id":
                    useUsbReadId=PrefUtils.getBooleanForKey("key_usb_read_id", false);
                    break;
                case "key_record_excel_select":
                    remExcelSelectSet=PrefUtils.getSetForKey("key_record_excel_select");
                    break;
                case "key_is_record_excel_select":
                    isRemLastExcelSelect=PrefUtils.getBooleanForKey("key_is_record_excel_select", true);
                    break;
                case "key_is_show_version_info":
                    isShowVersionInfo =PrefUtils.getBooleanForKey("key_is_show_version_info", true);
                    break;

                case "key_print_serial":
                    printSerial=PrefUtils.getStringForKey("key_print_serial");
                    break;

                case "key_print_type":
                    printType=PrefUtils.getIntForKey("key_print_type");
                    break;
                case "key_is_wifi_led":
                    isWifiLed= PrefUtils.getBooleanForKey("key_is_wifi_led", true);
                    break;
                case "key_is_check_start_and_end":
                    isCheckStartAndEnd =PrefUtils.getBooleanForKey("key_is_check_start_and_end", true);
                    break;
                case "key_screen_wide":
                    // Uses the current field value as the default, so an absent key keeps whatever
                    // is already in memory.
                    eyeScreenWide=PrefUtils.getFloatForKey("key_screen_wide",eyeScreenWide);
                    break;
                case "key_screen_height":
                    eyeScreenHeight=PrefUtils.getFloatForKey("key_screen_height",eyeScreenHeight);
                    break;
                case "key_auto_save_delay_time":
                    autoSaveDelayTime=PrefUtils.getIntForKey("key_auto_save_delay_time",3);
                    // Kept between 0 and 10 seconds; e.g. 12 or -1 is reset to 3.
                    if(autoSaveDelayTime<0||autoSaveDelayTime>10)
                        autoSaveDelayTime=3;
                    break;
                case "key_is_open_face_recognition":
                    this.isOpenFaceRecognition = PrefUtils.getBooleanForKey("key_is_open_face_recognition", false);
                    break;
                case "key_eyes_split_time":
                    eyesSplitTime=PrefUtils.getIntForKey("key_eyes_split_time",15);
                    break;
                case "key_sighting_mark_show_time":
                    sightingMarkShowTime=PrefUtils.getIntForKey("key_sighting_mark_show_time",10);
                    break;
                case "key_send_start_cmd_count":
                    // A bare key still loads the prefixed value, using the same 3 to 6 rule as the
                    // digit-prefixed branch.
                    this.sendStartCmdCount = PrefUtils.getIntForKey(this.deviceType + key, 3);
                    if(this.sendStartCmdCount<3||this.sendStartCmdCount>6)
                        this.sendStartCmdCount=3;
                    break;
                case "key_eye_start_index":  //视力起始索引
                    eyeStartIndex=PrefUtils.getIntForKey("key_eye_start_index",3);
                    // Kept between 3 and 12; 13 or 2 becomes 3.
                    if(eyeStartIndex<3||eyeStartIndex>=13)
                        eyeStartIndex=3;
                    break;
                case "key_inside_id_reader_serial": //机身id
                    // Falls back to a fixed serial device path when no reader port is stored.
                    insideIdSerial=PrefUtils.getStringForKey("key_inside_id_reader_serial","/dev/ttyS2");
                    break;
                case "key_step_serial":
                    stepSerial=PrefUtils.getStringForKey("key_step_serial","");
                    break;
            }
    }


    /**
     * Uses a fixed long-run label when isLongRunning is set and the project name otherwise, so
     * both 800 and 1000 metre devices show one greeting.
     */
    public String getWelcome() {
        return String.format("欢迎使用%s测试仪", isLongRunning?"中长跑":projectName);
    }


    /**
     * False from the start of install() until its last step, then true.
     */
    private boolean initFinish = false;//是否初始化完成

    //通知该key的所有监听者
    private static void notifyValueChangedOf(String key) {
        if (listeners.containsKey(key)) {
            if (listeners.get(key) == null) {
                listeners.remove(key);
            } else {
                for (OnSaveValueChangeListener listener : listeners.get(key).values())
                    if (listener != null) {
                        listener.onValueChange(key);
                    }
            }
        }
    }

    /**
     * Static cache of tested student numbers, replaced wholesale by updateTestedStuNumSet.
     */
    public static Set<String> testedStuNumSet = new HashSet<>();

    //更新已测学号数据
    public static boolean updateTestedStuNumSet() {//判断是否更新过
        if(Machine.getInstance().isLongRunning){  //是否为长跑
            // For long runs, scores from both the 800 and 1000 metre projects are counted
            // together, using a full list rather than a count query.
            if (testedStuNumSet.size() != MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                    .where(ScoreDao.Properties.ProjectName.in("800米跑","1000米跑")).list().size()) {
                testedStuNumSet = MyDBUtils.getTestedStuNumSet();
                return true;
            }
        }else{
            // Otherwise only scores for the current projectName are counted.
            if (testedStuNumSet.size() != MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                    .where(ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).count()) {
                testedStuNumSet = MyDBUtils.getTestedStuNumSet();
                return true;
            }
        }

        return false;
    }

}
