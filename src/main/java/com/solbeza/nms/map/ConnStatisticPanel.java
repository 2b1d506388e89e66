/*
 * Shows the traffic rate history of the two ports at the ends of a link as two line charts, one
 * per end. Construction builds both charts and starts a java.util.Timer that fires after 3 seconds
 * and then every 30 seconds. Each tick launches a new SwingWorker whose background thread clears
 * each chart, reloads that port's counter rows from the database and repaints it. Removing the
 * panel cancels the timer and, when the panel was built from a JetConnection, sets that link's tab
 * id back to -1.
 */
package com.solbeza.nms.map;

import com.solbeza.nms.jetdb.JetDbJetDevice;
import com.solbeza.nms.map.chart.linechart.LineChartPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

public class ConnStatisticPanel extends JPanel {
	private static final boolean DEBUG = true;
	
	private LineChartPanel lineChart1=null;
	private LineChartPanel lineChart2=null;
	
	private JetDbJetDevice jdbJetDevice=null;
	private JetConnection jetConnection=null;
	
	private int updatePeriod=30*1000;
	private int delay=3*1000;
	/**
	 * Replaced on every tick, because a SwingWorker can run only once.
	 */
	private SwingWorker updateWorker;
	private Timer timer;
	
	private JScrollPane scroll;
	
	private String ip1;
	private String ip2;
	private int port1;
	private int port2;

	/**
	 * Takes both ends directly and keeps no JetConnection, so removedFromTabbedPanel only stops
	 * the refresh timer for panels built this way.
	 */
	public ConnStatisticPanel(JetDbJetDevice jdbc, JScrollPane scroll, String ip1, int port1, String ip2, int port2){
		this.jdbJetDevice=jdbc;
		this.scroll = scroll;
		this.ip1 = ip1;
		this.ip2 = ip2;
		this.port1 = port1;
		this.port2 = port2;
		initComponent();
	}
	
	/**
	 * Keeps the link so that closing the panel can reset the link's tab id.
	 */
	public ConnStatisticPanel(JetDbJetDevice jdbc, JetConnection jc, JScrollPane scroll){
		this.jdbJetDevice=jdbc;
		this.scroll = scroll;
		this.jetConnection = jc;
		ip1 = jc.getPoint1Address();
		ip2 = jc.getPoint2Address();
		port1 = jc.getPoint1Port();
		port2 = jc.getPoint2Port();
		
		initComponent();
	}

	private void initComponent(){
		//lineChart1
		lineChart1 = new LineChartPanel(this, scroll);
		
		lineChart1.showLegend(true);
		lineChart1.setBorder(BorderFactory.createLineBorder(Color.black));
		lineChart1.setPreferredSize(new Dimension(700, 250));
        
		lineChart1.setHorzUnitPerMetric(1);
		lineChart1.setHorzMetricCount(60);
        lineChart1.setTitleText(ip1+"("+port1+")");


        add(lineChart1, BorderLayout.NORTH);

        //lineChart1
        long legend = lineChart1.addLegend("test", Color.red, true);
        System.out.println("lengend id = "+ legend);

        
		
		//lineChart2
		lineChart2 = new LineChartPanel(this, scroll);
		
		lineChart2.showLegend(true);
		lineChart2.setBorder(BorderFactory.createLineBorder(Color.black));
		lineChart2.setPreferredSize(new Dimension(700, 250));
        
		lineChart2.setHorzUnitPerMetric(1);
		lineChart2.setHorzMetricCount(60);
        lineChart2.addLegend("test", Color.green);

        lineChart2.setTitleText(ip2+"("+port2+")");
        
        add(lineChart2, BorderLayout.SOUTH);
       
        timer = new Timer();
        timer.scheduleAtFixedRate(
        		new TimerTask(){
					@Override
					public void run() {
						updateWorker();
					}
        		},delay, updatePeriod);
        
	}

	private void getDataFromDb(String ip,int port, LineChartPanel lineChart){
		// Clearing first means each refresh redraws the whole history from the query result, and a
		// query that throws leaves the chart empty.
		lineChart.removeAllDatas();
		
		Date date = new Date();
		String str_date="11-JUNE-09";
		SimpleDateFormat formatter;
		            
		formatter = new SimpleDateFormat ("dd-MMM-yy");
		            
		try {
			Vector stats = jdbJetDevice.getPortStatistics(ip, port, date);
			long pre_value = 0;
			// Each row is a Vector with the byte counter at index 1 and the sample time, a Date,
			// at index 2. Rows must arrive in time order, since each rate is the difference from
			// the row before.
			for(int i=0; i<stats.size(); i++){
				Vector statistic_with_id = (Vector) stats.elementAt(i);
				
				// The first row only seeds pre_value, so n rows give n-1 points. Example: counters
				// 1000 then 4750 give 3750*8/30 = 1000 bits per second, plotted at index 0.
				if (i>0) {
					long temp = Long.parseLong(statistic_with_id.elementAt(1).toString()) - pre_value;
					if (temp<0) {
						// Example: previous 4294967000 and current 200 give
						// 200-4294967000+4294967296 = 496.
						temp = (long) Math.pow(2, 32) + temp; //32-bit counter wrapped around
					}
					//bytes to bits per second over the 30 second polling interval
					lineChart.addData(0, (Date)statistic_with_id.elementAt(2), temp*8L/30L, i-1);
				}
				
				pre_value=Long.parseLong(statistic_with_id.elementAt(1).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		lineChart.repaint();
	}
	
	/**
	 * Runs on the timer thread; the database reads and chart updates then happen on the
	 * SwingWorker's background thread.
	 */
	private void updateWorker(){
		updateWorker = new SwingWorker(){

			@Override
			protected Object doInBackground() throws Exception {
				
				getDataFromDb(ip1, port1, lineChart1);
				getDataFromDb(ip2, port2, lineChart2);
				
				return "ok";
			}
		};
		
		updateWorker.execute();
	}
	
	

	/**
	 * Takes effect at the next refresh, because getDataFromDb reads the field on each call.
	 */
	public void setDbConn(JetDbJetDevice jdbc){
		this.jdbJetDevice=jdbc;
	}
		
	public JScrollPane getScrollPane(){
		return this.scroll;
	}
	
	// Closing the tab removes this panel, so its refresh timer stops there.
	public void removeNotify(){
		super.removeNotify();
		removedFromTabbedPanel();
	}
	
	/**
	 * A cancelled java.util.Timer cannot be restarted, so once removed the panel stops refreshing.
	 */
	public void removedFromTabbedPanel(){
		if (timer != null)
			timer.cancel();
		if (jetConnection != null)
			jetConnection.setTabId(-1);
	}
}
