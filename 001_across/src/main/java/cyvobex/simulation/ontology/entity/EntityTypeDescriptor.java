/*
 * Describes one entity type for the simulation: its name, simulation and visual class names, three
 * numeric ranges taken from the type and its visibility category, and seven maps of user settings
 * grouped by value kind. The model-based constructor turns an EntityType's typed parameters into
 * parsed values and loads its referenced files and objects through ConfiguratorTools. It fails
 * with an Exception on the first bad value or missing item. set copies another descriptor's field
 * references into this one. writeExternal and readExternal carry the descriptor over a Java object
 * stream in a fixed field order that both methods must keep in step, and EntityDescriptor embeds
 * this layout inside its own.
 */
package cyvobex.simulation.ontology.entity;

import lormero.ontology.Message;

import cyvobex.simulation.configurator.ConfiguratorTools;
import cyvobex.simulation.entitymanager.GISShellProvider;
import cyvobex.simulation.ontology.ConfFile;
import cyvobex.simulation.ontology.ConfObject;
import cyvobex.simulation.ontology.EntityType;
import cyvobex.simulation.ontology.Param;
import cyvobex.simulation.ontology.VisibilityCategory;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Popisuje typ entity
 */
public class EntityTypeDescriptor implements Externalizable {

	/**
	 * Version stamp that Java serialization records in the class descriptor; the field contents
	 * themselves are handled only by writeExternal and readExternal.
	 */
	private static final long serialVersionUID = 9163976680660875288L;
	//String jmeno typu
	public String typeName;
	//String typ tridy simulace, ktera by mela byt pouzita pro reprezentaci agenta v simulaci
	public String simulationClass;
	//String typ objektu visia, ktery je pouzit jako reprezentant teto entity
	public String visioTypeName;
	//Pripustna vzdalenost dvou entit, double hodnota
	public double crashRange;
	//Viditelnost entit v dane kategorii,double hodnota
	public double visibilityRange;
	//Pravdepodobnost selhani u dane kategorie viditelnosti
	public double visibilityFailurePct;
	//Zadane konfiguracni paremetry entity
	public LinkedHashMap<String, String> userParamsString;
	public LinkedHashMap<String, Double> userParamsDouble;
	public LinkedHashMap<String, Integer> userParamsInteger;
	public LinkedHashMap<String, Boolean> userParamsBoolean;
    public LinkedHashMap<String, Long> userParamsLong;
	/**
	 * File contents kept as streams; writeExternal drains each one and then resets it, so these
	 * streams need reset support to be written more than once.
	 */
	public LinkedHashMap<String, InputStream> userFiles;
	/**
	 * Loaded user objects keyed by their ConfObject name; they are written with writeObject, so
	 * each one must be serializable.
	 */
	public LinkedHashMap<String, Object> userObjects;

	/**
	 * Public no-argument constructor required by Externalizable; fields stay null until
	 * readExternal or set fills them.
	 */
	public EntityTypeDescriptor() {

	}

	/**
	 * Stores all arguments as given, without copying maps or checking values.
	 */
	public EntityTypeDescriptor(String typeName, String simulationClass, String visioTypeName,
			double crashRange, double visibilityRange, double visibilityFailurePct,
			LinkedHashMap<String, String> userParamsString,
			LinkedHashMap<String, Double> userParamsDouble,
			LinkedHashMap<String, Integer> userParamsInteger,
			LinkedHashMap<String, Boolean> userParamsBoolean,
            LinkedHashMap<String, Long> userParamsLong,
			LinkedHashMap<String, InputStream> userFiles,
			LinkedHashMap<String, Object> userObjects) {
		this.typeName = typeName;
		this.simulationClass = simulationClass;
		this.visioTypeName = visioTypeName;
		this.crashRange = crashRange;
		this.visibilityRange = visibilityRange;
		this.visibilityFailurePct = visibilityFailurePct;
		this.userParamsString = userParamsString;
		this.userParamsDouble = userParamsDouble;
		this.userParamsInteger = userParamsInteger;
		this.userParamsBoolean = userParamsBoolean;
        this.userParamsLong = userParamsLong;
		this.userFiles = userFiles;
		this.userObjects = userObjects;
	}

	/**
	 * Create from Model Objects
	 *
	 * @param shellProvider
	 * @param entityType
	 * @param visibilityCategory
	 * @throws java.lang.Exception
	 */
	@SuppressWarnings("unchecked")
	public EntityTypeDescriptor(GISShellProvider shellProvider, EntityType entityType, VisibilityCategory visibilityCategory) throws Exception {
		// Name, class names and crash range come from the entity type, while the visibility range
		// and failure percentage come from the separately passed visibility category.
		typeName = entityType.getName();
		simulationClass = entityType.getSimulationClass();
		visioTypeName = entityType.getVisioTypeName();
		crashRange = entityType.getCrashRange();
		visibilityRange = visibilityCategory.getVisibilityRange();
		visibilityFailurePct = visibilityCategory.getFailurePct();

		userParamsString = new LinkedHashMap<String, String>();
		userParamsDouble = new LinkedHashMap<String, Double>();
		userParamsInteger = new LinkedHashMap<String, Integer>();
		userParamsBoolean = new LinkedHashMap<String, Boolean>();
        userParamsLong = new  LinkedHashMap<String, Long>();
		// Each Param is routed by its type name, compared case-sensitively, into the matching map;
		// a type other than String, Double, Integer, Boolean or Long is skipped, and a repeated
		// name overwrites the earlier value in its map.
		for (Iterator iter = entityType.getParam().iterator(); iter.hasNext();) {
			Param item = (Param) iter.next();
			if (item.getType().equals("String")) {
				userParamsString.put(item.getName(), item.getValue());
			} else if (item.getType().equals("Double")) {
				try {
					// A value such as "2.5" is stored as 2.5, while "abc" makes parseDouble throw,
					// which becomes an Exception naming the parameter and stops construction.
					userParamsDouble.put(item.getName(), Double.parseDouble(item.getValue()));
				} catch (NumberFormatException ex) {
					throw new Exception("Double param: " + item.getName() + " contains not double value.");
				}
			} else if (item.getType().equals("Integer")) {
				try {
					userParamsInteger.put(item.getName(), Integer.parseInt(item.getValue()));
				} catch (NumberFormatException ex) {
					throw new Exception("Integer param: " + item.getName() + " contains not integer value.");
				}
			} else if (item.getType().equals("Boolean")) {
				try {
					// parseBoolean on its own reads any text other than true as false, so the
					// value must first match true or false in any letter case; "TRUE" passes and
					// stores true, while "yes" raises NumberFormatException, which is caught just
					// below.
					if (!item.getValue().matches("(?i)true|false")) throw new NumberFormatException();
					userParamsBoolean.put(item.getName(), Boolean.parseBoolean(item.getValue()));
				} catch (NumberFormatException ex) {
					throw new Exception("Boolean param: " + item.getName() + " contains not boolean value.");
				}
                } else if (item.getType().equals("Long")) {
                    try {
                        // Long.parseLong rejects values with a decimal point or outside the long
                        // range, so "1.0" ends in the Long param error.
                        userParamsLong.put(item.getName(), Long.parseLong(item.getValue()));
                    } catch (NumberFormatException ex) {
                        throw new Exception("Long param: " + item.getName() + " contains not long value.");
                    }
            }

       }

		userFiles = new LinkedHashMap<String, InputStream>();
		// Files are loaded only when the type lists some, so types without files never call
		// ConfiguratorTools for them.
		if (entityType.getConfFile().size() != 0) {
			// Paths go into an ordered set so each distinct path is requested once, even when
			// several ConfFile entries share it.
			LinkedHashSet<String> fileToLoad = new LinkedHashSet<String>();
			for (Iterator iter = entityType.getConfFile().iterator(); iter.hasNext();) {
				ConfFile item = (ConfFile) iter.next();
				fileToLoad.add(item.getFilePath());
			}
			// The returned map is keyed by file path; the second pass re-keys each result by
			// ConfFile name, so two names with the same path get the same stream object.
			Map<String, InputStream> f = ConfiguratorTools.getConfFiles(shellProvider,fileToLoad);
			for (Iterator iter = entityType.getConfFile().iterator(); iter.hasNext();) {
				ConfFile item = (ConfFile) iter.next();
				InputStream content = f.get(item.getFilePath());
				// Any path that the tools did not return stops construction with an Exception
				// naming that path.
				if (content == null) {
					throw new Exception("Cannot fetch user file: " + item.getFilePath());
				}
				userFiles.put(item.getName(), content);
			}
		}
		userObjects = new LinkedHashMap<String, Object>();
		if (entityType.getConfObject().size() != 0) {
			// Keyed by file path, so when two ConfObject entries share a path, only the last
			// definition class is sent in the load request.
			LinkedHashMap<String, String> objectsToLoad = new LinkedHashMap<String, String>();
			for (Iterator iter = entityType.getConfObject().iterator(); iter.hasNext();) {
				ConfObject item = (ConfObject) iter.next();
				objectsToLoad.put(item.getFilePath(),item.getDefClass());
			}
			// Loaded objects come back keyed by path and are stored under each ConfObject name; a
			// missing path stops construction, as a missing file does.
			Map<String, Object> o = ConfiguratorTools.getConfObjects(shellProvider,objectsToLoad);
			for (Iterator iter = entityType.getConfObject().iterator(); iter.hasNext();) {
				ConfObject item = (ConfObject) iter.next();
				Object content = o.get(item.getFilePath());
				if (content == null) {
					throw new Exception("Cannot fetch user object: " + item.getFilePath());
				}
				userObjects.put(item.getName(), content);
			}
		}
	}

	/**
	 * Copies every field from the given descriptor by reference, so afterwards both descriptors
	 * share the same maps and streams.
	 */
	public void set(EntityTypeDescriptor entityTypeDescriptor) throws Exception {
		this.typeName = entityTypeDescriptor.typeName;
		this.simulationClass = entityTypeDescriptor.simulationClass;
		this.visioTypeName = entityTypeDescriptor.visioTypeName;
		this.crashRange = entityTypeDescriptor.crashRange;
		this.visibilityRange = entityTypeDescriptor.visibilityRange;
		this.visibilityFailurePct = entityTypeDescriptor.visibilityFailurePct;
		this.userParamsString = entityTypeDescriptor.userParamsString;
		this.userParamsDouble = entityTypeDescriptor.userParamsDouble;
		this.userParamsInteger = entityTypeDescriptor.userParamsInteger;
		this.userParamsBoolean = entityTypeDescriptor.userParamsBoolean;
        this.userParamsLong = entityTypeDescriptor.userParamsLong;
		this.userFiles = entityTypeDescriptor.userFiles;
		this.userObjects = entityTypeDescriptor.userObjects;
	}

	/**
	 * For serialization
	 *
	 * @param out
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes the three names, then the three doubles, then each map as its size followed by
		// key/value pairs in insertion order; readExternal must read them back in this same
		// sequence.
		Message.writeString(out, typeName);
		Message.writeString(out, simulationClass);
		Message.writeString(out, visioTypeName);
		out.writeDouble(crashRange);
		out.writeDouble(visibilityRange);
		out.writeDouble(visibilityFailurePct);
		out.writeInt(userParamsString.size());
		for (Map.Entry<String, String> elem : userParamsString.entrySet()) {
			Message.writeString(out, elem.getKey());
			Message.writeString(out, elem.getValue());
		}
		out.writeInt(userParamsDouble.size());
		for (Map.Entry<String, Double> elem : userParamsDouble.entrySet()) {
			Message.writeString(out, elem.getKey());
			out.writeDouble(elem.getValue());
		}
		out.writeInt(userParamsInteger.size());
		for (Map.Entry<String, Integer> elem : userParamsInteger.entrySet()) {
			Message.writeString(out, elem.getKey());
			out.writeInt(elem.getValue());
		}
		out.writeInt(userParamsBoolean.size());
		for (Map.Entry<String, Boolean> elem : userParamsBoolean.entrySet()) {
			Message.writeString(out, elem.getKey());
			out.writeBoolean(elem.getValue());
		}
         out.writeInt(userParamsLong.size());
         for (Map.Entry<String, Long> elem : userParamsLong.entrySet()) {
             Message.writeString(out, elem.getKey());
             out.writeLong(elem.getValue());
         }
		out.writeInt(userFiles.size());
		for (Map.Entry<String, InputStream> elem : userFiles.entrySet()) {
			Message.writeString(out, elem.getKey());
			InputStream is = elem.getValue();
			// available() sets the byte count written ahead of the bytes; a stream with 3 unread
			// bytes writes 3 and then three single bytes, which readExternal reads into a 3-byte
			// array.
			int cnt = is.available();
			out.writeInt(cnt);
			for (int i = 0; i < cnt; i++) {
				out.writeByte(is.read());
			}
			// Rewinds to the stream's mark so the descriptor can be serialized again; for a
			// ByteArrayInputStream the default mark is the start.
			is.reset();
		}
		out.writeInt(userObjects.size());
		for (Map.Entry<String, Object> elem : userObjects.entrySet()) {
			Message.writeString(out, elem.getKey());
			// Objects go through standard Java serialization, so their classes must be
			// serializable and loadable on the reading side.
			out.writeObject(elem.getValue());
		}
	}

	/**
	 * For serialization
	 *
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int cnt;
		// Fields are read in the order writeExternal writes them; each map is rebuilt fresh,
		// replacing whatever this object held before.
		typeName = Message.readString(in);
		simulationClass = Message.readString(in);
		visioTypeName = Message.readString(in);
		crashRange = in.readDouble();
		visibilityRange = in.readDouble();
		visibilityFailurePct = in.readDouble();
		cnt = in.readInt();
		userParamsString = new LinkedHashMap<String, String>();
		for (int i = 0; i < cnt; i++) {
			// Left-to-right argument evaluation reads the key before its value, which matches the
			// written pair order.
			userParamsString.put(Message.readString(in), Message.readString(in));
		}
		cnt = in.readInt();
		userParamsDouble = new LinkedHashMap<String, Double>();
		for (int i = 0; i < cnt; i++) {
			userParamsDouble.put(Message.readString(in), in.readDouble());
		}
		cnt = in.readInt();
		userParamsInteger = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < cnt; i++) {
			userParamsInteger.put(Message.readString(in), in.readInt());
		}
		cnt = in.readInt();
		userParamsBoolean = new LinkedHashMap<String, Boolean>();
		for (int i = 0; i < cnt; i++) {
			userParamsBoolean.put(Message.readString(in), in.readBoolean());
		}
     cnt = in.readInt();
     userParamsLong = new LinkedHashMap<String, Long>();
     for (int i = 0; i < cnt; i++) {
         userParamsLong.put(Message.readString(in), in.readLong());
     }
		userFiles = new LinkedHashMap<String, InputStream>();
		cnt = in.readInt();
		for (int i = 0; i < cnt; i++) {
			String k = Message.readString(in);
			int nb = in.readInt();
			byte[] data = new byte[nb];
			for (int j = 0; j < nb; j++) {
				data[j] = in.readByte();
			}
			// Files come back as in-memory ByteArrayInputStreams, which support reset, so a
			// descriptor that was read in can be written out again.
			userFiles.put(k, new ByteArrayInputStream(data));
		}
		cnt = in.readInt();
		userObjects = new LinkedHashMap<String, Object>();
		for (int i = 0; i < cnt; i++) {
			// readObject throws ClassNotFoundException when the class of a stored object cannot be
			// found on the reading side.
			userObjects.put(Message.readString(in), in.readObject());
		}
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// Builds one debug string with the scalar fields first, then each map as key=value;
		// entries inside labelled parentheses.
		StringBuilder sb = new StringBuilder("EntityTypeDescriptor: typeName=");
		sb.append(typeName).append(" simulationClass=").append(simulationClass).append(" visioTypeName=").append(visioTypeName);
		sb.append(" crashRange=").append(crashRange).append(" visibilityRange=").append(visibilityRange);
		sb.append(" visibilityFailurePct=").append(visibilityFailurePct);
		sb.append(" StringParams=(");
		for (Map.Entry elem : userParamsString.entrySet()) {
			sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
		}
		sb.append(") DoubleParams=(");
		for (Map.Entry elem : userParamsDouble.entrySet()) {
			sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
		}
		sb.append(") IntegerParams=(");
		for (Map.Entry elem : userParamsInteger.entrySet()) {
			sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
		}
		sb.append(") BooleanParams=(");
		for (Map.Entry elem : userParamsBoolean.entrySet()) {
			sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
		}
        sb.append(") LongParams=(");
        for (Map.Entry elem : userParamsLong.entrySet()) {
            sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
        }
		sb.append(") confFiles=(");
		for (Map.Entry elem : userFiles.entrySet()) {
			// Only the names of files with a non-null stream are shown; file contents are never
			// printed.
			if(elem.getValue()!=null) sb.append(elem.getKey()).append(";");
		}
		sb.append(") confObjects=(");
		for (Map.Entry elem : userObjects.entrySet()) {
			// Objects print their own toString between line breaks, and null values are skipped
			// entirely.
			if(elem.getValue()!=null) sb.append(elem.getKey()).append("=\n").append(elem.getValue().toString()).append("\n;");
		}
		sb.append(")");
		return sb.toString();
	}
}
