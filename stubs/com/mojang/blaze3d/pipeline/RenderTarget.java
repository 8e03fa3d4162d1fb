// Stand-in for Minecraft's render target: there is one screen here, so binding it changes nothing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void bindWrite(boolean setViewport) {}
}
