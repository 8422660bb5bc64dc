/*
 * Builds and shows a dialog with a DatePicker and a 24-hour TimePicker stacked vertically. Both
 * start from initDateTime, parsed with INIT_FORMAT, or from the current time. Pressing the
 * positive button reads both pickers and writes the chosen time into the given TextView in
 * RESULT_FORMAT. The pickers are stored in fields, so getDateTime works only after
 * dateTimePicKDialog has created them.
 */
package com.calvario.yyt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：选定后把"yyyy-MM-dd HH:mm"写入TextView（调用方再补":00"提交）。
 */
public class DateTimePickDialogUtil {

    /** 调用方传入的初始时间格式 */
    private static final SimpleDateFormat INIT_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /** 写回TextView的格式 */
    private static final SimpleDateFormat RESULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The activity owns the dialog and the picker views.
     */
    private final Activity activity;
    private final String initDateTime;
    /**
     * The pickers are set when the dialog is built, and getDateTime reads them later.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * 弹出选择框，按"设置"后把选中的时间写入inputDate。
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        Calendar calendar = Calendar.getInstance();
        // If initDateTime is null, or does not match INIT_FORMAT, the calendar stays at the
        // current time.
        if (initDateTime != null) {
            try {
                calendar.setTime(INIT_FORMAT.parse(initDateTime));
            } catch (ParseException e) {
                // 格式不对时用当前时间
            }
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        // Calendar.MONTH and the DatePicker month both count from 0, so no shift is needed in
        // either direction.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is pressed, not when the dialog is
                        // built. Cancel leaves inputDate unchanged.
                        inputDate.setText(getDateTime());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Builds a Calendar from the picker values with seconds set to 0. RESULT_FORMAT has no
     * seconds, so the text ends at the minutes.
     */
    private String getDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return RESULT_FORMAT.format(calendar.getTime());
    }
}
