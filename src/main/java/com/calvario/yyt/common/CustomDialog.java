/*
 * Builds a confirmation dialog in code rather than from a layout file. The Builder collects the
 * title, the message and up to two button texts with their listeners. create() then assembles a
 * white vertical layout holding the title, the message and a button row. A button whose text was
 * never set is left out. A button with a listener passes the click to it along with the dialog and
 * the button constant, and does not dismiss the dialog itself; a button without a listener only
 * dismisses.
 */
package com.calvario.yyt.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题、提示文字、确定和取消按钮，用Builder创建。
 * 按钮id为android.R.id.button1（确定）和android.R.id.button2（取消）。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Has to come before setContentView below, because Android only accepts window
            // features before the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16dp converted to pixels, e.g. 32 px at density 2.0; it is used for the outer
            // padding and for the gap above and below the message.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding(pad, pad, pad, pad);

            TextView titleView = new TextView(context);
            // Standard ids let callers find these views with findViewById after create.
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);

            TextView messageView = new TextView(context);
            messageView.setId(android.R.id.message);
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, pad, 0, pad);
            layout.addView(messageView);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The row is added before its buttons; buttons fill it in call order, so positive sits
            // left of negative.
            layout.addView(buttons);
            addButton(dialog, buttons, android.R.id.button1, positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            addButton(dialog, buttons, android.R.id.button2, negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout parent, int id, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null text means the button is not wanted, so no view is added, and the row can end
            // up empty.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among however many buttons exist, so
            // two buttons each take half.
            parent.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
