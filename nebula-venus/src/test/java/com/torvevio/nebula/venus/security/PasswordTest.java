/*
 * Tests the password beans from the context: the general PasswordEncoder, which is salted, the
 * reversible Aes2PasswordEncoder, and PasswordValidateService, which signals a broken rule only by
 * throwing IllegalArgumentException.
 */
package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.security.sdk.password.Aes2PasswordEncoder;
import com.torvevio.nebula.security.sdk.password.PasswordValidateService;
import com.torvevio.nebula.venus.VenusTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * The password encoder beans and the password rule check (security.password-validate: at least 8
 * characters, one digit and one letter).
 */
class PasswordTest extends VenusTestBase {

  @Autowired
  private PasswordEncoder passwordEncoder;

  @Autowired
  private Aes2PasswordEncoder aes2PasswordEncoder;

  @Autowired
  private PasswordValidateService passwordValidateService;

  @Test
  void encodersEncodeAndMatch() {
    // matches must accept the password encoded here and reject a password one character different.
    String encoded = passwordEncoder.encode("Venus#2024");
    assertTrue(passwordEncoder.matches("Venus#2024", encoded));
    assertFalse(passwordEncoder.matches("Venus#2025", encoded));
    // salted: the same password encodes differently each time
    assertNotEquals(encoded, passwordEncoder.encode("Venus#2024"));

    // Unlike the salted encoder, this one can be undone: decode gives back the exact plaintext.
    String aesEncoded = aes2PasswordEncoder.encode("db-password");
    assertTrue(aes2PasswordEncoder.matches("db-password", aesEncoded));
    assertFalse(aes2PasswordEncoder.matches("db-passwore", aesEncoded));
    assertEquals("db-password", aes2PasswordEncoder.decode(aesEncoded));
  }

  @Test
  void passwordRulesRefuseWeakPasswords() {
    // A password that meets every rule returns normally; validate has no result to check.
    passwordValidateService.validate("abcd1234");
    IllegalArgumentException tooShort = assertThrows(IllegalArgumentException.class, () -> passwordValidateService.validate("abc1"));
    // Only this case checks the message, which states the whole rule rather than the part that
    // failed.
    assertEquals("密码至少8位，且至少包含1个字母和1个数字", tooShort.getMessage());
    // Each of these breaks one rule: eight letters with no digit, eight digits with no letter, and
    // a single blank.
    assertThrows(IllegalArgumentException.class, () -> passwordValidateService.validate("abcdefgh"));
    assertThrows(IllegalArgumentException.class, () -> passwordValidateService.validate("12345678"));
    assertThrows(IllegalArgumentException.class, () -> passwordValidateService.validate(" "));
  }
}
