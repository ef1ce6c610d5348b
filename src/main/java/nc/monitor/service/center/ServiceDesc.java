/*
 * Serializable pair of a service name and an implementation class name, filled by ServiceHolder
 * from each service element.
 */
package nc.monitor.service.center;

import java.io.Serializable;

/**
 * 服务的描述：名称及其实现类
 */
public class ServiceDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceName;
	private String className;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
