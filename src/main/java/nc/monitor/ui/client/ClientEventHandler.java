/*
 * Drives a monitoring tab in one of two modes, chosen by whether the resource's display name
 * starts with "client-". In client mode it fetches per-client rows from the clientmonitor service,
 * renames their fields to table columns, sorts them by ts descending, caps the first large load
 * and applies the filter dialog before showing them. Client mode starts no timer here, so its rows
 * change on the refresh button or a confirmed filter. In server mode it fetches one online-user
 * row, feeds it to both the table and a line chart, and starts a Refresher for the current stat's
 * event handler. setServiceResource must run first, since isClientMonitor and the table updates
 * read the resource and table it stores.
 */
package nc.monitor.ui.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.chartdirector.MonitorColor;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 * 客户端监控管理事件处理类
 * 
 */
@SuppressWarnings( { "restriction", "unused" })
public class ClientEventHandler extends DefaultEventHandler {
	/** 域 */
	private String domain = null;

	/** 资源 */
	private ServiceResource resource = null;

	/** 工作面板 */
	private WorkTabbedPane workPane = null;

	// Row cap for the first large client load only; static, so shared by every instance.
	private static int showSize = 50;

	// Stays true until a load larger than showSize has been cut, so the cap applies once.
	private boolean isFirst = true;

	// Table that client and server rows are written into; assigned in setServiceResource before
	// the first update.
	private TablePanel tp;

	/** 过滤对话框 */
	private ClientFilterDlg dlg = null;

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {

		this.resource = resource;
		this.domain = domain;
		Object oIn = null;

		// Client mode expects an array of rows from queryClientData; server mode gets one
		// online-user row wrapped in an array.
		if (isClientMonitor()) {
			oIn = callRemoteMethod("queryClientData", new Class[0],
					new Object[0]);

		} else {
			oIn = this.getOnlineUsers();
		}

		// The permission exception arrives as a returned value, not a thrown one (in server mode
		// getOnlineUsers gives null for it, as for any failure). It stops setup before any pane or
		// stat is created.
		if (oIn instanceof SecurityNotPermissionException || oIn == null && !isClientMonitor())
			return;
		// Another failure opens the client table empty, for a later refresh to fill.
		if (oIn instanceof Throwable)
			oIn = null;

		String title = resource.getDisplayName();
		title = StatContext.getInstance().getTitle(title);

		JPopupMenu popMenu = ComponentCreator.createPopMenu(null, this);

		StatContext.getInstance().getWorkPane().insertVOs(null, title,
				!isClientMonitor(), popMenu, controller.getIcon());

		// 将监控资源放入到表格上下文
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);

		// tp and workPane are read here, before updateVosCurIdx and showImage, which write into
		// them.
		tp = StatContext.getInstance().getWorkPane().getTable();
		workPane = StatContext.getInstance().getWorkPane();
		if (!isClientMonitor()) {
			// Server mode also gets the online-user chart and a periodic refresh below; client
			// mode gets neither.
			workPane.getSplit().setDividerLocation(200);
		}
		updateVosCurIdx((HashVO[]) oIn);
		showImage((HashVO[]) oIn);
		if (!isClientMonitor()) {
			startRefresh();
		}
	}

	/**
	 * 开启定时器刷新
	 */
	private void startRefresh() {
		// A refresher already held by the current stat is stopped first, so the old timer halts
		// before its replacement is stored.
		Refresher refresher = StatContext.getInstance().getCurStat()
				.getRefresher();

		if (refresher != null) {
			refresher.setRun(false);
		}

		refresher = new Refresher(StatContext.getInstance().getCurStat()
				.getEventHandler());

		// 更新到上下文
		Stat stat = new Stat();
		stat.setRefresher(refresher);

		StatContext.getInstance().getCurStat().refreshStat(stat);

		// The interval is set before setRun(true) and start, so the first cycle already uses it.
		refresher.setInterval(5);
		refresher.setRun(true);
		/** 开始定时计算 */
		refresher.start();
	}

	@Override
	public void doRefresh() {
		try {
			HashVO[] vos = null;

			// In client mode a null result leaves vos null, which reaches the empty-input branch
			// of updateVosCurIdx; a non-array result fails the cast and is printed by the catch
			// below.
			if (isClientMonitor()) {
				Object oIn = callRemoteMethod("queryClientData", new Class[0],
						new Object[0]);
				if (oIn != null)
					vos = (HashVO[]) oIn;

				updateVosCurIdx(vos);
				return;
			} else {

				vos = this.getOnlineUsers();
				// In server mode a null result from getOnlineUsers leaves the table and chart as
				// they were, unlike client mode.
				if (!Toolkit.isEmpty(vos)) {
					updateVosCurIdx(vos);
				}

			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 包含图表
	 * 
	 * @param vos
	 */
	private void showImage(HashVO[] vos) {
		if (!isClientMonitor())
			showUserImage(vos);

	}

	/**
	 * 显示服务器在线用户数
	 * 
	 * @param vos
	 */
	private void showUserImage(HashVO[] vos) {
		if (Toolkit.isEmpty(vos))
			return;

		JPanel onlineUserPnl = ComponentCreator.createGraphPanel(this);
		Map<String, Integer> colors = new HashMap<String, Integer>();
		ChartViewerPanel userViewPanel = new ChartViewerPanel();
		String identifier = "allServer";
		colors.put(LangResUtil.getInstance().getRes("在线用户数"), MonitorColor.ONLINEUSER_COLOR);
		// The chart viewer is built only when addModel accepts this identifier; the panel is
		// inserted and updated either way.
		boolean isAdd = super.addModel(identifier, getDefaultModel(identifier,
				colors));
		if (isAdd) {
			LineChartViewer userchart = new LineChartViewer(
					ChartType.LINE_CHART, identifier, 0,
					new String[] { LangResUtil.getInstance().getRes("在线用户数") });
			userchart.setScatter(true);
			userchart.setModel((ChartViewerModel) super.getModel(identifier));
			userViewPanel.addChartViewer(identifier, userchart);
		}
		onlineUserPnl.setLayout(new BorderLayout());
		onlineUserPnl.add(userViewPanel);
		workPane.getFootTabbedPane().insertPanel(onlineUserPnl, "ONLINEUSER",
				false);
		// 设置更新模型的数据
		super.updateModel(vos, new String[] { LangResUtil.getInstance().getRes(
				"在线用户数") }, LangResUtil.getInstance().getRes("服务器"));
		workPane.getFootTabbedPane().setSelectedIndex(0);
	}

	/**
	 * 获取默认的数据模型
	 * 
	 * @param title
	 * @param colors
	 * @return
	 */
	public IDataModel getDefaultModel(String title, Map<String, Integer> colors) {
		// Builds a new model on every call, titled with the given identifier and given 100 as max
		// count.
		ChartViewerModel model = new ChartViewerModel(colors);
		model.setTitle(title);
		model.setMaxCount(100);
		return model;
	}

	/**
	 * 是否是客户端监控
	 * 
	 * @return boolean
	 */
	private boolean isClientMonitor() {
		// Reads resource, so it throws NullPointerException before setServiceResource has run.
		return resource.getDisplayName().startsWith("client-");
	}

	/**
	 * 取得在线用户列表
	 * 
	 * @return HashVO
	 */
	@SuppressWarnings("rawtypes")
	private HashVO[] getOnlineUsers() {
		Object oIn = null;
		try {
			String method = "getOnlineUsers";
			Class[] paramTypes = new Class[0];
			Object[] params = new Object[0];
			oIn = this.callRemoteMethod(method, paramTypes, params);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// A failed call, such as a refused permission, comes back as an exception object.
		if (oIn instanceof Throwable)
			return null;
		HashVO vo = null;
		// Otherwise returns a one-element array. A thrown failure or an empty call yields a
		// placeholder row with count 0, server "allserver" and the current time.
		if (oIn == null) {
			vo = new HashVO();
			vo.setAttributeValue(LangResUtil.getInstance().getRes("在线用户数"), 0);
			vo.setAttributeValue(LangResUtil.getInstance().getRes("服务器"),
					"allserver");
			vo.setAttributeValue("ts", Toolkit.getCurTime());
		} else {
			vo = (HashVO) oIn;
		}

		return new HashVO[] { vo };
	}

	/**
	 * 更新当前VOS到列表中
	 * 
	 * @param vos
	 */
	private void updateVosCurIdx(HashVO[] vos) {

		if (!Toolkit.isEmpty(vos)) {
			if (!isClientMonitor()) {

				// Server rows become one chart series under server "allServer", taking the count
				// from usercount; the rows go to both the chart model and the table, and no sort,
				// cap or filter applies.
				List<HashVO> newVos = new ArrayList<HashVO>();
				for (HashVO vo : vos) {
					HashVO newVO = new HashVO();
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"服务器"), "allServer");
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"在线用户数"), vo.getStringValue("usercount"));
					newVO.setAttributeValue("ts", vo.getStringValue("ts"));
					newVos.add(newVO);
				}
				super.updateModel(newVos.toArray(new HashVO[0]),
						new String[] { LangResUtil.getInstance().getRes(
								"在线用户数") }, LangResUtil.getInstance().getRes(
								"服务器"));
				StatContext.getInstance().getWorkPane().updateVosByTp(tp,
						newVos.toArray(new HashVO[0]));
				return;
			}

			// Client rows keep their values but get localized names or renamed keys, such as
			// network_read becoming network-read.
			List<HashVO> newVos = new ArrayList<HashVO>();
			for (HashVO vo : vos) {
				HashVO newVO = new HashVO();
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"用户编码"), vo.getStringValue("usercode"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"用户id"), vo.getStringValue("userid"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"用户名"), vo.getStringValue("username"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"ip地址"), vo.getStringValue("clientip"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"主机名"), vo.getStringValue("clienthost"));
				newVO.setAttributeValue("jvmmax", vo.getStringValue("jvmmax"));
				newVO
						.setAttributeValue("jvmtotal", vo
								.getStringValue("jvmtotal"));
				newVO
						.setAttributeValue("jvmused", vo
								.getStringValue("jvmused"));
				newVO.setAttributeValue("network-getconn", vo
						.getStringValue("network_getconn"));
				newVO.setAttributeValue("network-getconn-max", vo
						.getStringValue("network_getconn_max"));
				newVO.setAttributeValue("network-getconn-min", vo
						.getStringValue("network_getconn_min"));
				newVO.setAttributeValue("network-write", vo
						.getStringValue("network_write"));
				newVO.setAttributeValue("network-write-max", vo
						.getStringValue("network_write_max"));
				newVO.setAttributeValue("network-write-min", vo
						.getStringValue("network_write_min"));
				newVO.setAttributeValue("network-read", vo
						.getStringValue("network_read"));
				newVO.setAttributeValue("network-read-max", vo
						.getStringValue("network_read_max"));
				newVO.setAttributeValue("network-read-min", vo
						.getStringValue("network_read_min"));
				newVO.setAttributeValue("cpu", vo.getStringValue("cpu"));
				newVO.setAttributeValue("io", vo.getStringValue("io"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"启用缓存"), vo.getStringValue("usedcache"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"是否压缩"), vo.getStringValue("iscompress"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("是否IE"),
						vo.getStringValue("isie"));
				newVO.setAttributeValue("ts", vo.getStringValue("ts"));
				newVos.add(newVO);
			}

			// Orders rows by the ts string in descending order, so the lexically largest ts comes
			// first.
			Collections.sort(newVos, new Comparator<HashVO>() {
				@Override
				public int compare(HashVO o1, HashVO o2) {
					String ts1 = (String) o1.getAttributeValue("ts");
					String ts2 = (String) o2.getAttributeValue("ts");
					return ts2.compareTo(ts1);
				}
			});

			// Example: a first load of 80 rows shows the first 50 after sorting and clears
			// isFirst, so a later load of 80 shows all 80; a first load of 30 keeps isFirst set
			// for the next load.
			if (isFirst && newVos.size() > showSize) {
				newVos = newVos.subList(0, showSize);
				isFirst = false;
			}

			// Filtering runs after the cap, so on the first large load it only sees the kept rows.
			StatContext.getInstance().getWorkPane().updateVosByTp(tp,
					filter(newVos));
			return;
		}

		// Empty or null input goes to the work pane's updateVosCurIdx with an empty array, not to
		// updateVosByTp with tp.
		StatContext.getInstance().getWorkPane().updateVosCurIdx(new HashVO[0]);

	}

	/**
	 * 将vos过滤
	 * 
	 * @param vos
	 * @return HashVO[]
	 */
	private HashVO[] filter(List<HashVO> vos) {
		// Without a dialog nothing is filtered; once created, the dialog's values apply to every
		// later refresh.
		if (dlg == null)
			return vos.toArray(new HashVO[0]);

		List<HashVO> result = new ArrayList<HashVO>();
		String ip = dlg.getIp();
		String userId = dlg.getUserId();
		String userCode = dlg.getUserCode();
		String compress = dlg.getCompress();
		String cache = dlg.getCache();

		for (HashVO vo : vos) {
			if (!Toolkit.isEmpty(ip)
					&& vo
							.getStringValue(LangResUtil.getInstance().getRes(
									"ip地址")).indexOf(ip) < 0) {
				continue;
			}

			if (!Toolkit.isEmpty(userId)
					&& vo.getStringValue(
							LangResUtil.getInstance().getRes("用户id")).indexOf(
							userId) < 0) {
				continue;
			}

			if (!Toolkit.isEmpty(userCode)
					&& vo.getStringValue(
							LangResUtil.getInstance().getRes("用户编码"))
							.indexOf(userCode) < 0) {
				continue;
			}

			if (!Toolkit.isEmpty(compress)
					&& !Toolkit.isEqual(compress, vo.getStringValue(LangResUtil
							.getInstance().getRes("是否压缩")))) {
				continue;
			}

			if (!Toolkit.isEmpty(cache)
					&& !Toolkit.isEqual(cache, vo.getStringValue(LangResUtil
							.getInstance().getRes("启用缓存")))) {
				continue;
			}

			result.add(vo);
		}

		return result.toArray(new HashVO[0]);
	}

	/**
	 * 远程调用服务器
	 * 
	 * @param method
	 * @param paramTypes
	 * @param params
	 * @return Object
	 */
	private Object callRemoteMethod(String method, Class<?>[] paramTypes,
			Object[] params) {
		RequestInfo request = new RequestInfo();
		// The request carries the domain object and the resource; the URL comes from the inherited
		// getDomain for the same domain name.
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("clientmonitor");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);
		return URLCommuniatcor.remoteCall(request, getDomain(domain)
				.getRequestURL());
	}

	/**
	 * 获取过滤界面
	 * 
	 * @return ClientFilterDlg
	 */
	private ClientFilterDlg getDlg() {
		if (dlg == null) {
			// Created once with the inherited mf and kept in dlg, whose presence also turns
			// filtering on.
			dlg = new ClientFilterDlg(mf);
		}

		return dlg;
	}

	/**
	 * 显示过滤界面
	 */
	private void showFilter() {
		this.getDlg().pack();
		this.getDlg().setVisible(true);

		// Refreshes only when isOk is true after setVisible returns; otherwise the table keeps its
		// rows until the next refresh.
		if (getDlg().isOk()) {
			this.doRefresh();
		}
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();

		// Buttons are matched by their localized labels; any other name is ignored.
		if (name.equals(LangResUtil.getInstance().getRes("刷新"))) {
			doRefresh();
			return;
		}

		if (name.equals(LangResUtil.getInstance().getRes("显示过滤"))) {
			showFilter();
			return;
		}

	}

}
