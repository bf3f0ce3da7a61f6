package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertTrue;

import com.obbevia.celapp.utils.db.DBAccess;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void firstStartSyncsFromTheServer() {
		TVFMainActivity main = startApp();
		DBAccess dba = DBAccess.getInst(main);
		waitFor(() -> dba.getMaxId("news") > 0);
		assertTrue(dba.getMaxId("videos") > 0);
	}
}
