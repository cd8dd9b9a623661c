/*
 * Declares a store of wireguard Config objects keyed by name, with lookup, insert, removal and
 * listing of the names.
 */
package app.keyed;

import java.util.Set;

import com.wireguard.config.Config;

public interface ConfigStore {
    void removeKey(String name);

    Config putConfig(String name, Config config);

    Set keys();

    Config getConfig(String name);
}
