/*
 * Builds a race sign-up form at run time from the field definitions in ApplyActivity.apply, checks
 * it, and submits it. onActivityCreated adds a label and an input view to llField for each field
 * name, and tags each input with a string that nextClick and onActivityResult later use with
 * findViewWithTag to find it. The shared map collects every value sent to the server: nextClick
 * reads most values from the views just before submit, while uploadPic fills image URLs whenever
 * an upload succeeds. On a successful submit the fragment swaps itself for ApplyPayFragment,
 * passing along the returned order. Only map survives recreation, through onSaveInstanceState.
 */
package com.drarivel.pomegranate.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.ApplyActivity;
import com.drarivel.pomegranate.activity.WebActivity;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Order;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The form views exist only after onActivityCreated, so the click and result handlers below depend
 * on it having run first.
 */
public class ApplyInfoFragment extends BaseFragment {

    /**
     * Agreement checkbox; nextClick refuses to submit while it is unchecked.
     */
    @BindView(R.id.cbMianze)
    CheckBox cbMianze;

    /**
     * Request body for the apply call, keyed by field name plus "race"; it is raw and can hold
     * Strings, Integers, a Long birthday or two-slot Object[] image arrays.
     */
    private Map map = new HashMap();
    /**
     * Sign-up configuration read from ApplyActivity.apply; the code reads its "field", "group" and
     * "agreement" entries.
     */
    private Map apply;
    private User user;
    /**
     * Birth date in epoch milliseconds; 0 means no date has been set, and nextClick sends it as
     * null.
     */
    private long birthday;
    /**
     * Local file paths of the last image picked for request codes 1 to 5, in that order.
     */
    private String path1, path2, path3, path4, path5;
    /**
     * Container that receives every generated label and input; all tag lookups search inside it.
     */
    @BindView(R.id.llField)
    LinearLayout llField;

    @Override
    public int getLayout() {
        return R.layout.fragment_apply_info;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored map keeps values already uploaded, such as image URLs, that the rebuilt views
        // cannot supply again.
        if (savedInstanceState != null) {
            map = (Map) savedInstanceState.getSerializable("map");
            if (map == null) map = new HashMap();
        }

        String id = getActivity().getIntent().getStringExtra("raceId");
        // Put on every call, so the race id from the launching intent always replaces any restored
        // value.
        map.put("race", id);

        apply = ApplyActivity.apply;
        user = AppConfig.getUser();

        // The iteration order of this map sets both the on-screen order and the order nextClick
        // checks fields in.
        Map<String, Map> field = (Map) apply.get("field");
        for (String name : field.keySet()) {
            Map<String, Object> f = field.get(name);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, (int) CommonUtil.dp2px(10), 0, 0);

            TextView tv = new TextView(getContext());
            tv.setText(f.get("title").toString());
            // The unboxing cast requires every field definition to carry a Boolean "required"
            // entry.
            if ((Boolean) f.get("required")) {
                tv.append(Html.fromHtml("<font color='red'>*</font>"));
            }
            tv.setTextSize(16);
            llField.addView(tv, lp);

            if (name.equals("group")) {
                Map<String, Object> group = (Map) apply.get("group");
                Spinner spinner = (Spinner) inflater.inflate(R.layout.item_spinner_holo, null);
                List<String> list = new ArrayList<>();
                for (Map.Entry<String, Object> m : group.entrySet()) {
                    // Each label is the group key followed by its fee divided by 100 and formatted
                    // as currency, so a fee of 5000 shows as the locale's currency form of 50.
                    // Options follow the map's entry order, which nextClick relies on to map a
                    // position back to a key.
                    list.add(m.getKey() + "\t\t" + NumberFormat.getCurrencyInstance().format(((double) ((Map) m.getValue()).get("fee")) / 100));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list.toArray(new String[0]));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setTag(name);
                llField.addView(spinner, lp);
            } else if (name.equals("gender")) {
                Spinner spinner = (Spinner) inflater.inflate(R.layout.item_spinner_holo, null);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{"男", "女"});
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setTag(name);
                llField.addView(spinner, lp);
                // Any stored gender other than the first option selects the second one.
                spinner.setSelection(user.gender.equals("男") ? 0 : 1);//注意：在添加adapter之后调用
            } else if (name.equals("weight")) {
                final EditText et = new EditText(getContext());
                et.setBackgroundResource(R.drawable.se_edit_border);
                et.setSingleLine();
                // Not focusable, so the keyboard never opens and the text can only change through
                // the picker, which keeps the "<number>kg" form that the parsing relies on.
                et.setFocusable(false);
                et.setText(user.weight + "kg");
                et.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final NumberPicker np = new NumberPicker(getContext());
                        np.setMaxValue(300);
                        np.setMinValue(1);
                        // Drops the two-character unit before parsing: "70kg" gives 70. The picker
                        // only allows 1 to 300.
                        np.setValue(Integer.parseInt(et.getText().subSequence(0, et.getText().length() - 2).toString()));
                        new AlertDialog.Builder(getContext()).setMessage("请选择体重:").setView(np).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                et.setText(np.getValue() + "kg");
                            }
                        }).show();
                    }
                });
                et.setTag(name);
                llField.addView(et, lp);
            } else if (name.equals("height")) {
                final EditText et = new EditText(getContext());
                et.setBackgroundResource(R.drawable.se_edit_border);
                et.setSingleLine();
                et.setFocusable(false);
                // "cm" is also two characters, so the same strip-two-chars parsing used for weight
                // works here and in nextClick.
                et.setText(user.height + "cm");
                et.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final NumberPicker np = new NumberPicker(getContext());
                        np.setMaxValue(300);
                        np.setMinValue(1);
                        np.setValue(Integer.parseInt(et.getText().subSequence(0, et.getText().length() - 2).toString()));
                        new AlertDialog.Builder(getContext()).setMessage("请选择身高:").setView(np).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                et.setText(np.getValue() + "cm");
                            }
                        }).show();
                    }
                });
                et.setTag(name);
                llField.addView(et, lp);
            } else if (name.equals("id_type")) {
                Spinner spinner = (Spinner) inflater.inflate(R.layout.item_spinner_holo, null);
                // The options come from the app settings preset, and the stored id_type is matched
                // against that same list.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, AppConfig.getSetting().preset.id_type);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setTag(name);
                llField.addView(spinner, lp);

                spinner.setSelection(AppConfig.getSetting().preset.id_type.indexOf(user.id_type));//注意：在添加adapter之后调用
            } else if (name.equals("id_img")) {
                Button b = new Button(getContext());
                b.setText("选择图片");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 1 routes the picked image to the id_img case in
                        // onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                });
                // A different tag from the field name, so findViewWithTag("id_img") in nextClick
                // finds the ImageView rather than this button, and the ImageView matches none of
                // the read branches.
                b.setTag("id_img_btn");
                llField.addView(b, lp);

                ImageView iv = new ImageView(getContext());
                iv.setAdjustViewBounds(true);
                iv.setMaxHeight((int) CommonUtil.dp2px(200));
                iv.setTag("id_img");
                llField.addView(iv, lp);

                // Prefilled with the stored URL, so a required id_img passes without picking a new
                // image. A later pick replaces it once the upload returns.
                // A restored map already holds it (maybe an upload): keep that.
                if (!map.containsKey(name))
                    map.put(name, user.id_img);
                ImageLoader.getInstance().displayImage(CommonUtil.dealUrl((String) map.get(name)), iv);
            } else if (name.equals("birthday")) {
                final EditText et = new EditText(getContext());
                et.setBackgroundResource(R.drawable.se_edit_border);
                et.setSingleLine();
                et.setFocusable(false);
                et.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar c = Calendar.getInstance();
                        // With birthday still 0 the dialog opens at the epoch date; after that it
                        // opens at the last chosen or derived date.
                        c.setTimeInMillis(birthday);
                        DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                // DatePicker months are zero-based just like Calendar months, so
                                // they pass through unchanged; the time of day stays at the
                                // current time.
                                c.set(year, month, dayOfMonth);
                                birthday = c.getTimeInMillis();
                                et.setText(DateFormat.format("yyyy年MM月dd日", birthday));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        dpd.show();
                    }
                });
                et.setTag(name);
                llField.addView(et, lp);

                // Shows whatever birthday holds now, which may already be a date derived from an
                // id_number field handled earlier in the loop.
                et.setText(DateFormat.format("yyyy年MM月dd日", birthday));
            } else if (name.equals("achievement_certif")) {
                Button b = new Button(getContext());
                b.setText("选择图片1");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request codes 2 and 3 are the first and second achievement images;
                        // uploadPic stores them in slots 0 and 1.
                        startActivityForResult(intent, 2);
                    }
                });
                // String concatenation gives "achievement_certif1"; no view is tagged with the
                // bare field name, so nextClick reads nothing for this field and its value comes
                // only from uploadPic.
                b.setTag(name + 1);
                llField.addView(b, lp);
                Button b1 = new Button(getContext());
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 3);
                    }
                });
                // Views are added in the order button 1, image 1, button 2, image 2, even though
                // b1 is created first.
                ImageView iv = new ImageView(getContext());
                iv.setAdjustViewBounds(true);
                iv.setMaxHeight((int) CommonUtil.dp2px(200));
                iv.setTag("achievement_certif_img1");
                llField.addView(iv, lp);
                b1.setText("选择图片2");
                b1.setTag(name + 2);
                llField.addView(b1, lp);
                ImageView iv2 = new ImageView(getContext());
                iv2.setAdjustViewBounds(true);
                iv2.setMaxHeight((int) CommonUtil.dp2px(200));
                iv2.setTag("achievement_certif_img2");
                llField.addView(iv2, lp);
            } else if (name.equals("health_certif")) {
                Button b = new Button(getContext());
                b.setText("选择图片1");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request codes 4 and 5 are the first and second health images, stored in
                        // slots 0 and 1 just as the achievement images are.
                        startActivityForResult(intent, 4);
                    }
                });
                // Tags "health_certif1" and "health_certif2" are what onActivityResult looks up to
                // relabel the buttons.
                b.setTag(name + 1);
                llField.addView(b, lp);
                Button b1 = new Button(getContext());
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 5);
                    }
                });
                ImageView iv = new ImageView(getContext());
                iv.setAdjustViewBounds(true);
                iv.setMaxHeight((int) CommonUtil.dp2px(200));
                iv.setTag("health_certif_img1");
                llField.addView(iv, lp);
                b1.setText("选择图片2");
                b1.setTag(name + 2);
                llField.addView(b1, lp);
                ImageView iv2 = new ImageView(getContext());
                iv2.setAdjustViewBounds(true);
                iv2.setMaxHeight((int) CommonUtil.dp2px(200));
                iv2.setTag("health_certif_img2");
                llField.addView(iv2, lp);
            } else if (name.equals("tshirt")) {
                Spinner spinner = (Spinner) inflater.inflate(R.layout.item_spinner_holo, null);
                // No preselection, so the first size is chosen until the user changes it.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{"XS", "S", "M", "L", "XL", "XXL", "XXXL"});
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setTag(name);
                llField.addView(spinner, lp);
            } else if (name.equals("blood")) {
                Spinner spinner = (Spinner) inflater.inflate(R.layout.item_spinner_holo, null);
                String[] bloods = {"A", "B", "AB", "O", "其他"};
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, bloods);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setTag(name);
                llField.addView(spinner, lp);

                // bloods is not sorted, so a linear search is needed
                spinner.setSelection(Arrays.asList(bloods).indexOf(user.blood));
            } else {
                // Every other field name gets a plain text input whose typed text nextClick reads
                // straight into map.
                EditText et = new EditText(getContext());
                if (name.equals("id_number")) {
                    // The watcher is attached before the prefill below, so a stored 18-character
                    // ID number fills in the birthday as soon as it is set.
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // an 18-digit ID number carries the birth date at positions 6-13
                            if (s.length() == 18 && TextUtils.isDigitsOnly(s.subSequence(6, 14))) {
                                // For positions 6 to 13 reading "19900115" this gives year 1990,
                                // month 0 (January after the minus one) and day 15.
                                int year = Integer.parseInt(s.subSequence(6, 10).toString());
                                int month = Integer.parseInt(s.subSequence(10, 12).toString()) - 1;
                                int day = Integer.parseInt(s.subSequence(12, 14).toString());
                                Calendar c = Calendar.getInstance();
                                c.set(year, month, day);
                                ApplyInfoFragment.this.birthday = c.getTimeInMillis();

                                View v = llField.findViewWithTag("birthday");
                                // The birthday view is missing if that field is not configured or
                                // has not been built yet; in that case only the birthday field is
                                // updated.
                                if (v != null) {
                                    EditText et = (EditText) v;
                                    et.setText(DateFormat.format("yyyy年MM月dd日", birthday));
                                }
                            }
                        }
                    });
                }
                et.setBackgroundResource(R.drawable.se_edit_border);
                et.setSingleLine();
                et.setTag(name);
                llField.addView(et, lp);
                try {
                    // Prefills from the User value returned for the same field name; any exception
                    // is printed and the input stays empty.
                    Object obj = CommonUtil.reflectFieldValue(user, name);
                    if (obj != null) {
                        et.setText(obj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.cbMianze)
    public void mianzeClick() {
        // Opens the agreement HTML from the apply configuration; a click on a CheckBox also
        // toggles its checked state.
        Intent it = new Intent(getContext(), WebActivity.class);
        it.putExtra("title", "免责申明");
        it.putExtra("html", (Serializable) apply.get("agreement"));
        startActivity(it);
    }

    @OnClick(R.id.tvNext)
    public void nextClick(View view) {
        Map<String, Map> field = (Map) apply.get("field");
        for (String name : field.keySet()) {
            View v = llField.findViewWithTag(name);
            if (name.equals("group")) {
                // The key order here matches the spinner's entry order, so the selected position
                // picks the group key itself rather than the displayed label with its fee.
                Object[] groups = ((Map) apply.get("group")).keySet().toArray(new String[0]);
                map.put(name, groups[((Spinner) v).getSelectedItemPosition()]);
            } else if (name.equals("gender") || name.equals("id_type") || name.equals("tshirt") || name.equals("blood")) {
                map.put(name, ((Spinner) v).getSelectedItem());
            } else if (name.equals("weight") || name.equals("height")) {
                String s = ((TextView) v).getText().toString();
                // Converts "70kg" or "175cm" back to 70 or 175 and stores it as an Integer.
                map.put(name, Integer.parseInt(s.substring(0, s.length() - 2)));
            } else if (name.equals("birthday")) {
                map.put(name, birthday == 0 ? null : birthday);
            } else if (v instanceof EditText) {
                String value = ((EditText) v).getText().toString();
                map.put(name, value);
            }

            // Stops at the first required field whose value is null or whose text is empty, and
            // shows its title. For the two-image fields the stored value is an Object[], so this
            // check passes once either of the two uploads has succeeded.
            if ((Boolean) field.get(name).get("required") && (map.get(name) == null || TextUtils.isEmpty(map.get(name).toString()))) {
                CommonUtil.showToast(field.get(name).get("title") + " 为必填项");
                return;
            }
        }

        // The agreement is checked only after every required field passes.
        if (!cbMianze.isChecked()) {
            CommonUtil.showToast("请同意免责声明");
            return;
        }

        RHttp.serve(UserService.class).apply(AppConfig.getLoginUser().token, map).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<HttpResult<Order>>(true, getContext(), null) {
            @Override
            public void onNext(HttpResult<Order> res) {
                super.onNext(res);
                // isAdded guards against the response arriving after the fragment has been
                // detached, when getFragmentManager and getActivity would not be usable.
                if (res.errcode == 0 && isAdded()) {
                    ApplyPayFragment payFragment = new ApplyPayFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("order", res.data);
                    payFragment.setArguments(b);
                    // commitAllowingStateLoss lets the swap go through even if the activity has
                    // already saved its state while the request was in flight.
                    getFragmentManager().beginTransaction().replace(R.id.flContent, payFragment).commitAllowingStateLoss();
                    ((ApplyActivity) getActivity()).tvTitle.setText("报名支付");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the button, the preview and map unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The preview is set from the content URI, but the upload needs a file path,
                    // which is why it is resolved here.
                    path1 = ImageUtil.getRealPathFromUri(data.getData());
                    Button btn = (Button) llField.findViewWithTag("id_img_btn");
                    btn.setText("选择图片(" + new File(path1).getName() + ")");

                    ImageView iv = (ImageView) llField.findViewWithTag("id_img");
                    iv.setImageURI(data.getData());

                    // An index of -1 marks id_img as a single-value field, so its URL replaces the
                    // prefilled one.
                    uploadPic(path1, "id_img", -1);
                    break;
                }
                case 2:
                    path2 = ImageUtil.getRealPathFromUri(data.getData());
                    Button btn2 = (Button) llField.findViewWithTag("achievement_certif1");
                    btn2.setText("选择图片1(" + new File(path2).getName() + ")");

                    // map changes only when the upload succeeds, so the preview can show an image
                    // whose URL never reaches the request.
                    uploadPic(path2, "achievement_certif", 0);

                    ImageView iv2 = (ImageView) llField.findViewWithTag("achievement_certif_img1");
                    iv2.setImageURI(data.getData());
                    break;
                case 3:
                    path3 = ImageUtil.getRealPathFromUri(data.getData());
                    Button btn3 = (Button) llField.findViewWithTag("achievement_certif2");
                    btn3.setText("选择图片2(" + new File(path3).getName() + ")");

                    uploadPic(path3, "achievement_certif", 1);

                    ImageView iv3 = (ImageView) llField.findViewWithTag("achievement_certif_img2");
                    iv3.setImageURI(data.getData());
                    break;
                case 4:
                    path4 = ImageUtil.getRealPathFromUri(data.getData());
                    Button btn4 = (Button) llField.findViewWithTag("health_certif1");
                    btn4.setText("选择图片1(" + new File(path4).getName() + ")");

                    uploadPic(path4, "health_certif", 0);

                    ImageView iv4 = (ImageView) llField.findViewWithTag("health_certif_img1");
                    iv4.setImageURI(data.getData());
                    break;
                case 5:
                    path5 = ImageUtil.getRealPathFromUri(data.getData());
                    Button btn5 = (Button) llField.findViewWithTag("health_certif2");
                    btn5.setText("选择图片2(" + new File(path5).getName() + ")");

                    uploadPic(path5, "health_certif", 1);

                    ImageView iv5 = (ImageView) llField.findViewWithTag("health_certif_img2");
                    iv5.setImageURI(data.getData());
                    break;
            }
        }
    }

    /**
     * Uploads one local file as the multipart part "file" and, on errcode 0, writes the returned
     * "url" into map under field. Failed uploads leave map as it was, so a required field can
     * still block nextClick.
     */
    public void uploadPic(String path, final String field, final int index) {
        File imgFile = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
        RHttp.serve(UserService.class).uploadPic(file).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<HttpResult<Map>>(getContext(), null) {
            @Override
            public void onNext(HttpResult<Map> res) {
                super.onNext(res);
                if (res.errcode == 0) {
                    // index > -1: the field holds two images, stored as an array
                    if (index > -1) {
                        // The array is created by the first upload for the field, so picking image
                        // 2 first gives [null, url2], and a later image 1 fills slot 0.
                        if (map.containsKey(field)) {
                            ((Object[]) map.get(field))[index] = res.data.get("url");
                        } else {
                            Object[] objs = new Object[2];
                            objs[index] = res.data.get("url");
                            map.put(field, objs);
                        }
                    } else {
                        map.put(field, res.data.get("url"));
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only map is saved; birthday and the path fields return to their defaults on recreation,
        // and the views are rebuilt from the user data.
        outState.putSerializable("map", (Serializable) map);
    }
}
