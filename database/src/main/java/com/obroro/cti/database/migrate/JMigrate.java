/*
 * Runs once at startup, after Spring injects the asterisk data source, to prepare the schema. It
 * creates the surplus table if it does not exist, makes sure the two licence keyword rows exist
 * with zero counters, and drops the calldesist table. The statements use MySQL syntax and run in
 * order on one connection.
 */
package com.obroro.cti.database.migrate;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JMigrate {

    /**
     * These codes are the keywords of the two seeded surplus rows. ISurplusRepository.findSurplus
     * hard-codes the same values.
     */
    private final String EXTENSIONS_LICENCE_CODE = "00017";
    private final String SIMULTANEOUS_CALLS_LICENCE_CODE = "00018";

    @Autowired
    @Qualifier("asteriskDataSource")
    private DataSource dataSource;

    @PostConstruct
    public void migrate() throws SQLException {
        Connection conn = dataSource.getConnection();
        Statement stm = conn.createStatement();

        // The columns are NOT NULL here, although JSurplus maps them to nullable Integer fields.
        stm.execute("CREATE TABLE IF NOT EXISTS surplus (keyword VARCHAR(50) NOT NULL, exceeded INT NOT NULL, peak INT NOT NULL, PRIMARY KEY (keyword)) ENGINE = InnoDB");
        // ON DUPLICATE KEY UPDATE sets each column to itself. An existing row therefore keeps its
        // counters, so a restart neither fails nor resets them.
        stm.execute("INSERT INTO surplus (keyword, exceeded, peak) VALUES ('" + EXTENSIONS_LICENCE_CODE + "', 0, 0) ON DUPLICATE KEY UPDATE keyword = keyword, exceeded = exceeded, peak = peak");
        stm.execute("INSERT INTO surplus (keyword, exceeded, peak) VALUES ('" + SIMULTANEOUS_CALLS_LICENCE_CODE + "', 0, 0) ON DUPLICATE KEY UPDATE keyword = keyword, exceeded = exceeded, peak = peak");
        // IF EXISTS makes this a no-op once the table is gone, so later startups succeed.
        stm.execute("DROP TABLE IF EXISTS calldesist");

        stm.close();
        conn.close();
    }

}
