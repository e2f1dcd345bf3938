/*
 * Under the "lls" Spring profile, supplies the configuration of a locally deployed server and its
 * one server instance. After injection, the PostConstruct hook passes the autowired database
 * service up to the base class, so inherited setting lookups work. getSingleInstance takes the
 * first identifier the database service lists and loads that instance by its id.
 */
package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.configuration.LlsConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceProvider;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

/**
 * The configuration of a locally deployed server: the persisted configuration of its one server instance.
 */
@Profile("lls")
public class LocallyDeployedConfigurationImpl extends BaseServerConfiguration
        implements LlsConfiguration, ServerInstanceProvider {

    @Autowired
    private DbService dbService;

    @PostConstruct
    private void loaded() {
        // Without this call the inherited lookupSetting has no database service and fails with a
        // NullPointerException on its first lookup.
        setDbService(dbService);
    }

    @Override
    public GlsServerInstance getSingleInstance() {
        Iterator<GlsServerInstanceIdentifiers> instances = dbService.getServerInstanceIdentifiers().iterator();
        // An empty database has no instance yet, so null is returned instead of calling next on an
        // empty iterator.
        if (!instances.hasNext()) {
            return null;
        }
        // With several identifiers listed, only the first the iterator yields is used, so the
        // result depends on the order of the returned collection. That instance is then read with
        // a second query.
        return dbService.getServerInstance(instances.next().getServerInstanceId());
    }
}
