/*
 * Shows the logged-in user's profile and lets each field be edited in place. onCreate takes the
 * User object from AppConfig, and init copies its fields into the bound TextViews. Each field
 * handler opens a dialog or picker; on confirm it updates the TextView, sends a one-key map
 * through updateUser, and writes the value back into that User object. The avatar goes through a
 * chain of activity results: camera (request 2) or gallery (request 1), then imageCrop (request
 * 3), then getImageToView, which uploads the image and stores the returned URL. imgFile is shared
 * along that chain.
 */
package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.event.LogoutEvent;
import com.drarivel.pomegranate.event.UserUpdateEvent;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ImageUtil;
import com.drarivel.pomegranate.utils.StringUtil;
import com.drarivel.pomegranate.widget.CityPickerPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 用户资料
 */
public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvFullName)
    TextView tvFullName;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvIdcard)
    TextView tvIdcard;
    @BindView(R.id.tvGender)
    TextView tvGender;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvCity)
    TextView tvCity;
    @BindView(R.id.tvHeight)
    TextView tvHeight;
    @BindView(R.id.tvWeight)
    TextView tvWeight;
    @BindView(R.id.tvBlood)
    TextView tvBlood;
    @BindView(R.id.tvSports)
    TextView tvSports;

    /**
     * Margin in pixels, 24dp converted once in onCreate, applied to all four sides of the EditText
     * in the text-input dialogs.
     */
    private int padding;
    /**
     * Temporary image file set by avatarClick: the camera writes the photo here, and
     * getImageToView then overwrites it with the cropped bitmap before uploading it.
     */
    private File imgFile;
    /**
     * Object returned by AppConfig.getUser(); the edit handlers below change its fields directly
     * rather than calling AppConfig.setUser.
     */
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        padding = (int) CommonUtil.dp2px(24);
        // init reads every field from this object, so it must be assigned before init runs.
        user = AppConfig.getUser();
        init();
    }

    private void init() {
        ImageLoader.getInstance().displayImage(user.getAvatar(), ivAvatar);
        tvName.setText(user.nickname);
        tvFullName.setText(user.fullname);
        tvPhone.setText(user.phone);
        tvEmail.setText(user.email);
        // ID type and number are shown joined with no separator, e.g. id_type "X" and id_number
        // "123" display as X123.
        tvIdcard.setText(user.id_type + user.id_number);
        tvGender.setText(user.gender);
        // Age stays a bare number with no unit, unlike height and weight, because ageClick parses
        // this exact text back with Integer.parseInt.
        tvAge.setText(user.age + "");
        tvHeight.setText(user.height + "cm");
        tvWeight.setText(user.weight + "kg");
        tvCity.setText(user.city);
        tvBlood.setText(user.blood);
        // The sports list is shown as one space-separated string, e.g. [A, B] becomes "A B".
        tvSports.setText(StringUtil.join(user.sports, " "));
    }

    /**
     * Asks for confirmation. On confirm it clears both the login record and the user profile in
     * AppConfig, posts LogoutEvent and closes this screen; cancel does nothing.
     */
    public void logoutClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle("退出登录")
                .setMessage("你确定要退出登录吗?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppConfig.setLoginUser(null);
                        AppConfig.setUser(null);
                        eventBus.post(new LogoutEvent());
                        finish();
                    }
                })
                .show();
    }

    /**
     * Offers the camera on the negative button and the gallery on the positive one; both continue
     * in onActivityResult with request codes 2 and 1.
     */
    public void avatarClick(View view) {
        // Created before either choice so that request 2 in onActivityResult and getImageToView
        // reach the same file.
        imgFile = new File(getExternalCacheDir(), "temp.jpg");
        new AlertDialog.Builder(this)
                .setTitle("修改头像")
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera output file is on external storage, so capture starts only
                        // when storage is mounted; otherwise a toast is shown and nothing starts.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file is exposed through the app's FileProvider under the
                            // authority packageName + ".fileprovider", and the camera writes the
                            // full image there instead of into the result intent.
                            it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(UserInfoActivity.this, getPackageName() + ".fileprovider", imgFile));
                            startActivityForResult(it, 2);
                        } else {
                            Toast.makeText(UserInfoActivity.this, "请插入存储卡!", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setPositiveButton("从图库选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picks from the shared images collection; the chosen item's URI arrives
                        // as data.getData() for request 1.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }
                })
                .show();

    }

    /**
     * 图片裁剪
     */
    public void imageCrop(Uri uri) {
        // Hands the picked or captured image to an external crop activity, whose answer comes back
        // as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read a FileProvider URI, such as the camera file from request 2.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        //裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        // return-data makes the crop app put the bitmap itself into the result extras under
        // "data", which getImageToView reads; no output file is requested.
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 获取裁剪的图片并且显示
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // If the crop result carries no extras, nothing is shown or uploaded.
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            ivAvatar.setImageBitmap(photo);
            // The avatar view already shows the new bitmap before the server answers. Writing it
            // into imgFile makes the upload below send exactly the cropped image.
            ImageUtil.saveBitmapFile(photo, imgFile);

            //创建RequestBody请求数据体, 其中MediaType.parse("multipart/form-data")指定数据体的内容类型
             RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
            // The multipart field is named "file" and carries the name of imgFile, temp.jpg.
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
            RHttp.serve(UserService.class)
                    .uploadPic(file)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<Map>>() {
                        @Override
                        public void onNext(HttpResult<Map> res) {
                            super.onNext(res);
                            // Only on errcode 0 is the returned url stored in user.avator, sent
                            // again as the "avator" field through updateUser, and UserUpdateEvent
                            // posted. For example, data {url: U} leads to updateUser({avator: U}).
                            // Any other errcode leaves the new image on screen but changes nothing
                            // else.
                            if (res.errcode == 0) {
                                user.avator = res.data.get("url").toString();
                                Map m = new ArrayMap();
                                m.put("avator", res.data.get("url").toString());
                                updateUser(m);
                                eventBus.post(new UserUpdateEvent());
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick, capture or crop is ignored, leaving the avatar as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A null result intent from the gallery is skipped.
                    if (data != null) {
                        imageCrop(data.getData());
                    }
                    break;
                case 2:
                    // With EXTRA_OUTPUT set, the photo is in imgFile, so its URI is rebuilt from
                    // that file rather than read from data.
                    imageCrop(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imgFile));
                    break;
                case 3:
                    getImageToView(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a partial map with the login token, so a logged-in user is required. Callers pass one
     * field at a time, e.g. {"height": 175}. The request is asynchronous and observed on the main
     * thread. Callers change the label and the User object before the answer arrives, and a
     * non-zero errcode only shows a toast without undoing those changes.
     */
    public void updateUser(Map m) {
        RHttp.serve(UserService.class)
                .updateUser(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode != 0) {
                            CommonUtil.showToast("用户信息更新失败");
                        }
                    }
                });
    }

    /**
     * Text edits in fullNameClick, emailClick and bloodClick follow the same pattern: prefill the
     * current text, then on confirm update the label, the server and the User object. Of the field
     * edits, only this one and the avatar upload post UserUpdateEvent.
     */
    public void nameClick(View view) {
        final EditText et = new EditText(this);
        et.setText(tvName.getText());
        new AlertDialog.Builder(this)
                .setMessage("请输入用户名:")
                .setView(et, padding, padding, padding, padding)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent exactly as entered; an empty string is accepted too.
                        String str = et.getText().toString();
                        tvName.setText(str);
                        Map m = new ArrayMap();
                        m.put("nickname", str);
                        updateUser(m);
                        user.nickname = str;
                        eventBus.post(new UserUpdateEvent());
                    }
                })
                .show();
    }

    public void fullNameClick(View view) {
        final EditText et = new EditText(this);
        et.setText(tvFullName.getText());
        new AlertDialog.Builder(this)
                .setMessage("请输入姓名:")
                .setView(et, padding, padding, padding, padding)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = et.getText().toString();
                        tvFullName.setText(str);
                        Map m = new ArrayMap();
                        m.put("fullname", str);
                        updateUser(m);
                        user.fullname = str;
                    }
                })
                .show();
    }

    public void genderClick(final View view) {
        // Index of the current gender in the choice list: 0 when the label is 男, and 1 for any
        // other text, including an empty label.
        final int select = tvGender.getText().toString().equals("男") ? 0 : 1;
        new AlertDialog.Builder(this)
            .setSingleChoiceItems(new String[] {"男", "女"}, select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Tapping the item that was already selected only closes the dialog, so no
                    // request is sent for an unchanged value.
                    if (select == which) {
                        return;
                    }
                    String gender = which == 0 ? "男" : "女";
                    tvGender.setText(gender);
                    Map m = new ArrayMap();
                    m.put("gender", gender);
                    updateUser(m);
                    user.gender = gender;
                }
            })
            .show();
    }

    public void ageClick(View view) {
        final NumberPicker np = new NumberPicker(this);
        np.setMaxValue(120);
        np.setMinValue(1);
        // Reads the label written by init or by this dialog, which holds only digits, e.g. "30".
        // The picker range is 1 to 120.
        np.setValue(Integer.parseInt(tvAge.getText().toString()));
        new AlertDialog.Builder(this)
                .setMessage("请选择年龄:")
                .setView(np)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvAge.setText(""+np.getValue());
                        Map m = new ArrayMap();
                        m.put("age", np.getValue());
                        updateUser(m);
                        user.age= np.getValue();
                    }
                })
                .show();
    }

    public void heightClick(View view) {
        final NumberPicker np = new NumberPicker(this);
        np.setMaxValue(300);
        np.setMinValue(1);
        // Starts from user.height rather than the label, because the label carries the cm suffix;
        // the range is 1 to 300.
        np.setValue(user.height);
        new AlertDialog.Builder(this)
                .setMessage("请选择身高:")
                .setView(np)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvHeight.setText(np.getValue() + "cm");
                        Map m = new ArrayMap();
                        m.put("height", np.getValue());
                        updateUser(m);
                        user.height = np.getValue();
                    }
                })
                .show();
    }

    public void weightClick(View view) {
        final NumberPicker np = new NumberPicker(this);
        np.setMaxValue(300);
        np.setMinValue(1);
        // Starts from user.weight because the label ends in kg; the range is 1 to 300.
        np.setValue(user.weight);
        new AlertDialog.Builder(this)
                .setMessage("请选择体重:")
                .setView(np)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvWeight.setText(np.getValue() + "kg");
                        Map m = new ArrayMap();
                        m.put("weight", np.getValue());
                        updateUser(m);
                        user.weight = np.getValue();
                    }
                })
                .show();
    }

    public void addTagClick(View view) {

    }

    public void phoneClick(View view) {

    }

    public void emailClick(View view) {
        final EditText et = new EditText(this);
        et.setText(tvEmail.getText());
        new AlertDialog.Builder(this)
                .setMessage("请输入email:")
                .setView(et, padding, padding, padding, padding)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = et.getText().toString();
                        tvEmail.setText(str);
                        Map m = new ArrayMap();
                        m.put("email", str);
                        updateUser(m);
                        user.email = str;
                    }
                })
                .show();
    }

    public void idcardClick(View view) {

    }

    public void sportsClick(View view) {
        // The options are the keys of the map from AppConfig.getSports(), in that map's iteration
        // order.
        final String[] sports = AppConfig.getSports().keySet().toArray(new String[0]);
        // Pre-checks each option the user already has. The listener below only edits this array,
        // so cancelling leaves user.sports unchanged.
        final boolean[] check = new boolean[sports.length];
        for (int i = 0;i < sports.length;i++) {
            String t = sports[i];
            if (user.sports.contains(t)) check[i] = true;
        }
        new AlertDialog.Builder(this)
                .setTitle("选择运动爱好")
                .setMultiChoiceItems(sports,
                        check, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                check[which] = isChecked;
                            }
                        })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, user.sports is rebuilt from the checked options in option
                        // order; e.g. options [A, B, C] with B and C checked give [B, C]. The same
                        // list object is then sent as "sports" and joined with spaces for the
                        // label.
                        user.sports.clear();
                        for (int i = 0;i < check.length;i++) {
                            if (check[i]) {
                                user.sports.add(sports[i]);
                            }
                        }
                        Map m = new ArrayMap();
                        m.put("sports", user.sports);
                        updateUser(m);
                        tvSports.setText(StringUtil.join(user.sports, " "));
                    }
                })
                .show();

    }

    public void cityClick(View view) {
        // The popup starts at the current city label. The chosen city updates the label, the User
        // object and the server.
        new CityPickerPopup(view, false, new CityPickerPopup.OnCitySelectListener() {
            @Override
            public void onCitySelect(String city) {
                tvCity.setText(city);
                user.city = city;
                Map m = new ArrayMap();
                m.put("city", city);
                updateUser(m);
            }
        })
                .setDefault(tvCity.getText().toString())
                .showAtLocation(this);
    }

    public void bloodClick(View view) {
        // Blood type is free text, and no format is checked before it is stored and sent.
        final EditText et = new EditText(this);
        et.setText(tvBlood.getText());
        new AlertDialog.Builder(this)
                .setMessage("请输入血型:")
                .setView(et, padding, padding, padding, padding)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = et.getText().toString();
                        tvBlood.setText(str);
                        Map m = new ArrayMap();
                        m.put("blood", str);
                        updateUser(m);
                        user.blood = str;
                    }
                })
                .show();
    }



}
