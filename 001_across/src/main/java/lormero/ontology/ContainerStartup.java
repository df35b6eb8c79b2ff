package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * What a container starts with: its name, its attributes (a repeated name is a multiple property),
 * its services and its agents. Services start first, then agents in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "name",
        "lormeroParam",
        "serviceInfo",
        "agentInfo"
})
@XmlRootElement(name = "ContainerStartup")
public class ContainerStartup
        implements Serializable {

    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "LormeroParam")
    protected List<LormeroParam> lormeroParam;
    @XmlElement(name = "ServiceInfo")
    protected List<ServiceInfo> serviceInfo;
    @XmlElement(name = "AgentInfo")
    protected List<AgentInfo> agentInfo;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public List<LormeroParam> getLormeroParam() {
        if (lormeroParam == null) {
            lormeroParam = new ArrayList<>();
        }
        return this.lormeroParam;
    }

    public List<ServiceInfo> getServiceInfo() {
        if (serviceInfo == null) {
            serviceInfo = new ArrayList<>();
        }
        return this.serviceInfo;
    }

    public List<AgentInfo> getAgentInfo() {
        if (agentInfo == null) {
            agentInfo = new ArrayList<>();
        }
        return this.agentInfo;
    }

    /** Adds an agent; the lists and the map are copied, so the caller may reuse them. */
    public void addAgent(String name, String mainClass, List<String> libs, Map<String, String> params) {
        AgentInfo ai = new AgentInfo();
        ai.setName(name);
        ai.setMainClass(mainClass);
        ai.setLibraries(libraries(libs));
        for (Map.Entry<String, String> e : params.entrySet()) {
            LormeroParam p = new LormeroParam();
            p.setName(e.getKey());
            p.setValue(e.getValue());
            ai.getLormeroParam().add(p);
        }
        getAgentInfo().add(ai);
    }

    /** Adds a service; the list is copied, so the caller may reuse it. */
    public void addService(String name, String mainClass, List<String> libs) {
        ServiceInfo si = new ServiceInfo();
        si.setName(name);
        si.setMainClass(mainClass);
        si.setLibraries(libraries(libs));
        getServiceInfo().add(si);
    }

    private static Libraries libraries(List<String> libs) {
        Libraries l = new Libraries();
        if (libs != null) {
            l.getLibrary().addAll(libs);
        }
        return l;
    }
}
