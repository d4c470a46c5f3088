/*
 * Gives each player command a fixed int code, so that it can travel as an Intent extra and be
 * turned back into the enum by the receiver.
 */
package com.ixvevel.np.shared.framework;

/**
 * A command sent to {@link CalveBexMusicService}; its code travels as
 * {@link MusicCommands#EXTRA_PLAYER_COMMAND}. The codes are distinct.
 */
public enum PlayerCommand {

    NONE(0), PLAY(1), PAUSE(2), PLAY_PAUSE(3), RESUME(4), STOP(5), PLAY_NEXT(6), PLAY_PREVIOUS(7),
    HANDLE_ERROR(8), UPDATE_NOTIFICATION(9), REMOVE_NOTIFICATION(10);

    private final int code;

    PlayerCommand(int code) {
        this.code = code;
    }

    /**
     * Gets the command with this code, or {@link #NONE} if none matches.
     */
    public static PlayerCommand fromCode(int code) {
        // Scans all eleven values in turn; an unknown code such as 42 falls through to NONE
        // instead of throwing.
        for (PlayerCommand command : values()) {
            if (command.code == code) {
                return command;
            }
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same code as getCode.
     */
    public int getCommand() {
        return code;
    }
}
