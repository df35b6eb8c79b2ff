/*
 * Checks commodity lookups. Wheat resolves to the cargo type bulk with price 10, and an unknown
 * commodity resolves to null with price 0. Each call to getCargoTypesResourceMap returns a new
 * resource for bulk, so setting a capacity on one map leaves the next map's capacity at 0.
 */
package across.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import across.data.Resource;

import java.util.Map;

import org.junit.Test;

public class GoodsConstantsTest {

    /** Commodities resolve to cargo types of a fresh capacity map; unknown ones have no type and price 0. */
    @Test
    public void commoditiesFromData() {
        Map<String, Resource> map = GoodsConstants.getCargoTypesResourceMap();
        Resource bulk = map.get(GoodsConstants.resolveType("wheat"));
        assertEquals("bulk", bulk.getType());
        // The capacity set here must not show up in a map fetched later.
        bulk.setCapacity(5);
        assertNotSame(bulk, GoodsConstants.getCargoTypesResourceMap().get("bulk"));
        assertEquals(0, GoodsConstants.getCargoTypesResourceMap().get("bulk").getCapacity());
        assertEquals(10, GoodsConstants.getCommodityPrice("wheat"));
        assertNull(GoodsConstants.resolveType("gold"));
        assertEquals(0, GoodsConstants.getCommodityPrice("gold"));
    }
}
