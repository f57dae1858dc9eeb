// Stand-in for the Minecraft server's API (org.bukkit): a configuration file, paths split at dots.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    private Object get(String path) {
        Object value = get(path, null);
        return value != null ? value : defaults.get(path);
    }

    @SuppressWarnings("unchecked")
    private Object get(String path, Object def) {
        Object node = values;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return def;
            }
            // Keys are looked up as strings, but YAML may load a key such as 1 as a number, so
            // such paths find nothing here; Bukkit turns every loaded key into a string.
            node = ((Map<String, Object>) node).get(key);
        }
        return node != null ? node : def;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = values;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        // A null value stays as a key holding null, which save writes out; Bukkit removes the key
        // instead.
        node.put(keys[keys.length - 1], value);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // deep is ignored and defaults are left out: only the top-level keys, whereas Bukkit adds
        // nested paths when deep is true.
        return values.keySet();
    }

    /** The section at a path ("" for the whole file), or null where the path holds no section. */
    public ConfigurationSection getConfigurationSection(String path) {
        if (path.isEmpty()) {
            return this;
        }
        Object node = get(path, null);
        if (!(node instanceof Map)) {
            return null;
        }
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : ((Map<?, ?>) node).keySet()) {
            keys.add(String.valueOf(key));
        }
        // The section is a snapshot of key names that ignores deep, not Bukkit's live section.
        return deep -> keys;
    }

    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (get(entry.getKey(), null) == null) {
                    set(entry.getKey(), entry.getValue());
                }
            }
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(dump).dump(values), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException {
        values.clear();
        Object loaded = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        if (loaded instanceof Map) {
            values.putAll((Map<String, Object>) loaded);
        }
    }
}
