/*
 * Runs at the start of joinRaid and asks ServerEventsHandler whether this raider may join at the
 * given position. When it may not, cancelling stops vanilla from adding the raider to the wave.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Discards raiders that are denied from joining a raid.
 */
@Mixin(Raid.class)
public abstract class RaidMixin {

	@Inject(method = "joinRaid", at = @At("HEAD"), cancellable = true)
	private void onJoinRaid(
			ServerLevel level,
			int wave,
			Raider raider,
			BlockPos pos,
			boolean isInitialSpawn,
			CallbackInfo ci
	) {
		// Any exception is swallowed. If it is thrown before cancel, the raider joins normally.
		try {
			if (ServerEventsHandler.denyRaidJoin(level, raider, pos)) {
				raider.discard();
				ci.cancel();
			}
		} catch (Exception e) {
			// Never crash server due to mod logic
		}
	}
}
