/*
 * Lists blog posts as rows showing an avatar, title, text with HTML stripped, author name, poster,
 * favourite count and share count. Tapping the favourite count, which requires a login, flips the
 * count on screen and sends the change. fav_user is updated only when the reply's errcode is 0.
 * Tapping share, which also requires a login, opens the share sheet with a link built from the
 * settings' "blog" base URL. When a share starts, the share is reported to the server, and the
 * count rises on a reply with errcode 0. Tapping the row opens BlogActivity with the whole blog
 * passed in the intent.
 */
package com.drarivel.pomegranate.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.BlogActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class BlogRecyclerAdapter extends BaseRecyclerAdapter<Blog> {

    /**
     * Host activity for the share sheet. It is set by the first constructor, or else taken from
     * the list's context by onCreateView.
     */
    private Activity activity;

    public BlogRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity is then taken from the list's context when the first row is made.
     */
    public BlogRecyclerAdapter(boolean paging) {
        // Passes the paging flag to the base class, so with ten or more items the list gets a
        // load-more footer.
        super(paging);
    }

    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // The cast requires the RecyclerView's context to be an Activity.
        if (activity == null)
            activity = (Activity) parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog, parent, false);
        return new InformationViewHolder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // Footer rows from the base class also reach here. Only blog holders are bound.
        if (holder instanceof InformationViewHolder) {
            ((InformationViewHolder) holder).bindView(data.get(position), activity);
        }
    }

    static class InformationViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivImg;
        ImageView ivAuthor;
        TextView tvContent;
        TextView tvTime;
        TextView tvAuthor;
        TextView tvCollect;
        TextView tvShare;

        InformationViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            ivImg = view.findViewById(R.id.ivImg);
            ivAuthor = view.findViewById(R.id.ivAuthor);
            tvContent = view.findViewById(R.id.tvContent);
            tvTime = view.findViewById(R.id.tvTime);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            tvCollect = view.findViewById(R.id.tvCollect);
            tvShare = view.findViewById(R.id.tvShare);
        }

        public void bindView(final Blog inf, final Activity activity) {
            // An empty avatar shows the default one, not a reused holder's image.
            ImageLoader.getInstance().displayImage(inf.getUserAvator(), ivAuthor);
            // Every text field is set on each bind, because holders are reused across blogs.
            tvTitle.setText(inf.title);
            // Content passes through CommonUtil.filterHtml, so markup is stripped from the preview
            // text.
            tvContent.setText(CommonUtil.filterHtml(inf.content));
            tvAuthor.setText(inf.user_nickname);
            ImageLoader.getInstance().displayImage(inf.getPoster(), ivImg);

            // The count is the size of fav_user. The row is selected only when a user is logged in
            // and that user's id is in the list.
            tvCollect.setText(inf.fav_user.size() + "");
            if (AppConfig.getUser() != null && inf.fav_user.contains(AppConfig.getUser().id)) {
                tvCollect.setSelected(true);
            } else {
                tvCollect.setSelected(false);
            }
            // Each bind replaces the earlier listener, so the tap always targets the blog bound
            // last.
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.getUser() == null) {
                        LoginActivity.startActivity(v.getContext());
                    } else {
                        // The label's number is read back and moved by one. Example: a selected
                        // "3" becomes an unselected "2".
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
                        m.put("blog", inf.id);
                        // unfav is true when this tap cleared the selection.
                        m.put("unfav", !tvCollect.isSelected());

                        RHttp.serve(InformationService.class)
                                .favBlog(AppConfig.getLoginUser().token, m)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<HttpResult<String>>() {
                                    @Override
                                    public void onNext(HttpResult<String> res) {
                                        super.onNext(res);
                                        // fav_user follows the tapped state only when errcode is
                                        // 0. Unlike album rows, nothing is posted on an event bus.
                                        if (res.errcode == 0) {
                                            if (fav) {
                                                inf.fav_user.add(AppConfig.getUser().id);
                                            } else {
                                                inf.fav_user.remove(AppConfig.getUser().id);
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
            // The share count is shown from the blog's share_count, which changes only after a
            // successful report below.
            tvShare.setText(inf.share_count + "");
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a logged-in user, because the share report uses the login
                    // token.
                    if (AppConfig.getUser() == null) {
                        LoginActivity.startActivity(v.getContext());
                    } else {
                        // The link is the configured "blog" base URL followed by "?id=" and the
                        // blog id. Example: id 42 gives the base followed by "?id=42". The title,
                        // the filtered content and the poster fill in the share card.
                        ShareUtil.shareUrl(activity, AppConfig.getSetting().url_base.get("blog") + "?id=" + inf.id, inf.title, CommonUtil.filterHtml(inf.content), inf.getPoster(), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                // The report is sent in onStart, so it does not depend on whether
                                // the share later succeeds, fails or is cancelled.
                                Map m = new ArrayMap();
                                m.put("blog", inf.id);
                                RHttp.serve(InformationService.class)
                                        .shareBlog(AppConfig.getLoginUser().token, m)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new MyObserver<HttpResult<String>>() {
                                            @Override
                                            public void onNext(HttpResult<String> res) {
                                                super.onNext(res);
                                                if (res.errcode == 0) {
                                                    // On errcode 0 both the blog's share_count and the
                                                    // label go up by one.
                                                    inf.share_count++;
                                                    tvShare.setText(inf.share_count + "");
                                                }
                                            }
                                        });
                            }

                            // The result, error and cancel callbacks take no action.
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        });
                    }
                }
            });

            // Opening the row puts the whole Blog object in the intent under "blog", which
            // requires Blog to be Serializable or Parcelable.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), BlogActivity.class);
                    it.putExtra("blog", inf);
                    v.getContext().startActivity(it);
                }
            });
        }
    }
}
