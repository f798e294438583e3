/*
 * Builds the home feed from mixed news items, each shown as an article, blog or match-trend row.
 * The constructor registers one layout per item type with the multi-item adapter base. convert
 * tags the row with its item and asks the item to fill its data; the listener then fills the views
 * for that row type, once the item is ready. The tag check in the listener keeps a late answer
 * from filling a row that has been reused for a different item.
 */
package com.drarivel.pomegranate.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.ArticleListActivity;
import com.drarivel.pomegranate.entity.NewsItem;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.List;
import java.util.Map;

public class MainHomeAdapter extends BaseMultiItemQuickAdapter<NewsItem, BaseViewHolder> {

    /**
     * The list is handed to the base adapter, which picks each row's layout from the item's type.
     */
    public MainHomeAdapter(List data) {
        super(data);
        // Each NewsItem's item type must be one of these for a layout to exist.
        addItemType(NewsItem.TYPE_ARTICLE, R.layout.recycler_item_article);
        addItemType(NewsItem.TYPE_BLOG, R.layout.recycler_item_blog);
        addItemType(NewsItem.TYPE_RACE, R.layout.recycler_item_dynamic);
    }

    /**
     * Binding happens in the fillData callback, not directly, so the views are only filled once
     * the item reports it is complete.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final NewsItem item) {
        // The tag marks which item this row currently shows; the callback compares against it.
        helper.itemView.setTag(item);
        item.fillData(new NewsItem.NewsListener() {
            @Override
            public void complete(NewsItem news) {
                // A late answer must not fill a row that has since been bound to another item.
                if (helper.itemView.getTag() != item)
                    return;
                // Switches on the row's view type, so the item's type must match the data it has
                // loaded, for example an article for TYPE_ARTICLE.
                switch (helper.getItemViewType()) {
                    case NewsItem.TYPE_ARTICLE:
                        helper.setText(R.id.tvTitle, item.article.title);
                        ImageView ivPoster = (ImageView) helper.getView(R.id.ivPoster);
                        LinearLayout llContent = (LinearLayout) helper.getView(R.id.llContent);
                        llContent.removeAllViews();
                        // With no poster, the poster view is hidden and up to three 110 by 75 dp
                        // images are shown, or the article text if imgs is empty.
                        if (TextUtils.isEmpty(item.article.poster)) {
                            ivPoster.setVisibility(View.GONE);
                            if (item.article.imgs.size() > 0) {
                                for (int i = 0; i < item.article.imgs.size() && i < 3; i++) {
                                    ImageView iv = new ImageView(llContent.getContext());
                                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    LinearLayout.LayoutParams lp =
                                            new LinearLayout.LayoutParams((int) CommonUtil.dp2px(110),
                                                    (int) CommonUtil.dp2px(75));
                                    int margin = (int) CommonUtil.dp2px(2);
                                    lp.setMargins(margin, margin, margin, margin);
                                    llContent.addView(iv, lp);
                                    ImageLoader.getInstance().
                                            displayImage(CommonUtil.dealUrl(item.article.imgs.get(i)), iv);
                                }
                            } else {
                                TextView tv = new TextView(llContent.getContext());
                                tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
                                tv.setMaxLines(3);
                                tv.setText(item.article.text);
                                llContent.addView(tv);
                            }
                        } else {
                            // With a poster only the poster is shown; the content strip stays
                            // empty after the removeAllViews above.
                            ivPoster.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().
                                    displayImage(CommonUtil.dealUrl(item.article.poster), ivPoster);
                        }
                        helper.setText(R.id.tvAuthor, item.article.author);
                        helper.setText(R.id.tvTime, CommonUtil.getFormatDate(item.article.update_date));
                        helper.setText(R.id.tvCategory, item.article.category);
                        // Tapping the author opens the article list filtered by this author;
                        // tapping the category does the same by category.
                        helper.setOnClickListener(R.id.tvAuthor, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(v.getContext(), ArticleListActivity.class);
                                it.putExtra("author", item.article.author);
                                v.getContext().startActivity(it);
                            }
                        });
                        helper.setOnClickListener(R.id.tvCategory, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(v.getContext(), ArticleListActivity.class);
                                it.putExtra("category", item.article.category);
                                v.getContext().startActivity(it);
                            }
                        });
                        break;
                    case NewsItem.TYPE_BLOG:
                        helper.setText(R.id.tvTitle, item.blog.title);
                        LinearLayout llContent1 = (LinearLayout) helper.getView(R.id.llContent);
                        llContent1.removeAllViews();
                        List<String> srcs = item.blog.getImgs();
                        // Up to three 110 by 70 dp thumbnails, or the blog content as plain text
                        // without HTML, cut at three lines with an ellipsis.
                        if(srcs.size()>0) {
                            for (int i = 0; i < srcs.size() && i < 3; i++) {
                                ImageView iv = new ImageView(llContent1.getContext());
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                LinearLayout.LayoutParams lp =
                                        new LinearLayout.LayoutParams((int) CommonUtil.dp2px(110),
                                                (int) CommonUtil.dp2px(70));
                                int margin = (int) CommonUtil.dp2px(2);
                                lp.setMargins(margin, margin, margin, margin);
                                llContent1.addView(iv, lp);
                                ImageLoader.getInstance().
                                        displayImage(CommonUtil.dealUrl(srcs.get(i)), iv);
                            }
                        } else {
                            TextView tv = new TextView(llContent1.getContext());
                            tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
                            tv.setMaxLines(3);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            tv.setText(CommonUtil.filterHtml(item.blog.content));
                            llContent1.addView(tv);
                        }
                        helper.setText(R.id.tvTime, item.blog.getDate());
                        helper.setText(R.id.tvAuthor, item.blog.user_nickname);
                        ImageView ivAuthor = (ImageView) helper.getView(R.id.ivAuthor);
                        // An empty avatar shows the default one, not a reused holder's image.
                        ImageLoader.getInstance().displayImage(item.blog.getUserAvator(), ivAuthor);
                        break;
                    case NewsItem.TYPE_RACE:
                        // With no trend entries the row's views are left as they were; trend_idx
                        // must be a valid index into trend.
                        if(item.match.trend.size()>0) {
                            // The trend entry must hold a "title" value, or toString on the
                            // missing value throws NullPointerException.
                            Map m = item.match.trend.get(item.trend_idx);
                            helper.setText(R.id.tvTitle,m.get("title").toString());
                            helper.setText(R.id.tvName,item.match.getTitle());
                            ImageView ivMatchPoster = (ImageView) helper.getView(R.id.ivPoster);
                            ImageLoader.getInstance().displayImage(item.match.getBannerUrl(), ivMatchPoster);
                        }
                        break;
                }
            }
        });
    }
}
