/*
 * Contract for a monitor panel: supply its component and refresh its data.
 */
package nc.monitor.ui.chartdirector.portal;

import javax.swing.JComponent;

public interface IMonitorPortal {
    JComponent getPortal();

    void doRefresh();
}
