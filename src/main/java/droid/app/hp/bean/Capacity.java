/*
 * Holds one capability entry for display: an icon URL, a name and a capacity key, which callers
 * can compare with the six CAPACITY_ string constants declared here.
 */
package droid.app.hp.bean;

public class Capacity extends Entity {
	public static final String CAPACITY_EXCHANGE="exchange";
	public static final String CAPACITY_SCAN="scan";
	public static final String CAPACITY_SEARCH="search";
	public static final String CAPACITY_MAP="map";
	public static final String CAPACITY_INDEX="index";
	public static final String CAPACITY_SERVICE="service";
	private String ico_url;
	private String name;
	/**
	 * Nothing checks this against the constants above, so any string, including null, is stored as
	 * given.
	 */
	private String capacity;
	public String getIco_url() {
		return ico_url;
	}
	public void setIco_url(String ico_url) {
		this.ico_url = ico_url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCapacity() {
		return capacity;
	}
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
		
	
}
