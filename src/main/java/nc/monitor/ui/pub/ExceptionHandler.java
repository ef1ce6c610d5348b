/*
 * Prints a throwable's stack trace, then shows its message to the user in an error dialog on the
 * Swing event thread.
 */
package nc.monitor.ui.pub;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nc.ui.pub.lang.LangResUtil;

/**
 * 向用户报告异常
 */
public class ExceptionHandler {

	public static void handleException(final Throwable e) {
		e.printStackTrace();
		// Falls back to toString when there is no message, so the dialog still shows at least the
		// class name.
		final String msg = e.getMessage() == null ? e.toString() : e.getMessage();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(DefaultEventHandler.mf, msg,
						LangResUtil.getInstance().getRes("错误"), JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
