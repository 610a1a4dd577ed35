// Stand-in for the OpenTok (Vonage Video) Android SDK, which no registry here serves: no media.
// A session's connection while it is connected.
package com.opentok.android;

public class Connection {
}
