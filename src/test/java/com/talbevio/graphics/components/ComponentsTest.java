package com.talbevio.graphics.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talbevio.GdxTestSupport;
import com.talbevio.graphics.system.ResolutionFileResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The libGDX widgets the wallpaper and the lock screens draw with, on the headless backend. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Before
    public void setUp() {
        ResolutionFileResolver.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCharacterDrawnAtAnOffsetStaysWhereItIs() throws Exception {
        GdxTestSupport.runHeadless(() -> {
            Character character = new Character("wallpaper/tiffi");
            character.setX(10);
            PolygonSpriteBatch batch = mock(PolygonSpriteBatch.class);
            character.render(batch, 5, 0);
            character.render(batch, 5, 0);
            assertEquals(10, character.getX(), 0);
        });
    }

    @Test
    public void aCompositeTextureWaitsForAllItsParts() {
        AssetManager assets = mock(AssetManager.class);
        Texture left = mock(Texture.class);
        Texture right = mock(Texture.class);
        when(left.getWidth()).thenReturn(4);
        when(right.getWidth()).thenReturn(6);
        when(assets.get("a_1.png", Texture.class)).thenReturn(left);
        when(assets.get("a_2.png", Texture.class)).thenReturn(right);
        when(assets.isLoaded("a_1.png")).thenReturn(true);
        CompositeTexture composite = new CompositeTexture("a.png", 2, 1, Texture.TextureFilter.Linear);
        composite.load(assets);
        // the second part is still loading
        composite.getWidth();
        when(assets.isLoaded("a_2.png")).thenReturn(true);
        assertEquals(10, composite.getWidth(), 0);
    }

    @Test
    public void aTextAlignsByTheStringItShows() throws Exception {
        GdxTestSupport.runHeadless(() -> {
            Text text = new Text(new BitmapFont());
            text.setString("Candy");
            // top aligned by default
            assertNotEquals(0, text.getHeight(), 0);
            assertEquals(-text.getHeight(), text.getShiftY(), 0.001f);
            text.setAlignH(Widget.AlignHorizontal.Middle);
            text.setString("Candy Crush");
            assertEquals(-text.getWidth() / 2, text.getShiftX(), 0.001f);
        });
    }

    @Test
    public void aSpriteAnimationReleasesItsAtlas() throws Exception {
        GdxTestSupport.runHeadless(() -> {
            when(Gdx.gl.glGenTexture()).thenReturn(3);
            SpriteAnimation animation = new SpriteAnimation("wallpaper/tiffi.atlas", 0, 0, null);
            Texture texture = animation.mTexture.getTexture();
            assertEquals(3, texture.getTextureObjectHandle());
            animation.dispose();
            assertEquals(0, texture.getTextureObjectHandle());
        });
    }

    @Test
    public void aLineGivesTheBatchItsShaderBack() throws Exception {
        GdxTestSupport.runHeadless(() -> {
            ShaderProgram shader = mock(ShaderProgram.class);
            SpriteBatch batch = new SpriteBatch(10, shader);
            Texture texture = mock(Texture.class);
            batch.begin();
            batch.draw(texture, 0, 0);
            new Line(Color.RED, 2).render(batch);
            batch.draw(texture, 1, 1);
            batch.end();
            // the line's shader, then the batch's own before its next sprites
            InOrder order = inOrder(Gdx.gl20, shader);
            order.verify(Gdx.gl20).glUseProgram(anyInt());
            order.verify(shader).bind();
        });
    }
}
