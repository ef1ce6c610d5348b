/*
 * Shared color constants for the monitor UI, held as 0xRRGGBB ints that are passed to
 * ChartDirector and to java.awt.Color. COLORS is a palette indexed by the six index constants
 * JVM_USED through DB_SESSION. DB_COLORS is a ten-color palette built once by initDbColors when
 * the interface is initialized. The remaining constants are single colors for server status, chart
 * backgrounds and series, and the analysis views.
 */
package nc.monitor.ui.chartdirector;

public interface MonitorColor {
	/**
	 * These are indexes into COLORS, not colors themselves, and each value must stay below
	 * COLORS.length, which is 6.
	 */
	public static final int JVM_USED = 0;
	public static final int JVM_FREE = 1;
	public static final int JVM_EXTEND = 2;
	public static final int THREAD_USED = 3;
	public static final int THREAD_USABLE = 4;
	public static final int DB_SESSION = 5;
	/**
	 * Entry order must match the index constants above, since HostPanel reads the JVM and thread
	 * colors through them.
	 */
	public static final int COLORS[] = new int[]{0x511F90,0x8273B0,0xA095C4,0x7388C1,0xBFCAE6,0x008000};
	/**
	 * Holds ten entries, indexes 0 to 9.
	 */
	public static final int DB_COLORS[] = initDbColors();
	
	/**
	 * HostPanel uses these for a server's running and warning status.
	 */
	public static final int SERVER_OK_COLOR = 0x67BF7F;
	public static final int SERVER_WARN_COLOR = 0xA2007C;
	public static final int SERVER_NAME_COLOR = 0x2D1E69;

	public static final int ERROR_COLOR = 0x205AA7;
	
	public static final int DB_NAME_COLOR = 0x2D1E69;
	
	public static final int WEBSERVER_NAME_COLOR = 0x2D1E69;
	
	public static final int DBSESSION_OK_COLOR = 0x67BF7F;
	public static final int DBSESSION_WARN_COLOR = 0xA2007C;
	
	public static final int LINE_COLOR = 0xADC2D7;
	public static final int JVM_USED_COLOR = 0x0000ff;
	public static final int JVM_TOTAL_COLOR = 0x00ff00;
	public static final int WEB_THREAD_COLOR = 0x0000ff;
	public static final int ACTIVE_SESSION_COLOR = 0x00FA9A;
	
	public static final int DB_COLOR_1 = 0x00AAAA;
	public static final int DB_COLOR_2 = 0x00BBBB;
	public static final int DB_COLOR_3 = 0x00CCCC;
	public static final int DB_COLOR_4 = 0x00DDDD;
	public static final int DB_COLOR_5 = 0x00CCCC;
	public static final int DB_COLOR_6 = 0x00DDDD;
	public static final int DB_COLOR_7 = 0x00EEEE;
	public static final int DB_COLOR_8 = 0x00FFFF;
	public static final int DB_COLOR_9 = 0x000abc;
	
	public static final int CPU_COLOR = 0x00ff00;
	public static final int MEMORY_FREE_COLOR = 0x0000ff;
	public static final int MEMORY_PI_COLOR = 0x00ff00;
	public static final int MEMORY_PO_COLOR = 0xff0000;
	
	public static final int CHART_BG_GRID_COLOR = 0xCCCCCC;
	/**
	 * Unlike most constants here, this value and the two ANA_JVM ones set the top byte, which
	 * ChartDirector reads as transparency while java.awt.Color(int) ignores it.
	 */
	public static final int CHART_BG_COLOR = 0x0FFFFFF0;
	
	public static final int ANA_JVM_USED_COLOR = 0x80C000FF;
	public static final int ANA_JVM_TOTAL_COLOR = 0x9089F5F3;
	
	public static final int ANA_REMOTE_METHOD_COLOR = 0xF78CC5;
	public static final int ANA_MESSAGE_MW_COLOR = 0xF7CE8C;
	public static final int ANA_MESSAGE_PROC_COLOR = 0xFF0000;
	public static final int ANA_MESSAGE_DB_COLOR = 0x00FF00;
	public static final int ANA_MESSAGE_MSG_COLOR = 0x0000FF;
	public static final int ANA_MESSAGE_OTHER_COLOR = 0x00FFFF;
	public static final int ANA_WC_THREAD_COLOR = 0xF1F98D;
	public static final int ANA_SERVICE_THREAD_COLOR = 0x8CF78C;
	public static final int ANA_RESP_COST_COLOR = 0x87BFF8;
	
	public static final int BG_COLOR = 0xE8F1FA;
	public static final int BUTTON_BG_COLOR1 = 0xA6BCD3;
	public static final int BUTTON_BG_COLOR2 = 0xC7D4F7;
	public static final int ONLINEUSER_COLOR = 0x0000ff;
	
	/**
	 * Fills DB_COLORS once during interface initialization, and each call returns a new array.
	 */
	static int[] initDbColors() {
		int[] color = new int[10];
		color[0] = 0x663300;
		color[1] = 0xff99ff;
		color[2] = 0x6666ff;
		color[3] = 0xff9900;
		color[4] = 0xff3300;
		color[5] = 0x66ffff;
		color[6] = 0x9933ff;
		color[7] = 0x00ccff;
		color[8] = 0x00ff00;
		color[9] = 0xccff00;
		return color;
	}
}
