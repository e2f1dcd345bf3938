package com.tellenix.glservice.endpoints.api.jwt;

import com.tellenix.glservice.interfaces.security.RoleMapper;

/**
 * Maps the roles of REST API users of a cloud server (bean "roleMapperCLS").
 */
public class ClsRoleMapper implements RoleMapper {
}
