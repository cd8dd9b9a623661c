package com.alrelin.veepnnew.vpncore.ovpn.util.io.pem;

import java.io.IOException;

public class PemGenerationException extends IOException {
    /**
     * This field is never assigned in this class.
     */
    private Throwable cause;

    /**
     * Returns the cause held by IOException.
     */
    @Override
    public Throwable getCause() {
        return super.getCause();
    }
}
