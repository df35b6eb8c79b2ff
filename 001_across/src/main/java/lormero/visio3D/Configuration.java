package lormero.visio3D;

import lormero.util.LormeroXMLtools;
import lormero.visio3D.ontology.World;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.bind.UnmarshalException;

/**
 * Holds the World read from the XML configuration file.
 */
final class Configuration {

    private static Configuration instance;
    private World world;

    /**
     * The World is unmarshalled through JAXB. A missing name, a missing file or an unparsable file
     * becomes a plain Exception with a readable message.
     */
    private Configuration(String fName) throws Exception{
        if(fName == null){
            throw new Exception ("Missing configuration filename !!!");
        }
        File file = new File(fName);
        if(!file.exists()){
            throw new Exception("Configuration file not found !!! ("+fName+")");
        }
        
        try (FileInputStream fis = new FileInputStream(file)) {
                world = (World)
                        LormeroXMLtools.unmarshallJAXBObject(World.class, fis);
        }catch(FileNotFoundException ex){
            throw new Exception("Configuration file not found !!! ("+fName+")");
        }catch(UnmarshalException ex){
            throw new Exception(
                "Format of the configuration file is wrong !!!");
        }
    }

    /**
     * Get configuration from file and creates singleton instance.
     * If file is not found throws exception.
     * In case of following calls only return singleton instance.
     * 
     * @param fName string with file name
     * @return singleton instance of configuration
     */
    static Configuration getConfiguration(String fName) throws Exception {
        // Only the first call reads the file. Later calls return that instance and ignore fName.
        if(instance == null){
            instance = new Configuration(fName);
        }
        return instance;
    }

    @Override
    public String toString(){
        return world.toString();
    }

    public World getWorld(){
        return world;
    }
}
