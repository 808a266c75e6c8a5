/*
 * Plays a sequence of frames from a texture atlas on top of Sprite, swapping the sprite's texture
 * as time passes. prepareAnimation reads each atlas once per resource name, sorts its regions if a
 * comparator is given and caches them as a frame list. The constructor and startAnimation both
 * take their frames from that list. update adds up elapsed time and, once it passes rate, steps to
 * the next frame, then restarts or stops by repeatCount and calls the listener on stop. Loaded
 * atlases are kept so dispose can free their textures.
 */
package com.talbevio.graphics.components;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SpriteAnimation extends Sprite {

    /**
     * Extra passes left after the current one: a negative value loops forever, zero stops at the
     * last frame and calls the listener.
     */
    private int repeatCount;

    // скорость анимации
    private float rate;

    // время пока была проиграна анимация
    private float curTime;

    // обект для указания что анимация завершена
    private AnimationCompleteInterface listenerComplete;

    // идет ли анимация
    private boolean animation;

    HashMap<String, ArrayList<TextureRegion>> animations = new HashMap<String, ArrayList<TextureRegion>>();

    ArrayList<TextureRegion> currentAnimation;

    /**
     * Can be -1 for one interval after the last frame, so the next step of update lands on frame
     * 0.
     */
    private int currentIndex;

    // the atlases its animations come from, released by dispose
    ArrayList<TextureAtlas> atlases = new ArrayList<TextureAtlas>();

    public SpriteAnimation(String animationRes, float x, float y, Comparator<AtlasRegion> comparator) {
        super(null, x, y);
        // The first frame becomes the initial image, so an atlas with no regions makes get(0)
        // throw an IndexOutOfBoundsException here.
        currentAnimation = prepareAnimation(animationRes, comparator);
        init(currentAnimation.get(0), x, y, -1, -1, 0);
    }

    public void startAnimation(String animationRes, Comparator<AtlasRegion> comparator, AnimationCompleteInterface listenerComplete, int repeatCount)
    {
        this.repeatCount = repeatCount;
        this.listenerComplete = listenerComplete;
        currentAnimation = prepareAnimation(animationRes, comparator);
        animation = true;
        curTime = 0;
        currentIndex = 0;

        // With an empty list update never advances or completes, since no index equals size-1,
        // which is -1.
        if (currentAnimation.size() > 0) {
            setTexture(currentAnimation.get(currentIndex));
        }

        animation = true;
    }

    public void update(float dt) {
        super.update(dt);
        if (animation && currentAnimation != null) {
            curTime += dt;
            // время пришло для следущего фрэйма ...
            if (curTime > rate) {
                // Time beyond rate is dropped, not carried over, and with the default rate of 0
                // any positive dt steps one frame per call.
                curTime = 0;
                if (currentIndex < currentAnimation.size()-1) {
                    // несем указатель на следущий фрэйм анимации
                    currentIndex++;
                    setTexture(currentAnimation.get(currentIndex));
                }

                // Example with 3 frames and repeatCount 1: ticks show frames 1 and 2, the count
                // drops to 0 and the index becomes -1; the next ticks show 0, 1 and 2, and
                // reaching 2 with a zero count stops and calls onComplete, so the frames play
                // twice.
                if (currentIndex == currentAnimation.size()-1) {
                    if (repeatCount != 0) {
                        if (repeatCount > 0) {
                            repeatCount--;
                        }
                        // the next tick shows the first frame again
                        currentIndex = -1;
                    } else {
                        animation = false;
                        if (listenerComplete != null) {
                            listenerComplete.onComplete();
                        }
                    }
                }
            }
        }
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public AnimationCompleteInterface getListenerComplete() {
        return listenerComplete;
    }

    public void setListenerComplete(AnimationCompleteInterface listenerComplete) {
        this.listenerComplete = listenerComplete;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * A cached name returns its stored list unchanged, so a different comparator has no effect
     * after the first load, and edits to the returned list affect later plays of that name.
     */
    public ArrayList<TextureRegion> prepareAnimation(String animationRes, Comparator<AtlasRegion> comparator) {

        ArrayList<TextureRegion> textureRegions;
        if (animations.get(animationRes) != null) {
            textureRegions = animations.get(animationRes);
        } else {

            FileHandle handle = ResolutionFileResolver.getInstance().resolve(animationRes);
            TextureAtlas playerAtlas = new TextureAtlas(handle);
            // Kept before the regions are copied so dispose can release this atlas's textures.
            atlases.add(playerAtlas);
            if (comparator != null) {
                playerAtlas.getRegions().sort(comparator);
            }

            textureRegions = new ArrayList<TextureRegion>(playerAtlas.getRegions().size);

            Iterator<AtlasRegion> iterator = playerAtlas.getRegions().iterator();
            while (iterator.hasNext()) {
                AtlasRegion atlasRegion = iterator.next();
                TextureRegion textureRegion = new TextureRegion(atlasRegion);
                textureRegions.add(textureRegion);
            }

            animations.put(animationRes, textureRegions);
        }

        return textureRegions;
    }

    /**
     * The cached frames use these atlases' textures, so they should not be drawn after this call.
     */
    public void dispose() {
        for (TextureAtlas atlas : atlases) {
            atlas.dispose();
        }
    }

    // обрботчик события на случай когда анимация завершилась
    public interface AnimationCompleteInterface
    {
        void onComplete();
    }
}
