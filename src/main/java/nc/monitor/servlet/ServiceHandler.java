/*
 * Server end of the remote calls. It reads one serialized RequestInfo from the HTTP body and finds
 * the IServer by name in ServiceHolder. It calls the named public method by reflection and replies
 * with status 200 and one serialized object. That object is the method's return value, the
 * exception the method threw, or a RemoteException describing a failed lookup, read or
 * serialization, and the client tells these apart by their type.
 */
package nc.monitor.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import nc.monitor.Exception.RemoteException;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceHolder;
import nc.ui.pub.lang.LangResUtil;

/**
 * 远程调用的服务端：按名称找到服务，调用其公开方法，返回序列化的结果或异常
 */
public class ServiceHandler implements HttpHandler {

	public void handle(HttpExchange exchange) throws IOException {
		Object result;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
			// A failed read or cast, and any reflection error that invoke does not catch itself
			// (such as wrong argument values), becomes a RemoteException carrying only
			// e.toString().
			result = invoke((RequestInfo) in.readObject());
		} catch (Exception e) {
			result = new RemoteException(e.toString());
		}
		byte[] bytes;
		try {
			// A result that cannot be serialized, for example an object whose class is not
			// Serializable, is replaced by a RemoteException, so the client still gets an object
			// it can read.
			bytes = serialize(result);
		} catch (IOException e) {
			bytes = serialize(new RemoteException(e.toString()));
		}
		// The whole reply is already buffered, so its exact length can be declared before the body
		// is written.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object invoke(RequestInfo request) throws Exception {
		IServer server = ServiceHolder.getInstance().getServer(request.getServiceName());
		if (server == null)
			return new RemoteException(LangResUtil.getInstance().getRes("没有此服务：") + request.getServiceName());
		try {
			// getMethod finds only public methods, and the declared types must match the method's
			// parameter types exactly; a void method gives null as the result.
			return server.getClass().getMethod(request.getMethodName(), request.getParametertypes()).invoke(server,
					request.getParameter());
		} catch (NoSuchMethodException e) {
			return new RemoteException(LangResUtil.getInstance().getRes("没有此方法：") + request.getServiceName() + "."
					+ request.getMethodName());
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so that the client receives the service's own
			// exception. It is returned rather than thrown, so it is sent as an ordinary result.
			return e.getCause();
		}
	}

	private byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes its buffer before toByteArray; without the close, the last
		// bytes would be missing.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		return bytes.toByteArray();
	}
}
