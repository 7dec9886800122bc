/*
 * Holds two app-wide signals: an exit notice delivered only to current subscribers, and a
 * keep-alive flag whose latest value is replayed at once to anyone who subscribes later.
 */
package com.welretor.audioswipe.audioswipe.audio_service.events;

import com.welretor.audioswipe.audioswipe.AppLogger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Log messages name each getter.
 */
public class AppEvents {

    private PublishSubject<Boolean> exitSubject;
    private BehaviorSubject<Boolean> keepAliveSubject;

    public AppEvents() {
        exitSubject = PublishSubject.create();
        // Until the first requestKeepServiceAlive call, keep-alive subscribers receive nothing.
        keepAliveSubject = BehaviorSubject.create();
    }

    public Observable<Boolean> getExitObservable() {
        return exitSubject.doOnError((e) -> AppLogger.logError("AppEvents", "getExitObservable(): " + e));
    }

    public Observable<Boolean> getKeepAliveObservable() {
        return keepAliveSubject.doOnError((e) -> AppLogger.logError("AppEvents", "getKeepAliveObservable(): " + e));
    }

    /**
     * Unlike requestKeepServiceAlive, nothing here catches an exception thrown from onNext.
     */
    public void publishExit() {
        exitSubject.onNext(true);
    }

    public void requestKeepServiceAlive(boolean keepAlive) {
        try {
            keepAliveSubject.onNext(keepAlive);
        } catch (Exception e) {
            AppLogger.logError("AppEvents", "requestKeepServiceAlive: " + e);
        }
    }
}
