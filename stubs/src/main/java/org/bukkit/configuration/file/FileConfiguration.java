// Stand-in for the Bukkit server API (stubs/): only what the plug-in and the console server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read into nested maps, addressed by dotted paths such as WHITELIST.ENABLE. */
public class FileConfiguration {
	private Map<String, Object> root;

	public FileConfiguration(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			root = new Yaml().load(reader);
		}
		if (root == null) {
			root = new LinkedHashMap<>();
		}
	}

	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		// A null value is stored under the key here, whereas Bukkit removes the key.
		node.put(keys[keys.length - 1], value);
	}

	/**
	 * Unlike Bukkit, this creates no parent folders, so saving into a missing folder fails.
	 */
	public void save(String file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(Paths.get(file))) {
			new Yaml(options).dump(root, writer);
		}
	}
}
