/*
 * Base for HTTP APIs that POST a request object to a URL and parse the reply with a
 * caller-supplied ResponseHandler. requestPost blocks the calling thread and returns null on
 * failure. asyncRequestPost runs the same POST in an AsyncTask and reports back through a
 * RequestListener. Only the async form lets a body that implements HttpEntityAdapter supply its
 * own entity instead of being form-encoded. Each call builds a new DefaultHttpClient.
 */
package cc.tg.jjchat.net.http;

import android.os.AsyncTask;
import android.util.Log;

import cc.tg.jjchat.net.RequestListener;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * http API base.
 *
 */
public abstract class AbsHttpAPI {
	
	private static final String TAG = "Jiji/AbsHttpAPI"; 
	
	protected <S> S requestPost(String url, ResponseHandler<S> handler) {
        return requestPost(url, null, handler);
    }
	
	/**
	 * Blocks for the whole exchange. Returns null both on I/O or protocol errors and when the
	 * handler itself returns null, so callers cannot tell these cases apart.
	 */
	protected <R, S> S requestPost(String url, R request, ResponseHandler<S> handler) {
		try {
			HttpPost post = new HttpPost(url);
			if (request != null) {
				post.setEntity(HttpEntityUtils.fromObject(request));
			}
			return new DefaultHttpClient().execute(post, handler);
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}
	
	protected <R, S> void asyncRequestPost(String url, ResponseHandler<S> handler, RequestListener<S> cb) {
	    asyncRequestPost(url, null, handler, cb);
	}
	
	/**
	 * cb must be non-null, because onPostExecute calls it without a check. That call runs on the
	 * main thread after the background POST finishes.
	 */
	protected <R, S> void asyncRequestPost(final String url, final R request, final ResponseHandler<S> handler, 
			final RequestListener<S> cb) {
		AsyncTask<Void, Void, TaskResult<S>> task 
			= new AsyncTask<Void, Void, TaskResult<S>>() {
			
			@Override
			protected TaskResult<S> doInBackground(Void... params) {
				TaskResult<S> result = new TaskResult<S>();
				try {
					HttpPost post = new HttpPost(url);
					if (request != null) {
						 // An HttpEntityAdapter supplies its entity as is; any other object is
						 // flattened into URL-encoded form fields.
						 if (request instanceof HttpEntityAdapter) {
							 post.setEntity(((HttpEntityAdapter) request).getHttpEntity());
						 } else {
		                     post.setEntity(HttpEntityUtils.fromObject(request));
						 }
	                }
					S resp = new DefaultHttpClient().execute(post, handler);
					result.setRespData(resp);
				} catch (ClientProtocolException e) {
					Log.e(TAG, e.getMessage());
					// Both catch blocks set -1, and -1 is also the default, so onException always
					// receives -1 whatever the failure.
					result.setError(-1);
					result.setErrorDesc(e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					result.setError(-1);
                    result.setErrorDesc(e.getMessage());
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(TaskResult<S> result) {
				// A null response value is treated as failure and routed to onException, with
				// error -1 when no exception set one.
				if (result.getRespData() != null) {
					cb.onComplete(result.getRespData());
				} else {
				    cb.onException(result.getError(), result.getErrorDesc());
				}
			}
			
		};
		task.execute();
	}
	
	/**
	 * Carries either the parsed reply or an error code and message from doInBackground to
	 * onPostExecute. error starts at -1.
	 */
	private class TaskResult<T> {
		private T respData;
		private Integer error = -1;
		private String errorDesc;
		public T getRespData() {
			return respData;
		}
		public void setRespData(T respData) {
			this.respData = respData;
		}
		public Integer getError() {
            return error;
        }
        public void setError(Integer error) {
            this.error = error;
        }
        public String getErrorDesc() {
            return errorDesc;
        }
        public void setErrorDesc(String errorDesc) {
            this.errorDesc = errorDesc;
        }
	}
}
