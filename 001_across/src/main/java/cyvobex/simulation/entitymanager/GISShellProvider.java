package cyvobex.simulation.entitymanager;

import lormero.service.gis.server.GISServerService;

/**
 * Gives access to the GIS server of the master container, e.g. for ConfiguratorTools.
 */
public interface GISShellProvider {

    GISServerService.Shell getGISShell();
}
