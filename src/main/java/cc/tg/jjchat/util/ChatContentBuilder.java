/*
 * Turns a stored chat body into display text: emoji messages, held as JSON, become an image span
 * loaded through UIL, and any other content type is returned unchanged. setContent must be called
 * before build, which reads the fields it sets.
 */
package cc.tg.jjchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cc.tg.jjchat.R;
import cc.tg.jjchat.emoji.EmojiUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.ui.widget.EmojiMessage;
import cc.tg.jjchat.util.uil.UIL;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class ChatContentBuilder {
	
	private final Context mContext;
	
	private String mContent;
	private int mContentType;
	
	public ChatContentBuilder(Context context) {
		mContext = context;
	}
	
	public ChatContentBuilder setContent(int contentType, String content) {
		mContentType = contentType;
		mContent = content;
		return this;
	}
	
	public CharSequence build() {
		CharSequence text;
		switch(mContentType) {
		// emoji message
		case Sessions.Chats.CONTENT_STYLE_EMOJI:
			try {
				final EmojiMessage emojiMessage = JSON.parseObject(mContent, EmojiMessage.class);
				if(emojiMessage != null && emojiMessage.isValid()) {
					Uri uri = EmojiUtils.loadUriForUIL(emojiMessage.getB(), emojiMessage.getH()); 
					// The image is loaded synchronously, so build waits until the bitmap is ready.
					Bitmap bmp = UIL.loadImageSync(uri.toString());
					ImageSpan imageSpan = new ImageSpan(mContext, bmp);
					// The span covers the whole JSON text, so the image is shown in its place
					// while the string still holds the JSON.
					SpannableString spannableString = new SpannableString(mContent);  
					spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					text = spannableString;
				} else {
					text = mContext.getString(R.string.emoji_holder);
				}
			} catch(JSONException e) {
				e.printStackTrace();
				text = mContext.getString(R.string.emoji_holder);
			}
			break;
		default: 
			text = mContent;
		}
		return text;
	}
}
