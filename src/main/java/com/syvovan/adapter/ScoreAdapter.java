/*
 * Shows customer reviews in a RecyclerView, one score_item row per Score with the customer's name,
 * review text and star score. reset empties the list and add appends a page, and each call redraws
 * the whole list. Each bind reads the review at the row's position into the holder's cached views.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.R;
import com.syvovan.domain.Score;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;

import java.util.ArrayList;

public class ScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Positions index into this list, which is only cleared or appended to in place.
     */
    private ArrayList<Score> scores = new ArrayList<>();

    public ScoreAdapter(Context context) {

        this.context = context;
    }

    public void reset() {

        scores.clear();

        notifyDataSetChanged();
    }

    public void add(ArrayList<Score> scores) {

        // No duplicate check is made, so adding the same page twice lists its reviews twice.
        this.scores.addAll(scores);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_item, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Score score = scores.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tvName.setText(score.getCustomerName());
        viewHolder.tvBody.setText(score.getBody());
        // The star view is configured on every bind because the holder may be recycled from
        // another row.
        viewHolder.vScore.setShowMode(true);
        viewHolder.vScore.setStarsBG(R.color.white);
        viewHolder.vScore.setTextColor(R.color.white);
        // intValue drops any fraction, so a score of 4.7 is drawn as 4 stars.
        viewHolder.vScore.setScore(score.getScore().intValue());
        viewHolder.vScore.setiDorfak1(null);
    }

    @Override
    public int getItemCount() {
        // Returns 0 on an empty list, which shows no rows.
        return scores == null ? 0 : scores.size();
    }

    /**
     * Looks up the three row views once per inflation; binds then only set their content.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private ScoreView vScore;
        private TextView tvBody;

        ViewHolder(View v) {

            super(v);

            tvName = (TextView) v.findViewById(R.id.tvName);
            vScore = (ScoreView) v.findViewById(R.id.vScore);
            tvBody = (TextView) v.findViewById(R.id.tvBody);
        }
    }


}
