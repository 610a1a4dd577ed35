package com.app.voipengine;

/**
 * Declares no members.
 */
public final class VoIPSession$$ExternalSyntheticBackport0 {
}
