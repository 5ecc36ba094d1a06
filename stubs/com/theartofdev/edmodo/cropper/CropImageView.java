// Working replacement for the image cropper library (not served): the options its callers set.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library's CropImageView, a FrameLayout view, this holds only enums, and Guidelines
 * lacks OFF and ON_TOUCH.
 */
public class CropImageView {

    /** Shapes only a cropping screen, which this replacement doesn't show. */
    public enum Guidelines { ON }

    /**
     * How the crop is sized to the requested size: INSIDE only shrinks it to fit, keeping its
     * shape; FIT shrinks or grows it to fit, keeping its shape; EXACT stretches it to the size.
     */
    public enum RequestSizeOptions { RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }
}
