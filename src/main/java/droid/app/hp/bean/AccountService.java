/*
 * Bean for one service that an application account offers: its address, its kind from
 * Enum_ServiceType, and for a webservice also a namespace and a service name. It also carries the
 * int id it inherits from Entity, and has plain accessors with no checks.
 */
package droid.app.hp.bean;

import droid.app.hp.ui.contacts.Enum_ServiceType;

/**
 * 应用账户提供的服务：地址、服务类型，webservice 时还有命名空间和服务名
 */
public class AccountService extends Entity {

	private static final long serialVersionUID = 1L;

	private String url;

	private Enum_ServiceType serviceType;

	private String nameSpace;

	private String serviceName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Enum_ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(Enum_ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
