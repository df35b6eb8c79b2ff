/*
 * Carries one object's plan change: an optional delete of old segments, block dimensions and a
 * list of new segments to add. Each segment has an ID, a type code and a variable-length array of
 * doubles. writeExternal and readExternal move it across a stream in one fixed field order, and
 * toString gives a readable dump. The public no-argument constructor lets Externalizable create an
 * empty instance before readExternal fills it. The other constructor only sizes the segment
 * arrays, so the caller must fill every slot before writing or printing.
 */
package lormero.visio3D;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PlanUpdate implements Externalizable {
    // types of delete before adding of new segments
    public static final byte DELETE_TYPE_NO_ACTION = 0;
    /**
     * Each delete code decides how deleteSegmentID is read. BEFORE and AFTER use it as the
     * reference segment. ALL ignores it, and NO_ACTION skips deleting.
     */
    public static final byte DELETE_TYPE_DELETE_BEFORE = 1;
    public static final byte DELETE_TYPE_DELETE_AFTER = 2;
    public static final byte DELETE_TYPE_DELETE_ALL = 3;

    // types of segments
    public static final byte SEGMENT_TYPE_LINE = 1;
    /**
     * toString expects 6 doubles for a line and 11 for an arc. The serializer writes whatever
     * length each row has.
     */
    public static final byte SEGMENT_TYPE_ARC = 2;
    
    public short objectIndex;

    public byte deleteType;
    /**
     * This is only meaningful for DELETE_TYPE_DELETE_BEFORE and DELETE_TYPE_DELETE_AFTER.
     */
    public short deleteSegmentID;

    public double blockWidth;
    public double blockHeight;

    public short[] segmentID;
    public byte[] segmentType;
    /**
     * For a line: start x, y, z, then end x, y, z. For an arc: the center, the major-radius end
     * point, the minor-radius end point, each as x, y, z, then the angle in radians and the
     * elevation.
     */
    public double[][] segmentDescription; // contains information about segment
                                          // - depends on type of the segment
    public PlanUpdate(){
        
    }
    /**
     * addSegments sets the length of all three parallel arrays. Index i in each refers to the same
     * segment.
     */
    public PlanUpdate(short objectIndex, byte deleteType,
        short deleteSegmentID, double blockWidth, double blockHeight,
        short addSegments){

        this.objectIndex = objectIndex;

        this.deleteType = deleteType;
        this.deleteSegmentID = deleteSegmentID;

        this.blockWidth= blockWidth;
        this.blockHeight = blockHeight;

        segmentID = new short[addSegments];
        segmentType = new byte[addSegments];
        // Only the outer array is created here. Each row stays null until the caller assigns it,
        // and writeExternal or toString would fail on a null row.
        segmentDescription = new double[addSegments][];
    }
    
    @Override
    public String toString(){

        StringBuilder sb = new StringBuilder("PlanUpdate for object index: ");
        sb.append(objectIndex);
        sb.append("\n");
        
        // Nothing is printed about deleting when the type is NO_ACTION. An unrecognised code is
        // still printed, with its value.
        if (deleteType != DELETE_TYPE_NO_ACTION){            
            sb.append("First delete ");
            switch (deleteType){
                case DELETE_TYPE_DELETE_BEFORE:
                    sb.append("BEFORE segment ID: ");
                    sb.append(deleteSegmentID);
                break;
                case DELETE_TYPE_DELETE_AFTER:
                    sb.append("AFTER segment ID: ");
                    sb.append(deleteSegmentID);
                break;
                case DELETE_TYPE_DELETE_ALL:
                    sb.append("ALL OLD PLAN\n");
                break;
                default:
                    sb.append("UNKNOWN TYPE ");
                    sb.append(deleteType);
            }
            sb.append("\n");
        }

        // The block size is printed only together with new segments. A pure delete update shows
        // just the delete part.
        if(segmentID.length > 0){
            sb.append("Block width: ").append(blockWidth).append("\nBlock height: ").append(blockHeight).append("\n");
            sb.append("Then add new plan with following plan segments:\n");
            for (int i = 0; i < segmentID.length; i++) {
                sb.append("SegmentID ");
                sb.append(segmentID[i]);
                sb.append(": ");
                switch (segmentType[i]){
                    case SEGMENT_TYPE_LINE:
                        sb.append("LINE from [");
                        sb.append(segmentDescription[i][0]);
                        sb.append(",");
                        sb.append(segmentDescription[i][1]);
                        sb.append(",");
                        sb.append(segmentDescription[i][2]);
                        sb.append("] to [");
                        sb.append(segmentDescription[i][3]);
                        sb.append(",");
                        sb.append(segmentDescription[i][4]);
                        sb.append(",");
                        sb.append(segmentDescription[i][5]);
                        sb.append("]");
                    break;
                case SEGMENT_TYPE_ARC:
                        sb.append("ARC center [");
                        sb.append(segmentDescription[i][0]);
                        sb.append(",");
                        sb.append(segmentDescription[i][1]);
                        sb.append(",");
                        sb.append(segmentDescription[i][2]);
                        sb.append("] major radius end point [");
                        sb.append(segmentDescription[i][3]);
                        sb.append(",");
                        sb.append(segmentDescription[i][4]);
                        sb.append(",");
                        sb.append(segmentDescription[i][5]);
                        sb.append("] minor radius end point [");
                        sb.append(segmentDescription[i][6]);
                        sb.append(",");
                        sb.append(segmentDescription[i][7]);
                        sb.append(",");
                        sb.append(segmentDescription[i][8]);
                        sb.append("] with angle ");
                        sb.append(segmentDescription[i][9]);
                        // The angle is also shown in degrees; for example, PI/2 rad prints as
                        // 90.0°.
                        sb.append(" rad ("+(segmentDescription[i][9]*180.0/Math.PI)+"\u00B0)"); // in degrees

                        sb.append(" elevation ");                        
                        sb.append(segmentDescription[i][10]);
                    break;
                default:
                    sb.append("UNKNOWN TYPE ");
                    sb.append(segmentType[i]);
                }
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * The field order written here must match readExternal exactly, because the stream carries no
     * field names.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeShort(objectIndex);
        
        out.writeByte(deleteType);
        out.writeShort(deleteSegmentID);
        
        out.writeDouble(blockWidth);
        out.writeDouble(blockHeight);
        
        int segmets = segmentID.length;
        // The segment count goes out first, so the reader can size its arrays before reading
        // segments.
        out.writeInt(segmets);
        if(segmets > 0){
            for (int i = 0; i < segmets; i++) {
                out.writeShort(segmentID[i]);
                out.writeByte(segmentType[i]);
                
                // A length prefix per segment lets lines and arcs have different numbers of
                // doubles in the same stream.
                int descriptions = segmentDescription[i].length;
                out.writeInt(descriptions);
                for (int j = 0; j < descriptions; j++) {
                    out.writeDouble(segmentDescription[i][j]);
                }
            }
        }
    }

    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        objectIndex = in.readShort();
        
        deleteType = in.readByte();
        deleteSegmentID = in.readShort();

        blockWidth = in.readDouble();
        blockHeight = in.readDouble();

        // A count of zero leaves empty arrays rather than null, so toString and a later
        // writeExternal still work.
        int segments = in.readInt();
        segmentID = new short[segments];
        segmentType = new byte[segments];
        segmentDescription = new double[segments][];

        if(segments > 0){
            for (int i = 0; i < segments; i++) {
                segmentID[i] = in.readShort();
                segmentType[i] = in.readByte();
                
                int descriptions = in.readInt();
                // Each row is rebuilt with the length read from the stream, whatever its segment
                // type.
                segmentDescription[i] = new double[descriptions];
                for (int j = 0; j < descriptions; j++) {
                    segmentDescription[i][j] = in.readDouble();
                }
            }
        }
    }

}
