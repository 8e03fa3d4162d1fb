// Stand-in for Minecraft's living entity: health, invulnerability and the hurt window.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;

public class LivingEntity {
    public int invulnerableTime;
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
        return true;
    }
}
