package com.tellenix.glservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.tellenix.glservice.endpoints.api.jwt.LocallyDeployedRoleMapper;
import com.tellenix.glservice.endpoints.api.jwt.JsonWebTokenProcessor;
import com.tellenix.glservice.endpoints.api.jwt.JsonWebTokenProcessorImpl;
import com.tellenix.glservice.endpoints.api.jwt.ClsRoleMapper;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceConfiguration;
import com.tellenix.glservice.interfaces.security.RoleMapper;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.accept.HeaderContentNegotiationStrategy;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * REST configuration: request handling, converters, etc.
 * 
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@Configuration
@EnableWebMvc
@EnableAsync
@Import(ObjectMapperConfiguration.class)
public class RestCommonConfiguration implements WebMvcConfigurer {

	private static final Logger log = LoggerFactory.getLogger(RestCommonConfiguration.class);

	private ServerInstanceConfiguration serverInstance = null;

	@Autowired
	private ObjectMapper objectMapper;

	@Qualifier("converterMapper")
	@Autowired
	private ObjectMapper secondaryObjectMapper;

	private static final String[] strings;

	static {
		// Decode the string table from its two encoded segments
		String[] decoded = new String[13];
		int count = 0;
		String data = "%$**?u\u0016xz(\"vz\u0007g;\u0004%6-\"\u0005%6-\"w\u000c%!od9b\u001a'32(+";
		int dataLength = "%$**?u\u0016xz(\"vz\u0007g;\u0004%6-\"\u0005%6-\"w\u000c%!od9b\u001a'32(+".length();
		char partLength = '\u0010';
		int pos = -1;
		int key = 12;
		boolean lastSegment = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 127;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastSegment) {
				break;
			}
			data = "yjq~+\u007f\u0001f$hyw:N8hdd+0\u0000%|`pc+]{~h8.d\n;}b:e=V8h,\u000cy}28e>F{ontw#yxvvc)J$&srw!Z$hdd+-@8mhpq<N\"bny+;F\u0001y\u0005yontw\u0016yxvvc)J$&t~+'A2ny9l:B:\u0008yjq~+\u007f\u0001f\u001by}28e>F{ontwa\\!jfpa<\u00025doqm)";
			dataLength = "yjq~+\u007f\u0001f$hyw:N8hdd+0\u0000%|`pc+]{~h8.d\n;}b:e=V8h,\u000cy}28e>F{ontw#yxvvc)J$&srw!Z$hdd+-@8mhpq<N\"bny+;F\u0001y\u0005yontw\u0016yxvvc)J$&t~+'A2ny9l:B:\u0008yjq~+\u007f\u0001f\u001by}28e>F{ontwa\\!jfpa<\u00025doqm)".length();
			partLength = '"';
			pos = -1;
			key = 80;
			lastSegment = true;
		}
		strings = decoded;
	}

	@Autowired(required = false)
	void setSingleServerInstance(ServerInstanceConfiguration serverInstance) {
		this.serverInstance = serverInstance;
	}

	@Override
	public void configureAsyncSupport(final AsyncSupportConfigurer configurer) {
		configurer.setTaskExecutor(mvcAsyncTaskExecutor());
		configurer.setDefaultTimeout(600_000);
	}

	@Override
	public void addViewControllers(ViewControllerRegistry registry) {
		registry.addRedirectViewController(strings[7], strings[12]);
		registry.addRedirectViewController(strings[4], strings[0]);
		registry.addRedirectViewController(strings[8], strings[10]);
		registry.addRedirectViewController(strings[9], strings[10]);
		registry.addRedirectViewController(strings[1], strings[10]);
		registry.addRedirectViewController(strings[3], strings[6]);
		registry.addRedirectViewController(strings[11], strings[10]);
		registry.addRedirectViewController(strings[2], strings[10]);
		if (SortedSchemasCustomiser.getCounter() != 0) {
			OsMetricsBinder.setCustomisers(new SortedSchemasCustomiser[4]);
		}
	}

	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		var stringConverter = new StringHttpMessageConverter();
		stringConverter.setWriteAcceptCharset(false);
		converters.add(stringConverter);
		converters.add(jsonConverter());
		converters.add(new CustomMessageConverter());
		converters.add(new ByteArrayHttpMessageConverter());
	}

	@Override
	public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
		// Negotiate the content type from the request headers only
		configurer.strategies(Collections.singletonList(new HeaderContentNegotiationStrategy()));
	}

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		argumentResolvers.add(serverInstanceResolver());
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(tenantInterceptor());
	}

	@Bean
	public ThreadPoolTaskExecutor mvcAsyncTaskExecutor() {
		var executor = new ThreadPoolTaskExecutor();
		executor.setThreadNamePrefix(strings[5]);
		executor.setCorePoolSize(2);
		executor.setMaxPoolSize(100);
		executor.setQueueCapacity(0);
		return executor;
	}

	@Primary
	@Bean(name = "messageConverter")
	public MappingJackson2HttpMessageConverter jsonConverter() {
		var converter = new MappingJackson2HttpMessageConverter();
		converter.setObjectMapper(objectMapper);
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
		converter.registerObjectMappersForType(Object.class,
				m -> m.put(MediaType.APPLICATION_JSON, secondaryObjectMapper));
		return converter;
	}

	@Bean(name = "serverInstanceResolver")
	public HandlerMethodArgumentResolver serverInstanceResolver() {
		return new ServerInstanceArgumentResolver();
	}

	@DependsOn(value = "dbservice")
	@Bean(name = "tenantInterceptor")
	public TenantInterceptor tenantInterceptor() {
		var interceptor = new TenantInterceptor();
		if (serverInstance != null) {
			serverInstance.setTenantInterceptor(interceptor);
		}
		return interceptor;
	}

	@Bean(name = "serializationConfig")
	public SerializationConfig serializationConfig() {
		return objectMapper.getSerializationConfig();
	}

	@Bean(name = "jsonWebTokenProcessor")
	public JsonWebTokenProcessor jsonWebTokenProcessor() {
		return new JsonWebTokenProcessorImpl();
	}

	@Profile("lls")
	@Bean(value = "roleMapperLLS")
	public RoleMapper llsRoleMapper() {
		return new LocallyDeployedRoleMapper();
	}

	@Profile("!lls")
	@Bean(value = "roleMapperCLS")
	public RoleMapper clsRoleMapper() {
		return new ClsRoleMapper();
	}

    @Bean(value = "errorAttributes")
    public ErrorAttributes errorAttributes() {
        return new DefaultErrorAttributes();
    }
}
