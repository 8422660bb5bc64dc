/*
 * PopWinMenu builds the same kind of popup as MedicalItemPopWinMenu, from top_btn_popwindow: four
 * rows, icon TextViews in iconfont.ttf, wrapped size and a transparent background. Here the fourth
 * row is layout_suifang rather than layout_share, so the shared click listener tells
 * layout_friend, layout_medical, layout_group and layout_suifang apart by id.
 */
package com.calvario.yyt.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvario.yyt.R;

public class PopWinMenu extends PopupWindow {

    private View mainView;
    private RelativeLayout layoutStation, layoutDrug, layoutDis, layoutSuifang;
    private TextView friendTv, medicalTv, groupTv,suifangTv;

    public PopWinMenu(Activity context,
                      View.OnClickListener itemsOnClick, int width, int height) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mainView = inflater.inflate(
                R.layout.top_btn_popwindow, null);
        // Field names differ from the view ids: layoutStation is layout_friend, layoutDrug is
        // layout_medical and layoutDis is layout_group.
        layoutStation = (RelativeLayout) mainView.findViewById(R.id.layout_friend);
        layoutDrug = (RelativeLayout) mainView
                .findViewById(R.id.layout_medical);
        layoutDis = (RelativeLayout) mainView
                .findViewById(R.id.layout_group);
        layoutSuifang = (RelativeLayout) mainView
                .findViewById(R.id.layout_suifang);

        // createFromAsset throws a RuntimeException if iconfont.ttf is not in the assets.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");

        // img_1 to img_4 are looked up inside this popup's own layout, so the same ids in other
        // layouts do not clash.
        friendTv = (TextView) mainView.findViewById(R.id.img_1);
        medicalTv = (TextView) mainView.findViewById(R.id.img_2);
        groupTv = (TextView) mainView.findViewById(R.id.img_3);
        suifangTv = (TextView) mainView.findViewById(R.id.img_4);

        friendTv.setTypeface(iconfont);
        medicalTv.setTypeface(iconfont);
        groupTv.setTypeface(iconfont);
        suifangTv.setTypeface(iconfont);

        // A null listener leaves all four rows without click handling.
        if (itemsOnClick != null) {
            layoutStation.setOnClickListener(itemsOnClick);
            layoutDrug.setOnClickListener(itemsOnClick);
            layoutDis.setOnClickListener(itemsOnClick);
            layoutSuifang.setOnClickListener(itemsOnClick);
        }

        // 设置弹出窗体的View
        this.setContentView(mainView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 宽
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 高
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0));

    }

}
