/*
 * Adds paging parameters to a content URI: the first argument becomes limit, the second offset,
 * any further ones are ignored, and with no arguments the URI is returned unchanged.
 */
package cc.tg.jjchat.provider;

import android.net.Uri;

public class ContentUriUtils {

    public static Uri appendLimitParameters(Uri contentUri, String... args) {

        Uri uri = contentUri;

        if (args.length > 0) {
            Uri.Builder builder = uri.buildUpon();

            builder.appendQueryParameter(BaseColumnsEx.QUERY_PARAM_LIMIT, args[0]);
            if (args.length > 1) {
                builder.appendQueryParameter(BaseColumnsEx.QUERY_PARAM_OFFSET, args[1]);
            }

            uri = builder.build();
        }

        return uri;
    }
}
