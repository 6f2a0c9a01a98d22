/*
 * Defines hashing and matching of passwords; by default, no stored hash needs upgrading.
 */
package com.ralvalia.security.crypto.password;

public interface PasswordEncoder {

  String encode(CharSequence rawPassword);

  boolean matches(CharSequence rawPassword, String encodedPassword);

  default boolean upgradeEncoding(String encodedPassword) {
    return false;
  }
}
