package lormero.visio3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import lormero.visio3D.ontology.Chart;

/**
 * Stand-in for the connection to the 3D viewer, the external "Visio engine" renderer program,
 * which is not part of this project. It draws nothing: it keeps the viewer state the calls
 * describe in the public maps and lists below, and logs each call (positions at FINE, the rest at
 * INFO). Objects get the smallest free index, so indices stay below the configured maximum number
 * of entities. The registered VisioCallbackListener can be driven through getCallbackListener().
 * A configuration file name, when given, is read as World (Configuration) like the viewer would.
 */
public class VisioConnection {

    private static final Logger LOGGER = Logger.getLogger(VisioConnection.class.getName());

    /** Object names by index. */
    public final Map<Short, String> objects = Collections.synchronizedMap(new TreeMap<Short, String>());
    /** {x, y, bearing} by object index. */
    public final Map<Short, double[]> positions = Collections.synchronizedMap(new HashMap<Short, double[]>());
    /** Texts by "info|batch|requests|relations index" or "batch x,y". */
    public final Map<String, String> texts = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<Short, Byte> loads = Collections.synchronizedMap(new HashMap<Short, Byte>());
    /** Charts by "index chartName". */
    public final Map<String, Chart> charts = Collections.synchronizedMap(new HashMap<String, Chart>());
    public final Map<String, Map<String, String>> agentInfos = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    /** "index agentName action" in call order. */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    /** "from->to kind" in call order. */
    public final List<String> communications = Collections.synchronizedList(new ArrayList<String>());
    private VisioCallbackListener callbackListener;

    public VisioConnection(String visioConfigFileName) throws Exception {
        if (visioConfigFileName != null) {
            Configuration.getConfiguration(visioConfigFileName);
        }
        LOGGER.info("Visio stand-in connected, configuration " + visioConfigFileName);
    }

    private void log(String s) {
        LOGGER.info("Visio: " + s);
    }

    public synchronized void sendReset() {
        objects.clear();
        positions.clear();
        texts.clear();
        loads.clear();
        charts.clear();
        agentInfos.clear();
        log("reset");
    }

    public void registerCallbackListener(VisioCallbackListener l) {
        callbackListener = l;
    }

    public VisioCallbackListener getCallbackListener() {
        return callbackListener;
    }

    public synchronized short sendCreateObject(String name, String object, String texture, int parent) {
        short index = 0;
        while (objects.containsKey(index)) {
            index++;
        }
        objects.put(index, name);
        log("create " + index + " " + name + " " + object + " " + texture);
        return index;
    }

    /** A negative index (an object never created) is ignored. */
    public synchronized void sendDestroyObject(short index) {
        if (index >= 0) {
            log("destroy " + index + " " + objects.remove(index));
            positions.remove(index);
        }
    }

    public void sendShowAction(String agentName, short index, byte action) {
        actions.add(index + " " + agentName + " " + action);
        log("action " + index + " " + agentName + " " + action);
    }

    /** Takes the entries of logged objects flagged positionUpdated. */
    public void sendPostionUpdate(Position2D[] all) {
        for (Position2D p : all) {
            if (p.logged && p.positionUpdated && p.objectIndex >= 0) {
                positions.put(p.objectIndex, new double[] {p.X, p.Y, p.bearing});
                LOGGER.fine("Visio: position " + p.objectIndex + " " + p.X + " " + p.Y);
            }
        }
    }

    public void sendCommunication(short fromIndex, short toIndex, byte kind) {
        communications.add(fromIndex + "->" + toIndex + " " + kind);
        log("communication " + fromIndex + "->" + toIndex + " " + kind);
    }

    public void sendAgentInfo(String agentName, short index, Map<String, String> params) {
        agentInfos.put(agentName, new HashMap<String, String>(params));
        log("agent info " + index + " " + agentName + " " + params);
    }

    public void sendRemoveAgent(String agentName) {
        agentInfos.remove(agentName);
        log("remove agent " + agentName);
    }

    private void text(String key, String text) {
        texts.put(key, text);
        log(key + ": " + text);
    }

    public void sendObjectInfo(short index, String text) {
        text("info " + index, text);
    }

    public void sendSpecialCarLoad(short index, byte load) {
        loads.put(index, load);
        log("load " + index + " " + load);
    }

    public void sendSetChart(short index, String chartName, Chart chart) {
        charts.put(index + " " + chartName, chart);
        log("chart " + index + " " + chartName);
    }

    public void sendRemoveChart(short index, String chartName) {
        charts.remove(index + " " + chartName);
        log("remove chart " + index + " " + chartName);
    }

    public void sendRelationInfoUpdate(short index, String agentName, String[] columnTitles, String[][] agentNames,
            short[][] containerIds, String[][] infoStrings, byte[][] infoColors) {
        text("relations " + index, agentName + " " + Arrays.toString(columnTitles) + " " + Arrays.deepToString(agentNames)
                + " " + Arrays.deepToString(infoStrings));
    }

    public void sendShowRequestIDs(short index, List<String> ids) {
        text("requests " + index, String.valueOf(ids));
    }

    public void sendBatchInfo(short index, String text) {
        text("batch " + index, text);
    }

    public void sendBatchInfo(double x, double y, String text) {
        text("batch " + x + "," + y, text);
    }
}
