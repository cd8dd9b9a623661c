package app.event.handler;

import n40.c_2;

public interface ResultHandler {
    /**
     * Returns a plain Object, so callers must cast the result themselves.
     */
    Object handle(c_2 continuation);
}
