// Stand-in for Minecraft's client level: its game time, advanced by Minecraft.runTick.
package net.minecraft.client.multiplayer;

public class ClientLevel {
    public long gameTime;

    public long getGameTime() { return gameTime; }
}
