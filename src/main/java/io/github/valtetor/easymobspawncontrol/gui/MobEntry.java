/*
 * Holds a mob's display name and its id string in final fields.
 */
package io.github.valtetor.easymobspawncontrol.gui;

public class MobEntry {
	public final String displayName;
	public final String id;

	public MobEntry(String name, String id) {
		this.displayName = name;
		this.id = id;
	}
}
