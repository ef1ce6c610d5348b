/*
 * Entry point of the Swing client. main builds the frame with its menu, its toolbar and
 * StatContext's work pane, and shows it. Then, for each domain from ResourceManager, it sets up an
 * overview handler and asks that domain's clientmonitor service for its resources, creating one
 * ClientController per resource. Toolbar clicks go to whichever tab is current, and the menu opens
 * a modal configuration dialog.
 */
package nc.monitor.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.portal.GlobalViewEventhandlerNew;
import nc.monitor.ui.client.ClientController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.serviceconfig.Mailconfig;
import nc.monitor.ui.serviceconfig.PatchConfig;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

/**
 * 监控客户端的启动：主窗口、工具栏、服务配置，以及 conf/domains.xml 中各域的概览和客户端监控页签
 */
public class MonitorClient {

	public static void main(String[] args) {
		JFrame frame = new JFrame(LangResUtil.getInstance().getRes("监控客户端"));
		// This static frame is the parent for dialogs opened by handlers, such as
		// doRefreshAutoSet, so it must be set before any handler runs.
		DefaultEventHandler.mf = frame;
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenuBar(frame));
		frame.getContentPane().add(createToolBar(), BorderLayout.NORTH);
		frame.getContentPane().add(StatContext.getInstance().getWorkPane(), BorderLayout.CENTER);
		frame.setSize(new Dimension(1100, 750));
		// The frame is shown before the remote calls, which then run one domain at a time on the
		// thread that called main.
		frame.setVisible(true);

		for (Domain domain : ResourceManager.getInstance().getDomains()) {
			// Each domain gets its overview handler called with only the domain name, before and
			// regardless of whether its remote call succeeds.
			new GlobalViewEventhandlerNew().setServiceResource(domain.getName(), null, null);
			Object resources = getClientResources(domain);
			// A failed call arrives as a returned Throwable, not as a thrown one. It is reported,
			// that domain gets no client tabs, and the loop moves on to the next domain.
			if (resources instanceof Throwable) {
				ExceptionHandler.handleException((Throwable) resources);
				continue;
			}
			// A successful reply is taken to be a ServiceResource array; an empty array creates no
			// tabs.
			for (ServiceResource resource : (ServiceResource[]) resources) {
				ClientController controller = new ClientController();
				// Each resource gets its own controller, and with it its own ClientEventHandler,
				// which is handed the controller as well.
				controller.getEventHandler().setServiceResource(domain.getName(), resource, controller);
			}
		}
	}

	/** clientmonitor 服务的各资源（或调用失败的异常） */
	private static Object getClientResources(Domain domain) {
		ServiceDesc desc = new ServiceDesc();
		desc.setServiceName("clientmonitor");
		RequestInfo request = new RequestInfo();
		request.setDomain(domain);
		request.setServiceName("clientmonitor");
		request.setMethodName("getServerResouce");
		// The declared type must equal the server method's parameter type exactly, or the
		// reflective lookup on the server reports that the method does not exist.
		request.setParametertypes(new Class[] { ServiceDesc.class });
		request.setParameter(new Object[] { desc });
		return URLCommuniatcor.remoteCall(request, domain.getRequestURL());
	}

	/** 刷新、显示过滤、自动刷新设置：交给当前页签的事件处理 */
	private static JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		// The translated caption is also the button name given to the handler.
		// DefaultEventHandler.buttonClicked compares it with its own translations and reacts only
		// to refresh and to the auto-refresh setting, so the filter button depends on the current
		// handler overriding that method.
		for (String key : new String[] { "刷新", "显示过滤", "自动刷新设置" }) {
			final String name = LangResUtil.getInstance().getRes(key);
			JButton button = new JButton(name);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The handler is looked up at click time, so the buttons act on whichever tab
					// is current when they are clicked.
					StatContext.getInstance().getCurStat().getEventHandler()
							.buttonClicked(new ButtonEvent(new ButtonObject(name)));
				}
			});
			toolBar.add(button);
		}
		return toolBar;
	}

	private static JMenuBar createMenuBar(final JFrame frame) {
		JMenuItem item = new JMenuItem(LangResUtil.getInstance().getRes("服务配置"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showServiceConfig(frame);
			}
		});
		JMenu menu = new JMenu(LangResUtil.getInstance().getRes("配置"));
		menu.add(item);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		return menuBar;
	}

	/** 邮件配置与补丁配置两个页签，保存按钮写入两者 */
	private static void showServiceConfig(JFrame frame) {
		final Mailconfig mail = new Mailconfig();
		final PatchConfig patch = new PatchConfig();
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(LangResUtil.getInstance().getRes("邮件配置"), mail);
		tabs.addTab(LangResUtil.getInstance().getRes("补丁配置"), patch);
		JButton save = new JButton(LangResUtil.getInstance().getRes("保存"));
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// One click saves both tabs, whichever tab is showing, and the dialog stays open
				// afterwards.
				mail.save();
				patch.saveToXml();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(save);
		// Modal, so setVisible below blocks until the dialog is closed.
		JDialog dlg = new JDialog(frame, LangResUtil.getInstance().getRes("服务配置"), true);
		dlg.getContentPane().add(tabs, BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.setSize(new Dimension(760, 540));
		dlg.setLocationRelativeTo(frame);
		dlg.setVisible(true);
	}
}
