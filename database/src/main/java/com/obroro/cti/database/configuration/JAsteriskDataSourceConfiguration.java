/*
 * Builds the JPA stack for the asterisk database. A DataSource is bound to the
 * spring.datasource.asterisk properties, an entity manager factory covers the asterisk entities
 * package as the asterisk persistence unit, and a JPA transaction manager sits on that factory.
 * Repositories in the asterisk repositories package are wired to the factory and the manager by
 * bean name. Every bean here is @Primary, so any injection of these types without a qualifier gets
 * the asterisk bean rather than the collector one.
 */
package com.obroro.cti.database.configuration;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The PBX's asterisk database, read from spring.datasource.asterisk.*.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.obroro.cti.database.asterisk.repositories",
        entityManagerFactoryRef = "asteriskEntityManagerFactory",
        transactionManagerRef = "asteriskTransactionManager")
public class JAsteriskDataSourceConfiguration {

    @Primary
    @Bean
    @ConfigurationProperties("spring.datasource.asterisk")
    public DataSource asteriskDataSource() {
        // The builder returns an unconfigured DataSource; the URL, user and password are bound
        // onto it afterwards from the annotated prefix, so the property names must match the
        // pool's setters.
        return DataSourceBuilder.create().build();
    }

    @Primary
    @Bean
    public LocalContainerEntityManagerFactoryBean asteriskEntityManagerFactory(EntityManagerFactoryBuilder builder,
            @Qualifier("asteriskDataSource") DataSource dataSource) {
        return builder.dataSource(dataSource)
                .packages("com.obroro.cti.database.asterisk.entities")
                .persistenceUnit("asterisk")
                .build();
    }

    @Primary
    @Bean
    public PlatformTransactionManager asteriskTransactionManager(
            @Qualifier("asteriskEntityManagerFactory") EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }
}
