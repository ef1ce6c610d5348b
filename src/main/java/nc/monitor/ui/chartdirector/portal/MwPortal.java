/*
 * Shows middleware server status in a HostPanel built from the reply to the remote processmonitor
 * service's queryServerInfo. getPortal creates the panel on the first successful query. doRefresh
 * later queries again with retries and passes the result to that same panel's updateData.
 * getMwInfo marks master servers before either use.
 */
package nc.monitor.ui.chartdirector.portal;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.HostPanel;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

public class MwPortal extends AbstractPortal {

    HostPanel mwPanel;

    @Override
    public JComponent getPortal() {
        // Each call returns a new scroll pane around the same panel; while the panel is null, that
        // scroll pane is empty.
        if (mwPanel == null) {

            MwServerInfo[] mwinfo = null;
            try {
                mwinfo = getMwInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mwinfo != null) {
                // If the query fails or returns null, the panel stays null and a later call tries
                // again.
                mwPanel = new HostPanel(mwinfo, 1.0);
            }
        }
        /**
         * 带滚动条
         */
        return new JScrollPane(mwPanel);
    }

    @Override
    public void doRefresh() {
        if (!canRun)
            return;

        MwServerInfo[] vosMw = null;
        // Up to five attempts a second apart. The fifth failure goes to handleException and the
        // panel keeps its data.
        for (int i = 0; i < 5; i++) {
            try {
                vosMw = getMwInfo();
                break;
            }
            catch (Exception e) {
                if (i == 4) {
                    handleException(e);
                    return;
                }
                try {
                    Thread.currentThread().sleep(1000L);
                } catch (Exception ie) {
                    //ignore
                }
            }
        }
        // No panel when the first query in getPortal failed; then there is nothing to update.
        if (mwPanel != null)
            mwPanel.updateData(vosMw);
    }

    private MwServerInfo[] getMwInfo() {
        MwServerInfo[] vosMw = null;
        String method = "queryServerInfo";
        Class<?>[] paramTypes = new Class[0];
        Object[] params = new Object[0];
        String service = "processmonitor";
        // A reply of another type fails this cast with an Exception, which the retry loop in
        // doRefresh and the catch in getPortal take.
        vosMw =(MwServerInfo[])callRemoteMethod(method, paramTypes, params,service);
        // An empty reply is returned unchanged, skipping the master marking.
        if (Toolkit.isEmpty(vosMw))
            return vosMw;
        // 主服务器名称后加"(P)"标记
        for (int i = 0; i < vosMw.length; i++) {
            if (vosMw[i].isMaster())
                vosMw[i].setServerName(vosMw[i].getServerName() + "(P)");
        }
        return vosMw;
    }

    private Object callRemoteMethod(String method, Class<?>[] paramTypes,
        Object[] params, String service) {
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain());
        request.setServiceName(service);
        request.setMethodName(method);
        request.setParameter(params);
        request.setParametertypes(paramTypes);
        return URLCommuniatcor.remoteCall(request, getDomain()
            .getRequestURL());
    }

    /**
     * Resolved anew on each call from the current stat's domain, and used for both the request's
     * domain and its URL.
     */
    public Domain getDomain() {
        return ResourceManager.getInstance().getDomain(
            StatContext.getInstance().getCurStat().getDomain());
    }
}
