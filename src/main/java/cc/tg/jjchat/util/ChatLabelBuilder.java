/*
 * Builds the label shown for a chat message: the sender's name, then " @ " and the target's name
 * when there is a target, then any qualifier. setChatScene and setQualifier store the parts and
 * build joins them. When a target exists, each "@" in the result is drawn as an icon, the
 * highlighted one when the current user is the sender or the target.
 */
package cc.tg.jjchat.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class ChatLabelBuilder {

	private final Pattern mPattern = Pattern.compile("@");

	private final String mCurrentLoginUID;
	private final Drawable mHighlightDrawable;
	private final Drawable mDefaultDrawable;
	private final String mMe;
	private final String mYou;

	private String mUID;
	private String mNickname;

	private String mTargetUID;
	private String mTargetNickname;

	private String mQualifier;

	public ChatLabelBuilder(Context context) {
		mCurrentLoginUID = LocalUserUtils.getDefaultUID(context);

		Resources res = context.getResources();
		mMe = res.getString(R.string.me);
		mYou = res.getString(R.string.you);

		// Both icons are sized to a square of the chat content font size so they sit in line with
		// the text.
		int fontSize = res.getDimensionPixelOffset(R.dimen.n_chat_contentfont);
		mHighlightDrawable = res.getDrawable(R.drawable.at_01);
		mHighlightDrawable.setBounds(0, 0, fontSize, fontSize);

		mDefaultDrawable = res.getDrawable(R.drawable.at_02);
		mDefaultDrawable.setBounds(0, 0, fontSize, fontSize);
	}

	public ChatLabelBuilder setChatScene(String uid, String nickname,
			String targetUid, String targetNickname) {
		mUID = uid;
		mNickname = nickname;
		mTargetUID = targetUid;
		mTargetNickname = targetNickname;
		return this;
	}

	public ChatLabelBuilder setQualifier(String qualifier) {
		mQualifier = qualifier;
		return this;
	}

	public CharSequence build() {
		StringBuilder string = new StringBuilder();
		Drawable drawable = null;
		boolean highlight = false;

		// The current user is shown with the me string instead of a nickname, and this turns on
		// highlighting.
		if (mCurrentLoginUID.equals(mUID)) {
			highlight = true;
			string.append(mMe);
		} else {
			string.append(mNickname);
		}

		// "0" means the message has no target
		if (!TextUtils.isEmpty(mTargetUID)
				&& !mTargetUID.equals("0")) {
			string.append(" @ ");

			if (mCurrentLoginUID.equals(mTargetUID)) {
				highlight = true;
				string.append(mYou);
			} else {
				string.append(mTargetNickname);
			}

			// highlight may already be true from the sender check, so a message the current user
			// sent also gets the highlighted icon. Example: current user 5 sending to user 7 named
			// Bob gives the me string, " @ ", Bob, with the highlighted icon.
			drawable = (highlight) ? mHighlightDrawable : mDefaultDrawable;
		}

		if (!TextUtils.isEmpty(mQualifier)) {
			// The qualifier is appended directly, with no separator.
			string.append(mQualifier);
		}

		return (drawable != null) ? createHighLightChatToLabel(string, drawable)
				: string;
	}

	private CharSequence createHighLightChatToLabel(CharSequence text,
			Drawable drawable) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		// Every "@" in the text gets the icon, including any inside a nickname or the qualifier.
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			sb.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
