/*
 * A ListView adapter that renders consultation records as rows: group name, applicant, a colored
 * status label, phone and apply date, plus a tap-to-call area. Rows are recycled through a
 * ViewHolder stored in the view tag, so every bind resets all text, color and the click listener.
 * The status label is cistates indexed by the parsed cistate string.
 */
package com.calvario.yyt.ui.work.huizhen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.HuiZhenItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class HuiZhenAdapter extends BaseAdapter {
    private Context context;
    private List<HuiZhenItem> datalist;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Indexed by cistate, so a valid state is "0" to "6"; other text makes parseInt throw and
     * other numbers go out of bounds.
     */
    String[] cistates = {"申请中", "申请未通过", "完善资料", "申请通过", "会诊中", "报告审核中", "会诊结束"};
    Typeface iconfont;
    /**
     * Status colors: csl_red for state 1, csl_green for state 6 and csl_orange for every other
     * state.
     */
    ColorStateList csl_red;
    ColorStateList csl_green;
    ColorStateList csl_orange;


    public HuiZhenAdapter(Context context, List<HuiZhenItem> datalist) {
        this.context = context;
        this.datalist = datalist;
        // Loaded once here and reused for every row instead of reading the asset on each bind.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        csl_red = context.getResources().getColorStateList(R.color.us_color);
        csl_green = context.getResources().getColorStateList(R.color.recoginize_color);
        csl_orange = context.getResources().getColorStateList(R.color.updatepwd_color);
    }


    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its ID; the data has no ID used here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.huizhen_list_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_huizhen_team_name);
            holder.patientTv = (TextView) convertView.findViewById(R.id.tv_huizhen_patient_name);
            holder.StatusTv = (TextView) convertView.findViewById(R.id.tv_huizhen_status);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_huizhen_time);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_huizhen_phone);
            holder.telLl = (LinearLayout) convertView.findViewById(R.id.ll_huizhen_tel);
            holder.phoneImgTv = (TextView) convertView.findViewById(R.id.huizhen_phone_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.phoneImgTv.setTypeface(iconfont);

        holder.nameTv.setText(datalist.get(position).getEgname());
        holder.patientTv.setText(datalist.get(position).getCiapplyman());
        // Example: cistate "4" shows "会诊中", and the branch below colors it orange because it is
        // neither 1 nor 6.
        holder.StatusTv.setText(cistates[Integer.parseInt(datalist.get(position).getCistate())]);

        if(Integer.parseInt(datalist.get(position).getCistate()) == 1){
            holder.StatusTv.setTextColor(csl_red);
        }else if(Integer.parseInt(datalist.get(position).getCistate()) == 6){
            holder.StatusTv.setTextColor(csl_green);
        }else {
            holder.StatusTv.setTextColor(csl_orange);
        }

        holder.phoneTv.setText(datalist.get(position).getMrphone());
        // With a null apply time the date text is cleared, so a recycled row shows no old date.
        if (datalist.get(position).getCiapplytime() != null) {
            String dateFormat = sdf.format(datalist.get(position).getCiapplytime());
            holder.timeTv.setText(dateFormat);
        } else {
            holder.timeTv.setText("");
        }

        // The listener is replaced on every bind, so a recycled row dials the phone of its current
        // position, held by the final parameter.
        holder.telLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly with a tel: URI built from the record's
                // phone number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:"+datalist.get(position).getMrphone()));
                // Without CALL_PHONE permission the tap does nothing; no permission request is
                // made here.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    context.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Holds the row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView nameTv;
        TextView patientTv;
        TextView StatusTv;
        TextView timeTv;
        TextView phoneTv;
        LinearLayout telLl;
        TextView phoneImgTv;
    }


}
