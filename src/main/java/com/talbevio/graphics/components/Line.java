package com.talbevio.graphics.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Line extends Widget {

	private static ShapeRenderer shapeRenderer;
	private int thickness;
	private float x1, y1, x2, y2;

	public Line(Color color, int thickness) {
		this.thickness = thickness;
		setColor(color);
	}

	@Override
	public void render(SpriteBatch batch) {
		if (!isVisible()) return;
		if (shapeRenderer == null) shapeRenderer = new ShapeRenderer();

		// the sprites drawn so far go first, the line over them; the batch then takes its own shader again
		batch.end();
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(mColorR, mColorG, mColorB, mColorA);
		shapeRenderer.rectLine(x1, y1, x2, y2, thickness);
		shapeRenderer.end();
		batch.begin();
	}

	public void setPos1(float x, float y) {
		x1 = x;
		y1 = y;
	}

	public void setPos2(float x, float y) {
		x2 = x;
		y2 = y;
	}
}
