/*
 * Starts the mod once by constructing NeoforgeEntrypoint, as the loader would. The first test
 * checks that the start wrote config/ucl.json5 with comment lines, registered the JSON example
 * wrapper with a screen, and put a config screen factory in ModLoadingContext. The second opens
 * that screen from a Mods parent screen, reads its option widgets, sets values through them and
 * saves. It then checks both the live wrapper and the file.
 */
package from.discorde.ucl.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import from.discorde.ucl.common.ExampleJsonConfigWrapper;
import from.discorde.ucl.common.UnnamedCommonLibrary;
import from.discorde.ucl.common.config.ConfigRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod started as NeoForge starts it, and its config screen opened from the mods list. */
class NeoforgeEntrypointTest {
    /**
     * ExampleTomlConfigWrapperTest leaves this same file broken, so startMod deletes it to make
     * the start write fresh defaults.
     */
    private static final Path FILE = Path.of("config", "ucl.json5");
    private static String fileAtStart;

    @BeforeAll
    static void startMod() throws Exception {
        Files.deleteIfExists(FILE);
        new NeoforgeEntrypoint();
        // The text is captured here because the screen test later saves new values to the same
        // file, and test order is not fixed.
        fileAtStart = Files.readString(FILE);
    }

    @Test
    void startWritesTheConfigAndRegistersItsScreen() {
        // The exact text, with its two-space indent, comment line and trailing comma, pins the
        // written JSON5 layout.
        assertTrue(fileAtStart.contains("  // Enable or disable this feature\n  \"enabled\": true,\n"), fileAtStart);
        assertTrue(fileAtStart.contains("  // Maximum size value (must be between 0 and 100)\n  \"size\": 16\n"), fileAtStart);
        assertSame(UnnamedCommonLibrary.EXAMPLE_CONFIGURATION_JSON, ConfigRegistry.getRegisteredConfig().orElseThrow().getConfig());
        assertTrue(ConfigRegistry.hasScreenConfig());
        assertTrue(ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class).isPresent());
    }

    @Test
    @SuppressWarnings("unchecked")
    void screenEditsTheLiveConfigAndSavesItsFile() throws Exception {
        var screen = (YetAnotherConfigLib.ConfigScreen) ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class)
                .orElseThrow().createScreen(null, new Screen(Component.literal("Mods")));
        // The options are taken by position, enabled first and size second, from the first group
        // of the first category, so reordering the options breaks these casts.
        List<Option<?>> options = screen.config().categories().get(0).groups().get(0).options();
        Option<Boolean> enabled = (Option<Boolean>) options.get(0);
        Option<Integer> size = (Option<Integer>) options.get(1);
        assertEquals(List.of("Enabled", "tick box", true), List.of(enabled.name().text(), enabled.controller().toString(), enabled.defaultValue()));
        assertEquals(List.of("Size", "slider 0-100 step 1", 16), List.of(size.name().text(), size.controller().toString(), size.defaultValue()));

        ExampleJsonConfigWrapper config = UnnamedCommonLibrary.EXAMPLE_CONFIGURATION_JSON;
        // Setting the field directly and then reading 30 from size.value() shows that the option
        // reads the live wrapper and not a copy made when the screen opened.
        config.size = 30;
        assertEquals(30, size.value());
        // The new values are set through the options and checked only after screen.save(), which
        // applies each option and then runs the save action.
        enabled.requestSet(false);
        size.requestSet(42);
        screen.save();
        assertEquals(List.of(false, 42), List.of(config.enabled, config.size));
        // The saved file shows both new values and keeps the size comment between them.
        assertTrue(Files.readString(FILE).contains("\"enabled\": false,\n  // Maximum size value (must be between 0 and 100)\n  \"size\": 42"));
    }
}
