package com.talbevio.launcher.recommended;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedBlueStacks {
	public static String getRecommendedReply(Context context) {
		int imgSize = 300;
		if ( context != null )
		{
			float pdpi = context.getResources().getDisplayMetrics().density;
			imgSize = (int)(48 * pdpi);
		}
		
		JSONObject all = new JSONObject();
		try {
			JSONArray myarr = new JSONArray();
			
			JSONObject curoObj = new JSONObject();

			curoObj.put("package_id", "com.mss.allies.invasion.bs");
			curoObj.put("title", "Alliance Wars");
			curoObj.put("icon",
					"https://lh3.googleusercontent.com/b_WP-U9I--T8PiCxY1bgNH23pCKWxfD-Lt7szVTrLZD3m477q2GUewT_GxS6Ym7inU4=w" + imgSize);
			curoObj.put("reference_link", "https://app.adjust.com/r6e1uc");
			curoObj.put("impression_link", "");
			curoObj.put("offerType", 1);

			myarr.put(curoObj);
			
			JSONObject allies = new JSONObject();
			
			allies.put("package_id", "com.mss.coin.party.candy.mania.saga.google");
			allies.put("title", "Candy Party");
			allies.put("icon",
					"https://lh3.googleusercontent.com/CYVYnNkewOM0EAA3rU-83qyT5f2eoBNybccIKVUtI4v0Hr9hP-ZgBmRLBsaUDExvZWMs=w" + imgSize);
			allies.put("reference_link", "https://app.adjust.com/6oq48o");
			allies.put("impression_link", "");
			allies.put("offerType", 1);

			myarr.put(allies);
			
			allies = new JSONObject();
			
			allies.put("package_id", "com.mss.coinparty.pharaoh.dozer.slot.google");
			allies.put("title", "Pharaoh's Party");
			allies.put("icon",
					"https://lh3.googleusercontent.com/e6vFLIQ2Ceq75wAD-9lzYjENEGwt6EbBmcIx9b4qZlKppA-h2GlxSbKWAyc3kDpLDm9a=w" + imgSize);
			allies.put("reference_link", "https://app.adjust.com/yzcav1");
			allies.put("impression_link", "");
			allies.put("offerType", 1);

			myarr.put(allies);
			
			JSONObject aa = new JSONObject();
			
			aa.put("package_id", "com.nekki.vector");
			aa.put("title", "Vector");
			aa.put("icon",
					"https://lh3.ggpht.com/xmS71FxyVML5KIdYCZXd8R5eSbEQFiLsUEq-qe9CLPm7Sy-CdCOYcXkPgdVPT3_ZQWI=w" + imgSize);
			aa.put("reference_link", "");
			aa.put("impression_link", "");
			aa.put("offerType", 1);

			myarr.put(aa);
			
			if ( myarr.length() > 0 )
			{
				all.put("games", myarr);
				all.put("tools", myarr);
				all.put("other", myarr);
				all.put("media", myarr);
				all.put("social", myarr);
			}
		}
		catch (Exception e) {
		}

		return all.toString();
        }
}
