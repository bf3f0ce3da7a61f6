/*
 * Keeps one shared, looping background music player. init builds the instance, which at once
 * queues the audio URL with the download service at high priority. When the file arrives, a
 * MediaPlayer is prepared asynchronously and onPrepared starts it looping. pause and start do
 * nothing until a player is ready. release stops it and clears the shared instance.
 */
package com.obbevia.celapp.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;

public class BGMusic implements MediaPlayer.OnPreparedListener {

	private int refCnt = 0;
	private static BGMusic _inst = null;

	private MediaPlayer mp = null;

	private Context context=null;

	private String audioUrl=null;
	private boolean destroyed=false;

	public static final String BG_AUDIO_TAG = "bg_audio";

	public DownloadServiceClient.ResponseHandler handler = null;

	private BGMusic(Context context, String audioUrl) throws Exception {
		this.context = context;
		this.audioUrl = audioUrl;


		handler = new DownloadServiceClient.ResponseHandler() {
			public void handleResponse(DownloadService.Response resp) throws Exception {
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(resp.path);
				mp.setOnPreparedListener(BGMusic.this);
				mp.prepareAsync();
			}

			public void handleErrorResponse(DownloadService.Response resp) throws Exception {
				Log.e("BGMusic", resp.e.getMessage(), resp.e);
			}
		};
		
		DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, audioUrl, BGMusic.BG_AUDIO_TAG, handler, null);
	}

	public static BGMusic getInst() { return _inst; }

	/**
	 * A second call logs an error and returns the existing instance, and its audioUrl is ignored.
	 * After release, a new call builds a fresh instance.
	 */
	public static BGMusic init(Context context, String audioUrl) throws Exception {
		if( _inst!=null) {
			Exception e = new Exception("init created twice");
			Log.e("BGMusic", e.getMessage(), e);
			return _inst;
		}
		_inst = new BGMusic(context, audioUrl);
		return _inst;
	}

	public void onPrepared(MediaPlayer mp) {
		// A player prepared after release belongs to no one, so it is released unplayed.
		if(destroyed) {
			mp.release();
			return;
		}
		this.mp = mp;
		mp.setLooping(true);
		mp.start();
	}

	public void pause() { 
		if(mp!=null) mp.pause();
	}
	public void start() { 
		if(mp!=null) mp.start();
	}

	/**
	 * If this runs before preparation ends, mp is still null and only destroyed is set, so
	 * onPrepared later releases that player.
	 */
	public void release() {
		if(mp!=null) mp.release();
		destroyed=true;
		_inst=null;
	}
}
