package com.talbevio.widgets.promoIconWidgets;

/**
 * The campaign a promo widget shows when the backend has no free one: the theme's own app, its icon a drawable.
 */
public class DefaultCampaign extends Campaign {

	int iconDrawableResId;

	public DefaultCampaign() {
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	public void setRefLink(final String refLink) {
		this.refLink = refLink;
	}

	public void setIconDrawableResId(final int iconDrawableResId) {
		this.iconDrawableResId = iconDrawableResId;
	}

	public int getIconDrawableResId() {
		return iconDrawableResId;
	}
}
