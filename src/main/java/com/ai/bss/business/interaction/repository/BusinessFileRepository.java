/*
 * Spring Data store for BusinessFile; findByFileId is a derived lookup that gives null when no row
 * matches.
 */
package com.ai.bss.business.interaction.repository;

import com.ai.bss.business.interaction.model.BusinessFile;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BusinessFileRepository extends JpaRepository<BusinessFile, Long> {

    BusinessFile findByFileId(Long fileId);
}
