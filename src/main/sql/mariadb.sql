-- The database behind jdbc/MySQLPOOL (WEB-INF/jetty-env.xml): mariadb < src/main/sql/mariadb.sql
CREATE DATABASE IF NOT EXISTS solroria;
CREATE USER IF NOT EXISTS 'solroria'@'localhost' IDENTIFIED BY 'solroria';
GRANT ALL ON solroria.* TO 'solroria'@'localhost';
