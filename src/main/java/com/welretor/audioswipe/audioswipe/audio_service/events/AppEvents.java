package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;

import g.a.i.a;
import g.a.i.b_2;

/**
 * Log messages name each getter without its 2 suffix.
 */
public class AppEvents {

    private b_2<Boolean> exitSubject;
    private a<Boolean> keepAliveSubject;

    public AppEvents() {
        exitSubject = b_2.l();
        keepAliveSubject = a.l();
    }

    public g.a.a<Boolean> getExitObservable2() {
        return exitSubject.g((e) -> AppLogger.logError("AppEvents", "getExitObservable(): " + e));
    }

    public g.a.a<Boolean> getKeepAliveObservable2() {
        return keepAliveSubject.g((e) -> AppLogger.logError("AppEvents", "getKeepAliveObservable(): " + e));
    }

    /**
     * Unlike the other publish methods, this one does not catch, so an exception reaches the
     * caller.
     */
    public void publishExit() {
        exitSubject.f(true);
    }

    public void requestKeepServiceAlive(boolean keepAlive) {
        try {
            keepAliveSubject.f(keepAlive);
        } catch (Exception e) {
            AppLogger.logError("AppEvents", "requestKeepServiceAlive: " + e);
        }
    }
}
