/*
 * Charts the number of online users as a single line fed by the remote clientmonitor service.
 * getPortal builds the chart once and binds it to the model from getDefaultModel, which is cached
 * in the model field. doRefresh polls getOnlineUsers with retries and copies each reply's
 * usercount value under the ONLINE_USER series key. updateModel then appends the points to that
 * same cached model, which is how new data reaches the chart. getOnlineUsers always returns
 * exactly one row.
 */
package nc.monitor.ui.chartdirector.portal;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.chartdirector.MonitorColor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class OnlineUserPortal extends AbstractPortal {

    JPanel onlineUserPnl;

    ChartViewerModel model;

    private static final String ONLINE_USER = LangResUtil.getInstance().getRes("在线用户");

    @Override
    public JComponent getPortal() {
        if (onlineUserPnl == null) {
            onlineUserPnl = new JPanel();

            //初始化画图面板
            ChartViewerPanel userViewPanel = new ChartViewerPanel(true);

            //增加"在线用户数"LineChartViewer
            String identifier = ONLINE_USER;
            // This local shadows the field, but getDefaultModel returns the cached field, so the
            // chart and updateModel share one model.
            ChartViewerModel model = getDefaultModel();
            LineChartViewer userchart = new LineChartViewer(ChartType.LINE_CHART,
                identifier, 0.0, new String[]{ONLINE_USER});
            userchart.setGridColor(0xFF000000);
            userchart.setLineWidth(3);
            userchart.setScatterSize(2);
            userchart.setScatter(true);
            userchart.setModel(model);

            // The identifier registers the viewer in the panel. The series name array must match
            // the key that updateModel writes, ONLINE_USER.
            userViewPanel.addChartViewer(identifier, userchart);

            onlineUserPnl.setLayout(new BorderLayout());
            onlineUserPnl.add(userViewPanel);
        }
        return onlineUserPnl;
    }

    @Override
    public void doRefresh() {
        if (!canRun)
            return;
        HashVO[] vos = null;
        // Five attempts with one-second waits. After the fifth failure handleException runs and no
        // point is added.
        for (int i = 0; i < 5; i++) {
            try {
                vos = getOnlineUsers();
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
        if (Toolkit.isEmpty(vos))
            return;
        // updateModel reads values by series key, so each reply row is copied into a new row that
        // holds its usercount value under ONLINE_USER and keeps its ts.
        List<HashVO> newVos = new ArrayList<HashVO>();
        for (HashVO vo : vos) {
            HashVO newVO = new HashVO();
            newVO.setAttributeValue(ONLINE_USER,vo.getStringValue("usercount"));
            newVO.setAttributeValue("ts",vo.getStringValue("ts"));
            newVos.add(newVO);
        }
        updateModel(newVos.toArray(new HashVO[0]), new String[]{ONLINE_USER});

    }

    /**
     * Each row adds one point to the cached model, with one entry per requested field and its text
     * turned into a double by Toolkit.getdouble.
     */
    public void updateModel(HashVO[] vos, String[] valueFlds) {
        if (Toolkit.isEmpty(vos))
            return;
        for (int i = 0; i < vos.length; i++) {
            Map<String,Double> points = new HashMap<String,Double>();
            for (int j = 0; j < valueFlds.length; j++)
                points.put(valueFlds[j], Toolkit.getdouble(vos[i]
                    .getStringValue(valueFlds[j])));
            getDefaultModel().addPoints(points);
        }
    }


    private HashVO[] getOnlineUsers() {
        Object oIn = null;
        // Any Throwable is printed here and thrown on to doRefresh and its retry loop.
        try {
            String method = "getOnlineUsers";
            Class<?>[] paramTypes = new Class[0];
            Object[] params = new Object[0];
            String service = "clientmonitor";
            oIn = callRemoteMethod(method, paramTypes, params, service);
        }
        catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
        HashVO vo = null;
        // No reply becomes one row with 0 under ONLINE_USER and the current time as ts. Any other
        // reply is cast to a single HashVO, and a reply of the wrong type throws into the retry
        // loop.
        if (oIn == null) {
            vo = new HashVO();
            vo.setAttributeValue(ONLINE_USER,0);
            vo.setAttributeValue("ts", Toolkit.getCurTime());
        }
        else
            vo = (HashVO) oIn;

        return new HashVO[]{vo};

    }

    /**
     * Created once on first use and then shared. The colour map holds the one series key
     * ONLINE_USER.
     */
    public ChartViewerModel getDefaultModel() {
        if (model == null) {
            String title = ONLINE_USER;
            Map<String,Integer> colors = new HashMap<String,Integer>();
            colors.put(ONLINE_USER, MonitorColor.ONLINEUSER_COLOR);
            model = new ChartViewerModel(colors);
            model.setTitle(title);
            model.setMaxCount(100);
        }
        return model;
    }

    private Object callRemoteMethod(String method, Class<?>[] paramTypes,
        Object[] params, String service) {
        // Each request is built anew with the current stat's domain and sent to that domain's
        // request URL.
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain());
        request.setServiceName(service);
        request.setMethodName(method);
        request.setParameter(params);
        request.setParametertypes(paramTypes);
        return URLCommuniatcor.remoteCall(request, getDomain()
            .getRequestURL());
    }

    public Domain getDomain() {
       return ResourceManager.getInstance().getDomain(
            StatContext.getInstance().getCurStat().getDomain());
    }
}
