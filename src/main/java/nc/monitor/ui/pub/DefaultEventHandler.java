/*
 * Base for tab event handlers. Subclasses build the tab in setServiceResource and fetch data in
 * doRefresh. The base routes button names, runs the auto-refresh dialog, and keeps a per-handler
 * map from names to models, which updateModel feeds from HashVO rows. The static mf is the shared
 * parent for dialogs.
 */
package nc.monitor.ui.pub;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.graph.IDataModel;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 * 一个监控页签的事件处理：建立页签、刷新、按钮及曲线的数据模型
 */
public abstract class DefaultEventHandler {

	/** 主窗口，由客户端启动时设置 */
	public static JFrame mf;

	/** 曲线名称 -> 数据模型 */
	private Map<String, IDataModel> models = new HashMap<String, IDataModel>();

	public abstract void setServiceResource(String domain, ServiceResource resource,
			IClientController controller);

	public abstract void doRefresh();

	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		// Compares with the translated captions; other names are ignored here, so a subclass
		// overrides this method to handle them.
		if (name.equals(LangResUtil.getInstance().getRes("刷新")))
			doRefresh();
		else if (name.equals(LangResUtil.getInstance().getRes("自动刷新设置")))
			doRefreshAutoSet();
	}

	/**
	 * 询问刷新间隔（秒），设到当前页签的刷新器上
	 */
	public void doRefreshAutoSet() {
		// Uses the refresher of the current tab, which may not be this handler's own tab.
		Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
		// The current interval is shown as the starting value; Cancel returns null and changes
		// nothing.
		String value = JOptionPane.showInputDialog(mf, LangResUtil.getInstance().getRes("自动刷新间隔（秒）："),
				refresher.getInterval());
		if (value == null)
			return;
		try {
			int interval = Integer.parseInt(value.trim());
			// Zero and negative numbers go to the same message as text that is not a number. " 15
			// " becomes 15 after trimming, while "0" shows the message and leaves the interval
			// unchanged.
			if (interval <= 0)
				throw new NumberFormatException(value);
			refresher.setInterval(interval);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请输入正整数"));
		}
	}

	/** 已有同名模型时不加入，返回 false */
	public boolean addModel(String name, IDataModel model) {
		// The first model for a name is kept; later ones are refused.
		if (models.containsKey(name))
			return false;
		models.put(name, model);
		return true;
	}

	public IDataModel getModel(String name) {
		return models.get(name);
	}

	/**
	 * 每行的各值字段成为以该行 keyField 之值为名的模型上的一个点；没有此模型的行跳过
	 */
	public void updateModel(HashVO[] vos, String[] valueFields, String keyField) {
		for (HashVO vo : vos) {
			// The value in keyField picks the model; rows whose value matches no model are
			// skipped.
			IDataModel model = models.get(vo.getStringValue(keyField));
			if (model == null)
				continue;
			Map<String, Double> points = new HashMap<String, Double>();
			for (String field : valueFields)
				points.put(field, Toolkit.getdouble(vo.getStringValue(field)));
			model.addPoints(points);
		}
	}

	public Domain getDomain(String name) {
		return ResourceManager.getInstance().getDomain(name);
	}
}
