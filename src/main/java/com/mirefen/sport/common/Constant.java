/*
 * Holds the app's fixed texts and storage paths and resolves project and platform settings by
 * reflection over three name tables. Every lookup starts from a display text: findField matches it
 * against the static field values, and the matched field's name then reaches the same-named
 * DeviceType field or a platform's card parser class. The fields' annotations supply test counts,
 * exam codes, IC-card blocks, foul and title-timer rules and server defaults, and the update
 * methods copy those into the Machine singleton. initSerial fills the shared set of serial device
 * paths on a worker thread, and a key table lists the preferences that can be reloaded, some with
 * display names.
 */
package com.mirefen.sport.common;

import android.os.Environment;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.annotation.ArmyProject;
import com.mirefen.sport.annotation.ChildrenProject;
import com.mirefen.sport.annotation.FireFitnessProject;
import com.mirefen.sport.annotation.FoulAnnotation;
import com.mirefen.sport.annotation.HuaiAnExamEvent;
import com.mirefen.sport.annotation.NationalProject;
import com.mirefen.sport.annotation.RfidCmdAnnotation;
import com.mirefen.sport.annotation.ServerAnnotation;
import com.mirefen.sport.annotation.ShowSchool;
import com.mirefen.sport.annotation.ShowTimeOnTitle;
import com.mirefen.sport.annotation.StuNumInputTypeAnnoTation;
import com.mirefen.sport.annotation.StudentProject;
import com.mirefen.sport.annotation.TestCountFieldAnnotation;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.PlatformItem;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;
import com.mirefen.sport.utils.ThreadPoolUtils;

import common.lib.utils.PrefUtils;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared texts, paths and the name tables: each project is a field of {@link ProjectName} named after
 * its controller class (ms/project), with the same-named field of {@link DeviceType} giving its
 * device type; each platform is a field of {@link Platform} named after its class prefix
 * (ms/rfid, ms/upload, ms/bean/&lt;name&gt;). Annotations on the fields carry the per-item settings.
 */
public final class Constant {
    /**
     * These are compile-time constants, so they are inlined into every class that uses them and a
     * change needs those classes rebuilt.
     */
    public static final String MAN = "男";
    public static final String FEMALE = "女";
    public static final String ALL = "全部";
    public static final String TEMP = "临时";
    public static final String YES = "是";
    public static final String NO = "否";
    public static final String FOUL = "犯规";
    public static final String SECOND = "秒";
    public static final String CONNECTED = "已连接";
    public static final String DISCONNECTED = "已断开";
    public static final String NOT_CONNECTED = "未连接";

    /**
     * ROOT is computed once, when Constant is first loaded, from the external storage directory;
     * each derived path ends with a slash so a file name can be appended directly, as in PHOTOPATH
     * plus a name.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/lingkangsports/";
    public static final String PHOTOPATH = ROOT + "photo/";
    public static final String FACEPATH = ROOT + "face/";
    public static final String EXPORTPATH = ROOT + "export/";
    public static final String TEMPLATEPATH = ROOT + "template/";

    /** Serial device paths found under /dev; null until {@link #initSerial} has run. */
    public static Set<String> sTtySerialSet;

    /**
     * Notified after initSerial has stored the new set; initFinish runs on the pool thread, not
     * the caller's, so UI work inside it has to be handed to the main thread.
     */
    public interface InitSerialCallBack {
        void initFinish();
    }

    /** Project display names; the field name is the controller class in ms/project. */
    public static final class ProjectName {
        /**
         * Each value is the key that every reverse lookup matches by equals, so the texts must
         * stay distinct; the marker annotations decide which lists
         * getProjectNameListByAnnotationClass puts a project in, and HuaiAnExamEvent gives the
         * code read through getExamEventCodeByAnnotationClass.
         */
        @StudentProject @NationalProject @ChildrenProject @HuaiAnExamEvent(examEventCode = "E016")
        public static final String HeightAndWeightPro = "身高体重";
        /**
         * TestCountFieldAnnotation sets how many attempts a project allows; a project without it,
         * such as TimeTypePro, counts as 1 in getMaxTestCount.
         */
        @StudentProject @NationalProject @ChildrenProject @TestCountFieldAnnotation(maxTestCount = 3)
        public static final String StandingLongJumpPro = "立定跳远";
        @StudentProject
        public static final String TimeTypePro = "跳绳";
        @StudentProject @HuaiAnExamEvent(examEventCode = "E010")
        public static final String Running50Pro = "50米跑";
        @StudentProject @NationalProject @TestCountFieldAnnotation(maxTestCount = 3)
        public static final String PulmonaryCapacityPro = "肺活量";
        @StudentProject @NationalProject @ChildrenProject @TestCountFieldAnnotation(maxTestCount = 3)
        public static final String SitAndReachPro = "坐位体前屈";
        @StudentProject @ArmyProject @FireFitnessProject
        public static final String PullUpPro = "引体向上";
        @StudentProject @NationalProject @ArmyProject
        public static final String OneMinuteSitUpPro = "仰卧起坐";
        @StudentProject @NationalProject @ArmyProject
        public static final String PushUpPro = "俯卧撑";
        @StudentProject @NationalProject @TestCountFieldAnnotation(maxTestCount = 3)
        public static final String DynamometerPro = "握力";
        @StudentProject @NationalProject @TestCountFieldAnnotation(maxTestCount = 3)
        public static final String VerticalJumpPro = "纵跳";
        @NationalProject @TestCountFieldAnnotation(maxTestCount = 2)
        public static final String CloseEyesSingleFootPro = "闭眼单脚站立";
        @NationalProject
        public static final String ReactionTimePro = "反应时";
        @StudentProject @TestCountFieldAnnotation(maxTestCount = 3)
        public static final String SolidBallPro = "实心球";
        @ChildrenProject @TestCountFieldAnnotation(maxTestCount = 2)
        public static final String TenniSthrowBallPro = "网球掷远";
        @StudentProject
        public static final String BasketBallDribblingPro = "篮球运球";
        @StudentProject
        public static final String FootBallDribblingPro = "足球运球";
        @StudentProject
        public static final String VolleyballMatBallPro = "排球垫球";
        @ChildrenProject @TestCountFieldAnnotation(maxTestCount = 2)
        public static final String BalanceBeamPro = "平衡木";
        @ChildrenProject @TestCountFieldAnnotation(maxTestCount = 2)
        public static final String DoubleFootContinuousJumpingPro = "双脚连续跳";
        @StudentProject @ChildrenProject @TestCountFieldAnnotation(maxTestCount = 2)
        public static final String RunningGoBack10MPro = "往返跑";
        @StudentProject
        public static final String RunningAlongPro = "折返跑";
        @StudentProject
        public static final String Running50RoundPro = "50米×8往返跑";
        @FireFitnessProject
        public static final String Running60ShoulderLadderPro = "60米肩梯跑";
        @StudentProject @ChildrenProject @HuaiAnExamEvent(examEventCode = "E026")
        public static final String EyesightCheckPro = "视力检测";
        @NationalProject
        public static final String StepPro = "台阶";
        @NationalProject
        public static final String SixMinuteWalkPro = "六分钟走";
        @ArmyProject
        public static final String XWCPro = "30秒1米斜卧撑";
        @StudentProject
        public static final String Running800Pro = "800米跑";
        @StudentProject
        public static final String Running1000Pro = "1000米跑";
        @FireFitnessProject
        public static final String ClimbingRopePro = "爬绳";
        @FireFitnessProject
        public static final String LoadUpTheFloorPro = "负重登楼";
        @ArmyProject
        public static final String ParallelBarsArmFlexionPro = "双杠曲臂悬垂";
        @ArmyProject @FireFitnessProject
        public static final String HorizontalBarsPro = "单杠引体向上";
        @ArmyProject
        public static final String DoubleProbePullUpPro = "双探头引体向上";
        @ArmyProject
        public static final String SlantingBodyPro = "斜身引体向上";
        @ArmyProject
        public static final String UpLegPro = "仰卧举腿";
        @ArmyProject
        public static final String SnakeRunPro = "蛇形跑";
        @FireFitnessProject
        public static final String Running400RescuePro = "400米疏散物资救援人";
    }

    /**
     * Device type of each project (same field name as in {@link ProjectName}); sec/blk is where the
     * score is kept on an IC card.
     */
    public static final class DeviceType {
        /**
         * Field names must match ProjectName exactly, since getDeviceTypeByFieldName finds them by
         * name through getField; RfidCmdAnnotation gives the card sector and block, so
         * StandingLongJumpPro yields {3, 1}.
         */
        @CnNameFieldAnnotation(cnName = "身高体重") @RfidCmdAnnotation(sec = 2, blk = 0)
        public static final int HeightAndWeightPro = 1;
        /**
         * FoulAnnotation turns on foul support in updateFoulParameters, and its isReset is copied
         * to Machine.foulIsReset.
         */
        @CnNameFieldAnnotation(cnName = "立定跳远") @RfidCmdAnnotation(sec = 3, blk = 1) @FoulAnnotation(isReset = true)
        public static final int StandingLongJumpPro = 2;
        /**
         * ShowTimeOnTitle's mode goes to setTitleTimeMode; a type without the annotation gets mode
         * 0.
         */
        @CnNameFieldAnnotation(cnName = "跳绳") @RfidCmdAnnotation(sec = 5, blk = 1) @ShowTimeOnTitle(mode = 2)
        public static final int TimeTypePro = 3;
        @CnNameFieldAnnotation(cnName = "50米跑") @RfidCmdAnnotation(sec = 2, blk = 2) @ShowTimeOnTitle
        public static final int Running50Pro = 4;
        @CnNameFieldAnnotation(cnName = "肺活量") @RfidCmdAnnotation(sec = 2, blk = 1)
        public static final int PulmonaryCapacityPro = 5;
        @CnNameFieldAnnotation(cnName = "坐位体前屈") @RfidCmdAnnotation(sec = 3, blk = 0)
        public static final int SitAndReachPro = 7;
        @CnNameFieldAnnotation(cnName = "引体向上") @RfidCmdAnnotation(sec = 3, blk = 2)
        public static final int PullUpPro = 8;
        @CnNameFieldAnnotation(cnName = "仰卧起坐") @RfidCmdAnnotation(sec = 4, blk = 0) @ShowTimeOnTitle(mode = 2)
        public static final int OneMinuteSitUpPro = 11;
        @ShowTimeOnTitle(mode = 2)
        public static final int PushUpPro = 12;
        /**
         * These four types carry no annotations, so they get no card block, no foul support and
         * title mode 0.
         */
        public static final int DynamometerPro = 13;
        public static final int VerticalJumpPro = 14;
        public static final int CloseEyesSingleFootPro = 15;
        public static final int ReactionTimePro = 16;
        @FoulAnnotation(isReset = true)
        public static final int SolidBallPro = 17;
        @FoulAnnotation(isReset = true)
        public static final int TenniSthrowBallPro = 18;
        @ShowTimeOnTitle
        public static final int BasketBallDribblingPro = 19;
        @ShowTimeOnTitle
        public static final int FootBallDribblingPro = 20;
        @ShowTimeOnTitle(mode = 2)
        public static final int VolleyballMatBallPro = 21;
        @ShowTimeOnTitle
        public static final int BalanceBeamPro = 22;
        @ShowTimeOnTitle
        public static final int DoubleFootContinuousJumpingPro = 23;
        @FoulAnnotation @ShowTimeOnTitle
        public static final int RunningGoBack10MPro = 24;
        @ShowTimeOnTitle
        public static final int RunningAlongPro = 25;
        /**
         * Running50RoundPro carries all four settings: card block {5, 0}, foul support without an
         * explicit isReset, and a title timer.
         */
        @CnNameFieldAnnotation(cnName = "50米×8往返跑") @RfidCmdAnnotation(sec = 5, blk = 0) @FoulAnnotation @ShowTimeOnTitle
        public static final int Running50RoundPro = 32;
        @ShowTimeOnTitle
        public static final int Running60ShoulderLadderPro = 4;
        @CnNameFieldAnnotation(cnName = "视力检测") @RfidCmdAnnotation(sec = 5, blk = 2)
        public static final int EyesightCheckPro = 30;
        @ShowTimeOnTitle(mode = 2)
        public static final int StepPro = 202;
        @ShowTimeOnTitle(mode = 2)
        public static final int SixMinuteWalkPro = 35;
        @ShowTimeOnTitle(mode = 2)
        public static final int XWCPro = 36;
        @CnNameFieldAnnotation(cnName = "800米跑") @RfidCmdAnnotation(sec = 4, blk = 1) @ShowTimeOnTitle
        public static final int Running800Pro = 200;
        @CnNameFieldAnnotation(cnName = "1000米跑") @RfidCmdAnnotation(sec = 4, blk = 2) @ShowTimeOnTitle
        public static final int Running1000Pro = 201;
        @ShowTimeOnTitle
        public static final int ClimbingRopePro = 40;
        @ShowTimeOnTitle
        public static final int LoadUpTheFloorPro = 41;
        /**
         * These five types carry no settings at all.
         */
        public static final int ParallelBarsArmFlexionPro = 42;
        public static final int HorizontalBarsPro = 43;
        public static final int DoubleProbePullUpPro = 44;
        public static final int SlantingBodyPro = 45;
        public static final int UpLegPro = 46;
        @ShowTimeOnTitle
        public static final int SnakeRunPro = 47;
        @ShowTimeOnTitle
        public static final int Running400RescuePro = 24;
    }

    /** Platform display names; the field name is the platform's class prefix. */
    public static final class Platform {
        /**
         * Each field name is also the prefix of the platform's card parser class, so renaming a
         * field changes what getRfidClassNameByPlatform finds. ServerAnnotation is what
         * getPlatformItems lists by, and getPlatformItem reads its defaultUrl without a null
         * check, so every field here must carry it; ShowSchool(showSchool = true) makes
         * isShowSchool return true.
         */
        @ServerAnnotation
        public static final String MireFen = "领康";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String JianKangKuaiChe = "健康快车";
        @ServerAnnotation
        public static final String JianKangKuaiCheDemo = "健康快车演示";
        @ServerAnnotation
        public static final String GuangZhouTelecom = "广州电信";
        @ServerAnnotation
        public static final String WuXi = "无锡";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String ChongQing = "重庆";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String LePao = "武汉乐跑";
        @ServerAnnotation
        public static final String JinJiao = "上海金教";
        @ServerAnnotation
        public static final String BangWen = "上海邦文";
        @ServerAnnotation
        public static final String DongBei = "东北";
        @ServerAnnotation
        public static final String ZhongJiaoKeHao = "中教科昊";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String YiDongDigital = "怡动数字体育";
        @ServerAnnotation
        public static final String TaiZhouUnicom = "台州联通";
        @ServerAnnotation(isVerify = false)
        public static final String YanCheng = "盐城";
        @ServerAnnotation
        public static final String HuBei = "湖北";
        @ServerAnnotation
        public static final String HuaiAn = "淮安";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String HuaYi = "华怡";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String SportsWorld = "体育世界";
        @ServerAnnotation
        public static final String SuperFun = "超趣";
        @ServerAnnotation
        public static final String AntaKids = "安踏儿童";
        @ServerAnnotation
        public static final String CanGao = "参高";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String ChildHealthRoad = "儿童健康之路";
        @ServerAnnotation
        public static final String HangzhouSurplus = "杭州余杭";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String LeWang = "乐旺";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String NanJingBingYing = "南京兵营";
        @ServerAnnotation
        public static final String NanJingSmartSports = "南京智慧体育";
        @ServerAnnotation
        public static final String NingBo = "宁波";
        @ServerAnnotation
        public static final String JingJingDaRen = "菁菁达人";
        @ServerAnnotation
        public static final String HuiBo = "武汉慧搏";
        @ServerAnnotation @ShowSchool(showSchool = true)
        public static final String MiXiu = "米修体育";
        @ServerAnnotation
        public static final String ShiRuan = "世软";
        @ServerAnnotation
        public static final String ShiLi = "示例平台";
    }

    /** Preference keys that Machine reloads; boolean keys carry a display name. */
    private static final String[][] PREF_KEYS = {
            {"key_foul_device_count", null}, {"key_test_count", null}, {"key_test_time", null},
            {"key_person_count", null}, {"key_multi_test_client_ids", null}, {"key_goback_count", null},
            {"key_platform_server", null}, {"key_device_mac", null}, {"key_device_num", null},
            {"key_platform_type", null}, {"key_platform_name", null}, {"key_project_name", null},
            {"key_is_support_mstsc", "支持终端登录"}, {"key_is_allow_retest", "允许重测"},
            {"key_is_auto_add", "自动添加组别"}, {"key_has_goback_detect_point", "有回拉点"},
            {"key_is_scan", "支持扫码"}, {"key_is_qmusb", "笙曲扫码模式"}, {"key_has_usb_camera", "有USB摄像头"},
            {"key_next_group_id", "下一组输入学号"}, {"key_next_group", "分组进入"}, {"key_adjust_run", null},
            {"key_password", null}, {"key_user_name", null}, {"key_foul_check", "检查犯规"},
            {"key_auto_test", "自动继续测试"}, {"key_is_upload_web", "上传到网站"}, {"key_realtime_print", "立即打印"},
            {"key_device_use_bth_printer", "使用蓝牙打印机"}, {"key_allow_temp_no", "允许临时学号"},
            {"key_score_broadcast", "广播成绩"}, {"key_sound_remind", "语音提示"}, {"key_brightness", null},
            {"key_read_card_type", null}, {"key_bluetooth_printer_address", null}, {"key_bluetooth_printer_name", null},
            {"key_is_best", "取优"}, {"key_channel", null}, {"key_socket_server", null}, {"key_timer_way", "计时模式"},
            {"key_nb_upload", "NB上传"}, {"key_increment_type", null}, {"key_start_throw_distance", null},
            {"key_jump_distance", null}, {"key_score_type", null}, {"key_auto_print", "自动打印"},
            {"key_single_test_client_id", null}, {"key_multi_use_cache", "使用上次测试站"},
            {"key_realtime_upload", "实时上传"}, {"key_send_cmd_interval", null}, {"key_boy_cycles", null},
            {"key_girl_cycles", null}, {"key_ignore_time", null}, {"key_test_pole_num", null},
            {"key_show_instructions", "显示说明"}, {"key_show_to_led", "成绩发送到LED"}, {"key_cmd_serial", null},
            {"key_is_auto_check_module", "自动检测命令模块"}, {"key_is_usb_module", "USB模块"},
            {"key_show_log", "显示日志"}, {"key_is_auto_save", "自动保存"}, {"key_write_score_to_card", "成绩写回卡"},
            {"key_rfid_serial", null}, {"key_use_finger_input", "使用ID输入"}, {"key_first_run", null},
            {"key_usb_read_id", "USB读卡"}, {"key_record_excel_select", null},
            {"key_is_record_excel_select", "记录导出选择"}, {"key_is_show_version_info", "显示版本信息"},
            {"key_print_serial", null}, {"key_print_type", null}, {"key_is_wifi_led", "WiFi LED"},
            {"key_is_check_start_and_end", "检测起点和终点"}, {"key_screen_wide", null}, {"key_screen_height", null},
            {"key_auto_save_delay_time", null}, {"key_is_open_face_recognition", "人脸识别"},
            {"key_eyes_split_time", null}, {"key_sighting_mark_show_time", null}, {"key_send_start_cmd_count", null},
            {"key_eye_start_index", null}, {"key_inside_id_reader_serial", null}, {"key_step_serial", null}};

    /**
     * Not instantiable; every member is static.
     */
    private Constant() {
    }

    /** Lists the tty devices under /dev on a worker thread, then calls back there. */
    public static void initSerial(final InitSerialCallBack callBack) {
        // The directory listing runs on the shared pool so the caller is not blocked, and
        // initSerial returns before the set is filled.
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Built locally and stored with one assignment at the end, so until then
                // sTtySerialSet keeps its previous value, which is null on the first run.
                Set<String> set = new HashSet<>();
                // The folder standing for /dev is a setting, so a run can point it at its own device files.
                String[] names = new File(System.getProperty("serial.dev.dir", "/dev/")).list();
                // File.list gives null when the directory is missing or cannot be read; the set
                // then stays empty, but it is still stored and the callback still runs.
                if (names != null) {
                    for (String name : names) {
                        // The pattern needs at least one character after the tty prefix, so ttyS1
                        // or ttyUSB0 is kept and a bare tty entry is not.
                        if (name.matches("^tty.{1,}")) {
                            set.add("/dev/" + name);
                        }
                    }
                }
                sTtySerialSet = set;
                XLog.i("serial set:" + set);
                // A null callback is allowed for callers that only want the set filled.
                if (callBack != null) {
                    callBack.initFinish();
                }
            }
        });
    }

    /**
     * Collects the first column of every row, with or without a display name, into a fresh set
     * each call, so callers may change it.
     */
    public static Set<String> getPrefKeys() {
        Set<String> set = new HashSet<>();
        for (String[] item : PREF_KEYS) {
            set.add(item[0]);
        }
        return set;
    }

    /**
     * Keeps only rows whose second column is set, so key_is_scan maps to its name while
     * key_test_count is left out.
     */
    public static HashMap<String, String> getPrefKeyAndNamesMap() {
        HashMap<String, String> map = new HashMap<>();
        for (String[] item : PREF_KEYS) {
            if (item[1] != null) {
                map.put(item[0], item[1]);
            }
        }
        return map;
    }

    /** The static String/int field of cla whose value equals value, or null. */
    private static Field findField(Class<?> cla, Object value) {
        // Checked first because value.equals would throw on null, so a null name matches nothing
        // rather than a field whose value is null.
        if (value == null) {
            return null;
        }
        // Scans in getDeclaredFields order, which Java does not fix, and returns the first field
        // whose value equals value; a field that cannot be read is logged and skipped.
        for (Field field : cla.getDeclaredFields()) {
            try {
                // field.get boxes an int to Integer, so for DeviceType the value must be an
                // Integer: getDeviceTypeField's boxed int matches, while a Long of the same number
                // never would.
                if (value.equals(field.get(null))) {
                    return field;
                }
            } catch (Exception e) {
                XLog.i("read field " + field.getName() + " failed:" + e);
            }
        }
        return null;
    }

    /** The project fields (static String fields of ProjectName). */
    private static List<Field> projectFields() {
        List<Field> list = new ArrayList<>();
        for (Field field : ProjectName.class.getDeclaredFields()) {
            // Skips synthetic fields so only the declared project constants are listed; every
            // ProjectName field is a String, so each one passes.
            if (field.getType() == String.class && !field.isSynthetic()) {
                list.add(field);
            }
        }
        return list;
    }

    private static Field getProjectField(String projectName) {
        return findField(ProjectName.class, projectName);
    }

    /**
     * Returns null when the field cannot be read or does not hold a String, since a failed cast is
     * caught as well.
     */
    private static String getFieldValue(Field field) {
        try {
            return (String) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the ProjectName field name for a display name, so the text held by StandingLongJumpPro
     * returns StandingLongJumpPro; null when no field holds it.
     */
    public static String getFiledNameByProjectName(String projectName) {
        Field field = getProjectField(projectName);
        return field == null ? null : field.getName();
    }

    /**
     * False both for an unknown project and for one without the annotation.
     */
    public static boolean hasAnnotationProject(String projectName, Class<? extends Annotation> annotationClass) {
        Field field = getProjectField(projectName);
        return field != null && field.isAnnotationPresent(annotationClass);
    }

    /** The exam-event annotation of the project, or null; callers read examEventCode() from it. */
    public static Object getExamEventCodeByAnnotationClass(String projectName, Class annotationClass) {
        // Returns the annotation itself, typed Object: HeightAndWeightPro's name with
        // HuaiAnExamEvent.class gives one whose examEventCode is E016, Running50Pro's gives E010.
        // Null for an unknown project or a missing annotation.
        Field field = getProjectField(projectName);
        return field == null ? null : field.getAnnotation(annotationClass);
    }

    /**
     * Lists display names in field order; FireFitnessProject yields the six names held by
     * PullUpPro, Running60ShoulderLadderPro, ClimbingRopePro, LoadUpTheFloorPro, HorizontalBarsPro
     * and Running400RescuePro.
     */
    public static List<String> getProjectNameListByAnnotationClass(Class annotationClass) {
        List<String> list = new ArrayList<>();
        for (Field field : projectFields()) {
            if (field.isAnnotationPresent(annotationClass)) {
                list.add(getFieldValue(field));
            }
        }
        return list;
    }

    /** Project names carrying annotationClass (all when null) with their allowed test count. */
    public static Map<String, Integer> getProjectAndTestCountMap(Class<?> annotationClass) {
        Map<String, Integer> map = new HashMap<>();
        for (Field field : projectFields()) {
            // The cast is unchecked, so annotationClass must be an annotation type. With
            // NationalProject, HeightAndWeightPro's name maps to 1, StandingLongJumpPro's to 3 and
            // CloseEyesSingleFootPro's to 2; the HashMap keeps no order.
            if (annotationClass == null || field.isAnnotationPresent((Class<? extends Annotation>) annotationClass)) {
                map.put(getFieldValue(field), getMaxTestCount(field));
            }
        }
        return map;
    }

    private static int getMaxTestCount(Field projectField) {
        TestCountFieldAnnotation count = projectField.getAnnotation(TestCountFieldAnnotation.class);
        // An absent annotation means one attempt: TimeTypePro gives 1, BalanceBeamPro 2 and
        // SitAndReachPro 3.
        return count == null ? 1 : count.maxTestCount();
    }

    public static int getMaxTestCountByProjectName(String projectName) {
        Field field = getProjectField(projectName);
        // An unknown project also gets 1, the same as an unannotated one.
        return field == null ? 1 : getMaxTestCount(field);
    }

    /** 0 when the project is unknown. */
    public static int getDeviceTypeByProjectName(String projectName) {
        // Two steps: display name to ProjectName field name, then the same name in DeviceType, so
        // SitAndReachPro's name gives 7. Every ProjectName field has a same-named DeviceType
        // field, so 0 only comes from a name that matches no project.
        String fieldName = getFiledNameByProjectName(projectName);
        return fieldName == null ? 0 : getDeviceTypeByFieldName(fieldName);
    }

    private static int getDeviceTypeByFieldName(String fieldName) {
        try {
            // getField finds only public fields, which all DeviceType fields are; getInt with a
            // null receiver reads the static value, and a name that is not found is logged and
            // gives 0.
            return DeviceType.class.getField(fieldName).getInt(null);
        } catch (Exception e) {
            XLog.i("no device type for " + fieldName);
            return 0;
        }
    }

    public static HashMap<String, Integer> getProjectAndDeviceTypeMap() {
        HashMap<String, Integer> map = new HashMap<>();
        for (Field field : projectFields()) {
            // Keyed by display name and built fresh on each call, with the device type found
            // through the same name match as getDeviceTypeByFieldName.
            map.put(getFieldValue(field), getDeviceTypeByFieldName(field.getName()));
        }
        return map;
    }

    public static Field getDeviceTypeField(int deviceType) {
        // The int is boxed before matching, so it is compared with the DeviceType values; a type
        // that no field holds, such as 6, gives null.
        return findField(DeviceType.class, deviceType);
    }

    /** {sec, blk} of the IC-card block holding this device type's score, or null. */
    public static int[] getRfidSecAndBlkByDeviceType(int deviceType) {
        Field field = getDeviceTypeField(deviceType);
        // A null field and a missing annotation both give null, so 12 (PushUpPro) has no card
        // block, while 2 gives {3, 1}.
        RfidCmdAnnotation cmd = field == null ? null : field.getAnnotation(RfidCmdAnnotation.class);
        return cmd == null ? null : new int[]{cmd.sec(), cmd.blk()};
    }

    /** Foul support from the device field; a negative deduction means the saved setting. */
    public static void updateFoulParameters(Field deviceField) {
        // Writes into the Machine singleton; machine.deviceType must already be set, because the
        // saved foul settings are keyed by it, so type 2 reads 2key_foul_max_count and
        // 2key_foul_deduct_value.
        Machine machine = Machine.getInstance();
        FoulAnnotation foul = deviceField == null ? null : deviceField.getAnnotation(FoulAnnotation.class);
        // No field or no FoulAnnotation turns foul support off, and in that case maxFoulCount and
        // foulDeduct keep their earlier values.
        if (foul == null) {
            machine.foulIsReset = false;
            machine.setSupportFoul(false);
            return;
        }
        machine.foulIsReset = foul.isReset();
        // A saved count for this device type wins over the annotation's maxFoulCount.
        machine.maxFoulCount = PrefUtils.getIntForKey(machine.deviceType + "key_foul_max_count", foul.maxFoulCount());
        // A non-negative annotation value is used as is, such as 0.5; a negative one reads the
        // saved deduction, which is 0 when nothing is saved.
        machine.foulDeduct = foul.foulDeduct() >= 0 ? foul.foulDeduct()
                : PrefUtils.getFloatForKey(machine.deviceType + "key_foul_deduct_value", 0);
        machine.setSupportFoul(true);
    }

    /** Title timer mode, start delay and start sound of the device; no annotation shows no timer. */
    public static void updateShowOnTitleTimeMode(Field deviceField) {
        Machine machine = Machine.getInstance();
        ShowTimeOnTitle show = deviceField == null ? null : deviceField.getAnnotation(ShowTimeOnTitle.class);
        // Without the annotation only the mode is reset to 0, while delayStart and soundStartId
        // keep the values set for the previous device.
        if (show == null) {
            machine.setTitleTimeMode(0);
            return;
        }
        machine.setTitleTimeMode(show.mode());
        machine.setDelayStart(show.delayTime());
        machine.setSoundStartId(show.soundStartId());
    }

    public static Field getPlatformField(String platform) {
        return findField(Platform.class, platform);
    }

    /** The platform's settings; defaultUrl is the URL last saved for it, else its default. */
    public static PlatformItem getFiledNameByPlatform(String platform) {
        // Despite its name it returns the platform's settings object, or null when no Platform
        // field holds that name.
        Field field = getPlatformField(platform);
        return field == null ? null : getPlatformItem(field);
    }

    private static PlatformItem getPlatformItem(Field field) {
        PlatformItem item = new PlatformItem();
        item.name = getFieldValue(field);
        item.fieldName = field.getName();
        // Read without a null check, so the field must carry ServerAnnotation.
        item.server = field.getAnnotation(ServerAnnotation.class);
        // The saved URL is keyed by the display name itself, so each platform keeps its own; with
        // nothing saved, the annotation's defaultUrl is used.
        item.defaultUrl = PrefUtils.getStringForKey(item.name, item.server.defaultUrl());
        ShowSchool showSchool = field.getAnnotation(ShowSchool.class);
        // False when ShowSchool is absent or set to false.
        item.showSchool = showSchool != null && showSchool.showSchool();
        return item;
    }

    /** All platforms, or only Machine.onlyShowPlatform when that is set. */
    public static ArrayList<PlatformItem> getPlatformItems() {
        ArrayList<PlatformItem> list = new ArrayList<>();
        // onlyShowPlatform is matched against display names: null lists every annotated platform,
        // and a name that matches none gives an empty list.
        String only = Machine.getInstance().onlyShowPlatform;
        for (Field field : Platform.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(ServerAnnotation.class)
                    && (only == null || only.equals(getFieldValue(field)))) {
                list.add(getPlatformItem(field));
            }
        }
        return list;
    }

    public static boolean isShowSchool(String platform) {
        PlatformItem item = getFiledNameByPlatform(platform);
        // An unknown platform counts as not showing the school.
        return item != null && item.showSchool;
    }

    /** The platform's own card parser in ms/rfid, else NormalRfid. */
    public static String getRfidClassNameByPlatform(String platform) {
        Field field = getPlatformField(platform);
        if (field != null) {
            // The class is looked up as com.mirefen.sport.rfid plus field name plus Rfid, so WuXi
            // tries WuXiRfid. Only the simple name is returned, and Class.forName also initializes
            // the class when it is found.
            String name = field.getName() + "Rfid";
            try {
                Class.forName("com.mirefen.sport.rfid." + name);
                return name;
            } catch (ClassNotFoundException e) {
                XLog.i("platform " + platform + " has no own rfid class");
            }
        }
        // Used both for an unknown platform and for any platform without its own class.
        return "NormalRfid";
    }

    /** Student number input rule of the platform (digits only / regex), default when unset. */
    public static void updateStuNumInputType(Field platformField) {
        // No Platform field carries StuNumInputTypeAnnoTation, so each platform listed here, and a
        // null field, gets digits-only turned off and the default regex.
        StuNumInputTypeAnnoTation type = platformField == null ? null
                : platformField.getAnnotation(StuNumInputTypeAnnoTation.class);
        Machine.getInstance().setStuNumTypeIsDidit(type != null && type.stuNumIsDigit());
        Machine.getInstance().setStuRegex(type == null ? StuNumInputTypeAnnoTation.defalutlStuNumRegex : type.stuNumRegex());
    }
}
