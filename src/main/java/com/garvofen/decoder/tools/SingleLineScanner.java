/*
 * Base for scanners that walk the pixels between two points of a prepared image. setUp turns the
 * endpoints into row-major indexes into pictureMap plus per-step offsets and absolute distances,
 * and resets shift, leaving subclasses to move imagePosition toward imageEndPosition.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ImageScanner;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.compatibility.AdvMath;

public abstract class SingleLineScanner extends ImageScanner {

    protected int imagePosition;

    protected int imageEndPosition;

    protected int offsetX;

    protected int offsetY;

    protected int dx;

    protected int dy;

    protected int shift;

    @Override
    public void prepare(CodeSnapshot image) {
        super.prepare(image);
    }

    @Override
    public void setInversedColorMode(boolean inversed) {
        super.setInversedColorMode(inversed);
    }

    protected void setUp(Point startPoint, Point endPoint) {
        setUp(startPoint.Coordinate_X, startPoint.Coordinate_Y, endPoint.Coordinate_X, endPoint.Coordinate_Y);
    }

    protected void setUp(int startPointX, int startPointY, int endPointX, int endPointY) {
        // setUp reads width, so the image must be prepared first; otherwise it throws
        // IllegalStateException.
        if (!isPrepared()) {
            throw new IllegalStateException(
                "This instance of single line scanner is not prepared for scanning."
            );
        }

        shift = 0;

        // offsetX takes the sign of the x distance and offsetY the sign of the y distance scaled
        // by width, one row per unit. With width 100, start (10, 5) and end (4, 8), dx becomes 6,
        // dy 3, imagePosition 510 and imageEndPosition 804.
        dx = endPointX - startPointX;
        dy = endPointY - startPointY;
        offsetX = AdvMath.sign(dx);
        offsetY = AdvMath.sign(dy) * width;

        dx = Math.abs(dx);
        dy = Math.abs(dy);

        imagePosition = startPointY * width + startPointX;
        imageEndPosition = endPointY * width + endPointX;
    }


    /**
     * <p>Disposes an instance.</p>
     * <p>For details, see {@link ImageScanner#dispose()}.</p>
     */
    @Override
    public void dispose() {
        // Only the pixel map reference is released; the walk state is left as it is.
        pictureMap = null;
    }

    /**
     * <p>Gets the actual position of pointer in image.</p>
     *
     * @return int actual pointer position
     */
    public int getImagePosition() {
        return imagePosition;
    }
}
