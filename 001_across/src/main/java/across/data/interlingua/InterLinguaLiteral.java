/*
 * Holds one unary literal and one binary literal side by side. The two fields are independent, so
 * either, both or neither may be set, and any unset one reads as null.
 */
package across.data.interlingua;

import java.io.Serializable;

public class InterLinguaLiteral implements Serializable {
    private InterLinguaUnaryLiteral UnaryLiteral;
    private InterLinguaBinaryLiteral BinaryLiteral;

    public InterLinguaBinaryLiteral getBinaryLiteral() {
        return BinaryLiteral;
    }

    public void setBinaryLiteral(InterLinguaBinaryLiteral binaryLiteral) {
        BinaryLiteral = binaryLiteral;
    }

    public InterLinguaUnaryLiteral getUnaryLiteral() {
        return UnaryLiteral;
    }

    public void setUnaryLiteral(InterLinguaUnaryLiteral unaryLiteral) {
        UnaryLiteral = unaryLiteral;
    }
}
