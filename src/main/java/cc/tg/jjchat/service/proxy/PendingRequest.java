/*
 * A package-private holder that keeps a request together with the listener meant to receive its
 * typed response. The constructor sets both fields, and they can be reassigned afterwards.
 */
package cc.tg.jjchat.service.proxy;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.BaseResponse;
import cc.tg.jjchat.net.RequestListener;

/**
 * 待处理的请求及其回调。
 */
class PendingRequest<R extends BaseEntity, S extends BaseResponse> {
    /**
     * Pairs a request with the listener for its response. Neither field is null-checked.
     */
    R request;
    RequestListener<S> listener;

    PendingRequest(R request, RequestListener<S> listener) {
        this.request = request;
        this.listener = listener;
    }
}
