package across.data.interlingua;

import java.io.Serializable;

/**
 * Part of an interlingua sentence; no content is read by the agents.
 */
public class InterLinguaConclusion implements Serializable {
}
