/*
 * One image of a share, linked by a shareId that can be set but not read here; imagePath holds its
 * location.
 */
package droid.app.hp.bean;

/**
 * 分享图片
 */
public class ShareImage extends Entity {

	private static final long serialVersionUID = 1L;

	private int shareId;

	private String imagePath;

	public void setShareId(int shareId) {
		this.shareId = shareId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
