/*
 * Supplies the datacenter-profile server configuration. Once injection is done, it passes the
 * autowired database service to the base configuration and reports sync compatibility as disabled.
 * It builds each server instance's checkout script from that instance's identity, and returns null
 * when the identity is unknown.
 */
package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.types.CheckoutScript;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

@Profile("datacenter")
public class DatacenterConfigurationImpl extends BaseServerConfiguration {
    
    @Autowired
    private DbService dbService; 

    /**
     * This runs only after Spring has filled the dbService field, so the base class receives the
     * injected service rather than null.
     */
    @PostConstruct
    private void loaded(){
        setDbService(dbService);
    };

    @Override
    public boolean isSyncCompatbilityEnabled() {
        return false;
    }
    
    @Override
    public CheckoutScript getCheckoutScript(GlsServerInstance serverRuntimeInstance) {
        // if identity not known, skip. 
        if( null == serverRuntimeInstance.getIdentity())
            return null;
        // Wraps the script stored on the identity, which the null check above has shown to be
        // present.
        return CheckoutScript.of(serverRuntimeInstance.getIdentity().getCheckoutScript());
    }
}
