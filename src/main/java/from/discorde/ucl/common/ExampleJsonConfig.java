/*
 * Plain settings holder: a flag defaulting to true and a size defaulting to 16, each carrying
 * description text.
 */
package from.discorde.ucl.common;

import from.discorde.ucl.common.config.annotations.Comment;

public class ExampleJsonConfig {
    @Comment("Enable or disable this feature")
    public boolean enabled = true;

    @Comment("Maximum size value (must be between 0 and 100)")
    public int size = 16;
}
