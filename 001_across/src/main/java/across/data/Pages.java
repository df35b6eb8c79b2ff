package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of pages (the members of an alliance offered for a merge).
 */
public class Pages implements Serializable {

    private List<Page> Page;

    public List<Page> getPage() {
        if (Page == null) {
            Page = new ArrayList<Page>();
        }
        return this.Page;
    }
}
