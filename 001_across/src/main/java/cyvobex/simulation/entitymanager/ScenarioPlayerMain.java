/*
 * Plays a scenario by creating simulation entities one after another as simulation time advances.
 * scenarioUpdated checks a new scenario against its configuration, fills the lookup maps for
 * entity types, visibility categories and templates, and rewrites library names through the table
 * of loaded libraries; an error sets confFailed, so the next start ends the scenario at once.
 * startScenario or startReplay then reset the entity iterator, and each simulationTimestampUpdated
 * call creates the entities that are due, building an EntityRecord through specifyEntity and a
 * ContainerStartup from the startup template. Each entity's start time is the previous one's plus
 * its start time difference, counted from 5000 after the start time. The ScenarioControl must be
 * set before any other call, since logging, loading and entity creation all go through it.
 */
package cyvobex.simulation.entitymanager;

import lormero.ontology.ContainerStartup;
import lormero.util.LormeroXMLtools;

import cyvobex.simulation.configurator.ConfiguratorTools;
import cyvobex.simulation.global.Constants;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Agent;
import cyvobex.simulation.ontology.ConfFile;
import cyvobex.simulation.ontology.ConfObject;
import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.ontology.Entity;
import cyvobex.simulation.ontology.EntityParamsTemplate;
import cyvobex.simulation.ontology.EntityStartupTemplate;
import cyvobex.simulation.ontology.EntityType;
import cyvobex.simulation.ontology.Library;
import cyvobex.simulation.ontology.Param;
import cyvobex.simulation.ontology.Scenario;
import cyvobex.simulation.ontology.Service;
import cyvobex.simulation.ontology.Variable;
import cyvobex.simulation.ontology.VisibilityCategory;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;
import cyvobex.simulation.ontology.flightplan.FlightPlan;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

public class ScenarioPlayerMain implements ScenarioPlayer {

    /**
     * Placeholder that applyReplace swaps for the entity's container name in parameter values,
     * file paths, and agent and service names.
     */
    private static final String CONTAINER_NAME = "%CONTAINER_NAME%";
    /**
     * Receives log messages, new entities and the end-of-scenario signal; it must be set through
     * setScenarioControl before scenarioUpdated or any start call.
     */
    private ScenarioControl scenarioControl;
    private Scenario scenario;
    /**
     * started is true from a successful start until endOfScenario or a configuration failure;
     * replay selects flight plan replay mode; confFailed records that the last scenarioUpdated
     * found an error and makes the next start end the scenario immediately.
     */
    private boolean started = false, replay = false, confFailed=false;
    /**
     * Simulation time passed to the last start call; the reload logic in scenarioUpdated measures
     * entity offsets from it.
     */
    private long startSimulationTimestamp;
    /**
     * Position in the scenario's entity list; readNextEntity advances it, and start calls or a
     * reload during play recreate it.
     */
    private Iterator entityIterator;
    /**
     * Next entity still to be created, or null once the list is exhausted.
     */
    private Entity nextEntity;
    /**
     * Scheduled start time of nextEntity; the entity is created once simulation time reaches this
     * value minus 5000.
     */
    private long nextEntityStartSimulationTimestamp;
    /**
     * Lookup tables keyed by name; scenarioUpdated rebuilds them, and validation and entity
     * creation read them.
     */
    private HashMap<String, EntityType> entityTypes;
    private HashMap<String, VisibilityCategory> visibilityCategories;
    private HashMap<String, EntityStartupTemplate> startupTemplates;
    private HashMap<String, EntityParamsTemplate> paramsTemplates;

    public ScenarioPlayerMain() {
        entityTypes = new HashMap<String, EntityType>();
        visibilityCategories = new HashMap<String, VisibilityCategory>();
        startupTemplates = new HashMap<String, EntityStartupTemplate>();
        paramsTemplates = new HashMap<String, EntityParamsTemplate>();
    }

    /**
     * Logs the error as severe and marks the configuration as failed; if a scenario is already
     * playing it is ended at once and started is cleared, so later timestamp updates create
     * nothing.
     */
    private void confFailed(String err){
        scenarioControl.logSevere(err);
        confFailed=true;
        if(started){
            scenarioControl.endOfScenario(this);
            started=false;
        }
    }

    /**
     * Checks a new scenario and rebuilds the lookup maps from it; on the first fatal error it
     * calls confFailed and returns, leaving the maps only partly filled. A null scenario returns
     * right after the failure flag is cleared, keeping the previous maps.
     */
    void scenarioUpdated(Configuration newConfiguration, Scenario newScenario) {
        confFailed=false;
        
        scenario = newScenario;
        if (scenario == null) return;

        // Entity types come from the configuration; a later type with the same name replaces an
        // earlier one.
        entityTypes.clear();
        Iterator typeIter = newConfiguration.getEntityType().iterator();
        while (typeIter.hasNext()) {
            EntityType type = (EntityType) typeIter.next();
            entityTypes.put(type.getName(), type);
        }

        visibilityCategories.clear();
        // ALWAYS_VISIBLE is added first so entities can name it even when the configuration does
        // not list it; a configuration category with the same name replaces it.
        visibilityCategories.put(Constants.ALWAYS_VISIBLE.getName(), Constants.ALWAYS_VISIBLE);
        Iterator categoryIter = newConfiguration.getVisibilityCategory().iterator();
        while (categoryIter.hasNext()) {
            VisibilityCategory category = (VisibilityCategory) categoryIter.next();
            visibilityCategories.put(category.getName(), category);
        }

        startupTemplates.clear();

        // First pass: collect every library named by the agents and services of all startup
        // templates, without duplicates and in first-seen order, so each library is requested
        // once.
        LinkedHashSet<String> libraries = new LinkedHashSet<String>();
        Iterator startupIter = scenario.getEntityStartupTemplate().iterator();
        while (startupIter.hasNext()) {
            EntityStartupTemplate startupTemplate = (EntityStartupTemplate) startupIter.next();

            Iterator agentIter = startupTemplate.getAgent().iterator();
            while (agentIter.hasNext()) {
                Agent agent = (Agent) agentIter.next();
                Iterator libIter = agent.getLibrary().iterator();
                while (libIter.hasNext()) {
                    Library library = (Library) libIter.next();
                    libraries.add(library.getLib());
                }
            }

            Iterator serviceIter = startupTemplate.getService().iterator();
            while (serviceIter.hasNext()) {
                Service service = (Service) serviceIter.next();
                Iterator libIter = service.getLibrary().iterator();
                while (libIter.hasNext()) {
                    Library library = (Library) libIter.next();
                    libraries.add(library.getLib());
                }
            }

        }
        // The returned table maps each requested library name to the name used at startup; a name
        // missing from it means that library could not be loaded.
        Map<String, String> translateTable = ConfiguratorTools.loadLibraries(scenarioControl, libraries);

        // Second pass: rewrite each Library in place to its translated name, so
        // getContainerStartup later passes the loaded names. A template goes into startupTemplates
        // only after all its libraries have been translated.
        startupIter = scenario.getEntityStartupTemplate().iterator();
        while (startupIter.hasNext()) {
            EntityStartupTemplate startupTemplate = (EntityStartupTemplate) startupIter.next();

            Iterator agentIter = startupTemplate.getAgent().iterator();
            while (agentIter.hasNext()) {
                Agent agent = (Agent) agentIter.next();
                Iterator libIter = agent.getLibrary().iterator();
                while (libIter.hasNext()) {
                    Library library = (Library) libIter.next();
                    String nlib=translateTable.get(library.getLib());
                    if(nlib==null){
                        confFailed("Library for agent: "+agent.getName()+" in Entity Template: "+startupTemplate.getName()+" cannot be loaded.");
                        return;
                    }
                    library.setLib(nlib);
                }
            }

            Iterator serviceIter = startupTemplate.getService().iterator();
            while (serviceIter.hasNext()) {
                Service service = (Service) serviceIter.next();
                Iterator libIter = service.getLibrary().iterator();
                while (libIter.hasNext()) {
                    Library library = (Library) libIter.next();
                    String nlib=translateTable.get(library.getLib());
                    if(nlib==null){
                        confFailed("Library for service: "+service.getName()+" in Entity Template: "+startupTemplate.getName()+" cannot be loaded.");
                        return;
                    }
                    library.setLib(nlib);
                }
            }
            startupTemplates.put(startupTemplate.getName(), startupTemplate);
        }

        // Params templates are only stored here; specifyEntity reports an unknown one.
        paramsTemplates.clear();
        Iterator paramsIter = scenario.getEntityParamsTemplate().iterator();
        while (paramsIter.hasNext()) {
            EntityParamsTemplate paramsTemplate = (EntityParamsTemplate) paramsIter.next();
            paramsTemplates.put(paramsTemplate.getName(), paramsTemplate);
        }

        // Reused for each entity and cleared before use; they hold the file paths and the
        // path-to-class pairs to check.
        LinkedHashSet<String> resourcesFiles = new LinkedHashSet<String>();
        LinkedHashMap<String, String> resourcesObjects = new LinkedHashMap<String, String>();
        Entity specified;

        // Each entity must name a known type, visibility category and startup template, and must
        // either have a simulation class on its type or be linked to another entity; an empty
        // string counts as missing.
        Iterator entityListIter = scenario.getEntity().iterator();
        while (entityListIter.hasNext()) {
            Entity entity = (Entity) entityListIter.next();
            EntityType entityType = entityTypes.get(entity.getEntityTypeName());
            if (entityType == null) {
                confFailed("Unknown entity type: " + entity.getEntityTypeName() + " for entity: " + entity.getContainerName());
                return;
            }
            if (!visibilityCategories.containsKey(entity.getVisibilityCategoryName())) {
                confFailed("Unknown visibility category: " + entity.getVisibilityCategoryName() + " for entity: " + entity.getContainerName());
                return;
            }
            if (!startupTemplates.containsKey(entity.getUseEntityStartupTemplateName())) {
                confFailed("Unknown entity startup template: " + entity.getUseEntityStartupTemplateName() + " for entity: " + entity.getContainerName());
                return;
            }
            if(
                    (entityType.getSimulationClass()==null || "".equals(entityType.getSimulationClass()))
                    && (entity.getLinkedToEntity()==null || "".equals(entity.getLinkedToEntity()))
                    ){
                confFailed("Entity: " + entity.getContainerName() + " is not linked to any other entity and doesn't have simulation class specified in entity type: " + entity.getEntityTypeName());
                return;
            }
            
            // Resolving the params template and placeholders here catches an unknown template name
            // before play starts; the thrown exception's text becomes the error message.
            try {
                specified = specifyEntity(entity);
            } catch (Exception ex) {
                confFailed(ex.toString());
                return;
            }

            // Checks the substituted parameter values against their declared type, so that
            // getEntityRecord can parse them later; types other than these four pass unchecked.
            Iterator paramIter = specified.getParam().iterator();
            while (paramIter.hasNext()) {
                Param param = (Param) paramIter.next();
                if (param.getType().equals("Double")) {
                    try {
                        Double.parseDouble(param.getValue());
                    } catch (NumberFormatException nex) {
                        confFailed("Wrong format of double parameter: " + param.getName() + " of entity: " + specified.getContainerName());
                    }
                } else if (param.getType().equals("Integer")) {
                    try {
                        Integer.parseInt(param.getValue());
                    } catch (NumberFormatException nex) {
                        confFailed("Wrong format of integer parameter: " + param.getName() + " of entity: " + specified.getContainerName());
                    }
                } else if (param.getType().equals("Boolean")) {
                    try {
                        // The whole value must be true or false in any letter case, for example
                        // TRUE or False; the thrown NumberFormatException only routes a mismatch
                        // to the same catch used for the numeric types.
                        if (!param.getValue().matches("(?i)true|false")) throw new NumberFormatException();
                    } catch (NumberFormatException nex) {
                        confFailed("Wrong format of boolean parameter: " + param.getName() + " of entity: " + specified.getContainerName());
                    }
                } else if (param.getType().equals("Long")) {
                    try {
                        Long.parseLong(param.getValue());
                    } catch (NumberFormatException nex) {
                        confFailed("Wrong format of long parameter: " + param.getName() + " of entity: " + specified.getContainerName());
                    }
                }
            }

            resourcesFiles.clear();

            Iterator confFileIter = specified.getConfFile().iterator();
            while (confFileIter.hasNext()) {
                ConfFile confFile = (ConfFile) confFileIter.next();
                resourcesFiles.add(confFile.getFilePath());
            }
            // Checks that every configuration file path, after placeholder replacement, can be
            // found through ScenarioControl.
            if(!ConfiguratorTools.confFilesExists(scenarioControl, resourcesFiles)){
                confFailed("Some configuration file for entity: "+specified.getContainerName()+" cannot be loaded");
                return;
            }

            resourcesObjects.clear();
            
            Iterator confObjectIter = specified.getConfObject().iterator();
            while (confObjectIter.hasNext()) {
                ConfObject confObject = (ConfObject) confObjectIter.next();
                // Keyed by file path, so two objects with the same path keep only the last
                // definition class.
                resourcesObjects.put(confObject.getFilePath(), confObject.getDefClass());
            }
            if(!ConfiguratorTools.confObjectsExists(scenarioControl, resourcesObjects)){
                confFailed("Some configuration object for entity: "+specified.getContainerName()+" cannot be loaded");
                return;
            }

        }
        
        // On a reload during play, walk the new entity list and sum start time differences until
        // the sum reaches the offset of the entity that was due next, then resume from there.
        // Example: start 0 and next due at 12000 give a requested 7000. Differences 3000, 3000,
        // 2000 sum to 3000, 6000, 8000, so play resumes at the third entity with timestamp 13000.
        // At least one entity is taken, so an offset of 0 resumes at the first entity. Running out
        // of entities ends the scenario; a scenario with no entity left due stays ended.
        if (started && nextEntity != null) {
            entityIterator = scenario.getEntity().iterator();
            long requestedDur = nextEntityStartSimulationTimestamp - startSimulationTimestamp - 5000;
            long cur = 0;
            do {
                if (!entityIterator.hasNext()) {
                    nextEntity = null;
                    scenarioControl.endOfScenario(this);
                    return;
                }
                nextEntity = (Entity) entityIterator.next();
                cur += nextEntity.getStartTimeDiff();
            } while (cur < requestedDur);
            nextEntityStartSimulationTimestamp = startSimulationTimestamp + 5000 + cur;
        }

    }

    /**
     * Replaces the container name placeholder first and then each variable name with its
     * replacement, in list order, so a later variable can rewrite text produced by an earlier one.
     * String.replaceAll reads the names as regular expressions and the replacement texts with its
     * own replacement syntax.
     */
    private String applyReplace(String text, Entity original) {
        String retVal = text.replaceAll(CONTAINER_NAME, original.getContainerName());
        Iterator variableIter = original.getVariable().iterator();
        while (variableIter.hasNext()) {
            Variable variable = (Variable) variableIter.next();
            retVal = retVal.replaceAll(variable.getName(), variable.getReplaceWith());
        }
        return retVal;
    }

    /**
     * Returns a clone of the entity with placeholders and variables applied to its parameter
     * values and to its conf file and conf object paths, plus the params template's items. Throws
     * when a named params template is missing; a null or empty name means no template is used.
     */
    private Entity specifyEntity(Entity original) throws Exception {
        EntityParamsTemplate template = null;
        boolean useTemplate = true;
        if (original.getUseEntityParamsTemplateName() == null || original.getUseEntityParamsTemplateName().length() == 0) {
            useTemplate = false;
        } else {
            template = paramsTemplates.get(original.getUseEntityParamsTemplateName());
            if (template == null) {
                throw new Exception("Cannot find EntityParamTemplate: " + original.getUseEntityParamsTemplateName() + " for entity: " + original.getContainerName());
            }
        }

        Entity retVal = (Entity) LormeroXMLtools.cloneSerializable(original);

        // Variables are only needed for replacement, which reads them from original, so the
        // specified entity carries none.
        retVal.getVariable().clear();

        Iterator paramIter = retVal.getParam().iterator();
        while (paramIter.hasNext()) {
            Param param = (Param) paramIter.next();
            param.setValue(applyReplace(param.getValue(), original));
        }

        Iterator confFileIter = retVal.getConfFile().iterator();
        while (confFileIter.hasNext()) {
            ConfFile confFile = (ConfFile) confFileIter.next();
            confFile.setFilePath(applyReplace(confFile.getFilePath(), original));
        }

        Iterator confObjectIter = retVal.getConfObject().iterator();
        while (confObjectIter.hasNext()) {
            ConfObject confObject = (ConfObject) confObjectIter.next();
            confObject.setFilePath(applyReplace(confObject.getFilePath(), original));
        }

        // Each template item is cloned, given placeholders and inserted at index 0, so template
        // items come before the entity's own, in reverse template order. For example template
        // params A, B and entity param X give B, A, X; getEntityRecord puts them into a map in
        // that order, so an entity param with the same name as a template param overrides its
        // value.
        if (useTemplate) {
            Iterator templateParamIter = template.getParam().iterator();
            while (templateParamIter.hasNext()) {
                Param param = (Param) LormeroXMLtools.cloneSerializable((Param) templateParamIter.next());
                param.setValue(applyReplace(param.getValue(), original));
                retVal.getParam().add(0, param);
            }

            Iterator templateFileIter = template.getConfFile().iterator();
            while (templateFileIter.hasNext()) {
                ConfFile confFile = (ConfFile) LormeroXMLtools.cloneSerializable((ConfFile) templateFileIter.next());
                confFile.setFilePath(applyReplace(confFile.getFilePath(), original));
                retVal.getConfFile().add(0, confFile);
            }

            Iterator templateObjectIter = template.getConfObject().iterator();
            while (templateObjectIter.hasNext()) {
                ConfObject confObject = (ConfObject) LormeroXMLtools.cloneSerializable((ConfObject) templateObjectIter.next());
                confObject.setFilePath(applyReplace(confObject.getFilePath(), original));
                retVal.getConfObject().add(0, confObject);
            }
        }

        return retVal;

    }

    /**
     * Builds the container startup description from the entity's startup template: one agent entry
     * per template agent and one service entry per template service, with placeholders and
     * variables applied to names and parameter values. Throws if the startup template is unknown,
     * which scenarioUpdated has already checked.
     */
    private ContainerStartup getContainerStartup(Entity entity) throws Exception {
        EntityStartupTemplate est = startupTemplates.get(entity.getUseEntityStartupTemplateName());
        if (est == null) {
            throw new Exception("Cannot find entity startup template: " + entity.getUseEntityStartupTemplateName() + " for entity: " + entity.getContainerName());
        }

        //prepare agents and services
        ContainerStartup cs = new ContainerStartup();
        // These two collections are cleared and refilled for each agent and service before being
        // handed to the ContainerStartup.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        LinkedList<String> libs = new LinkedList<String>();
        Iterator agentIter = est.getAgent().iterator();
        Agent agent;
        while (agentIter.hasNext()) {
            agent = (Agent) agentIter.next();
            params.clear();
            libs.clear();
            Iterator libIter = agent.getLibrary().iterator();
            while (libIter.hasNext()) {
                Library library = (Library) libIter.next();
                // These are the translated library names that scenarioUpdated wrote back.
                libs.add(library.getLib());
            }
            Iterator paramIter = agent.getParam().iterator();
            while (paramIter.hasNext()) {
                Param param = (Param) paramIter.next();
                params.put(param.getName(), applyReplace(param.getValue(), entity));
            }
            cs.addAgent(applyReplace(agent.getName(), entity), agent.getMainClass(), libs, params);
        }
        Iterator serviceIter = est.getService().iterator();
        Service service;
        while (serviceIter.hasNext()) {
            service = (Service) serviceIter.next();
            libs.clear();
            params.clear();
            Iterator libIter = service.getLibrary().iterator();
            while (libIter.hasNext()) {
                Library library = (Library) libIter.next();
                libs.add(library.getLib());
            }
            Iterator paramIter = service.getParam().iterator();
            while (paramIter.hasNext()) {
                Param param = (Param) paramIter.next();
                params.put(param.getName(), applyReplace(param.getValue(), entity));
            }
            //TODO: Service params are not passed to the container startup
            cs.addService(applyReplace(service.getName(), entity), service.getMainClass(), libs);
        }
        return cs;
    }

    /**
     * Builds the record used to create an entity at startTime: it specifies the entity again,
     * wraps its type and visibility category in an EntityTypeDescriptor, sorts the parameters into
     * one map per type, and loads configuration files and objects.
     */
    private EntityRecord getEntityRecord(Entity entity, long startTime) throws Exception {
        Entity spec = specifyEntity(entity);

        EntityType entityType = entityTypes.get(entity.getEntityTypeName());
        EntityTypeDescriptor etd = new EntityTypeDescriptor(scenarioControl, entityType, visibilityCategories.get(entity.getVisibilityCategoryName()));

        LinkedHashMap<String, String> paramsString = new LinkedHashMap<String, String>();
        LinkedHashMap<String, Double> paramsDouble = new LinkedHashMap<String, Double>();
        LinkedHashMap<String, Integer> paramsInteger = new LinkedHashMap<String, Integer>();
        LinkedHashMap<String, Boolean> paramsBoolean = new LinkedHashMap<String, Boolean>();
        LinkedHashMap<String, Long> paramsLong = new LinkedHashMap<String, Long>();
        // Values were already checked in scenarioUpdated, so a parse failure here drops that
        // parameter silently; types other than the five named are ignored. Boolean.parseBoolean
        // never throws and returns false for anything but true in any letter case.
        Iterator paramIter = spec.getParam().iterator();
        while (paramIter.hasNext()) {
            Param param = (Param) paramIter.next();
            if (param.getType().equals("String")) {
                paramsString.put(param.getName(), param.getValue());
            } else if (param.getType().equals("Double")) {
                try {
                    paramsDouble.put(param.getName(), Double.parseDouble(param.getValue()));
                } catch (NumberFormatException nex) {
                }
            } else if (param.getType().equals("Integer")) {
                try {
                    paramsInteger.put(param.getName(), Integer.parseInt(param.getValue()));
                } catch (NumberFormatException nex) {
                }
            } else if (param.getType().equals("Boolean")) {
                try {
                    paramsBoolean.put(param.getName(), Boolean.parseBoolean(param.getValue()));
                } catch (NumberFormatException nex) {
                }
            } else if (param.getType().equals("Long")) {
                try {
                    paramsLong.put(param.getName(), Long.parseLong(param.getValue()));
                } catch (NumberFormatException nex) {
                }
            }
        }

        // Files are fetched by path in one call and then stored under each ConfFile's name; a path
        // missing from the result gives a null stream for that name.
        LinkedHashMap<String, InputStream> files = new LinkedHashMap<String, InputStream>();
        if (spec.getConfFile().size() != 0) {
            LinkedHashSet<String> fileToLoad = new LinkedHashSet<String>();
            Iterator confFileIter = spec.getConfFile().iterator();
            while (confFileIter.hasNext()) {
                ConfFile confFile = (ConfFile) confFileIter.next();
                fileToLoad.add(confFile.getFilePath());
            }
            Map<String, InputStream> confFileContents = ConfiguratorTools.getConfFiles(scenarioControl, fileToLoad);
            confFileIter = spec.getConfFile().iterator();
            while (confFileIter.hasNext()) {
                ConfFile confFile = (ConfFile) confFileIter.next();
                InputStream content = confFileContents.get(confFile.getFilePath());
                files.put(confFile.getName(), content);
            }
        }

        // Objects are loaded the same way, requested by path with their definition class and then
        // stored under each ConfObject's name.
        LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>();
        if (spec.getConfObject().size() != 0) {
            LinkedHashMap<String, String> objectsToLoad = new LinkedHashMap<String, String>();
            Iterator confObjectIter = spec.getConfObject().iterator();
            while (confObjectIter.hasNext()) {
                ConfObject confObject = (ConfObject) confObjectIter.next();
                objectsToLoad.put(confObject.getFilePath(), confObject.getDefClass());
            }
            Map<String, Object> objectContents = ConfiguratorTools.getConfObjects(scenarioControl, objectsToLoad);
            confObjectIter = spec.getConfObject().iterator();
            while (confObjectIter.hasNext()) {
                ConfObject confObject = (ConfObject) confObjectIter.next();
                Object content = objectContents.get(confObject.getFilePath());
                objects.put(confObject.getName(), content);
            }
        }

        String linkedToContainer=null;
        // An empty link name is passed on as null, meaning the entity is not linked.
        if(spec.getLinkedToEntity()!=null && spec.getLinkedToEntity().length()!=0) linkedToContainer=spec.getLinkedToEntity();

        return new EntityRecord(spec.getContainerName(), linkedToContainer, etd, startTime, paramsString, paramsDouble, paramsInteger, paramsBoolean, paramsLong, files, objects);
    }

    public void setScenarioControl(ScenarioControl scenarioControl) {
        this.scenarioControl = scenarioControl;
    }

    public void dispose() {
    }

    public void configurationUpdated(Configuration newConfiguration, HashMap<String, String> paramsString, HashMap<String, Double> paramsDouble, HashMap<String, Integer> paramsInteger, HashMap<String, Boolean> paramsBoolean, HashMap<String, Long> paramsLong, HashMap<String, InputStream> files, HashMap<String, Object> objects) {
    }

    /**
     * Creates every entity whose start time minus 5000 is at or before time, in list order, so one
     * call can create several. Example: start 0 and differences 3000 and 2000 give start times
     * 8000 and 10000, so a call with time 5000 creates both. If at least one entity was created,
     * ScenarioControl hears entityGroupCreated once at the end.
     */
    public void simulationTimestampUpdated(long time) {
        if (!started || nextEntity == null) return;
 
        boolean entityGroup = false;
        while (nextEntity != null && nextEntityStartSimulationTimestamp - 5000 <= time) {
            FlightPlan replayFP = null;

            // In replay mode the entity needs the last known flight plan for its container, which
            // is attached under REPLAY_FLIGHT_PLAN with its start timestamp reset to 0; without
            // one the entity is skipped with a warning.
            if (replay) {
                replayFP = scenarioControl.getLastKnowFlightPlan(nextEntity.getContainerName());
                if (replayFP == null) {
                    scenarioControl.logWarning("Cannot find replay information for entity: " + nextEntity.getContainerName());
                    // Skipped entities still advance the schedule, since the next start time is
                    // counted from this entity's start time.
                    readNextEntity(nextEntityStartSimulationTimestamp);
                    continue;
                }
                replayFP.startTimeStamp=0;
            }

            try {
                EntityRecord er = getEntityRecord(nextEntity, nextEntityStartSimulationTimestamp);
                ContainerStartup cs = getContainerStartup(nextEntity);
                if (replay) {
                    er.entityDescriptor.confObjects.put("REPLAY_FLIGHT_PLAN", replayFP);
                }
                scenarioControl.crateNewEntity(er, cs);
                // Marks that this call created at least one entity.
                entityGroup = true;
            } catch (Exception ex) {
                // A failure while building the record or the startup, or while creating the
                // entity, skips only this entity; play goes on with the next.
                scenarioControl.logWarning("Cannot start entity: "+nextEntity.getContainerName()+"\ndue to: "+ex.toString());
                readNextEntity(nextEntityStartSimulationTimestamp);
                continue;
            }

            readNextEntity(nextEntityStartSimulationTimestamp);
        }
        if (entityGroup) scenarioControl.entityGroupCreated();
    }

    /**
     * Starts play from startTime unless the last scenario update failed, in which case the
     * scenario ends at once. The first entity is scheduled at startTime + 5000 plus its start time
     * difference.
     */
    public void startScenario(long startTime, boolean fastSimulation) {
        if(!confFailed){
            started = true;
            replay = false;
            startSimulationTimestamp = startTime;
            entityIterator = scenario.getEntity().iterator();
            readNextEntity(startTime + 5000);
        }else{
            scenarioControl.endOfScenario(this);
        }
    }

    /**
     * Works like startScenario but in replay mode, where each entity is started with its last
     * known flight plan.
     */
    public void startReplay(long startTime) {
        if(!confFailed){
            replay = true;
            started = true;
            startSimulationTimestamp = startTime;
            entityIterator = scenario.getEntity().iterator();
            readNextEntity(startTime + 5000);
        }else{
            scenarioControl.endOfScenario(this);
        }
    }

    /**
     * Stops entity creation; nextEntity and the iterator stay as they are until a start call
     * recreates the iterator.
     */
    public void endOfScenario(long endTime) {
        started = false;
    }

    /**
     * Moves to the next entity and schedules it at the given timestamp plus its start time
     * difference; when the list is exhausted it clears nextEntity and reports the end of the
     * scenario, so later timestamp updates do nothing.
     */
    private void readNextEntity(long lastEntityStartSimulationTimestamp) {
        if (entityIterator.hasNext()) {
            nextEntity = (Entity) entityIterator.next();
            nextEntityStartSimulationTimestamp = lastEntityStartSimulationTimestamp + nextEntity.getStartTimeDiff();
        } else {
            nextEntity = null;
            scenarioControl.endOfScenario(this);
        }
    }
}
