/*
 * Loads an XML simulation configuration with JAXB from the file named in `currentConfigFilename`,
 * normalizes its entity types and checks that typed params parse. It then serves that
 * configuration, cached file bytes, unmarshalled objects and stored library names to local
 * requesters over GIS topics. `init` must find the GIS server shell and the `config` property, and
 * load a valid configuration, before it subscribes to any request topic. Every requester of
 * `CONFIGURATION` is remembered so that `reloadAndRedistributeConfig`, queued from the GUI as an
 * agent event, can push a fresh configuration to each of them. Closing the GUI sends `KILL_ALL`.
 */
package cyvobex.simulation.configurator;

import lormero.container.agent.Agent;
import lormero.container.library.LibraryManager;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.Command;
import lormero.ontology.Message;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListener;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.util.LormeroXMLtools;

import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.ontology.EntityType;
import cyvobex.simulation.ontology.Param;
import cyvobex.simulation.ontology.UserScenario;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBException;

public class ConfiguratorAgent extends Agent implements GISTopicServerListener {

    /**
     * Obtained in init from the "gis/master" service; it stays null when the agent is not on the
     * server container, and every reply and command is sent through it.
     */
    private GISServerService.Shell gisShell;
    private Configuration configuration;
    /**
     * Names taken from the reason of `CONFIGURATION_REQUEST` topics; the set ignores repeat
     * requests and keeps first-request order for redistribution.
     */
    private LinkedHashSet<String> configurationReceivers = new LinkedHashSet<String>();
    /**
     * File read by `reloadConfig`; it starts as the first `config` entry and the GUI's combo box
     * changes it through a queued agent event.
     */
    String currentConfigFilename;
    /**
     * Package-visible because the GUI builds its combo box from this list.
     */
    LinkedList<String> configFilenames;
    /**
     * Raw file bytes keyed by path; emptied on every reload so files are read again afterwards.
     */
    private HashMap<String, byte[]> confFiles = new HashMap<String, byte[]>();
    /**
     * Unmarshalled objects keyed by the object path concatenated with the ontology class name.
     */
    private HashMap<String, Object> confObjects = new HashMap<String, Object>();
    /**
     * Maps a library file path to the name the library manager gave it.
     */
    private HashMap<String, String> loadedLibraries = new HashMap<String, String>();
    private ConfiguratorAgentGUI gui;

    @Override
    protected void handleIncomingMessage(Message m) {
        // All traffic for this agent goes through GIS topics, so a direct message is only logged
        // and released.
        logSevere("Unexpected incoming message: " + m);
        m.release();
    }

    /**
     * Returns false after logging on the first read, parse or param-type failure, but a parsed
     * configuration is already stored in the field by then, so callers must restore or abandon it.
     */
    private boolean reloadConfig() {
        File mainConfig = new File(this.currentConfigFilename);
        try (FileInputStream fis = new FileInputStream(mainConfig)) {
            this.configuration = (Configuration) LormeroXMLtools.unmarshallJAXBObject(Configuration.class, fis);
        } catch (FileNotFoundException ex) {
            logSevere("Configuration file not found: " + this.currentConfigFilename);
            return false;
        } catch (JAXBException ex) {
            ex.printStackTrace();
            logSevere("Configuration file '" + this.currentConfigFilename + "' is not compatible with Configuration.xsd !!!");
            return false;
        } catch (IOException ex) {
            logSevere("Loading configuration file '" + this.currentConfigFilename + "' failed.");
            return false;
        }

        // A negative crash range is replaced by negative infinity (for example -1 becomes
        // NEGATIVE_INFINITY), and the "VOID" simulation class is replaced by the full
        // VoidBehaviour class name.
        Iterator iter = this.configuration.getEntityType().iterator();
        while (iter.hasNext()) {
            EntityType item = (EntityType) iter.next();
            if (item.getCrashRange() < 0) {
                item.setCrashRange(Double.NEGATIVE_INFINITY);
            }
            if ("VOID".equals(item.getSimulationClass())) {
                item.setSimulationClass("cyvobex.simulation.entitysimulator.VoidBehaviour");
            }
        }

        // Check Param's value type
        Iterator entityIter = this.configuration.getEntityType().iterator();
        // Each param typed Double, Integer, Boolean or Long must parse as that type; params with
        // any other type are not checked.
        while (entityIter.hasNext()) {
            EntityType item = (EntityType) entityIter.next();
            Iterator paramIter = item.getParam().iterator();
            while (paramIter.hasNext()) {
                Param param = (Param) paramIter.next();
                if (param.getType().equals("Double")) {
                    try {
                        Double.parseDouble(param.getValue());
                    } catch (NumberFormatException nfe) {
                        logSevere("Double param: " + param.getName() + " for entity: " + item.getName() + " contains not double value.");
                        return false;
                    }
                } else if (param.getType().equals("Integer")) {
                    try {
                        // For example "3.0" or "12abc" fails here, while "-7" passes.
                        Integer.parseInt(param.getValue());
                    } catch (NumberFormatException nfe) {
                        logSevere("Integer param: " + param.getName() + " for entity: " + item.getName() + " contains not integer value.");
                        return false;
                    }
                } else if (param.getType().equals("Boolean")) {
                    try {
                        // The whole value must be true or false in any letter case, so "TRUE"
                        // passes while "yes" or "1" fails; throwing NumberFormatException reuses
                        // the shared catch for logging.
                        if (!param.getValue().matches("(?i)true|false")) throw new NumberFormatException();
                    } catch (NumberFormatException nfe) {
                        logSevere("Boolean param: " + param.getName() + " for entity: " + item.getName() + " contains not boolean value.");
                        return false;
                    }
                } else if (param.getType().equals("Long")) {
                    try {
                        Long.parseLong(param.getValue());
                    } catch (NumberFormatException nfe) {
                        logSevere("Long param: " + param.getName() + " for entity: " + item.getName() + " contains not long value.");
                        return false;
                    }
                }
            }
        }

        // Check Param's value type
        Iterator scenarioIter = this.configuration.getSimulationScenario().getUserScenario().iterator();
        // Applies the same type checks to the params of every user scenario in the simulation
        // scenario.
        while (scenarioIter.hasNext()) {
            UserScenario item = (UserScenario) scenarioIter.next();
            Iterator paramIter = item.getParam().iterator();
            while (paramIter.hasNext()) {
                Param param = (Param) paramIter.next();
                if (param.getType().equals("Double")) {
                    try {
                        Double.parseDouble(param.getValue());
                    } catch (NumberFormatException nfe) {
                        logSevere("Double param: " + param.getName() + " for UserScenario: " + item.getName() + " contains not double value.");
                        return false;
                    }
                } else if (param.getType().equals("Integer")) {
                    try {
                        Integer.parseInt(param.getValue());
                    } catch (NumberFormatException nfe) {
                        logSevere("Integer param: " + param.getName() + " for UserScenario: " + item.getName() + " contains not integer value.");
                        return false;
                    }
                } else if (param.getType().equals("Boolean")) {
                    try {
                        if (!param.getValue().matches("(?i)true|false")) throw new NumberFormatException();
                    } catch (NumberFormatException nfe) {
                        logSevere("Boolean param: " + param.getName() + " for UserScenario: " + item.getName() + " contains not boolean value.");
                        return false;
                    }
                } else if (param.getType().equals("Long")) {
                    try {
                        Long.parseLong(param.getValue());
                    } catch (NumberFormatException nfe) {
                        logSevere("Long param: " + param.getName() + " for UserScenario: " + item.getName() + " contains not long value.");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * The caches are cleared before loading, even if the load then fails, so later file, object
     * and library requests go back to disk.
     */
    void reloadAndRedistributeConfig() {
        this.confFiles.clear();
        this.confObjects.clear();
        this.loadedLibraries.clear();
        // `reloadConfig` may have replaced the field before validation failed, so the old
        // configuration is put back and receivers keep the one they already have.
        Configuration previous = this.configuration;
        if (!reloadConfig()) {
            this.configuration = previous;
            return;
        }
        Iterator<String> iter = this.configurationReceivers.iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            // Each remembered receiver name is used as the target of the new configuration.
            this.gisShell.sendTopicToLocal("CONFIGURATION", this.configuration, item);
        }
    }

    @Override
    public void init(AgentInfo ai, int initState) {
        this.setThreadPersistency(true);
        // Raises the thread one step above normal priority, capped at the maximum.
        Thread.currentThread().setPriority(Math.min(Thread.NORM_PRIORITY + 1, Thread.MAX_PRIORITY));
        this.gisShell = (GISServerService.Shell) this.getContainer().getServiceManager().getService(this, "gis/master");
        // Without the server shell there is nothing to send QUIT through, so the agent only stops
        // itself instead of calling `shutdownContainer`.
        if (this.gisShell == null) {
            logSevere("Agent can run only on the server container.");
            this.stop();
            return;
        }
        this.configFilenames = this.getContainer().getMultipleProperty("config");
        if (this.configFilenames == null) {
            logSevere("Cannot find initialization attribute: config");
            this.shutdownContainer();
            return;
        }
        // The first listed configuration file is loaded at startup; a load failure shuts down the
        // whole container.
        this.currentConfigFilename = configFilenames.getFirst();
        if (!reloadConfig()) {
            this.shutdownContainer();
            return;
        }
        try {
            // `invokeAndWait` ensures `gui` is either set or left null before the
            // `SIMULATION_STARTED` listener below can read it; a failed GUI only logs a warning.
            javax.swing.SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    try {
                        gui = new ConfiguratorAgentGUI(ConfiguratorAgent.this);
                    } catch (Exception ex) {
                        logWarning("Cannot create GUI due to: " + ex);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Requests are subscribed only after a valid configuration exists, so the first
        // `CONFIGURATION_REQUEST` never receives a null configuration.
        this.gisShell.subscribeTopic("CONFIGURATION_REQUEST", this);
        this.gisShell.subscribeTopic("CONFIGURATION_FILE_REQUEST", this);
        this.gisShell.subscribeTopic("CONFIGURATION_OBJECT_REQUEST", this);
        this.gisShell.subscribeTopic("LOAD_LIBRARY_REQUEST", this);
        this.gisShell.subscribeTopic("SIMULATION_STARTED", new GISTopicServerListenerWithoutLogin() {

            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
                // The content arrives as a string; "true" disables reloading and switching files
                // while the simulation runs, and any other value enables them.
                final boolean started = Boolean.parseBoolean((String) content);
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (gui != null) {
                            gui.reloadButton.setEnabled(!started);
                            // The combo box is null when only one configuration file is listed.
                            if (gui.configurationComboBox != null) {
                                gui.configurationComboBox.setEnabled(!started);
                            }
                        }
                    }
                });
            }

            public void addEvent(Runnable e) {
                // Forwards listener work to the agent's own event queue.
                ConfiguratorAgent.this.addEvent(e);
            }
        });
    }

    private void shutdownContainer() {
        // Asks the container to quit by sending a QUIT command on the `COMMAND` topic.
        Command command = new Command();
        command.setName("QUIT");
        this.gisShell.sendTopicToLocal("COMMAND", command);
    }

    public void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress) {
    }

    public void handleLogoutTopic(String topic, String remoteContainerName) {
    }

    /**
     * Each request is served only when it is local (no remote container name) and carries a
     * reason, which names the requester and is the target of the reply; anything else reaches the
     * final branch and is logged.
     */
    public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
        if (topic.equals("CONFIGURATION_REQUEST") && (remoteContainerName == null) && (reason != null)) {
            // Remembering the requester means later reloads are pushed to it as well.
            this.configurationReceivers.add(reason);
            this.gisShell.sendTopicToLocal("CONFIGURATION", this.configuration, reason);
        } else if (topic.equals("CONFIGURATION_FILE_REQUEST") && (remoteContainerName == null) && (reason != null)) {
            String filePath = (String) content;
            byte[] retVal = this.confFiles.get(filePath);
            // On any read failure `retVal` stays null and null is sent, and nothing is cached, so
            // the next request tries the file again.
            if (retVal == null) {
                try {
                    FileInputStream fis = new FileInputStream(filePath);
                    // The buffer is sized from `available()`, and a short read is turned into an
                    // exception so the partial bytes are never cached.
                    int toRead = fis.available();
                    retVal = new byte[toRead];
                    if (fis.read(retVal) != toRead) {
                        fis.close();
                        throw new Exception("Cannot read all content");
                    }
                    fis.close();
                    this.confFiles.put(filePath, retVal);
                } catch (Exception ex) {
                    logWarning("Cannot read configuration file : " + filePath + "\ndue to: " + ex.toString());
                }
            }
            this.gisShell.sendTopicToLocal("CONFIGURATION_FILE", retVal, reason);
        } else if (topic.equals("CONFIGURATION_OBJECT_REQUEST") && (remoteContainerName == null) && (reason != null)) {
            // The request content is a two-element String array of file path and class name; the
            // cache key concatenates them, for example "a.xml" and "x.Y" give "a.xmlx.Y".
            String[] request = (String[]) content;
            String objectPath = request[0];
            String ontology = request[1];
            String key = objectPath + ontology;
            Object retVal = this.confObjects.get(key);
            if (retVal == null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(objectPath);
                    ClassLoader cl = this.getClassLoader();
                    // The ontology class is resolved through this agent's class loader before
                    // being passed to the JAXB unmarshaller.
                    Class ontologyClass = cl.loadClass(ontology);
                    retVal = LormeroXMLtools.unmarshallJAXBObject(ontologyClass, fis);
                    this.confObjects.put(key, retVal);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logWarning("Cannot read configuration object : " + objectPath + "\ndue to: " + ex.toString());
                }
                // The stream is closed after both success and failure; a close error is ignored.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                    }
                }
            }
            this.gisShell.sendTopicToLocal("CONFIGURATION_OBJECT", retVal, reason);
        } else if (topic.equals("LOAD_LIBRARY_REQUEST") && (remoteContainerName == null) && (reason != null)) {
            String libraryPath = (String) content;
            String translatedLibraryName = this.loadedLibraries.get(libraryPath);
            if (translatedLibraryName == null) {
                try {
                    // The file must exist, its name is obtained from the library manager, and it
                    // is stored only when no library of that name exists yet; only a full success
                    // is cached.
                    File lib = new File(libraryPath);
                    if (!lib.exists()) {
                        throw new Exception("Library file not found: " + libraryPath);
                    }
                    LibraryManager lm = this.getContainer().getLibraryManager();
                    translatedLibraryName = lm.getLibraryName(lib);
                    if (translatedLibraryName == null) {
                        throw new Exception("Problem with name conversion for: " + libraryPath);
                    }
                    if (!lm.exists(translatedLibraryName)) {
                        if (lm.storeLibrary(lib, "Scenario library") == null) {
                            throw new Exception("Cannot load library: " + libraryPath);
                        }
                    }
                    this.loadedLibraries.put(libraryPath, translatedLibraryName);
                } catch (Exception ex) {
                    this.logSevere("Problem with library loading due to: " + ex.toString());
                    // The name may already have been set before a later step failed, so it is
                    // cleared to make the requester receive null as the failure signal.
                    translatedLibraryName = null;
                }
            }
            this.gisShell.sendTopicToLocal("LOAD_LIBRARY_RESPONSE", translatedLibraryName, reason);
        } else {
            this.logSevere("Unexpected incoming topic: " + topic);
        }
    }

    Configuration getConfiguration() {
        // Package-visible accessor for the currently loaded configuration.
        return this.configuration;
    }

    @Override
    protected void finish() {
        // Hides the GUI window when the agent finishes; the GUI may be null if it could not be
        // created.
        if (this.gui != null) {
            this.gui.setVisible(false);
        }
    }

    void closedGUI() {
        // Sends `KILL_ALL` when the window closes; it is skipped when the shell was never
        // obtained.
        if (this.gisShell != null) {
            this.gisShell.sendTopicToLocal("KILL_ALL", "");
        }
    }
}
