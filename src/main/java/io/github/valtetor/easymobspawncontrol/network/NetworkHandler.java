/*
 * Declares an empty class that has no members or behavior.
 */
package io.github.valtetor.easymobspawncontrol.network;

public class NetworkHandler {
}
