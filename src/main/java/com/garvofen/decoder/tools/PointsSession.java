/*
 * Session over the point pool that hands out its objects typed as TPoint.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.optimization.ObjectsFactory;
import com.garvofen.decoder.common.optimization.Session;

/**
 * <p>This class is used internally by {@link PointsSessionsFactory}.
 * <p>For details, see {@link Session}.</p>
 *
 *
 * @see Session
 * @see PointsSessionsFactory
 */
public class PointsSession extends Session {

    /**
     * Overriding here, in the tools package, lets PointsSessionsFactory in the same package call
     * this protected init, which it could not reach on Session directly; the body only delegates.
     */
    @Override
    protected void init(int capacity, int factoryIndex, ObjectsFactory objectSource) {
        super.init(capacity, factoryIndex, objectSource);
    }

    /**
     * <p>Allocates an instance of {@link com.garvofen.decoder.tools.TPoint}.</p>
     * <p>For details, see {@link Session#getObject()}.</p>
     *
     * @return TPoint an instance of TPoint
     * @see com.garvofen.decoder.tools.TPoint
     * @see Session#getObject()
     */
    public TPoint getPoint() {
        return (TPoint)getObject();
    }
}
