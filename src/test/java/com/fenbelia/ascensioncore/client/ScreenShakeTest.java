/*
 * Tests ScreenShake.kick through the next frame. flash renders one frame and returns the first GUI
 * call, the full-screen tint fill, or null when nothing was drawn, while the jitter is read from
 * MC.angles.
 */
package com.fenbelia.ascensioncore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScreenShakeTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Five blocks from the origin, by 3-4-5.
     */
    static final Vec3 AT_RANGE = new Vec3(3, 0, 4);

    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(Dist.CLIENT);
        MC.level = new ClientLevel();
    }

    static GuiGraphics.Fill flash() {
        MC.renderFrame(0);
        return (GuiGraphics.Fill) MC.gui.calls.stream().findFirst().orElse(null);
    }

    @Test
    void kickJittersTheCameraAndTintsTheScreen() {
        ScreenShake.kick(AT_RANGE, 1, 20, 20, 0xFF0000);
        // The tint covers the whole 480 by 270 GUI at alpha 0x52.
        assertEquals(new GuiGraphics.Fill(0, 0, 480, 270, 0x52FF0000), flash());
        assertEquals(2.25f, MC.angles.getYaw(), 1e-4);
    }

    @Test
    void shakeRules() {
        MC.level.gameTime += 1000;
        ScreenShake.kick(AT_RANGE, 1, 5, 20, 0xFF0000);
        assertNull(flash());
        // An intensity of 0 suppresses even a kick at the origin.
        ScreenShake.intensity = () -> 0;
        ScreenShake.kick(Vec3.ZERO, 1, 5, 20, 0xFF0000);
        assertNull(flash());
        ScreenShake.intensity = () -> 1;

        ScreenShake.kick(Vec3.ZERO, 1, 5, 20, 0xFF0000);
        ScreenShake.kick(Vec3.ZERO, 0.5f, 5, 20, 0x0000FF);
        // The weaker blue kick does not replace the red tint.
        assertEquals(0x6EFF0000, flash().color());

        // Forty ticks later nothing is tinted.
        for (int i = 0; i < 40; i++) MC.runTick();
        assertNull(flash());
    }
}
