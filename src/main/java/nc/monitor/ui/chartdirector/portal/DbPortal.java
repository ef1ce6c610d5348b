/*
 * Draws one active-session line chart per database data source and feeds it from repeated polls of
 * the server. getPortal builds the chart panel once from a first getDBServer reply. getModel hands
 * each chart a model cached by data-source name. doRefresh later polls again with retries, and
 * updateModel appends points to those same cached models, so a chart and its refreshes meet only
 * through the models map. Every server call goes through a new ClientStub aimed at the domain of
 * the current StatContext stat.
 */
package nc.monitor.ui.chartdirector.portal;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.chartdirector.MonitorColor;
import nc.monitor.ui.process.ClientStub;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

/**
 * 曲线显示界面
 *
 */
public class DbPortal extends AbstractPortal {
    /**
     * 曲线显示区域,包含所有的"数据源"曲线
     */
    private ChartViewerPanel dbViewPanel;

    /**
     * 每个"数据源一个数据模型"
     */
    private Map<String,ChartViewerModel> models = new HashMap<String,ChartViewerModel>();

    /**
     * 活动Session数量
     */
    private static final String ACTIVE_SESSION = "DBActiveSessions";

    /**
     * 数据源名称
     */
    private static final String DATASOURCE_NAME = LangResUtil.getInstance().getRes("数据源");

    @Override
    public JComponent getPortal(){
        // Built only once. When getDbinfo returns null, the panel stays null, null is returned,
        // and the next call queries again.
        if(dbViewPanel == null){
            HashVO[] vos = getDbinfo();
            if(vos != null){
                dbViewPanel = new ChartViewerPanel();
                // A data source first seen later by doRefresh still gets a model through getModel,
                // but no chart, because the panel is never rebuilt.
                for (int i = 0; i < vos.length; i++) {
                    //使用"DATASOURCE_NAME"作为曲线的key
                    String dbsourcename = vos[i].getStringValue(DATASOURCE_NAME);
                    LineChartViewer linechart = new LineChartViewer(ChartType.LINE_CHART,
                        dbsourcename, 30.0);
                    linechart.setGridColor(0xFF000000);
                    linechart.setLineWidth(3);
                    linechart.setScatterSize(2);
                    linechart.setScatter(true);
                    //设计的是每个"数据源"一个曲线
                    linechart.setModel(getModel(dbsourcename));

                    dbViewPanel.addChartViewer(dbsourcename, linechart);
                }
            }
        }
        return dbViewPanel;
    }

    /**
     * 构建与之关联的数据模型
     */
    public ChartViewerModel getModel(String title) {
        //根据"数据源名称"获取"ChartViewerModel"
        if (!models.containsKey(title)) {
            //曲线取值为"活动Session"
            Map<String,Integer> colors = new HashMap<String,Integer>();
            // A model is created only for an unseen title, and repeated names share one model;
            // that is how a chart made in getPortal receives the points updateModel adds. The only
            // series key is ACTIVE_SESSION, the same key doRefresh passes as valueFlds.
            colors.put(ACTIVE_SESSION, MonitorColor.ACTIVE_SESSION_COLOR);
            ChartViewerModel model = new ChartViewerModel(colors);
            model.setTitle(title);
            model.setMaxCount(100);
            models.put(title,model);
        }
        return models.get(title);
    }

    @Override
    public void doRefresh(){
        if(!canRun)
            return;
        HashVO[] vos = null;
        // Up to five attempts, with a one-second wait between them. After the fifth failure the
        // error goes to handleException and nothing is updated, so an unreachable server holds
        // this call for four waits plus five calls.
        for (int i = 0; i < 5; i++) {
            try{
                vos = getClient().getDBServer();
                break;
            }
            catch (Exception e) {
                if (i==4){
                    handleException(e);
                    return;
                }
                try {
                    // An interrupt during the wait is ignored and the next attempt follows.
                    Thread.currentThread().sleep(1000L);
                } catch (Exception ie) {
                    //ignore
                }
            }
        }
        if (!Toolkit.isEmpty(vos))
            updateModel(vos,new String[]{ACTIVE_SESSION});
    }

    public void updateModel(HashVO[] vos, String[] valueFlds) {
        if (Toolkit.isEmpty(vos))
            return;
        // Each row becomes one point map keyed by the requested fields, with the text value
        // converted by Toolkit.getdouble, and goes to the model named by that row's data-source
        // column.
        for (int i = 0; i < vos.length; i++) {
            Map<String,Double> points = new HashMap<String,Double>();
            for (int j = 0; j < valueFlds.length; j++) {
                points.put(valueFlds[j],Toolkit.getdouble(vos[i].getStringValue(valueFlds[j])));
            }
            String dbsourcename = vos[i].getStringValue(DATASOURCE_NAME);
            getModel(dbsourcename).addPoints(points);
        }
    }

    private HashVO[] getDbinfo(){
        HashVO[] vos = null;
        try {
            // Unlike doRefresh, this first query makes a single attempt and turns a failure into a
            // printed trace and a null result.
            vos = getClient().getDBServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vos;
    }
    
    public ClientStub getClient(){
        // A new stub is made per call, so a change of the current stat's domain takes effect on
        // the next request.
        ClientStub client = new ClientStub();
        client.setUrl(getDomain().getRequestURL());
        client.setDomain(getDomain().getName());
        return client;
    }
    
    public Domain getDomain(){
        return ResourceManager.getInstance().getDomain(StatContext.getInstance().getCurStat().getDomain());
    }

}
