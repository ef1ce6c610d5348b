/*
 * Manages database workload-repository (AWR) snapshots and HTML reports for each registered data
 * source. It can take snapshots, list them, render a report for a snapshot range to a file, and
 * keep a per-data-source text index of reports, capped at a configurable count. getServerResouce
 * has to run first: it fills the static maps from data source name to connection info and instance
 * name, and the list that the scheduled run loops over. When the current HH:mm equals the
 * configured execute time, a scheduled run builds reports for one or two hour windows per data
 * source and then mails that day's reports. The index is read and rewritten as a whole text file
 * whose fields are separated by "$$".
 */
package nc.awr.service;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.db.DBSourceInfoHolder;
import nc.monitor.service.db.DbSourceInfo;
import nc.monitor.service.message.MailSender;
import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;
import nc.newpatchmanager.service.FileVO;
import nc.vo.jcom.lang.StringUtil;

/**
 * awr报告中心
 *
 */
public class AwrCentral implements IServer {
	/**
	 * Cached result of getServerResouce; once it is non-null, later calls return it without
	 * reading the data sources again.
	 */
	public static ServiceResource[] resources = null;
	private static AwrCentral central = null;
	/**
	 * Keyed by data source name and filled by getServerResouce; getExecutor reads it to build an
	 * executor from the stored connection info.
	 */
	private static Map<String,DbSourceInfo> dbsourceMap = new HashMap<String,DbSourceInfo>();
	/**
	 * getExecutor checks this map before it builds a new executor from dbsourceMap.
	 */
	private static Map<String,DBExecutor> dbexecutorMap = new HashMap<String,DBExecutor>();
	/**
	 * Maps a data source name to the text after the last ':' of its JDBC URL; e.g. a URL ending in
	 * ':1521:orcl' gives 'orcl'.
	 */
	private static Map<String,String> dasourcetoInstanceMap = new HashMap<String,String>();
	/**
	 * Per-data-source cache of the database id, filled on the first generateAwr call so that later
	 * reports skip the v$database lookup.
	 */
	private static Map<String,Long> dbidMap = new HashMap<String,Long>();
	/**
	 * Per-data-source cache of the instance number, filled the same way as dbidMap.
	 */
	private static Map<String,Long> dbinstanceMap = new HashMap<String,Long>();
	/**
	 * Names of matching data sources in the order getServerResouce found them; generateAwrByTimes
	 * loops over this list.
	 */
	private static List<String> datasourcelist = new ArrayList<String>();
	
	/**
	 * Replaced by a new Properties object on every getProp call.
	 */
	private Properties prop = null;
		
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * maps above are static, so every instance shares them.
	 */
	public static AwrCentral getInstance(){//单例模式
		if (central == null) {
			central = new AwrCentral();
		}
		return central;
	}
	
	/**
	 * 生成一次快照
	 * @param datasourcename
	 * @return
	 */
	public Boolean genarateSnapshot(String datasourcename){
		// Any failure is printed and turned into false, including one from a data source that has
		// no connection info.
		DBExecutor executor = getExecutor(datasourcename);
		// Asks the repository package to take a snapshot now.
		String sql = "call dbms_workload_repository.create_snapshot()";
		try{
			executor.callProc(sql);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 查询快照列表
	 * @param datasourcename
	 * @param instancename
	 * @return
	 * @throws RemoteException
	 */
	public HashVO[] querySnapshotBydatasource(String datasourcename,String instancename) throws RemoteException{

		// Upper-cases the instance name and doubles single quotes so it fits inside the SQL
		// literal; rows come newest snapshot first, with both interval times as text.
		String sql = "select a.snap_id,to_char(a.begin_interval_time,'yyyy-mm-dd hh24:mi:ss') as begin_interval_time," +
				"to_char(a.end_interval_time,'yyyy-mm-dd hh24:mi:ss')as end_interval_time from dba_hist_snapshot a inner join v$database b on a.dbid=b.dbid where b.name='"+instancename.toUpperCase().replace("'", "''")+"' order by a.snap_id desc";
	
		HashVO[] vos = null;
		try {
			vos = getExecutor(datasourcename).queryVOBySql(sql);
		}catch (Exception e) {
			throw new RemoteException("查询快照出错");
		} 
		// Callers get null instead of an empty array when no snapshot matches.
		return Toolkit.isEmpty(vos)?null:vos;
		
	}
	
	/**
	 * Reads the properties file again on each call; returns null when the file is missing or
	 * cannot be read, so callers must handle null.
	 */
	public Properties getProp(){
		prop = new Properties();
		File file = new File(IConfigConst.AWRFILE);
		if(!file.exists()){
			return null;
		}
		try (FileInputStream in = new FileInputStream(IConfigConst.AWRFILE)) {
			prop.load(in);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return prop;
	}
	
	/**
	 * 根据起止时间自动生成awr报告
	 * @throws RemoteException 
	 */
	public void generateAwrByTimes() throws RemoteException{
		// Meant to be called again and again by the schedule; work happens only in the minute
		// whose HH:mm equals AWR_CONFIG_EXCUTE_TIME, e.g. '08:00' fires on any call from 08:00:00
		// to 08:00:59.
		Properties pros = getProp();
		if(pros==null){
			return;
		}
		String enable = pros.getProperty("AWR_CONFIG_ENABLE");
		Date date = new Date();	
		
		// Any value other than missing, empty or exactly 'false' counts as enabled.
		if(Toolkit.isEmpty(enable)||enable.equals("false")){
			return;
		}
		
		String begin_time1 = pros.getProperty("AWR_GENERATE_STARTTIME1");
		String end_time1 = pros.getProperty("AWR_GENERATE_ENDTIME1");
		String begin_time2 = pros.getProperty("AWR_GENERATE_STARTTIME2");
		String end_time2 = pros.getProperty("AWR_GENERATE_ENDTIME2");
		String starttime = pros.getProperty("AWR_CONFIG_EXCUTE_TIME");
		// HH is 24-hour time, so the text compared looks like '08:05' and must match the
		// configured value exactly, zero padding included.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");//24小时计时
		
		String nowtime = sdf.format(date);
		// The first window runs only when both its begin and end hours are set; the second window
		// is checked on its own, so either, both or neither may run.
		if(nowtime.equals(starttime)&&begin_time1!=null&&end_time1!=null&&datasourcelist!=null&&datasourcelist.size()>0){
			for(String datasourcename:datasourcelist){				
				generateAwrByBeginAndEndTime(begin_time1, end_time1, datasourcename);
			}
		}		
		if(nowtime.equals(starttime)&&begin_time2!=null&&end_time2!=null&&datasourcelist!=null&&datasourcelist.size()>0){
			for(String datasourcename:datasourcelist){				
				generateAwrByBeginAndEndTime(begin_time2, end_time2, datasourcename);
			}
		}	
		
		// Mail goes to every data source at the execute time even when no window is set; sendEmail
		// attaches only reports indexed today.
		if(nowtime.equals(starttime)&&datasourcelist.size()>0){
			for(String datasourcename:datasourcelist){				
				sendEmail(datasourcename);
			}
		}
				
	}
	
	/**
	 * begin and end are hour strings added after today's yyyymmdd date and compared with snapshot
	 * end times at hh24 precision; e.g. begin '08' matches snapshots that ended during 08:xx
	 * today.
	 */
	public void generateAwrByBeginAndEndTime(String begin,String end,String datasourcename) throws RemoteException{
		// The data source must have been registered by getServerResouce; an unknown name has no
		// entry here.
		String instance_name = dasourcetoInstanceMap.get(datasourcename).toUpperCase();	
		DBExecutor excutor = getExecutor(datasourcename);
		String sql = "select a.dbid,b.snap_id,b.begin_interval_time,b.end_interval_time from v$database a inner join dba_hist_snapshot b on a.dbid=b.dbid where a.name='"+instance_name+"'"+
				" and  to_char(b.end_interval_time,'yyyymmddhh24')=to_char(sysdate,'yyyymmdd')||'"+begin+"'"+"or to_char(b.end_interval_time,'yyyymmddhh24')=to_char(sysdate,'yyyymmdd')||'"+end+"' order by b.snap_id" ;

		HashVO[] vos = null;
		try{
			vos =  excutor.queryVOBySql(sql);
		}catch (Exception e) {
			throw new RemoteException("根据起止时间查询snapshotid出错");  
		}
		
		// With fewer than two matching snapshots there is no range to report, so nothing is
		// generated.
		if(vos.length<2){
			return;
		}
		// Rows are ordered by snap_id, so the first and last rows give the widest range over the
		// matched snapshots.
		String begin_snapid = vos[0].getStringValue("snap_id");
		String end_snapid = vos[vos.length-1].getStringValue("snap_id");
		
		// The stored instance name is passed as it is; generateAwr upper-cases it only for the
		// database-name lookup.
		generateAwr(Integer.parseInt(begin_snapid),Integer.parseInt(end_snapid), datasourcename, dasourcetoInstanceMap.get(datasourcename), "自动生成");	
		
	}
	
	/**
	 * Keeps the text before the first ':' and adds ':10', e.g. '08:45' becomes '08:10'; input
	 * without ':' makes substring throw.
	 */
	private String handlerTime(String time){
		int begingtimeindex = time.indexOf(":");
		String before = time.substring(0,begingtimeindex);
		return before+":10";
	}
	
	/**
	 * 保存awr定时配置
	 * @param vo
	 * @throws RemoteException 
	 */
	public void saveAwrConfig(HashVO vo) throws RemoteException{
		// Merges only the non-empty keys of vo into the settings already in the file, so a blank
		// field keeps the stored value.
		if(Toolkit.isEmpty(vo)){
			return;
		}	
		
		// A null result means the file does not exist yet, so the settings start from an empty
		// Properties.
		Properties prop = getProp();
		if(getProp() == null){
			prop = new Properties();
		}
		String awraccount = vo.getStringValue("AWRCOUNT");
		if(!Toolkit.isEmpty(awraccount)){
			prop.setProperty("AWRCOUNT", awraccount);
		}
		
		String emailreceiver = vo.getStringValue("AWR_EMAIL_RECEVIER");
		if(!Toolkit.isEmpty(emailreceiver)){
			prop.setProperty("AWR_EMAIL_RECEVIER", emailreceiver);
		}		
		
		String excutetime = vo.getStringValue("AWR_CONFIG_EXCUTE_TIME");
		if(!Toolkit.isEmpty(excutetime)){
			prop.setProperty("AWR_CONFIG_EXCUTE_TIME", excutetime);
		}		
		
		String enable = vo.getStringValue("AWR_CONFIG_ENABLE");
		if(!Toolkit.isEmpty(enable)){
			prop.setProperty("AWR_CONFIG_ENABLE", enable);
		}	
		
		String begin_time1 = vo.getStringValue("AWR_GENERATE_STARTTIME1");
		if(!Toolkit.isEmpty(begin_time1)){
			prop.setProperty("AWR_GENERATE_STARTTIME1", begin_time1);
		}		
	
		String end_time1 = vo.getStringValue("AWR_GENERATE_ENDTIME1");
		if(!Toolkit.isEmpty(end_time1)){
			prop.setProperty("AWR_GENERATE_ENDTIME1", end_time1);
		}	
		
		String end_time2 = vo.getStringValue("AWR_GENERATE_ENDTIME2");
		if(!Toolkit.isEmpty(end_time2)){
			prop.setProperty("AWR_GENERATE_ENDTIME2", end_time2);
		}		
	
		String begin_time2 = vo.getStringValue("AWR_GENERATE_STARTTIME2");
		if(!Toolkit.isEmpty(begin_time2)){
			prop.setProperty("AWR_GENERATE_STARTTIME2", begin_time2);
		}	
		
		// Rewrites the whole file with the merged properties; I/O errors are raised as
		// RemoteException carrying the original message.
		try (FileOutputStream out = new FileOutputStream(new File(IConfigConst.AWRFILE))) {
			prop.store(out,"awr配置");
		} catch (FileNotFoundException e) {
			throw new RemoteException(e.getMessage());
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
	}
	
	/**
	 * 根据天数查询快照
	 * @param day
	 * @throws RemoteException 
	 */
	public HashVO[] querySnapShotByDays(int day,String datasourcename) throws RemoteException{
		
		// The window runs from exactly day days before now up to now, e.g. day 7 at 10:30 covers
		// snapshots that began after 10:30 seven days ago and ended by now.
		DBExecutor executor = getExecutor(datasourcename);
		Date enddate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -day); 

		// Millisecond text is parsed back in SQL with FF9 fractional seconds, so this pattern and
		// the to_timestamp mask match field by field.
		String begintime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(calendar.getTime());
		String endtime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(enddate);	
		
		String instance_name = dasourcetoInstanceMap.get(datasourcename).toUpperCase();
		String sql = "select a.dbid,b.snap_id,b.begin_interval_time,b.end_interval_time from v$database a inner join dba_hist_snapshot b on a.dbid=b.dbid where a.name='"+instance_name+"'"+
				   " and b.begin_interval_time >=to_timestamp('"+begintime+"','YYYY-MM-DD HH24:MI:SS:FF9')"+"and b.end_interval_time<=to_timestamp('"+endtime+"','YYYY-MM-DD HH24:MI:SS:FF9')";
		
		
		try {
			// Rows are returned as the executor gives them, without turning an empty result into
			// null.
			HashVO[] vos = executor.queryVOBySql(sql);
			return vos;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("根据天数查询快照错误");  
		}
	   					
	}
	
	/**
	 * 查询生成awr报告日志索引
	 * @return
	 */
	public HashVO[] queryAwrLog(String datasourcename){
		 
		HashVO[] logvos = null;
		
		// Reads the data source's index of '$$'-separated rows; outside dev mode the file name is
		// the data source name followed directly by awrindex.txt under ./logs/awr.
		if(ServerEnv.getInstance().isDev()){
			logvos = new Text2HashVO().convertToVO("D:/views/NC_UAP_FW_NEW6.3_dev_2/NC6_UAP_VOB/NC_UAP_FW/UAPBASE/monitor/logs/awr/"+datasourcename+"/awrindex.txt", "$$");
		}else{
			logvos = new Text2HashVO().convertToVO("./logs/awr/"+datasourcename+"awrindex.txt", "$$");
		}			
		return logvos;
	}
	
	/**
	 * 根据起止snapshotid生成awr报告
	 * @param beginsnapid
	 * @param endsnapid
	 * @param instance_name
	 * @throws RemoteException 
	 */
	public HashVO[] generateAwr(int beginsnapid,int endsnapid,String datasourcename,String instance_name,String msg) throws RemoteException{
		
		try {		
			
			// dbid and instance number are looked up once per data source and then cached; if
			// either lookup finds no row, the method returns null and writes no report.
			Long dbid = dbidMap.get(datasourcename);
			if(dbid==null){
				String dbname = instance_name.toUpperCase();
				HashVO[] dbvos = getExecutor(datasourcename).queryVOBySql("select dbid from v$database where name='"+dbname.replace("'", "''")+"'");
				if(Toolkit.isEmpty(dbvos)){
					return null;
				}
				dbid = Long.parseLong(dbvos[0].getStringValue("dbid"));
				dbidMap.put(datasourcename, dbid);
			}
			
			Long dbinstance = dbinstanceMap.get(datasourcename);
			if(dbinstance==null){
				HashVO[] dbinstancevos = getExecutor(datasourcename).queryVOBySql("select INSTANCE_NUMBER from v$instance where INSTANCE_NAME='"+instance_name.replace("'", "''")+"'");
				if(Toolkit.isEmpty(dbinstancevos)){
					return null;
				}
				dbinstance = Long.parseLong(dbinstancevos[0].getStringValue("INSTANCE_NUMBER"));
				dbinstanceMap.put(datasourcename, dbinstance);
			}	
			// The numbers are joined in directly; e.g. dbid 123, instance 1 and snapshots 40 to 42
			// give awr_report_html(123,1,40,42).
			String sql = "select output from table(DBMS_WORKLOAD_REPOSITORY.awr_report_html("+dbid+","+dbinstance+","+beginsnapid+","+endsnapid+"))";
				
			StringBuffer buffer = new StringBuffer();
			HashVO[] vos  = getExecutor(datasourcename).queryVOBySql(sql);
			if(Toolkit.isEmpty(vos)){
				return null;
			}
			// The report comes back as one row per HTML line, and joining the rows with newlines
			// rebuilds the page.
			for(HashVO vo:vos){
				buffer.append(vo.getStringValue("output"));
				buffer.append("\n");
			}
			
			Date date = new Date();  
			String dateString = new SimpleDateFormat("yyyyMMdd").format(date);   
			
			String desdir = null;
			if(ServerEnv.getInstance().isDev()){
				desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
			}else{
				desdir = "./logs/awr/"+datasourcename+"/";
			}
			// e.g. data source ds1 with snapshots 40 and 42 gives ds1-<today as
			// yyyyMMdd>-40-42.html inside the data source's folder.
			String filename = datasourcename+"-"+dateString+"-"+beginsnapid+"-"+endsnapid+".html";
		  
			Toolkit.writeFile(desdir+filename, buffer.toString().getBytes());
			
			// Fetches the end times of both boundary snapshots, sorted so that row 0 is the begin
			// snapshot and row 1 the end; they become the time range of the index entry.
			String endtimeidsql = "select to_char(END_INTERVAL_TIME,'yyyy-mm-dd hh24:mi:ss') as end_interval_time from dba_hist_snapshot " +
					"where snap_id in("+beginsnapid+","+endsnapid+") order by snap_id";
			HashVO[] timesvo = getExecutor(datasourcename).queryVOBySql(endtimeidsql);
			
			String logbegintime = null;
			String logendtime = null;
			
			if(!Toolkit.isEmpty(timesvo[0])){
				logbegintime = timesvo[0].getStringValue("end_interval_time");
			}
			if(!Toolkit.isEmpty(timesvo[1])){
				logendtime = timesvo[1].getStringValue("end_interval_time");
			}
			
			addAwrIndexToLog(filename,datasourcename,logbegintime,logendtime,msg);
			
			// Returns the updated index so callers can show the new entry.
			return queryAwrLog(datasourcename);
		}catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("生成awr报告出错"); 
		}
	
	}
	
	/**
	 * Adds one entry stamped with the current time to the data source's index. When the index
	 * already holds AWRCOUNT entries (100 if unset), it drops the oldest entry by ts and deletes
	 * that entry's HTML file.
	 */
	public void addAwrIndexToLog(String filename,String datasourcename,String logbegintime,String logendtime,String msg) throws RemoteException{
		HashVO[] vos = queryAwrLog(datasourcename);
		HashVO logvo = new HashVO();
		logvo.setAttributeValue("ts", Toolkit.getCurTime());
		logvo.setAttributeValue("begin_interval_time", logbegintime);
		logvo.setAttributeValue("end_interval_time", logendtime);
		logvo.setAttributeValue("filename", filename);
		logvo.setAttributeValue("remark", msg);
		
		HashVO[] newvos = null;
		
		//如果日志达到规定数量，则删除最早的一条日志			
		Properties awrprop = getProp();
		String awrnum = awrprop==null?null:awrprop.getProperty("AWRCOUNT");
		int awrcount = 0;
		if(Toolkit.isEmpty(awrnum)){
			awrcount = 100;
		}else{
			awrcount = Integer.parseInt(awrnum);
		}
		// Rotation happens only when the count equals the cap exactly; e.g. a cap of 100 with 100
		// entries keeps 99 and adds the new one.
		if(vos.length == awrcount){
			newvos = new HashVO[awrcount];
			
			// Arrays.asList is backed by vos, so sorting the list also reorders vos by ascending
			// ts.
			List<HashVO> list=Arrays.asList(vos);
			
			Collections.sort(list, new Comparator<HashVO>(){  
				public int compare(HashVO o1, HashVO o2) {					
					String ts1 =  (String) o1.getAttributeValue("ts");		
					String ts2 =  (String) o2.getAttributeValue("ts");		
					// ts values are compared as strings, which orders them by time only while they
					// all use one fixed-width format.
					return ts1.compareTo(ts2);											
				}												
			});	
			/*删除最早的一条awr文件*/
			HashVO deletevo = list.get(0);     
			/*复制最新的记录到新的索引文件*/
			for(int i=0;i<vos.length-1;i++){
				// Copies sorted entries 1..n-1 into slots 0..n-2, leaving out the oldest at index
				// 0.
				newvos[i] = list.get(i+1);
			}
			/*最新的一条存入索引文件*/
			newvos[awrcount-1] = logvo;	
			
			/*删除HTML文件*/
			String filename1 = deletevo.getStringValue("filename");
			
			String desdir = null;
			if(ServerEnv.getInstance().isDev()){
				desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";				
			}else{
				desdir = "./logs/awr/"+datasourcename+"/";				
			}
			
			File file = new File(desdir+filename1);
			if(file.exists()){
				file.delete();
			}	
		}else{
			// Below the cap, the existing entries keep their order and the new entry goes last.
			newvos = new HashVO[vos.length+1];
			for(int i=0;i<vos.length;i++){
				newvos[i] = vos[i];
			}
			newvos[vos.length] = logvo;
		}	
		
		String indexdes = null;
		if(ServerEnv.getInstance().isDev()){
			indexdes = "D:/views/NC_UAP_FW_NEW6.3_dev_2/NC6_UAP_VOB/NC_UAP_FW/UAPBASE/monitor/logs/awr/"+datasourcename+"/awrindex.txt";
		}else{
			indexdes =  "./logs/awr/"+datasourcename+"awrindex.txt";
		}			
		
		File file = new File(indexdes);
		// Creates the parent folders and an empty file first so that the write below has a target.
		if (!file.getParentFile().exists()){
		  file.getParentFile().mkdirs();
		}
		
		if(!file.exists()){
		  try {
			file.createNewFile();
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		}
		
		// Replaces the whole index with newvos, fields separated by "$$".
		HashVO2Text.writeToFile(file, newvos, "$$");
	}
	
	/**
	 * 删除awr报告
	 * @param datasourcename
	 * @throws RemoteException 
	 */
	public void deleteAwrByts(String datasourcename) throws RemoteException{
	
		// Removes the first entry as stored in the index, without sorting by ts, rewrites the
		// index, then deletes that entry's HTML file.
		HashVO[] vos = queryAwrLog(datasourcename);
		if(Toolkit.isEmpty(vos)){
			return;
		}
		
		// An index with one entry becomes an empty array, which leaves an empty index file.
		HashVO[] newvos = new HashVO[vos.length-1];
		for(int i=0;i<vos.length-1;i++){
			newvos[i] = vos[i+1];
		}
		
		/*修改日志索引文件*/
		try {
			// The index is rewritten before the HTML file is removed; if the write fails, the
			// method stops and the report stays on disk.
			writeToTxtFile(newvos,datasourcename);
		} catch (Exception e) {
			throw new RemoteException("删除awr报告出错");
		}
		
		String filename = vos[0].getStringValue("filename");
		String desdir = null;
		if(ServerEnv.getInstance().isDev()){
			desdir = "D:/NC_UAP_MODULES/nmc/server/logs/awr/"+datasourcename+"/";
		}else{
			desdir = "./logs/awr/"+datasourcename+"/";
		}
		File file = new File(desdir+filename);	
		if(file.exists()){
			file.delete();
		}	

	}
	
	/**
	 * 下载awr报告
	 * @param filename
	 * @return
	 */
	public FileVO downLoadAwr(String datasourcename,String filename) throws RemoteException{
		
		String awrRoot = null;
		if(ServerEnv.getInstance().isDev()){
			awrRoot = "D:/NC_UAP_MODULES/nmc/server/logs/awr/";			
		}else{
			awrRoot = "./logs/awr/";			
		}
		String awrPath = awrRoot+datasourcename+"/";
		
		String realFilename = awrPath+filename;					
		File file = new File(realFilename);
		try {
			// Canonical paths resolve '..' segments and links in datasourcename or filename; a
			// path that ends up outside the report root or the data source folder gives null.
			if(!isWithin(new File(awrRoot), new File(awrPath)) || !isWithin(new File(awrPath), file)){
				return null;
			}
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
		if(file.exists()){
			FileVO vo = new FileVO();
			// The whole file is read into memory and returned with the name the caller gave.
			vo.setContent(Toolkit.getFileBytes(realFilename));
			vo.setName(filename);
			return vo;
		}
		return null;
	}
	
	/**
	 * True when file is base itself or lies under it; the added separator stops a sibling such as
	 * '/logs/awrX' from matching the base '/logs/awr'.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	/**把awr日志索引写入文件*/
	private void writeToTxtFile(HashVO[] vos,String datasourcename) throws Exception {
		DataOutputStream out = null;
		try {
			// Uses the same path rule as queryAwrLog, so the file read there is the one rewritten
			// here.
			File file = new File(ServerEnv.getInstance().isDev()?"D:/views/NC_UAP_FW_NEW6.3_dev_2/NC6_UAP_VOB/NC_UAP_FW/UAPBASE/monitor/logs/awr/"+datasourcename+"/awrindex.txt":"./logs/awr/"+datasourcename+"awrindex.txt");
			if (!file.exists())
				file.createNewFile();
			out = new DataOutputStream(new FileOutputStream(file));
			// Writes the whole index as UTF-8 text in place of the old contents.
			out.write(HashVO2Text.getText(vos, "$$").getBytes("UTF-8"));
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**发送Email**/
	public void sendEmail(String datasourcename) throws RemoteException{
		
		HashVO[] vos = queryAwrLog(datasourcename);		
		// Recipients come from AWR_EMAIL_RECEVIER; nothing is sent when that value or the index is
		// empty.
		String emailAddrs = getProp().getProperty("AWR_EMAIL_RECEVIER");
		
		if (Toolkit.isEmpty(vos)||Toolkit.isEmpty(emailAddrs))
			return;
		List<String> filename = new ArrayList<String>();
		
		Date currdate = new Date();		
		String now = new  SimpleDateFormat("yyyy-MM-dd").format(currdate); 
		
		for(HashVO vo:vos){
			String ts = vo.getStringValue("ts");
			// The first ten characters of ts are taken as the yyyy-MM-dd date, so only reports
			// indexed today are attached.
			String time = ts.substring(0, 10);			
			if(time.equals(now)){
				filename.add((ServerEnv.getInstance().isDev()?"D:/NC_UAP_MODULES/nmc/server/logs/awr/":"./logs/awr/")+datasourcename+"/"+vo.getStringValue("filename"));
			}
		}
		
		String[] addrs = null;
		// Several recipients are separated by ';', and each one gets a separate message.
		if (emailAddrs.indexOf(";") > -1)
			addrs = StringUtil.split(emailAddrs, ";");
		else
			addrs = new String[] { emailAddrs };
		// The mail info object is changed in place: the subject and attachments once, then the
		// recipient on each pass of the loop.
		MailSenderInfo mailInfo = MailSender.getInstance().getMailInfo();
		mailInfo.setSubject("NC Performance Report(" + Toolkit.getCurTime() + ")");
		mailInfo.setAttachFileNames(filename.toArray(new String[0]));
		StringBuilder sb = new StringBuilder();

		sb.append("<p>了解数据库性能状态请查看附件AWR报告(为保证图标正常显示，推荐使用浏览器：Chrome、FireFox、IE8及以上版本)。</p>");
		sb.append("<p>若要了解更详细的信息，请在NMC中打开附件中列出的文件名</p>");
		sb.append("<p><br />此报告基于AWR1.0.20130422，由系统自动生成并发布，请勿回复！</p>");
		
		for (String addr : addrs) {
			mailInfo.setToAddress(addr);
			mailInfo.setContent(sb.toString());
			SimpleMailSender sms = new SimpleMailSender();
			sms.sendTextMail(mailInfo);
		}
	}
	
	/**
	 * 获取执行器
	 * @param datasourcename
	 * @return
	 */
	private DBExecutor getExecutor(String datasourcename) {
		// Returns the executor from dbexecutorMap if there is one, otherwise builds a new one from
		// the registered connection info; returns null for names getServerResouce never
		// registered.
		DBExecutor executor = dbexecutorMap.get(datasourcename);
		if (executor == null) {
			DbSourceInfo info = dbsourceMap.get(datasourcename);
			if (info == null)
				return null;
			executor = new DBExecutor(info.getDriverClassName(),info.getUrl(),info.getUsername(), info.getPassword());
		}
		return executor;
	}

	public void startServer() {
		// Each call starts a new schedule thread.
		AwrScheduleThread thread = new AwrScheduleThread();
		thread.start();
	}
	public void stopServer() {
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		if(resources == null){
			DbSourceInfo[] dbsources = DBSourceInfoHolder.getInstance().getAllServerInfo();
			List<ServiceResource> list = new ArrayList<ServiceResource>();
			
			if(dbsources==null){
				return null;
			}
			for(DbSourceInfo info:dbsources){
				// Only data sources whose type contains 'ORA', in any case, are exposed and
				// registered; all others are skipped.
				if(info.getDbtype().toUpperCase().indexOf("ORA")==-1){
					continue;
				}
				ServiceResource resource = new ServiceResource();
				resource.setDisplayName(info.getDatasourcename());
				resource.setHost(ServerEnv.getHostName());
				resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
				resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
				resource.setServiceName(serviceDesc.getServiceName());
				resource.setServiceDesc(serviceDesc);
				resource.setInstanceName(info.getUrl());
				resource.setUserName(info.getUsername());
				resource.setPassWord(info.getPassword());
				// The instance name is the part of the URL after its last ':'.
				int index = info.getUrl().lastIndexOf(":");
				String instancename = info.getUrl().substring(index+1);
				dbsourceMap.put(info.getDatasourcename(), info);
				dasourcetoInstanceMap.put(info.getDatasourcename(),instancename);
				list.add(resource);	
				datasourcelist.add(info.getDatasourcename());
			}
			// An empty result is returned as null without being cached, so the next call scans the
			// data sources again.
			return resources = (list == null || list.size() == 0)?null:list.toArray(new ServiceResource[0]);
		}else{
			return resources;
		}
	}
	public void refreshEnv() {
		 
	}
	/**
	 * Prints the current epoch milliseconds and the same moment formatted; hh is 12-hour time, so
	 * 14:05 prints as 02:05.
	 */
	public static void main(String[] args) {
		long date1 = System.currentTimeMillis();
		Date date = new Date(System.currentTimeMillis());  
		String datetime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS").format(date);
		System.out.println(date1);
		System.out.println(datetime);
	}
}
