/*
 * Caches the song and video lists read from the database and steps through each with its own
 * cursor that wraps to the start. Songs are built from stored audio entries, each given its list
 * index as its position, while videos come from the database as they are. Each list is loaded
 * once, on first use, and then reused.
 */
package com.obbevia.celapp.utils;

import android.content.Context;

import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MusicAndVideoLibrary {
	
	private Context context = null;
	
	//songList
	private List<MusicOrVideo> songList = null;
	private int currentSongPosition = -1;
	
	//video
	private List<MusicOrVideo> videoList = null;
	private int currentVideoPosition = -1;
	
	public MusicAndVideoLibrary(Context ctx){
		context = ctx;
	}
	
	/**
	 * The song list must already be loaded by getSongList, as it starts out null; the new item
	 * takes the current size as position, so a third song gets 2.
	 */
	public void addMusic(MusicOrVideo item){
		item.setPosition(songList.size());
		songList.add(item);
	}
	
	//SONG
	public List<MusicOrVideo> getSongList(String id){
		// The id is used only on the first load; later calls return the cached list whatever id
		// they pass.
		if(songList == null){
			DBAccess dba = DBAccess.getInst(context);
			List<Audio> audioList = dba.getAllAudio(id);
			songList = new ArrayList<MusicOrVideo>();
			
			for(Audio audio : audioList){
				MusicOrVideo mv = new MusicOrVideo(audio.getLocalPath(), audio.getTitle(), songList.size());
				songList.add(mv);
			}
			
			return songList;
		}
		else {	
			return songList;
		}
	}
	public MusicOrVideo getFirstSong(String id){
		List<MusicOrVideo> list = getSongList(id);
		currentSongPosition = 0;
		return list.get(this.currentSongPosition);
	}
	public MusicOrVideo getNextSong(String id){
		// The cursor moves before the read and wraps at the end: with 3 songs, from position 2 the
		// next is 0.
		currentSongPosition++;
		List<MusicOrVideo> list = getSongList(id);
		if(currentSongPosition >= list.size()){
			currentSongPosition = 0;
		}
		return list.get(this.currentSongPosition);
	}
	public MusicOrVideo getSongAt(int pos, String id){
		// Setting the cursor one before pos lets getNextSong step onto pos; a pos past the end
		// wraps to 0.
		this.currentSongPosition = pos - 1;
		return getNextSong(id);
	}
	
	//VIDEO
	public List<MusicOrVideo> getVideoList(){
		if(this.videoList != null){
			return this.videoList;
		}
		else {
			DBAccess dba = DBAccess.getInst(context);
			this.videoList = dba.getVideoList();
			return this.videoList;
		}
	}
	public MusicOrVideo getFirstVideo(){
		List<MusicOrVideo> list = getVideoList();
		currentVideoPosition = 0;
		return list.get(this.currentVideoPosition);
	}
	public MusicOrVideo getNextVideo(){
		// Same wrapping as for songs, so with 2 videos, from position 1 the next video is 0.
		currentVideoPosition++;
		List<MusicOrVideo> list = getVideoList();
		if(currentVideoPosition >= list.size()){
			currentVideoPosition = 0;
		}
		return list.get(this.currentVideoPosition);
	}
	public MusicOrVideo getVideoAt(int pos){
		this.currentVideoPosition = pos - 1;
		return getNextVideo();
	}
	
	/**
	 * Accepts file names that end with the given suffix.
	 */
	private class MediaFilter implements FilenameFilter
	{
	    private String filter = "";
	    public MediaFilter(String ext)
	    {
	        filter = ext;
	    }

	    public boolean accept(File dir, String name)
	    {
	        return (name.endsWith(filter));
	    }        
	}
	
	
}
