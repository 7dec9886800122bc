package com.welretor.audioswipe.audioswipe.audio_service.events;

/**
 * Has no members. ServiceFieldSetter stores it as mediaSessionController.
 */
public class MiscEvents {

}
