/*
 * Holds one snapshot of the call audio: the two flags plus a route text that the constructor
 * builds from them once. Equality and the hash use only the two flags, so the status text never
 * affects a comparison.
 */
package com.dravelin.app.api;

/**
 * The audio state of the calls: microphone mute, speaker, and the route as text.
 */
public class MediaState {
    public boolean isMicrophoneMute;
    public boolean isSpeakerphoneOn;
    public String status;

    public MediaState(boolean isMicrophoneMute, boolean isSpeakerphoneOn) {
        this.isMicrophoneMute = isMicrophoneMute;
        this.isSpeakerphoneOn = isSpeakerphoneOn;
        // Example: speaker on and muted gives "speaker, muted", and both flags off gives
        // "earpiece"; setting the public flags later does not rebuild this text.
        this.status = (isSpeakerphoneOn ? "speaker" : "earpiece") + (isMicrophoneMute ? ", muted" : "");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaState)) {
            return false;
        }
        MediaState other = (MediaState) o;
        return isMicrophoneMute == other.isMicrophoneMute && isSpeakerphoneOn == other.isSpeakerphoneOn;
    }

    @Override
    public int hashCode() {
        return (isMicrophoneMute ? 1 : 0) + (isSpeakerphoneOn ? 2 : 0);
    }
}
