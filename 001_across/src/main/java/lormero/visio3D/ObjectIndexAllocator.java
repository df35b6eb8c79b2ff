package lormero.visio3D;

/**
 * Help class to allocate object indexes
 */
public class ObjectIndexAllocator {
    /**
     * Valid indexes are 0 to maxVisioID-1.
     */
    private boolean[] usedVisioID;
    private short currentVisioID = 0;
    
    /**
     * Create an instance.
     * @param maxVisioID Maximum object index
     */
    public ObjectIndexAllocator(short maxVisioID){
        usedVisioID = new boolean[maxVisioID];
    }
    

    /**
     * Frees all VisioID.
     */
    public synchronized void clearObjectIndexBuffer(){
        // Only the flags are reset. currentVisioID is kept, so the next search starts where the
        // last one stopped.
        usedVisioID = new boolean[usedVisioID.length];
    }
    
    /**
     * Allocates next VisioID.
     *
     * Searches for the first free VisioID starting from the last allocated one.
     * Numbering starts from 0 when last possible VisioID has been reached.
     *
     * @return allocated VisioID, or -1 when every VisioID is in use
     */
    public synchronized short allocateNextObjectIndex(){
        // Wraps round to 0 after the last index.
        int tried = 0;
        while( usedVisioID[currentVisioID] == true ){
            if(++tried >= usedVisioID.length) return -1;
            currentVisioID = (short)((currentVisioID+1)%usedVisioID.length);
        }
        usedVisioID[currentVisioID] = true;

        return currentVisioID;
    }
    
    /**
     * Frees VisioID.
     *
     * @param objectIndex ID of visio object.
     */

    public synchronized void freeVisioID(short objectIndex){
        // Negative indexes are ignored.
        if(objectIndex >= 0){
            usedVisioID[objectIndex] = false;
        }
    }
}
