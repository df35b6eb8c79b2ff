/*
 * Loads an XML properties file once in the constructor. Each getter then reads and converts its
 * value from the loaded properties on every call.
 */
package across.visio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Display settings of the alliance visualiser, read from an XML properties file
 * (entries width, height, shadow, hgap, vgap, prefix, suffix).
 */
public class Config {

    private Properties properties = new Properties();

    public Config(String path) throws IOException {
        // try-with-resources closes the stream even when loadFromXML throws. Read and format
        // errors reach the caller as IOException.
        try (InputStream in = new FileInputStream(path)) {
            properties.loadFromXML(in);
        }
    }

    private int getInt(String key) {
        // A missing key gives 0. A value that is present but not numeric after trimming throws
        // NumberFormatException.
        return Integer.parseInt(properties.getProperty(key, "0").trim());
    }

    public int getWidth() {
        return getInt("width");
    }

    public int getHeight() {
        return getInt("height");
    }

    public int getShadow() {
        return getInt("shadow");
    }

    public int getHGap() {
        return getInt("hgap");
    }

    public int getVGap() {
        return getInt("vgap");
    }

    public String getPrefix() {
        return properties.getProperty("prefix", "");
    }

    public String getSuffix() {
        return properties.getProperty("suffix", "");
    }
}
