package nc.monitor.ui.chartdirector.portal;

public class PortalFactory {
    private static PortalFactory instance = null;

    /**
     * 单例
     *
     */
    public static PortalFactory getInstance() {
        // Created on the first call.
        if (instance == null)
            instance = new PortalFactory();
        return instance;
    }

    /**
     *
     * @param portalName Portlet class name
     * @return the portlet instance, or null if it cannot be created
     */
    public IMonitorPortal getPortal(String portalName) {
    	IMonitorPortal portal = null;
        try {
            // The class needs a public no-argument constructor and must implement IMonitorPortal;
            // any failure is printed and null is returned.
            Class<?> c = Class.forName(portalName);
            portal = (IMonitorPortal) c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return portal;
    }

    private PortalFactory() {
    }
}
