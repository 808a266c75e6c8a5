/*
 * Integer ids for five IFD kinds, numbered consecutively from 0; TYPE_IFD_COUNT equals how many
 * there are.
 */
package com.talbevio.gallery3d.exif;

public interface IfdId {
    public static final int TYPE_IFD_0 = 0;
    public static final int TYPE_IFD_1 = 1;
    public static final int TYPE_IFD_EXIF = 2;
    public static final int TYPE_IFD_INTEROPERABILITY = 3;
    public static final int TYPE_IFD_GPS = 4;

    // The number of the defined IFD.
    public static final int TYPE_IFD_COUNT = 5;
}
