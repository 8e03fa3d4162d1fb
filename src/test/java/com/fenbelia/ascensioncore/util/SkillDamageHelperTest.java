/*
 * Checks SkillDamageHelper.hurtBypassingIframes by the health each call reports lost, on mobs and
 * a player.
 */
package com.fenbelia.ascensioncore.util;

import static com.fenbelia.ascensioncore.util.SkillDamageHelper.hurtBypassingIframes;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class SkillDamageHelperTest {
    static final DamageSource SKILL = new DamageSource();

    @Test
    void hitsInOneTickAllLand() {
        LivingEntity mob = new LivingEntity(20);
        assertEquals(4, hurtBypassingIframes(mob, SKILL, 4));
        assertEquals(4, hurtBypassingIframes(mob, SKILL, 4));
        // 20 − 4 − 4: the second hit in the same tick landed as fully as the first.
        assertEquals(12, mob.getHealth());
    }

    @Test
    void damageRules() {
        Player player = new Player();
        hurtBypassingIframes(player, SKILL, 4);
        assertEquals(4, hurtBypassingIframes(player, SKILL, 4));

        LivingEntity guarded = new LivingEntity(20);
        guarded.setInvulnerable(true);
        player.setInvulnerable(true);
        // Invulnerable mobs still take the hit; an invulnerable player loses nothing.
        assertEquals(5, hurtBypassingIframes(guarded, SKILL, 5));
        assertEquals(0, hurtBypassingIframes(player, SKILL, 5));
        // Damage is capped at the 15 left, and the source is recorded in killedBy.
        assertEquals(15, hurtBypassingIframes(guarded, SKILL, 30));
        assertEquals(SKILL, guarded.killedBy);

        LivingEntity wounded = new LivingEntity(20), dead = new LivingEntity(20);
        wounded.setHealth(10);
        // Negative damage heals nothing and deals nothing.
        assertEquals(0, hurtBypassingIframes(wounded, SKILL, -3));
        assertEquals(10, wounded.getHealth());
        dead.setHealth(0);
        assertEquals(0, hurtBypassingIframes(dead, SKILL, 5));
        // A dead target takes nothing and gets no invulnerable time.
        assertEquals(0, dead.invulnerableTime);
    }
}
