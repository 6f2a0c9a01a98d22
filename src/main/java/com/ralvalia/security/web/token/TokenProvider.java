/*
 * Issues and reads HS256-keyed JWTs signed with a key built from the configured secret. generate
 * sets the username as subject, the issuer and a lifetime from JwtProperties, and a "user" claim
 * map built from UserInfo, which includes a reflected profile map when one is present. Every
 * extract method parses and verifies the whole token with the same key before a resolver picks out
 * one claim. A token that fails signature or expiry checks makes jjwt throw during parsing rather
 * than return a value.
 */
package com.ralvalia.security.web.token;

import com.ralvalia.user.Profile;
import com.ralvalia.user.UserInfo;
import com.google.common.collect.ImmutableMap;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtParserBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

@Component
public class TokenProvider {

    private final JwtProperties prop;
    private final SecretKey key;

    public TokenProvider(JwtProperties prop) {
        this.prop = prop;
        // The key bytes are the UTF-8 bytes of the secret. Because signWith(key) lets jjwt choose
        // the HMAC strength from the key length, a secret shorter than 32 bytes is rejected when
        // signing.
        key = new SecretKeySpec(prop.getSecret().getBytes(StandardCharsets.UTF_8), SignatureAlgorithm.HS256.getJcaName());
    }

    public boolean validate(String token) {
        return isNotExpired(token);
    }

    public boolean isNotExpired(String token) {
        Date date = extractExpiration(token);
        // Passes only when the expiration is strictly after the current time.
        return date.after(new Date());
    }

    public JwtParserBuilder parser() {
        return Jwts.parserBuilder();
    }

    public Claims extractAllClaims(String token) {
        // A fresh parser is built on each call with the same key used for signing.
        Jws<Claims> jws = parser().setSigningKey(key).build().parseClaimsJws(token);
        return jws.getBody();
    }

    public <T> T extractClaims(String token, Function<Claims, T> resolver) {
        final Claims claims = extractAllClaims(token);
        return resolver.apply(claims);
    }

    public Date extractExpiration(String token) {
        return extractClaims(token, Claims::getExpiration);
    }

    public String extractUsername(String token) {
        return extractClaims(token, Claims::getSubject);
    }

    public String generate(UserInfo u) {
        return createToken(u, u.getUsername());
    }

    private String createToken(UserInfo claims, String subject) {
        long millis = System.currentTimeMillis();
        return Jwts.builder()
                .setSubject(subject)
                .setIssuedAt(new Date())
                .claim("user", initClaims(claims))
                .setIssuer(prop.getIssuer())
                .setExpiration(new Date(millis + prop.expiration * 1000L))
                .signWith(key)
                .compact();
    }

    private Map<String, Object> initClaims(UserInfo u) {
        // Guava's ImmutableMap rejects null values, so missing email and mobile become "" and
        // missing roles an empty list. The id is stored as a decimal string, and lastLoginTime is
        // the moment the token is created.
        ImmutableMap.Builder<String, Object> builder = new ImmutableMap.Builder<String, Object>()
                .put("id", u.getId().toString())
                .put("username", u.getUsername())
                .put("email", Optional.ofNullable(u.getEmail()).orElse(""))
                .put("mobile", Optional.ofNullable(u.getMobile()).orElse(""))
                .put("accountNonLocked", u.isAccountNonLocked())
                .put("accountNonExpired", u.isAccountNonExpired())
                .put("credentialsNonExpired", u.isCredentialsNonExpired())
                .put("enabled", u.isEnabled())
                .put("lastLoginTime", System.currentTimeMillis())
                .put("roles", Optional.ofNullable(u.getRoles()).orElse(new ArrayList<>()));
        // The profile entry is added only when a profile exists.
        if (u.getProfile() != null) {
            builder.put("profile", getProfile(u.getProfile()));
        }
        return builder.build();
    }

    private Map<String, Object> getProfile(Profile p) {
        Map<String, Object> map = new HashMap<>();
        // Reads only the fields declared on the profile's runtime class, not inherited ones. Long
        // values become strings and other values are stored as they are; HashMap accepts null
        // field values.
        for (Field f : p.getClass().getDeclaredFields()) {
            // Needed so private fields can be read.
            f.setAccessible(true);
            try {
                Object v = f.get(p);
                map.put(f.getName(), v instanceof Long ? String.valueOf(v) : v);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
