/*
 * Shows a popup with linked province and city wheels, filled from a JSON object whose keys are
 * provinces and whose values are arrays of city names. The constructor loads the province wheel
 * and the first province's cities, and turning the province wheel reloads the city wheel through
 * setCityPicker. setDefault can then preselect a city before showAtLocation or showAsDropDown
 * displays the popup, and OK reports the chosen city to the listener.
 */
package com.drarivel.pomegranate.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPickerPopup {
    private OnCitySelectListener citySelectListener;
    private final List<String> provinces;
    private NumberPicker npProvince;
    private NumberPicker npCity;
    private PopupWindow pw;
    private View vTarget;
    private JSONObject cities;

    public interface OnCitySelectListener {
        void onCitySelect(String city);
    }

    /**
     * Uses the city data held in the app settings.
     */
    public CityPickerPopup(final View target, boolean fill, OnCitySelectListener listener) {
        this(target, AppConfig.getSetting().getCity(), fill, listener);
    }

    /**
     * With fill true the popup covers the whole window and a tap on its background closes it;
     * otherwise it wraps its content and animates in.
     */
    public CityPickerPopup(final View target, JSONObject cities, final boolean fill, OnCitySelectListener listener) {
        citySelectListener = listener;
        vTarget = target;
        this.cities = cities;

        ViewGroup view = (ViewGroup) LayoutInflater.from(target.getContext()).inflate(R.layout.popup_city, null);
        if (fill)
            view = (ViewGroup) LayoutInflater.from(target.getContext()).inflate(R.layout.popup_city2, null);
        npCity = view.findViewById(R.id.npCity);
        npCity.setWrapSelectorWheel(false);
        npCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npProvince = view.findViewById(R.id.npProvince);
        npProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Province order is the key order of names(), the same order setDefault walks, so its
        // index i matches this list.
        provinces = JSONUtil.fromJson(cities.names().toString(), new TypeToken<List<String>>() {}.getType());
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setCityPicker(newVal, provinces, npCity);
            }
        });

        npProvince.setDisplayedValues(provinces.toArray(new String[0]));
        npProvince.setWrapSelectorWheel(false);
        npProvince.setMaxValue(provinces.size() - 1);
        npProvince.setValue(0);

        setCityPicker(0, provinces, npCity);

        if (fill) {
            pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
        } else {
            pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.setAnimationStyle(R.style.popup_anim_style);
        }
        view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (citySelectListener != null) {
                    String city = npCity.getDisplayedValues()[npCity.getValue()];
                    // A "不限" entry is reported as the selected province's name instead of a city.
                    if (city.equals("不限"))
                        city = npProvince.getDisplayedValues()[npProvince.getValue()];
                    citySelectListener.onCitySelect(city);
                }
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                // Only the full-screen popup reports cancel, as an empty string.
                if (fill && citySelectListener != null)
                    citySelectListener.onCitySelect("");
            }
        });
    }

    /**
     * Scans provinces in key order and stops at the first exact match, selecting both wheels; with
     * no match the selection stays as it was.
     */
    public CityPickerPopup setDefault(String city) {
        for (int i = 0; i < cities.names().length(); i++) {
            JSONArray ja = cities.optJSONArray(cities.names().optString(i));
            for (int j = 0; j < ja.length(); j++)
                if (city.equals(ja.optString(j))) {
                    npProvince.setValue(i);
                    // The city wheel is reloaded for province i first, since value j must fit that
                    // province's city count.
                    setCityPicker(i,provinces,npCity);
                    npCity.setValue(j);
                    return  this;
                }
        }
        return this;
    }
    public void showAtLocation(final Activity activity) {
        // 设置背景颜色变暗
        final WindowManager.LayoutParams[] lp = {activity.getWindow().getAttributes()};
        lp[0].alpha = 0.7f;
        activity.getWindow().setAttributes(lp[0]);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp[0] = activity.getWindow().getAttributes();
                lp[0].alpha = 1f;
                activity.getWindow().setAttributes(lp[0]);
            }
        });
        pw.showAtLocation(vTarget, Gravity.BOTTOM, 0, 0);
    }

    public void showAsDropDown() {
        pw.showAsDropDown(vTarget);
    }

    /**
     * Needs a city array for the given province.
     */
    private void setCityPicker(int provinceIndex, final List<String> provinces, NumberPicker npCity) {
        List<String> citys = JSONUtil.fromJson(cities.optJSONArray(provinces.get(provinceIndex)).toString(), new TypeToken<List<String>>() {}.getType());
        // The value goes to 0 and the old names are cleared before the new max is set, so the
        // picker never holds a value or name array that does not fit the new range.
        npCity.setValue(0);
        npCity.setDisplayedValues(null);
        npCity.setMaxValue(citys.size() - 1);
        npCity.setDisplayedValues(citys.toArray(new String[0]));
    }

    public void setCitySelectListener(OnCitySelectListener listener) {
        this.citySelectListener = listener;
    }
}
