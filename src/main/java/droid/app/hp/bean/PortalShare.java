/*
 * Pairs the Account that shared with the Share it shared; both references are stored as given and
 * may be null.
 */
package droid.app.hp.bean;

/**
 * 门户分享：分享人和分享内容
 */
public class PortalShare extends Entity {

	private static final long serialVersionUID = 1L;

	private Account account;

	private Share share;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}
}
