/*
 * Two-value switch read by OWALogger, whose mode starts as OFF.
 */
package de.peltezo.owa.lib;

/**
 * Whether OWALogger writes debug and info messages.
 */
public enum DebugMode {
    ON, OFF
}
