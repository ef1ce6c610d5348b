package nc.monitor.ui;

import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Nobody clicks under Xvfb: acts on the next modal dialog once it shows. */
public class Dialogs {

	public static void whenShown(final Consumer<JDialog> action) {
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !enteringModalLoop()) {
						pause(300); // a dialog hidden at once may show again under Xvfb, and then stays
						SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
						return;
					}
				pause(50);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Whether a thread is in Dialog.show but not yet waiting in its modal loop: a dialog hidden then
	 * is hidden before show waits for the hide, and show never returns.
	 */
	private static boolean enteringModalLoop() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("java.awt.WaitDispatchSupport"))
					break;
				if (e.getClassName().equals("java.awt.Dialog") && e.getMethodName().equals("show"))
					return true;
			}
		return false;
	}

	/** Answers the next JOptionPane (input value or null) and records its message in msg[0]. */
	public static void answer(final Object input, final Object[] msg) {
		whenShown(d -> {
			JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
			msg[0] = pane.getMessage();
			if (input != null)
				pane.setInputValue(input);
			pane.setValue(JOptionPane.OK_OPTION);
		});
	}
}
