package cc.tg.jjchat.service.interfaces;

import cc.tg.jjchat.model.profile.AlbumsRequest;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateRequest;
import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * Profiles and photo albums.
 */
interface IUser {
    void showProfile(in ProfileRequest request, IRequestListener listener);
    void updateProfile(in ProfileUpdateRequest request, IRequestListener listener);
    void showAlbums(in AlbumsRequest request, IRequestListener listener);
}
