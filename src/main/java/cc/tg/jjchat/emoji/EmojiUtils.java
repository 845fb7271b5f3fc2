package cc.tg.jjchat.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class EmojiUtils {

	private static final String EMOJI_PATH = "emoji/bq%d%d@2x.png";

	private static final String EMOJI_PATH_FOR_UIL = "assets://emoji/bq%d%d@2x.png";

	public EmojiUtils() {

	}

	public static Uri loadUriForUIL(int i, int j) {
		return Uri.parse(String.format(Locale.US,
				EMOJI_PATH_FOR_UIL, i, j));
	}

	public static Bitmap loadBitmap(Context context, int i, int j) {
        Bitmap bitmap = null;
        String filename = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            filename = String.format(Locale.US, EMOJI_PATH, i, j);
            InputStream is = assetManager.open(filename);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset yields null rather than an exception, so callers must
            // null-check the result.
            bitmap = null;
        }

        return bitmap;
    }

}
