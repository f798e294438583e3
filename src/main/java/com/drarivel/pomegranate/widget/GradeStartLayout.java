/*
 * Shows a grade from 0 to 10 as five star icons, each worth 2 points, and can also act as a
 * tappable five-star input. setGrade draws a fixed rating with full, half and outline stars.
 * initComment builds five selectable stars, and getGrade and setCommentGrade read and write their
 * selected state.
 */
package com.drarivel.pomegranate.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.CommonUtil;

public class GradeStartLayout extends LinearLayout {
    private int grade;

    public GradeStartLayout(Context context) {
        this(context,null);
    }

    public GradeStartLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GradeStartLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Each 2 points gives a full star, an odd remainder gives a half star, and outlines pad the
     * row to five: grade 7 gives three full stars, one half and one outline.
     */
    public void setGrade(int newGrade){
        removeAllViews();
        grade = newGrade;
        for(int i = 2;i <= grade;i+=2){
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(getResources().getDrawable( R.mipmap.ic_start));
            addView(iv);
        }
        if(grade % 2 == 1){
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_start_half));
            addView(iv);
        }
        for(int i = getChildCount();i < 5;i++){
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.mipmap.ic_start_line_48);
            addView(iv);
        }
    }

    public void setCommentGrade(int g) {
        for(int j = 0;j < getChildCount(); j++){
            // Selects the first g/2 stars, so an odd g rounds down: 7 selects three.
            getChildAt(j).setSelected(j < g/2);
        }
    }
    public void initComment(){
        int pad = (int) CommonUtil.dp2px(2);
        for(int i = 0;i < 5;i++){
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.se_start_comment);
            iv.setPadding(pad,pad,pad,pad);
            final int finalI = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the layout's selection clears every star before the loop selects
                    // stars 0 through the tapped one.
                    setSelected(false);
                    for(int j = 0;j < getChildCount(); j++){
                        getChildAt(j).setSelected(j <= finalI);
                    }
                }
            });
            addView(iv);
        }
    }
    /**
     * Counts the selected stars up to the first unselected one and doubles the count: three
     * selected gives 6, and all five give 10.
     */
    public int getGrade(){
        for(int i = 0;i < getChildCount();i++){
            if(!getChildAt(i).isSelected()){
                return  i * 2;
            }
        }
        return  10;
    }
}
