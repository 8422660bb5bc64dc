/*
 * Binds a list of MedicalRec records to rows of a list view and turns taps on a row into either a
 * phone call or a pop-up action menu. getView fills a recycled row through a ViewHolder and
 * attaches fresh listeners that capture the row's position. Tapping the more icon stores that
 * position in shared fields and shows the menu. The menu listener reads the position back and
 * posts a Message with one of the CLICK_ITEM codes to the Handler supplied by the owner. The list
 * is held by reference, so changes the owner makes to it appear after the next rebind.
 */
package com.calvario.yyt.ui.medicalRec;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.common.MedicalItemPopWinMenu;
import com.calvario.yyt.core.MedicalRecManager;
import com.calvario.yyt.data.MedicalRec;
import com.calvario.yyt.ui.MyWebViewActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

public class MedicaloooAdapter extends BaseAdapter {
    private Context context;
    private List<MedicalRec> datalist;
    Typeface iconfont;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private MedicalRecManager medicalRecManager;
    //菜单
    MedicalItemPopWinMenu popWinMenu;
    /**
     * These are the what codes of the Messages posted to the handler. Each message carries the
     * tapped row's position as a boxed Integer in obj, so the receiver must index into the same
     * list it passed to this adapter.
     */
    public static final int CLICK_ITEM_EDIT = 9998;
    public static final int CLICK_ITEM_DELETE = 9999;
    public static final int CLICK_ITEM_TALK = 9997;
    public static final int CLICK_ITEM_SHARE = 9996;
    Handler handler;
    /**
     * Position and record of the row whose more icon was tapped last. One pair is shared by all
     * rows and overwritten on every tap, so a menu choice always refers to the most recent tap.
     */
    int popposition;
    MedicalRec mr;

    public MedicaloooAdapter(Context context, List<MedicalRec> iMedicalRecs
            , Handler handler) {
        this.context = context;
        this.datalist = iMedicalRecs;
        this.handler = handler;
        // The icon font is loaded once per adapter and applied to the more and phone views of
        // every row.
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
        // The id is just the position, so it does not stay with a record when items are inserted
        // or removed.
        return position;
    }

    /**
     * Scratch field shared by every getView call; each bind overwrites it before it is read.
     */
    String gender = "未知";


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when the list has no recycled view to hand back. The holder is
        // kept as the view's tag so that later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.medical_list_item_ooo, null);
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
            holder.timeLl = (LinearLayout) convertView.findViewById(R.id.ll_medical_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(datalist.get(position).getMrname());
        // Maps the sex code to a label: "1" gives 男, "2" gives 女, and "0" or any other code gives
        // 未知. getMrsex() must not be null here because equals is called on it.
        if (datalist.get(position).getMrsex().equals("0")) {
            gender = "未知";
        } else if (datalist.get(position).getMrsex().equals("1")) {
            gender = "男";
        } else if (datalist.get(position).getMrsex().equals("2")) {
            gender = "女";
        } else {
            gender = "未知";
        }
        holder.genderTv.setText(gender);

        // The age is shown with the 岁 suffix, so an age of 35 displays as 35岁.
        holder.ageTv.setText(datalist.get(position).getMrage() + "岁");
        holder.phoneTv.setText(datalist.get(position).getMrphone());
        // Each optional field sets fallback text in its else branch. Otherwise a recycled row
        // would keep showing the previous record's value.
        if (datalist.get(position).getMrprimarydiag() != null) {
            holder.primarydiagTv.setText(datalist.get(position).getMrprimarydiag());
        } else {
            holder.primarydiagTv.setText("尚无诊断");
        }

        if (datalist.get(position).getMrtdate() != null) {
            // sdf prints a four-digit year, a two-digit month and a two-digit day joined by
            // hyphens.
            String timeStr = sdf.format(datalist.get(position).getMrtdate());
            holder.timeTv.setText(timeStr);
        } else {
            holder.timeTv.setText("");
        }
        if (datalist.get(position).getMridnum() != null) {
            holder.idnumTv.setText(datalist.get(position).getMridnum());
        } else {
            holder.idnumTv.setText("暂未填写身份证号");
        }

        holder.tagTv.setText(datalist.get(position).getMrid());
        holder.moreTv.setTypeface(iconfont);
        holder.phoneImgTv.setTypeface(iconfont);

        // Listeners are replaced on every bind so that the captured position always matches the
        // record now shown in this recycled row.
        holder.telLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + datalist.get(position).getMrphone()));
                // The call starts only when CALL_PHONE is already granted. Otherwise the tap does
                // nothing, since no permission request is made here.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    context.startActivity(intent);
                }
            }
        });

        // Copied into a final local so the anonymous listener can read it. It pins the holder of
        // this bound view, not of whichever row is tapped later.
        final ViewHolder cachedHolder = holder;

        holder.moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the row in the shared fields is what tells the menu listener, which has
                // no position of its own, which record the choice is for.
                mr = datalist.get(position);
                popposition = position;
                // Each tap builds a new menu wired to MyClickListenerMenu. The context is cast to
                // Activity, so the adapter must be created with an Activity context or this tap
                // throws.
                Log.i("mridTAG", mr.getMrid());
                //弹出菜单
                popWinMenu = new MedicalItemPopWinMenu((Activity) context, MyClickListenerMenu,
                        cachedHolder.moreTv.getWidth() / 2, 0);
                int[] location = new int[2];
                cachedHolder.moreTv.getLocationOnScreen(location);
                // Focusability, a background drawable and outside touchability together let a tap
                // outside the menu close it.
                popWinMenu.setFocusable(true);
                popWinMenu.setBackgroundDrawable(new BitmapDrawable());
                popWinMenu.setOutsideTouchable(true);
                // The y value aligns the menu's bottom edge with the icon's bottom edge. For
                // example, an icon at y 500 with height 40 and a menu height of 120 gives y 420.
                popWinMenu.showAtLocation(cachedHolder.moreTv,
                        Gravity.NO_GRAVITY, location[0], location[1] + (cachedHolder.moreTv.getHeight())
                                - popWinMenu.getHeight());
                // Asks the list to rebind its visible rows after the menu opens.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views. There is one instance per inflated row, stored in that row's
     * tag.
     */
    class ViewHolder {
        TextView nameTv;
        TextView idnumTv;
        TextView genderTv;
        TextView ageTv;
        TextView phoneTv;
        TextView primarydiagTv;
        TextView timeTv;
        LinearLayout timeLl;
        TextView moreTv;
        TextView tagTv;
        LinearLayout telLl;
        TextView phoneImgTv;
    }

    //更多点击事件的监听
    private View.OnClickListener MyClickListenerMenu = new View.OnClickListener() {
        public void onClick(View v) {
            // Each of the four menu entries dismisses the menu and posts its own code with
            // popposition, so the owner's handler decides what edit, delete, talk or share does.
            // Any other id is ignored.
            switch (v.getId()) {
                case R.id.layout_friend:
                    // 编辑
                    popWinMenu.dismiss();
                    Message message = new Message();
                    message.what = CLICK_ITEM_EDIT;
                    message.obj = popposition;
                    handler.sendMessage(message);

                    break;
                case R.id.layout_medical:
                    // 删除
                    popWinMenu.dismiss();
                    Message message2 = new Message();
                    message2.what = CLICK_ITEM_DELETE;
                    message2.obj = popposition;
                    handler.sendMessage(message2);


                    break;
                case R.id.layout_group:
                    // 交流
                    popWinMenu.dismiss();
                    Message message3 = new Message();
                    message3.what = CLICK_ITEM_TALK;
                    message3.obj = popposition;
                    handler.sendMessage(message3);


                    break;
                case R.id.layout_share:
                    // 分享
                    popWinMenu.dismiss();
                    Message message4 = new Message();
                    message4.what = CLICK_ITEM_SHARE;
                    message4.obj = popposition;
                    handler.sendMessage(message4);

                    break;
                default:
                    break;
            }
        }
    };


    //更多点击事件的监听
    private View.OnClickListener ClickListenerMenu = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_friend:
                    // 编辑
                    popWinMenu.dismiss();
                    Intent intent1 = new Intent(context, MyWebViewActivity.class);
                    intent1.putExtra("flag", "case_edit");
                    intent1.putExtra("cid", mr.getMrid());
                    context.startActivity(intent1);
                    break;
                case R.id.layout_medical:
                    popWinMenu.dismiss();


                    break;
                case R.id.layout_group:
                    popWinMenu.dismiss();
                    ViewInject.toast("交流");

                    break;
                case R.id.layout_share:
                    // 分享
                    popWinMenu.dismiss();
                    ViewInject.toast("分享");

                    break;
                default:
                    break;
            }
        }
    };

}
