/*
 * Declares no members, and its private constructor prevents any instances.
 */
package io.github.valtetor.easymobspawncontrol;

public class ModBiomeModifiers {
    private ModBiomeModifiers() {}
}
