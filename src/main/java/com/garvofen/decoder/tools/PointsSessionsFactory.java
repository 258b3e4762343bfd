/*
 * Pool of point sessions held by SessionalPointsFactory. The base SessionsFactory calls
 * getNewObjectInstance to build each session, passing its index, the number of points per session
 * and the factory the points come from. getSession returns pooled sessions typed as PointsSession,
 * and since only this class builds them the cast holds.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.optimization.FactoryObject;
import com.garvofen.decoder.common.optimization.ObjectsFactory;
import com.garvofen.decoder.common.optimization.SessionsFactory;

/**
 * <p>Sessions factory for optimized usage of {@link TPoint} </p>
 * <p>For details, see {@link SessionsFactory}</p>
 *
 *
 * @see SessionsFactory
 * @see TPoint
 */
class PointsSessionsFactory extends SessionsFactory {

    /**
     * Retrieves an instance of a pooled points session.
     *
     * @return PointsSession an instance of PointsSession
     * @see PointsSession
     */
    protected PointsSession getSession() {
        return (PointsSession)getObject();
    }

    /**
     * <p>Creates a pooled points session instance.</p>
     * <p>For details, see {@link SessionsFactory#getNewObjectInstance(int, int, ObjectsFactory)}.</p>
     *
     * @param factoryIndex  an index of session in the session pool.
     * @param objectsPerSession an amount of point objects in the session.
     * @param objectsSource the factory the session takes its point objects from.
     * @return PointsSession instance.
     * @see #getSession()
     * @see com.garvofen.decoder.common.optimization.SessionsFactory#getNewObjectInstance(int, int, ObjectsFactory)
     */
    @Override
    protected FactoryObject getNewObjectInstance(int factoryIndex, int objectsPerSession, ObjectsFactory objectsSource) {
        PointsSession result = new PointsSession();

        result.init(factoryIndex , objectsPerSession, objectsSource);

        return result;
    }
}
