/*
 * Bundles one simulated entity's bookkeeping (container name, linked container name, agent
 * address, platform record and two visio values) with an EntityDescriptor that carries start time,
 * type descriptor and seven configuration maps. The GISShellProvider constructors build an
 * EntityTypeDescriptor and delegate to the descriptor-based constructor, which fills in missing
 * maps before creating the EntityDescriptor. writeExternal and readExternal move the record
 * through a binary stream in one shared field order and hand the last part to the descriptor. The
 * platform field is not part of that stream.
 */
package cyvobex.simulation.global;

import lormero.container.transport.Address;
import lormero.ontology.Message;

import cyvobex.simulation.entitymanager.GISShellProvider;
import cyvobex.simulation.entitymanager.PlatformRecord;
import cyvobex.simulation.ontology.EntityType;
import cyvobex.simulation.ontology.VisibilityCategory;
import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;

/**
 * This class is a representation of entity record that holds additional entity metadata.
 */
public class EntityRecord implements Externalizable {

    /**
     * Entity container name.
     */
    public String containerName;
    /**
     * Name of the entity to which this entity is linked to.
     */
    public String linkedToContainerName;
    /**
     * Address of an agent within a container that represents this entity.
     */
    public Address address;
    /**
     * Server agent of which platform runs this entity.
     */
    public PlatformRecord platform;
    /**
     * Visio-specific ID of an entity.
     */
    public short visioID;
    /**
     * Visio-specific index of an entity into a shared data structure.
     */
    public int indexToSlotArray;
    /**
     * Entity descriptor.
     */
    public EntityDescriptor entityDescriptor;

    /**
     * Externalizable needs a public no-argument constructor; it leaves every field at its default
     * (visioID 0, entityDescriptor null) until readExternal fills them.
     */
    public EntityRecord() {

    }

    /**
     * Builds an EntityTypeDescriptor from the shell provider, entity type and visibility category,
     * then hands off to the descriptor-based constructor; any exception from building that
     * descriptor propagates to the caller.
     */
    public EntityRecord(GISShellProvider shellProvider, String containerName,
                        String linkedToContainerName, EntityType entityType, VisibilityCategory visibilityCategory,
                        long startTime, LinkedHashMap<String, String> confParamsString,
                        LinkedHashMap<String, Double> confParamsDouble, LinkedHashMap<String, Integer> confParamsInteger,
                        LinkedHashMap<String, Boolean> confParamsBoolean, LinkedHashMap<String, Long> confParamsLong,
                        LinkedHashMap<String, InputStream> confFiles, LinkedHashMap<String, Object> confObjects) throws Exception {
        this(containerName, linkedToContainerName,
                new EntityTypeDescriptor(shellProvider, entityType, visibilityCategory),
                startTime, confParamsString, confParamsDouble, confParamsInteger, confParamsBoolean, confParamsLong, confFiles, confObjects);
    }

    /**
     * Passes null for all seven configuration maps, so the entity starts with empty parameter,
     * file and object maps.
     */
    public EntityRecord(GISShellProvider shellProvider, String containerName,
                        String linkedToContainerName, EntityType entityType, VisibilityCategory visibilityCategory,
                        long startTime) throws Exception {
        this(shellProvider, containerName, linkedToContainerName, entityType, visibilityCategory, startTime,
                null, null, null, null, null, null, null);
    }


    /**
     * Every constructor that carries data ends here; address, platform and indexToSlotArray are
     * not set and stay null or 0.
     */
    public EntityRecord(String containerName, String linkedToContainerName,
                        EntityTypeDescriptor typeDescriptor, long startTime, LinkedHashMap<String, String> confParamsString,
                        LinkedHashMap<String, Double> confParamsDouble, LinkedHashMap<String, Integer> confParamsInteger,
                        LinkedHashMap<String, Boolean> confParamsBoolean, LinkedHashMap<String, Long> confParamsLong,
                        LinkedHashMap<String, InputStream> confFiles, LinkedHashMap<String, Object> confObjects) {
        this.containerName = containerName;
        this.linkedToContainerName = linkedToContainerName;
        // visioID starts at -1 here, unlike the 0 left by the no-arg constructor.
        this.visioID = -1;

        // Each null map is replaced by a new empty LinkedHashMap, so EntityDescriptor always
        // receives seven non-null maps; maps the caller passes in are handed on as they are.
        if (confParamsString == null) {
            confParamsString = new LinkedHashMap<String, String>();
        }
        if (confParamsDouble == null) {
            confParamsDouble = new LinkedHashMap<String, Double>();
        }
        if (confParamsInteger == null) {
            confParamsInteger = new LinkedHashMap<String, Integer>();
        }
        if (confParamsBoolean == null) {
            confParamsBoolean = new LinkedHashMap<String, Boolean>();
        }
        if (confParamsLong == null) {
            confParamsLong = new LinkedHashMap<String, Long>();
        }
        if (confFiles == null) {
            confFiles = new LinkedHashMap<String, InputStream>();
        }
        if (confObjects == null) {
            confObjects = new LinkedHashMap<String, Object>();
        }

        this.entityDescriptor =
                new EntityDescriptor(startTime, typeDescriptor,
                        confParamsString, confParamsDouble, confParamsInteger, confParamsBoolean, confParamsLong,
                        confFiles, confObjects);
    }

    /**
     * Shortcut for a record without configuration: all seven maps become empty.
     */
    public EntityRecord(String containerName, String linkedToContainerName,
                        EntityTypeDescriptor typeDescriptor, long startTime) {
        this(containerName, linkedToContainerName, typeDescriptor, startTime,
                null, null, null, null, null, null, null);
    }

    /**
     * The write order is fixed and must match readExternal field by field: container name, linked
     * name, address string, visioID as 2 bytes, indexToSlotArray as 4 bytes, then the descriptor's
     * own data.
     */
    public void writeExternal(ObjectOutput out) throws IOException {

        Message.writeString(out, this.containerName);
        Message.writeString(out, this.linkedToContainerName);
        // The address travels as its string form; when it is absent, null is passed and the reader
        // then leaves address null.
        Message.writeString(out, this.address != null ? this.address.toString() : null);
        out.writeShort(visioID);
        out.writeInt(indexToSlotArray);

        // Needs a non-null entityDescriptor, so a record made with the no-arg constructor must be
        // filled by readExternal before it is written.
        this.entityDescriptor.writeExternal(out);
    }

    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {

        this.containerName = Message.readString(in);
        this.linkedToContainerName = Message.readString(in);
        String addressString = Message.readString(in);
        // Reset first, so a reused record does not keep an old address when the stream holds no
        // address string.
        this.address = null;
        if (addressString != null) {
            this.address = Address.getAddress(addressString);
        }
        this.visioID = in.readShort();
        this.indexToSlotArray = in.readInt();

        // A fresh descriptor is created for every read and then fills itself from the rest of the
        // stream.
        this.entityDescriptor = new EntityDescriptor();
        entityDescriptor.readExternal(in);
    }
}
