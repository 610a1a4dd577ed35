// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
package com.opentok.android;

public class OpentokError {
    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
