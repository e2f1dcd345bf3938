package com.tellenix.glservice.endpoints.api.jwt;

import com.tellenix.glservice.interfaces.security.RoleMapper;

/**
 * Maps the roles of REST API users of a locally deployed server (bean "roleMapperLLS").
 */
public class LocallyDeployedRoleMapper implements RoleMapper {
}
