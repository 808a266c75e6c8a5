package com.talbevio.lockscreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.Locale;

public class LockScreenUtils {
    private static boolean useDebugRender = false;
    private static ShapeRenderer shapeRenderer;

    public static void setUseDebugRender(boolean use) {
        useDebugRender = use;
    }

    // outlines a component's rect while debug rendering is on; called between batch.begin() and batch.end()
    public static void drawDebugRect(SpriteBatch batch, float x, float y, float width, float height) {
        if (!useDebugRender) return;
        if (shapeRenderer == null) shapeRenderer = new ShapeRenderer();
        batch.flush();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.rect(x, y, width, height);
        shapeRenderer.end();
    }

    public static Locale getCurLocale() {
        return Locale.getDefault();
    }
}
