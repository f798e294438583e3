/*
 * Collects a race from a form and posts it. onCreate fills the type spinner and the tag checkboxes
 * from the presets and starts an empty draft. The city picker, the date pickers and each finished
 * upload write into the draft as soon as a value is chosen. The typed fields, the tags and the
 * block list are copied into the draft only by readViews, when publish is tapped. publishClick
 * then checks the fields in a fixed order, builds the html detail and calls createRace; on success
 * it reloads the race cache and closes the screen.
 */
package com.drarivel.pomegranate.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.PublishAdapter;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.entity.PublishDraft;
import com.drarivel.pomegranate.entity.PublishItem;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ImageUtil;
import com.drarivel.pomegranate.widget.CityPickerPopup;
import com.drarivel.pomegranate.widget.FlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发布赛事. The race being written is a PublishDraft: type (index into the presets' race types),
 * title, poster, address, city, start and end dates, tags, and the detail as text and image blocks
 * (PublishAdapter; a long press drags a block, a tap on an image block removes it). Images are
 * uploaded with upload_pic as soon as they are picked. The draft lives as long as the screen and
 * is sent with createRace.
 */
public class PublishMatchActivity extends BaseActivity {
    /**
     * The request code is carried from pickImage through onActivityResult into the upload
     * callback, which uses it to choose between setting the poster and adding a new image block.
     */
    private static final int REQUEST_POSTER = 1;
    private static final int REQUEST_IMG = 2;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.spType)
    Spinner spType;
    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.ivPoster)
    ImageView ivPoster;
    @BindView(R.id.etAddr)
    EditText etAddr;
    @BindView(R.id.tvCity)
    TextView tvCity;
    @BindView(R.id.tvDateStart)
    TextView tvDateStart;
    @BindView(R.id.tvDateEnd)
    TextView tvDateEnd;
    @BindView(R.id.flTags)
    FlowLayout flTags;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The only object publishClick reads from, so every picker and every upload must write its
     * result here.
     */
    private PublishDraft draft;
    private PublishAdapter adapter;
    /**
     * The same list backs the spinner, so a spinner position is an index into this list when
     * publishing.
     */
    private List<String> types;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_match);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lists start empty rather than null, because readViews calls tags.clear() and
        // buildDetail iterates data; either call would throw on null.
        draft = new PublishDraft();
        draft.data = new ArrayList<>();
        draft.tags = new ArrayList<>();

        // 赛事类型
        types = AppConfig.getSetting().preset.race_type;
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(typeAdapter);

        // 标签: the presets' tags
        for (String tag : AppConfig.getSetting().preset.tags) {
            // The checkboxes get no ids; readViews walks flTags by child index, casts each child
            // to CheckBox and sends its text, so flTags must hold only these boxes.
            CheckBox cb = new CheckBox(this);
            cb.setText(tag);
            flTags.addView(cb);
        }

        // 详情: text and image blocks, reordered by dragging
        adapter = new PublishAdapter(draft.data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // The callback moves items within the adapter's data list, so a drag changes the order
        // that buildDetail later writes out.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, final int position) {
                // Taps on text blocks fall through here and do nothing.
                if (adapter.getItem(position).getItemType() != PublishItem.IMG)
                    return;
                new AlertDialog.Builder(PublishMatchActivity.this)
                        .setMessage("删除这张图片?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The data list has no headers, but adapter positions count them;
                                // with one header, data index 2 is adapter position 3, so the
                                // header count is added for the notify call.
                                adapter.getData().remove(position);
                                adapter.notifyItemRemoved(position + adapter.getHeaderLayoutCount());
                            }
                        }).show();
            }
        });
    }

    public void posterClick(View view) {
        pickImage(REQUEST_POSTER);
    }

    public void addImgClick(View view) {
        pickImage(REQUEST_IMG);
    }

    public void addTextClick(View view) {
        // Appends an empty text block at the end; if it stays empty, buildDetail drops it.
        adapter.addData(Collections.singletonList(new PublishItem(PublishItem.TEXT)));
    }

    public void cityClick(View view) {
        // The city goes straight into the draft; readViews never touches it.
        new CityPickerPopup(view, false, new CityPickerPopup.OnCitySelectListener() {
            @Override
            public void onCitySelect(String city) {
                draft.city = city;
                tvCity.setText(city);
            }
        }).showAtLocation(this);
    }

    public void dateStartClick(View view) {
        pickDate(true);
    }

    public void dateEndClick(View view) {
        pickDate(false);
    }

    /**
     * Dates are kept as the day's first millisecond in local time.
     */
    private void pickDate(final boolean start) {
        // The dialog opens on the date already picked, or on today while the value is still 0
        // (unset).
        Calendar c = Calendar.getInstance();
        long old = start ? draft.dateStart : draft.dateEnd;
        if (old > 0) {
            c.setTimeInMillis(old);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // clear() zeroes the time fields, so two picks of the same day give equal values
                // and pass the end-before-start check. The month is 0-based in both DatePicker and
                // Calendar, so it is passed through unchanged.
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(year, month, dayOfMonth);
                if (start) {
                    draft.dateStart = day.getTimeInMillis();
                    showDate(tvDateStart, draft.dateStart);
                } else {
                    draft.dateEnd = day.getTimeInMillis();
                    showDate(tvDateEnd, draft.dateEnd);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDate(TextView tv, long date) {
        // 0 means not picked and shows as empty text.
        tv.setText(date > 0 ? DateFormat.format("yyyy-MM-dd", date) : "");
    }

    private void showPoster() {
        // With no poster the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(draft.poster)) {
            ImageLoader.getInstance().displayImage(CommonUtil.dealUrl(draft.poster), ivPoster);
        }
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes stop here, before data.getData() is read.
        if (resultCode != RESULT_OK || (requestCode != REQUEST_POSTER && requestCode != REQUEST_IMG))
            return;
        // An empty path stops the flow with a toast, and nothing is uploaded.
        String path = ImageUtil.getRealPathFromUri(data.getData());
        if (TextUtils.isEmpty(path)) {
            CommonUtil.showToast("选择的文件无效");
            return;
        }
        uploadPic(path, requestCode);
    }

    /**
     * Compressed like the comment images, then uploaded; the returned url becomes the poster or a
     * new image block.
     */
    private void uploadPic(String path, final int requestCode) {
        // The argument is the tail of the path from the last '/', slash included; for example
        // "/DCIM/a.jpg" gives "/a.jpg".
        File file = AppConfig.getTempImageFile(path.substring(path.lastIndexOf("/")));
        // The compressed image is written to the temp file, and that file is the one uploaded.
        ImageUtil.inputstreamtofile(ImageUtil.compressImage(path, 300), file);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Form field "file"; the part's file name is the picked file's own name, not the temp
        // file's.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", new File(path).getName(), requestFile);
        RHttp.serve(UserService.class).uploadPic(part)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<Map>>(true, this, "正在上传...") {
                    @Override
                    public void onNext(HttpResult<Map> res) {
                        super.onNext(res);
                        // On a nonzero errcode the draft is left as it was. On success the url is
                        // read from the "url" key of the response map.
                        if (res.errcode == 0) {
                            String url = res.data.get("url").toString();
                            if (requestCode == REQUEST_POSTER) {
                                draft.poster = url;
                                showPoster();
                            } else {
                                // Each uploaded image becomes a new block at the end of the list;
                                // the user can drag it into place.
                                PublishItem item = new PublishItem(PublishItem.IMG);
                                item.img = url;
                                adapter.addData(Collections.singletonList(item));
                            }
                        }
                    }
                });
    }

    /**
     * Reads the fields that are typed in (the pickers write to the draft directly).
     */
    private void readViews() {
        // getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected, for
        // example with an empty type list; that case is stored as 0.
        draft.typeIndex = Math.max(spType.getSelectedItemPosition(), 0);
        // The text is trimmed, so a title or address of only spaces fails the empty check.
        draft.title = etTitle.getText().toString().trim();
        draft.addr = etAddr.getText().toString().trim();
        // The tags are rebuilt on every publish attempt, so boxes unchecked since the last attempt
        // drop out and nothing is added twice.
        draft.tags.clear();
        for (int i = 0; i < flTags.getChildCount(); i++) {
            CheckBox cb = (CheckBox) flTags.getChildAt(i);
            if (cb.isChecked()) {
                draft.tags.add(cb.getText().toString());
            }
        }
        // Takes the adapter's current list, so added, removed and dragged blocks are all reflected
        // in the detail.
        draft.data = adapter.getData();
    }

    /**
     * The detail as html: each text block a paragraph, each image block an img, in block order.
     * Empty text blocks are left out.
     */
    private String buildDetail() {
        // Example: the blocks [text "Hi", image "u", text "  "] give <p>Hi</p><img src="u"/>.
        StringBuilder sb = new StringBuilder();
        for (PublishItem item : draft.data) {
            if (item.getItemType() == PublishItem.TEXT) {
                // Text that is only whitespace is skipped. htmlEncode escapes markup characters,
                // so "a<b" becomes "a&lt;b" and cannot open a tag.
                if (!TextUtils.isEmpty(item.content) && item.content.trim().length() > 0) {
                    sb.append("<p>").append(TextUtils.htmlEncode(item.content)).append("</p>");
                }
            } else if (item.getItemType() == PublishItem.IMG && !TextUtils.isEmpty(item.img)) {
                sb.append("<img src=\"").append(item.img).append("\"/>");
            }
        }
        return sb.toString();
    }

    /**
     * 发布. The first missing piece stops it with its toast.
     */
    public void publishClick(View view) {
        readViews();
        // The detail is built before the checks so that its emptiness can be tested; a detail
        // holding only blank text blocks counts as empty.
        String detail = buildDetail();
        // With no types there is nothing to select, and types.get(draft.typeIndex) below could not
        // return a value.
        if (types.isEmpty()) {
            CommonUtil.showToast("请选择赛事类型");
        } else if (TextUtils.isEmpty(draft.title)) {
            CommonUtil.showToast("请输入赛事名称");
        } else if (TextUtils.isEmpty(draft.poster)) {
            CommonUtil.showToast("请上传赛事海报");
        } else if (TextUtils.isEmpty(draft.addr)) {
            CommonUtil.showToast("请输入赛事地点");
        } else if (TextUtils.isEmpty(draft.city)) {
            CommonUtil.showToast("请选择赛事城市");
        } else if (draft.dateStart == 0 || draft.dateEnd == 0) {
            CommonUtil.showToast("请选择赛事日期");
        } else if (draft.dateEnd < draft.dateStart) {
            CommonUtil.showToast("结束日期不能早于开始日期");
        } else if (detail.length() == 0) {
            CommonUtil.showToast("请填写赛事详情");
        } else {
            // The dates go out as epoch milliseconds and the tags as the list of checked labels.
            Map m = new ArrayMap();
            m.put("race_type", types.get(draft.typeIndex));
            m.put("title", draft.title);
            m.put("poster", draft.poster);
            m.put("address", draft.addr);
            m.put("city", draft.city);
            m.put("date_start", draft.dateStart);
            m.put("date_end", draft.dateEnd);
            m.put("detail", detail);
            m.put("tags", draft.tags);
            // Sent with the logged-in user's token.
            RHttp.serve(MatchService.class).createRace(AppConfig.getLoginUser().token, m)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<String>>(true, this, null) {
                        @Override
                        public void onNext(HttpResult<String> res) {
                            super.onNext(res);
                            // On failure the screen stays open with the draft intact, so the user
                            // can retry.
                            if (res.errcode == 0) {
                                CommonUtil.showToast("发布成功");
                                refreshMatchs();
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Reloads all races, so the new one is in the race list.
     */
    private void refreshMatchs() {
        Map m = new ArrayMap();
        // The "all" flag asks for every race. A nonzero errcode leaves the cached list as it was.
        m.put("all", true);
        RHttp.serve(MatchService.class).searchRace(m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Match>>>(true) {
                    @Override
                    public void onNext(HttpResult<List<Match>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            AppConfig.setMatchs(res.data);
                        }
                    }
                });
    }
}
