/*
 * Mod entry point for NeoForge: the constructor initializes the shared library first and, only
 * when ConfigRegistry reports a screen config, registers a factory that builds the YACL config
 * screen each time it is opened.
 */
package from.discorde.ucl.neoforge;

import from.discorde.ucl.common.UnnamedCommonLibrary;
import from.discorde.ucl.common.config.ConfigRegistry;
import from.discorde.ucl.common.integrations.YACL;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("ucl")
public class NeoforgeEntrypoint{

    public NeoforgeEntrypoint(){
        UnnamedCommonLibrary.initialize();
        UnnamedCommonLibrary.LOGGER.info("Neoforge initialised.");
        if (ConfigRegistry.hasScreenConfig()) {
            ModLoadingContext.get().registerExtensionPoint(
                    IConfigScreenFactory.class,
                    () -> (client, parent) -> YACL.getInstance().createConfigScreen(parent)
            );
        }
    }
}
