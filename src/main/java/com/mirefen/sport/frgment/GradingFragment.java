/*
 * Shows grading standards for boys and girls in two lists and offers a grading template export.
 * GradingPresenter runs the queries and reports results through onDataChangeListener. That method
 * picks either height and weight columns or level, weight and score columns for both lists, then
 * sets new adapters. The search button runs the query, and the export button opens
 * ExportGradingTemplateDialog with the presenter.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ChildrenHeightAndWeightRecyclerViewAdapter;
import com.mirefen.sport.adapter.GradeingRecyclerViewAdapter;
import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.db.entities.ChildrenStandardForEvaluation;
import com.mirefen.sport.dialog.ExportGradingTemplateDialog;
import com.mirefen.sport.presenter.GradingPresenter;
import com.mirefen.sport.view.Headlayout;

import java.util.List;

public class GradingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GradingPresenter.IDataChangeListener {
    @BindView(R.id.btn_export_template)
    Button btnExportTemplate;
    @BindView(R.id.btn_search)
    Button btnSearch;

    private View view;

    @BindView(R.id.ll_boy)
    LinearLayout llBoy;
    @BindView(R.id.ll_girl)
    LinearLayout llGirl;
    @BindView(R.id.recyclerView_boy)
    RecyclerView recyclerViewBoy;
    @BindView(R.id.recyclerView_girle)
    RecyclerView recyclerViewGirle;

    /**
     * Column header labels looked up inside each gender's container; onDataChangeListener relabels
     * them or hides the weight columns.
     */
    TextView tvLevelBoy, tvLevelGirl, tvWeightBoy, tvWeightGirl, tvScoreBoy, tvScoreGirl;

    GradingPresenter gradingPresenter;
    GradeingRecyclerViewAdapter boyAdapter, girlAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's view is discarded; this fragment inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.frg_grading, container, false);
        ButterKnife.bind(this, view);

        // Both containers hold views with the same ids, so each lookup is scoped to llBoy or
        // llGirl to reach that gender's header.
        tvLevelBoy = llBoy.findViewById(R.id.tv_level);
        tvLevelGirl = llGirl.findViewById(R.id.tv_level);
        tvWeightBoy = llBoy.findViewById(R.id.tv_weight);
        tvWeightGirl = llGirl.findViewById(R.id.tv_weight);
        tvScoreBoy = llBoy.findViewById(R.id.tv_score);
        tvScoreGirl = llGirl.findViewById(R.id.tv_score);

        // The presenter gets the fragment and the root view, then this fragment as listener, so
        // query results come back to onDataChangeListener.
        gradingPresenter = new GradingPresenter(this, view);
        gradingPresenter.setDataChangeListener(this);

        // Applies the visible state once at creation, before the view is returned.
        onHiddenChanged(false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Requests garbage collection when the screen is hidden; the JVM treats this only as a
            // hint.
            System.gc();
        }
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // Sets the title on the headlayout field rather than the head argument.
        headlayout.setTitle(mContext.getString(R.string.ui_grading));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
    }

    @OnClick({R.id.btn_search, R.id.btn_export_template})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // Results arrive later through onDataChangeListener, which rebuilds both adapters.
                gradingPresenter.queryGrading();
                break;
            case R.id.btn_export_template:
                // The dialog gets the presenter so the export can use its grading data; null is
                // passed as the second argument.
                new ExportGradingTemplateDialog(mContext, null, gradingPresenter).show();
                break;
        }
    }

    @Override
    public void onDataChangeListener(List<IEvaluation> boyEvaluationList, List<IEvaluation> girlEvaluationList) {

        // The first boy entry, or the first girl entry, is checked; children's standards switch the
        // columns to height and weight and hide the weight column for both lists.
        if ((boyEvaluationList != null && boyEvaluationList.size() > 0
                && boyEvaluationList.get(0) instanceof ChildrenStandardForEvaluation)
                || (girlEvaluationList != null && girlEvaluationList.size() > 0
                && girlEvaluationList.get(0) instanceof ChildrenStandardForEvaluation)) {
            // Example: a null boy list and a girl list starting with ChildrenStandardForEvaluation
            // take this branch; two null or empty lists take the else branch.
            tvLevelBoy.setText(mContext.getString(R.string.height_cm));
            tvLevelGirl.setText(mContext.getString(R.string.height_cm));
            tvScoreBoy.setText(mContext.getString(R.string.weight_kg));
            tvScoreGirl.setText(mContext.getString(R.string.weight_kg));
            tvWeightBoy.setVisibility(View.GONE);
            tvWeightGirl.setVisibility(View.GONE);

            // The girl list gets the same adapter type as the boy list, based on those first
            // entries.
            boyAdapter = new ChildrenHeightAndWeightRecyclerViewAdapter(boyEvaluationList);
            girlAdapter = new ChildrenHeightAndWeightRecyclerViewAdapter(girlEvaluationList);
        } else {
            tvWeightBoy.setVisibility(View.VISIBLE);
            tvWeightGirl.setVisibility(View.VISIBLE);
            tvScoreBoy.setText(mContext.getString(R.string.ui_score));
            tvScoreGirl.setText(mContext.getString(R.string.ui_score));
            tvLevelBoy.setText(mContext.getString(R.string.ui_level));
            tvLevelGirl.setText(mContext.getString(R.string.ui_level));

            boyAdapter = new GradeingRecyclerViewAdapter(boyEvaluationList);
            girlAdapter = new GradeingRecyclerViewAdapter(girlEvaluationList);
        }

        // New adapters replace the old ones on every result, so nothing from an earlier query is
        // kept.
        recyclerViewBoy.setAdapter(boyAdapter);
        recyclerViewGirle.setAdapter(girlAdapter);

        boyAdapter.notifyDataSetChanged();
        girlAdapter.notifyDataSetChanged();
    }

}
