// Stand-in for NeoForge's ViewportEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public final class ViewportEvent {
    private ViewportEvent() {}

    public static class ComputeCameraAngles extends Event {
        private final double partialTick;
        private float yaw, pitch, roll;

        /**
         * The angles start at zero here, unlike NeoForge, which seeds them from the camera.
         */
        public ComputeCameraAngles(double partialTick) { this.partialTick = partialTick; }

        public double getPartialTick() { return partialTick; }

        public float getYaw() { return yaw; }

        public void setYaw(float yaw) { this.yaw = yaw; }

        public float getPitch() { return pitch; }

        public void setPitch(float pitch) { this.pitch = pitch; }

        public float getRoll() { return roll; }

        public void setRoll(float roll) { this.roll = roll; }
    }
}
