/*
 * Checked exception that declares no fields or constructors of its own.
 */
package com.alrelin.veepnnew.vpncore.wireguard.crypto;

public final class KeyFormatException extends Exception {
}
