/*
 * Binds question maps to rows of question and answer text. Values are shown through toString(), so
 * any type of value is displayed as text.
 */
package com.drarivel.pomegranate.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.pomegranate.R;

import java.util.Map;

/**
 * Race questions and answers. Each item is a map with the question under "q" and the organiser's
 * answer under "a"; a question without an answer yet reads "暂无回答".
 */
public class QuestionRecyclerAdapter extends BaseRecyclerAdapter<Map> {

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) holder).bindView(data.get(position));
        }
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion;
        TextView tvAnswer;

        QuestionViewHolder(View view) {
            super(view);
            tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
            tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
        }

        public void bindView(Map m) {
            tvQuestion.setText(m.get("q").toString());
            Object a = m.get("a");
            // A missing key or a value whose text is empty both show the placeholder; for example
            // {"q": "...", "a": ""} shows "暂无回答".
            tvAnswer.setText(a == null || TextUtils.isEmpty(a.toString()) ? "暂无回答" : a.toString());
        }
    }
}
