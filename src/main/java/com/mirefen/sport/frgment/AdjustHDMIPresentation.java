/*
 * Shows a calibration screen on a secondary display: a Presentation whose layout holds ten bars
 * sized by width and ten sized by height, each with a label, scaled from the DisplayMetrics
 * captured in the constructor. show() scales the bars from the width and height values sw and sh,
 * which start from the Machine singleton. upx, dowx, upy and dowy nudge those values and redraw,
 * and saveXY writes them back to Machine. show2 and show3 are other sizing passes, one driven by
 * the static tables and one by the x and y step counters. A repeating Timer recentres a marker
 * label once a second and a short CountDownTimer shows toasts; closeTimer stops both and runs from
 * onStop.
 */
package com.mirefen.sport.frgment;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class AdjustHDMIPresentation extends Presentation {
    /**
     * Step counters shown in the labels; the adjust methods change them by the same amount as sw
     * and sh, and show3 uses them directly as the pixel length of one bar step, so x=20 gives bars
     * of 20, 40, up to 200.
     */
    int x = 20;
    int y = 20;

    /**
     * Width and height values copied from the Machine singleton when the object is built; show
     * divides them by the display's pixel size to get the per-step length. Changes made here stay
     * local until saveXY runs.
     */
    double sw = Machine.getInstance().eyeScreenWide;
    double sh = Machine.getInstance().eyeScreenHeight;
    /**
     * Repeating timer from startTimer; it is also the flag checked inside each UI tick, so setting
     * it to null in closeTimer makes any tick already posted do nothing.
     */
    private Timer timer;
    /**
     * Countdown from startDelayCountDownTimer; closeTimer cancels it and clears the field so the
     * next start builds a new one.
     */
    protected DelayCountDownTimer delayCountDownTimer;
    /**
     * init must run here because show, show2, show3 and onCreate all read dm, which stays null
     * until then. Without a presenter, onCreate and the layout listener skip their status
     * messages.
     */
    public AdjustHDMIPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        init(display);
    }

    /**
     * Same as the two-argument form, but keeps a presenter that receives status lines from
     * onCreate and from the first layout pass.
     */
    public AdjustHDMIPresentation(Context outerContext, Display display, ScrollingTextViewPresenter textViewPresenter) {
        super(outerContext, display);
        this.textViewPresenter = textViewPresenter;
        init(display);
    }

    /**
     * Writes the view's current x and y, in pixels relative to its parent, into its own text, for
     * example "960.0,540.0". These values are only meaningful after layout, which is why the
     * global layout listener and the timer tick are the callers.
     */
    public void tagPosition(TextView tv) {
        float x = tv.getX();
        float y = tv.getY();
        tv.setText(x + "," + y);
    }

    /**
     * Display size in pixels copied from dm by startTimer; the timer tick places tvTopCenter at
     * half of each.
     */
    private float mWide;
    private float mHeight;

    /**
     * Restarts the once-a-second tick that puts tvTopCenter's top-left corner at the display's
     * centre, e.g. (960, 540) on a 1920x1080 display, and relabels it. Calling it twice replaces
     * the first timer rather than adding a second one.
     */
    public void startTimer() {
        this.mWide = dm.widthPixels;
        this.mHeight = dm.heightPixels;
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = null;
            timer = new Timer();
        }
        // First run immediately, then every 1000 ms on the Timer's background thread.
        timer.schedule(getTimerTask(), 0, 1000);
    }

    private Bitmap mBitmap;
    private float cWide;
    private float cHeight;
    private ImageView mQrCode;
    private double mSize;
    /**
     * Builds the task that startTimer schedules; each run only posts work to a UI thread, because
     * views may be changed only there.
     */
    public TimerTask getTimerTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Posts to the activity returned by MyApplication.getCurrActivity, not to this
                // Presentation, so the work runs on that activity's main thread.
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because closeTimer may have run between
                        // posting and running; a null timer drops the stale tick.
                        if (timer != null) {

                            // Sets the view's top-left corner, not its middle, to the centre
                            // point; tagPosition then shows the new coordinates.
                            tvTopCenter.setX(mWide / 2);
                            tvTopCenter.setY(mHeight / 2);
                            tvTopCenter.invalidate();
                            tagPosition(tvTopCenter);

                        }
                    }
                });
            }
        };
        return task;
    }

    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view6)
    View view6;
    @BindView(R.id.view7)
    View view7;
    @BindView(R.id.tv5)
    TextView tv5;
    @BindView(R.id.tv6)
    TextView tv6;
    @BindView(R.id.tv7)
    TextView tv7;
    @BindView(R.id.tv8)
    TextView tv8;
    @BindView(R.id.tv9)
    TextView tv9;
    @BindView(R.id.tv10)
    TextView tv10;
    @BindView(R.id.tv100)
    TextView tv100;
    @BindView(R.id.tv55)
    TextView tv55;
    @BindView(R.id.tv77)
    TextView tv77;
    @BindView(R.id.tv88)
    TextView tv88;
    @BindView(R.id.tv99)
    TextView tv99;
    @BindView(R.id.tv22)
    TextView tv22;
    @BindView(R.id.tv11)
    TextView tv11;
    @BindView(R.id.tv66)
    TextView tv66;
    @BindView(R.id.tv44)
    TextView tv44;
    @BindView(R.id.tv33)
    TextView tv33;
    @BindView(R.id.view77)
    View view77;
    @BindView(R.id.view88)
    View view88;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_top_left)
    TextView tvTopLeft;
    @BindView(R.id.tv_top_right)
    TextView tvTopRight;
    @BindView(R.id.tv_top_center)
    TextView tvTopCenter;
    @BindView(R.id.tv_bottom_left)
    TextView tvBottomLeft;
    @BindView(R.id.tv_bottom_right)
    TextView tvBottomRight;
    @BindView(R.id.tv_center)
    TextView tvCenter;
    @BindView(R.id.view99)
    View view99;
    @BindView(R.id.view9)
    View view9;
    @BindView(R.id.view10)
    View view10;
    @BindView(R.id.view100)
    View view100;
    @BindView(R.id.view55)
    View view55;
    @BindView(R.id.view66)
    View view66;
    @BindView(R.id.view8)
    View view8;
    @BindView(R.id.view33)
    View view33;
    @BindView(R.id.view22)
    View view22;
    @BindView(R.id.view11)
    View view11;
    @BindView(R.id.view44)
    View view44;
    @BindView(R.id.layout)
    RelativeLayout layout;


    /**
     * Metrics of the display passed to the constructor, filled once by init; widthPixels and
     * heightPixels are that display's size.
     */
    DisplayMetrics dm;

    /**
     * Runs after the root RelativeLayout is laid out, when positions are final, so the corner and
     * centre labels can show real coordinates.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so it runs once; otherwise it would fire on every later layout pass,
            // including passes that its own setText calls can request.
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            tagPosition(tvTopLeft);
            tagPosition(tvTopRight);
            tagPosition(tvBottomLeft);
            tagPosition(tvBottomRight);
            tagPosition(tvCenter);
            // Skipped unless textViewPresenter is set. Only the three-argument constructor assigns
            // it.
            if (textViewPresenter != null) {
                textViewPresenter.updateResult("dm.density:" + dm.density + ",dm.widthPixels:" + dm.widthPixels + ",dm.heightPixels:" + dm.heightPixels);
            }

        }
    };
    /**
     * Optional sink for status text; null with the two-argument constructor.
     */
    ScrollingTextViewPresenter textViewPresenter;


    /**
     * Runs from the first super.show() call, so the views bound here are ready by the time show,
     * show2 or show3 continue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when textViewPresenter is null, as with the two-argument constructor.
        if (textViewPresenter != null) {
            textViewPresenter.updateResult("Presentation onCreate method");
        }
        setContentView(R.layout.layout_e2);
        // Must follow setContentView, since ButterKnife looks the @BindView ids up in the layout
        // just set; every tagged field is null before this.
        ButterKnife.bind(this);

        // Registered after binding because the listener reads layout and the tagged labels.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        if (textViewPresenter != null) {
            textViewPresenter.updateResult("Presentation setContentView ok");
        }


        Log.i("xxx", "---2 dm:" + dm.density + ",dm.widthPixels:" + dm.widthPixels + ",dm.heightPixels:" + dm.heightPixels + ",dm.density:" + dm.density);


        // Stretches the first width bar across the full display and the first height bar down its
        // full height. The loops in show, show2 and show3 set view1 and view11 again for i=1 once
        // super.show() returns, replacing these sizes.
        ViewGroup.LayoutParams layoutParamsx = view1.getLayoutParams();
        tv1.setText(x + "cm");
        layoutParamsx.width = dm.widthPixels;
        view1.setLayoutParams(layoutParamsx);
        ViewGroup.LayoutParams layoutParamsy = view11.getLayoutParams();
        layoutParamsy.height = dm.heightPixels;
        view11.setLayoutParams(layoutParamsy);
        tv11.setText(y + "cm");
    }

    /**
     * Raises the counter x and the stored width sw by the same amount, then redraws through show,
     * which reads only sw for sizes; e.g. sw=1000 and size=10 make sw=1010. Nothing reaches
     * Machine until saveXY.
     */
    public void upx(int size) {
        x += size;
        sw += size;
        Log.i("xxx56", "---- upx x:" + x);
        show();
    }

    /**
     * Mirror of upx: lowers x and sw by size and redraws. No floor is applied, so sw can reach
     * zero or go negative and the bar widths follow.
     */
    public void dowx(int size) {
        x -= size;
        sw -= size;
        show();
    }

    /**
     * Vertical counterpart of upx: raises y and sh by size and redraws.
     */
    public void upy(int size) {
        y += size;
        sh += size;
        show();
    }

    /**
     * Lowers y and sh by size and redraws; like dowx it applies no floor.
     */
    public void dowy(int size) {
        y -= size;
        sh -= size;

        show();
    }

    /**
     * Stores the adjusted sh and sw through Machine's setters; the counters x and y are not
     * stored.
     */
    public void saveXY() {
        Machine.getInstance().setEyeScreenHeight(sh);
        Machine.getInstance().setEyeScreenWide(sw);
    }

    /**
     * Shared formatter that rounds the table sizes to two decimals before they are parsed back.
     */
    static DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Fourteen columns, one for each step of the static loop; column k holds step i = k - 3. show2
     * reads row 1 at indexes 1 to 10 and at index 3.
     */
    public static final double[][] tables = new double[2][14];

    // row 0: scores, row 1: computed sizes rounded to two decimals
    static {
        int count = 0;

        // i runs from -3 to 10, giving 14 steps; a = i/10, so the score t falls from about 5.3 to
        // 4.0 in steps of 0.1. At i=0: a=0, t=5.0, exps=1, and bMM is about 7.27, stored in column
        // 3. At i=10, exps=10 and bMM is about 72.72; at i=-3, exps is about 0.501 and bMM about
        // 3.64.
        for (int i = -3; i <= 10; i++) {
            double a = i * 0.1;
            double t = 5 - a;
            double exps = Math.pow(10, a);
            // b does not depend on i; the size grows with 10^a, so each 0.1 drop in the score
            // multiplies the size by about 1.26 while the angles stay small.
            double b = Math.tan(0.0002908882086657216);
            double bMM = Math.tan(exps * b) * (25000);

            tables[0][count] = t;
            // Formatting and then parsing stores the value rounded to two decimals, e.g. 7.2722
            // becomes 7.27.
            tables[1][count] = Double.parseDouble(df.format(bMM));
            ++count;
        }


        // Prints each score:size pair to standard output when the class is first loaded.
        for (int i = 0; i < tables[0].length; i++) {
            System.out.println(tables[0][i] + ":" + tables[1][i]);
        }
    }

    /**
     * Pixels per millimetre along x, set by init; e.g. xdpi 160 gives about 6.30.
     */
    private double mmToDp;



    /**
     * Alternative sizing pass driven by the static tables rather than sw and sh; it logs
     * intermediate values and sizes only the first seven pairs of bars.
     */
    public void show2() {
        super.show();
        // This local y shadows the field: it is the display height in millimetres from
        // heightPixels and ydpi, e.g. 1080 px at 160 dpi gives 171.45. The name x still refers to
        // the int counter field.
        double y = (dm.heightPixels / dm.ydpi) * 25.4;
        Log.i("xxx", "width:" + x + "mm,height:" + y + "mm,dm.widthPixels / dm.xdpi" + (dm.widthPixels / dm.xdpi));
        Log.i("xxx", "--1 rx:" + (((x * 1.0) / dm.widthPixels)) + ",ry:" + (1.0 * y / dm.heightPixels));
        // dm.widthPixels / x is int division, so 1920 and x=20 give 96 with any remainder dropped,
        // while dm.heightPixels / y divides by the double local y.
        Log.i("xxx", "--2 rx:" + ((dm.widthPixels / x)) + ",ry:" + ((dm.heightPixels / y)));
        // Scales the column-3 size (about 7.27, the score-5.0 entry) by that int ratio; the result
        // is only logged.
        double ew = (dm.widthPixels / x) * tables[1][3];
        Log.i("xxx", "ew:" + ew + ",dm.widthPixels / x:" + (width / x));
        Log.i("xxx", "---2 ew:" + (ew / tables[1][3]) + "," + (dm.widthPixels / x));


        double screenInches = Math.sqrt(x + y);
        Log.i("xxx", "inches : " + screenInches + ",(int) (dm.widthPixels / x):" + (dm.widthPixels / x));
        Log.i("xxx", "xx: " + (Math.ceil(tables[1][3] * (dm.widthPixels / x))) + ",tables[1][3]:" + tables[1][3]);
        Log.i("xxx", "46dp---to mm:" + (x / dm.widthPixels) * 46);
        Log.i("xxx", "dm.widthPixels / x:" + (dm.widthPixels / x));

        for (int i = 1; i <= 10; i++) {
            // wh divides heightPixels by the int x first, with int division, then by
            // scaledDensity, rounds up and multiplies by 10*i; wl rounds up only after
            // multiplying. (wh + wl) / 2 is int division, so the ceil after it changes nothing.
            // E.g. 1080 px, x=20, scaledDensity 1.5: 54/1.5 = 36, so wh = wl = w = 360*i.
            int wh = (int) (Math.ceil(dm.heightPixels / x / dm.scaledDensity) * 10 * i);
            int wl = (int) Math.ceil(dm.heightPixels / x / dm.scaledDensity * 10.0F * i);
            int w = (int) Math.ceil((wh + wl) / 2);
            tvResult.setText("wide:" + x + ",height:" + y);

            // Pixels per millimetre of height times the table size for column i, truncated; e.g.
            // 1080 / 171.45 is about 6.30, and at i=1 the size is about 4.59, giving h = 28.
            int h = (int) ((dm.heightPixels / y) * tables[1][i]);
            Log.i("xxx56", "-----tables[1][" + i + "]:" + tables[1][i]);
            Log.i("xxx", "--------------------------w" + i + ":" + w);
            int w2 = (int) (Math.ceil(dm.heightPixels / y) * 10 * i);
            Log.i("xxx", "Math.ceil(dm.heightPixels / y):" + Math.ceil(dm.heightPixels / y) + ",dm.heightPixels / y:" + (dm.heightPixels / y) + ",w2:" + w2);

            ViewGroup.LayoutParams layoutParamsx;
            ViewGroup.LayoutParams layoutParamsy;
            // Each case pairs bar viewN, given width w, with viewNN, given height h, and labels
            // both with the table size: case 1 uses view1 and view11, case 2 view2 and view22, and
            // so on.
            switch (i) {
                case 1:
                    layoutParamsx = view1.getLayoutParams();
                    tv1.setText(tables[1][i] + "mm");
                    layoutParamsx.width = w;
                    view1.setLayoutParams(layoutParamsx);
                    layoutParamsy = view11.getLayoutParams();
                    layoutParamsy.height = h;
                    view11.setLayoutParams(layoutParamsy);
                    tv11.setText(tables[1][i] + "mm");

                    break;
                case 2:
                    layoutParamsx = view2.getLayoutParams();
                    tv2.setText(tables[1][i] + "mm");
                    layoutParamsx.width = w;
                    view2.setLayoutParams(layoutParamsx);

                    layoutParamsy = view22.getLayoutParams();
                    layoutParamsy.height = h;
                    view22.setLayoutParams(layoutParamsy);
                    tv22.setText(tables[1][i] + "mm");
                    break;
                case 3:
                    layoutParamsx = view3.getLayoutParams();
                    tv3.setText(tables[1][i] + "mm");
                    layoutParamsx.width = w;
                    view3.setLayoutParams(layoutParamsx);

                    layoutParamsy = view33.getLayoutParams();
                    layoutParamsy.height = h;
                    view33.setLayoutParams(layoutParamsy);
                    tv33.setText(tables[1][i] + "mm");

                    break;
                case 4:
                    layoutParamsx = view4.getLayoutParams();
                    tv4.setText(tables[1][i] + "mm");
                    layoutParamsx.width = w;
                    view4.setLayoutParams(layoutParamsx);

                    layoutParamsy = view44.getLayoutParams();
                    layoutParamsy.height = h;
                    view44.setLayoutParams(layoutParamsy);
                    tv44.setText(tables[1][i] + "mm");

                    break;
                case 5:
                    tv5.setText(tables[1][i] + "mm");
                    layoutParamsx = view5.getLayoutParams();
                    layoutParamsx.width = w;
                    view5.setLayoutParams(layoutParamsx);

                    layoutParamsy = view55.getLayoutParams();
                    layoutParamsy.height = h;
                    view55.setLayoutParams(layoutParamsy);
                    tv55.setText(tables[1][i] + "mm");
                    break;
                case 6:
                    tv6.setText(tables[1][i] + "mm");
                    layoutParamsx = view6.getLayoutParams();
                    layoutParamsx.width = w;
                    view6.setLayoutParams(layoutParamsx);

                    layoutParamsy = view66.getLayoutParams();
                    layoutParamsy.height = h;
                    view66.setLayoutParams(layoutParamsy);
                    tv66.setText(tables[1][i] + "mm");
                    break;
                case 7:
                    tv7.setText(tables[1][i] + "mm");
                    layoutParamsx = view7.getLayoutParams();
                    layoutParamsx.width = w;
                    view7.setLayoutParams(layoutParamsx);

                    layoutParamsy = view77.getLayoutParams();
                    layoutParamsy.height = h;
                    view77.setLayoutParams(layoutParamsy);
                    tv77.setText(tables[1][i] + "mm");
                    break;
                // Cases 8 to 10 leave view8 to view10 and their height bars as they were.
                case 8:
                    break;
                case 9:
                    break;
                case 10:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Per-step length in pixels: sw over the display width. E.g. sw = 3840 on a
        // 1920-pixel-wide display gives wdp = 2.0, so bar 5 is 10 pixels wide.
        double wdp = this.sw / dm.widthPixels;
        double hdp = this.sh / dm.heightPixels;
        tvResult.setText("wide:" + this.sw + ",wdp:" + wdp + ",height:" + this.sh + ",hdp:" + hdp);
        Log.i("xxx56", "---wdp:" + wdp + ",hdp:" + hdp);
        for (int i = 1; i <= 10; i++) {

            // Truncated toward zero for each bar: with wdp 0.52, bars 1 and 2 get 0 and 1.
            // Negative values reach the layout params, where -1 and -2 mean MATCH_PARENT and
            // WRAP_CONTENT.
            int w = (int) (i * wdp);
            int h = (int) (i * hdp);

            Log.i("xxx", "--------------------------w" + i + ":" + w);

            ViewGroup.LayoutParams layoutParamsx;
            ViewGroup.LayoutParams layoutParamsy;
            // Same pairing as in show2, but all ten cases set both bars; width labels carry the
            // step in cm and the pixel value, height labels only the step.
            switch (i) {
                case 1:
                    layoutParamsx = view1.getLayoutParams();
                    tv1.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx.width = w;
                    view1.setLayoutParams(layoutParamsx);
                    layoutParamsy = view11.getLayoutParams();
                    layoutParamsy.height = h;
                    view11.setLayoutParams(layoutParamsy);
                    tv11.setText(i + "cm");

                    break;
                case 2:
                    layoutParamsx = view2.getLayoutParams();
                    tv2.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx.width = w;
                    view2.setLayoutParams(layoutParamsx);

                    layoutParamsy = view22.getLayoutParams();
                    layoutParamsy.height = h;
                    view22.setLayoutParams(layoutParamsy);
                    tv22.setText(i + "cm");
                    break;
                case 3:
                    layoutParamsx = view3.getLayoutParams();
                    tv3.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx.width = w;
                    view3.setLayoutParams(layoutParamsx);

                    layoutParamsy = view33.getLayoutParams();
                    layoutParamsy.height = h;
                    view33.setLayoutParams(layoutParamsy);
                    tv33.setText(i + "cm");

                    break;
                case 4:
                    layoutParamsx = view4.getLayoutParams();
                    tv4.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx.width = w;
                    view4.setLayoutParams(layoutParamsx);

                    layoutParamsy = view44.getLayoutParams();
                    layoutParamsy.height = h;
                    view44.setLayoutParams(layoutParamsy);
                    tv44.setText(i + "cm");

                    break;
                case 5:
                    tv5.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx = view5.getLayoutParams();
                    layoutParamsx.width = w;
                    view5.setLayoutParams(layoutParamsx);

                    layoutParamsy = view55.getLayoutParams();
                    layoutParamsy.height = h;
                    view55.setLayoutParams(layoutParamsy);
                    tv55.setText(i + "cm");
                    break;
                case 6:
                    tv6.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx = view6.getLayoutParams();
                    layoutParamsx.width = w;
                    view6.setLayoutParams(layoutParamsx);

                    layoutParamsy = view66.getLayoutParams();
                    layoutParamsy.height = h;
                    view66.setLayoutParams(layoutParamsy);
                    tv66.setText(i + "cm");
                    break;
                case 7:
                    tv7.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx = view7.getLayoutParams();
                    layoutParamsx.width = w;
                    view7.setLayoutParams(layoutParamsx);

                    layoutParamsy = view77.getLayoutParams();
                    layoutParamsy.height = h;
                    view77.setLayoutParams(layoutParamsy);
                    tv77.setText(i + "cm");
                    break;
                case 8:
                    tv8.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx = view8.getLayoutParams();
                    layoutParamsx.width = w;
                    view8.setLayoutParams(layoutParamsx);

                    layoutParamsy = view88.getLayoutParams();
                    layoutParamsy.height = h;
                    view88.setLayoutParams(layoutParamsy);
                    tv88.setText(i + "cm");
                    break;
                case 9:
                    tv9.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx = view9.getLayoutParams();
                    layoutParamsx.width = w;
                    view9.setLayoutParams(layoutParamsx);

                    layoutParamsy = view99.getLayoutParams();
                    layoutParamsy.height = h;
                    view99.setLayoutParams(layoutParamsy);
                    tv99.setText(i + "cm");
                    break;
                case 10:
                    tv10.setText(i + "cm" + "," + w + "dp");
                    layoutParamsx = view10.getLayoutParams();
                    layoutParamsx.width = w;
                    view10.setLayoutParams(layoutParamsx);

                    layoutParamsy = view100.getLayoutParams();
                    layoutParamsy.height = h;
                    view100.setLayoutParams(layoutParamsy);
                    tv100.setText(i + "cm");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Third sizing pass that treats x and y as the pixel length of one step; it also writes them
     * straight into Machine's fields rather than through the setters that saveXY uses.
     */
    public void show3() {
        super.show();

        for (int i = 1; i <= 10; i++) {


            tvResult.setText("wide:" + x + "dp/cm,height:" + y + "dp/cm");
            // Written on each of the ten passes with the same values; this object's sw and sh are
            // not updated.
            Machine.getInstance().eyeScreenWide = x;
            Machine.getInstance().eyeScreenHeight = y;
            // No scaling by dm: with x=20, bar 10 is 200 pixels long whatever the display density.
            int w = x * i;
            int h = y * i;

            Log.i("xxx", "--------------------------w" + i + ":" + w);

            ViewGroup.LayoutParams layoutParamsx;
            ViewGroup.LayoutParams layoutParamsy;
            switch (i) {
                case 1:
                    layoutParamsx = view1.getLayoutParams();
                    tv1.setText(i + "cm");
                    layoutParamsx.width = w;
                    view1.setLayoutParams(layoutParamsx);
                    layoutParamsy = view11.getLayoutParams();
                    layoutParamsy.height = h;
                    view11.setLayoutParams(layoutParamsy);
                    tv11.setText(i + "cm");

                    break;
                case 2:
                    layoutParamsx = view2.getLayoutParams();
                    tv2.setText(i + "cm");
                    layoutParamsx.width = w;
                    view2.setLayoutParams(layoutParamsx);

                    layoutParamsy = view22.getLayoutParams();
                    layoutParamsy.height = h;
                    view22.setLayoutParams(layoutParamsy);
                    tv22.setText(i + "cm");
                    break;
                case 3:
                    layoutParamsx = view3.getLayoutParams();
                    tv3.setText(i + "cm");
                    layoutParamsx.width = w;
                    view3.setLayoutParams(layoutParamsx);

                    layoutParamsy = view33.getLayoutParams();
                    layoutParamsy.height = h;
                    view33.setLayoutParams(layoutParamsy);
                    tv33.setText(i + "cm");

                    break;
                case 4:
                    layoutParamsx = view4.getLayoutParams();
                    tv4.setText(i + "cm");
                    layoutParamsx.width = w;
                    view4.setLayoutParams(layoutParamsx);

                    layoutParamsy = view44.getLayoutParams();
                    layoutParamsy.height = h;
                    view44.setLayoutParams(layoutParamsy);
                    tv44.setText(i + "cm");

                    break;
                case 5:
                    tv5.setText(i + "cm");
                    layoutParamsx = view5.getLayoutParams();
                    layoutParamsx.width = w;
                    view5.setLayoutParams(layoutParamsx);

                    layoutParamsy = view55.getLayoutParams();
                    layoutParamsy.height = h;
                    view55.setLayoutParams(layoutParamsy);
                    tv55.setText(i + "cm");
                    break;
                case 6:
                    tv6.setText(i + "cm");
                    layoutParamsx = view6.getLayoutParams();
                    layoutParamsx.width = w;
                    view6.setLayoutParams(layoutParamsx);

                    layoutParamsy = view66.getLayoutParams();
                    layoutParamsy.height = h;
                    view66.setLayoutParams(layoutParamsy);
                    tv66.setText(i + "cm");
                    break;
                case 7:
                    tv7.setText(i + "cm");
                    layoutParamsx = view7.getLayoutParams();
                    layoutParamsx.width = w;
                    view7.setLayoutParams(layoutParamsx);

                    layoutParamsy = view77.getLayoutParams();
                    layoutParamsy.height = h;
                    view77.setLayoutParams(layoutParamsy);
                    tv77.setText(i + "cm");
                    break;
                case 8:
                    tv8.setText(i + "cm");
                    layoutParamsx = view8.getLayoutParams();
                    layoutParamsx.width = w;
                    view8.setLayoutParams(layoutParamsx);

                    layoutParamsy = view88.getLayoutParams();
                    layoutParamsy.height = h;
                    view88.setLayoutParams(layoutParamsy);
                    tv88.setText(i + "cm");
                    break;
                case 9:
                    tv9.setText(i + "cm");
                    layoutParamsx = view9.getLayoutParams();
                    layoutParamsx.width = w;
                    view9.setLayoutParams(layoutParamsx);

                    layoutParamsy = view99.getLayoutParams();
                    layoutParamsy.height = h;
                    view99.setLayoutParams(layoutParamsy);
                    tv99.setText(i + "cm");
                    break;
                case 10:
                    tv10.setText(i + "cm");
                    layoutParamsx = view10.getLayoutParams();
                    layoutParamsx.width = w;
                    view10.setLayoutParams(layoutParamsx);

                    layoutParamsy = view100.getLayoutParams();
                    layoutParamsy.height = h;
                    view100.setLayoutParams(layoutParamsy);
                    tv100.setText(i + "cm");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Fills dm from the given display and derives mmToDp from it; the sizing and conversion
     * methods read both later.
     */
    private void init(Display display) {
        dm = new DisplayMetrics();
        display.getMetrics(dm);
        Log.i("xxx", "---2 dm:" + dm.density + ",dm.widthPixels:" + dm.widthPixels + ",dm.density:" + dm.heightPixels + ",dm.density:" + dm.density + ",display:"+display.getName()
        +",string:"+dm.toString());
        // xdpi is pixels per inch along x; dividing by 25.4 millimetres per inch gives pixels per
        // millimetre.
        mmToDp = dm.xdpi / 25.4;
    }

    /**
     * Converts millimetres to pixels with mmToDp. x1 truncates and x2 rounds up, but (x1 + x2) / 2
     * is int division done before Math.ceil, so for in-range values the result equals x1: e.g.
     * mmToDp 6.2992 and mm 7.27 give 45.795, x1=45, x2=46, and 91/2 = 45.
     */
    public int getDpByMM(double mm) {
        int x1 = (int) (mmToDp * mm);
        int x2 = (int) Math.ceil(mmToDp * mm);
        Log.i("xxx5", "----x1:" + x1);
        Log.i("xxx5", "----x2:" + x2);
        Log.i("xxx5", "----(int) Math.ceil((x1 + x2) / 2):" + ((int) Math.ceil((x1 + x2) / 2)));
        return (int) Math.ceil((x1 + x2) / 2);
    }

    /**
     * Same conversion as getDpByMM, then resizes ll to a square of that side in pixels; e.g. size
     * 7.27 at 160 xdpi gives 45 by 45.
     */
    public void updateESize(double size) {
        Log.i("xxx5", "----updateESize:" + size);
        int x1 = (int) (mmToDp * size);
        int x2 = (int) Math.ceil(mmToDp * size);
        Log.i("xxx5", "----x1:" + x1);
        Log.i("xxx5", "----x2:" + x2);
        Log.i("xxx5", "----(int) Math.ceil((x1 + x2) / 2):" + ((int) Math.ceil((x1 + x2) / 2)));
        int len = (int) Math.ceil((x1 + x2) / 2);

        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();

        layoutParams.width = len;
        layoutParams.height = len;
        ll.setLayoutParams(layoutParams);
    }

    protected int count;
    protected int width;
    protected int height;
    LinearLayout ll;
    protected int level = 1;
    protected final int maxLevel = 12;
    protected int degrees = 0;
    protected int random = 1;
    protected float[] arr = new float[0];


    /**
     * Runs a 2000 ms countdown that ticks every 1000 ms. An existing countdown is cancelled and
     * restarted with the same durations instead of being replaced.
     */
    public void startDelayCountDownTimer() {
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();

        } else {
            delayCountDownTimer = new DelayCountDownTimer(2000, 1000);
        }

        delayCountDownTimer.start();
    }

    /**
     * Stops the countdown and the repeating Timer from startTimer.
     */
    public void closeTimer() {
        // Both fields are nulled so later starts build new objects, and so any UI tick already
        // posted sees a null timer and does nothing.
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
            delayCountDownTimer = null;

        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        // Stopping the timers first keeps ticks from moving views or showing toasts after the
        // Presentation stops.
        closeTimer();
        super.onStop();
    }

    /**
     * Inner class so the ticks can reach mSize and getContext of this Presentation.
     */
    class DelayCountDownTimer extends CountDownTimer {
        public DelayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Called about once a second until the 2000 ms run out; each tick shows a short toast and
         * logs the same value.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            Toast.makeText(getContext(), "Size:" + mSize, Toast.LENGTH_SHORT).show();
            Log.i("xxx", "size:" + mSize);
        }

        /**
         * Nothing happens at the end; only the ticks give output.
         */
        @Override
        public void onFinish() {
        }
    }
}
