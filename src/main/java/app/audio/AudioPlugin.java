/*
 * Holds a public, initially null event-channel holder for the audio plugin.
 */
package app.audio;

public final class AudioPlugin {
    public MethodChannelHolder globalEvents;
}
