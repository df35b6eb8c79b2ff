package across.util;

import across.data.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Commodities, their cargo types and unit prices, read from commodities.txt beside this class
 * (one "commodity cargo-type price" line each; '#' starts a comment).
 */
public class GoodsConstants {

    private static final Map<String, String> cargoTypes = new HashMap<String, String>();
    private static final Map<String, Long> prices = new HashMap<String, Long>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GoodsConstants.class.getResourceAsStream("commodities.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 3 && !fields[0].startsWith("#")) {
                    cargoTypes.put(fields[0], fields[1]);
                    prices.put(fields[0], Long.parseLong(fields[2]));
                }
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Unit price of the commodity, 0 when unknown.
     */
    public static long getCommodityPrice(String commodity) {
        Long price = prices.get(commodity);
        return price == null ? 0 : price;
    }

    /**
     * Cargo type that carries the commodity, null when unknown.
     */
    public static String resolveType(String commodityName) {
        return cargoTypes.get(commodityName);
    }

    /**
     * A fresh map from each cargo type to a new Resource of that type with capacity 0.
     */
    public static Map<String, Resource> getCargoTypesResourceMap() {
        Map<String, Resource> map = new HashMap<String, Resource>();
        for (String type : cargoTypes.values()) {
            Resource resource = new Resource();
            resource.setType(type);
            map.put(type, resource);
        }
        return map;
    }
}
