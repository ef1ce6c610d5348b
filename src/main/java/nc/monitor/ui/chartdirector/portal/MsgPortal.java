/*
 * Shows the server's latest messages in a red-text table inside a scroll pane. getPortal, getTable
 * and getModel each build their piece once, on first use, and the model is filled by a first query
 * when it is created. doRefresh queries again with retries and hands the rows to the Swing event
 * thread, where the shared model and table are updated. queryMessage calls the remote
 * messageprocessor service and reverses the returned order.
 */
package nc.monitor.ui.chartdirector.portal;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;

public class MsgPortal extends AbstractPortal {

    /**
     * 消息显示组件
     */
    private JScrollPane msgPanel;

    private HashVOTableModel model;

    private JTable table;

    @Override
    public JComponent getPortal() {
        if (msgPanel == null) {
            msgPanel = new JScrollPane();
            msgPanel.setViewportView(getTable());
        }
        return msgPanel;
    }

    private JTable getTable() {
        if (table == null) {
            table = new JTable();
            table.setForeground(Color.red);
            table.setModel(getModel());
        }
        return table;
    }

    private HashVOTableModel getModel() {
        if (model == null) {
            model = new HashVOTableModel(null);
            try {
                // A failure here is printed and leaves the model without rows until the next
                // refresh.
                model.setVos(queryMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    @Override
    public void doRefresh() {
        if(!canRun)
            return;
        HashVO[] vos = null;
        // Five tries with one-second waits, as in the other portals. The fifth failure goes to
        // handleException and the table keeps its rows.
        for (int i = 0; i < 5; i++) {
            try {
                vos = queryMessage();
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
        // The lambda needs an effectively final variable, and vos is reassigned in the loop, so it
        // is copied here. A null result also reaches setVos.
        HashVO[] rows = vos;
        SwingUtilities.invokeLater(() -> {
            this.getModel().setVos(rows);
            this.getTable().updateUI();
        });
    }

    private HashVO[] queryMessage() {
        Object oIn = null;
        String method = "getLatestMsg";
        Class<?>[] paramTypes = new Class[0];
        Object[] params = new Object[0];
        String service = "messageprocessor";
        oIn = callRemoteMethod(method, paramTypes, params,service);
        // A RemoteException returned as a value, or no reply at all, yields null rather than an
        // exception, so the retry loop treats it as success.
        if (oIn instanceof RemoteException)
        	return null;
        if (oIn == null)
        	return null;
        HashVO[] vos = (HashVO[]) oIn;

        // 倒序排列
        for (int i = 0; i < vos.length / 2; i++ ){
            HashVO v = vos[i];
            vos[i] = vos[vos.length - i - 1];
            vos[vos.length - i - 1] = v;

        }
        return vos;
    }


    private Object callRemoteMethod(String method,Class<?>[] paramTypes,Object[] params,String service){
    	  RequestInfo request = new RequestInfo();
          request.setDomain(getDomain());
          request.setServiceName(service);
          request.setMethodName(method);
          request.setParameter(params);
          request.setParametertypes(paramTypes);
          return URLCommuniatcor.remoteCall(request, getDomain().getRequestURL());
    }
    public Domain getDomain(){
        return ResourceManager.getInstance().getDomain(StatContext.getInstance().getCurStat().getDomain());
    }


}
