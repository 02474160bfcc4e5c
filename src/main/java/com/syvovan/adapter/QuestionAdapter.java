/*
 * Lists questions in a RecyclerView using the score_item row layout, which ScoreAdapter inflates
 * too. reset empties the list and add appends to it, and each call is followed by a full redraw.
 * Each bind takes the question at the row's position and casts the holder to this adapter's
 * ViewHolder type.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.R;
import com.syvovan.domain.Question;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;

import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Positions index into this list, which is only cleared or appended to in place.
     */
    private ArrayList<Question> questions = new ArrayList<>();

    public QuestionAdapter(Context context) {

        this.context = context;
    }

    public void reset() {

        questions.clear();

        notifyDataSetChanged();
    }

    public void add(ArrayList<Question> questions) {

        // No duplicate check is made, so the same question added twice appears twice.
        this.questions.addAll(questions);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses one layout, so viewType is not consulted.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_item, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Question question = questions.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Finds the name, score and body views once when a row is inflated, so binds can reuse them.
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
