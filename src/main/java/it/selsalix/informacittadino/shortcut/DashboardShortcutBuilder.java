/*
 * Reads shortcut definitions from the JSON asset dashboard_shortcuts.json and publishes them as
 * the app's dynamic launcher shortcuts, each opening HomeSliderActivity. buildShortcuts runs the
 * steps in order: getConfig loads the asset, parseConfiguration turns each array entry into a
 * ShortcutConfiguration, and makeShortcuts resolves the resource names and hands the list to
 * ShortcutManager. An I/O or JSON failure is logged and stops the run before setDynamicShortcuts
 * is called, so the shortcuts already published are left as they were.
 */
package it.selsalix.informacittadino.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.config.JsonReader;
import it.selsalix.informacittadino.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardShortcutBuilder
{
	private static final String TAG = DashboardShortcutBuilder.class.getCanonicalName();

	private final Context context;

	public DashboardShortcutBuilder(Context context)
	{
		this.context = context;
	}

	public void buildShortcuts()
	{
		// ShortcutManager only exists from API 25 (N_MR1), so older devices return here and
		// makeShortcuts, marked @TargetApi, is never reached.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
		{
			return;
		}
		final JSONObject jsonConfig;
		try
		{
			jsonConfig = getConfig();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.e(TAG, "Could not open dashboard shortcut configuration");
			return;
		}

		final List<ShortcutConfiguration> dashboardShortcutConfiguration;
		try
		{
			dashboardShortcutConfiguration = parseConfiguration(jsonConfig);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			Log.e(TAG, "Could not parse the dashboard shortcut configuration");
			return;
		}
		makeShortcuts(dashboardShortcutConfiguration);
	}

	private JSONObject getConfig() throws IOException
	{
		final InputStream is = context.getAssets().open("dashboard_shortcuts.json");
		return new JsonReader().parse(is);
	}

	private List<ShortcutConfiguration> parseConfiguration(JSONObject jsonConfig) throws JSONException
	{
		List<ShortcutConfiguration> dashboardShortcutConfiguration = new ArrayList<>();
		// A missing "shortcuts" key throws JSONException, which aborts the whole build.
		final JSONArray shortcuts = jsonConfig.getJSONArray("shortcuts");
		for(int i = 0; i < shortcuts.length(); i++)
		{
			final JSONObject shortcutConfiguration = shortcuts.getJSONObject(i);
			// The four getString keys are required: if any entry lacks one, the parse fails and no
			// shortcuts are published, not even the valid ones.
			final String titleShort = shortcutConfiguration.getString("title_short");
			final String titleLong = shortcutConfiguration.getString("title_long");
			final String action = shortcutConfiguration.getString("action");
			final String icon = shortcutConfiguration.getString("icon");
			// params is optional, and optString yields an empty string when it is absent, so the
			// intent extra is never null.
			final String params = shortcutConfiguration.optString("params");
			dashboardShortcutConfiguration.add(new ShortcutConfiguration(titleShort, titleLong, action, icon, params));
		}
		return dashboardShortcutConfiguration;
	}

	@TargetApi(Build.VERSION_CODES.N_MR1)
	private void makeShortcuts(List<ShortcutConfiguration> shortcutsConfig)
	{
		// If the service is unavailable, nothing is published.
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
		if(shortcutManager == null)
		{
			Log.d(TAG, "Could not obtain service " + ShortcutManager.class.getSimpleName());
			return;
		}

		List<ShortcutInfo> shortcuts = new ArrayList<>();
		for(ShortcutConfiguration config : shortcutsConfig)
		{
			Intent shortcutIntent = new Intent(context, HomeSliderActivity.class);
			// An action value of "news" becomes the intent action "shortcut_news". The raw action
			// also serves as the shortcut id below.
			shortcutIntent.setAction(String.format("%s_%s", "shortcut", config.getAction()));
			shortcutIntent.putExtra("parameters", config.getParameters());

			// The title and icon fields hold resource names, not text. Each must match a string or
			// drawable resource in the app's package.
			final ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, config.getAction())
				.setShortLabel(context.getString(ResourceUtil.getResourceByName(context, config.getTitleShort(), "string")))
				.setLongLabel(context.getString(ResourceUtil.getResourceByName(context, config.getTitleLong(), "string")))
				.setIcon(Icon.createWithResource(context, ResourceUtil.getResourceByName(context, config.getIcon(), "drawable")))
				.setIntent(shortcutIntent)
				.build();
			shortcuts.add(shortcutInfo);
		}

		// shortcuts are published in reverse order of the configuration
		Collections.reverse(shortcuts);
		// setDynamicShortcuts replaces the whole dynamic set. Entries [A, B, C] in the file are
		// published as [C, B, A].
		shortcutManager.setDynamicShortcuts(shortcuts);
	}
}
