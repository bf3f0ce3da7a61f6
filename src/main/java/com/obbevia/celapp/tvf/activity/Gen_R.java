/*
 * Runs once, through initialize, to fill shared static configuration before other code reads it.
 * The first half uses reflection: every public field of the listed nested classes is written
 * through lookup, so a field added to one of those classes needs no change here. The second half
 * writes plain values into app_specific, builds the home tiles through listTile, and installs an
 * ObjectManager that hands out footer handlers and activity classes. Utils must already hold a
 * context, because lookup and MARKET_URL both use it.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obbevia.celapp.utils.footer.DrawerFooterHandler;
import com.obbevia.celapp.utils.footer.FooterHandler;
import com.obbevia.lib.utils.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The app's side of com.obbevia.celapp.utils.R. initialize fills every field of its nested classes
 * by name: from this package's R where it has the name, else from the app's resources (0 when the
 * app has no resource of that name). Then it sets the app's own values in app_specific.
 */
public class Gen_R implements com.obbevia.celapp.utils.R {

	@Override
	public void initialize() {
		// CelApplication.onCreate hands Utils the application context before initialize runs.
		Context c = Utils.getContext();
		// Only these nested classes are filled; a field in any other nested class keeps its
		// declared value.
		Class<?>[] kinds = { anim.class, drawable.class, layout.class, id.class, raw.class, string.class,
				styleable.class };
		// The catch wraps both loops, so one IllegalAccessException leaves every later field
		// unfilled, while the app_specific values below are still set.
		try {
			for (Class<?> kind : kinds) {
				for (Field f : kind.getFields()) {
					// The fields are static, so the target object is null. The field name doubles
					// as the resource name: a field x in drawable is looked up as the drawable
					// named x.
					f.set(null, lookup(c, kind.getSimpleName(), f.getName()));
				}
			}
		} catch (IllegalAccessException e) {
			Log.e("Gen_R", e.getMessage(), e);
		}

		app_specific.setCid(1);
		app_specific.CONTENT_DIR = "tvf";
		app_specific.CMS_SECRET_KEY = "local-cms-secret";
		app_specific.FB_APP_ID = "local-fb-app";
		app_specific.FB_READ_PERMISSIONS = Arrays.asList("email");
		app_specific.FB_WRITE_PERMISSIONS = Arrays.asList("publish_actions");
		app_specific.TWITTER_KEY = "local-twitter-key";
		app_specific.TWITTER_SECRET = "local-twitter-secret";
		app_specific.CELEB_NAME = "The Star";
		app_specific.CELEB_FB_PAGE_ID = "200100300";
		app_specific.CELEB_TWITTER_HANDLE = "thefigure";
		app_specific.CELEB_PIC = "https://graph.facebook.com/200100300/picture";
		// Built from the running package name, so it follows the application id.
		app_specific.MARKET_URL = "market://details?id=" + c.getPackageName();
		app_specific.hasPoints = true;
		app_specific.loginMode = LoginMode.ALL_OK;

		// Index = wall mark: 0 the fan wall, 1 the hate wall.
		app_specific.wallProperties = new app_specific.WallProperties[] {
				new app_specific.WallProperties(true, true, true, true, 0, "#TheStar"),
				new app_specific.WallProperties(false, false, true, true, 1, "#TheStar") };

		// The home tiles of layout main; the menu ids name items of res/raw/menu.json. Each shows the newest
		// first: videos and photos come newest first from DBAccess, news oldest first, so its tile starts at the end.
		app_specific.LatestUpdateConfig config = new app_specific.LatestUpdateConfig();
		config.addTileSpec(listTile(R.id.tile1, "videos", app_specific.LatestUpdateConfig.TileContentType.VIDEO_LATEST,
				R.drawable.tile_bg1, null, true, 0));
		config.addTileSpec(listTile(R.id.tile2, "news", app_specific.LatestUpdateConfig.TileContentType.NEWS_LATEST,
				R.drawable.tile_bg2, "default", false, -1));
		config.addTileSpec(listTile(R.id.tile3, "photos", app_specific.LatestUpdateConfig.TileContentType.PHOTO_LATEST,
				R.drawable.tile_bg3, "default", true, 0));
		app_specific.latestUpdateConfig = config;

		// getActivity maps MORE_ACTIVITY to BabaMoreActivity and every other value to
		// TVFMainActivity. createFooterHandler builds a new DrawerFooterHandler on each call,
		// bound to the activity passed in.
		app_specific.objectManager = new ObjectManager() {
			@Override
			public FooterHandler createFooterHandler(Activity activity) {
				return new DrawerFooterHandler(activity);
			}

			@Override
			public Class<?> getActivity(int which) {
				return which == MORE_ACTIVITY ? BabaMoreActivity.class : TVFMainActivity.class;
			}
		};
	}

	/**
	 * The value of R.kind.name in this package, else the app's resource id of that name (0 if none);
	 * a styleable array this package's R lacks is null.
	 */
	private static Object lookup(Context c, String kind, String name) {
		try {
			// Nested classes are found by binary name with '$', as in R$drawable. getField sees
			// only public fields, so a missing or non-public name lands in the catch.
			return Class.forName(R.class.getName() + "$" + kind).getField(name).get(null);
		} catch (Exception e) {
			if (kind.equals("styleable")) {
				return null;
			}
			// kind is passed as the resource type, so the nested class names must match Android
			// type names such as drawable or layout.
			return c.getResources().getIdentifier(name, kind, c.getPackageName());
		}
	}

	/**
	 * A MultiItemListView tile: it is filled on the UI thread, unlike a flip tile.
	 */
	private static app_specific.LatestUpdateConfig.TileSpec listTile(int viewId, String menuJsonId,
			app_specific.LatestUpdateConfig.TileContentType type, int tileBgId, String tag, boolean increasingOrder,
			int startIdx) {
		// flipper and tag are not constructor arguments, so they are set on the built spec. Every
		// tile made here gets the same fifth constructor argument, 2.
		app_specific.LatestUpdateConfig.TileSpec spec = new app_specific.LatestUpdateConfig.TileSpec(viewId,
				menuJsonId, type, tileBgId, 2, increasingOrder, startIdx);
		spec.flipper = false;
		spec.tag = tag;
		return spec;
	}
}
