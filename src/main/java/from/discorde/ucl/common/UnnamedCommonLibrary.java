/*
 * Entry point holding a shared logger and a configuration object built once at class
 * initialization; initialize only logs startup and the loaded size.
 */
package from.discorde.ucl.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnnamedCommonLibrary {
    public static final Logger LOGGER = LoggerFactory.getLogger(UnnamedCommonLibrary.class);

    /**
     * Built during static initialization, so this runs on first use of the class, before
     * initialize's body.
     */
    public static final ExampleJsonConfigWrapper EXAMPLE_CONFIGURATION_JSON = ExampleJsonConfigWrapper.createAndLoad();

    public static void initialize() {
        LOGGER.info("Unnamed Common Library initialized.");
        LOGGER.info("Example configuration loaded: {}", EXAMPLE_CONFIGURATION_JSON.size);
    }
}
