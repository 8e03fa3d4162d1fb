// Stand-in for Minecraft's GuiGraphics: records its calls in order on a 480 x 270 GUI.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public record Text(String text, int x, int y, int color) {}

    public final List<Record> calls = new ArrayList<>();

    /**
     * The size is fixed at 480 x 270 here, unlike Minecraft, which uses the scaled window size.
     */
    public int guiWidth() { return 480; }

    public int guiHeight() { return 270; }

    public void fill(int x1, int y1, int x2, int y2, int color) { calls.add(new Fill(x1, y1, x2, y2, color)); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { calls.add(new Text(text, x, y, color)); }
}
