package com.syrenix.html2;

/**
 * An action queued in the HTML stream. It is written as an unknown tag named by its key, and the
 * parser callback looks it up again by that tag name. type selects the action and args carries
 * its operands.
 */
final class Command {
    private static int counter = 0;

    final int type;
    final Object[] args;
    private final String key;

    Command(int type, Object[] args) {
        this.type = type;
        this.args = args;
        // Lower case letters and digits only, so the parser reports the tag name unchanged.
        this.key = "cmd" + nextId();
    }

    private static synchronized int nextId() {
        return ++counter;
    }

    String getKey() {
        return key;
    }

    public String toString() {
        return "<" + key + ">";
    }
}
