/*
 * Narrows the generic object pool to TPoint. getNewObjectInstance supplies a TPoint tagged with
 * its pool index whenever the base factory needs a new object, and getPoint and freePoint wrap the
 * base getObject and freeObject with the TPoint type. Every pooled object is built by
 * getNewObjectInstance, so the cast in getPoint holds for them.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.optimization.FactoryObject;
import com.garvofen.decoder.common.optimization.ObjectsFactory;

/**
 * <p>Factory for optimized points usage.</p>
 *
 */
public class PointsFactory extends ObjectsFactory {

    /**
     * <p>Retrieves the point object from a point pool of a specified capacity.</p>
     * <p>For details, see {@link com.garvofen.decoder.common.optimization.ObjectsFactory#getObject()}.</p>
     *
     * @return {@link com.garvofen.decoder.tools.TPoint} pooled object
     * @see com.garvofen.decoder.tools.TPoint
     */
    public TPoint getPoint() {
        return (TPoint)getObject();
    }

    /**
     * <p>Frees a point object and returns it to the object pool.</p>
     * <p>For details, see {@link com.garvofen.decoder.common.optimization.ObjectsFactory#freeObject(FactoryObject)}.</p>
     *
     * @param free object of {@link com.garvofen.decoder.tools.TPoint}
     * @see com.garvofen.decoder.tools.TPoint
     * @see com.garvofen.decoder.common.optimization.ObjectsFactory#freeObject(FactoryObject)
     */
    public void freePoint(TPoint free) {
        freeObject(free);
    }

    /**
     * <p>Creates the instance of a specific point object.</p>
     *
     * @param factoryIndex an index of object in pool
     * @return {@link com.garvofen.decoder.tools.TPoint} instance
     * @see com.garvofen.decoder.tools.TPoint
     */
    @Override
    protected FactoryObject getNewObjectInstance(int factoryIndex) {
        return new TPoint(factoryIndex);
    }
}
