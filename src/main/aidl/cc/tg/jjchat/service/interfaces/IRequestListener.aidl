package cc.tg.jjchat.service.interfaces;

import android.os.Bundle;

/**
 * Client callback for every service call. onComplete gets the reply as an EntityWrapper bundle,
 * onException the error code (the description is always empty).
 */
interface IRequestListener {
    void onComplete(in Bundle data);
    void onException(int error, String desc);
}
