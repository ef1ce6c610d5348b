/*
 * Runs a daemon loop that calls AwrCentral.getInstance().generateAwrByTimes() at each minute
 * boundary, printing any exception and carrying on, until interrupted.
 */
package nc.awr.service;

/**
 * awr定时任务：每分钟检查一次是否到了配置的生成时间
 */
public class AwrScheduleThread extends Thread {

	public AwrScheduleThread() {
		super("awr-schedule");
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				AwrCentral.getInstance().generateAwrByTimes();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// At 10:15:42.300 the remainder is 42300 ms, so it sleeps 17700 ms and wakes at
			// 10:16:00.
			try {
				// 睡到下一分钟开始，每个 HH:mm 只检查一次
				Thread.sleep(60000 - System.currentTimeMillis() % 60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
