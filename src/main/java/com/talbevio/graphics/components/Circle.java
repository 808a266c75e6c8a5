/*
 * Draws a ring outline of a given radius and thickness at the widget position, using a
 * ShapeRenderer that shares the sprite batch's projection.
 */
package com.talbevio.graphics.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Circle extends Widget {

	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	private float radius;
	private int thickness;

	public Circle(int thickness, int radius) {
		this.thickness = thickness;
		this.radius = radius;
	}

	@Override
	public void render(SpriteBatch batch) {
		if (!isVisible()) return;
		
		Gdx.gl20.glLineWidth(thickness);
		Gdx.gl.glLineWidth(thickness);
		
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());            
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(mColorR, mColorG, mColorB, mColorA);            

		// draw concentric one-pixel circles to get the requested thickness
		for (float step = getRadius(); step < getRadius() + thickness; step++) {
			// Radius 10 with thickness 3 draws circles of radius 10, 11 and 12; thickness 0 draws
			// nothing.
			shapeRenderer.circle(getX(), getY(), step);	
		}
		shapeRenderer.end();		
	}

	public float getRadius() {
		return radius;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	public void setScaleToHeight(float height) {
		// Radius becomes half the size, so the ring's inner diameter matches it and thickness
		// grows outward.
		this.radius = height/2;
	}
	
	@Override
	public void setScaleToWidth(float width) {
		this.radius = width/2;
	}
	
	

	
}
