/*
 * Builds a list of Wallpaper objects from an XML resource by walking its pull-parser events.
 * loadResources finds each parallax_wallpaper element and passes it to parseWallpaper, which reads
 * that element's attributes and hands each layer to parseLayer, which in turn hands image and
 * character elements to parseImage and parseCharacter. All of them share one XmlResourceParser.
 * Each helper is entered with the parser on its element's START_TAG. Each leaves it on that
 * element's END_TAG, except parseCharacter, which leaves it on the start tag. The caller's next()
 * call then resumes after the child. Most attributes are optional and fall back to defaults, but a
 * few are parsed directly and must be present and numeric.
 */
package com.talbevio.wallpaper;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.talbevio.launcher.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WallpaperParser {
    /**
     * Log tag for the attachment messages written in parseImage.
     */
    public static String TAG = "WallpaperParser";

    /**
     * Uses the launcher's wallpaper_layers XML resource as the default source.
     */
    public static List<Wallpaper> loadResources(Context mContext) {
        return loadResources(mContext, R.xml.wallpaper_layers);
    }

    /**
     * Returns wallpapers in document order. The loop checks the event type before calling next(),
     * so it starts on START_DOCUMENT and stops at END_DOCUMENT. On an XML or I/O error the stack
     * trace is printed and the wallpapers parsed so far are returned. Runtime exceptions from
     * number parsing are not caught here and leave the method.
     */
    public static List<Wallpaper> loadResources(Context mContext, int res) {

        List<Wallpaper> wallpaperProperties = new ArrayList<Wallpaper>();
        XmlResourceParser parser = mContext.getResources().getXml(res);

        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag_name = parser.getName();

                    if ("parallax_wallpaper".equals(tag_name)) {

                        // parseWallpaper returns with the parser on this element's END_TAG, so the
                        // next() below steps past the whole element instead of rescanning its
                        // children.
                        Wallpaper property = parseWallpaper(mContext, parser);
                        wallpaperProperties.add(property);

                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed only here, because the helpers share it and never close it
            // themselves.
            parser.close();
        }

        return wallpaperProperties;
    }


    /**
     * Entered with the parser on the parallax_wallpaper START_TAG, so the first loop pass reads
     * that tag's attributes. Only layer children are handled; other tags are skipped. The loop
     * breaks on the matching END_TAG without calling next(), leaving the caller to advance.
     */
    private static Wallpaper parseWallpaper(Context mContext, XmlResourceParser parser) throws XmlPullParserException, IOException {
        Wallpaper wallpaper = new Wallpaper(mContext);
        // Stays null when size_x is absent, and is then passed as null to prepare.
        String source_size_x = null;

        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag_name = parser.getName();

                    if ("parallax_wallpaper".equals(tag_name)) {

                        source_size_x = parser.getAttributeValue(null, "size_x");
                        parser.getAttributeValue(null, "size_y");
                        String wallpaper_id = parser.getAttributeValue(null, "id");

                        // Each color channel is set only when present, so missing channels keep
                        // whatever the Wallpaper constructor set. A non-numeric value throws
                        // NumberFormatException, which the catches below do not handle.
                        String colorStr = parser.getAttributeValue(null, "colorR");
                        if (colorStr!=null) {
                            float color = Float.parseFloat(colorStr);
                            wallpaper.setColorR(color);
                        }

                        colorStr = parser.getAttributeValue(null, "colorG");
                        if (colorStr!=null) {
                            float color = Float.parseFloat(colorStr);
                            wallpaper.setColorG(color);
                        }

                        colorStr = parser.getAttributeValue(null, "colorB");
                        if (colorStr!=null) {
                            float color = Float.parseFloat(colorStr);
                            wallpaper.setColorB(color);
                        }

                        colorStr = parser.getAttributeValue(null, "colorA");
                        if (colorStr!=null) {
                            float color = Float.parseFloat(colorStr);
                            wallpaper.setColorA(color);
                        }

                        wallpaper.setId(wallpaper_id);

                    } else if ("layer".equals(tag_name)) {
                        // parseLayer returns positioned on the layer END_TAG, so the next() below
                        // continues with the following sibling.
                        WallpaperLayer layer = parseLayer(parser);
                        wallpaper.addLayer(layer);

                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    String tag_name = parser.getName();
                    if ("parallax_wallpaper".equals(tag_name)) {
                        break;
                    }
                }
                parser.next();
            }

            // Runs only when the loop ends normally. If an XML or I/O exception is caught, prepare
            // is skipped and the partly filled wallpaper is still returned.
            wallpaper.prepare(source_size_x);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wallpaper;

    }

    /**
     * Entered on the layer START_TAG. The first pass takes the "layer" branch and reads the
     * layer's own attributes. The method returns on the first layer END_TAG it meets.
     */
    private static WallpaperLayer parseLayer(XmlResourceParser parser) throws XmlPullParserException, IOException {
        WallpaperLayer layer = new WallpaperLayer();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag_name = parser.getName();

                if ("image".equals(tag_name)) {
                    // The layer is passed in so that an attached reference can be resolved against
                    // images already added to it.
                    WallpaperImage image = parseImage(parser, layer);
                    layer.addImage(image);

                } else if ("character".equals(tag_name)) {
                    // parseCharacter reads only attributes and does not move the parser. The
                    // next() below steps into the character element, and its END_TAG is ignored.
                    WallpaperCharacter character = parseCharacter(parser);
                    layer.addCharacter(character);

                } else if ("layer".equals(tag_name)) {
                    // scroll_scale has no default, so it must be present and numeric. tiledX and
                    // tiledY are set only when present.
                    float scale = Float.parseFloat(parser.getAttributeValue(null, "scroll_scale"));
                    layer.setScrollScale(scale);

                    String strTiled = parser.getAttributeValue(null,"tiledX");

                    if (strTiled!=null) {
                        layer.setTiledX(Integer.parseInt(strTiled));
                    }

                    String strTiledY = parser.getAttributeValue(null,"tiledY");

                    if (strTiledY!=null) {
                        layer.setTiledY(Integer.parseInt(strTiledY));
                    }
                }
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                String tag_name = parser.getName();
                if ("layer".equals(tag_name)) {
                    return layer;
                }
            }

            parser.next();
        }

        return layer;
    }

    /**
     * Reads the image tag's attributes and builds the WallpaperImage. It then scans child elements
     * for frame, frames and rate until the image END_TAG. xoffset and yoffset are required. The
     * other numeric attributes default to tiled 0, scale 1, one composite part starting at part 1,
     * fit_to_screen 0, and alignments 0.
     */
    private static WallpaperImage parseImage(XmlResourceParser parser, WallpaperLayer layer) throws XmlPullParserException, IOException {
        String resource_id = parser.getAttributeValue(null, "res");
        float xoffset = Float.parseFloat(parser.getAttributeValue(null, "xoffset"));
        float yoffset = Float.parseFloat(parser.getAttributeValue(null, "yoffset"));
        String resource_land_id = parser.getAttributeValue(null, "res_land");
        String attached = parser.getAttributeValue(null,"attached");
        String attachedType =  parser.getAttributeValue(null,"attachedType");

        String tiled_str =  parser.getAttributeValue(null,"tiled");
        int tiled = 0;
        if (tiled_str!=null) {
            tiled = Integer.parseInt(tiled_str);
        }

        String scale_str =  parser.getAttributeValue(null,"scale");
        float scale = 1;
        if (scale_str!=null) {
            scale = Float.parseFloat(scale_str);
        }

        String compositeStr = parser.getAttributeValue(null, "composite");
        int partCount = 1;

        if (compositeStr != null) {
            partCount = Integer.parseInt(compositeStr);
        }

        String compositeStart = parser.getAttributeValue(null, "composite_start");
        int firstPart = 1;

        if (compositeStart != null) {
            firstPart = Integer.parseInt(compositeStart);
        }

        String fit_str =  parser.getAttributeValue(null,"fit_to_screen");
        int fit_to_screen = 0;
        if (fit_str!=null) {
            fit_to_screen =  Integer.parseInt(fit_str);
        }


        String str_alignX =  parser.getAttributeValue(null,"align_x");
        int align_x = 0;
        if (str_alignX!=null) {
            align_x =  Integer.parseInt(str_alignX);
        }


        String str_alignY =  parser.getAttributeValue(null,"align_y");
        int align_y = 0;
        if (str_alignY!=null) {
            align_y =  Integer.parseInt(str_alignY);
        }


        WallpaperImage image = new WallpaperImage(resource_id, partCount, firstPart, xoffset, yoffset, tiled, fit_to_screen, align_x, align_y);
        image.setmResLandID(resource_land_id);
        image.setScale(scale);

        // The lookup covers only images already in this layer, so the target must appear earlier
        // in the same layer in the XML. The first matching ID wins, and an unmatched name leaves
        // the image unattached.
        if (attached!=null&&!attached.isEmpty()) {
            Log.i(TAG,"attached find = "+attached);
            for (int i=0;i<layer.getImages().size();i++) {
                if (layer.getImages().get(i).getID().equals(attached)) {
                    image.setAttached(layer.getImages().get(i));
                    Log.i(TAG, "attached finded!! = " + attached);
                    break;
                }
            }

        }

        if (attachedType!= null) {
            image.setAttachedType(attachedType);
        }

        // The first pass sees the image START_TAG itself, which matches none of the child branches
        // and is skipped.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag_name = parser.getName();

                // Each frame element appends one resource name, in document order.
                if (tag_name.equals("frame")) {
                    String res = parser.getAttributeValue(null,"res");
                    image.addFrame(res);
                } else if(tag_name.equals("frames")) {
                    String prefix = parser.getAttributeValue(null,"prefix");
                    String posfix = parser.getAttributeValue(null,"posfix");
                    String length_str =  parser.getAttributeValue(null,"number_lenght");
                    String number_start_str =  parser.getAttributeValue(null,"number_start");
                    String number_end_str =  parser.getAttributeValue(null,"number_end");
                    String step_str =  parser.getAttributeValue(null,"step");



                    // Defaults are width 1, start 0, end 0 and step 1, so a frames element with no
                    // numbers adds a single frame numbered 0.
                    int number_lenght = 1;
                    if (length_str!=null) {
                         number_lenght = Integer.parseInt(length_str);
                    }

                    int number_start = 0;
                    if (number_start_str!=null) {
                        number_start = Integer.parseInt(number_start_str);
                    }

                    int number_end = 0;
                    if (number_end_str!=null) {
                        number_end = Integer.parseInt(number_end_str);
                    }

                    int step = 1;
                    if (step_str!=null) {
                        step = Integer.parseInt(step_str);
                    }

                    // frame names are prefix + zero-padded number + posfix
                    for (int i=number_start;i<=number_end;i+=step) {
                        // The format is built from the width; for example, width 3 gives "%03d".
                        // With prefix "f_", posfix ".png", start 1, end 5 and step 2, this yields
                        // f_001.png, f_003.png and f_005.png. An end below the start yields no
                        // frames, and numbers longer than the width are printed in full.
                        final String format = String.format("%%0%dd", number_lenght );
                        final String number = String.format(format, i );

                        String name = prefix+number+posfix;
                        image.addFrame(name);
                    }
                } else if (tag_name.equals("rate")) {
                    // The rate is applied only when val is present.
                    String value = parser.getAttributeValue(null,"val");

                    if (value!=null) {
                        float rate = Float.parseFloat(value);
                        image.setRate(rate);
                    }
                }
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                String tag_name = parser.getName();
                if ("image".equals(tag_name)){
                    return image;
                }
            }

            parser.next();
        }

        return image;
    }

    /**
     * Reads attributes only and leaves the parser on the character START_TAG. res and id are
     * passed through as given, while xoffset, yoffset and scale must be present numbers.
     */
    private static WallpaperCharacter parseCharacter(XmlResourceParser parser) throws XmlPullParserException, IOException {
        String resource_id = parser.getAttributeValue(null, "res");
        float xoffset = Float.parseFloat(parser.getAttributeValue(null, "xoffset"));
        float yoffset = Float.parseFloat(parser.getAttributeValue(null, "yoffset"));
        float scale = Float.parseFloat(parser.getAttributeValue(null, "scale"));

        String id = parser.getAttributeValue(null, "id");

        String str_alignX =  parser.getAttributeValue(null,"align_x");
        int align_x = 0;
        if (str_alignX!=null) {
            align_x =  Integer.parseInt(str_alignX);
        }


        String str_alignY =  parser.getAttributeValue(null,"align_y");
        int align_y = 0;
        if (str_alignY!=null) {
            align_y =  Integer.parseInt(str_alignY);
        }

        String str_landScale =  parser.getAttributeValue(null,"landScale");
        // landScale falls back to scale, so scale 0.8 with no landScale gives 0.8 for both.
        float landScale = scale;
        if (str_landScale!=null) {
            landScale = Float.parseFloat(str_landScale);
        }

        String str_postOffsetY =  parser.getAttributeValue(null,"post_yoffset");
        float post_yoffset = 0;
        if (str_postOffsetY!=null) {
           post_yoffset = Float.parseFloat(str_postOffsetY);
        }

        String str_postOffsetX =  parser.getAttributeValue(null,"post_xoffset");
        float post_xoffset = 0;
        if (str_postOffsetX!=null) {
            post_xoffset = Float.parseFloat(str_postOffsetX);
        }

        String attached =  parser.getAttributeValue(null,"attached_to_layer");
        boolean attachedToLayer = false;
        if (attached!=null) {
            // Boolean.parseBoolean gives true only for "true", ignoring case; any other value,
            // such as "1", gives false.
            attachedToLayer =  Boolean.parseBoolean(attached);
        }

        WallpaperCharacter wallchar = new WallpaperCharacter(resource_id, xoffset, yoffset, post_xoffset,post_yoffset,align_x,align_y, scale, landScale, id, attachedToLayer);

        return wallchar;
    }
}
