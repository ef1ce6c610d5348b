/*
 * Daemon thread that sleeps, then calls the handler's doRefresh, for as long as the run flag is
 * set; setRun(true) must come before start, or run ends at once.
 */
package nc.monitor.ui.pub;

/**
 * 定时刷新：运行期间每隔 interval 秒调用一次事件处理的 doRefresh()
 */
public class Refresher extends Thread {

	private DefaultEventHandler handler;

	private volatile int interval = 5;

	private volatile boolean run = false;

	public Refresher(DefaultEventHandler handler) {
		this.handler = handler;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (run) {
			try {
				Thread.sleep(interval * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			// Checked again after the sleep, so setRun(false) during a sleep skips the pending
			// refresh.
			if (!run)
				return;
			try {
				handler.doRefresh();
			} catch (Throwable e) {
				// 一次刷新失败不终止定时刷新
				e.printStackTrace();
			}
		}
	}

	/** 刷新间隔，单位秒 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	public void setRun(boolean run) {
		this.run = run;
	}
}
