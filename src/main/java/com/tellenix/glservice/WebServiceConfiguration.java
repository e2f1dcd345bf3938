/*
 * Wires Spring Web Services for the SOAP endpoints. The dispatcher servlet takes requests under
 * the services path and serves the WSDL bean, which is built from the schema bean. The marshaller
 * bean maps the classes of the wsdl package and also writes the fault detail in the resolver.
 * Spring passes the schema bean to the WSDL definition and the marshaller bean to the resolver, so
 * those two beans are created first.
 */
package com.tellenix.glservice;

import com.tellenix.glservice.exceptions.LicensingFault;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.webservices.WebService;
import com.tellenix.glservice.wsdl.Fault;
import com.tellenix.glservice.wsdl.ObjectFactory;

import java.util.Locale;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.ws.config.annotation.EnableWs;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.server.EndpointExceptionResolver;
import org.springframework.ws.server.endpoint.AbstractEndpointExceptionResolver;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.transport.http.MessageDispatcherServlet;
import org.springframework.ws.wsdl.wsdl11.DefaultWsdl11Definition;
import org.springframework.xml.xsd.SimpleXsdSchema;
import org.springframework.xml.xsd.XsdSchema;

/**
 * SOAP web service: the message dispatcher under /services/*, the JAXB marshaller of the
 * wsdl package, the WSDL (/services/glservice.wsdl) built from the service schema, and the
 * resolver answering a {@link LicensingFault} with a SOAP fault carrying its key.
 */
@Configuration
@EnableWs
public class WebServiceConfiguration {

    private static final FormatLogger logger = FormatLogger.getLogger(WebServiceConfiguration.class);

    @Bean(name = "messageDispatcherServlet")
    public ServletRegistrationBean<MessageDispatcherServlet> messageDispatcherServlet(ApplicationContext context) {
        MessageDispatcherServlet servlet = new MessageDispatcherServlet();
        // Giving the servlet this application context lets it find the endpoints, the WSDL
        // definition and the resolver defined here.
        servlet.setApplicationContext(context);
        // Rewrites the address in the served WSDL to the host and path of the incoming request, so
        // the relative "/services" location set below reaches clients as a full address.
        servlet.setTransformWsdlLocations(true);
        return new ServletRegistrationBean<>(servlet, "/services/*");
    }

    @Bean(name = "marshaller")
    public Jaxb2Marshaller marshaller() {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        // The context path is the package of ObjectFactory, so JAXB knows the classes declared
        // there, the Fault type written by the resolver among them.
        marshaller.setContextPath(ObjectFactory.class.getPackage().getName());
        return marshaller;
    }

    @Bean(name = "glserviceSchema")
    public XsdSchema glserviceSchema() {
        return new SimpleXsdSchema(new ClassPathResource("wsdl/glservice.xsd"));
    }

    /**
     * The bean name becomes the file name of the WSDL under the servlet path, so renaming this
     * bean moves the WSDL address.
     */
    @Bean(name = "glservice")
    public DefaultWsdl11Definition glservice(XsdSchema glserviceSchema) {
        DefaultWsdl11Definition definition = new DefaultWsdl11Definition();
        definition.setPortTypeName("GlService");
        definition.setLocationUri("/services");
        definition.setTargetNamespace(WebService.NAMESPACE);
        definition.setSchema(glserviceSchema);
        return definition;
    }

    /** Turns a LicensingFault into a server SOAP fault whose detail is the licensingFault element. */
    @Bean(name = "licensingFaultResolver")
    public EndpointExceptionResolver licensingFaultResolver(Jaxb2Marshaller marshaller) {
        AbstractEndpointExceptionResolver resolver = new AbstractEndpointExceptionResolver() {
            @Override
            protected boolean resolveExceptionInternal(MessageContext messageContext, Object endpoint, Exception ex) {
                // Any other exception, or a response that is not a SOAP message, returns false so
                // that the resolvers after this one can handle it.
                if (!(ex instanceof LicensingFault) || !(messageContext.getResponse() instanceof SoapMessage)) {
                    return false;
                }
                LicensingFault licensingFault = (LicensingFault) ex;
                logger.error("SOAP fault " + licensingFault.getKey(), ex);
                SoapMessage response = (SoapMessage) messageContext.getResponse();
                // The fault string is the exception message with the English locale. A server
                // fault (SOAP 1.1) or receiver fault (SOAP 1.2) marks the error as lying on the
                // service side.
                SoapFault soapFault = response.getSoapBody()
                        .addServerOrReceiverFault(licensingFault.getMessage(), Locale.ENGLISH);
                Fault fault = new Fault();
                fault.setKey(licensingFault.getKey());
                fault.setMessage(licensingFault.getMessage());
                // ObjectFactory wraps the Fault in the licensingFault element, and the marshaller
                // writes it straight into the detail of the fault just added.
                marshaller.marshal(new ObjectFactory().createLicensingFault(fault),
                        soapFault.addFaultDetail().getResult());
                return true;
            }
        };
        // Order 0 takes precedence over resolvers with a higher order value, so a LicensingFault
        // is answered here before the general resolvers see it.
        resolver.setOrder(0);
        return resolver;
    }
}
