package com.syrenix.rtf;

/**
 * Element writer for detached (buffered) output. It writes like ShapeRun, but is kept in the
 * format's pool of deferred writers.
 */
final class PictureRun extends ShapeRun {
    PictureRun(RtfText settings) {
        super(settings);
        // Every instance starts in deferred mode.
        deferred = true;
    }
}
