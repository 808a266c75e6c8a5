/*
 * Adds nothing to RecommendedWidget, so it inherits all of its behavior.
 */
package com.talbevio.candycrushsoda.widgets.recommended;

import com.talbevio.widgets.recommended.RecommendedWidget;

public class RecommendedWidgetSF extends RecommendedWidget {
}
