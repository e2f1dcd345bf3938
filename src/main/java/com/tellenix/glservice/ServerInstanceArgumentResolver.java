package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Gives REST handler methods a {@link GlsServerInstance} parameter: the server instance {@link TenantInterceptor}
 * found for the request, or null if there is none.
 */
public class ServerInstanceArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches GlsServerInstance parameters and parameters of any subtype.
        return GlsServerInstance.class.isAssignableFrom(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        // Null when TenantInterceptor set no attribute: no instanceId path variable and no
        // provider, or the provider returned no instance.
        return webRequest.getAttribute(TenantInterceptor.INSTANCE_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
    }
}
