package com.talbevio.launcher.categories;

/**
 * A category of apps; its id is the key the theme backend uses for it.
 */
public class AppCategory {
    public static final AppCategory RECENT_CATEGORY = new AppCategory("recent");
    public static final AppCategory ALLAPPS_CATEGORY = new AppCategory("allapps");
    public static final AppCategory GAMES_CATEGORY = new AppCategory("games");
    public static final AppCategory SOCIAL_CATEGORY = new AppCategory("social");
    public static final AppCategory MEDIA_CATEGORY = new AppCategory("media");
    public static final AppCategory TOOLS_CATEGORY = new AppCategory("tools");
    public static final AppCategory OTHER_CATEGORY = new AppCategory("other");
    public static final AppCategory UNSORTED_CATEGORY = new AppCategory("unsorted");

    public static final AppCategory[] ALL_CATEGORY = {
            RECENT_CATEGORY, ALLAPPS_CATEGORY, GAMES_CATEGORY, SOCIAL_CATEGORY, MEDIA_CATEGORY, TOOLS_CATEGORY,
            OTHER_CATEGORY
    };

    private final String mId;

    private AppCategory(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

}
