/*
 * Binds each score in the list to a row showing the card or student number, the name, the student
 * number and the result with its unit, plus a status icon. The owning dialog records outcomes
 * through addResult, keyed by card number, and then asks for a row refresh. onBindViewHolder then
 * chooses a green, red or neutral icon from that record.
 */
package com.calbera.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hh.rfidlib.R;
import com.calbera.IWriteScore;
import com.calbera.IWriteUser;
import com.calbera.RfidCmd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示写卡结果的列表适配器
 */

public class WriteDataToICCardRecyclerViewAdapter
        extends RecyclerView.Adapter<WriteDataToICCardRecyclerViewAdapter.ViewHolder>  {

    /**
     * Maps card number to RfidCmd.WRITE_SUCCESS or WRITE_FAILED; a later result for the same card
     * replaces the earlier one.
     */
    public Map<String, Integer> resultMap = new HashMap<>();

    protected List<IWriteScore> list;

    public String unit = "";

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvNoHead;
        TextView tvNumHead;
        TextView tvNo;
        TextView tvNum;
        TextView tvRes;
        TextView tvStatus;

        TextView tvName;

        View viewStatus;


        /**
         * Score last bound to this holder, set on each bind.
         */
        IWriteScore score;
        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvNoHead = view.findViewById(R.id.tv_no_head);
            tvNo = view.findViewById(R.id.tv_no);
            tvNumHead = view.findViewById(R.id.tv_num_head);
            tvNum = view.findViewById(R.id.tv_num);
            tvRes = view.findViewById(R.id.tv_res);
            viewStatus = view.findViewById(R.id.view_status);
            tvStatus = view.findViewById(R.id.tv_status);
        }


    }

    public WriteDataToICCardRecyclerViewAdapter(List<IWriteScore> items, String unit) {
        list = items;
        // Each instance starts empty, and the dialog builds a new adapter on every show, so all
        // rows begin neutral.
        resultMap.clear();
        this.unit = unit;
    }

    public void addResult(String cardNum, int res) {
        resultMap.put(cardNum, res);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_write_score_to_iccard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Guards against positions past the end of the list, so a stale notify after the list
        // shrinks binds nothing.
        if (position >= list.size()) {
            return;
        }
        IWriteScore score = list.get(position);
        IWriteUser student = score.getWriteUser();
        holder.score = score;
        // The row key is the card number, or the student number when no card number is set;
        // results are looked up by this same key.
        String card = score.getCardNum() == null ? score.getStuNum() : score.getCardNum();
        holder.tvNoHead.setText(card);
        holder.tvName.setText(student.getName());
        holder.tvNum.setText(student.getStuNum());
        holder.tvRes.setText(score.getRes() + unit);

        if (resultMap.containsKey(card)) {
            // The Integer from the map is unboxed and compared with WRITE_SUCCESS; any other
            // value, such as WRITE_FAILED, shows red.
            if (resultMap.get(card) == RfidCmd.WRITE_SUCCESS) {
                holder.viewStatus.setBackgroundResource(R.drawable.ic_multi_save_green);
            } else {
                holder.viewStatus.setBackgroundResource(R.drawable.ic_multi_save_red);
            }
        } else {
            holder.viewStatus.setBackgroundResource(R.drawable.ic_multi_save);
        }

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
