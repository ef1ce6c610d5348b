/*
 * Lifecycle contract that ServiceHolder drives for each configured service.
 */
package nc.monitor.service.center;

/**
 * 服务器中运行的一项服务
 */
public interface IServer {

	void startServer();

	void stopServer();

	ServiceResource[] getServerResouce(ServiceDesc serviceDesc);

	void refreshEnv();
}
