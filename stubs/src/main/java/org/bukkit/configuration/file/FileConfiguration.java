// Stand-in for the Bukkit API's FileConfiguration: a plugin's config.yml, read and written with snakeyaml.
// Values come from the data folder's file; keys missing there fall back to the bundled defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	public FileConfiguration(File file, InputStream defaults) {
		try {
			read(defaults, this.defaults);
			if (file.exists()) {
				read(new FileInputStream(file), values);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void read(InputStream in, Map<String, Object> into) throws IOException {
		try (in) {
			Map<String, Object> map = in == null ? null : new Yaml().load(in);
			if (map != null) {
				into.putAll(map);
			}
		}
	}

	public FileConfiguration options() {
		return this;
	}

	/** When true, saving writes the bundled defaults too, under the values that are set. */
	public FileConfiguration copyDefaults(boolean value) {
		this.copyDefaults = value;
		return this;
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** The list held, so changing it changes this configuration. */
	public List<?> getList(String path) {
		return get(path) instanceof List<?> list ? list : null;
	}

	public List<String> getStringList(String path) {
		List<?> list = getList(path);
		return list == null ? List.of() : list.stream().map(String::valueOf).toList();
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
		all.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(all, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
