CREATE TABLE IF NOT EXISTS user (
  id BIGINT PRIMARY KEY,
  username VARCHAR(64) NOT NULL UNIQUE,
  email VARCHAR(128) UNIQUE,
  mobile VARCHAR(20) UNIQUE,
  password VARCHAR(100),
  type TINYINT NOT NULL DEFAULT 1,
  enabled TINYINT NOT NULL DEFAULT 1,
  account_non_locked TINYINT NOT NULL DEFAULT 1,
  account_non_expired TINYINT NOT NULL DEFAULT 1,
  credentials_non_expired TINYINT NOT NULL DEFAULT 1,
  verified TINYINT NOT NULL DEFAULT 0,
  create_time BIGINT,
  last_login_time BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS profile (
  id BIGINT PRIMARY KEY,
  company VARCHAR(128),
  job VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS certification (
  id BIGINT PRIMARY KEY,
  real_name VARCHAR(64),
  status TINYINT NOT NULL DEFAULT 0,
  reason VARCHAR(255),
  create_time BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sponsor_certification (
  id BIGINT PRIMARY KEY,
  name VARCHAR(128),
  contact VARCHAR(64),
  mobile VARCHAR(20)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS role (
  id BIGINT PRIMARY KEY,
  name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS permission (
  id BIGINT PRIMARY KEY,
  name VARCHAR(64),
  pattern VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_role (
  uid BIGINT NOT NULL,
  rid BIGINT NOT NULL,
  PRIMARY KEY (uid, rid)
);

CREATE TABLE IF NOT EXISTS role_permission (
  rid BIGINT NOT NULL,
  pid BIGINT NOT NULL,
  PRIMARY KEY (rid, pid)
);

-- The roles that UserRepository.grant (every new user) and CertificationRepository.grant (an approved certification) hand out.
INSERT IGNORE INTO role (id, name) VALUES (1, '普通用户'), (2, '认证用户');
