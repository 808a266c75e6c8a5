package com.talbevio.launcher.categories;

import com.talbevio.launcher.R;

/**
 * A category of apps; its id is the key the theme backend uses for it.
 */
public class AppCategory {
    public static final AppCategory RECENT_CATEGORY = new AppCategory("recent", R.string.allapps_category_recent);
    public static final AppCategory ALLAPPS_CATEGORY = new AppCategory("allapps", R.string.allapps_category_allapps);
    public static final AppCategory GAMES_CATEGORY = new AppCategory("games", R.string.allapps_category_games);
    public static final AppCategory SOCIAL_CATEGORY = new AppCategory("social", R.string.allapps_category_social);
    public static final AppCategory MEDIA_CATEGORY = new AppCategory("media", R.string.allapps_category_media);
    public static final AppCategory TOOLS_CATEGORY = new AppCategory("tools", R.string.allapps_category_tools);
    public static final AppCategory OTHER_CATEGORY = new AppCategory("other", R.string.allapps_category_other);
    public static final AppCategory UNSORTED_CATEGORY = new AppCategory("unsorted", R.string.allapps_category_unsorted);

    public static final AppCategory[] ALL_CATEGORY = {
            RECENT_CATEGORY, ALLAPPS_CATEGORY, GAMES_CATEGORY, SOCIAL_CATEGORY, MEDIA_CATEGORY, TOOLS_CATEGORY,
            OTHER_CATEGORY
    };

    private final String mId;
    private final int mResStringId;

    private AppCategory(String id, int resStringId) {
        mId = id;
        mResStringId = resStringId;
    }

    // the category of this id; other for an unknown one
    public static AppCategory getCategory(String id) {
        for (AppCategory category : ALL_CATEGORY) {
            if (category.mId.equals(id)) {
                return category;
            }
        }
        return OTHER_CATEGORY;
    }

    public String getId() {
        return mId;
    }

    public int getResStringId() {
        return mResStringId;
    }

}
