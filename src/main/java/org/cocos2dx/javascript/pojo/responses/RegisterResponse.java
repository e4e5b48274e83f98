package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the register call; same shape as the login reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse extends LoginResponse {
}
