/*
 * Lists albums as rows showing a title, a favourite count, an image count and at most eight
 * thumbnails. setData flattens the image sources of every album, in order, into one shared list,
 * so tapping any thumbnail opens the preview over all albums' images, starting at that image.
 * Tapping the favourite count flips its selected state and number on screen at once, then sends
 * the change to the server. The album's fav_user list changes, and the album is posted on the
 * default EventBus, only after a reply whose errcode is 0. BaseRecyclerAdapter decides the row
 * types and calls onCreateView and onBindView.
 */
package com.drarivel.pomegranate.adapter;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.BaseActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.PreviewActivity;
import com.drarivel.pomegranate.entity.Album;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.widget.FlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlbumRecyclerAdapter extends BaseRecyclerAdapter<Album> {

    /**
     * Source strings of every image of every album, in list order. setData rebuilds it, and each
     * holder gets it so the preview can page across albums.
     */
    private List<String> imgs = new ArrayList<>();

    private BaseActivity activity;

    public AlbumRecyclerAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setData(List<Album> data) {
        // The base call turns a null list into an empty one, so the loop below reads this.data
        // rather than the argument.
        super.setData(data);
        // Without the clear, repeated setData calls would append duplicates. Example: two albums
        // with 3 and 2 images give 5 entries, and the second album's first image sits at index 3.
        imgs.clear();
        for (Album a : this.data) {
            for (Map m : a.img) {
                imgs.add(m.get("src").toString());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // The base class passes every position here, including its footer row, so only album
        // holders reach data.get.
        if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).bindView(data.get(position), imgs);
        }
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvCollect;
        TextView tvShare;
        TextView tvImgNum;
        FlowLayout flContent;

        /**
         * These are pixel sizes converted from dp once per holder: each thumbnail is 110×80 dp
         * with a 2 dp margin on every side.
         */
        private int padding = (int) CommonUtil.dp2px(2);
        private int imgWidth = (int) CommonUtil.dp2px(110);
        private int imgHeight = (int) CommonUtil.dp2px(80);

        AlbumViewHolder(View view) {
            super(view);
            flContent = view.findViewById(R.id.flContent);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCollect = view.findViewById(R.id.tvCollect);
            tvShare = view.findViewById(R.id.tvShare);
            tvImgNum = view.findViewById(R.id.tvImgNum);
        }

        public void bindView(final Album a, final List<String> imgs) {
            tvTitle.setText(a.title);

            // The count is the size of fav_user. The row is selected only when a user is logged in
            // and that user's id is in the list.
            tvCollect.setText(a.fav_user.size() + "");
            if (AppConfig.getUser() != null && a.fav_user.contains(AppConfig.getUser().id)) {
                tvCollect.setSelected(true);
            } else {
                tvCollect.setSelected(false);
            }
            // Each bind replaces the previous listener, so a click always acts on the album bound
            // last.
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no user is logged in, the tap opens login and leaves the count and
                    // state unchanged.
                    if (AppConfig.getUser() == null) {
                        LoginActivity.startActivity(v.getContext());
                    } else {
                        // The number is read back from the label and moved by one. Example: an
                        // unselected "5" becomes a selected "6". The request and the later
                        // fav_user update both follow this new state.
                        if (tvCollect.isSelected()) {
                            tvCollect.setSelected(false);
                            tvCollect.setText((Integer.parseInt(tvCollect.getText().toString()) - 1) + "");
                        } else {
                            tvCollect.setSelected(true);
                            tvCollect.setText((Integer.parseInt(tvCollect.getText().toString()) + 1) + "");
                        }

                        // The row may show another item by the time the answer comes.
                        final boolean fav = tvCollect.isSelected();
                        Map m = new ArrayMap();
                        m.put("album", a.id);
                        // unfav is true when this tap cleared the selection.
                        m.put("unfav", !tvCollect.isSelected());

                        // The request carries the logged-in user's token, and the reply is handled
                        // on the main thread.
                        RHttp.serve(MatchService.class)
                                .favAlbum(AppConfig.getLoginUser().token, m)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<HttpResult<String>>() {
                                    @Override
                                    public void onNext(HttpResult<String> res) {
                                        super.onNext(res);
                                        // fav_user changes only when errcode is 0, to the
                                        // state the tap set.
                                        if (res.errcode == 0) {
                                            if (fav) {
                                                a.fav_user.add(AppConfig.getUser().id);
                                            } else {
                                                a.fav_user.remove(AppConfig.getUser().id);
                                            }

                                            // Posts the updated album to any subscribers for Album
                                            // events on the default bus.
                                            EventBus.getDefault().post(a);
                                        }
                                    }
                                });
                    }
                }
            });

            // Shows the full image count, even when fewer thumbnails are drawn below.
            tvImgNum.setText(a.img.size() + "图");

            int index = 0;
            // Holders are reused, so thumbnails from the previously bound album are removed first.
            flContent.removeAllViews();
            for (final Map m : a.img) {
                ImageView iv = new ImageView(flContent.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each source is passed through CommonUtil.dealUrl before loading.
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(m.get("src").toString()), iv);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                lp.setMargins(padding, padding, padding, padding);
                flContent.addView(iv, lp);

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the preview over the shared list at this image's index. indexOf
                        // returns the first match, so if the same source appears twice, the
                        // preview starts at its first occurrence.
                        PreviewActivity.startActivity(v.getContext(), imgs, imgs.indexOf(m.get("src")));
                    }
                });

                // Stops after eight thumbnails. Example: an album with 12 images shows "12图" but
                // only 8 thumbnails.
                index++;
                if (index >= 8) {
                    break;
                }
            }
        }
    }
}
