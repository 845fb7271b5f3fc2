package cc.tg.jjchat.service.interfaces;

import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * Sign-up, sign-in (by id and password, or by account type with open id and token) and sign-out.
 */
interface ILogin {
    void signUp(IRequestListener cb);
    void loginx(int type, String userid, String openid, String token, IRequestListener cb);
    void login(String username, String password, IRequestListener cb);
    void logout();
}
