// Stand-in for the game with NeoForge and its mods list (no registry serves them): loads the @Mod class named on the
// command line when META-INF/neoforge.mods.toml declares its id, opens its config screen as the Config button does,
// prints it, applies each Name=value argument as the player's edit, and saves as the Save button does.
package net.neoforged.fml.loading;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class StandInGame {
    /**
     * modId is found by a line pattern rather than parsed as TOML, so any such line counts
     * wherever it sits.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Class<?> modClass = Class.forName(args[0]);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !MOD_ID.matcher(readModsToml()).results()
                .anyMatch(match -> match.group(1).equals(mod.value()))) {
            throw new IllegalStateException(args[0] + " is not a @Mod declared in META-INF/neoforge.mods.toml");
        }
        // Only a no-argument constructor is used, while NeoForge can also pass the mod's event
        // bus, container or dist.
        modClass.getDeclaredConstructor().newInstance();

        Optional<IConfigScreenFactory> factory = ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class);
        if (factory.isEmpty()) {
            System.out.println("Mod " + mod.value() + " has no config screen.");
            return;
        }
        var screen = (YetAnotherConfigLib.ConfigScreen) factory.get().createScreen(null, new Screen(Component.literal("Mods")));
        print(screen);
        if (args.length > 1) {
            for (int i = 1; i < args.length; i++) {
                String[] edit = args[i].split("=", 2);
                @SuppressWarnings("unchecked")
                Option<Object> option = (Option<Object>) screen.config().categories().stream()
                        .flatMap(category -> category.groups().stream()).flatMap(group -> group.options().stream())
                        .filter(candidate -> candidate.name().toString().equals(edit[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No option named " + edit[0]));
                option.requestSet(option.controller().parse(edit[1]));
            }
            screen.save();
            System.out.println("Saved. Values after:");
            print(screen);
        }
    }

    private static String readModsToml() throws Exception {
        // Only the first neoforge.mods.toml on the classpath is read.
        try (InputStream in = StandInGame.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void print(YetAnotherConfigLib.ConfigScreen screen) {
        System.out.println("[" + screen.getTitle() + "] (opened from " + screen.parent().getTitle() + ")");
        screen.config().categories().forEach(category -> {
            System.out.println("  " + category.name() + " - " + category.tooltip());
            category.groups().forEach(group -> {
                System.out.println("    " + group.name() + " - " + group.description());
                group.options().forEach(option -> System.out.println("      " + option.name() + " - "
                        + option.description() + " [" + option.controller() + "] value: " + option.value()
                        + " (default: " + option.defaultValue() + ")"));
            });
        });
    }
}
