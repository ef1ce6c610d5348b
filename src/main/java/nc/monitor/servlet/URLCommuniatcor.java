/*
 * Client end of the remote calls: it makes one POST per call, writes the serialized request into
 * the body and reads the serialized reply. Failures are returned as RemoteException values instead
 * of being thrown, so callers test the type of the returned object, as ClientStub and
 * MonitorClient do.
 */
package nc.monitor.servlet;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import nc.monitor.Exception.RemoteException;
import nc.ui.pub.lang.LangResUtil;

/**
 * 远程调用：发送序列化的请求，返回反序列化的结果；失败时返回 RemoteException 对象
 */
public class URLCommuniatcor {

	public static Object remoteCall(RequestInfo request, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The request stream must be closed before getInputStream, which completes the request
			// and waits for the reply.
			try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
				out.writeObject(request);
			}
			try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream())) {
				return in.readObject();
			}
		} catch (Exception e) {
			// The message includes the URL and the exception text, to show which domain failed.
			return new RemoteException(LangResUtil.getInstance().getRes("远程调用失败：") + url + " " + e);
		}
	}
}
