/*
 * Pairs a remote identifier with an Enum_UserType and overrides equals, so that two instances are
 * equal only when both of these values match.
 */
package droid.app.hp.bean;

import droid.app.hp.ui.contacts.Enum_UserType;

public class CurComuni extends Entity {
	private String remote;
	private Enum_UserType rUserType;
	public String getRemote() {
		return remote;
	}
	public void setRemote(String remote) {
		this.remote = remote;
	}
	public Enum_UserType getrUserType() {
		return rUserType;
	}
	public void setrUserType(Enum_UserType rUserType) {
		this.rUserType = rUserType;
	}
	public CurComuni() {
		super();
	}
	
	public CurComuni(String remote, Enum_UserType rUserType) {
		super();
		this.remote = remote;
		this.rUserType = rUserType;
	}
	@Override
	public boolean equals(Object o){
		if(o==null) return false;
		if(!(o instanceof CurComuni)) return false;
		// Calls equals on this object's own fields, so comparing an instance whose remote or
		// rUserType is null throws NullPointerException. Because of the instanceof test, a
		// subclass instance can also compare equal.
		return this.remote.equals(((CurComuni)o).remote)&&
				this.rUserType.equals(((CurComuni)o).rUserType);
	}
	
	
}
