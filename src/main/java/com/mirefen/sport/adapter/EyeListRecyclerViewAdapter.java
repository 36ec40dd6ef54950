/*
 * Shows a vision chart as a list of rotated E shapes: each row takes a label from the first table
 * row and a size from the second, picks a random direction and sizes the shape by the screen's
 * physical size over its pixel count. The constructor copies the chart with every row reversed;
 * update stores index and redraws all rows.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

import java.util.Random;

/**
 * 功能：视力测试列表适配器
 */
public class EyeListRecyclerViewAdapter extends RecyclerView.Adapter<EyeListRecyclerViewAdapter.ViewHolder> {
    public double[][] tables;
    DisplayMetrics dm;

    public int index = -1;

    public EyeListRecyclerViewAdapter(double[][] tables, Display display) {
        // The copy needs at least one row, and every row must be no longer than the first, or it
        // throws.
        this.tables = new double[tables.length][tables[0].length];
        for (int i = 0; i < tables.length; i++) {
            for (int j = 0; j < tables[i].length; j++) {
                // Each row is reversed: input {1, 2, 3} is stored as {3, 2, 1}, so position 0
                // shows the last entry.
                this.tables[i][tables[i].length - 1 - j] = tables[i][j];
            }
        }
        dm = new DisplayMetrics();
        // Pixel counts of the display, used below to turn physical screen size into a size per
        // pixel.
        display.getMetrics(dm);
    }

    public void update(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public EyeListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_e, parent, false);
        return new EyeListRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EyeListRecyclerViewAdapter.ViewHolder holder, int position) {
        // 0是视力表，1是视力表的大小
        holder.tvLength.setText(tables[0][position] + "," + tables[1][position]+",\r\n"+holder.llItemE.getRotation());
        // 方向
        int rot = new Random().nextInt(4) + 1;
        // nextInt(4) + 1 gives 1 to 4, so the rotation is 90, 180, 270 or 360 degrees, chosen
        // again on every bind.
        holder.llItemE.setRotation(rot * 90);
        // 设置大小
        int w = (int) Math.ceil(Machine.getInstance().eyeScreenWide / dm.widthPixels * (tables[1][position] / 10));
        int h = (int) Math.ceil(Machine.getInstance().eyeScreenHeight / dm.heightPixels * (tables[1][position] / 10));
        ViewGroup.LayoutParams params = holder.llItemE.getLayoutParams();
        // At 90 or 270 degrees the shape lies on its side, so width and height are swapped to keep
        // the box matching the turned shape.
        if (holder.llItemE.getRotation() == 270 || holder.llItemE.getRotation() == 90) {
            params.width = h;
            params.height = w;
        } else {
            params.width = w;
            params.height = h;
        }
        holder.llItemE.setLayoutParams(params);

        // 0是视力表，1是视力表的大小
        holder.tvLength.setText(tables[0][position] + "," + (int) holder.llItemE.getRotation());
    }

    @Override
    public int getItemCount() {
        // The row count comes from the first table row, so the second row must be at least as
        // long.
        return tables[0].length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_item_e)
        LinearLayout llItemE;
        @BindView(R.id.tv_length)
        TextView tvLength;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
