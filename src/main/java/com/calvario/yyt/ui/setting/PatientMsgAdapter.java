/*
 * Lists PatientMsg rows in item_patient_msg, using AddFriendoooAdapter's showItem for the name and
 * avatar and then filling the message content and time.
 */
package com.calvario.yyt.ui.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.data.PatientMsg;
import com.calvario.yyt.ui.friend.AddFriendoooAdapter;

import java.util.List;

/**
 * 医患/随访交流列表：患者、最后一条消息和时间
 */
public class PatientMsgAdapter extends AddFriendoooAdapter {

    public PatientMsgAdapter(Context context, List<PatientMsg> data) {
        super(context, data, R.layout.item_patient_msg);
    }

    @Override
    protected void bindItem(View row, Object data) {
        PatientMsg item = (PatientMsg) data;
        // The avatar path is appended to a fixed host prefix before it is handed to showItem;
        // content and time strings are shown exactly as given.
        showItem(row, item.getFuname(), "http://www.clinicapp.example" + item.getFuheadportrait());
        ((TextView) row.findViewById(R.id.tv_content)).setText(item.getMcontent());
        ((TextView) row.findViewById(R.id.tv_time)).setText(item.getMtime());
    }
}
