/*
 * Checked exception for stock removals that would exceed what is held.
 */
package across.agents.location.accounts;

public class NegativeStockException extends Exception {
    public NegativeStockException(String msg) {
        super(msg);
    }
}
