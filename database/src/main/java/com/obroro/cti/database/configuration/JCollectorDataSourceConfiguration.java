/*
 * Builds the JPA stack for the collector database: a DataSource from the
 * spring.datasource.collector properties, an entity manager factory over the collector entities
 * package as the collector persistence unit, and a JPA transaction manager on that factory. None
 * of these beans is @Primary, so collector code reaches them only by name, as
 * @EnableJpaRepositories and the qualifiers do.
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
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The collector database of the call records, read from spring.datasource.collector.*.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.obroro.cti.database.collector.repositories",
        entityManagerFactoryRef = "collectorEntityManagerFactory",
        transactionManagerRef = "collectorTransactionManager")
public class JCollectorDataSourceConfiguration {

    @Bean
    @ConfigurationProperties("spring.datasource.collector")
    public DataSource collectorDataSource() {
        // Connection settings are bound onto this empty DataSource from the annotated prefix after
        // it is built.
        return DataSourceBuilder.create().build();
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean collectorEntityManagerFactory(EntityManagerFactoryBuilder builder,
            @Qualifier("collectorDataSource") DataSource dataSource) {
        return builder.dataSource(dataSource)
                .packages("com.obroro.cti.database.collector.entities")
                .persistenceUnit("collector")
                .build();
    }

    @Bean
    public PlatformTransactionManager collectorTransactionManager(
            @Qualifier("collectorEntityManagerFactory") EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }
}
