package app.keyed;

import java.util.Set;

import com.wireguard.config.a_2;

/**
 * Every lookup, insert and removal is by name; keys returns a raw Set.
 */
public interface ConfigStore {
    void removeKey(String name);

    a_2 putConfig(String name, a_2 config);

    Set keys();

    a_2 getConfig(String name);
}
