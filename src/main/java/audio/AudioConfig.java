/*
 * Immutable carrier of six audio settings, each assigned once by the constructor in parameter
 * order and exposed as a public final field; audioFocus is the only boxed one, and the others are
 * primitives that always hold a value.
 */
package audio;

/** Audio settings passed from Flutter; audioFocus may be null. */
public final class AudioConfig {
    public final boolean isSpeakerphoneOn;
    public final boolean stayAwake;
    public final int contentType;
    public final int usageType;
    public final Integer audioFocus;
    public final int audioMode;

    public AudioConfig(boolean isSpeakerphoneOn, boolean stayAwake, int contentType, int usageType,
            Integer audioFocus, int audioMode) {
        this.isSpeakerphoneOn = isSpeakerphoneOn;
        this.stayAwake = stayAwake;
        this.contentType = contentType;
        this.usageType = usageType;
        this.audioFocus = audioFocus;
        this.audioMode = audioMode;
    }
}
