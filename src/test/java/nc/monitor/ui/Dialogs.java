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
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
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
