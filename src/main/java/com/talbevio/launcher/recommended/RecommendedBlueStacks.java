/*
 * Builds a fixed JSON reply in the same shape as a server reply, without any network use. Four app
 * entries, each with package_id, title, icon, reference_link, impression_link and offerType 1,
 * which equals the LEADBOLT constant in RecommendedApp, go into one array. That array is then
 * placed under five category keys.
 */
package com.talbevio.launcher.recommended;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedBlueStacks {
	public static String getRecommendedReply(Context context) {
		// 300 px without a context; otherwise 48 density-independent pixels, so density 2.0 gives
		// 96, appended to each icon URL after "=w".
		int imgSize = 300;
		if ( context != null )
		{
			float pdpi = context.getResources().getDisplayMetrics().density;
			imgSize = (int)(48 * pdpi);
		}
		
		JSONObject all = new JSONObject();
		try {
			JSONArray apps = new JSONArray();
			
			JSONObject allianceWars = new JSONObject();

			allianceWars.put("package_id", "com.mss.allies.invasion.bs");
			allianceWars.put("title", "Alliance Wars");
			allianceWars.put("icon",
					"https://lh3.googleusercontent.com/b_WP-U9I--T8PiCxY1bgNH23pCKWxfD-Lt7szVTrLZD3m477q2GUewT_GxS6Ym7inU4=w" + imgSize);
			allianceWars.put("reference_link", "https://app.adjust.com/r6e1uc");
			allianceWars.put("impression_link", "");
			allianceWars.put("offerType", 1);

			apps.put(allianceWars);
			
			JSONObject coinParty = new JSONObject();
			
			coinParty.put("package_id", "com.mss.coin.party.candy.mania.saga.google");
			coinParty.put("title", "Candy Party");
			coinParty.put("icon",
					"https://lh3.googleusercontent.com/CYVYnNkewOM0EAA3rU-83qyT5f2eoBNybccIKVUtI4v0Hr9hP-ZgBmRLBsaUDExvZWMs=w" + imgSize);
			coinParty.put("reference_link", "https://app.adjust.com/6oq48o");
			coinParty.put("impression_link", "");
			coinParty.put("offerType", 1);

			apps.put(coinParty);
			
			coinParty = new JSONObject();
			
			coinParty.put("package_id", "com.mss.coinparty.pharaoh.dozer.slot.google");
			coinParty.put("title", "Pharaoh's Party");
			coinParty.put("icon",
					"https://lh3.googleusercontent.com/e6vFLIQ2Ceq75wAD-9lzYjENEGwt6EbBmcIx9b4qZlKppA-h2GlxSbKWAyc3kDpLDm9a=w" + imgSize);
			coinParty.put("reference_link", "https://app.adjust.com/yzcav1");
			coinParty.put("impression_link", "");
			coinParty.put("offerType", 1);

			apps.put(coinParty);
			
			JSONObject vector = new JSONObject();
			
			vector.put("package_id", "com.nekki.vector");
			vector.put("title", "Vector");
			vector.put("icon",
					"https://lh3.ggpht.com/xmS71FxyVML5KIdYCZXd8R5eSbEQFiLsUEq-qe9CLPm7Sy-CdCOYcXkPgdVPT3_ZQWI=w" + imgSize);
			vector.put("reference_link", "");
			vector.put("impression_link", "");
			vector.put("offerType", 1);

			apps.put(vector);
			
			// The same array goes under each of the five keys, so every category lists all four
			// apps.
			if ( apps.length() > 0 )
			{
				all.put("games", apps);
				all.put("tools", apps);
				all.put("other", apps);
				all.put("media", apps);
				all.put("social", apps);
			}
		}
		catch (Exception e) {
		}

		// If a put throws, the exception is swallowed and whatever was built is returned, for
		// example "{}" when it failed before the category keys.
		return all.toString();
        }
}
