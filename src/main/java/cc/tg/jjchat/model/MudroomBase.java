/*
 * Parcels a string id, three boxed integers and a list of integer ids. Both methods use one fixed
 * order, so readFromParcel mirrors writeToParcel field by field.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class MudroomBase extends BaseEntity {

    private String mudid;
    private Integer mrows;
    private Integer userct;
    private List<Integer> users;
    private Integer types;

    public String getMudid() {
        return mudid;
    }

    public void setMudid(String mudid) {
        this.mudid = mudid;
    }

    public Integer getMrows() {
        return mrows;
    }

    public void setMrows(Integer mrows) {
        this.mrows = mrows;
    }

    public Integer getUserct() {
        return userct;
    }

    public void setUserct(Integer userct) {
        this.userct = userct;
    }

    public List<Integer> getUsers() {
        return users;
    }

    public void setUsers(List<Integer> users) {
        this.users = users;
    }

    public Integer getTypes() {
        return types;
    }

    public void setTypes(Integer types) {
        this.types = types;
    }

    public static final Creator<MudroomBase> CREATOR = new Creator<>(MudroomBase.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mudid);
        dest.writeValue(mrows);
        dest.writeValue(userct);
        // writeList writes the size and then each Integer through writeValue.
        dest.writeList(users);
        dest.writeValue(types);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        mudid = source.readString();
        mrows = (Integer) source.readValue(null);
        userct = (Integer) source.readValue(null);
        // A fresh list is handed to readList, which only appends into it, so users is non-null
        // after a read.
        users = new ArrayList<>();
        // A null loader suffices because the elements are boxed Integers.
        source.readList(users, null);
        types = (Integer) source.readValue(null);
    }
}
