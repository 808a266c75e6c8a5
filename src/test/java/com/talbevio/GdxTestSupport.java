package com.talbevio;

import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.mockito.stubbing.Answer;

/** HeadlessApplication (real gdx natives) + a Mockito GL20 so SpriteBatch/Texture/ShaderProgram work without a GPU. */
public final class GdxTestSupport {
    private GdxTestSupport() {}

    public static GL20 mockGl() {
        GL20 gl = mock(GL20.class);
        // ShaderProgram: GL_COMPILE_STATUS / GL_LINK_STATUS read 1 (ok). Everything else (GL_ACTIVE_ATTRIBUTES,
        // GL_ACTIVE_UNIFORMS) reads 0: with 1 there, fetchAttributes() gets a null name from the mocked
        // glGetActiveAttrib and throws "key cannot be null."
        Answer<Void> one = inv -> {
            int pname = inv.getArgument(1);
            IntBuffer b = inv.getArgument(2);
            b.put(b.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        };
        doAnswer(one).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(one).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        // a 0 handle means "failed" to ShaderProgram
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        return gl;
    }

    /** Starts a HeadlessApplication (natives loaded), runs body in create() on the gdx thread, exits, rethrows. */
    public static void runHeadless(final Runnable body) throws Exception {
        GL20 gl = mockGl();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> err = new AtomicReference<>();
        HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
        cfg.updatesPerSecond = -1; // no sleeping between frames
        new HeadlessApplication(new ApplicationAdapter() {
            @Override public void create() {
                try { body.run(); } catch (Throwable t) { err.set(t); } finally { Gdx.app.exit(); }
            }
            @Override public void dispose() { done.countDown(); }
        }, cfg);
        if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("headless app did not exit");
        if (err.get() instanceof Exception) throw (Exception) err.get();
        if (err.get() != null) throw new AssertionError(err.get());
    }
}
