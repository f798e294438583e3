/*
 * Lists comments on matches, blogs or articles, including a user's like state for each. setData
 * loads the logged-in user's saved list of liked comment ids before the base adapter takes the
 * data, and each bind passes that list, the full comment list and the reply mode to the holder.
 * The holder fills avatar, tags, images and date, and toggles a like by calling the service that
 * fits the comment's target, changing the local count and id list, saving the list under the user
 * id and posting a CommentEvent. Top-level comments can open their replies, which are found in the
 * same data list.
 */
package com.drarivel.pomegranate.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.AllCommentActivity;
import com.drarivel.pomegranate.activity.CommentInformationActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.PreviewActivity;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.event.CommentEvent;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.PreferenceUtil;
import com.drarivel.pomegranate.widget.GradeStartLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论Adapter
 *
 */
public class CommentAdapter extends BaseRecyclerAdapter<Comment> {

    /**
     * When true, rows hide the reply count and its link, so the list is used for showing replies.
     */
    private boolean isReply;
    /**
     * Ids of comments the current user has liked, as read from preferences; null until a logged-in
     * setData loads it.
     */
    private List<String> praiseList;

    public CommentAdapter(boolean isReply) {
        this.isReply = isReply;
    }

    /**
     * The liked ids are read again on each setData, before the base adapter gets the new data, so
     * binds see the saved state.
     */
    @Override
    public void setData(List<Comment> data) {
        // With no user logged in, praiseList is left as it was, which is null if no user was
        // logged in on an earlier call.
        if(AppConfig.getUser()!=null)
            praiseList = (List<String>) PreferenceUtil.getObject(AppConfig.getUser().id, List.class);
        super.setData(data);
    }

    /**
     * Every row uses the same comment layout; the top-level and reply looks are set in bindView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bindView(data.get(position), data, isReply, praiseList);
        }
    }

    /**
     * One comment row; bindView sets every view on each bind, so reused holders carry nothing
     * over.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAuthor;
        TextView tvAuthor;
        GradeStartLayout gsGrade;
        LinearLayout llTag;
        TextView tvComment;
        GridLayout llCommentImg;
        TextView tvTime;
        TextView tvReply;
        TextView tvPraise;
        /**
         * 2 dp in pixels, worked out once per holder and used as padding around each comment
         * image.
         */
        private int padding;

        public CommentViewHolder(View view) {
            super(view);
            ivAuthor = (ImageView) view.findViewById(R.id.ivAuthor);
            tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
            gsGrade = (GradeStartLayout) view.findViewById(R.id.gsGrade);
            llTag = (LinearLayout) view.findViewById(R.id.llTag);
            tvComment = (TextView) view.findViewById(R.id.tvComment);
            llCommentImg = (GridLayout) view.findViewById(R.id.llCommentImg);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvReply = (TextView) view.findViewById(R.id.tvReply);
            tvPraise = (TextView) view.findViewById(R.id.tvPraise);
            padding = (int) CommonUtil.dp2px(2);
        }

        /**
         * The data list is passed so replies to c can be counted and gathered; praiseList decides
         * whether the like button shows as selected.
         */
        public void bindView(final Comment c, List<Comment> data, boolean isReply, List<String> praiseList) {
            // A null list becomes a new empty one for this bind only; it is not stored back in the
            // adapter.
            if(praiseList == null)
                praiseList = new ArrayList<>();
            // The avatar is cached both in memory and on disk, because comment rows are rebound
            // often while scrolling.
            ImageLoader.getInstance().displayImage(c.getUserAvator(), ivAuthor,
                    new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build());
            tvAuthor.setText(c.user_nickname);
            gsGrade.setGrade(c.rate);
            // Tags added by a previous bind are removed; each tag becomes a TextView with an
            // orange border.
            llTag.removeAllViews();
            if (c.user_tags != null) {
                for (String s : c.user_tags) {
                    TextView tv = new TextView(llTag.getContext());
                    tv.setText(s);
                    tv.setBackground(llTag.getContext().getResources().getDrawable(R.drawable.bg_tag_border_orange));
                    llTag.addView(tv);
                }
            }
            tvComment.setText(c.content);
            // Each comment image becomes a 95 dp square cell in the grid, cropped inside its 2 dp
            // padding.
            llCommentImg.removeAllViews();
            int imgHeight = (int) CommonUtil.dp2px(95);
            if (c.img != null) {
                for (String s : c.img) {
                    ImageView iv = new ImageView(llTag.getContext());
                    iv.setPadding(padding, padding, padding, padding);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setCropToPadding(true);
                    ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(s), iv);
                    // Read before addView, so it is this image's index in the grid, e.g. 2 for the
                    // third image. The preview opens at that index.
                    int index = llCommentImg.getChildCount();
                    llCommentImg.addView(iv, imgHeight, imgHeight);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreviewActivity.startActivity(v.getContext(), c.img, index);
                        }
                    });
                }
            }
            tvTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", c.date));
            // The like button is selected when the comment id is in the saved list, and shows the
            // count held on the comment.
            tvPraise.setSelected(praiseList.contains(c.id));
            tvPraise.setText(c.like_count + "");
            // The handler needs an effectively final reference, and praiseList may be reassigned
            // above, so it is copied first.
            List<String> finalPraiseList = praiseList;
            tvPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to login and nothing changes.
                    if (AppConfig.getUser() == null) {
                        LoginActivity.startActivity(v.getContext());
                    } else {
                        // The endpoint follows the comment's target: a non-empty blog id uses the
                        // blog call, then a non-empty article id the article call, else the match
                        // service; requests are sent without waiting for their result.
                        if (v.isSelected()) { // 已赞，点击变为未赞
                            if(!TextUtils.isEmpty(c.blog)){
                                RHttp.serve(InformationService.class).unlikeCommentBlog(AppConfig.getLoginUser().token,
                                        c.id).observeOn(AndroidSchedulers.mainThread()).subscribe();
                            } else if (!TextUtils.isEmpty(c.article)){
                                RHttp.serve(InformationService.class).unlikeCommentArticle(AppConfig.getLoginUser().token,
                                        c.id).observeOn(AndroidSchedulers.mainThread()).subscribe();
                            } else {
                                RHttp.serve(MatchService.class).commentUnlike(AppConfig.getLoginUser().token,
                                        c.id).observeOn(AndroidSchedulers.mainThread()).subscribe();
                            }
                            // The count and id list change at once, before the server answers;
                            // this handler does not touch tvPraise, whose state is set again from
                            // c and the list on the next bind.
                            c.like_count--;
                            finalPraiseList.remove(c.id);
                        } else { // 未赞，点击变为已赞
                            if(!TextUtils.isEmpty(c.blog)){
                                RHttp.serve(InformationService.class).likeCommentBlog(AppConfig.getLoginUser().token,
                                        c.id).observeOn(AndroidSchedulers.mainThread()).subscribe();
                            } else if (!TextUtils.isEmpty(c.article)){
                                RHttp.serve(InformationService.class).likeCommentArticle(AppConfig.getLoginUser().token,
                                        c.id).observeOn(AndroidSchedulers.mainThread()).subscribe();
                            } else {
                                RHttp.serve(MatchService.class).commentLike(AppConfig.getLoginUser().token,
                                        c.id).observeOn(AndroidSchedulers.mainThread()).subscribe();
                            }
                            c.like_count++;
                            finalPraiseList.add(c.id);
                        }
                        // The updated list is saved under the user id, the key setData reads, and
                        // a CommentEvent for c is posted on the default bus.
                        PreferenceUtil.putObject(AppConfig.getUser().id, finalPraiseList);
                        EventBus.getDefault().post(new CommentEvent(c, true));
                    }
                }
            });

            // An empty reply_to marks a top-level comment; a comment with one is shown as a reply,
            // with no background, grade or reply count.
            if (TextUtils.isEmpty(c.reply_to)) {
                // The star grade shows only on match comments, meaning those with neither a blog
                // nor an article id.
                if(TextUtils.isEmpty(c.blog) && TextUtils.isEmpty(c.article)){
                    gsGrade.setVisibility(View.VISIBLE);
                } else {
                    gsGrade.setVisibility(View.GONE);
                }

                itemView.setBackgroundResource(R.drawable.se_btn_white_info);
                // In reply mode the count is hidden; otherwise it shows how many comments in data
                // reply to c.
                if (isReply) {
                    tvReply.setVisibility(View.GONE);
                } else {
                    tvReply.setVisibility(View.VISIBLE);
                    tvReply.setText(c.getReplays(data).size() + "");
                    tvReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reply list is copied, then c is put first, so the next screen
                            // shows the comment above its replies.
                            List<Comment> replys = new ArrayList<>(c.getReplays(data));
                            replys.add(0, c);
                            Intent it;
                            // Match comments open AllCommentActivity; blog and article comments
                            // open CommentInformationActivity with the target id, this comment's
                            // id and whether the target is a blog (true when article is empty).
                            if(TextUtils.isEmpty(c.blog) && TextUtils.isEmpty(c.article)) {
                                it = new Intent(v.getContext(), AllCommentActivity.class);
                            } else {
                                it = new Intent(v.getContext(), CommentInformationActivity.class);
                                it.putExtra("id", TextUtils.isEmpty(c.blog)?c.article:c.blog);
                                it.putExtra("replayId", c.id);
                                it.putExtra("isBlog", TextUtils.isEmpty(c.article));
                            }
                            // Passed as a Serializable list, so each Comment in it must be
                            // serializable for the intent to carry it.
                            it.putExtra("comments", (Serializable) replys);
                            it.putExtra("title", c.user_nickname + "的评论");
                            v.getContext().startActivity(it);
                        }
                    });
                }
            } else {
                // Reply rows have no reply link and no background.
                tvReply.setVisibility(View.GONE);
                itemView.setBackground(null);
                gsGrade.setVisibility(View.GONE);
            }
        }
    }
}
