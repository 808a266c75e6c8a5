/*
 * Builds lock screen components from an XML resource. A pull-parser pass maps each recognised tag,
 * or any other tag through an optional CustomObjectParser, to a component paired with its id, src
 * and portrait and landscape layout blocks. A second phase turns those blocks into pixel rects: it
 * starts from elements that are not attached and recurses into the elements attached to them by
 * id, and landscape uses the screen size with width and height swapped. Only elements whose rects
 * were found in both orientations are initialised and returned. The camera, swipe, pattern module
 * and pattern cancel components get the lock screen listener, and the last pattern module is wired
 * to the last pattern bar after parsing.
 */
package com.talbevio.lockscreen.layout;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Log;

import com.talbevio.lockscreen.component.LockScreenCloseInterface;
import com.talbevio.lockscreen.component.LockScreenComponent;
import com.talbevio.lockscreen.component.LockScreenImage;
import com.talbevio.lockscreen.component.LockScreenLabel;
import com.talbevio.lockscreen.component.LockScreenPatternBar;
import com.talbevio.lockscreen.component.LockScreenPatternCancel;
import com.talbevio.lockscreen.component.LockScreenPatternModule;
import com.talbevio.lockscreen.component.LockScreenPhoneCam;
import com.talbevio.lockscreen.component.LockScreenSwipeModule;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds state between calls: each parseComponent(String) call rebuilds arrayParameters and
 * components, and the rect calculations read the screen size and arrayParameters as shared state.
 */
public class LockScreenLayout {
    /**
     * Parsed elements in document order. The rect calculations search this list for attachments,
     * and initElements walks it in this order.
     */
    private ArrayList<LockElementParameters> arrayParameters;
    /**
     * Holds the components that received both rects and were initialised; this is the list handed
     * back to callers.
     */
    private ArrayList<LockScreenComponent> components;
    private Context context;
    private LockScreenCloseInterface listener;
    /**
     * Screen size in portrait orientation; landscape rects use the two values swapped.
     */
    private int screenWidth, screenHeight;
    /**
     * Optional hook for tags this class does not know; it takes effect only if it is set before
     * parseComponent(String) runs.
     */
    private CustomObjectParser customObjectParser;
    /**
     * Class constructor
     *
     * @param context       - context
     * @param listener      - listener for lockscreen
     * @param screenWidth   - screen width
     * @param screenHeight  - screen height
     */
    public LockScreenLayout(Context context, LockScreenCloseInterface listener, int screenWidth, int screenHeight) {
        this.context = context;
        this.listener = listener;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Returns the list from the latest parse itself, not a copy, or null before the first parse.
     * It also contains elements whose rects could not be calculated.
     */
    public ArrayList<LockElementParameters> getArrayParameters() {
        return arrayParameters;
    }

    /**
     * Parse layout
     *
     * @param resourceName  - name of resource for xml layout
     * @return array of LockScreen components
     */
    public ArrayList<LockScreenComponent> parseComponent(String resourceName) {
        Log.i("LockScreenLayout", "parseComponent");
        // Both lists are recreated on every call, so a second parse discards the previous results;
        // 10 is only the starting capacity.
        components = new ArrayList<LockScreenComponent>(10);
        arrayParameters = new ArrayList<LockElementParameters>(10);
        // getIdentifier returns 0 when the app package has no xml resource of that name; the
        // method then returns an empty list and arrayParameters stays empty.
        int resourceId = context.getResources().getIdentifier(resourceName, "xml", context.getPackageName());
        if (resourceId != 0) {
            // All parsing has to finish before initElements, because an attachment can name an
            // element declared later in the file.
            loadScreen(resourceId);
            initElements();
        }
        return components;
    }

    /**
     * Read parameters from XML
     *
     * @param resourceID    - resource ID for xml layout
     */
    private void loadScreen(int resourceID) {
        XmlResourceParser parser = null;
        // The resource parser starts at START_DOCUMENT. Each pass of the loop inspects the current
        // event, and the next() at the bottom advances it.
        parser = context.getResources().getXml(resourceID);
        LockScreenPatternBar patternBar = null;
        LockScreenPatternModule patternModule = null;
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag_name = parser.getName();
                    // The root Screen tag carries nothing needed here and is skipped; the loop
                    // handles its children as it reaches them.
                    if ("Screen".equals(tag_name)) {
                    } else if ("DigitalClock".equals(tag_name)) {
                        // parseComponent reads id and src from this start tag and then consumes
                        // the element up to its closing tag, so the next() at the bottom of the
                        // loop moves past the whole element.
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockElementParameters parameters = new LockElementParameters(LockElementFactory.getClock(context), init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("MessageBar".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockElementParameters parameters = new LockElementParameters(LockElementFactory.getMessageBar(context), init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("CameraBar".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockScreenPhoneCam cam = LockElementFactory.getPhoneCam(context);
                        // Components that can end the lock screen receive the listener given to
                        // the constructor.
                        cam.setListener(listener);
                        LockElementParameters parameters = new LockElementParameters(cam, init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("SwipeModule".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockScreenSwipeModule swipeModule = LockElementFactory.getSwipeModule(context);
                        swipeModule.setListener(listener);
                        LockElementParameters parameters = new LockElementParameters(swipeModule, init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("Label".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockScreenLabel label = LockElementFactory.getLabel(context);
                        LockElementParameters parameters = new LockElementParameters(label, init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("Image".equals(tag_name)) {
                        // Image attributes are read here, before parseComponent moves the parser
                        // off this start tag; after that call the attribute lookups would refer to
                        // a different event.
                        LockScreenImage image = LockElementFactory.getImage(context);
                        //Setting scale type
                        image.setScaleType(parser.getAttributeValue(null, "scale"));
                        //Setting animation
                        image.setAnimation(parser.getAttributeValue(null, "animation"));
                        //Setting row
                        String rowStr = parser.getAttributeValue(null, "row");
                        //Setting column
                        String colStr = parser.getAttributeValue(null, "col");
                        //Setting rate
                        String rateStr = parser.getAttributeValue(null, "rate");
                        // Absent or empty attributes leave the image defaults untouched. A
                        // non-numeric value throws NumberFormatException, which the catch blocks
                        // below do not handle, so it propagates out of parseComponent(String).
                        if(rowStr!=null&&!rowStr.isEmpty())image.setRow(Integer.parseInt(rowStr));
                        if(colStr!=null&&!colStr.isEmpty())image.setCol(Integer.parseInt(colStr));
                        if(rateStr!=null&&!rateStr.isEmpty())image.setRate(Float.parseFloat(rateStr));
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockElementParameters parameters = new LockElementParameters(image, init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("PatternBar".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        // If the layout has several PatternBar or PatternModule tags, only the
                        // last of each is kept for the wiring after the loop.
                        patternBar = LockElementFactory.getPatternBar(context);
                        LockElementParameters parameters = new LockElementParameters(patternBar, init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("PatternModule".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        patternModule = LockElementFactory.getPatternModule(context);
                        patternModule.setListener(listener);
                        LockElementParameters parameters = new LockElementParameters(patternModule, init_parameters);
                        arrayParameters.add(parameters);
                    } else if ("PatternCancel".equals(tag_name)) {
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        LockScreenPatternCancel patternCancel = LockElementFactory.getPatternCancel(context);
                        patternCancel.setListener(listener);
                        LockElementParameters parameters = new LockElementParameters(patternCancel, init_parameters);
                        arrayParameters.add(parameters);
                    }else if(customObjectParser!=null){
                        //the custom parser reads the tag's attributes before its rects are parsed
                        LockScreenComponent component = customObjectParser.onObjectParser(context, tag_name, parser, null);
                        LockElementInitParameters init_parameters = parseComponent(parser);
                        // A null return drops the tag, but its portrait and landscape children
                        // have already been consumed above.
                        if(component!=null){
                            LockElementParameters parameters = new LockElementParameters(component, init_parameters);
                            arrayParameters.add(parameters);
                        }
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the loop stops. Elements collected before the error are
            // kept and still go through the pattern wiring and initElements.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Connecting the pattern module to its result bar
        if (patternBar != null && patternModule != null) {
            // This runs after the loop, so the link works whichever of the two tags comes first in
            // the XML.
            patternModule.setResultInterface(patternBar);
        }
    }

    /**
     * Attach our base arguments to the component, which is being initialized
     *
     * @param parser        - XML parser
     * @return LockElementInitParameters
     */
    private LockElementInitParameters parseComponent(XmlResourceParser parser) throws IOException, XmlPullParserException {
        // Expects the parser on the element's start tag and walks forward one event at a time.
        // Portrait and landscape start tags are handed to parseRect. The first end tag with any
        // other name is taken as the element's own end, and the method returns with the parser
        // left on it; for a self-closing tag such as <Label id="a"/>, that is the very next event.
        LockElementInitParameters init_parameters = new LockElementInitParameters();
        init_parameters.id = parser.getAttributeValue(null, "id");
        init_parameters.src = parser.getAttributeValue(null, "src");
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag_name = parser.getName();
                if (tag_name.equals("portrait")) {
                    init_parameters.portrait = parseRect(parser);
                } else if (tag_name.equals("landscape")) {
                    init_parameters.landscape = parseRect(parser);
                }
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                String tag_name = parser.getName();
                if (!tag_name.equals("portrait") && !tag_name.equals("landscape")) {
                    return init_parameters;
                }
            }
            parser.next();
        }
        // Reached only if the document ends before the element closes.
        return init_parameters;
    }

    /**
     * Parse the rect parameters of a component from layout xml file
     *
     * @param parser        - XML parser
     * @return LayoutRectParameter
     */
    private LayoutRectParameter parseRect(XmlResourceParser parser) throws IOException, XmlPullParserException {
        // Entered on a portrait or landscape start tag. Child tags named x, y, width and height
        // fill the matching fields. The first end tag with any other name, normally </portrait> or
        // </landscape>, ends the block and leaves the parser on it. A field whose child tag is
        // absent keeps its LayoutRectParameter default.
        LayoutRectParameter layoutRectParameter = new LayoutRectParameter();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag_name = parser.getName();
                if (tag_name.equals("x")) {
                    layoutRectParameter.x = parseLayoutParameter(parser);
                } else if (tag_name.equals("y")) {
                    layoutRectParameter.y = parseLayoutParameter(parser);
                } else if (tag_name.equals("width")) {
                    layoutRectParameter.width = parseLayoutParameter(parser);
                } else if (tag_name.equals("height")) {
                    layoutRectParameter.height = parseLayoutParameter(parser);
                }
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                String tag_name = parser.getName();
                if (!tag_name.equals("x") && !tag_name.equals("y") && !tag_name.equals("width") && !tag_name.equals("height")) {
                    // parseComponent meets this same end tag next and, because its name is
                    // portrait or landscape, keeps going.
                    return layoutRectParameter;
                }
            }
            parser.next();
        }
        return layoutRectParameter;
    }

    /**
     * Parse initialization parameter from layout xml file
     *
     * @param parser        - XML parser
     * @return LayoutParameter
     */
    private LayoutParameter parseLayoutParameter(XmlResourceParser parser) throws IOException, XmlPullParserException {
        // Reads only attributes of the current x, y, width or height tag and never moves the
        // parser, so parseRect next sees that tag's own end event, which it skips.
        LayoutParameter layoutParameter = new LayoutParameter();
        // value is required: a missing attribute makes Float.parseFloat throw NullPointerException
        // and a malformed one throws NumberFormatException, and loadScreen catches neither.
        layoutParameter.value = Float.parseFloat(parser.getAttributeValue(null, "value"));
        layoutParameter.relative = parser.getAttributeValue(null, "relative");
        // margin and proportional default to 0 when absent; the remaining string attributes stay
        // null.
        layoutParameter.margin = parser.getAttributeFloatValue(null, "margin", 0);
        layoutParameter.attached = parser.getAttributeValue(null, "attached");
        layoutParameter.attachTo = parser.getAttributeValue(null, "attachTo");

        layoutParameter.align = parser.getAttributeValue(null, "align");
        layoutParameter.proportional = parser.getAttributeIntValue(null, "proportional",0);
        return layoutParameter;
    }

    /**
     * Runs two passes over arrayParameters. The first pass starts a rect calculation, separately
     * for each orientation, from every element whose block is not attached, and each calculation
     * then recurses into the elements attached to it. The second pass initialises only elements
     * calculated in both orientations, so an element attached to an id that no element has is
     * logged and left out of components.
     */
    private void initElements() {
        int i;
        //----Calculating coordinates in both modes, starting from the elements that are not attached
        for (i = 0; i < arrayParameters.size(); i++) {
            LockElementInitParameters init_parameters = arrayParameters.get(i).getInitParameters();
            if (!init_parameters.portrait.isAttached()) {
                calcPortraitRect(arrayParameters.get(i), null);
            }
            if (!init_parameters.landscape.isAttached()) {
                calcLandscapeRect(arrayParameters.get(i), null);
            }
        }
        for (i = 0; i < arrayParameters.size(); i++) {
            //----Initializing the components whose coordinates were calculated

            LockElementParameters element = arrayParameters.get(i);
            // fail gathers both checks, so each missing orientation gets its own log line before
            // the element is skipped.
            boolean fail = false;
            if (!element.isPortraitCalculated()) {
                Log.e("LockScreenLayout", "base element for portrait mode of element id=" + arrayParameters.get(i).getInitParameters().id + " not found!");
                fail = true;
            }
            if (!element.isLandscapeCalculated()) {
                Log.e("LockScreenLayout", "base element for landscape mode of element id=" + arrayParameters.get(i).getInitParameters().id + " not found!");
                fail = true;
            }
            if (!fail) {
                Log.e("LockScreenLayout", "getLandscapeRect=" + element.getLandscapeRect().toString());
                // init receives src and both rects in one call. Components are added in XML order,
                // not in the order their rects were calculated.
                element.getComponent().init(element.getInitParameters().src, element.getPortraitRect(), element.getLandscapeRect());
                components.add(element.getComponent());
            }
        }
    }

    /**
     * Calculating element rect in portrait mode, then for the elements attached to it
     *
     * @param element           - component
     * @param baseElement       - base component the element is attached to
     */
    private void calcPortraitRect(LockElementParameters element, LockElementParameters baseElement) {
        // An element without a calculated base is placed against the full portrait screen, for
        // example (0, 0, 1080, 1920) for a 1080x1920 screen.
        Rect baseRect = new Rect(0, 0, screenWidth, screenHeight);
        if (baseElement != null && baseElement.isPortraitCalculated()) {
            baseRect = baseElement.getPortraitRect();
        }
        Rect rect = element.getInitParameters().portrait.getRect(screenWidth, screenHeight, baseRect);
        element.setPortraitRect(rect);
        String curId = element.getInitParameters().id;
        // Once this element's rect is set, each element attached to its id is computed against it,
        // depth first. The isPortraitCalculated check skips elements that already have a rect, so
        // none is calculated twice from here.
        for (int i = 0; i < arrayParameters.size(); i++) {
            LockElementParameters other = arrayParameters.get(i);
            String attachedBaseID = other.getInitParameters().portrait.getAttachedBaseId();
            // A null attachedBaseID means the element is not attached to anything, and a null
            // curId never matches.
            if (attachedBaseID != null && attachedBaseID.equals(curId) && !other.isPortraitCalculated()) {
                calcPortraitRect(other, element);
            }
        }
    }

    /**
     * Calculating element rect in landscape mode, then for the elements attached to it
     *
     * @param element           - component
     * @param baseElement       - base component the element is attached to
     */
    private void calcLandscapeRect(LockElementParameters element, LockElementParameters baseElement) {
        // Landscape swaps the screen dimensions: a 1080x1920 screen gives a base rect of (0, 0,
        // 1920, 1080), and getRect receives 1920 and 1080 as width and height.
        Rect baseRect = new Rect(0, 0, screenHeight, screenWidth);
        if (baseElement != null && baseElement.isLandscapeCalculated()) {
            baseRect = baseElement.getLandscapeRect();
        }
        Rect rect = element.getInitParameters().landscape.getRect(screenHeight, screenWidth, baseRect);
        element.setLandscapeRect(rect);

        String curId = element.getInitParameters().id;
        // Mirrors the portrait recursion using only landscape attachments, so an element can
        // attach to a different base in each orientation.
        for (int i = 0; i < arrayParameters.size(); i++) {
            LockElementParameters other = arrayParameters.get(i);
            String attachedBaseID = other.getInitParameters().landscape.getAttachedBaseId();
            if (attachedBaseID != null && attachedBaseID.equals(curId) && !other.isLandscapeCalculated()) {
                calcLandscapeRect(other, element);
            }
        }
    }

    /**
     * Find element with specified id
     *
     * @param id        - id of element for search
     * @return found component
     */
    private LockElementParameters getElement(String id) {
        // Linear search that returns the first element whose id matches, or null when none matches
        // or id is null.
        if (id == null) return null;
        LockElementParameters result = null;
        for (int i = 0; i < arrayParameters.size(); i++) {
            if (arrayParameters.get(i).getInitParameters().id.equals(id)) {
                result = arrayParameters.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Hook for tags outside the built-in set. It receives the tag name and the parser positioned
     * on that start tag, and returns the component to place, or null to skip the tag.
     */
    public interface CustomObjectParser{
        public LockScreenComponent onObjectParser(Context context, String tag, XmlResourceParser parser, LockElementInitParameters initParameters);
    }
    /**
     * Only tags that match none of the built-in names reach the hook, and only in parses started
     * after this call.
     */
    public void setCustomObjectParser(CustomObjectParser customObjectParser) {
        this.customObjectParser = customObjectParser;
    }

    /**
     * Package-private, so classes in this package can read and set the two background names
     * directly.
     */
    String portraitBackGround;
    String landScapeBackGround;
}
