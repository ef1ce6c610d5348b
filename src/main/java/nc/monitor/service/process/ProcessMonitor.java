/*
 * Server side of the processmonitor service. queryServerInfo hands back what the MonitorEnv
 * singleton holds. getDBServer connects to each configured data source in turn and counts its
 * active sessions into one HashVO per source. The IServer lifecycle methods do nothing, and the
 * service offers no resources.
 */
package nc.monitor.service.process;

import nc.monitor.pub.HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.ui.pub.lang.LangResUtil;

/**
 * 服务 processmonitor：应用服务器的运行信息及各数据源的活动会话数
 */
public class ProcessMonitor implements IServer {

	public MwServerInfo[] queryServerInfo() {
		return MonitorEnv.getInstance().getAllServerInfo();
	}

	public HashVO[] getDBServer() throws Exception {
		DbSourceInfo[] dbs = DBSourceInfoHolder.getInstance().getAllServerInfo();
		HashVO[] vos = new HashVO[dbs.length];
		for (int i = 0; i < dbs.length; i++) {
			// Each data source gets its own DBExecutor built from its driver, URL and credentials,
			// and index 0 takes the single row of the count; an exception from any source ends the
			// whole call.
			HashVO row = new DBExecutor(dbs[i].getDriverClassName(), dbs[i].getUrl(), dbs[i].getUsername(),
					dbs[i].getPassword()).queryVOBySql("select count(*) from v$session where status='ACTIVE'")[0];
			vos[i] = new HashVO();
			vos[i].setAttributeValue(LangResUtil.getInstance().getRes("数据源"), dbs[i].getDatasourcename());
			// The value is read through the row's first attribute name because the column name of
			// count(*) is chosen by the database.
			vos[i].setAttributeValue("DBActiveSessions", row.getAttributeValue(row.getAttributeNames()[0]));
		}
		return vos;
	}

	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Returns an empty array rather than null, so callers can loop over it directly.
		return new ServiceResource[0];
	}

	@Override
	public void refreshEnv() {
	}
}
