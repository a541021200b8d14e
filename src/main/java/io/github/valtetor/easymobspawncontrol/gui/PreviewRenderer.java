/*
 * Builds a living entity from a registry id string and draws it in a 100x100 box centred on the
 * screen, either turning toward the mouse or held at yaw and pitch set by dragging. The pixel size
 * and the visibility switch are static, so every instance shares them and they are written back to
 * ClientConfig; the entity and the failure flags belong to each instance and decide which message
 * render shows instead of a model. Call updatePreviewEntity whenever the selection changes, before
 * render, and call initScaling before savePreviewScale so the saved ratio is taken against the
 * right base size.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.ClientConfig;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PreviewRenderer {

    /**
     * previewScaling is the live size passed to the renderer, and defaultPreviewScaling is its
     * GUI-scale base; their ratio is the multiplier that is shown and saved.
     */
    private static int previewScaling = 30;
    private static float defaultPreviewScaling = 30f;

    /**
     * A GUI scale above 3.5 gives a base of 15, a scale from 2.9 to 3.5 gives 24, and anything
     * lower gives 30; the saved multiplier is then applied and truncated, so scale 3 with a
     * multiplier of 1.5 gives 24 * 1.5 = 36.
     */
    public void initScaling() {
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        if (guiScale > 3.5) {
            previewScaling = 15;
            defaultPreviewScaling = 15f;
        } else if (guiScale >= 2.9) {
            previewScaling = 24;
            defaultPreviewScaling = 24f;
        } else {
            previewScaling = 30;
            defaultPreviewScaling = 30f;
        }
        previewScaling = (int) (previewScaling * ClientConfig.mobPreviewScale);
    }

    /**
     * Read once, when the class loads; after that only togglePreviewVisible changes it, and that
     * method writes it back to the config.
     */
    private static boolean isPreviewVisible = !ClientConfig.hideMobPreview;

    private LivingEntity previewEntity = null;
    private boolean previewNotAvailable = false;
    private boolean previewMobMissing = false;
    private boolean failedToRenderPreview = false;
    private float previewYaw = 0f;
    private float previewPitch = 0f;

    /**
     * Clears the old entity, the failure flags and the drag angles before each attempt, so nothing
     * from the previous mob carries over. A world-less client sets previewNotAvailable, and an id
     * with no registered type sets previewMobMissing. A failed creation or a non-living entity
     * leaves previewEntity null with both flags clear, and render then shows the generic failure
     * text.
     */
    public void updatePreviewEntity(String selectedMob) {
        this.previewEntity = null;
        this.failedToRenderPreview = false;
        this.previewMobMissing = false;
        this.previewYaw = 0f;
        this.previewPitch = 0f;

        // previewNotAvailable is not cleared on this path, so it keeps whatever an earlier call
        // left.
        if (selectedMob == null) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            previewNotAvailable = true;
            return;
        }

        Identifier rl = Identifier.tryParse(selectedMob);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(rl).orElse(null);

        if (type == null) {
            previewMobMissing = true;
            previewNotAvailable = false;
            return;
        }

        try {
            Entity entity = type.create(mc.level, EntitySpawnReason.COMMAND);
            // Returning here skips the reset of previewNotAvailable at the end of the method.
            if (!(entity instanceof LivingEntity living)) {
                return;
            }

            if (living instanceof Mob mob) {
                mob.setNoAi(true);
            }

            this.previewEntity = living;

            try {
                // Sets Entity's private id field to -1 by reflection. If the lookup or the write
                // throws, the entity keeps the id it was given when created.
                Field idField = Entity.class.getDeclaredField("id");
                idField.setAccessible(true);
                idField.setInt(this.previewEntity, -1);
            } catch (Exception e) {
                // Keep the default id if it cannot be set
            }
        } catch (Exception e) {
            this.previewEntity = null;
        }
        previewNotAvailable = false;
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int width, int height, String selectedMob, boolean followsMouse) {
        if (selectedMob == null) return;

        if (!isPreviewVisible) {
            return;
        }

        if (previewEntity != null) {
            int centerX = width / 2;
            int centerY = height / 2;

            // Once a render throws, this flag stays set until updatePreviewEntity or reset runs,
            // so the stack trace is printed once and not on every frame.
            if (!failedToRenderPreview) {
                try {
                    if (followsMouse) {
                        InventoryScreen.extractEntityInInventoryFollowsMouse(
                                graphics, centerX - 50, centerY - 50, centerX + 50, centerY + 50,
                                previewScaling, 0.0F, mouseX, mouseY, previewEntity
                        );
                    } else {
                        renderEntityInInventoryFollowsAngle(
                                graphics, centerX - 50, centerY - 50, centerX + 50, centerY + 50,
                                previewScaling, 0.0F, previewYaw, previewPitch, previewEntity
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failedToRenderPreview = true;
                }

                // Prints the live multiplier, for example 36 / 24 as "1.5x".
                graphics.centeredText(Minecraft.getInstance().font, Component.literal(String.format("%.1f", (previewScaling / defaultPreviewScaling)) + "x"), (width / 2) + 28, height - 53, 0xFFFFFFFF);
            } else {
                graphics.centeredText(Minecraft.getInstance().font, Component.translatable("gui.easy_mob_spawn_control.preview_render_failed"), (width / 2), height - 35, 0xFFFFFFFF);
            }
        } else {
            // When no entity exists, a missing mob takes precedence over an unavailable preview,
            // and both take precedence over the generic failure.
            if (previewMobMissing) {
                graphics.centeredText(Minecraft.getInstance().font, Component.translatable("gui.easy_mob_spawn_control.preview_mob_missing"), (width / 2), height - 35, 0xFFFFFFFF);
            } else if (previewNotAvailable) {
                graphics.centeredText(Minecraft.getInstance().font, Component.translatable("gui.easy_mob_spawn_control.preview_unavailable"), (width / 2), height - 35, 0xFFFFFFFF);
            } else {
                graphics.centeredText(Minecraft.getInstance().font, Component.translatable("gui.easy_mob_spawn_control.preview_failed"), (width / 2), height - 35, 0xFFFFFFFF);
            }
        }
    }

    public boolean handleMouseScroll(double x, double y, double d, int width, int height) {
        // Only the middle third of the width counts, and only more than 35 px from both the top
        // and the bottom; with a width of 300 that is 100 < x < 200. The size moves one step per
        // scroll event, stays within 1 to 100, and returning true marks the event as handled.
        if (x > width / 3.0 && x < width * 2 / 3.0 && y < height - 35 && y > 35) {
            if (d > 0) {
                previewScaling++;
            } else if (d < 0) {
                previewScaling--;
            }
            previewScaling = Math.max(1, Math.min(previewScaling, 100));
            return true;
        }
        return false;
    }

    public void dragPreview(double deltaX, double deltaY) {
        // Each dragged pixel turns the model by 0.06 units, so a 10 px drag to the right lowers
        // the yaw by 0.6. The pitch is clamped to ±1.4.
        previewYaw -= (float) deltaX * 0.06f;
        previewPitch -= (float) deltaY * 0.06f;
        previewPitch = Math.max(-1.4f, Math.min(1.4f, previewPitch));
    }

    /**
     * Spinning by π around Z turns the model upright for GUI drawing, and the pitch is then
     * applied as a tilt of pitch * 20 degrees, which is 28° at the 1.4 limit. The yaw is
     * multiplied by 20 in the same way for the body and the head.
     */
    private void renderEntityInInventoryFollowsAngle(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int size, float offsetY, float yaw, float pitch, LivingEntity entity) {
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf setupRotation = new Quaternionf().rotateX(pitch * 20.0F * ((float) Math.PI / 180F));
        rotation.mul(setupRotation);

        EntityRenderState renderState = extractRenderState(entity);
        if (renderState instanceof LivingEntityRenderState livingRenderState) {
            livingRenderState.bodyRot = 180.0f + yaw * 20.0f;
            livingRenderState.yRot = yaw * 20.0f;

            if (livingRenderState.pose != Pose.FALL_FLYING) {
                livingRenderState.xRot = -pitch * 20.0f;
            } else {
                livingRenderState.xRot = 0.0f;
            }

            // Dividing by scale restores the unscaled bounding box, and scale 1 draws the mob at
            // its base size; a mob at scale 0.5 with a box height of 0.9 is laid out as 1.8 high.
            livingRenderState.boundingBoxWidth /= livingRenderState.scale;
            livingRenderState.boundingBoxHeight /= livingRenderState.scale;
            livingRenderState.scale = 1.0f;
        }

        // Lifting the model by half its box height centres it vertically in the frame.
        Vector3f translation = new Vector3f(0.0f, renderState.boundingBoxHeight / 2.0f + offsetY, 0.0f);
        graphics.entity(renderState, (float) size, translation, rotation, setupRotation, x0, y0, x1, y1);
    }

    /**
     * Builds the render state with a partial tick of 1.0, then empties the shadow pieces and
     * resets the outline colour before the state is drawn in the GUI.
     */
    private static EntityRenderState extractRenderState(final LivingEntity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(entity);
        EntityRenderState renderState = renderer.createRenderState(entity, 1.0f);
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;
        return renderState;
    }

    public void savePreviewScale() {
        // Saves the size as a ratio, not in pixels, so initScaling can apply it to any GUI scale;
        // 36 / 24 is saved as 1.5.
        ClientConfig.mobPreviewScale = (double)previewScaling / defaultPreviewScaling;
        ClientConfig.save();
    }

    public boolean isPreviewVisible() {
        return isPreviewVisible;
    }

    public void togglePreviewVisible() {
        isPreviewVisible = !isPreviewVisible;
        // The config keeps the inverse of this flag.
        ClientConfig.hideMobPreview = !isPreviewVisible;
        ClientConfig.save();
    }

    public boolean isPreviewAvailable() {
        // A null entity with no flag set still counts as available.
        return !previewNotAvailable && !previewMobMissing && !failedToRenderPreview;
    }

    /**
     * Leaves the drag angles and the size as they are.
     */
    public void reset() {
        this.previewEntity = null;
        this.previewNotAvailable = false;
        this.previewMobMissing = false;
        this.failedToRenderPreview = false;
    }
}
