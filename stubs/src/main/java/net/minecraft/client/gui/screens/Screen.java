// Stand-in for Minecraft's Screen (no registry serves Minecraft): a screen with a title, no rendering.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    /**
     * Public here, while Minecraft's Screen constructor is protected.
     */
    public Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}
