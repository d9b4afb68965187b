/*
 * An EditText that, when the context-menu paste action fires, reads the clipboard text and hands
 * it to the registered IOnTextParseListener, then lets EditText perform the paste as usual.
 */
package com.brivazo.tt.ui.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

/***
 * 粘贴时将剪贴板中的文本回调给监听器
 */
@SuppressLint("NewApi")
public class CustomEditView extends EditText {
	public CustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int ID_PASTE = android.R.id.paste;
	private IOnTextParseListener onTextParseListener = null;

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == ID_PASTE) {
			try {
				String value = "";
				// HONEYCOMB and later use android.content.ClipboardManager, while older platforms
				// use the android.text one. Both return the text through getText().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					value = clipboard.getText().toString();
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					value = clipboard.getText().toString();
				}

				if (onTextParseListener != null) {
					onTextParseListener.onTextParse(value);// 回调给调用的组件
				}

			} catch (Exception e) {
				// Any exception while reading the clipboard or inside the listener is only
				// printed, and the paste below still runs.
				e.printStackTrace();
			}
		}
		return super.onTextContextMenuItem(id);
	}

	public interface IOnTextParseListener {
		public void onTextParse(String value);
	}

	public void setOnTextParseListener(IOnTextParseListener onTextParseListener) {
		this.onTextParseListener = onTextParseListener;
	}
}
