/*
 * Distinguishes the two variants of the intro screen.
 */
package com.talnovik.domain.model;

public enum IntroType {
    FIRST,
    SECOND
}
