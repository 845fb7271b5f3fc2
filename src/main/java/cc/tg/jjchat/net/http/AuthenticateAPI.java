/*
 * Posts an AuthRequest to the URL returned by its getPageURL and parses the JSON reply into an
 * AuthResp. The blocking form returns null on failure; the other form reports asynchronously
 * through a listener.
 */
package cc.tg.jjchat.net.http;

import cc.tg.jjchat.model.login.AuthRequest;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.net.RequestListener;

import org.apache.http.client.ResponseHandler;

/**
 * Authentication api.
 *
 */
public class AuthenticateAPI extends AbsHttpAPI {
	
	
	public AuthResp authenticate(AuthRequest request) {
		ResponseHandler<AuthResp> handler 
			= new BaseResponseHandler<AuthResp>(AuthResp.class);
		return requestPost(request.getPageURL(), request, handler);
	}
	
	public void authenticate(AuthRequest request, RequestListener<AuthResp> cb) {
		ResponseHandler<AuthResp> handler 
			= new BaseResponseHandler<AuthResp>(AuthResp.class);
		asyncRequestPost(request.getPageURL(), request, handler, cb);
	 }

}
