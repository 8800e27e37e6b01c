// Stand-in for NeoForge's FMLPaths (no registry serves NeoForge): the config folder of the game directory, the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
