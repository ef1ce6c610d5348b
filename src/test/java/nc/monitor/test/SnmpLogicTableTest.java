package nc.monitor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;

import org.junit.Test;

/**
 * Reads this machine through Debian's snmpd started with stubs/snmpd.conf (127.0.0.1:1161).
 */
public class SnmpLogicTableTest {

	private final SnmpLogicTable snmp = new SnmpLogicTable();

	@Test
	public void readsMemoryUseAndCpuLoadFromTheAgent() throws Exception {
		String memory = snmp.getMemoryAvailability("127.0.0.1", "1161");
		assertTrue(memory, memory.matches("memory利用率是[0-9.]+%"));
		// snmpd has the processor load only about a minute after it starts
		String cpu = snmp.getCpuAvailability("127.0.0.1", "1161");
		for (long end = System.currentTimeMillis() + 90000; cpu.startsWith("没有") && System.currentTimeMillis() < end;) {
			Thread.sleep(2000);
			cpu = snmp.getCpuAvailability("127.0.0.1", "1161");
		}
		assertTrue(cpu, cpu.matches("cpu近一分钟的使用率是[0-9.]+%"));
	}

	@Test
	public void reportsWhatItCouldNotGetWhenNoAgentAnswers() throws Exception {
		String port;
		try (DatagramSocket silent = new DatagramSocket(0)) {
			port = String.valueOf(silent.getLocalPort());
			assertEquals("没有获取到关于CPU使用率的信息", snmp.getCpuAvailability("127.0.0.1", port));
			assertEquals("没有获得关于内存总量的信息", snmp.getMemoryAvailability("127.0.0.1", port));
			assertEquals("没有获取到网络接口设备的物理编号", snmp.getNetWorkInFlow("127.0.0.1", port));
		}
		// each failed walk has closed its session: no UDP listener is left behind
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getName(), t.getName().startsWith("DefaultUDPTransportMapping"));
	}
}
