package com.tellenix.lm.tools.json;

/**
 * Reply to an access key upload; its content is not used.
 */
public class AccessKeyResponse {
}
