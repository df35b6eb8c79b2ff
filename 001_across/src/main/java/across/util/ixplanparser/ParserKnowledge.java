package across.util.ixplanparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resource lists that tell the parser which plan resources are vehicles, picked-up or dropped
 * materials, and which vehicle carries which materials (null: none).
 */
public class ParserKnowledge {

    List<String> vehicles = new ArrayList<String>();
    List<String> pickupMaterials = new ArrayList<String>();
    List<String> dropMaterials = new ArrayList<String>();
    Map<String, List<String>> whichVehicleTransportWhichMaterial = new HashMap<String, List<String>>();
    Map<String, String> templatePlaces = new HashMap<String, String>();

    public List<String> getVehicles() {
        return vehicles;
    }

    public List<String> getPickupMaterials() {
        return pickupMaterials;
    }

    public List<String> getDropMaterials() {
        return dropMaterials;
    }

    public Map<String, List<String>> getWhichVehicleTransportWhichMaterial() {
        return whichVehicleTransportWhichMaterial;
    }

    public Map<String, String> getTemplatePlaces() {
        return templatePlaces;
    }
}
