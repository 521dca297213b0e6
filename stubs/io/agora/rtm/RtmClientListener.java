/*
 * Stand-in for the Agora RTM client listener: the stand-in client sends no client events.
 */
package io.agora.rtm;

public interface RtmClientListener {
}
