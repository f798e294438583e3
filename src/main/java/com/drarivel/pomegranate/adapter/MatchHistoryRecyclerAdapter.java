/*
 * Renders a user's match history as a list of Apply rows, each showing its Match's title, date
 * range, banner, address, favourite count and entry number. onBindView reads the row's Apply from
 * the data list inherited from BaseRecyclerAdapter and wires click handlers that open the match
 * detail, comment and grade screens or toggle the favourite. The favourite toggle changes the row
 * at once, then matchCollect sends the change to MatchService.favRace with the login token.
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
import com.drarivel.pomegranate.activity.CommentActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.MatchDetailActivity;
import com.drarivel.pomegranate.activity.MatchGradeActivity;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

public class MatchHistoryRecyclerAdapter extends BaseRecyclerAdapter<Apply> {

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still lets the layout's params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_match_history, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // Only ItemViewHolder rows are bound; any other holder passed in is left as it is.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder ivh = (ItemViewHolder) holder;
            final Apply apply = data.get(position);
            final Match match=apply.match;
            Map title = match.title;
            // The title is stored as a map, and the shown text is its prefix entry followed by its
            // name entry.
            ivh.tvTitle.setText(title.get("prefix") + title.get("name").toString());
            CharSequence dateStart = DateFormat.format("yyyy-MM-dd", match.date_start);
            CharSequence dateEnd = DateFormat.format("yyyy-MM-dd", match.date_end);
            // Both dates are formatted as yyyy-MM-dd so they can be compared as text: equal
            // strings mean a one-day match, and only one date is shown.
            if (dateStart.equals(dateEnd)) {
                ivh.tvTime.setText("赛事时间: " + dateStart);
            } else {
                // Characters 0 to 3 are the year. When the years match, the end date drops the
                // year and the hyphen after it (cut from index 5), giving yyyy-MM-dd ~ MM-dd.
                // Different years keep both full dates.
                if (dateStart.subSequence(0, 4).equals(dateEnd.subSequence(0, 4))) {
                    // same year: show only "MM-dd" for the end date
                    dateEnd = dateEnd.subSequence(5, dateEnd.length());
                    ivh.tvTime.setText("赛事时间: " + dateStart + " ~ " + dateEnd);
                } else {
                    ivh.tvTime.setText("赛事时间: " + dateStart + " ~ " + dateEnd);
                }
            }
            // ImageLoader fetches the banner asynchronously into the row's ImageView.
            ImageLoader.getInstance().displayImage(match.getBannerUrl(), ivh.ivImg);
            ivh.tvLocation.setText(match.address);

            List<String> ids = match.fav_user;
            // The count is the number of user ids in fav_user. The star is selected only when a
            // user is logged in and that user's id is among them.
            ivh.tvCollect.setText("" + ids.size());
            if (AppConfig.getUser() != null && ids.contains(AppConfig.getUser().id)) {
                ivh.tvCollect.setSelected(true);
            } else {
                ivh.tvCollect.setSelected(false);
            }
            // The click changes the view before any request: it parses the count from the text and
            // moves it by one, so the text must always hold a plain integer, as set just above.
            ivh.tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.getUser() == null) {
                        LoginActivity.startActivity(v.getContext());
                    } else {
                        if (ivh.tvCollect.isSelected()) {
                            ivh.tvCollect.setSelected(false);
                            ivh.tvCollect.setText("" + (Integer.parseInt(ivh.tvCollect.getText().toString()) - 1));
                        } else {
                            ivh.tvCollect.setSelected(true);
                            ivh.tvCollect.setText("" + (Integer.parseInt(ivh.tvCollect.getText().toString()) + 1));
                        }
                        // The state is read after the flip, so unfav is true when the user just
                        // deselected. For example, 12 and selected becomes 11 and deselected, and
                        // unfav true is sent.
                        matchCollect(match.id, !ivh.tvCollect.isSelected());
                    }

                }
            });
            // Tapping anywhere else on the row opens the match detail screen, keyed only by the
            // match id.
            ivh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), MatchDetailActivity.class);
                    it.putExtra("matchId", match.id);
                    v.getContext().startActivity(it);
                }
            });
            ivh.tvNum.setText("赛号: " + apply.num);
            // Commenting needs a logged-in user, otherwise the login screen opens instead; the
            // whole Match goes along as an extra.
            ivh.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.getUser() == null) {
                        v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class));
                    } else {
                        Intent it = new Intent(v.getContext(), CommentActivity.class);
                        it.putExtra("match", match);
                        v.getContext().startActivity(it);
                    }
                }
            });
            // Grades open without a login check and receive the Apply rather than only the Match.
            ivh.tvGrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), MatchGradeActivity.class);
                    it.putExtra("apply",apply);
                    v.getContext().startActivity(it);
                }
            });
        }
    }

    /**
     * Sends the favourite toggle for race id, where unfav true means remove. The token needs a
     * logged-in user; the click handler only calls this after the getUser() null check.
     */
    public void matchCollect(String id,boolean unfav){
        // The request body holds race, the match id, and unfav, the direction of the toggle.
        Map<String,Object> m=new ArrayMap<>();
        m.put("race",id);
        m.put("unfav",unfav);
        RHttp.serve(MatchService.class).favRace(AppConfig.getLoginUser().token,m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>(){
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        // The result is handled on the main thread. MyObserver's own onNext runs
                        // first; on errcode 0 nothing more is done here, so the row keeps the
                        // count it already shows.
                        if(res.errcode==0){

                        }
                    }
                });
    }

    /**
     * Holds the row's views, looked up once per inflated layout so that rebinding needs no further
     * findViewById calls.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvTime, tvLocation, tvCollect,tvApply,tvIdentification,tvNum,tvComment,tvGrade;
        ImageView ivImg;
        TextView tvContent;

        ItemViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            ivImg = (ImageView) view.findViewById(R.id.ivImg);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            tvCollect = (TextView) view.findViewById(R.id.tvCollect);
            tvApply = (TextView) view.findViewById(R.id.tvApply);
            tvIdentification=(TextView)view.findViewById(R.id.tvIdentification);
            tvNum=(TextView)view.findViewById(R.id.tvNum);
            tvComment=(TextView)view.findViewById(R.id.tvComment);
            tvGrade=(TextView)view.findViewById(R.id.tvGrade);
        }

    }
}
