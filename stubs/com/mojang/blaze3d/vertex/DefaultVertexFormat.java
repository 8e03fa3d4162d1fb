// Stand-in for Minecraft's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Both are empty formats here, lacking the position, colour and uv elements Minecraft defines.
     */
    public static final VertexFormat POSITION_COLOR = new VertexFormat(), POSITION_TEX_COLOR = new VertexFormat();

    private DefaultVertexFormat() {}
}
