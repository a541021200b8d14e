// Plain stand-in of Minecraft's ContainerEventHandler for running Easy Mob Spawn Control here: routes input to children like the game.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    boolean isDragging();

    void setDragging(boolean dragging);

    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    @Override
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Optional<GuiEventListener> child = getChildAt(event.x(), event.y());
        if (child.isEmpty()) {
            return false;
        }
        // Every child that takes the click is focused here, while the game first asks the child's
        // shouldTakeFocusAfterInteraction, which can decline focus.
        if (child.get().mouseClicked(event, doubleClick)) {
            setFocused(child.get());
            if (event.button() == 0) {
                setDragging(true);
            }
        }
        return true;
    }

    @Override
    default boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) {
                return getFocused().mouseReleased(event);
            }
        }
        return false;
    }

    @Override
    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return getFocused() != null && isDragging() && event.button() == 0
                && getFocused().mouseDragged(event, dragX, dragY);
    }

    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(child -> child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    @Override
    default boolean keyPressed(KeyEvent event) {
        return getFocused() != null && getFocused().keyPressed(event);
    }

    @Override
    default boolean charTyped(CharacterEvent event) {
        return getFocused() != null && getFocused().charTyped(event);
    }

    @Override
    default void setFocused(boolean focused) {
    }

    @Override
    default boolean isFocused() {
        return getFocused() != null;
    }
}
