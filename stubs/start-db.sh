#!/bin/bash
# Starts the database the e-cology stand-in runs on (MariaDB from Debian's packages, run as root):
# starts the server if it is not running, creates the user ecology/ecology, sets a non-strict
# sql_mode, creates the database `ecology` if missing and loads the platform and add-on schemas.
set -e
cd "$(dirname "$0")"

if ! mysqladmin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    [ -d /var/lib/mysql/mysql ] || mysql_install_db --user=mysql >/dev/null 2>&1
    nohup mysqld_safe --user=mysql >/dev/null 2>&1 &
    for i in $(seq 60); do
        mysqladmin ping >/dev/null 2>&1 && break
        sleep 1
    done
    mysqladmin ping >/dev/null
fi

mysql <<'SQL'
CREATE USER IF NOT EXISTS 'ecology'@'localhost' IDENTIFIED BY 'ecology';
CREATE USER IF NOT EXISTS 'ecology'@'127.0.0.1' IDENTIFIED BY 'ecology';
GRANT ALL PRIVILEGES ON *.* TO 'ecology'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'ecology'@'127.0.0.1';
SET GLOBAL sql_mode = '';
CREATE DATABASE IF NOT EXISTS ecology DEFAULT CHARACTER SET utf8mb4;
SQL
mysql --default-character-set=utf8mb4 ecology < resources/sql/ecology.sql
mysql --default-character-set=utf8mb4 ecology < ../src/main/resources/sql/jcl_attendance.sql
echo "MariaDB is up: database ecology, user ecology/ecology"
