/*
 * Stand-in for the Agora RTM error passed to ResultCallback.onFailure; the app reads nothing of it.
 */
package io.agora.rtm;

public class ErrorInfo {
    ErrorInfo() {
    }
}
