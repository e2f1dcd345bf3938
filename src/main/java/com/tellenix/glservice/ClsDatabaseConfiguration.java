package com.tellenix.glservice;

import com.tellenix.glservice.validators.ClassSpecification;

import javax.validation.constraints.NotBlank;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.validation.annotation.Validated;

@Configuration
@Profile("clsfat")
@Validated
@PropertySource("classpath:application-clsfat.properties")
@ConfigurationProperties(prefix = "cls.datasource")
public class ClsDatabaseConfiguration {

    @NotBlank
    private String url;
    @NotBlank
    @ClassSpecification
    private String driverClassName;
    @NotBlank
    private String username;
    @NotBlank
    private String password;

    public void setUrl(String url) {
            this.url = url;
    }

    public void setDriverClassName(String driverClassName) {
            this.driverClassName = driverClassName;
    }

    public void setUsername(String username) {
            this.username = username;
    }

    public void setPassword(String password) {
            this.password = password;
    }

    public String getUrl() {
            return url;
    }

    public String getDriverClassName() {
            return driverClassName;
    }

    public String getUsername() {
            return username;
    }

    public String getPassword() {
            return password;
    }

    public String getDriverClass() {
            return driverClassName;
    }
	
	private static final String[] decodedStrings;
	// Decodes the string table; the strings are stored in two blocks, each with its own key.
	static {
		String[] strings = new String[4];
		int intIndex = 0;
		String encodedString = "=v!8\r\u0013I\u001c{!\u0019/\u0008F\u0018s5\u0009\u001e\u0006\\\u0017u<\u0007\u0019\u0015DC=\u000cR:'\u000f\u0009\u0015F\u001fw7AK";
		int strLen = encodedString.length();
		char[] chars;
		char charFragment = (char) 30;
		setKeyState(new int[4]);
		int key = 113;
		boolean lastBlock = false;
		int ptr = -1;
		while (true) {
			ptr++;
			strings[intIndex++] = decode(
					(chars = (encodedString.substring(ptr, ptr + charFragment))
									.toCharArray()),
					key, chars.length);
			if ((ptr += charFragment) < strLen) {
				charFragment = encodedString.charAt(ptr);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encodedString = "n\u0006\n29-q0e\u0002!#(Z#K\u000b}w\u0011n\u0006\u001e!#(c-T\n}wq>h\u000cD";
			strLen = encodedString.length();
			charFragment = (char) 19;
			key = 77;
			ptr = -1;
		}
		decodedStrings = strings;
	}
    
    @Override
	public String toString() {
		return (new StringBuilder(decodedStrings[0]).append(this.url)
				.append('\'').append(decodedStrings[2])
				.append(this.driverClassName).append('\'')
				.append(decodedStrings[1]).append(this.username).append('\'')
				.append(decodedStrings[3]).append('\'').append('}')).toString();
	}
	
	private static int[] keyState;
	
	public static int[] getKeyState() {
		return keyState;
	}
	
	public static void setKeyState(int[] keyState) {
		ClsDatabaseConfiguration.keyState = keyState;
	}

	private static String decode(char[] txtChars, int key, int length) {
		int i;
		for (i = 0; i < length; i++) {
			txtChars[i] ^= (char) (key ^ (i % 7 == 0 ? 15
					: i % 7 == 1 ? 107 : i % 7 == 2 ? 35
							: i % 7 == 3 ? 13 : i % 7 == 4 ? 29
									: i % 7 == 5 ? 22 : 89));
		}
		return new String(txtChars).intern();
	}
}
