// Stand-in for jp.wasabeef.richeditor.RichEditor (not served by any registry). The real one is
// a WebView running an HTML editor; this stand-in is an EditText whose text is the HTML itself:
// setHtml sets it, insertImage appends an <img> tag, and every change is reported to the
// OnTextChangeListener with the whole HTML.
package jp.wasabeef.richeditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class RichEditor extends EditText {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    private OnTextChangeListener mTextChangeListener;

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChange(s.toString());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setHtml(String contents) {
        setText(contents == null ? "" : contents);
    }

    public void setEditorFontSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setEditorFontColor(int color) {
        setTextColor(color);
    }

    public void insertImage(String url, String alt) {
        append("<img src=\"" + url + "\" alt=\"" + (alt == null ? "" : alt) + "\" />");
    }
}
