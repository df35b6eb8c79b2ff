package across.data;

import java.io.Serializable;

/**
 * A possible reply of an interlingua query.
 */
public class PossibleReply implements Serializable {
}
