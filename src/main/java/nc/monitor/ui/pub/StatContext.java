/*
 * Singleton holding each tab's Stat by title, the Stat of the current tab and the work pane,
 * created on first request; every method but getTitle is synchronized on it.
 */
package nc.monitor.ui.pub;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端的页签上下文：各页签的状态（按标题）、当前页签的状态及工作面板
 */
public class StatContext {

	private static StatContext instance = new StatContext();

	private Map<String, Stat> stats = new HashMap<String, Stat>();

	private Stat curStat;

	private WorkTabbedPane workPane;

	public static StatContext getInstance() {
		return instance;
	}

	private StatContext() {
	}

	/** 尚未被页签使用的标题：t，或 t(1)、t(2)…… */
	public String getTitle(String t) {
		String title = t;
		// Example: with tabs cpu and cpu(1) open, getTitle("cpu") tries cpu, then cpu(1), and
		// returns cpu(2).
		for (int i = 1; getWorkPane().indexOfTab(title) >= 0; i++)
			title = t + "(" + i + ")";
		return title;
	}

	/** 记下该状态并使其成为当前状态 */
	public synchronized void refreshStat(Stat stat) {
		// A Stat whose title is already present replaces the old entry.
		stats.put(stat.getTitle(), stat);
		curStat = stat;
	}

	public synchronized Stat getStat(String title) {
		return stats.get(title);
	}

	public synchronized Stat getCurStat() {
		return curStat;
	}

	public synchronized WorkTabbedPane getWorkPane() {
		if (workPane == null)
			workPane = new WorkTabbedPane();
		return workPane;
	}
}
