/*
 * Static setters that assign the player and four event hubs into fields of a given AudioService,
 * one field per method, with no checks or side effects. A null instance makes the assignment throw
 * NullPointerException, and calling a setter again replaces the value stored before.
 */
package com.welretor.audioswipe.audioswipe.audio_service;

import com.welretor.audioswipe.audioswipe.audio_player.AudioController;
import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;

/**
 * Writes AudioService fields directly and stores null as given.
 */
public final class ServiceFieldSetter {

    public static void setAppEvents(AudioService instance, AppEvents events) {
        instance.appEvents = events;
    }

    public static void setPlayer(AudioService instance, AudioController controller) {
        instance.mPlayer = controller;
    }

    public static void setAudioEvents(AudioService instance, AudioEvents audioEvents) {
        instance.audioEvents = audioEvents;
    }

    public static void setEqualiserEvents(AudioService instance, EqualiserEvents equaliserEvents) {
        instance.equaliserEvents = equaliserEvents;
    }

    public static void setMiscEvents(AudioService instance, MiscEvents miscEvents) {
        instance.miscEvents = miscEvents;
    }
}
