/*
 * Keeps the last update time for each tag as a formatted string and persists the whole map with
 * Java serialization to a file in the app's content directory. getInst loads the saved copy once
 * and falls back to an empty instance if anything fails. Callers must call save after
 * setUpdateTime for a change to survive a restart.
 */
package com.obbevia.celapp.utils;

import com.obbevia.lib.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateInfo implements Serializable {

	/**
	 * A saved file written under a different value fails to deserialize, and getInst then treats
	 * it like a missing file and starts empty.
	 */
	private static final long serialVersionUID = 2L;

	private static UpdateInfo _inst = null;
	private static String UPDATE_INFO_FILE = "update_info_file";
	
	/**
	 * This instance field is the only state save writes, since static fields are not serialized.
	 */
	private Map<String, String> updateTS = new HashMap<String, String>();
	
	private UpdateInfo() {
	}
	
	public static UpdateInfo getInst() {
		if(_inst == null) {
			try {
				_inst = UpdateInfo.restore();
			} catch(Exception e) {
				_inst = new UpdateInfo();
			}
		}
		
		return _inst;
	}
	
	public void setUpdateTime(String tag, Date dt) {
		String ts = Utils.convertToCMSDateString(dt);
		updateTS.put(tag, ts);
	}
	
	public String getUpdateTime(String tag) {
		return updateTS.get(tag);
	}
	
	public void save() throws Exception {
		String file = Utils.getResourceDir(R.app_specific.CONTENT_DIR, Utils.ResourceType.RESOURCE) 
											+ "/" + UPDATE_INFO_FILE;
		
		FileOutputStream fileOut;

			fileOut = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this);
			out.close();
			fileOut.close();
	}
	
	private static UpdateInfo restore() throws Exception {
		String file = Utils.getResourceDir(R.app_specific.CONTENT_DIR, Utils.ResourceType.RESOURCE) 
				+ "/" + UPDATE_INFO_FILE;
		
		FileInputStream fileIn = new FileInputStream(file);
		UpdateInfo u;
		try {
			ObjectInputStream in = new ObjectInputStream(fileIn);
			u = (UpdateInfo) in.readObject();
			in.close();
		} finally {
			fileIn.close();
		}

		return u;
	}
}
