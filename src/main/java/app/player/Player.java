/*
 * Holds a public, initially null channel holder for player events.
 */
package app.player;

import app.audio.MethodChannelHolder;

public final class Player {
    public MethodChannelHolder events;
}
