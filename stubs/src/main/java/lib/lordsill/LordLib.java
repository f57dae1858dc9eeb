// Replacement for the LordLib library plug-in, which no registry serves: the stand-in server loads
// it as the plug-in LordLib for a part that depends on it; its classes live in lib.lordsill.*.
package lib.lordsill;

import org.bukkit.plugin.java.JavaPlugin;

public class LordLib extends JavaPlugin {
    /** The build after 'b' is what the parts check. */
    public static final String VERSION = "1.0b21";
}
