/*
 * Shows an event banner across the screen: show stores the style and the game tick it arrived on,
 * and onGui draws a translucent full-width bar with the style text centred until SHOW_TICKS have
 * passed. The small form is a thinner bar.
 */
package com.fenbelia.ascensioncore.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "ascensioncore", value = Dist.CLIENT)
public final class EventBanner {

    /** How long a banner stays up, in game ticks. */
    private static final int SHOW_TICKS = 60;

    private static String style;
    private static boolean small;
    private static long shownAt;

    private EventBanner() {}

    public static void show(String style, boolean small) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        EventBanner.style = style;
        EventBanner.small = small;
        shownAt = mc.level.getGameTime();
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (style == null || mc.level == null || mc.level.getGameTime() - shownAt >= SHOW_TICKS) return;
        GuiGraphics g = event.getGuiGraphics();
        int height = small ? 14 : 28, top = g.guiHeight() / 4;
        g.fill(0, top, g.guiWidth(), top + height, 0x90000000);
        g.drawCenteredString(mc.font, style, g.guiWidth() / 2, top + (height - 8) / 2, 0xFFFFFF);
    }
}
