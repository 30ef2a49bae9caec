package com.drarefen.epos.models;

/**
 * A command to send some seconds after another one (e.g. a refreshState after a change), on a given protocol.
 */
public class DelayCommand {
    private final Command mCommand;
    private final Protocol mProtocol;
    private final String mLabel;
    private final int mDelay;

    /** {@code delay} in seconds. */
    public DelayCommand(Command command, Protocol protocol, String label, int delay) {
        // Held as given; later changes to the command object show through getCommand. All fields
        // are fixed here.
        mCommand = command;
        mProtocol = protocol;
        mLabel = label;
        mDelay = delay;
    }

    public Command getCommand() {
        return mCommand;
    }

    public Protocol getProtocol() {
        return mProtocol;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The delay in seconds. */
    public int getDelay() {
        return mDelay;
    }
}
