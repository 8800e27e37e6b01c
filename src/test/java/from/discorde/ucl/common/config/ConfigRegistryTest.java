/*
 * Checks that ConfigRegistry keeps only the latest registration with its screen flag, and that
 * clear empties it. Also checks that YACL refuses to build a config screen when nothing is
 * registered.
 */
package from.discorde.ucl.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import from.discorde.ucl.common.integrations.YACL;

import org.junit.jupiter.api.Test;

/** Job 3, and the config screen's error path. */
class ConfigRegistryTest {
    @Test
    void aSecondRegistrationReplacesTheFirstAndClearLeavesNone() {
        ConfigRegistry.register("first", false, () -> {});
        // The second call's true flag replaces the first call's false, so hasScreenConfig follows
        // the latest registration.
        ConfigRegistry.register("second", true, () -> {});
        assertEquals("second", ConfigRegistry.getRegisteredConfig().orElseThrow().getConfig());
        assertTrue(ConfigRegistry.hasScreenConfig());

        ConfigRegistry.clear();
        assertTrue(ConfigRegistry.getRegisteredConfig().isEmpty());
        assertFalse(ConfigRegistry.hasScreenConfig());
    }

    @Test
    void theScreenNeedsARegisteredConfig() {
        // The registry is static and other tests may have left a config in it, so it is cleared
        // first; the null client is never reached because the screen is expected to throw.
        ConfigRegistry.clear();
        var error = assertThrows(IllegalStateException.class, () -> YACL.getInstance().createConfigScreen(null));
        assertEquals("No configuration registered", error.getMessage());
    }
}
