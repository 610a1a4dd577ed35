/*
 * Video or voice; its name is sent as the make-call signal's callType.
 */
package com.app.voipengine;

public enum CallType {
    VIDEO,
    VOICE
}
