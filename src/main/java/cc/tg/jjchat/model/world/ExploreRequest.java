/*
 * Parcelable query holding a start position, a row count and a cache id string, all nullable.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

@SuppressWarnings("serial")
public class ExploreRequest extends BaseEntity{
	
	public static final Parcelable.Creator<ExploreRequest> CREATOR = new BaseEntity.Creator<ExploreRequest>(ExploreRequest.class);
	
	Integer pid;//查询起始位置
	Integer p;//查询条数
	String warr;//惊现内容，查询缓存id向量
	
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public Integer getP() {
		return p;
	}
	public void setP(Integer p) {
		this.p = p;
	}
	
	public String getWarr() {
		return warr;
	}
	public void setWarr(String warr) {
		this.warr = warr;
	}
	/**
	 * Writes only these three fields and nothing from BaseEntity; readFromParcel must read them
	 * back in the same order: pid, p, warr.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(pid);
		dest.writeValue(p);
		dest.writeValue(warr);
	}
	@Override
	protected void readFromParcel(Parcel source) {
		pid=(Integer) source.readValue(null);
		p=(Integer) source.readValue(null);
		warr=(String) source.readValue(null);
	}

}
