/*
 * Builds and posts a rating-and-text comment on a match passed in through the intent, with
 * optional photos picked from the gallery. Picked file paths are kept in imgs and shown as
 * thumbnails in llImg; PreviewActivity can send back a shorter list, and the thumbnails are then
 * rebuilt. Publishing first uploads each photo, collecting the returned addresses in urls, and
 * only sends the comment once every upload has answered successfully. On success it posts a
 * CommentEvent and closes.
 */
package com.drarivel.pomegranate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.event.CommentEvent;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ImageUtil;
import com.drarivel.pomegranate.widget.FlowLayout;
import com.drarivel.pomegranate.widget.GradeStartLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CommentActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMatchTitle)
    TextView tvMatchTitle;
    @BindView(R.id.gsGrade)
    GradeStartLayout gsGrade;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.llImg)
    FlowLayout llImg;
    @BindView(R.id.tvAddImg)
    TextView tvAddImg;

    private Match match;
    /**
     * Local file paths of the chosen photos, in the same order as the thumbnails in llImg; each
     * thumbnail's click index points into this list.
     */
    private List<String> imgs = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the "match" extra is missing or of another type, the exception is only printed and
        // match stays null.
        try {
            match = (Match) getIntent().getSerializableExtra("match");
            tvMatchTitle.setText(match.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        gsGrade.initComment();
        // The grade widget starts at 10 until the user changes it.
        gsGrade.setCommentGrade(10);
    }

    public void addImgClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 marks a gallery pick in onActivityResult; code 0 is used for the preview
        // screen.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The content Uri is turned into a file path, because the upload step later
                    // reads and compresses the file by path.
                    String path = ImageUtil.getRealPathFromUri(uri);
                    if (TextUtils.isEmpty(path)) {
                        CommonUtil.showToast("选择的文件无效");
                        return;
                    }
                    imgs.add(path);
                    addImageView(path);
                }
                break;
            }
            case 0: {
                if (resultCode == RESULT_OK) {
                    // PreviewActivity opened with "delete" set returns the list that is left after
                    // deletions.
                    List<String> list = (List<String>) data.getSerializableExtra("imgs");
                    // Equal sizes are taken to mean nothing was removed, so the views are left as
                    // they are.
                    if (imgs.size() != list.size()) {
                        imgs = list;
                        // Removes every child except the last. addImageView always inserts before
                        // that last child, so it stays at the end while the thumbnails are
                        // re-added.
                        llImg.removeViews(0, llImg.getChildCount() - 1);
                        // Shown again because the list just got shorter and may now be below the
                        // limit that hid it.
                        tvAddImg.setVisibility(View.VISIBLE);
                        for (String path : imgs) {
                            addImageView(path);
                        }
                    } else {
                        // Returns before super.onActivityResult, so the base class does not see
                        // this result.
                        return;
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ProgressDialog progressDialog;
    /**
     * Remote addresses of the uploaded photos, filled as each upload response arrives and compared
     * with imgs.size() to tell when all are done.
     */
    private List<String> urls = new ArrayList<>();

    public void publishCommentClick(View view) {
        if (TextUtils.isEmpty(etComment.getText())) {
            CommonUtil.showToast("说点什么吧");
            return;
        }
        // The dialog cannot be cancelled; it is dismissed only by a failed upload or by the result
        // of publishComment.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (imgs.size() == 0) {
            publishComment();
            return;
        } else {
            urls.clear();
            for (String img : imgs) {
                // Each photo is compressed into a temporary file named from the last path segment,
                // and that copy is uploaded instead of the original.
                File file = AppConfig.getTempImageFile(img.substring(img.lastIndexOf("/")));
                ImageUtil.inputstreamtofile(ImageUtil.compressImage(img, 300), file);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                MultipartBody.Part file_part = MultipartBody.Part.createFormData("file", new File(img).getName(), requestFile);
                // Uploads are started together. If one fails, the dialog closes but the others go
                // on, and urls never reaches imgs.size(), so the comment is not posted.
                RHttp.serve(UserService.class).uploadPic(file_part)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<HttpResult<Map>>() {
                            @Override
                            public void onNext(HttpResult<Map> res) {
                                super.onNext(res);
                                if (res.errcode == 0) {
                                    uploadFinish(res.data.get("url").toString());
                                } else {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                progressDialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Counts successful uploads. For example, with 3 photos the third returned url makes
     * urls.size() equal 3 and triggers publishComment.
     */
    public void uploadFinish(String url) {
        urls.add(url);
        if (urls.size() == imgs.size()) {
            publishComment();
        }
    }

    public void publishComment() {
        int grade = gsGrade.getGrade();
        Map m = new ArrayMap();
        // match.id is read here without a null check, so a missing "match" extra fails at this
        // point.
        m.put("race", match.id);
        // A grade of 0 or less leaves out "rate", so the comment is sent without a rating.
        if (grade > 0) {
            m.put("rate", grade);
        }
        m.put("content", etComment.getText().toString());
        if (imgs.size() > 0) {
            m.put("img", urls);
        }
        RHttp.serve(MatchService.class).commentRace(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        progressDialog.dismiss();
                        if (res.errcode == 0) {
                            CommonUtil.showToast("评论成功");
                            eventBus.post(new CommentEvent());
                            finish();
                        } else {
                            CommonUtil.showToast(res.error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });
    }

    private void addImageView(String path) {
        final ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("file:///" + path, iv);
        int p = (int) CommonUtil.dp2px(5);
        // Each thumbnail is 100 by 70 dp with a 5 dp margin on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) CommonUtil.dp2px(100), (int) CommonUtil.dp2px(70));
        lp.setMargins(p, p, p, p);
        llImg.addView(iv, llImg.getChildCount() - 1, lp);
        // Seven children means six thumbnails plus the trailing child, so at six photos the add
        // button is hidden.
        if (llImg.getChildCount() == 7) {
            tvAddImg.setVisibility(View.GONE);
        }
        // The new thumbnail sits at childCount - 2, which is its index in imgs. For example, for
        // the first photo childCount goes from 1 to 2, so i = 0.
        final int i = llImg.getChildCount() - 2;
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(v.getContext(), PreviewActivity.class);
                it.putExtra("delete", true);
                it.putExtra("imgs", (Serializable) imgs);
                it.putExtra("index", i);
                startActivityForResult(it, 0);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only paths and grade are saved; the thumbnails are rebuilt from them in
        // onRestoreInstanceState.
        outState.putStringArrayList("imgs", (ArrayList<String>) imgs);
        outState.putInt("gsGrade", gsGrade.getGrade());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gsGrade.setCommentGrade(savedInstanceState.getInt("gsGrade"));
        imgs = savedInstanceState.getStringArrayList("imgs");
        // addImageView inserts each view before the trailing child, so the thumbnails come back in
        // list order.
        for (String url : imgs) {
            addImageView(url);
        }
    }
}
