/*
 * Shows a list of matches, optionally paged with a trailing load-more footer that appears only
 * once at least 10 matches are loaded. setData replaces the list and addData appends to it, each
 * followed by a full refresh; getItemCount and getItemViewType together decide whether the last
 * position is the footer. MatchViewHolder binds each Match's title, dates, banner, rating and
 * favourite state. Its matchCollect sends favourite toggles to MatchService, updates the Match's
 * fav_user list on success and posts a CollectEvent on EventBus. The footer holder is kept in fv
 * so that callers can show or hide it and query isNoData.
 */
package com.drarivel.pomegranate.adapter;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.ApplyActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.MatchDetailActivity;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.event.CollectEvent;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.widget.GradeStartLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MatchRecyclerAdapter extends RecyclerView.Adapter {
    private List<Match> data = new ArrayList<>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Set only by the constructor; while it is false, no footer position is ever reported.
     */
    private boolean isPaging;
    /**
     * The last footer holder created. It is null until RecyclerView asks for a footer view, and
     * setFooterVisible does nothing while it is null.
     */
    private FooterViewHolder fv;

    public MatchRecyclerAdapter() {
    }

    public MatchRecyclerAdapter(boolean paging) {
        this.isPaging = paging;
    }

    public void setData(List<Match> data) {
        // Null becomes an empty list. A non-null list is kept by reference, so later addData calls
        // append into the caller's list.
        this.data = data == null ? new ArrayList<Match>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<Match> data) {
        // A null page is ignored and triggers no refresh.
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_match, parent, false);
            return new MatchViewHolder(v);
        } else {
            View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer_loadmore, parent, false);
            this.fv = new FooterViewHolder(footView);
            return fv;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only match rows are bound, because the footer has no data. Any exception while binding
        // is printed and swallowed, so the row keeps whatever it showed before the failing step.
        try {
            if (holder instanceof MatchViewHolder) {
                ((MatchViewHolder) holder).bindView(data.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setFooterVisible(int visible) {
        if (fv != null)
            fv.itemView.setVisibility(visible);
    }

    // with paging on, a "load more" footer is appended once a full page (10 items) is shown
    @Override
    public int getItemCount() {
        // With paging on, 9 items give 9 rows and no footer, while 10 give 11 rows with the footer
        // last. Without paging the count is always the list size.
        return !isPaging ? data.size() : data.size() < 10 ? data.size() : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount: only when paging with 10 or more items is the last position the
        // footer, for example position 10 of 11.
        return isPaging && data.size() >= 10 && position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public boolean isNoData() {
        // True when fewer than 10 items are loaded or the footer has been hidden. Because of the
        // short-circuit, fv is read only when the list has 10 or more items.
        return data.size() < 10 || fv.itemView.getVisibility() == View.GONE;
    }

    public List<Match> getData() {
        return data;
    }

    /**
     * The class is static, so it cannot reach the adapter; favourite requests and Intents are made
     * from the holder itself.
     */
    static class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvTime, tvLocation, tvCollect;
        ImageView ivImg;
        TextView tvContent;

        GradeStartLayout gsGrade;
        TextView tvIdentification, tvFastApply;

        MatchViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            ivImg = (ImageView) view.findViewById(R.id.ivImg);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            tvCollect = (TextView) view.findViewById(R.id.tvCollect);
            gsGrade = (GradeStartLayout) view.findViewById(R.id.gsGrade);
            tvIdentification = (TextView) view.findViewById(R.id.tvIdentification);
            tvFastApply = (TextView) view.findViewById(R.id.tvFastApply);
        }

        public void bindView(final Match match) {
            Map title = match.title;
            tvTitle.setText(title.get("prefix") + title.get("name").toString());
            CharSequence dateStart = DateFormat.format("yyyy-MM-dd", match.date_start);
            CharSequence dateEnd = DateFormat.format("yyyy-MM-dd", match.date_end);
            // Both dates are formatted as yyyy-MM-dd and compared as text; equal strings mean a
            // one-day match shown as a single date.
            if (dateStart.equals(dateEnd)) {
                tvTime.setText("赛事时间: " + dateStart);
            } else {
                // When the first four characters (the year) match, the end date is cut from index
                // 5, giving yyyy-MM-dd ~ MM-dd. Otherwise both full dates are shown.
                if (dateStart.subSequence(0, 4).equals(dateEnd.subSequence(0, 4))) {
                    // same year: show only "MM-dd" for the end date
                    dateEnd = dateEnd.subSequence(5, dateEnd.length());
                    tvTime.setText("赛事时间: " + dateStart + " ~ " + dateEnd);
                } else {
                    tvTime.setText("赛事时间: " + dateStart + " ~ " + dateEnd);
                }
            }
            ImageLoader.getInstance().displayImage(match.getBannerUrl(), ivImg);
            tvLocation.setText(match.address);

            List<String> ids = match.fav_user;
            // The count is the size of fav_user. The star is selected only for a logged-in user
            // whose id is in that list.
            tvCollect.setText("" + ids.size());
            if (AppConfig.getUser() != null && ids.contains(AppConfig.getUser().id)) {
                tvCollect.setSelected(true);
            } else {
                tvCollect.setSelected(false);
            }
            // The tap flips the star and moves the count parsed from the text by one before
            // sending anything; a logged-out user is sent to login instead.
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.getUser() == null) {
                        LoginActivity.startActivity(v.getContext());
                    } else {
                        if (tvCollect.isSelected()) {
                            tvCollect.setSelected(false);
                            tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) - 1));
                        } else {
                            tvCollect.setSelected(true);
                            tvCollect.setText("" + (Integer.parseInt(tvCollect.getText().toString()) + 1));
                        }
                        // The state is read after the flip, so deselecting sends unfav true and
                        // selecting sends false.
                        matchCollect(match, !tvCollect.isSelected());
                    }

                }
            });
            gsGrade.setGrade(match.rate);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), MatchDetailActivity.class);
                    it.putExtra("matchId", match.id);
                    v.getContext().startActivity(it);
                }
            });
            // Quick apply is offered only while status is opened. Otherwise it is set to GONE, so
            // a recycled row does not keep the button from an earlier match.
            tvFastApply.setVisibility(match.status.equals("opened") ? View.VISIBLE : View.GONE);
            tvFastApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), ApplyActivity.class);
                    // The match's apply data reaches ApplyActivity two ways: as a Serializable
                    // extra and through the static ApplyActivity.apply field, set before the
                    // activity starts.
                    it.putExtra("apply", (Serializable) match.apply);
                    it.putExtra("raceId", match.id);
                    ApplyActivity.apply = match.apply;
                    v.getContext().startActivity(it);
                }
            });
        }

        /**
         * Sends the toggle and, on errcode 0, mirrors it into match.fav_user, so a later rebind
         * shows the new state through the same user id check used in bindView.
         */
        public void matchCollect(final Match match, final boolean unfav) {
            Map<String, Object> m = new ArrayMap<>();
            m.put("race", match.id);
            m.put("unfav", unfav);
            RHttp.serve(MatchService.class).favRace(AppConfig.getLoginUser().token, m)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<String>>() {
                        @Override
                        public void onNext(HttpResult<String> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                if (!unfav) {
                                    match.fav_user.add(AppConfig.getUser().id);
                                } else {
                                    match.fav_user.remove(AppConfig.getUser().id);
                                }
                                // Listeners get the match id and true when the match is now a
                                // favourite, the opposite of unfav.
                                EventBus.getDefault().post(new CollectEvent(match.id,!unfav));
                            }
                        }
                    });
        }

    }

    /**
     * Has no fields; the adapter keeps it only to change its visibility.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }

    }
}
