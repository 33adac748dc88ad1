/*
 * Rejects image dimensions whose width, height, pixel count or byte size exceed configurable
 * limits, throwing IllegalArgumentException with a message that names the system property raising
 * that limit. The on/off switch and all limits are read once in the static initializer and are
 * fixed afterwards. The reads run inside privileged actions so they also succeed under a security
 * manager. checkWidthAndHeight does nothing unless the switch property is exactly the string true.
 */
package com.sap.jvm.impl.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class is a helper class that can provide security by checking the size of image before
 * running out of memory. The checks are only performed if the addExtraChecksInSampleModel system
 * property is set to true.
 */
public class ImageDimensionsChecker
{
    /**
     * Only the exact, case-sensitive value true turns the checks on. An absent property or any
     * other value leaves them off.
     */
    private final static boolean addExtraChecks;
    private final static long maxWidth;
    private final static long maxHeight;
    private final static long maxNrOfPixels;
    private final static long maxSize;

    private final static String DISABLE_TEXT =
        "You can disable all extra checks by setting the system property '" +
        "com.sap.jvm.addExtraChecksInSampleModel" + "' to false.";

    static
    {
        final Boolean addExtraChecksBoolean = (Boolean) AccessController
                .doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        return "true".equals(System.getProperty(
                                "com.sap.jvm.addExtraChecksInSampleModel"));
                    }
                });

        final Long maxWidthLong = (Long) AccessController
                .doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        // Long.getLong falls back to the default when the property is absent or
                        // cannot be parsed as a long, so a malformed width limit quietly becomes
                        // 10000000.
                        return Long.getLong("com.sap.jvm.maxSampleModelWidth",
                                10000000L);
                    }
                });

        final Long maxHeightLong = (Long) AccessController
                .doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        return Long.getLong("com.sap.jvm.maxSampleModelHeight",
                                10000000L);
                    }
                });

        final Long maxNrOfPixelsLong = (Long) AccessController
                .doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        return Long.getLong("com.sap.jvm.maxSampleModelPixels",
                                2000000000L);
                    }
                });

        final Long maxSizeLong = (Long) AccessController
                .doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        return Long.getLong("com.sap.jvm.maxSampleModelSize",
                                2000000000L);
                    }
                });

        addExtraChecks = addExtraChecksBoolean.booleanValue();
        maxWidth = maxWidthLong.longValue();
        maxHeight = maxHeightLong.longValue();
        maxNrOfPixels = maxNrOfPixelsLong.longValue();
        maxSize = maxSizeLong.longValue();
    }


    /**
     * Checks the given width and height of an image. If the size of the image
     * is too big it throws an IllegalArgumentException.
     *
     * @param pixelSize is the number of bits per pixel
     * @param width is the width of the image
     * @param height is the height of the image
     */
    public static void checkWidthAndHeight(int pixelSize, int width, int height)
    {
        if (addExtraChecks)
        {
            // Width and height use strict greater-than, so a value equal to its limit passes. The
            // pixel-count and byte-size checks below use greater-or-equal, so there a value equal
            // to the limit already fails.
            if (width > maxWidth)
            {
                throw new IllegalArgumentException("Width " + width +
                        " is larger than maximum width " + maxWidth + "." +
                        " You can change the max width via the system property " +
                        "'" + "com.sap.jvm.maxSampleModelWidth" + "'. " +
                        DISABLE_TEXT);
            }

            if (height > maxHeight)
            {
                throw new IllegalArgumentException("Height " + height +
                        " is larger than maximum height" + maxHeight + "." +
                        " You can change the max height via the system property " +
                        "'" + "com.sap.jvm.maxSampleModelHeight" + "'. " +
                        DISABLE_TEXT);
            }

            // The cast to long before multiplying avoids int overflow. For example, 50000 by 50000
            // is 2500000000, which would wrap negative as an int; here it reaches the default
            // pixel limit of 2000000000 and throws.
            long s = (long)width * height;

            if (s >= maxNrOfPixels)
            {
                throw new IllegalArgumentException("Width " + width + " times Height " + height +
                    "results in " + s + " pixels which is larger than the maximum allowed number of pixels " +
                    maxNrOfPixels + "." + " You can change the maximum allowed numver of pixels via the system " +
                    "property '" + "com.sap.jvm.maxSampleModelPixels" + "'. " +
                    DISABLE_TEXT);
            }

            // Converts pixels to bytes from the bits per pixel, multiplying before dividing so
            // sub-byte pixel sizes stay exact until the final integer division. For example, 40000
            // by 40000 gives 1600000000 pixels, which is under the default pixel limit. At 32 bits
            // per pixel that is 6400000000 bytes, which is at least the default size limit of
            // 2000000000, so it throws.
            s = s * pixelSize / 8;

            if (s >= maxSize)
            {
                throw new IllegalArgumentException("Width " + width + " times Height " + height +
                    " leads to an image of size " + s + " which is larger than the maximum size " +
                    maxSize + "." + " You can change the maximum size via the system property " +
                    "'" + "com.sap.jvm.maxSampleModelSize" + "'. " +
                    DISABLE_TEXT);
           }
        }
    }
}
