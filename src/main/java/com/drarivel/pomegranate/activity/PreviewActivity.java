/*
 * A full-screen image viewer that pages through a list of image sources in zoomable PhotoViews and
 * shows a position counter such as 2/5. The delete extra picks one of two modes. View mode offers
 * saving the current bitmap to external storage and sharing it, while delete mode treats entries
 * as local file paths and lets the user remove them. The list, possibly shortened, is handed back
 * as the activity result whenever the screen closes.
 */
package com.drarivel.pomegranate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ImageUtil;
import com.drarivel.pomegranate.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.ivDelete)
    ImageView ivDelete;
    @BindView(R.id.tvIndicator)
    TextView tvIndicator;

    /**
     * Replaced in onCreate by the list from the intent, or by a one-item list built from the src
     * extra.
     */
    private List<String> imgs = new ArrayList<>();
    private int index;
    private boolean isDelete;

    /**
     * Maps a page position to the last PhotoView created for it; destroyItem does not remove
     * entries, and saveClick reads the bitmap from here.
     */
    Map<Integer, PhotoView> photoViews = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imgs = (List<String>) getIntent().getSerializableExtra("imgs");
        index = getIntent().getIntExtra("index", 0);
        isDelete = getIntent().getBooleanExtra("delete", false);

        // A single src is wrapped into a list so the adapter handles both launch forms alike; with
        // neither extra the method returns before any adapter is set, which leaves an empty pager.
        if (imgs == null) {
            String src = getIntent().getStringExtra("src");
            if (!TextUtils.isEmpty(src)) {
                imgs = new ArrayList<>();
                imgs.add(src);
            } else {
                return;
            }
        }
        if (isDelete) {
            ivDelete.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.GONE);
        }

        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged after a deletion rebuild every page, so
                // no page keeps showing a removed image.
                return POSITION_NONE;
            }

            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                String src = imgs.get(position);
                if (isDelete) {
                    src = "file:///" + src;
                }
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(src), photoView);
                photoViews.put(position, photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so position 1 of five images reads 2/5.
                tvIndicator.setText((position + 1) + "/" + imgs.size());
            }
        });
        viewPager.setCurrentItem(index);
        // The text is set directly because setCurrentItem(0) on a fresh pager is no page change
        // and does not call onPageSelected.
        tvIndicator.setText((index + 1) + "/" + imgs.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_match_grade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                shareImage();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the image on the current page, using the entry as stored, and offers four targets;
     * start and error are logged, success and failure are toasted, and cancel is ignored.
     */
    private void shareImage() {
        UMImage image = new UMImage(this, CommonUtil.dealUrl(imgs.get(viewPager.getCurrentItem())));
        new ShareAction(this)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LogUtil.w("onStart share" + share_media);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CommonUtil.showToast("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LogUtil.w("onError share" + share_media, throwable);
                        CommonUtil.showToast("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .open();
    }

    /**
     * Neither launcher sets the delete extra, so both open view mode; this one starts at the given
     * index of the list.
     */
    public static void startActivity(Context context, List<String> imgs, int index) {
        Intent it = new Intent(context, PreviewActivity.class);
        it.putExtra("imgs", (Serializable) imgs);
        it.putExtra("index", index);
        context.startActivity(it);
    }

    public static void startActivity(Context context, String src) {
        Intent it = new Intent(context, PreviewActivity.class);
        it.putExtra("src", src);
        context.startActivity(it);
    }

    /**
     * Every close path, including Back and an emptied list, returns the current imgs list with
     * RESULT_OK, so a caller using startActivityForResult sees deletions; the fade-zoom exit
     * animation is applied right after super.finish.
     */
    @Override
    public void finish() {
        Intent it = new Intent();
        it.putExtra("imgs", (Serializable) imgs);
        setResult(RESULT_OK, it);
        super.finish();
        overridePendingTransition(R.anim.invariant, R.anim.out_fade_zoom);
    }

    public void deleteClick(View view) {
        // Example: with three images on the second page (index 1), removal leaves two, the pager
        // stays at index 1 and now shows the former third image, and the counter reads 2/2.
        imgs.remove(viewPager.getCurrentItem());
        viewPager.getAdapter().notifyDataSetChanged();
        // The page number may stay the same, then onPageSelected does not update the count.
        tvIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + imgs.size());
        // Closing on an empty list returns an empty imgs result to the caller.
        if (imgs.size() == 0) {
            finish();
        }
    }

    public void saveClick(View view) {
        // The cast assumes the image loader has set a BitmapDrawable on the current PhotoView.
        Bitmap bm = ((BitmapDrawable) photoViews.get(viewPager.getCurrentItem()).getDrawable()).getBitmap();
        // Each save takes a new name from the current time in milliseconds, so saving the same
        // image twice makes two separate files.
        File file = new File(Environment.getExternalStorageDirectory() + "/shiliutiyu", System.currentTimeMillis() + ".jpg");
        ImageUtil.saveBitmapFile(bm, file);
        Toast.makeText(this, "已保存到: " + Environment.getExternalStorageDirectory() + "/shiliutiyu", Toast.LENGTH_LONG).show();
    }
}
