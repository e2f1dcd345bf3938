/*
 * Translates between a pair of small integer choices (a signature strength index and a digest
 * index) and the integer id of a strength constant, separately for each crypto type. getMap picks
 * one of three fixed tables keyed by Tuple; getIdentityStrength does the forward lookup, and the
 * two reverse methods scan the same table for an entry whose value matches and return one half of
 * its key, or -1 when none does.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.CryptoStrengthEcDsa;
import com.tellenix.lm.SharedConstants.CryptoStrengthLk;
import com.tellenix.lm.SharedConstants.CryptoStrengthRsa;
import com.tellenix.lm.SharedConstants.CryptoType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SignatureDigestMapper {

  /**
   * Composite map key; equals and hashCode both use both fields, so a freshly built Tuple with the
   * same two numbers finds an existing entry.
   */
  static class Tuple {
    public Tuple(int strength, int shaType) {
      this.sigStrength = strength;
      this.shaType = shaType;
    }

    public int getSignatureStrength() {
      return sigStrength;
    }

    public int getShaType() {
      return shaType;
    }

    private int sigStrength;
    private int shaType;

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Worked example: Tuple(2, 1) gives 31*1+1 = 32, then 31*32+2 = 994.
      result = prime * result + shaType;
      result = prime * result + sigStrength;
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Exact class comparison, so an instance of a subclass never equals a plain Tuple.
      if (getClass() != obj.getClass()) {
        return false;
      }
      Tuple other = (Tuple) obj;
      if (shaType != other.shaType) {
        return false;
      }
      if (sigStrength != other.sigStrength) {
        return false;
      }
      return true;
    }
  }

  /**
   * Strengths 0 to 4 pair with the 512 to 4096 constants and digest 0, 1, 2 with the SHA1,
   * SHA2_256 and SHA2_512 ones; strength 0 has no digest 2, giving 14 entries. The unmodifiable
   * wrapper rejects any put after the initializer block has filled the map.
   */
  final static Map<Tuple, Integer> rsa_map = Collections.unmodifiableMap(new HashMap<Tuple, Integer>() {
    {
      put(new Tuple(0, 0), CryptoStrengthRsa.RSA_512_SHA1.getId());
      put(new Tuple(0, 1), CryptoStrengthRsa.RSA_512_SHA2_256.getId());

      put(new Tuple(1, 0), CryptoStrengthRsa.RSA_1024_SHA1.getId());
      put(new Tuple(1, 1), CryptoStrengthRsa.RSA_1024_SHA2_256.getId());
      put(new Tuple(1, 2), CryptoStrengthRsa.RSA_1024_SHA2_512.getId());

      put(new Tuple(2, 0), CryptoStrengthRsa.RSA_2048_SHA1.getId());
      put(new Tuple(2, 1), CryptoStrengthRsa.RSA_2048_SHA2_256.getId());
      put(new Tuple(2, 2), CryptoStrengthRsa.RSA_2048_SHA2_512.getId());

      put(new Tuple(3, 0), CryptoStrengthRsa.RSA_3072_SHA1.getId());
      put(new Tuple(3, 1), CryptoStrengthRsa.RSA_3072_SHA2_256.getId());
      put(new Tuple(3, 2), CryptoStrengthRsa.RSA_3072_SHA2_512.getId());

      put(new Tuple(4, 0), CryptoStrengthRsa.RSA_4096_SHA1.getId());
      put(new Tuple(4, 1), CryptoStrengthRsa.RSA_4096_SHA2_256.getId());
      put(new Tuple(4, 2), CryptoStrengthRsa.RSA_4096_SHA2_512.getId());
    }
  });

  /**
   * Only digest index 0 is present, so any other digest choice for this type looks up null.
   */
  final static Map<Tuple, Integer> trl_map = Collections.unmodifiableMap(new HashMap<Tuple, Integer>() {
    {
      put(new Tuple(0, 0), CryptoStrengthEcDsa.LOW.getId());

      put(new Tuple(1, 0), CryptoStrengthEcDsa.MEDIUM.getId());

      put(new Tuple(2, 0), CryptoStrengthEcDsa.HIGH.getId());

    }
  });

  final static Map<Tuple, Integer> lk_map = Collections.unmodifiableMap(new HashMap<Tuple, Integer>() {
    {
      put(new Tuple(0, 0), CryptoStrengthLk.STANDARD.getId());
    }
  });

  /**
   * Any CryptoType other than these three yields null.
   */
  private static Map<Tuple, Integer> getMap(CryptoType type) {
    if (type == CryptoType.RSA) {
      return rsa_map;
    }
    else if (type == CryptoType.EC_DSA) {
      return trl_map;
    }
    else if (type == CryptoType.LICENSE_KEY) {
      return lk_map;
    }
    return null;
  }

  public static Integer getIdentityStrength(Integer strengthChoice, Integer shaFamilyChoice, CryptoType type) {
    Map<Tuple, Integer> map = getMap(type);
    // Example: (3, 1, RSA) returns the id of RSA_3072_SHA2_256, while (0, 2, RSA) has no entry and
    // returns null.
    Tuple key = new Tuple(strengthChoice, shaFamilyChoice);
    return map.get(key);
  }

  public static Integer getSignatureStrengthChoice(Integer identityStrength, CryptoType type) {
    Map<Tuple, Integer> map = getMap(type);
    // HashMap iteration order is unspecified, so if two keys held the same id, which one is
    // returned first is not fixed.
    for (Tuple key : map.keySet()) {
      if (map.get(key) == identityStrength) {
        return key.getSignatureStrength();
      }
    }
    return -1;

  }

  /**
   * Same scan as getSignatureStrengthChoice, returning the digest half of the matching key
   * instead.
   */
  public static Integer getShaFamilyChoice(Integer identityStrength, CryptoType type) {
    Map<Tuple, Integer> map = getMap(type);
    for (Tuple key : map.keySet()) {
      if (map.get(key) == identityStrength) {
        return key.getShaType();
      }
    }
    return -1;
  }

}
