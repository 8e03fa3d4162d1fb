/*
 * Applies skill damage to a living target so that several hits in one cast all count, and reports
 * the health the target actually lost.
 */
package com.fenbelia.ascensioncore.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Shared damage-application helpers for cultivation skills.
 */
public final class SkillDamageHelper {

    private SkillDamageHelper() {}

    /**
     * Apply {@code amount} from {@code source}, ignoring the target's current
     * invulnerability window so that simultaneous hits in a single skill cast
     * all register.
     *
     * @return the health the target actually lost, 0 if the amount was not
     *         positive or the target was already dead
     */
    public static float hurtBypassingIframes(LivingEntity target, DamageSource source, float amount) {
        // Zero, negative or dead-target cases return early without touching the target.
        if (amount <= 0 || !target.isAlive()) return 0;
        float beforeHealth = target.getHealth();
        // Resetting invulnerableTime lets a second hit in the same tick land rather than be
        // ignored.
        target.invulnerableTime = 0;
        boolean landed = target.hurt(source, amount);
        // Fallback force-apply for non-player targets: when the hit was
        // rejected or did not lower health, subtract the amount directly.
        boolean blocked = !landed || target.getHealth() >= beforeHealth;
        if (target.isAlive() && blocked && !(target instanceof Player)) {
            // For example, health 10 and amount 4 with a rejected hit leaves health at 6, and
            // amount 15 is clamped to 0 and the target dies from the source.
            target.setHealth(Math.max(0F, beforeHealth - amount));
            if (!target.isAlive()) target.die(source);
        }
        // The result is measured against the snapshot, so it reflects whichever path changed
        // health and is never negative.
        return Math.max(0F, beforeHealth - target.getHealth());
    }
}
