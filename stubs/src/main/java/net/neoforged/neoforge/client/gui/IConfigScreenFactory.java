// Stand-in for NeoForge's IConfigScreenFactory (no registry serves NeoForge): what the mods list's Config button calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface IConfigScreenFactory {
    /** @param client the game client, which the stand-in game does not have (null) */
    Screen createScreen(Object client, Screen parent);
}
