/*
 * Shows a user's mixed favourites list, where each entry is a match, blog, album or article, in
 * one RecyclerView. getItemViewType maps each entity's class to a type code, onCreateView inflates
 * that type's row layout and holder, and onBindView picks the bind call from the holder's class
 * and casts the entity at the same position. Match and album rows reuse holders from the match and
 * album adapters, while blog and article rows use the two holders declared here. A tap on a blog
 * or article row opens its detail screen with the entity in the intent.
 */
package com.drarivel.pomegranate.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.ArticleActivity;
import com.drarivel.pomegranate.activity.BaseActivity;
import com.drarivel.pomegranate.activity.BlogActivity;
import com.drarivel.pomegranate.entity.Album;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.BaseEntity;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 包含赛事、博客、专辑、文章的收藏列表统一适配器
 *
 */
public class CollectAdapter extends BaseRecyclerAdapter<BaseEntity> {
    /**
     * Row type codes that getItemViewType returns and onCreateView switches on; they only need to
     * differ from each other and from whatever super.getItemViewType returns.
     */
    private static final int TYPE_MATCH = 2;
    private static final int TYPE_BLOG = 3;
    private static final int TYPE_ARTICLE = 4;
    private static final int TYPE_ALBUM = 5;

    private BaseActivity activity;

    public CollectAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Chooses the layout and holder from the type code; the holder's class is what onBindView
     * later tests, so the two methods must stay in step.
     */
    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_MATCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_match, parent, false);
            holder = new MatchRecyclerAdapter.MatchViewHolder(view);
        } else if (viewType == TYPE_ALBUM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_album, parent, false);
            holder = new AlbumRecyclerAdapter.AlbumViewHolder(view);
        } else if (viewType == TYPE_BLOG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_blog, parent, false);
            holder = new BlogViewHolder(view);
        } else {
            // Reached for TYPE_ARTICLE and also for any other code, such as the base value
            // returned for an entity that is none of the four classes; that entity must still be
            // an Article, since onBindView then casts it to one.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_article, parent, false);
            holder = new ArticleViewHolder(view);
        }
        return holder;
    }

    /**
     * Dispatches on the holder's class instead of the entity's, so the cast of data.get(position)
     * only holds because getItemViewType chose that holder for that entity's class.
     */
    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MatchRecyclerAdapter.MatchViewHolder) {
            ((MatchRecyclerAdapter.MatchViewHolder) holder).bindView((Match) data.get(position));
        } else if (holder instanceof BlogViewHolder) {
            ((BlogViewHolder) holder).bindView((Blog) data.get(position));
        } else if (holder instanceof AlbumRecyclerAdapter.AlbumViewHolder) {
            Album album = (Album) data.get(position);
            // Every map in album.img must hold a "src" entry, or toString on the missing value
            // throws NullPointerException.
            List<String> imgs = new ArrayList<>();
            for (Map map : album.img) {
                imgs.add(map.get("src").toString());
            }
            // Runs after imgs is built, so imgs keeps every source while album.img itself is cut
            // to its first six; the cut changes the entity in data, so it persists for later
            // binds.
            if (album.img.size() > 6) {
                album.img = album.img.subList(0, 6);
            }
            ((AlbumRecyclerAdapter.AlbumViewHolder) holder).bindView(album,imgs);
        } else if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).bindView((Article) data.get(position));
        }
    }

    /**
     * Tests the entity's class in order: Match, then Blog, then Album, then Article, falling back
     * to the base type for anything else.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position) instanceof Match ? TYPE_MATCH :
                data.get(position) instanceof Blog ? TYPE_BLOG :
                data.get(position) instanceof Album ? TYPE_ALBUM :
                data.get(position) instanceof Article ? TYPE_ARTICLE : super.getItemViewType(position);
    }

    /**
     * Holder for a blog row; bindView fills it from one Blog and sets the row's click target.
     */
    static class BlogViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        LinearLayout llContent;
        TextView tvTime;
        TextView tvAuthor;
        ImageView ivAuthor;

        public BlogViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            llContent = (LinearLayout) view.findViewById(R.id.llContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
            ivAuthor = (ImageView) view.findViewById(R.id.ivAuthor);
        }

        public void bindView(final Blog blog) {
            tvTitle.setText(blog.title);
            // Holders are reused, so the image or text children added by an earlier bind are
            // removed before new ones are added.
            llContent.removeAllViews();
            List<String> srcs = blog.getImgs();
            if(srcs.size()>0) {
                // At most three thumbnails of 110 by 70 dp with a 2 dp margin; a blog with five
                // images shows only the first three.
                for (int i = 0; i < srcs.size() && i < 3; i++) {
                    ImageView iv = new ImageView(llContent.getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) CommonUtil.dp2px(110), (int) CommonUtil.dp2px(70));
                    int margin = (int) CommonUtil.dp2px(2);
                    lp.setMargins(margin, margin, margin, margin);
                    llContent.addView(iv, lp);
                    ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(srcs.get(i)), iv);
                }
            } else {
                // Without images, the blog's content is shown as plain text with its HTML filtered
                // out, cut at three lines with an ellipsis.
                TextView tv = new TextView(llContent.getContext());
                tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
                tv.setMaxLines(3);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(CommonUtil.filterHtml(blog.content));
                llContent.addView(tv);
            }
            tvTime.setText(blog.getDate());
            tvAuthor.setText(blog.user_nickname);
            // With an empty avatar, ivAuthor is not loaded here and keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(blog.user_avator)) {
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(blog.user_avator), ivAuthor);
            }

            // The listener captures this bind's blog, so each rebind replaces it and a tap opens
            // BlogActivity for the current entry.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), BlogActivity.class);
                    it.putExtra("blog", blog);
                    v.getContext().startActivity(it);
                }
            });
        }
    }


    /**
     * Holder for an article row; its layout has a poster image as well as a content strip.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivPoster;
        LinearLayout llContent;
        TextView tvAuthor;
        TextView tvTime;
        TextView tvCategory;


        ArticleViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            ivPoster = (ImageView) view.findViewById(R.id.ivPoster);
            llContent = (LinearLayout) view.findViewById(R.id.llContent);
            tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
        }

        public void bindView(final Article item) {
            tvTitle.setText(item.title);
            llContent.removeAllViews();
            // With no poster, the poster view is hidden and the strip shows up to three 110 by 80
            // dp images, or the article text if imgs is empty; imgs must not be null.
            if (TextUtils.isEmpty(item.poster)) {
                ivPoster.setVisibility(View.GONE);
                if (item.imgs.size() > 0) {
                    for (int i = 0; i < item.imgs.size() && i < 3; i++) {
                        ImageView iv = new ImageView(llContent.getContext());
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams((int) CommonUtil.dp2px(110), (int) CommonUtil.dp2px(80));
                        int margin = (int) CommonUtil.dp2px(2);
                        lp.setMargins(margin, margin, margin, margin);
                        llContent.addView(iv, lp);
                        ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(item.imgs.get(i)), iv);
                    }
                } else {
                    TextView tv = new TextView(llContent.getContext());
                    tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
                    tv.setMaxLines(3);
                    tv.setText(item.text);
                    llContent.addView(tv);
                }

            } else {
                // With a poster, the poster is shown and the strip holds only the text, limited to
                // three lines.
                ivPoster.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(item.poster), ivPoster);
                TextView tv = new TextView(llContent.getContext());
                tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
                tv.setMaxLines(3);
                tv.setText(item.text);
                llContent.addView(tv);
            }

            tvAuthor.setText(item.author);
            // update_date goes through CommonUtil.getFormatDate before it is shown.
            tvTime.setText(CommonUtil.getFormatDate(item.update_date));
            tvCategory.setText(item.category);

            // Opens ArticleActivity with this bind's article under the "article" key.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), ArticleActivity.class);
                    it.putExtra("article", item);
                    v.getContext().startActivity(it);
                }
            });

        }
    }
}
