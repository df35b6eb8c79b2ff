package lormero.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A query and its result, as bound by the ontology's ObjectFactory. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "queryResult"
})
@XmlRootElement(name = "Query")
public class Query
        implements Serializable {

    @XmlElement(name = "QueryResult")
    protected QueryResult queryResult;

    /** The answer to a query. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class QueryResult
            implements Serializable {
    }
}
