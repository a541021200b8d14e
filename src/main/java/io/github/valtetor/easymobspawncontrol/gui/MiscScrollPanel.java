/*
 * Subclasses provide the content height, the widget list, a positioning step and the drawing of
 * content. The panel calls updatePositions with the truncated scroll distance before each render,
 * wheel scroll, scrollbar drag and click hit-test, so widget coordinates always match the current
 * scroll before they are used. A press on a widget captures it, and that widget then receives drag
 * events until any mouse release clears the capture. Scrollbar dragging is started only by mouse
 * button 1 pressed on the right-hand strip, and ends on a button-1 release.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Small vertically scrolling container for widgets. Renders its content under a
 * scissor, supports mouse-wheel scrolling and drag-style scrolling via a thin
 * scrollbar on the right edge, and lets subclasses position their widgets by
 * the current scroll distance.
 */
public abstract class MiscScrollPanel extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
	private static final int SCROLLBAR_WIDTH = 6;
	private static final int SCROLLBAR_BACKGROUND = 0x80000000;
	private static final int SCROLLBAR_COLOR = 0xFFC0C0C0;

	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	/**
	 * Pixels of content scrolled past the top. clampScroll keeps this value within 0..max(0,
	 * contentHeight() - height).
	 */
	protected float scrollDistance;
	/**
	 * Set by a button-1 press on the scrollbar strip and cleared by a button-1 release. While it
	 * is set, drags move the scroll position instead of reaching widgets.
	 */
	private boolean dragScrolling;
	/**
	 * The widget under the last press. It receives drags and the next release, and is then
	 * cleared.
	 */
	private AbstractWidget captured;

	protected MiscScrollPanel(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Total content height in pixels. It drives the scroll clamp, the scrollbar thumb size, and
	 * whether the scrollbar appears at all.
	 */
	protected abstract int contentHeight();

	protected abstract List<AbstractWidget> widgets();

	/**
	 * Receives the scroll distance truncated to whole pixels. Subclasses should move their widgets
	 * up by this amount.
	 */
	protected abstract void updatePositions(int scroll);

	protected abstract void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

	/**
	 * Pixels moved per unit of wheel scrollY.
	 */
	protected int scrollAmount() {
		return 20;
	}

	/**
	 * Called before the widget receives the click, and with null for a click on empty space inside
	 * the panel.
	 */
	protected void onWidgetClicked(AbstractWidget widget) {
	}

	public float scrollDistance() {
		return scrollDistance;
	}

	private void clampScroll() {
		// For example, content 300 tall in a panel 100 tall gives a limit of 200. Content shorter
		// than the panel gives 0, which pins the scroll at the top.
		float max = Math.max(0, contentHeight() - height);
		if (scrollDistance < 0) {
			scrollDistance = 0;
		}
		if (scrollDistance > max) {
			scrollDistance = max;
		}
	}

	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		// The bounds are half-open, so the pixel at x + width or y + height is outside the panel.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	@Override
	public List<? extends GuiEventListener> children() {
		// Widgets are not exposed for default traversal; the panel routes
		// mouse input to them itself.
		return List.of();
	}

	@Override
	public NarratableEntry.NarrationPriority narrationPriority() {
		return NarratableEntry.NarrationPriority.NONE;
	}

	@Override
	public void updateNarration(NarrationElementOutput output) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Only content is clipped. The scrollbar is drawn after the scissor is disabled.
		graphics.enableScissor(x, y, x + width, y + height);
		updatePositions((int) scrollDistance);
		renderContent(graphics, mouseX, mouseY, partialTick);
		graphics.disableScissor();

		int content = contentHeight();
		int extra = content - height;
		// The scrollbar appears only when content is taller than the panel.
		if (extra > 0) {
			// The thumb is proportional to the visible fraction but at least 24 pixels tall. With
			// height 100 and content 400, it is 25 tall, and at scroll 150 of 300 it starts at y +
			// 37.
			int barHeight = Math.max(24, height * height / Math.max(1, content));
			barHeight = Math.min(barHeight, height);
			int barY = y + (int) ((height - barHeight) * (scrollDistance / (float) extra));
			graphics.fill(x + width - SCROLLBAR_WIDTH, y, x + width, y + height, SCROLLBAR_BACKGROUND);
			graphics.fill(x + width - SCROLLBAR_WIDTH, barY, x + width, barY + barHeight, SCROLLBAR_COLOR);
		}
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!isMouseOver(mouseX, mouseY)) {
			return false;
		}

		if (scrollY == 0) {
			return false;
		}

		// Positive scrollY (wheel up) reduces the distance. One notch of 1.0 moves 20 pixels by
		// default.
		scrollDistance -= (float) (scrollY * scrollAmount());
		clampScroll();
		updatePositions((int) scrollDistance);
		return true;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		int button = event.button();
		if (!isMouseOver(mouseX, mouseY)) {
			return false;
		}

		// This check runs before widget hit-testing, so a button-1 press on the strip never
		// reaches a widget drawn underneath it.
		if (button == 1 && mouseX >= x + width - SCROLLBAR_WIDTH) {
			dragScrolling = true;
			return true;
		}

		// Positions are refreshed so the hit test uses the same coordinates that were last
		// rendered.
		updatePositions((int) scrollDistance);
		// The first widget in widgets() order that contains the point wins. Hidden or inactive
		// widgets are passed over.
		for (AbstractWidget widget : widgets()) {
			if (widget.visible && widget.active
					&& mouseX >= widget.getX() && mouseX < widget.getX() + widget.getWidth()
					&& mouseY >= widget.getY() && mouseY < widget.getY() + widget.getHeight()) {
				captured = widget;
				onWidgetClicked(widget);
				// The click counts as consumed whatever the widget's own handler returns.
				widget.mouseClicked(event, doubleClick);
				return true;
			}
		}

		// A click on empty space inside the panel reports no widget and is
		// still consumed.
		onWidgetClicked(null);
		return true;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
		if (dragScrolling) {
			int content = contentHeight();
			int extra = Math.max(0, content - height);
			int barHeight = Math.max(24, height * height / Math.max(1, content));
			barHeight = Math.min(barHeight, height);
			// Travel is how far the thumb can move, and mouse movement is scaled by extra /
			// travel. With height 100 and content 400, the thumb is 25, travel is 75 and extra is
			// 300, so 1 pixel of drag scrolls 4.
			int travel = height - barHeight;
			// When content fits the panel, the thumb fills the whole height and travel is 0. The
			// drag is then consumed without moving anything, which also avoids dividing by zero.
			if (travel > 0) {
				scrollDistance += (float) (deltaY / travel * extra);
				clampScroll();
				updatePositions((int) scrollDistance);
			}
			return true;
		}

		if (captured != null) {
			return captured.mouseDragged(event, deltaX, deltaY);
		}

		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// The release goes to the captured widget whichever button was released, and the capture
		// is always dropped.
		if (captured != null) {
			captured.mouseReleased(event);
			captured = null;
		}

		if (event.button() == 1) {
			dragScrolling = false;
		}

		// Every release is reported as handled, even one outside the panel.
		return true;
	}
}
