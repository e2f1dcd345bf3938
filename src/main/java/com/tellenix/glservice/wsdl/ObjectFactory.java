package com.tellenix.glservice.wsdl;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXBContext finds the classes of this package through this registry. Every create method returns
 * a new, empty instance.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _LicensingFault_QNAME = new QName("urn:com.tellenix.glservice.webservices", "licensingFault");
    /**
     * The same namespace is shared by all three element names here.
     */
    private final static QName _AllEnterprisesRequest_QNAME = new QName("urn:com.tellenix.glservice.webservices", "allEnterprisesRequest");
    private final static QName _GetVersionRequest_QNAME = new QName("urn:com.tellenix.glservice.webservices", "getVersionRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.tellenix.glservice.wsdl
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Fault }
     * 
     */
    public Fault createFault() {
        // Fault can be used as a plain object or, wrapped by createLicensingFault, as the global
        // licensingFault element.
        return new Fault();
    }

    /**
     * Create an instance of {@link Void }
     * 
     */
    public Void createVoid() {
        // Void here is the class in this package. A same-package type shadows java.lang.Void
        // inside this package, so imports from elsewhere must name it fully.
        return new Void();
    }

    /**
     * Create an instance of {@link CreateVirtualServerRequest }
     * 
     */
    public CreateVirtualServerRequest createCreateVirtualServerRequest() {
        return new CreateVirtualServerRequest();
    }

    /**
     * Create an instance of {@link CreateVirtualServerResponse }
     * 
     */
    public CreateVirtualServerResponse createCreateVirtualServerResponse() {
        return new CreateVirtualServerResponse();
    }

    /**
     * Create an instance of {@link AddOnMapChangedRequest }
     * 
     */
    public AddOnMapChangedRequest createAddOnMapChangedRequest() {
        return new AddOnMapChangedRequest();
    }

    /**
     * Create an instance of {@link AddOnMapUpdatedRequest }
     * 
     */
    public AddOnMapUpdatedRequest createAddOnMapUpdatedRequest() {
        return new AddOnMapUpdatedRequest();
    }

    /**
     * Create an instance of {@link Hostid }
     * 
     */
    public Hostid createHostid() {
        // Hostid has no @XmlRootElement. It can be marshalled only as a child element or wrapped
        // in a JAXBElement, never directly as a document root.
        return new Hostid();
    }

    /**
     * Create an instance of {@link FindClientsRequest }
     * 
     */
    public FindClientsRequest createFindClientsRequest() {
        return new FindClientsRequest();
    }

    /**
     * Create an instance of {@link FindClientsResponse }
     * 
     */
    public FindClientsResponse createFindClientsResponse() {
        return new FindClientsResponse();
    }

    /**
     * Create an instance of {@link Device }
     * 
     */
    public Device createDevice() {
        return new Device();
    }

    /**
     * Create an instance of {@link DropClientsRequest }
     * 
     */
    public DropClientsRequest createDropClientsRequest() {
        return new DropClientsRequest();
    }

    /**
     * Create an instance of {@link ClientId }
     * 
     */
    public ClientId createClientId() {
        return new ClientId();
    }

    /**
     * Create an instance of {@link DropClientsResponse }
     * 
     */
    public DropClientsResponse createDropClientsResponse() {
        return new DropClientsResponse();
    }

    /**
     * Create an instance of {@link FindFeaturesRequest }
     * 
     */
    public FindFeaturesRequest createFindFeaturesRequest() {
        return new FindFeaturesRequest();
    }

    /**
     * Create an instance of {@link FindFeaturesResponse }
     * 
     */
    public FindFeaturesResponse createFindFeaturesResponse() {
        return new FindFeaturesResponse();
    }

    /**
     * Create an instance of {@link Feature }
     * 
     */
    public Feature createFeature() {
        return new Feature();
    }

    /**
     * Create an instance of {@link ForceNextSyncRequest }
     * 
     */
    public ForceNextSyncRequest createForceNextSyncRequest() {
        return new ForceNextSyncRequest();
    }

    /**
     * Create an instance of {@link CallHomeRequest }
     * 
     */
    public CallHomeRequest createCallHomeRequest() {
        return new CallHomeRequest();
    }

    /**
     * Create an instance of {@link SuspendRequest }
     * 
     */
    public SuspendRequest createSuspendRequest() {
        return new SuspendRequest();
    }

    /**
     * Create an instance of {@link ResumeRequest }
     * 
     */
    public ResumeRequest createResumeRequest() {
        return new ResumeRequest();
    }

    /**
     * Create an instance of {@link FindInstancesForEnterpriseRequest }
     * 
     */
    public FindInstancesForEnterpriseRequest createFindInstancesForEnterpriseRequest() {
        return new FindInstancesForEnterpriseRequest();
    }

    /**
     * Create an instance of {@link FindInstancesForEnterpriseResponse }
     * 
     */
    public FindInstancesForEnterpriseResponse createFindInstancesForEnterpriseResponse() {
        return new FindInstancesForEnterpriseResponse();
    }

    /**
     * Create an instance of {@link VirtualServerInstance }
     * 
     */
    public VirtualServerInstance createVirtualServerInstance() {
        return new VirtualServerInstance();
    }

    /**
     * Create an instance of {@link CountInstancesForEnterpriseRequest }
     * 
     */
    public CountInstancesForEnterpriseRequest createCountInstancesForEnterpriseRequest() {
        return new CountInstancesForEnterpriseRequest();
    }

    /**
     * Create an instance of {@link CountInstancesForEnterpriseResponse }
     * 
     */
    public CountInstancesForEnterpriseResponse createCountInstancesForEnterpriseResponse() {
        return new CountInstancesForEnterpriseResponse();
    }

    /**
     * Create an instance of {@link AllEnterprisesResponse }
     * 
     */
    public AllEnterprisesResponse createAllEnterprisesResponse() {
        return new AllEnterprisesResponse();
    }

    /**
     * Create an instance of {@link TryDestroyVirtualServerRequest }
     * 
     */
    public TryDestroyVirtualServerRequest createTryDestroyVirtualServerRequest() {
        return new TryDestroyVirtualServerRequest();
    }

    /**
     * Create an instance of {@link TryDestroyVirtualServerResponse }
     * 
     */
    public TryDestroyVirtualServerResponse createTryDestroyVirtualServerResponse() {
        return new TryDestroyVirtualServerResponse();
    }

    /**
     * Create an instance of {@link ConfirmDestroyVirtualServerRequest }
     * 
     */
    public ConfirmDestroyVirtualServerRequest createConfirmDestroyVirtualServerRequest() {
        return new ConfirmDestroyVirtualServerRequest();
    }

    /**
     * Create an instance of {@link ConfirmDestroyVirtualServerResponse }
     * 
     */
    public ConfirmDestroyVirtualServerResponse createConfirmDestroyVirtualServerResponse() {
        return new ConfirmDestroyVirtualServerResponse();
    }

    /**
     * Create an instance of {@link CancelDestroyVirtualServerRequest }
     * 
     */
    public CancelDestroyVirtualServerRequest createCancelDestroyVirtualServerRequest() {
        return new CancelDestroyVirtualServerRequest();
    }

    /**
     * Create an instance of {@link CancelDestroyVirtualServerResponse }
     * 
     */
    public CancelDestroyVirtualServerResponse createCancelDestroyVirtualServerResponse() {
        return new CancelDestroyVirtualServerResponse();
    }

    /**
     * Create an instance of {@link GetConfigurationMetadataRequest }
     * 
     */
    public GetConfigurationMetadataRequest createGetConfigurationMetadataRequest() {
        return new GetConfigurationMetadataRequest();
    }

    /**
     * Create an instance of {@link ConfigSetId }
     * 
     */
    public ConfigSetId createConfigSetId() {
        return new ConfigSetId();
    }

    /**
     * Create an instance of {@link GetConfigurationMetadataResponse }
     * 
     */
    public GetConfigurationMetadataResponse createGetConfigurationMetadataResponse() {
        return new GetConfigurationMetadataResponse();
    }

    /**
     * Create an instance of {@link ConfigGroup }
     * 
     */
    public ConfigGroup createConfigGroup() {
        return new ConfigGroup();
    }

    /**
     * Create an instance of {@link GetConfigurationRequest }
     * 
     */
    public GetConfigurationRequest createGetConfigurationRequest() {
        return new GetConfigurationRequest();
    }

    /**
     * Create an instance of {@link GetConfigItem }
     * 
     */
    public GetConfigItem createGetConfigItem() {
        return new GetConfigItem();
    }

    /**
     * Create an instance of {@link GetConfigurationResponse }
     * 
     */
    public GetConfigurationResponse createGetConfigurationResponse() {
        return new GetConfigurationResponse();
    }

    /**
     * Create an instance of {@link ConfigValue }
     * 
     */
    public ConfigValue createConfigValue() {
        return new ConfigValue();
    }

    /**
     * Create an instance of {@link SetConfigurationRequest }
     * 
     */
    public SetConfigurationRequest createSetConfigurationRequest() {
        return new SetConfigurationRequest();
    }

    /**
     * Create an instance of {@link SetConfigItem }
     * 
     */
    public SetConfigItem createSetConfigItem() {
        return new SetConfigItem();
    }

    /**
     * Create an instance of {@link SetConfigurationResponse }
     * 
     */
    public SetConfigurationResponse createSetConfigurationResponse() {
        return new SetConfigurationResponse();
    }

    /**
     * Create an instance of {@link GetVersionResponse }
     * 
     */
    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    /**
     * Create an instance of {@link ServedFeatures }
     * 
     */
    public ServedFeatures createServedFeatures() {
        // ServedFeatures also lacks @XmlRootElement, so the same rule as for Hostid applies.
        return new ServedFeatures();
    }

    /**
     * Create an instance of {@link SelectDevice }
     * 
     */
    public SelectDevice createSelectDevice() {
        return new SelectDevice();
    }

    /**
     * Create an instance of {@link SelectInstance }
     * 
     */
    public SelectInstance createSelectInstance() {
        return new SelectInstance();
    }

    /**
     * Create an instance of {@link Pagination }
     * 
     */
    public Pagination createPagination() {
        return new Pagination();
    }

    /**
     * Create an instance of {@link ConfigEnum }
     * 
     */
    public ConfigEnum createConfigEnum() {
        return new ConfigEnum();
    }

    /**
     * Create an instance of {@link ConfigItem }
     * 
     */
    public ConfigItem createConfigItem() {
        return new ConfigItem();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Fault }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.tellenix.glservice.webservices", name = "licensingFault")
    public JAXBElement<Fault> createLicensingFault(Fault value) {
        // A null scope makes this a global element declaration. A null value makes
        // JAXBElement.isNil() report true.
        return new JAXBElement<Fault>(_LicensingFault_QNAME, Fault.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.tellenix.glservice.webservices", name = "allEnterprisesRequest")
    public JAXBElement<Object> createAllEnterprisesRequest(Object value) {
        // The declared type is Object, so any value is accepted and the marshaller chooses the
        // output from its runtime type.
        return new JAXBElement<Object>(_AllEnterprisesRequest_QNAME, Object.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:com.tellenix.glservice.webservices", name = "getVersionRequest")
    public JAXBElement<Object> createGetVersionRequest(Object value) {
        // Like allEnterprisesRequest, this element is declared with type Object. The wrapper
        // carries the element name; the value does not.
        return new JAXBElement<Object>(_GetVersionRequest_QNAME, Object.class, null, value);
    }

}
