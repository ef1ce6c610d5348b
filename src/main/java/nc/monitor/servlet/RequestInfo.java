/*
 * Describes one remote call: the target domain, the service name, the method name, and the
 * argument values with their declared types. MonitorClient and ClientStub fill it in,
 * URLCommuniatcor serializes it into a POST body, and ServiceHandler reads it back to find and
 * call the method.
 */
package nc.monitor.servlet;

import java.io.Serializable;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.Domain;

/**
 * 一次远程调用的请求
 */
public class RequestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Domain domain;
	private String serviceName;
	private String methodName;
	/**
	 * The values and parametertypes must match in length and order; ServiceHandler passes the
	 * types to getMethod and the values to invoke.
	 */
	private Object[] parameter;
	/**
	 * A method with no arguments needs empty arrays here, as ClientStub sets them.
	 */
	private Class<?>[] parametertypes;
	private ServiceResource resource;

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getParameter() {
		return parameter;
	}

	public void setParameter(Object[] parameter) {
		this.parameter = parameter;
	}

	public Class<?>[] getParametertypes() {
		return parametertypes;
	}

	public void setParametertypes(Class<?>[] parametertypes) {
		this.parametertypes = parametertypes;
	}

	public ServiceResource getResource() {
		return resource;
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}
}
