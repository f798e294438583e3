/*
 * Binds a list of Message objects to one row layout. Each holder finds its views once, and
 * bindView fills them again on every recycle.
 */
package com.drarivel.pomegranate.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Message;
import com.drarivel.pomegranate.utils.CommonUtil;

/**
 * Race reminders and system messages: picture, title, text and date of each Message.
 */
public class MatchAlertRecyclerAdapter extends BaseRecyclerAdapter<Message> {

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_alert, parent, false);
        return new AlertViewHolder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // Other holder types are left unbound.
        if (holder instanceof AlertViewHolder) {
            ((AlertViewHolder) holder).bindView(data.get(position));
        }
    }

    static class AlertViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvTitle;
        TextView tvContent;
        TextView tvDate;

        AlertViewHolder(View view) {
            super(view);
            ivImg = (ImageView) view.findViewById(R.id.ivImg);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
        }

        /**
         * Every view is set on each bind, because holders are reused for other messages.
         */
        public void bindView(Message msg) {
            tvTitle.setText(msg.title);
            tvContent.setText(msg.content);
            tvDate.setText(msg.getDate());
            // A message without a picture hides the image instead of showing the last row's one.
            if (TextUtils.isEmpty(msg.img)) {
                ivImg.setVisibility(View.GONE);
            } else {
                ivImg.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(msg.img), ivImg);
            }
        }
    }
}
