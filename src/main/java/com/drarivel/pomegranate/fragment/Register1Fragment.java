/*
 * First registration step: the user picks gender, age, height, weight and city, and nextStepClick
 * sends them to the server and moves on to Register2Fragment. Age, height and weight are edited
 * through NumberPicker dialogs that write the chosen number back into their TextViews. Those texts
 * are parsed again on submit, so the TextViews are the only store of these values.
 */
package com.drarivel.pomegranate.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.widget.CityPickerPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

import org.json.JSONObject;

public class Register1Fragment extends BaseFragment {

    @BindView(R.id.tvAge)
    TextView     tvAge;
    @BindView(R.id.tvHeight)
    TextView     tvHeight;
    @BindView(R.id.tvWeight)
    TextView     tvWeight;
    @BindView(R.id.sGender)
    SwitchCompat sGender;
    @BindView(R.id.tvCity)
    TextView     tvCity;
    @BindView(R.id.tvWoman)
    TextView     tvWoman;
    @BindView(R.id.tvMan)
    TextView     tvMan;
    private JSONObject cities;

    @Override
    public int getLayout() {
        return R.layout.fragment_register1;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cities = AppConfig.getSetting().getCity();
        // tvWoman starts selected; the switch listener then keeps exactly one of tvMan and tvWoman
        // selected, with checked meaning man.
        tvWoman.setSelected(true);
        sGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvMan.setSelected(isChecked);
                tvWoman.setSelected(!isChecked);
            }
        });
    }

    @OnClick(R.id.tvCity)
    public void cityClick(View v) {
        // The chosen city string goes straight into tvCity, which nextStepClick sends as is.
        new CityPickerPopup(v, false, new CityPickerPopup.OnCitySelectListener() {
            @Override
            public void onCitySelect(String city) {
                tvCity.setText(city);
            }
        }).showAtLocation(getActivity());
    }

    @OnClick(R.id.btnNext)
    public void nextStepClick(View v) {
        // Each of the three texts must hold an integer, or parseInt throws before any request is
        // sent; a tvAge of "25" goes out as 25.
        Map m = new ArrayMap();
        m.put("gender", sGender.isChecked() ? "男" : "女");
        m.put("age", Integer.parseInt(tvAge.getText().toString()));
        m.put("height", Integer.parseInt(tvHeight.getText().toString()));
        m.put("weight", Integer.parseInt(tvWeight.getText().toString()));
        m.put("city", tvCity.getText().toString());
        // Uses the logged-in user's token; only errcode 0 advances to the next step.
        RHttp.serve(UserService.class).updateUser(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>(true) {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            // Adding the transaction to the back stack lets Back return to this
                            // step.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.flContent, new Register2Fragment())
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                });
    }

    @OnClick(R.id.tvAge)
    public void ageClick() {
        // The range 1–120 is set before setValue, so the age read from tvAge is applied against
        // that range; tvAge must already hold an integer.
        NumberPicker np = new NumberPicker(getContext());
        np.setMaxValue(120);
        np.setMinValue(1);
        np.setValue(Integer.parseInt(tvAge.getText().toString()));
        new AlertDialog.Builder(getContext())
                .setMessage("请选择年龄:")
                .setView(np)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen value becomes tvAge's text, which the next opening reads back
                        // as its start value.
                        tvAge.setText(np.getValue() + "");
                    }
                }).show();
    }

    @OnClick(R.id.tvHeight)
    public void heightClick() {
        // Same pattern as ageClick, with a range of 1–300 for height.
        NumberPicker np = new NumberPicker(getContext());
        np.setMaxValue(300);
        np.setMinValue(1);
        np.setValue(Integer.parseInt(tvHeight.getText().toString()));
        new AlertDialog.Builder(getContext())
                .setMessage("请选择身高:")
                .setView(np)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvHeight.setText(np.getValue() + "");
                    }
                }).show();
    }

    @OnClick(R.id.tvWeight)
    public void weightClick() {
        // Same pattern as ageClick, with a range of 1–300 for weight.
        NumberPicker np = new NumberPicker(getContext());
        np.setMaxValue(300);
        np.setMinValue(1);
        np.setValue(Integer.parseInt(tvWeight.getText().toString()));
        new AlertDialog.Builder(getContext())
                .setMessage("请选择体重:")
                .setView(np)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvWeight.setText(np.getValue() + "");
                    }
                }).show();
    }
}
