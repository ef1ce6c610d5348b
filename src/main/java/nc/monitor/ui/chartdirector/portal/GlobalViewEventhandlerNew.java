/*
 * Sets up one domain's overview tab, lays out five monitor portals in a multi-frame panel, and
 * drives their refreshes. setServiceResource registers a Stat with a GlobalViewController, adds
 * the tab whose content comes from getMfp, and starts a Refresher on this handler. getMfp must run
 * loadPortal first, because both the panel's title list and its getInternalComp lookup read the
 * portals map that loadPortal fills from class names through PortalFactory. doRefresh then asks
 * every portal to refresh in turn.
 */
package nc.monitor.ui.chartdirector.portal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.globalview.GlobalViewController;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.interframe.MultiFramePanel;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class GlobalViewEventhandlerNew extends DefaultEventHandler {

    /**
     * 主框架
     */
    private MultiFramePanel mfp;

    /**
     * This handler's title-to-portal map; each overview has its own portals.
     */
    private Map<String,IMonitorPortal> portals = new HashMap<>();

    private static final String PORTAL_TITLE_ONLINEUSER = "OnLine User statistics";
    private static final String PORTAL_TITLE_MWSTATE = "MiddleWare status";
    private static final String PORTAL_TITLE_MESSAGE = "Lastest Message";
    private static final String PORTAL_TITLE_DBSESSION = "Database Active Sessions";
    private static final String PORTAL_TITLE_THROUGHPUT = "TPM";
    @Override
    public void setServiceResource(String domain, ServiceResource serv,
        IClientController ctrller) {

        // The title is the domain plus "-overview", passed through StatContext.getTitle before it
        // names the stat, its help text and the tab.
        String title = domain + "-overview";
        title = StatContext.getInstance().getTitle(title);
        Stat curStat = new Stat();
        curStat.setTitle(title);
        curStat.setHelpMsg(title);
        curStat.setDomain(domain);
        // A null controller is replaced by a new GlobalViewController. A controller passed in must
        // be one too, since the next statement casts it.
        ctrller = ctrller == null ? new GlobalViewController() : ctrller;

        curStat.setController(ctrller);
        ((GlobalViewController) ctrller).setEventhandler(this);

        StatContext.getInstance().refreshStat(curStat);

        StatContext.getInstance().getWorkPane().addTab(title, getMfp(),
                ctrller.getIcon(), curStat);
        //激活跟踪块
        Refresher refresher = new Refresher(this);
        curStat.setRefresher(refresher);

        StatContext.getInstance().getCurStat().refreshStat(curStat);
        // The Refresher gets its interval before setRun(true) and start(), and only after the stat
        // and the tab exist.
        refresher.setInterval(10);
        refresher.setRun(true);
        refresher.start();
    }

    private void loadPortal() {
     // 在线用户数    中间件服务负载     数据库活动会话部分图  重要日志    TPM
        String ps[][] = new String[][] { //
            {
            		PORTAL_TITLE_ONLINEUSER, PORTAL_TITLE_MWSTATE, PORTAL_TITLE_DBSESSION,
                    PORTAL_TITLE_MESSAGE, PORTAL_TITLE_THROUGHPUT
            },
            {"nc.monitor.ui.chartdirector.portal.OnlineUserPortal",
                    "nc.monitor.ui.chartdirector.portal.MwPortal",
                    "nc.monitor.ui.chartdirector.portal.DbPortal",
                    "nc.monitor.ui.chartdirector.portal.MsgPortal",
                    "nc.monitor.ui.chartdirector.portal.ThroughputPortal",}};

        HashVO[] vos = new HashVO[ps[0].length];

        // Row 0 holds titles and row 1 class names, matched by column index, so both rows must
        // keep the same order and length. Each title maps to a new portal instance.
        for (int i = 0; i < ps[0].length; i++) {
            HashVO vo = new HashVO();
            vo.setAttributeValue("title", ps[0][i]);
            vo.setAttributeValue("portlet", ps[1][i]);
            vos[i] = vo;
            portals.put(ps[0][i], PortalFactory.getInstance().getPortal(ps[1][i]));
        }

    }

    /**
     * 获得多内框类
     */
    private MultiFramePanel getMfp() {
        if (mfp == null) {
            loadPortal();
            // The anonymous subclass resolves each frame title to its portal component through
            // getCompByTitle.
            mfp = new MultiFramePanel(IConfigConst.INTERFRAME_FILE) {
                private static final long serialVersionUID = -6952662306910743263L;

                @Override
                public JComponent getInternalComp(String title) {
                    return getCompByTitle(title);
                }
            };
            mfp.setTitles(portals.keySet());
            // A saved layout file, when present, replaces the default arrangement that initMfp
            // builds.
            File f = new File(IConfigConst.INTERFRAME_FILE);
            if (f.exists())
                mfp.LoadDataFromConfig();
            else
                // 在线用户数    中间件服务负载     数据库活动会话部分图      重要日志    TPM
                initMfp();
        }
        return mfp;
    }

    private JComponent getCompByTitle(String title){
        return portals.get(title).getPortal();
    }


    /**
     * Order matters: each call after the first places its frame relative to a frame already added.
     * MWSTATE comes first, online users go right of it, DB sessions below online users, TPM below
     * MWSTATE, and messages below TPM.
     */
    private void initMfp() {
        // 在线用户数    中间件服务负载     数据库活动会话部分图      重要日志    TPM
        // 第三个参数为相对于参照内框的方位
        mfp.addInternal(portals.get(PORTAL_TITLE_MWSTATE).getPortal(), PORTAL_TITLE_MWSTATE);
        mfp.addInternal(portals.get(PORTAL_TITLE_ONLINEUSER).getPortal(), PORTAL_TITLE_MWSTATE,
            SwingConstants.RIGHT, PORTAL_TITLE_ONLINEUSER, 0.7);
        mfp.addInternal(portals.get(PORTAL_TITLE_DBSESSION).getPortal(),
                PORTAL_TITLE_ONLINEUSER, SwingConstants.BOTTOM, PORTAL_TITLE_DBSESSION, 0.2);
        mfp.addInternal(portals.get(PORTAL_TITLE_THROUGHPUT).getPortal(),
                PORTAL_TITLE_MWSTATE, SwingConstants.BOTTOM, PORTAL_TITLE_THROUGHPUT, 0.6);
        mfp.addInternal(portals.get(PORTAL_TITLE_MESSAGE).getPortal(),
                PORTAL_TITLE_THROUGHPUT, SwingConstants.BOTTOM, PORTAL_TITLE_MESSAGE, 0.5);
    }

    /**
     * Returns a new, uncached model on every call, titled and limited with setMaxCount(100) like
     * the portals' own models.
     */
    public IDataModel getDefaultModel(String title, Map<String,Integer> colors) {

        ChartViewerModel model = new ChartViewerModel(colors);
        model.setTitle(title);
        model.setMaxCount(100);
        return model;
    }

    /**
     * 刷新以驱动
     *
     */
    @Override
    public void doRefresh() {
        // Portals refresh one after another on the calling thread, so a portal working through its
        // retries delays the ones after it.
        for (IMonitorPortal portal : portals.values()) {
            portal.doRefresh();
        }
    }



    @Override
    public void buttonClicked(ButtonEvent be) {
        // Only the button whose name matches the localized auto-refresh setting resource is
        // handled here; every other button goes to the superclass.
        if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("自动刷新设置")))
            doRefreshAutoSet();
        else
           super.buttonClicked(be);
    }

}
