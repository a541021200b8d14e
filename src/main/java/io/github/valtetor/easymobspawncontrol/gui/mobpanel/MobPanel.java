/*
 * A container widget that shows one mob's settings as paged groups of content. setMob rebuilds the
 * group list through the builder, refreshes it and lays it out. updateBounds derives the header,
 * body and footer regions and lays out again. layout packs the visible groups into pages by
 * height, and buildPage positions only the current page's groups. Input children and rendering
 * cover that page plus the header and paging buttons, while tick and refresh reach every group.
 */
package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import io.github.valtetor.easymobspawncontrol.EntityUtil;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractContainerWidget;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class MobPanel extends AbstractContainerWidget {

    /**
     * Pixels reserved above the body for the mob id and icons, below it for the paging controls,
     * and at each side of the body.
     */
    private static final int HEADER = 22;
    private static final int FOOTER = 22;
    private static final int PADDING = 5;

    private final MobPanelHost host;
    private final MobPanelContentBuilder contentBuilder;
    private final List<MobPanelContent> contents = new ArrayList<>();
    /**
     * Rebuilt on every layout; there is always at least one page, possibly empty.
     */
    private final List<List<MobPanelContent>> pages = new ArrayList<>();
    /**
     * Starts empty so that children and rendering before the first layout iterate nothing.
     */
    private List<MobPanelContent> currentPage = List.of();

    private final ImageButton copyButton;
    private final ImageButton infoButton;
    private final ImageButton prevButton;
    private final ImageButton nextButton;

    private String mobId;
    /**
     * Kept across setMob and resizes, and clamped in layout when the page count shrinks.
     */
    private int pageIndex;

    /**
     * The body fields stay zero until updateBounds runs, so an earlier layout relies on the
     * 20-pixel minimum body height.
     */
    private int bodyX;
    private int bodyWidth;
    private int bodyTop;
    private int bodyBottom;

    public MobPanel(MobPanelHost host, MobPanelContentBuilder contentBuilder) {
        // The real position and size come from updateBounds.
        super(0, 0, 1, 1, Component.empty());
        this.host = host;
        this.contentBuilder = contentBuilder;
        this.copyButton = new ImageButton(texture("copy.png"), 0, 0, button -> {
            // With no mob selected, the copy button does nothing.
            if (mobId != null) {
                Minecraft.getInstance().keyboardHandler.setClipboard(mobId);
            }
        });
        this.copyButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.copyMobId")));

        this.infoButton = new ImageButton(texture("info.png"), 0, 0, button -> {
        });
        this.infoButton.drawBackground = false;

        this.prevButton = new ImageButton(texture("left_small.png"), 0, 0, 20, 15, button -> prevPage());
        this.nextButton = new ImageButton(texture("right_small.png"), 0, 0, 20, 15, button -> nextPage());
    }

    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/" + name);
    }

    /**
     * Example: a category of "water_ambient" becomes "Water Ambient"; empty pieces from doubled
     * underscores are skipped. With no mob, the previous tooltip stays, but the info button is
     * then neither rendered nor a child.
     */
    private void updateInfoTooltip() {
        if (mobId == null) return;
        String category = EntityUtil.categoryNameById(mobId);

        // Format category name nicely (capitalize words)
        String[] parts = category.split("_");
        StringBuilder formatted = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                if (formatted.length() > 0) formatted.append(' ');
                formatted.append(Character.toUpperCase(part.charAt(0)));
                if (part.length() > 1) formatted.append(part.substring(1));
            }
        }

        infoButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.mob_type", formatted.toString())));
    }

    public String getMob() {
        return mobId;
    }

    public void addContent(MobPanelContent content) {
        contents.add(content);
    }

    public void setMob(String mobId) {
        this.mobId = mobId;
        updateInfoTooltip();
        // Old groups are dropped even when no builder is set, so a null mob or builder leaves one
        // empty page.
        contents.clear();
        if (mobId != null && contentBuilder != null) {
            contentBuilder.build(this, host, mobId);
        }
        // Groups are refreshed for the new mob before layout reads their visibility and sizes.
        refresh();
        layout();
    }

    public void updateBounds(int x, int y, int width, int height) {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
        // Example: x 10, y 0, width 200, height 300 gives bodyX 15, bodyWidth 190, bodyTop 22 and
        // bodyBottom 278.
        bodyX = x + PADDING;
        bodyWidth = width - PADDING * 2;
        bodyTop = y + HEADER;
        bodyBottom = y + height - FOOTER;
        int headerRight = x + width - PADDING;
        int buttonY = y + 1;
        // Copy sits against the right padding, and info sits directly to its left.
        copyButton.setX(headerRight - 20);
        copyButton.setY(buttonY);
        infoButton.setX(copyButton.getX() - 20);
        infoButton.setY(copyButton.getY());
        // The 15-tall paging buttons start 18 above the bottom, inside the 22-pixel footer.
        int footerY = y + height - 18;
        prevButton.setX(bodyX);
        prevButton.setY(footerY);
        nextButton.setX(bodyX + bodyWidth - 20);
        nextButton.setY(footerY);
        // Pagination depends on body height, so any resize must lay out again.
        layout();
    }

    public void refresh() {
        for (MobPanelContent content : contents) {
            content.refresh();
        }
    }

    /** Forwards the screen's tick to every group, including those on other pages. */
    public void tick() {
        for (MobPanelContent content : contents) {
            content.tick();
        }
    }

    public int pageIndex() {
        return pageIndex;
    }

    public int pageCount() {
        return pages.size();
    }

    public void prevPage() {
        if (pageIndex > 0) {
            pageIndex--;
            // Focus is cleared because the focused widget may belong to the page being left, which
            // will no longer appear in children.
            setFocused(null);
            buildPage();
        }
    }

    public void nextPage() {
        if (pageIndex < pages.size() - 1) {
            pageIndex++;
            setFocused(null);
            buildPage();
        }
    }

    private void layout() {
        pages.clear();
        List<MobPanelContent> page = new ArrayList<>();
        pages.add(page);
        int used = 0;
        // Example: a 256 body with groups of 20 plus the default 6 gap fits nine groups (234); the
        // tenth would reach 260 and starts page two.
        int bodyHeight = Math.max(20, bodyBottom - bodyTop);
        for (MobPanelContent content : contents) {
            // Hidden groups take no space and sit on no page; visibility is read only here, so a
            // change shows only after another layout.
            if (!content.visible()) continue;
            int height = content.height() + content.gapAfter();
            // The empty-page check keeps a group taller than the body on a page of its own instead
            // of leaving a page empty.
            if (!page.isEmpty() && used + height > bodyHeight) {
                page = new ArrayList<>();
                pages.add(page);
                used = 0;
            }
            page.add(content);
            used += height;
        }
        // Because pages always has at least one entry, this clamp already leaves the index at zero
        // or above.
        if (pageIndex >= pages.size()) pageIndex = pages.size() - 1;
        if (pageIndex < 0) pageIndex = 0;
        buildPage();
    }

    private void buildPage() {
        currentPage = pages.get(pageIndex);
        // Groups are stacked downward from the body top, each advancing the cursor by its height
        // plus its gap, the same sum used for pagination.
        int cursor = bodyTop;
        for (MobPanelContent content : currentPage) {
            content.setBounds(bodyX, cursor, bodyWidth);
            cursor += content.height() + content.gapAfter();
        }
        // The paging buttons are disabled at the first and last pages.
        prevButton.active = pageIndex > 0;
        nextButton.active = pageIndex < pages.size() - 1;
    }

    @Override
    public List<? extends GuiEventListener> children() {
        List<GuiEventListener> children = new ArrayList<>();
        // With no mob selected, only the paging buttons receive input.
        if (mobId != null) {
            children.add(infoButton);
            children.add(copyButton);
            for (MobPanelContent content : currentPage) {
                children.addAll(content.widgets());
            }
        }
        children.add(prevButton);
        children.add(nextButton);
        return children;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        if (mobId == null) {
            graphics.centeredText(font, Component.translatable("gui.easy_mob_spawn_control.select_mob"), getX() + getWidth() / 2, getY() + getHeight() / 2, -1);
            return;
        }
        // The background is half-transparent black; -1 draws opaque white text.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x80000000);
        graphics.text(font, mobId, bodyX, getY() + 6, -1);
        renderIfVisible(graphics, infoButton, mouseX, mouseY, partialTick);
        renderIfVisible(graphics, copyButton, mouseX, mouseY, partialTick);
        for (MobPanelContent content : currentPage) {
            content.render(graphics, font, mouseX, mouseY, partialTick);
        }
        // The paging controls and label appear only with more than one page. Example: pageIndex 1
        // of three pages shows the translated page word, then "2/3".
        if (pages.size() > 1) {
            renderIfVisible(graphics, prevButton, mouseX, mouseY, partialTick);
            renderIfVisible(graphics, nextButton, mouseX, mouseY, partialTick);
            graphics.centeredText(font, Component.literal(Component.translatable("gui.easy_mob_spawn_control.page").getString() + " " + (pageIndex + 1) + "/" + pages.size()), getX() + getWidth() / 2, getY() + getHeight() - 14, -1);
        }
    }

    private static void renderIfVisible(GuiGraphicsExtractor graphics, AbstractWidget widget, int mouseX, int mouseY, float partialTick) {
        if (widget.visible) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes back a page and scrolling down goes forward. The event is consumed
        // only over a panel that shows a mob and has several pages.
        if (mobId != null && pages.size() > 1 && isMouseOver(mouseX, mouseY)) {
            if (scrollY > 0) prevPage();
            else if (scrollY < 0) nextPage();
            return true;
        }
        return false;
    }

    @Override
    protected int contentHeight() {
        return Math.max(1, bodyBottom - bodyTop);
    }
}
