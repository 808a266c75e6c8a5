package com.talbevio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.talbevio.graphics.system.ResolutionFileResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;

/** The layers format: what WallpaperParser requires, and what it takes when optional attributes are left out. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperParserTest {

    private static List<Wallpaper> parse(String layers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolutionFileResolver.getInstance().setContext(app);
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(layers));
        final XmlResourceParser parser = mock(XmlResourceParser.class, delegatesTo(xml));
        final Resources resources = mock(Resources.class);
        when(resources.getXml(anyInt())).thenReturn(parser);
        Context context = new ContextWrapper(app) {
            @Override public Resources getResources() {
                return resources;
            }
        };
        return WallpaperParser.loadResources(context, 1);
    }

    @Test
    public void readsWallpapersLayersAndImagesWithTheirDefaults() throws Exception {
        List<Wallpaper> wallpapers = parse("<wallpapers>"
                + "<parallax_wallpaper id='a' size_x='front.png' colorR='0.5'><layer scroll_scale='0.5' tiledX='1'>"
                + "<image res='back.png' xoffset='0' yoffset='0.1' />"
                + "<image res='front.png' xoffset='1' yoffset='0' scale='2' attached='back.png' attachedType='right'>"
                + "<rate val='0.2' /></image></layer></parallax_wallpaper>"
                + "<parallax_wallpaper id='b'><layer scroll_scale='1'><image res='c.png' xoffset='0' yoffset='0' />"
                + "</layer></parallax_wallpaper></wallpapers>");
        assertEquals(2, wallpapers.size());

        Wallpaper a = wallpapers.get(0);
        assertEquals("a", a.getId());
        WallpaperLayer layer = a.getLayers().get(0);
        assertEquals(0.5f, layer.getScrollScale(), 0);
        WallpaperImage back = layer.getImages().get(0);
        WallpaperImage front = layer.getImages().get(1);
        assertSame(front, a.getSizeSource());
        assertSame(back, front.getAttached());
        assertEquals("right", front.getAttachedType());
        assertEquals(0.2f, front.getRate(), 0);
        assertEquals(2f, front.mScale, 0);
        assertEquals(1f, back.mScale, 0);
        assertEquals(0.1f, back.getmStart_yoffset(), 0);
        // the wallpaper's colour reaches its images; unset channels stay 1
        assertEquals(0.5f, back.colorR, 0);
        assertEquals(1f, back.colorG, 0);

        Wallpaper b = wallpapers.get(1);
        assertEquals("b", b.getId());
        assertNull(b.getSizeSource());
        assertEquals(1f, b.getColorR(), 0);
    }

    @Test
    public void aLayerWithoutItsScrollScaleIsAnError() {
        assertThrows(NullPointerException.class, () -> parse(
                "<wallpapers><parallax_wallpaper id='a'><layer /></parallax_wallpaper></wallpapers>"));
    }
}
