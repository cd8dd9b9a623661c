package com.wireguard.android.util;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for the WireGuard library's root shell: there is no Android device with root here, so
 * it never starts and the app takes the userspace backend, as on a device without root. (The
 * served class would run the host's su.)
 */
public class RootShell {
    public RootShell(Context context) {
    }

    public int run(Collection<String> output, String command) throws RootShellException {
        throw new RootShellException(RootShellException.Reason.NO_ROOT_ACCESS);
    }

    public void start() throws RootShellException {
        throw new RootShellException(RootShellException.Reason.NO_ROOT_ACCESS);
    }

    public void stop() {
    }

    public static class RootShellException extends Exception {
        public enum Reason { NO_ROOT_ACCESS, SHELL_MARKER_COUNT_ERROR, SHELL_EXIT_STATUS_READ_ERROR, SHELL_START_ERROR, CREATE_BIN_DIR_ERROR, CREATE_TEMP_DIR_ERROR }

        private final Reason reason;
        private final Object[] format;

        public RootShellException(Reason reason, Object... format) {
            super(reason.name());
            this.reason = reason;
            this.format = format;
        }

        public Object[] getFormat() {
            return format;
        }

        public Reason getReason() {
            return reason;
        }

        public boolean isIORelated() {
            return false;
        }
    }
}
