/*
 * Home-screen form of the button adapter: each row is a ring with an icon background and a white
 * name. Touching a row switches to its pressed icon, a coloured ring and the main theme colour
 * until the finger lifts or the gesture is cancelled. Clicks use the same id and item callbacks as
 * the base adapter, but the listener sits on the whole row layout, not on a Button. refresh swaps
 * in a new list and redraws every row.
 */
package com.mirefen.sport.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.ButtonItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.AppStyleUtils;

import java.util.List;

/**
 * 功能：首页按钮
 */
public class HomeButtonRecyclerViewAdapter extends AbstractButtonRecyclerViewAdapter {
    public HomeButtonRecyclerViewAdapter(List<ButtonItem> items, OnItemClickListener clickListener) {
        super(items, clickListener);
    }

    /**
     * Replaces the list reference and rebinds all rows at once, with no per-item change events.
     */
    public void refresh(List<ButtonItem> items) {
        mValues = items;
        notifyDataSetChanged();
    }

    @Override
    public AbstractButtonRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_button, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AbstractButtonRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates HomeViewHolder.
        final HomeViewHolder homeHolder = (HomeViewHolder) viewHolder;
        homeHolder.item = mValues.get(position);
        homeHolder.tvName.setText(mValues.get(position).name);
        // Icon, ring and text colour are reset on each bind, so a recycled holder drops any
        // pressed look it kept.
        homeHolder.button.setBackgroundResource(homeHolder.item.imgId);
        homeHolder.rlButton.setBackgroundResource(R.drawable.home_circle_button_white_shape);
        homeHolder.tvName.setTextColor(Color.WHITE);

        homeHolder.rlHomeItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                    // MOVE shares the DOWN branch, so the pressed look is applied again while the
                    // finger moves.
                    case MotionEvent.ACTION_MOVE:
                        homeHolder.button.setBackgroundResource(homeHolder.item.pressImgId);
                        // appType 3 and 4 get the army ring; any other value gets the red ring.
                        switch (Machine.getInstance().appType) {
                            case 3:
                            case 4:
                                homeHolder.rlButton.setBackgroundResource(R.drawable.home_circle_button_army_shape);
                                break;
                            default:
                                homeHolder.rlButton.setBackgroundResource(R.drawable.home_circle_button_red_shape);
                        }
                        homeHolder.tvName.setTextColor(AppStyleUtils.getMainColor());
                        break;
                    // 抬起
                    default:
                    // default sits before CANCEL and UP and shares their branch, so any other
                    // action also restores the normal look.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        homeHolder.button.setBackgroundResource(homeHolder.item.imgId);
                        homeHolder.rlButton.setBackgroundResource(R.drawable.home_circle_button_white_shape);
                        // 内容变白色
                        homeHolder.tvName.setTextColor(Color.WHITE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // gets the tap.
                return false;
            }
        });

        // Same order as the base class, id callback then item callback, each only when set; this
        // class's constructor supplies only the item callback.
        homeHolder.rlHomeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onCallBack(homeHolder.item.id);
                }

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(homeHolder.item);
                }
            }
        });
    }

    public class HomeViewHolder extends AbstractButtonRecyclerViewAdapter.ViewHolder {
        @BindView(R.id.button)
        View button;
        @BindView(R.id.rl_home_item)
        RelativeLayout rlHomeItem;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.rl_button)
        RelativeLayout rlButton;

        public HomeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
