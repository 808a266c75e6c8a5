package com.talbevio.launcher.categories;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AppCategoryTest {
    @Test
    public void backendCategoryIdsMapToTheirCategoryAndUnknownOnesToOther() {
        assertSame(AppCategory.GAMES_CATEGORY, AppCategory.getCategory("games"));
        assertSame(AppCategory.OTHER_CATEGORY, AppCategory.getCategory("weather"));
    }
}
