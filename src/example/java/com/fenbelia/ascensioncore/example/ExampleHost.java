/*
 * Plays the host's part with the stand-ins in stubs/: loads the mod through the loader, gives the
 * client a level and a camera, then uses the library as a mod would, each job once, and prints one
 * line per job with what came out.
 */
package com.fenbelia.ascensioncore.example;

import com.fenbelia.ascensioncore.client.EnergyFx;
import com.fenbelia.ascensioncore.client.GuiFx;
import com.fenbelia.ascensioncore.client.IrisCompat;
import com.fenbelia.ascensioncore.client.ScreenShake;
import com.fenbelia.ascensioncore.client.SkyKit;
import com.fenbelia.ascensioncore.network.BannerPayload;
import com.fenbelia.ascensioncore.util.SkillDamageHelper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.joml.Matrix4f;

/**
 * Runs each job on one shared Minecraft instance in this order; later jobs rely on the level and
 * camera set first.
 */
public final class ExampleHost {

    /**
     * Names of layers whose air pass ran, in call order, printed after the sky frame.
     */
    private static final List<String> AIR = new ArrayList<>();

    /** A calling mod's sky layer: draws with SkyKit's helpers and keeps the weight it was given. */
    private static final class Layer implements SkyKit.SkyProvider {
        final String name;
        final int priority;
        final boolean exclusive;
        final Runnable geometry;
        /**
         * Weight from the last drawSky call, read back for the printout.
         */
        float weight;

        Layer(String name, int priority, boolean exclusive, Runnable geometry) {
            this.name = name;
            this.priority = priority;
            this.exclusive = exclusive;
            this.geometry = geometry;
        }

        @Override public int priority() { return priority; }
        /**
         * The priority-10 layer reports strength 0.6 and any other layer 1, which shapes the
         * printed weights.
         */
        @Override public float skyStrength() { return priority == 10 ? 0.6f : 1f; }
        @Override public void drawSky(float weight, float partialTick) { this.weight = weight; geometry.run(); }
        @Override public void air(Matrix4f modelView, float partialTick) { AIR.add(name); }
        @Override public boolean exclusiveAir() { return exclusive; }
    }

    public static void main(String[] args) throws Exception {
        // ROOT locale keeps the printed decimals using a dot, whatever the machine's default.
        Locale.setDefault(Locale.ROOT);
        // Runs the mod's registration, including the shader load that GuiFx.ready reports on next.
        ModLoader.load(Dist.CLIENT);
        Minecraft mc = Minecraft.getInstance();
        // EventBanner ignores show and draws nothing without a level.
        mc.level = new ClientLevel();
        mc.gameRenderer.getMainCamera().setPosition(new Vec3(0, 64, 0));
        System.out.println("load: energy shader ready = " + GuiFx.ready());

        Layer night = new Layer("night", 5, false, () -> {
            SkyKit.dome(new float[] {0.1f, 0.1f, 0.3f}, 1, new float[] {0, 0, 0.1f}, 1);
            SkyKit.stars(40, new float[] {0.8f, 0.9f, 1}, 1, 0, 7L, 1);
        });
        // Aurora sits above night in priority and alone asks for an exclusive air pass.
        Layer aurora = new Layer("aurora", 10, true, () -> SkyKit.band(0.3f, 0.9f, new float[] {0.2f, 1, 0.5f}, 0.5f));
        SkyKit.register(night);
        SkyKit.register(aurora);
        // Runs each layer's drawSky and the chosen air passes; draws() then reports and clears the
        // log.
        mc.renderFrame(0);
        System.out.printf("sky: %s; weights aurora %.2f, night %.2f; air passes %s%n",
                draws(), aurora.weight, night.weight, AIR);

        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        // Offsets 3 and 4 at camera height put this kick 5 blocks away, like AT_RANGE from the
        // origin in ScreenShakeTest.
        ScreenShake.kick(new Vec3(3, 64, 4), 1, 20, 20, 0xFF6020);
        mc.runTick();
        mc.renderFrame(0.5f);
        float pitch = mc.angles.getPitch(), yaw = mc.angles.getYaw(), roll = mc.angles.getRoll();
        // Hex of every fill drawn this frame; the shake tint shows here with alpha as its top
        // byte.
        String flash = mc.gui.calls.stream().filter(c -> c instanceof GuiGraphics.Fill)
                .map(c -> Integer.toHexString(((GuiGraphics.Fill) c).color())).collect(Collectors.joining());
        // camera.scale(2) is (0, 128, 0), 64 blocks above the camera; the printout expects pitch
        // and yaw unchanged.
        ScreenShake.kick(camera.scale(2), 5, 20, 20, 0xFFFFFF);
        mc.renderFrame(0.5f);
        System.out.printf("shake: pitch %+.2f yaw %+.2f roll %+.2f, flash #%s; far kick changed nothing = %b%n",
                pitch, yaw, roll, flash, pitch == mc.angles.getPitch() && yaw == mc.angles.getYaw());

        // Work sent to this player queues on mc and runs at mc.runTick.
        ServerPlayer local = new ServerPlayer(mc);
        List<Runnable> otherClient = new ArrayList<>();
        // This player's work is only collected in otherClient and never run, so its banner cannot
        // reach this GUI.
        ServerPlayer other = new ServerPlayer(otherClient::add);
        BannerPayload.sendAll("Heavenly Tribulation", false);
        BannerPayload.send(other, "Sect War", true);
        mc.runTick();
        mc.renderFrame(0);
        System.out.printf("banner: GUI drew %s; %d waiting on the other player's client%n",
                mc.gui.calls.stream().filter(c -> c instanceof GuiGraphics.Text)
                        .map(c -> ((GuiGraphics.Text) c).text()).collect(Collectors.toList()), otherClient.size());

        LivingEntity mob = new LivingEntity(20), guarded = new LivingEntity(20);
        guarded.setInvulnerable(true);
        Player player = new Player();
        player.setInvulnerable(true);
        DamageSource skill = new DamageSource();
        // Two 4-point hits in one tick; SkillDamageHelperTest expects both to land.
        float first = SkillDamageHelper.hurtBypassingIframes(mob, skill, 4);
        float second = SkillDamageHelper.hurtBypassingIframes(mob, skill, 4);
        // SkillDamageHelperTest expects 5.0 lost by the invulnerable mob and 0.0 by the
        // invulnerable player.
        System.out.printf("damage: two hits in one tick lost %.1f and %.1f; invulnerable mob lost %.1f, invulnerable player %.1f%n",
                first, second, SkillDamageHelper.hurtBypassingIframes(guarded, skill, 5),
                SkillDamageHelper.hurtBypassingIframes(player, skill, 5));

        IrisApi.getInstance().shadersEnabled = true;
        IrisApi.getInstance().sunPathRotation = 30;
        // Rendering with the pack on is where the camera matrices used by the later draws are
        // captured.
        mc.renderFrame(0);
        // Drops that frame's draws so DRAWS.get(0) below is the deferred orb.
        RenderSystem.DRAWS.clear();
        RenderType spark = RenderType.create("example_spark", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS,
                256, false, false, RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(() -> EnergyFx.shader)).createCompositeState(false));
        MultiBufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        // Must precede fx: IrisCompatTest shows fx returns the caller's buffers until beginLevel
        // runs.
        IrisCompat.beginLevel();
        // Four vertices for one quad, held by the deferring source until the flush.
        EnergyFx.orb(IrisCompat.fx(buffers).getBuffer(spark), new Matrix4f(), new Vec3(0, 1, 3), 0.5f, new float[] {1, 0.5f, 0}, 1);
        // Draws the held orb with the matrices captured during the frame, not the current ones.
        IrisCompat.flushDeferred();
        boolean captured = RenderSystem.DRAWS.get(0).modelView().equals(IrisCompat.modelView())
                && RenderSystem.DRAWS.get(0).projection().equals(IrisCompat.projection());
        // Taken before drawOverPack so the two draws print separately.
        String deferred = draws();
        SkyKit.drawOverPack(0);
        System.out.printf("iris: flushDeferred drew %s with the captured camera = %b; drawOverPack drew %s; sunPathRotation %.1f%n",
                deferred, captured, draws(), IrisCompat.sunPathRotation());
        IrisApi.getInstance().shadersEnabled = false;
        // With the pack off, fx hands back the same object.
        System.out.println("iris: pack off, fx hands back the caller's buffers = " + (IrisCompat.fx(buffers) == buffers));
    }

    /**
     * Joins each draw's type and vertex count, then clears the log, so each call reports only
     * draws since the last.
     */
    private static String draws() {
        String logged = RenderSystem.DRAWS.stream().map(d -> d.type() + " " + d.vertices().size() + " vertices")
                .collect(Collectors.joining(", "));
        RenderSystem.DRAWS.clear();
        return logged;
    }
}
