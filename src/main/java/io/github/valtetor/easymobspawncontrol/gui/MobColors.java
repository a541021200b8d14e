/*
 * Maps a spawn percentage to an ARGB color code, by fixed bands below and above 100.
 */
package io.github.valtetor.easymobspawncontrol.gui;

public final class MobColors {
	private MobColors() {
	}

	public static int getColorFromPercent(int selectedPercent) {
		int color = -1;
		// Values from 101 to 5000 give 0xFFFFFF55, values up to 10000 give 0xFFFF5555, and higher
		// values give 0xFF950606.
		if (selectedPercent > 100) {
			color = selectedPercent <= 5000 ? 0xFFFFFF55 : selectedPercent <= 10000 ? 0xFFFF5555 : 0xFF950606;
		}

		// Values below 50 give 0xFF007FFF and values from 50 to 99 give 0xFF87CEEB, while exactly
		// 100 keeps -1.
		if (selectedPercent < 50) {
			color = 0xFF007FFF;
		} else if (selectedPercent < 100) {
			color = 0xFF87CEEB;
		}

		return color;
	}
}
