/*
 * Tests the banner packet from server send to GUI draw. local is a ServerPlayer tied to MC, so its
 * packet work waits for MC.runTick; frame renders one frame and returns the GUI calls it produced.
 */
package com.fenbelia.ascensioncore.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenbelia.ascensioncore.client.GuiFx;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BannerPayloadTest {
    static final Minecraft MC = Minecraft.getInstance();
    static ServerPlayer local;

    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(Dist.CLIENT);
        MC.level = new ClientLevel();
        local = new ServerPlayer(MC);
    }

    static List<Record> frame() {
        MC.renderFrame(0);
        return MC.gui.calls;
    }

    @Test
    void loadedModShowsBannerSentToLocalPlayerOnceQueuedWorkRuns() {
        assertTrue(GuiFx.ready());
        BannerPayload.send(local, "Tribulation", false);
        // Sent but not yet handled: nothing is drawn until the tick.
        assertTrue(frame().isEmpty());
        MC.runTick();
        // x 240 is half the 480 width; y 77 is top 270 / 4 = 67 plus (28 − 8) / 2 = 10.
        assertTrue(frame().contains(new GuiGraphics.Text("Tribulation", 240, 77, 0xFFFFFF)));
    }

    @Test
    void bannerRules() {
        ByteBuf bytes = Unpooled.buffer();
        BannerPayload.STREAM_CODEC.encode(bytes, new BannerPayload("Sect War", true));
        assertEquals(new BannerPayload("Sect War", true), BannerPayload.STREAM_CODEC.decode(bytes));

        // A player whose queued work is dropped, so its banner never shows here.
        BannerPayload.send(new ServerPlayer(task -> {}), "Elsewhere", false);
        MC.runTick();
        assertTrue(frame().stream().noneMatch(c -> c.toString().contains("Elsewhere")));

        BannerPayload.sendAll("Big", false);
        MC.runTick();
        // The first GUI call is the bar fill, whose height shows the banner size.
        GuiGraphics.Fill big = (GuiGraphics.Fill) frame().get(0);
        BannerPayload.sendAll("Small", true);
        MC.runTick();
        GuiGraphics.Fill small = (GuiGraphics.Fill) frame().get(0);
        assertTrue(small.y2() - small.y1() < big.y2() - big.y1());

        // Sixty ticks, SHOW_TICKS, after the last banner it is gone.
        for (int i = 0; i < 60; i++) MC.runTick();
        assertTrue(frame().isEmpty());
    }
}
