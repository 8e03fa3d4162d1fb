// Stand-in for Minecraft's server player: joins the stand-in server's player list; its client runs what is sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public static final List<ServerPlayer> ONLINE = new ArrayList<>();
    public final Executor client;

    public ServerPlayer(Executor client) {
        this.client = client;
        ONLINE.add(this);
    }
}
