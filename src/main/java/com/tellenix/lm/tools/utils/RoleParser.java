/*
 * Splits a plus-separated role string into a set of role names, removing one pair of surrounding
 * double quotes from each part.
 */
package com.tellenix.lm.tools.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class RoleParser {
  private static final Pattern quotedString = Pattern.compile("^\"(.+)\"$");

  public static Set<String> asRoles(@Nullable String rolesInput) {
    Set<String> roles = new HashSet<>();
    if (rolesInput != null && !rolesInput.isEmpty()) {
      // Null or empty input gives an empty set; for example a+"b"+a yields {a, b}.
      String[] permissions = rolesInput.split("\\+");
      for (String role : permissions) {
        Matcher m = quotedString.matcher(role);
        if (m.matches()) {
          roles.add(m.group(1));
        } else {
          roles.add(role);
        }
      }
    }
    return roles;
  }
}
