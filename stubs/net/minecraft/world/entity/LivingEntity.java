// Stand-in for Minecraft's living entity: health, invulnerability, the hurt window and death.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;

public class LivingEntity {
    public int invulnerableTime;
    /** The source that killed this entity; Minecraft fires its death event, credits the kill and drops loot here. */
    public DamageSource killedBy;
    private final float maxHealth;
    private float health;
    private boolean invulnerable;

    public LivingEntity(float maxHealth) { this.maxHealth = health = maxHealth; }

    public boolean isAlive() { return health > 0; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Mth.clamp(health, 0, maxHealth); }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean hurt(DamageSource source, float amount) {
        if (invulnerable || invulnerableTime > 10) return false;
        setHealth(health - amount);
        invulnerableTime = 20;
        if (!isAlive()) die(source);
        return true;
    }

    public void die(DamageSource source) { if (killedBy == null) killedBy = source; }
}
