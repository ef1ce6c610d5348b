/*
 * Queries a host over SNMP v2c for processor load, physical memory use and interface byte
 * counters, and turns each reading into a Chinese message string. Every reading goes through
 * getSNMP, which builds a target from the ip and port with getTarget, walks one table column and
 * flattens the rows into a single VariableBinding array, or null when nothing came back or an
 * exception was thrown. The network methods sum per-interface counters through getIfInOcts or
 * getIfOutOcts, take two samples five seconds apart and divide the difference by five. No state is
 * kept between calls; each walk opens and closes its own session.
 */
package nc.monitor.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nc.monitor.pub.Toolkit;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.PDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * 
 * 获取表数据类
 * 
 */


public class SnmpLogicTable {

	/**
	 *  构建PDU
	 * @param stOID Oid
	 * @param iType PDU类型
	 * @return PDU
	 */
	public PDU getPDU(String stOID,int iType) {
		PDU pdu = new PDU();
		// The binding carries only the OID with no value, as a request to read it needs.
		pdu.add(new VariableBinding(new OID(stOID)));
		
		pdu.setType(iType);
		return pdu;
	}
	
	/**
	 * 构造SNMP Target
	 * 
	 * @param stIP 目标设备ip
	 * @return Target
	 */
	public Target getTarget(String stIP) {

		// getSNMP passes the address as "ip/port", the form this parse accepts.
		Address targetAddress = GenericAddress.parse(stIP);
		CommunityTarget target = new CommunityTarget();
		// The community string is fixed, so every device queried must accept it.
		target.setCommunity(new OctetString("public"));
		target.setAddress(targetAddress);
		target.setVersion(SnmpConstants.version2c);
		// With a 1000 ms timeout and 2 retries, an unreachable host costs about three seconds per
		// request before the walk gives up.
		target.setTimeout(1000);
		target.setRetries(2);
		
		return target;
	}
	
	/**
	 * 获取CPU近一分钟的平均利用率
	 * @param stIP 目标设备的ip地址
	 * @param stPort 端口
	 * @return  当前cpu利用率
	 */
	public String getCpuAvailability(String stIP,String stPort){
		// The column has one row per processor, so the walk returns one binding per processor.
		VariableBinding[] vbs = getSNMP(stIP, stPort, "1.3.6.1.2.1.25.3.3.1.2", PDU.GET);
		if(vbs != null && vbs.length !=0){
			int availabilitysum = 0;
			double availability = 0.0;
			for(int j = 0;j < vbs.length;j ++){
				availabilitysum += vbs[j].getVariable().toInt();
			}
			
			// Casting before dividing keeps the fraction: loads of 10 and 25 give 35 / 2 = 17.5.
			availability = ((double)availabilitysum)/vbs.length;
			return "cpu近一分钟的使用率是"+availability+"%";
		}
		return "没有获取到关于CPU使用率的信息";
	}
	
	
	/**
	 * 获取当前的 memory 的利用率
	 * @param stIP 目标设备的ip地址
	 * @param stPort 端口
	 * @return  当前memory的利用率
	 */
	public String getMemoryAvailability(String stIP,String stPort){
		
		/**
		 * get the memory size
		 */
		VariableBinding[] vb_memory_size = getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.2", PDU.GET);
		if(vb_memory_size != null && vb_memory_size.length !=0){
			// Only the first binding is read as the total size.
			int memory_size = vb_memory_size[0].getVariable().toInt();
			/**
			 * get the storage descriptions
			 */
			VariableBinding[] vb_storage_desc = getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.3.1.3", PDU.GET);
			
			/**
			 * get the storage used units
			 */
			VariableBinding[] vb_storage_used = getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.3.1.6", PDU.GET);
			
			/**
			 * get the storage allocation units (bytes), the unit of the used values
			 */
			VariableBinding[] vb_storage_units = getSNMP(stIP, stPort, "1.3.6.1.2.1.25.2.3.1.4", PDU.GET);
			
			if(vb_storage_desc != null && vb_storage_desc.length != 0){
				// The unit array is only null-checked; the loop below indexes it at every i, so it
				// must be as long as the description array.
				if(vb_storage_used != null && vb_storage_used.length != 0 && vb_storage_units != null){
					long memory_used = 0;
					double memory_availability = 0.0;
					for(int i = 0;i < vb_storage_desc.length; i ++){
						String desc = vb_storage_desc[i].getVariable().toString();
						// The description is matched case-insensitively and must contain both
						// "physical" and "memory". The used units and unit size at the same index are
						// taken, so the walks must list storage in the same order; their product is
						// counted in kilobytes, as the memory size is.
						if(desc.toLowerCase().indexOf("physical") != -1 && desc.toLowerCase().indexOf("memory") != -1){
							memory_used += vb_storage_used[i].getVariable().toLong() * vb_storage_units[i].getVariable().toInt() / 1024;
						}
					}
					// Both sides are in kilobytes: 2,097,152 used of 4,194,304 gives 0.5, reported
					// as "50.0%". A size of 0 gives Infinity or NaN through double division rather
					// than an exception.
					memory_availability = ((double)memory_used)/memory_size;
					return "memory利用率是"+memory_availability*100+"%";
				}else{
					return "没有获得关于存储的使用量信息";
				}
			}else{
				return "没有获得关于存储类型的信息";
			}
			
		}else{
			return "没有获得关于内存总量的信息";
		}
	}
	
	
	/**
	 *获取当前网络的接受流量，间隔5秒取两次接收总量求平均
	 * @param stIP 目标设备的ip地址
	 * @param stPort 端口
	 * @return  当前网络的接受流量（单位k/s）
	 */
	public String getNetWorkInFlow(String stIP,String stPort){
		
		long ifinocts_before1s = 0;
		
		try {
			// On failure the exception's message is returned at once, and no second sample is
			// taken.
			ifinocts_before1s  = getIfInOcts(stIP, stPort);
			System.out.println(ifinocts_before1s);
		} catch (NullException e) {
			return e.getMsg();
		}
		
		try {
			// If the sleep is interrupted, the stack trace is printed and the second sample is
			// taken right away.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		long ifinocts_after1s = 0;
		try {
			ifinocts_after1s = getIfInOcts(stIP, stPort);
			System.out.println(ifinocts_after1s);
		} catch (NullException e) {
			return e.getMsg();
		}
		
		long networkflow = 0;
		
	
		// The condition holds exactly when the second total is smaller than the first. Example:
		// 4,294,967,000 then 200 gives (4,294,967,295 − 4,294,967,000 + 200) / 5 = 99.
		if(ifinocts_after1s <= ifinocts_before1s && ifinocts_after1s != ifinocts_before1s){// 处理当before和After中间时间间隔 网卡接受了2^32次的数据，那么数据从0开始重新接受
			networkflow = (4294967295l - ifinocts_before1s + ifinocts_after1s)/5;
			
		}else{
			// Long division truncates: 1,000,000 then 1,512,003 gives 512,003 / 5 = 102,400.
			networkflow = (ifinocts_after1s - ifinocts_before1s)/5;
		}
		
		return "当前网络的接受流量（单位 k/s）"+networkflow;
		
		}
	
	
	
	
	/**
	 * 
	 * @param stIP 目标设备的ip
	 * @param stPort 端口
	 * @return 当前所有物理地址非空的网络接口设备的ifinocts的总和
	 * @throws NullException
	 */
	public long getIfInOcts(String stIP,String stPort) throws NullException{
		// Both columns are walked separately, and the counter at index i is paired with the
		// address at index i, so both walks must list interfaces in the same order.
		VariableBinding[] vb_ifphyaddress = getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.6", PDU.GET);
		VariableBinding[] vb_ifinocts_before = getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.10", PDU.GET);
		if(vb_ifphyaddress != null && vb_ifphyaddress.length != 0){
			if(vb_ifinocts_before != null && vb_ifinocts_before.length != 0){
				long ifinocts = 0;
				for(int i = 0;i < vb_ifphyaddress.length; i ++){
					String phyaddress = vb_ifphyaddress[i].getVariable().toString();
					// Interfaces for which Toolkit.isEmpty reports the address text as empty add
					// nothing to the sum.
					if(!Toolkit.isEmpty(phyaddress)){
						ifinocts += vb_ifinocts_before[i].getVariable().toLong();
					}
				}
				return ifinocts;
			}else{
				throw new NullException("没有获取到网络当前的接收总量");
			}
		}else{
			// The address walk is checked first, so when both walks fail this message is the one
			// thrown.
			throw new NullException("没有获取到网络接口设备的物理编号");
		}
	}
	
	
	/**
	 * 获取当前网络的发送流量，间隔5秒取两次发送总量求平均
	 * @param stIP 目标设备的ip地址
	 * @param stPort 端口
	 * @return 当前网络的发送的流量单位（k/s）
	 */
	public String getNetWorkOutFlow(String stIP,String stPort){
		long ifoutocts_before1s = 0;
		try {
			ifoutocts_before1s = getIfOutOcts(stIP, stPort);
			System.out.println(ifoutocts_before1s);
		} catch (NullException e) {
			return e.getMsg();
		}
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		long ifoutocts_after1s = 0;
		try {
			ifoutocts_after1s = getIfOutOcts(stIP, stPort);
			System.out.println(ifoutocts_after1s);
		} catch (NullException e) {
			return e.getMsg();
		}
		
		long networkflow = 0;
		// The same wrap rule as the inbound method applies: a second total smaller than the first
		// is taken as a counter restart.
		if(ifoutocts_after1s <= ifoutocts_before1s && ifoutocts_after1s != ifoutocts_before1s){// 处理当before和After中间时间间隔 网卡接受了2^32次的数据，那么数据从0开始重新接受
			networkflow = (4294967295l - ifoutocts_before1s + ifoutocts_after1s)/5;
			
		}else{
			networkflow = (ifoutocts_after1s - ifoutocts_before1s)/5;
		}
		
		return "当前网络的发送流量是（单位 k/s）"+networkflow;
	}
	
	/**
	 * 
	 * @param stIP 目标设备的ip
	 * @param stPort 端口
	 * @return 当前所有物理地址非空的网络接口设备的ifoutocts的总和
	 * @throws NullException
	 */
	public long getIfOutOcts(String stIP,String stPort) throws NullException{
		VariableBinding[] vb_ifphyaddress = getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.6", PDU.GET);
		// The outbound counter column is walked, and as in getIfInOcts its rows are matched to the
		// address rows by index.
		VariableBinding[] vb_ifoutocts_before = getSNMP(stIP, stPort, "1.3.6.1.2.1.2.2.1.16", PDU.GET);
		if(vb_ifphyaddress != null && vb_ifphyaddress.length != 0){
			if(vb_ifoutocts_before != null && vb_ifoutocts_before.length != 0){
				long ifoutocts = 0;
				for(int i = 0;i < vb_ifphyaddress.length; i ++){
					String phyaddress = vb_ifphyaddress[i].getVariable().toString();
					if(!Toolkit.isEmpty(phyaddress)){
						ifoutocts += vb_ifoutocts_before[i].getVariable().toLong();
					}
				}
				return ifoutocts;
			}else{
				throw new NullException("没有获取到网络当前的发送总量");
			}
		}else{
			throw new NullException("没有获取到网络接口设备的物理编号");
		}
	}
	
	
	/**
	 * 封装get snmp 方法
	 * @param stIP 目标设备的ip
	 * @param stPort 端口
	 * @param stOID  对应的OID
	 * @return 返回的结果
	 */
	public VariableBinding[] getSNMP(String stIP,String stPort,String stOID,int iType){
		// Each call builds a new target, so the community, timeout and retries come from getTarget
		// every time.
		Target target = getTarget(stIP+"/"+stPort);	
		
		// The session is closed however the walk ends, a failed one included.
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			// listen starts the transport so that responses to the requests can be received.
			snmp.listen();
			PDUFactory pf = new DefaultPDUFactory(PDU.GET);
			TableUtils tu = new TableUtils(snmp, pf);
			OID[] columns= new OID[1];
			columns[0] = new OID(stOID);
			// Null lower and upper bounds make the walk cover the whole column; each event in the
			// list is one row.
			List<TableEvent> list = tu.getTable(target, columns, null, null);
			List<VariableBinding> vblist = new ArrayList<VariableBinding>();
			for (int i = 0; i < list.size(); i++) {         
                final TableEvent te = list.get(i);         
                VariableBinding[] vb = te.getColumns();  
                vblist.addAll(Arrays.asList(vb));
			}
			// An empty result becomes null, which every caller treats as missing data.
			return vblist.size()==0?null:vblist.toArray(new VariableBinding[0]);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static void main(String[] args) {
		
		SnmpLogicTable snmp = new SnmpLogicTable();
		
		
		// Without arguments a fixed address and the standard SNMP port 161 are used.
		String stIP = args.length > 0 ? args[0] : "203.0.113.10";
		String stPort = args.length > 1 ? args[1] : "161";
		
		String cpu_info = snmp.getCpuAvailability(stIP, stPort);
		
		System.out.println(cpu_info);
		
		String memory_info = snmp.getMemoryAvailability(stIP, stPort);
		System.out.println(memory_info);
		
		// network in flow
		long network_before1s = 0;
		try {
			// If sampling fails, the message is printed and the value stays 0, and the run goes
			// on.
			network_before1s  = snmp.getIfInOcts(stIP, stPort);
		} catch (NullException e) {
			System.out.println(e.getMsg());
		}
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long network_after1s = 0;
		try {
			network_after1s = snmp.getIfInOcts(stIP, stPort);
		} catch (NullException e) {
			System.out.println(e.getMsg());
		}
		
		
		long network_in_flow = 0;
		if(network_after1s <= network_before1s && network_before1s!=network_after1s){// 处理当before和After中间时间间隔 网卡接受了2^32次的数据，那么数据从0开始重新接受
			// Unlike getNetWorkInFlow, the difference is not divided by five, so bytes for the
			// whole interval are printed.
			network_in_flow = 4294967295l - network_before1s + network_after1s;
			
		}else{
			network_in_flow = (network_after1s - network_before1s);
		}
		
		System.out.println("当前5秒钟内接受的字节数"+network_in_flow);
		
		
		// network out flow
		long network_outbufore1s = 0;
		try {
			network_outbufore1s = snmp.getIfOutOcts(stIP, stPort);
		} catch (NullException e) {
			System.out.println(e.getMsg());
		}
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		long network_outafter1s = 0;
		try {
			network_outafter1s = snmp.getIfOutOcts(stIP, stPort);
		} catch (NullException e) {
			System.out.println(e.getMsg());
		}
		
		long network_out_flow = 0;
		if(network_outafter1s <= network_outbufore1s && network_outafter1s != network_outbufore1s){// 处理当before和After中间时间间隔 网卡接受了2^32次的数据，那么数据从0开始重新接受
			// The wrap rule and the interval total mirror the inbound block above.
			network_out_flow = 4294967295l - network_outbufore1s + network_outafter1s;
			
		}else{
			network_out_flow = (network_outafter1s - network_outbufore1s);
		}
		System.out.println("当前5秒钟内发送的字节数"+network_out_flow);
	}

}
