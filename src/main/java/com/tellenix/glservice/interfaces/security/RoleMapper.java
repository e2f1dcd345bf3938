package com.tellenix.glservice.interfaces.security;

/**
 * Maps the roles of REST API users.
 */
public interface RoleMapper {
}
