/*
 * Binds Article rows through BaseQuickAdapter's convert. The content area takes one of three
 * forms: a visible poster with up to three lines of text when a poster is set, up to three
 * thumbnails when there is no poster but there are images, or text alone otherwise. The author,
 * time and category are then filled in. Tapping the author or the category opens
 * ArticleListActivity, filtered by that one value.
 */
package com.drarivel.pomegranate.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.ArticleListActivity;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.List;

public class ArticleRecyclerAdapter extends BaseQuickAdapter<Article, BaseViewHolder> {

    /**
     * The list may be null and is passed straight to BaseQuickAdapter.
     */
    public ArticleRecyclerAdapter(@Nullable List<Article> data) {
        super(R.layout.recycler_item_article, data);
    }

    public ArticleRecyclerAdapter() {
        super(R.layout.recycler_item_article);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Article item) {
        helper.setText(R.id.tvTitle, item.title);

        ImageView ivPoster = helper.getView(R.id.ivPoster);
        LinearLayout llContent = helper.getView(R.id.llContent);
        // Rows are recycled, so views added for an earlier article are cleared before the content
        // area is rebuilt.
        llContent.removeAllViews();
        // A null or empty poster takes this branch and hides the poster view.
        if (TextUtils.isEmpty(item.poster)) {
            ivPoster.setVisibility(View.GONE);
            if (item.imgs.size() > 0) {
                for (int i = 0; i < item.imgs.size(); i++) {
                    // Only the first three images are shown. Example: an article with 5 images
                    // shows images 0, 1 and 2.
                    if (i >= 3) {
                        break;
                    }
                    ImageView iv = new ImageView(llContent.getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Thumbnails are 110×80 dp with a 2 dp margin on each side, matching the album
                    // rows.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) CommonUtil.dp2px(110), (int) CommonUtil.dp2px(80));
                    int margin = (int) CommonUtil.dp2px(2);
                    lp.setMargins(margin, margin, margin, margin);
                    llContent.addView(iv, lp);

                    ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(item.imgs.get(i)), iv);
                }
            } else {
                //纯文字
                TextView tv = new TextView(llContent.getContext());
                tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
                tv.setMaxLines(3);
                tv.setText(item.text);
                llContent.addView(tv);
            }
        } else {
            // The poster is made visible again because a recycled row may have hidden it. In this
            // branch the imgs list is ignored.
            ivPoster.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(item.poster), ivPoster);

            TextView tv = new TextView(llContent.getContext());
            tv.setTextColor(tv.getContext().getResources().getColor(R.color.content));
            tv.setMaxLines(3);
            tv.setText(item.text);
            llContent.addView(tv);
        }

        helper.setText(R.id.tvAuthor, item.author);
        // update_date is formatted by CommonUtil.getFormatDate before display.
        helper.setText(R.id.tvTime, CommonUtil.getFormatDate(item.update_date));
        helper.setText(R.id.tvCategory, item.category);

        helper.setOnClickListener(R.id.tvAuthor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(v.getContext(), ArticleListActivity.class);
                // Only the "author" extra is set here, and only "category" in the listener below,
                // so the list screen gets one filter at a time.
                it.putExtra("author", item.author);
                v.getContext().startActivity(it);
            }
        });

        helper.setOnClickListener(R.id.tvCategory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(v.getContext(), ArticleListActivity.class);
                it.putExtra("category", item.category);
                v.getContext().startActivity(it);
            }
        });
    }
}
