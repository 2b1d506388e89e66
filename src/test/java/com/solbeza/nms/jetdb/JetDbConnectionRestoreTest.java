package com.solbeza.nms.jetdb;

import static org.junit.Assert.assertTrue;

import com.solbeza.nms.TestNetwork;
import com.solbeza.nms.resource.RegQuery;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Open's staging of a saved map for the service: the service applies what lies in
 * <install>/temp/dbrestore on its next start (JetViewProDb).
 */
public class JetDbConnectionRestoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void service() throws Exception {
		TestNetwork.startService();
	}

	@Test
	public void restoreStagesTheSavedDatabaseForTheNextServiceStart() throws Exception {
		JetDbConnection db = new JetDbConnection();
		db.connect();
		File jvp = new File(tmp.getRoot(), "map.jvp");
		db.backUpDatabase(jvp.getPath());
		File staged = new File(RegQuery.getInstallPath() + "temp" + File.separator + "dbrestore");
		try {
			db.restoreDatabase(jvp.getPath());
			assertTrue(new File(staged, "NmsDB" + File.separator + "service.properties").isFile());
		} finally {
			// the shared service must not pick it up
			new JetDbUtils().deleteDir(staged);
		}
	}
}
