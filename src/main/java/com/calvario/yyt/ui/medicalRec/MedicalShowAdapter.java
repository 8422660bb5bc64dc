/*
 * Binds a list of medical records to read-only rows using the view-holder pattern. A newly
 * inflated row looks up its TextViews once and stores them in its tag, and recycled rows reuse
 * that holder. Each getView call refills every field from the record at that position, with
 * placeholder text for a missing ID number and empty text for a missing date. The constructor
 * keeps the list reference it is given, so getCount and getView follow later changes to that list
 * once the adapter is notified.
 */
package com.calvario.yyt.ui.medicalRec;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.MedicalRec;

import java.text.SimpleDateFormat;
import java.util.List;

public class MedicalShowAdapter extends BaseAdapter{
    /**
     * Formats treatment dates as year-month-day; one instance serves every row.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * This field is shared by all rows, so getView resets it before mapping each record's sex
     * code.
     */
    String gender = "未知";
    private Context context;
    private List<MedicalRec> datalist;
    Typeface iconfont;
    private MedicalRecManager medicalRecManager;
    public MedicalShowAdapter(Context context,List<MedicalRec> datalist){
        this.context = context;
        this.datalist = datalist;
        // The icon font is loaded once here and applied to the more and phone icon views on every
        // bind.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        medicalRecManager = new MedicalRecManager(context);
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
        // Ids are positions, so an id does not stay with a record if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.medical_list_item_ooo, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_medical_name);
            holder.idnumTv = (TextView) convertView.findViewById(R.id.tv_medical_idnum);
            holder.genderTv = (TextView) convertView.findViewById(R.id.tv_medical_gender);
            holder.ageTv = (TextView) convertView.findViewById(R.id.tv_medical_age);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_medical_phone);
            holder.primarydiagTv = (TextView) convertView.findViewById(R.id.tv_medical_primarydiag);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_medical_time);
            holder.moreTv = (TextView) convertView.findViewById(R.id.tv_medical_more);
            holder.tagTv = (TextView) convertView.findViewById(R.id.tv_medical_tag);
            holder.telLl = (LinearLayout) convertView.findViewById(R.id.ll_medical_tel);
            holder.phoneImgTv = (TextView) convertView.findViewById(R.id.medical_phone_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing ID number shows a placeholder instead of leaving the previous record's value
        // in a recycled row.
        if(datalist.get(position).getMridnum()!=null) {
            holder.idnumTv.setText(datalist.get(position).getMridnum());
        }else{
            holder.idnumTv.setText("暂未填写身份证号");
        }
        holder.nameTv.setText(datalist.get(position).getMrname());
        gender="未知";
        // Sex codes map "0" to unknown, "1" to male and "2" to female, and any other code keeps
        // the unknown default; for example "2" gives 女. getMrsex() must not return null, since
        // equals is called on it.
        if(datalist.get(position).getMrsex().equals("0")){
            gender="未知";
        }else if(datalist.get(position).getMrsex().equals("1")){
            gender="男";
        }else if(datalist.get(position).getMrsex().equals("2")){
            gender="女";
        }
        holder.genderTv.setText(gender);
        holder.ageTv.setText(datalist.get(position).getMrage()+"岁");
        holder.phoneTv.setText(datalist.get(position).getMrphone());
        holder.primarydiagTv.setText(datalist.get(position).getMrprimarydiag());
        // A null date clears the text, so a recycled row does not keep an earlier record's date.
        if(datalist.get(position).getMrtdate()!=null)
        {
            String dateFormat = sdf.format(datalist.get(position).getMrtdate());
            holder.timeTv.setText(dateFormat);
        }else{
            holder.timeTv.setText("");
        }
        // The tag view shows the record's mrid.
        holder.tagTv.setText(datalist.get(position).getMrid());
        holder.moreTv.setTypeface(iconfont);
        holder.phoneImgTv.setTypeface(iconfont);
        // This adapter always hides the more icon.
        holder.moreTv.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView idnumTv;
        TextView genderTv;
        TextView ageTv;
        TextView phoneTv;
        TextView primarydiagTv;
        TextView timeTv;
        TextView moreTv;
        TextView tagTv;
        LinearLayout telLl;
        TextView phoneImgTv;
    }
}
