/*
 * Point pool that also keeps a pool of point sessions whose points are drawn from this same
 * factory. init builds the point pool first and then the session pool pointing back at this, reset
 * clears both, and getSession and freeSession pass sessions out and back through the inner
 * factory.
 */
package com.garvofen.decoder.tools;

/**
 * <p>Sessional factory for optimized points usage.</p>
 * <p>For details, see {@link PointsFactory}</p>
 *
 *
 * @see PointsFactory
 */
public class SessionalPointsFactory extends PointsFactory {
    /** Holds session points factory for this class instance */
    protected PointsSessionsFactory sessionsFactory;

    /**
     * Initialization of the factory of a specific capacity.
     *
     * @param pointsPerFactory an amount of objects per factory.
     * @param pointsPerSession an amount of objects per session.
     * @param sessionsPerFactory an amount of sessions per factory.
     */
    public void init(int pointsPerFactory, int pointsPerSession, int sessionsPerFactory) {
        // The point pool is initialized before this factory is given to the session pool as its
        // point source.
        super.init(pointsPerFactory);
        sessionsFactory = new PointsSessionsFactory();
        sessionsFactory.init(sessionsPerFactory, pointsPerSession, this);
    }

    @Override
    public void reset() {
        // Both pools are reset together; sessionsFactory exists only after init, so reset needs
        // init to have run.
        super.reset();
        sessionsFactory.reset();
    }

    /**
     * Retrieves an instance of a pooled points session.
     *
     * <p>For details, see {@link PointsSessionsFactory#getSession()}.</p>
     *
     * @return PointsSession an instance of PointsSession
     * @see PointsSession
     * @see PointsSessionsFactory#getSession()
     */
    public PointsSession getSession() {
        return sessionsFactory.getSession();
    }

    public void freeSession(PointsSession session) {
        sessionsFactory.freeSession(session);
    }
}
