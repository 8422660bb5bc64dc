/*
 * Binds a list of MedicalRec rows, each with a checkbox whose state lives in a static map from row
 * position to Boolean. The constructor fills the map with false for each position present at
 * construction. getView formats each record's fields and sets the checkbox from the map. The
 * static getter and setter expose the map to other classes.
 */
package com.calvario.yyt.ui.work.suifang;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.MedicalRec;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class ChooseMecMultAdapter extends  BaseAdapter {
    private List<MedicalRec> datalist;
    private Context context;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Scratch value rewritten for each row in getView, not a per-record setting.
     */
    String gender = "未知";
    /**
     * Static, so all instances share it. Each constructor replaces it, so after several adapters
     * are built only the last one's map is reachable. Keys are positions, so rows added later have
     * no entry.
     */
    private static HashMap<Integer, Boolean> isSelected ;

    /**
     * Loaded from the assets file "iconfont.ttf" each time an adapter is built. It is applied to
     * the more and phone icon views.
     */
    Typeface iconfont;
    public ChooseMecMultAdapter(Context context,List<MedicalRec> datalist) {
        super();
        this.context = context;
        this.datalist = datalist;
        isSelected = new HashMap<Integer, Boolean>();
        iconfont = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        // 初始化数据
        initDate();
    }

    // 初始化isSelected的数据
    private void initDate(){
        // Puts false for positions 0 through size-1. An empty list leaves the map empty.
        for(int i=0; i<datalist.size();i++) {
            getIsSelected().put(i,false);
        }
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_medical_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.idnumTv = (TextView)convertView.findViewById(R.id.tv_medical_idnum);
            viewHolder.nameTv  = (TextView)convertView.findViewById(R.id.tv_medical_name);
            viewHolder.genderTv= (TextView)convertView.findViewById(R.id.tv_medical_gender);
            viewHolder.ageTv   = (TextView)convertView.findViewById(R.id.tv_medical_age);
            viewHolder.phoneTv = (TextView)convertView.findViewById(R.id.tv_medical_phone);
            viewHolder.primarydiagTv  = (TextView)convertView.findViewById(R.id.tv_medical_primarydiag);
            viewHolder.timeTv  = (TextView)convertView.findViewById(R.id.tv_medical_time);
            viewHolder.moreTv  = (TextView)convertView.findViewById(R.id.tv_medical_more);
            viewHolder.tagTv   = (TextView)convertView.findViewById(R.id.tv_medical_tag);
            viewHolder.telLl   = (LinearLayout)convertView.findViewById(R.id.ll_medical_tel);
            viewHolder.phoneImgTv   = (TextView)convertView.findViewById(R.id.medical_phone_img);
            viewHolder.cbChoose = (CheckBox)convertView.findViewById(R.id.item_cb);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTv.setText(datalist.get(position).getMrname());
        // Codes "0", "1" and "2" map to unknown, male and female. Any other or missing code is
        // shown as unknown.
        if("1".equals(datalist.get(position).getMrsex())){
            gender = "男";
        }else if("2".equals(datalist.get(position).getMrsex())){
            gender = "女";
        }else{
            gender = "未知";
        }
        viewHolder.genderTv.setText(gender);
        viewHolder.ageTv.setText(datalist.get(position).getMrage()+"岁");
        viewHolder.phoneTv.setText(datalist.get(position).getMrphone());
        viewHolder.primarydiagTv.setText(datalist.get(position).getMrprimarydiag());

        // The empty text is set explicitly so that a recycled row does not keep the date of its
        // previous record.
        if(datalist.get(position).getMrtdate()!=null){
            String dateFormat = sdf.format(datalist.get(position).getMrtdate());
            viewHolder.timeTv.setText(dateFormat);
        }else{
            viewHolder.timeTv.setText("");
        }

        // The tag view shows the record's mrid.
        viewHolder.tagTv.setText(datalist.get(position).getMrid());
        viewHolder.moreTv.setTypeface(iconfont);
        viewHolder.phoneImgTv.setTypeface(iconfont);
        // The more icon is hidden in every row.
        viewHolder.moreTv.setVisibility(View.GONE);

        // A null id number shows placeholder text instead.
        if(datalist.get(position).getMridnum()!=null){
            viewHolder.idnumTv.setText(datalist.get(position).getMridnum());
        }else{
            viewHolder.idnumTv.setText("暂未填写身份证号");
        }

        // Boolean.TRUE.equals treats a missing key as unchecked. The box is set on every bind
        // because a recycled row would otherwise keep its earlier check state.
        viewHolder.cbChoose.setChecked(Boolean.TRUE.equals(getIsSelected().get(position)));
        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map for every instance at once. getView reads the new map from the next bind
     * onward.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ChooseMecMultAdapter.isSelected = isSelected;
    }

    /**
     * Caches one row's child views in the row's tag so that findViewById runs only when a row is
     * inflated.
     */
    public class ViewHolder {
        TextView idnumTv;
        TextView nameTv;
        TextView genderTv;
        TextView ageTv;
        TextView phoneTv;
        TextView primarydiagTv;
        TextView timeTv;
        TextView moreTv;
        TextView tagTv;
        LinearLayout telLl;
        TextView phoneImgTv;
        CheckBox cbChoose;
    }
}
