/*
 * Shows what an RFID card holds: the student number, name, sex, grade and class, plus one score
 * row per project tag. init builds the rows from annotated fields of Constant.DeviceType and
 * points the shared RfidThread singleton at this fragment with a list of block reads. RfidThread
 * then reports each block through onReadBlockSuccess. Sector 1 block 0 marks a new card and clears
 * the screen, block 1 completes the number and name, sector 2 block 1 carries sex, grade and
 * class, and any other sector fills the score row whose tag matches, if there is one. Hiding the
 * fragment detaches this fragment and its command list from RfidThread and empties the list.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ReadICCardScoreRecyclerViewAdapter;
import com.mirefen.sport.annotation.RfidCmdAnnotation;
import com.mirefen.sport.bean.CardScoreItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.view.Headlayout;
import com.calbera.CallbackListener;
import com.calbera.CmdC3;
import com.calbera.IWriteCardID;
import com.calbera.RfidMsg;
import com.calbera.RfidThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReadICCardScoreFragment extends BaseFragment implements CallbackListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.tv_grade)
    TextView tvGrade;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_stu_num)
    TextView tvStuNum;

    // <tag , projectName>
    TreeMap<String, String> map = new TreeMap<>();
    /**
     * Maps each tag to its row position in cardScoreItemList, so one block reply can update a
     * single row through notifyItemChanged without searching the list; it is rebuilt together with
     * the list in init.
     */
    Map<String, Integer> indexMap = new HashMap<>();

    List<CardScoreItem> cardScoreItemList = new ArrayList<>();

    ReadICCardScoreRecyclerViewAdapter adapter;
    /**
     * bytes0 holds sector 1 block 0 of the current card until block 1 arrives and the two are
     * joined; bytes1 is reset on each block 0 so a new card starts from nothing.
     */
    byte[] bytes0, bytes1;
    /**
     * Elapsed realtime at which the last row's score arrived, set in onReadBlockSuccess.
     */
    long endTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_read_ic_score, container, false);
        ButterKnife.bind(this, view);
        // The first show does not pass through onHiddenChanged, so it is called here with false to
        // run init; ButterKnife.bind must come first because init uses recyclerView.
        onHiddenChanged(false);
        return view;
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_read_ic_score));
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Detaches this fragment from the singleton reader: no commands, no card-id parser, no
            // listener and no log, so block replies no longer reach the hidden views.
            RfidThread.getInstance()
                    .setSerialPath(Machine.getInstance().rfidSerial)
                    .setReadCmdList(null)
                    .setWriteCardIDIml(null)
                    .setListener(null)
                    .setShowLog(false);
            // An empty adapter replaces the card rows so the previous card's data is gone; init
            // builds fresh rows the next time the fragment is shown.
            adapter = new ReadICCardScoreRecyclerViewAdapter(new ArrayList<>());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            init();
        }
    }

    /**
     * Builds the rows and points the shared RfidThread at this fragment. It runs on every show,
     * and indexMap and cardScoreItemList are cleared first, so rows are rebuilt rather than
     * appended each time.
     */
    public void init() {

        // Each field carrying RfidCmdAnnotation gives one row: its sec and blk form the key, e.g.
        // sec 3 and blk 0 give "3_0", and its CnNameFieldAnnotation gives the project name.
        Field[] fields = Constant.DeviceType.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                boolean fieldHasAnno = field.isAnnotationPresent(RfidCmdAnnotation.class);
                if (fieldHasAnno) {
                    RfidCmdAnnotation annotation = field.getAnnotation(RfidCmdAnnotation.class);
                    CnNameFieldAnnotation cnNameFieldAnnotation = field.getAnnotation(CnNameFieldAnnotation.class);
                    int[] arr = new int[]{annotation.sec(), annotation.blk()};
                    String name = cnNameFieldAnnotation.cnName();
                    // map is not cleared between calls, so a repeated key overwrites the earlier
                    // name; as a TreeMap of strings it orders keys as text, not as numbers.
                    map.put(String.format("%s_%s", arr[0], arr[1]), name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads for sectors 1 to 8, blocks 0 to 2 of each, 24 commands in all, put in the order
        // defined by CmdC3's own comparison.
        List<CmdC3> list = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            for (int j = 0; j < 3; j++) {
                list.add(new CmdC3((byte) i, (byte) j));
            }
        }
        Collections.sort(list);


        cardScoreItemList.clear();
        indexMap.clear();
        int index = 0;
        // Rows follow the TreeMap's key order, and indexMap records each position, so the third
        // key gets index 2.
        for (String tag : map.keySet()) {
            CardScoreItem item = new CardScoreItem();
            item.tag = tag;
            item.projectName = map.get(tag);
            cardScoreItemList.add(item);
            indexMap.put(tag, index++);
        }

        adapter = new ReadICCardScoreRecyclerViewAdapter(cardScoreItemList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Hands the read list, a card-id parser, this listener and logging to the shared
        // RfidThread; its callbacks then arrive in the methods below.
        RfidThread.getInstance()
                .setReadCmdList(list)
                .setWriteCardIDIml(new IWriteCardID() {
                    @Override
                    public String getWriteCardId(byte[] data) {
                        return null;
                    }

                    @Override
                    public String getWriteCardId(int sec, int blk, byte[] data) {
                        return null;
                    }

                    // Only this overload yields an id; the other two return null. Without both
                    // block 0 and block 1 of sector 1 it returns null too.
                    @Override
                    public String getWriteCardId(Map<Integer, Map<Integer, byte[]>> map) {
                        if (map.containsKey(1)) {
                            Map<Integer, byte[]> blkMap = map.get(1);
                            if (blkMap.containsKey(0) && blkMap.containsKey(1)) {
                                byte[] data0 = blkMap.get(0);
                                byte[] data1 = blkMap.get(1);
                                byte[] data = new byte[data0.length + data1.length];
                                System.arraycopy(data0, 0, data, 0, data0.length);
                                System.arraycopy(data1, 0, data, data0.length, data1.length);
                                // The joined blocks are trimmed and cut at the first '?', so
                                // "A17?Lee" gives "A17".
                                String writeCardId = new String(data).trim().split("\\?")[0];
                                Log.i("xxx5", "--------------writeCardId:" + writeCardId);
                                return writeCardId;
                            }
                        }
                        return null;
                    }
                })
                .setListener(this)
                .setShowLog(true);

    }

    @Override
    public void onOpenSerialSuccess(String serial) {
        Log.i("xxx5", "----------onOpenSerialSuccess:" + serial);
    }

    @Override
    public void onOpenSerialFailed(String serial) {
        Log.i("xxx5", "----------onOpenSerialFailed");
    }

    @Override
    public void onInitFailed(String serial, String msg) {
        Log.i("xxx5", "----------onInitFailed:" + serial);
    }

    @Override
    public void onInitSuccess(String serial) {
        Log.i("xxx5", "----------onInitSuccess:" + serial);
    }

    @Override
    public void onInitKeyFailed(String msg) {
        Log.i("xxx5", "----------onInitKeyFailed:" + msg);
    }

    @Override
    public void onInitKeySuccess() {

    }

    @Override
    public void onReadBlockSuccess(RfidMsg msg) {

        try {
            switch (msg.sec) {
                case 1:
                    switch (msg.block) {
                        case 0:
                            // Sector 1 block 0 is taken as the start of a new card: a sound plays
                            // and every field and score from the previous card is cleared before
                            // the new data fills them.
                            SoundManager.getSoundPool().pushCard();

                            tvStuNum.setText("");
                            for (CardScoreItem item : cardScoreItemList) {
                                item.score = "";
                            }
                            tvName.setText("");
                            tvSex.setText("");
                            tvGrade.setText("");
                            tvClass.setText("");
                            bytes1 = null;
                            bytes0 = msg.data;
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            bytes1 = msg.data;
                            // Needs block 0 of this card stored in bytes0 first; the two blocks
                            // are joined, trimmed and split on '?'.
                            byte[] data = new byte[bytes0.length + bytes1.length];
                            System.arraycopy(bytes0, 0, data, 0, bytes0.length);
                            System.arraycopy(bytes1, 0, data, bytes0.length, bytes1.length);
                            String str = new String(data).trim();
                            String[] arr = str.split("\\?");
                            // With a '?', the text before it is the student number and the text
                            // after it the name, which is also spoken; without one the whole text
                            // is shown and spoken as the name.
                            if (arr.length > 1) {
                                tvStuNum.setText(arr[0]);
                                tvName.setText(arr[1]);
                                SpeakUtils.broadcastHint(arr[1]);
                            } else {
                                tvName.setText(str);
                                SpeakUtils.broadcastHint(arr[0]);
                            }
                            break;
                    }
                    break;
                case 2:
                    if (msg.block == 1) {
                        byte[] data = msg.getData();
                        String sex;
                        // A first byte of 1 means male; any other value means female.
                        if (data[0] == 1) {
                            sex = Constant.MAN;
                        } else {
                            sex = Constant.FEMALE;
                        }
                        // Grade and class are read as unsigned, so a byte of -56 shows as 200
                        // rather than a negative number.
                        String grade = String.valueOf(data[1] & 0xFF);
                        String clazz = String.valueOf(data[2] & 0xFF);
                        tvSex.setText(sex);
                        tvGrade.setText(grade);
                        tvClass.setText(clazz);
                    }
                    break;
                default:
                    // msg.tag is matched against the keys built in init; a reply with no matching
                    // row changes nothing.
                    if (map.containsKey(msg.tag) && indexMap.containsKey(msg.tag)) {
                        String score = msg.getDataStr();
                        int index = indexMap.get(msg.tag);
                        CardScoreItem item = cardScoreItemList.get(index);
                        item.score = score;
                        adapter.notifyItemChanged(index);
                        // When the row that is last in list order gets its score, the time is
                        // recorded and a second sound plays.
                        if (index == cardScoreItemList.size() - 1) {

                            endTime = SystemClock.elapsedRealtime();
                            SoundManager.getSoundPool().pushCard();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWriteBlock(String card, boolean isSuccess, String msg) {

    }
}
