/*
 * Keeps the vests in use during a session, pairing each scanned card number with a vest number and
 * saving that pairing in the VestInfo table. New cards get the lowest vest number that is free in
 * both the in-memory list and the database. Tag scans enter through add(BiaoQian) on the calling
 * thread, and smart-card scans through add(SmartCard.Card) on a pool thread; the onBackgroundAdd
 * variants only restore cards that were already stored. The singleton shares a sorted list and a
 * two-way lookup table, and background jobs take lock around them. Changes made by add, reset,
 * resort, deleteByCard and update end in notifyChanged, which is posted to the UI thread when the
 * work ran elsewhere.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.VestInfo;
import com.mirefen.sport.db.gen.VestInfoDao;
import com.mirefen.sport.usb.LongRunningUSBServer;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.ThreadPoolUtils;
import com.mirefen.sport.woqi.DealUtil;
import com.mirefen.sport.woqi.SmartCard;
import com.syrozo.lib.MyObservable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * 专门用来装配马甲
 *
 */
public final class LongRunningPresenter extends MyObservable<LongRunningPresenter.IDataChange> {

    /**
     * Created lazily by getInstance; the constructor runs init.
     */
    private static LongRunningPresenter instance;

    /**
     * Holds two entries per vest, card to number and number to card, so one table answers lookups
     * both ways. A card maps to "0" while its number is still being chosen, and that entry is
     * enough to reject a repeat scan of the same card.
     */
    protected Hashtable<String, String> hashMap = new Hashtable<>();//此hashMap未清空之前可用于判断卡号是否重复,key = card,value=num
    /**
     * Vests present in this session, re-sorted with VestInfo's own ordering after each insert. The
     * gap search in add compares position i+1 with each entry's number, so it expects this order
     * to follow vest numbers.
     */
    List<VestInfo> itemList = new ArrayList<>();

    private LongRunningPresenter() {
        init();
    }

    public static LongRunningPresenter getInstance() {
        if (instance == null)
            instance = new LongRunningPresenter();
        return instance;
    }

    /**
     * 是否已经自动查询了标签
     */
    public boolean isAutoCheck() {
        return itemList != null && itemList.size() != 0;
    }

    /**
     * Hashtable.contains matches values, not keys. A card appears as a value through its
     * number-to-card entry, so a card counts once its number has been assigned.
     */
    public boolean isContainsCard(String cardNum) {
        return hashMap.contains(cardNum);
    }

    /**
     * Keys hold both cards and numbers, so passing a number returns its card and passing a card
     * returns its number. A card still being assigned returns "0", and an unknown key returns
     * null.
     */
    public String getCardOrNum(String cardNum) {
        return hashMap.get(cardNum);
    }

    /**
     * Called from the private constructor, so it runs when the singleton is first created; it is
     * public and can be called again.
     */
    public void init() {
        DealUtil.creatLink();
    }

    /**
     * Shared by deleteByCard and update. Only onComplete acts, and because those chains observe on
     * the Android main thread, the refresh runs there.
     */
    @NonNull
    private Observer<List<VestInfo>> getObserver() {
        return new Observer<List<VestInfo>>() {
            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onNext(List<VestInfo> value) { }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onComplete() {
                notifyChanged();
            }
        };
    }

    //---- 普通查询 ------------------------------------------------------------------------------------


    public List<VestInfo> getVestInfos() {
        return itemList;
    }

    /**
     * Smallest number from num upward that is held neither in the list nor in the database.
     */
    private int nextFreeNum(int num) {
        Set<String> used = getUseVestNums();
        for (VestInfo v : itemList) {
            used.add(v.num);
        }
        while (used.contains(String.valueOf(num))) {
            num++;
        }
        return num;
    }

    /**
     * Gives a scanned tag card a vest number on the calling thread, reusing a stored number when
     * the card is already in the database.
     */
    public void add(BiaoQian item) {
        Log.i("xxx5", "-----biaoqian:" + item.cardNum);
        // Records tag scanning as the current source; the smart-card path sets this flag to true.
        Machine.getInstance().isWoQi = false;
        int i = 0;
        if (hashMap.containsKey(item.cardNum)) { //解决重复扫描的问题
            return;
        }
        // Reserves the card before the database lookup so that a repeat scan returns at the
        // containsKey check above.
        hashMap.put(item.cardNum, String.valueOf(0));
        // A card stored earlier keeps its old number instead of receiving a new one.
        VestInfo vestInfo = MyDBUtils.getDaoSession().getVestInfoDao().load(item.cardNum);
        if (vestInfo == null) {
            //第i个的vest与第i-1个 不是连续的 则给 i 的vest（即 vest）发牌
            for (; i < itemList.size(); i++) {
                int num = i + 1;
                Log.i("xxx5", "-----1 i:"+i+",card:" + item.cardNum + ",num:" + num);
                // 某个vest的附值与标签查询到的的标签附值不相等
                if (num != itemList.get(i).getVestNum()) {
                    // The last argument is 1 here, 2 on the smart-card path and 0 in
                    // manualAddCard.
                    vestInfo = new VestInfo(item.cardNum, String.valueOf(nextFreeNum(num)), true, 1);
                    itemList.add(vestInfo);
                    MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(vestInfo);
                    hashMap.put(vestInfo.card, vestInfo.num);
                    hashMap.put(vestInfo.num, vestInfo.card);
                    Collections.sort(itemList);
                    notifyChanged();
                    // Sorting and notifying are already done here, so the method ends before the
                    // shared tail.
                    return;
                }
            }

            // 现有编号连续，分配下一个编号
            if (i == 0 || i == itemList.size()) {
                vestInfo = new VestInfo(item.cardNum, String.valueOf(nextFreeNum(i + 1)), true, 1);
                itemList.add(vestInfo);
                MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(vestInfo);
                hashMap.put(vestInfo.card, vestInfo.num);
                hashMap.put(vestInfo.num, vestInfo.card);
                Log.i("xxx5", "-----2 i:"+i+",card:" + item.cardNum + ",num:" + vestInfo.num);
            }
        } else {
            itemList.add(vestInfo);
            hashMap.put(vestInfo.card, vestInfo.num);
            hashMap.put(vestInfo.num, vestInfo.card);
            Log.i("xxx5", "-----3 ok db card:" + item.cardNum + ",num:" + vestInfo.num);
        }
        Collections.sort(itemList);
        notifyChanged();
    }

    /**
     * Restores only cards already stored: it sets no "0" placeholder, assigns no number and does
     * not notify observers, so the list changes silently.
     */
    public void onBackgroundAdd(BiaoQian item) {
        Machine.getInstance().isWoQi = false;
        if (hashMap.containsKey(item.cardNum)) {
            return;
        }
        VestInfo vestInfo = MyDBUtils.getDaoSession().getVestInfoDao().load(item.cardNum);
        if (vestInfo != null) {
            itemList.add(vestInfo);
            hashMap.put(vestInfo.card, vestInfo.num);
            hashMap.put(vestInfo.num, vestInfo.card);
            Collections.sort(itemList);
        }
    }

    //--- 沃起 查询 ----------------------------------------------------------------------------------------

    public void add(SmartCard.Card item) {
        Machine.getInstance().isWoQi = true;
        if (hashMap.containsKey(item.getCardNum())) { //解决重复扫描的问题
            return;
        }
        // Set on the calling thread before the task is submitted, so a second scan of the card
        // that arrives before the pool task runs is rejected.
        hashMap.put(item.getCardNum(), String.valueOf(0));
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The same lock is taken by resort, deleteByCard and update while they change the
                // list and the table.
                synchronized (lock) {
                    VestInfo vestInfo = MyDBUtils.getDaoSession().getVestInfoDao().load(item.cardNum);
                    if (vestInfo == null) {
                        //第i个的vest与第i-1个 不是连续的 则给 i 的vest发牌
                        int i = 0;
                        for (; i < itemList.size(); i++) {
                            int num = i + 1;
                            // 某个vest的附值与标签查询到的的标签附值不相等
                            if (num != itemList.get(i).getVestNum()) {
                                vestInfo = new VestInfo(item.getCardNum(), String.valueOf(nextFreeNum(num)), true, 2);//马甲附值为num ,使用
                                hashMap.put(vestInfo.card, vestInfo.num);
                                hashMap.put(vestInfo.num, vestInfo.card);
                                itemList.add(vestInfo);
                                MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(vestInfo);
                                // The power text is set on the in-memory entry after the insert. A
                                // low-battery card also triggers a spoken hint that includes its
                                // vest number.
                                if (item.isPowerLow) {
                                    vestInfo.setPower(MyApplication.getContext().getString(R.string.low_battery));
                                    SpeakUtils.broadcastHint(vestInfo.getNum() + "号电压过低");
                                } else {
                                    vestInfo.setPower(MyApplication.getContext().getString(R.string.nomal));
                                }
                                Collections.sort(itemList);
                                // Observers are called on the UI thread through the current
                                // activity. The return that follows skips the second post at the
                                // end of run.
                                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyChanged();
                                    }
                                });
                                return;
                            }
                        }
                        // 现有编号连续，分配下一个编号
                        if (i == 0 || i == itemList.size()) {
                            vestInfo = new VestInfo(item.getCardNum(), String.valueOf(nextFreeNum(i + 1)), true, 2);
                            hashMap.put(vestInfo.card, vestInfo.num);
                            hashMap.put(vestInfo.num, vestInfo.card);
                            itemList.add(vestInfo);
                            MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(vestInfo);
                        }
                    } else {
                        itemList.add(vestInfo);
                        hashMap.put(vestInfo.card, vestInfo.num);
                        hashMap.put(vestInfo.num, vestInfo.card);
                    }
                    // Covers new cards from the no-gap branch and cards restored from the
                    // database; the gap branch has already returned.
                    if (item.isPowerLow) {
                        vestInfo.setPower(MyApplication.getContext().getString(R.string.low_battery));
                        SpeakUtils.broadcastHint(vestInfo.getNum() + "号电压过低");
                    } else {
                        vestInfo.setPower(MyApplication.getContext().getString(R.string.nomal));
                    }
                    Collections.sort(itemList);
                }
                // Posted after the lock is released, so observers do not run while the lock is
                // held.
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyChanged();
                    }
                });
            }
        });

    }

    /**
     * Same restore-only rules as the tag version, plus the power text and the low-battery hint.
     */
    public void onBackgroundAdd(SmartCard.Card item) {
        Machine.getInstance().isWoQi = true;
        if (hashMap.containsKey(item.getCardNum())) { //解决重复扫描的问题
            return;
        }
        VestInfo vestInfo = MyDBUtils.getDaoSession().getVestInfoDao().load(item.cardNum);
        if (vestInfo != null) {
            itemList.add(vestInfo);
            hashMap.put(vestInfo.card, vestInfo.num);
            hashMap.put(vestInfo.num, vestInfo.card);
            if (item.isPowerLow) {
                vestInfo.setPower(MyApplication.getContext().getString(R.string.low_battery));
                SpeakUtils.broadcastHint(vestInfo.getNum() + "号电压过低");
            } else {
                vestInfo.setPower(MyApplication.getContext().getString(R.string.nomal));
            }
            Collections.sort(itemList);
        }
    }


    /**
     * 清空所有数据
     */
    public void reset() {
        // Switches the USB server to mode 4 before clearing and back to mode 3 after, the same
        // pair that resort uses; resort notes that mode 3 allows vests to be scanned again.
        LongRunningUSBServer.getInstance(MyApplication.getContext()).changeMode(4);
        hashMap.clear();
        itemList.clear();
        // Removes every stored pairing, so the next scans start from number 1 and earlier cards
        // are no longer restored from the database.
        MyDBUtils.getDaoSession().getVestInfoDao().deleteAll();
        notifyChanged();
        LongRunningUSBServer.getInstance(MyApplication.getContext()).changeMode(3);
    }

    /**
     * Guards itemList and hashMap in the pool and io tasks; the tag-path add and onBackgroundAdd
     * run without it.
     */
    private final Object lock = new Object();

    /**
     * 按照卡号从小到大排序并重新编号
     */
    public void resort() {
        LongRunningUSBServer.getInstance(MyApplication.getContext()).changeMode(4);
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Collections.sort(itemList, new Comparator<VestInfo>() {
                        @Override
                        public int compare(VestInfo o1, VestInfo o2) {
                            // Cards must be decimal integer strings, because Integer.parseInt
                            // throws on anything else.
                            return Integer.parseInt(o1.card) - Integer.parseInt(o2.card);
                        }
                    });
                    // The table is rebuilt from scratch so that old number keys do not remain.
                    hashMap.clear();
                    // Example: cards 30,10,20 sort to 10,20,30 and get numbers 1, 2 and 3.
                    for (int i = 0; i < itemList.size(); i++) {
                        itemList.get(i).num = String.valueOf(i + 1);
                        VestInfo vestInfo = itemList.get(i);
                        hashMap.put(vestInfo.card, vestInfo.num);
                        hashMap.put(vestInfo.num, vestInfo.card);
                    }
                    //在数据库中扫描itemList中的card，将其num进行更新替换
                    MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplaceInTx(itemList);
                    //通知可以扫描使用马甲
                    LongRunningUSBServer.getInstance(MyApplication.getContext()).changeMode(3);
                }

                // The observer refresh and the finished toast run on the UI thread after the lock
                // is released.
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyChanged();
                        ToastUtils.showShort(R.string.msg_data_sort_finish);
                    }
                });
            }
        });
    }

    //---- 通用 -------------------------------------------------------------------------------------

    public void deleteByCard(String item) {
        // Removes the card's vest from the list, the table and the database on an io thread.
        Observable.create(new ObservableOnSubscribe<List<VestInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VestInfo>> e) throws Exception {
                synchronized (lock) {
                for (int i = 0; i < itemList.size(); i++) {
                    VestInfo temp = itemList.get(i);
                    if (temp.card.equals(item)) {
                        MyDBUtils.getDaoSession().getVestInfoDao().delete(temp);
                        // The loop breaks right after removal, so only the first entry with that
                        // card is removed.
                        itemList.remove(i);
                        hashMap.remove(item);
                        hashMap.remove(temp.num);
                        // Notifies on a match. onComplete then notifies again through getObserver,
                        // so a deletion refreshes observers twice and a card that is not found
                        // refreshes them once.
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyChanged();
                            }
                        });
                        break;
                    }
                }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());

    }

    // 遍历 观察者 通知观察者
    public void notifyChanged() {
        // Walks from the last index down, so an entry removed at the current index does not shift
        // any entry that is still to be visited.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onDataChange();
        }
    }

    /**
     * Renumbers one card, rejecting a number that another stored card already holds.
     */
    public boolean update(final String card, final int newNum, final String oldNum) {
        // The card being edited is excluded, so saving its current number again passes the check.
        VestInfo vestInfo = MyDBUtils.getDaoSession().getVestInfoDao()
                .queryBuilder()
                .where(VestInfoDao.Properties.Card.notEq(card), VestInfoDao.Properties.Num.eq(String.valueOf(newNum)))
                .unique();
        if (vestInfo != null) {
            ToastUtils.showShort(String.format(MyApplication.getContext().getString(R.string.fm_vest_num_exists), newNum));
            return false;
        }
        Observable.create(new ObservableOnSubscribe<List<VestInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VestInfo>> e) throws Exception {
                synchronized (lock) {
                for (VestInfo item : itemList) {
                    if (item.card.equals(card)) {
                        item.num = String.valueOf(newNum);
                        // Example: card A moves from 3 to 7 → the key "3" is removed, A→"7"
                        // overwrites A's entry, and "7"→A is added.
                        hashMap.remove(oldNum);
                        hashMap.put(card, String.valueOf(newNum));//  hashMap为key为卡号，value为标签附值 ,为了查找优化
                        hashMap.put(String.valueOf(newNum), card);
                        MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(item);
                        ToastUtils.showShort(R.string.msg_save_success);
                        break;
                    }
                }
                Collections.sort(itemList);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
        // Returns true once the duplicate check passes; the list and the database change later on
        // an io thread.
        return true;
    }

    /**
     * 获取已经使用的马甲号的列表
     */
    public Set<String> getUseVestNums() {
        // The query already filters on isUse, and the loop repeats that test. The result is a new
        // mutable set, which nextFreeNum then extends.
        List<VestInfo> vestInfos = MyDBUtils.getDaoSession().getVestInfoDao().queryBuilder().where(VestInfoDao.Properties.IsUse.eq(true)).list();
        Set<String> set = new HashSet<>();
        for (VestInfo item : vestInfos) {
            if (item.isUse) {
                set.add(item.num);
            }
        }
        return set;
    }


    //------ 调试方法 ------------------------------------------------------------------------------------------

    //手动添加卡号
    public void manualAddCard() {
        // Runs only when the list is empty. Card and number are equal, so a single entry serves
        // both lookup directions; nothing is written to the database.
        if (itemList.size() == 0) {
            for (int i = 1; i <= 100; i++) {
                VestInfo itemInfoBean = new VestInfo(String.valueOf(i), String.valueOf(i), true, 0);
                itemList.add(itemInfoBean);
                hashMap.put(String.valueOf(i), String.valueOf(i));
            }
            notifyChanged();
        }
    }

    /**
     * Observers register through MyObservable. onDataChange carries no payload, so a listener
     * re-reads getVestInfos.
     */
    public interface IDataChange {
        void onDataChange();
    }

}
