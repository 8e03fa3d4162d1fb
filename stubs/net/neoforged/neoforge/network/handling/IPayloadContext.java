// Stand-in for NeoForge's payload context: work handed to the receiving client's queue.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
