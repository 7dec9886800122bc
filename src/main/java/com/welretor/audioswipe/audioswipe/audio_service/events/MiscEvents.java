package com.welretor.audioswipe.audioswipe.audio_service.events;

/**
 * Has no members. ServiceFieldSetter stores it as miscEvents.
 */
public class MiscEvents {

}
