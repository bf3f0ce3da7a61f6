package com.obbevia.celapp.tvf.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.obbevia.lib.service.download.DownloadService;

import org.robolectric.Robolectric;

/**
 * The host's part, which Robolectric does not do itself: it creates and binds the app's DownloadService.
 * Robolectric uses this class in place of TVFApplication because of its name.
 */
public class TestTVFApplication extends TVFApplication {
	@Override
	public void onCreate() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
				service.new DownloadServiceBinder());
		super.onCreate();
		// Android calls onBind once the app asks to bind; the app's URL cache exists by now.
		service.onBind(new Intent(this, DownloadService.class));
	}
}
