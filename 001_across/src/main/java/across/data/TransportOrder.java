package across.data;

import java.io.Serializable;

/**
 * A transport order placed on a route.
 */
public class TransportOrder implements Serializable {
}
