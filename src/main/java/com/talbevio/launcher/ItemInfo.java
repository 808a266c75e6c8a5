package com.talbevio.launcher;

/**
 * Where an item sits: its container (-100 the workspace, -101 the hotseat), screen and cells.
 */
public class ItemInfo {
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    public long container = CONTAINER_DESKTOP;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
}
